package br.com.ixtarex.view.gui.clientefornecedor;

import br.com.biblioteca.BibliotecaComponents;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.view.gui.Main;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Lista modal de clientes e fornecedores. Selecionar so fica disponivel depois de changeView;
 * entao o botao ou o duplo clique chamam selecionaCliente, que nesta classe nao faz nada e que as
 * telas de selecao sobrescrevem. A coluna 0 da tabela guarda o codigo do cliente.
 */
public class ClienteView extends JDialog {

	protected JTable tabela;
	/**
	 * O cliente escolhido pela subclasse em selecionaCliente.
	 */
	protected Cliente cliente;
	protected ClienteDAO clienteDAO;

	public ClienteView(Main main) {
		super(main, true);
		clienteDAO = new ClienteDAO();
		initComponents();
		carregarTabela();
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
	}

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		tabela = new JTable();
		selecionar = new JButton();
		fechar = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Clientes / Fornecedores");

		tabela.getTableHeader().setReorderingAllowed(false);
		tabela.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2 && selecionar.isEnabled()) {
					selecionaCliente();
				}
			}
		});
		jScrollPane1.setViewportView(tabela);

		selecionar.setText("Selecionar");
		// Fica desabilitado ate changeView.
		selecionar.setEnabled(false);
		selecionar.addActionListener(evt -> selecionaCliente());

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(evt -> dispose());

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(selecionar)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(fechar)))
						.addContainerGap()));
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { selecionar, fechar });
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(selecionar)
								.addComponent(fechar))
						.addContainerGap()));

		pack();
		setLocationRelativeTo(null);
	}

	private void carregarTabela() {
		DefaultTableModel modelo = new DefaultTableModel(new Object[][] {}, new String[] { "Código", "Nome", "CPF / CNPJ", "UF" }) {
			@Override
			public boolean isCellEditable(int linha, int coluna) {
				return false;
			}
		};
		for (Cliente c : clienteDAO.listarClientes()) {
			String documento = c.getCnpj() != null && !c.getCnpj().isEmpty() ? c.getCnpj() : c.getCpf();
			modelo.addRow(new Object[] { c.getCodigo(), c.getNome(), documento, c.getUf() });
		}
		tabela.setModel(modelo);
		BibliotecaComponents.shorterTable(modelo, tabela);
		tabela.getColumnModel().getColumn(0).setPreferredWidth(60);
		tabela.getColumnModel().getColumn(1).setPreferredWidth(420);
		tabela.getColumnModel().getColumn(2).setPreferredWidth(200);
		tabela.getColumnModel().getColumn(3).setPreferredWidth(40);
	}

	/**
	 * Coloca a janela no modo de selecao.
	 */
	public void changeView() {
		selecionar.setEnabled(true);
	}

	/**
	 * Chamado pela acao de selecionar. Nao faz nada nesta classe.
	 */
	public void selecionaCliente() {
		// do nothing
	}

	private JButton fechar;
	private JScrollPane jScrollPane1;
	private JButton selecionar;
}
