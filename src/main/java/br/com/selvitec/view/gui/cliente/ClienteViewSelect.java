/*
 * Client list variant for the NF-e screen. setNFe must supply the target before selecionaCliente
 * runs. It loads the client whose id is in column 0 of the selected row and places it in the NF-e
 * recipient combo, then closes.
 */
package br.com.selvitec.view.gui.cliente;

import br.com.selvitec.view.gui.nfe.NFeGUI;
import br.com.ixtarex.view.gui.Main;
import br.com.ixtarex.view.gui.clientefornecedor.ClienteView;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;

public class ClienteViewSelect extends ClienteView {

	private NFeGUI nfe;

	public ClienteViewSelect(Main main) {
		super(main);
	}

	@SuppressWarnings("unused")
	private void initComponents() {

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Clientes");
		setMinimumSize(new Dimension(800, 420));
		setResizable(false);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				Alignment.LEADING).addGap(0, 523, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGap(0, 420, Short.MAX_VALUE));

		pack();
		setLocationRelativeTo(null);
	}

	public void selecionaCliente() {
		// getSelectedRow returns -1 when no row is chosen; the user is warned and the list stays
		// open.
		if (super.tabela.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this,
					"Por favor, selecione um cliente!");
		} else {
			// The view row is converted to a model row so sorting or filtering cannot pick another
			// client's id. Column 0 must hold an integer id for parseInt.
			String id = super.tabela.getModel()
					.getValueAt(
							super.tabela.convertRowIndexToModel(super.tabela
									.getSelectedRow()), 0).toString();
			cliente = clienteDAO.getClientePorID(Integer.parseInt(id));
			// The combo is reset and repopulated before the loaded client is set on it.
			nfe.resetComboDestinatario();
			nfe.setComboDestinatario();
			nfe.setClienteAoCombo(cliente);
			dispose();
		}
	}

	public void setNFe(NFeGUI nfe) {
		this.nfe = nfe;
	}
}
