/*
 * A modal dialog that shows one invoice item read-only and lets the user change only its CFOP. The
 * constructor builds the layout, fills the fields from the item, then binds F4 to the CFOP search.
 * The loupe button or F4 runs localizarCfop, which opens CfopViewSelect with this dialog as owner.
 * The selection comes back through setCfopItem, which swaps the item's CFOP entity in place and
 * rewrites the same row of the owner's table. There is no confirm or cancel step: a change is
 * applied as soon as it is picked.
 */
package br.com.selvitec.view.gui.nfe;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.selvitec.classes.beans.NFE_ITEM;
import br.com.selvitec.view.gui.cfopcst.CfopViewSelect;

import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Mostra um item da NFeGUI. O CFOP se troca pelo CfopViewSelect (botão da lupa ou F4), que devolve
 * a escolha em setCfopItem; o item muda na hora na tabela da NFeGUI.
 */
public class NFeItemGUI extends JDialog {

	/**
	 * Owner window; it also supplies the CFOP DAO and the table model that setCfopItem uses.
	 */
	private NFeGUI nfeGUI;
	/**
	 * The same object the owner passed in, changed in place by setCfopItem and then handed back to
	 * the table model.
	 */
	private NFE_ITEM item;
	/**
	 * Linha do item no modelo da tabela da NFeGUI.
	 */
	private int indexItem;

	public NFeItemGUI(NFeGUI nfeGUI, NFE_ITEM item, int indexItem) {
		// Modal with NFeGUI as owner, so the user cannot touch the item table while this dialog is
		// open, and indexItem keeps pointing at the right row; the constructor never calls
		// setVisible, so the caller must show it.
		super(nfeGUI, true);
		this.nfeGUI = nfeGUI;
		this.item = item;
		this.indexItem = indexItem;
		// The components must exist before preencherFormItem writes into them, or the setText
		// calls would hit null fields.
		initComponents();
		preencherFormItem();
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F4, this::localizarCfop);
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
	}

	private void initComponents() {
		jpDadosItem = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		produtoItem = new JTextField();
		quantidadeItem = new JTextField();
		valorUnitarioItem = new JTextField();
		valorTotalItem = new JTextField();
		cfopItem = new JTextField();
		pesquisarCfop = new JButton();
		fechar = new JButton();

		// Disposing drops only the window; any CFOP change already chosen stays in the item and
		// the table.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Item da nota");
		setResizable(false);

		jpDadosItem.setBorder(BorderFactory.createTitledBorder("Dados do item"));
		jLabel1.setText("Produto");
		jLabel2.setText("Quantidade");
		jLabel3.setText("Valor unitário");
		jLabel4.setText("Valor total");
		jLabel5.setText("CFOP (F4)");
		// Every field is read-only, so the only way to change the item here is the CFOP selection.
		produtoItem.setEditable(false);
		quantidadeItem.setEditable(false);
		valorUnitarioItem.setEditable(false);
		valorTotalItem.setEditable(false);
		cfopItem.setEditable(false);
		// The icon must be on the classpath: a null URL from getResource makes the ImageIcon
		// constructor fail.
		pesquisarCfop.setIcon(new ImageIcon(getClass().getResource("/icons/loupe.png")));
		pesquisarCfop.addActionListener(evt -> localizarCfop());

		GroupLayout jpDadosItemLayout = new GroupLayout(jpDadosItem);
		jpDadosItem.setLayout(jpDadosItemLayout);
		// Labels sit right-aligned in one column; fields get fixed widths in the next (product
		// 360, amounts 110, CFOP 80 plus a 30-wide button).
		jpDadosItemLayout.setHorizontalGroup(jpDadosItemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpDadosItemLayout.createSequentialGroup().addContainerGap()
						.addGroup(jpDadosItemLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jLabel1)
								.addComponent(jLabel2)
								.addComponent(jLabel3)
								.addComponent(jLabel4)
								.addComponent(jLabel5))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jpDadosItemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(produtoItem, GroupLayout.PREFERRED_SIZE, 360, GroupLayout.PREFERRED_SIZE)
								.addComponent(quantidadeItem, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
								.addComponent(valorUnitarioItem, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
								.addComponent(valorTotalItem, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
								.addGroup(jpDadosItemLayout.createSequentialGroup()
										.addComponent(cfopItem, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(pesquisarCfop, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Rows align on the text baseline, but the CFOP row is centred because it also holds the
		// 22-high button.
		jpDadosItemLayout.setVerticalGroup(jpDadosItemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpDadosItemLayout.createSequentialGroup()
						.addGroup(jpDadosItemLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(produtoItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jpDadosItemLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel2)
								.addComponent(quantidadeItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jpDadosItemLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel3)
								.addComponent(valorUnitarioItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jpDadosItemLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel4)
								.addComponent(valorTotalItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jpDadosItemLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
								.addComponent(jLabel5)
								.addComponent(cfopItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(pesquisarCfop, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(evt -> dispose());

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The data panel and the Fechar button share one column, centred, and the button sits
		// below the panel with an unrelated-size gap.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
								.addComponent(jpDadosItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(fechar))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(jpDadosItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(fechar)
						.addContainerGap()));

		// pack runs after both layouts are set, so the size comes from their preferred sizes;
		// setResizable(false) keeps it.
		pack();
		// A null argument centres the dialog on the screen, not over NFeGUI.
		setLocationRelativeTo(null);
	}

	/**
	 * It fills the fields once; the product and CFOP beans must be non-null or the nested getters
	 * throw.
	 */
	private void preencherFormItem() {
		produtoItem.setText(item.getCodigo_produto().getDescricao());
		quantidadeItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getQuantidade()));
		valorUnitarioItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getVlr_unitario()));
		valorTotalItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getVlr_total()));
		cfopItem.setText(item.getCodigo_cfop().getCfop());
	}

	/**
	 * Abre a lista de CFOP em modo de seleção; o Selecione dela chama setCfopItem.
	 */
	private void localizarCfop() {
		// This dialog is passed as owner so the selector has a target for setCfopItem.
		CfopViewSelect cView = new CfopViewSelect(this);
		cView.changeView();
		cView.setVisible(true);
	}

	/**
	 * Leva o CFOP escolhido ao item e à tabela da NFeGUI.
	 */
	public void setCfopItem(String cfop) {
		// The field is updated first, then the item; the order does not matter for the result.
		cfopItem.setText(cfop);
		// The code is turned back into a CFOP entity through the owner's DAO, replacing the item's
		// reference.
		item.setCodigo_cfop(nfeGUI.getCfopDAO().getCfop(cfop));
		// The item must be updated before this call so that the rewritten row shows the new CFOP.
		nfeGUI.getItemTableModel().setRow(indexItem, item);
	}

	/**
	 * The components are created in initComponents; after preencherFormItem only cfopItem changes.
	 */
	private JButton fechar;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JPanel jpDadosItem;
	private JTextField cfopItem;
	private JButton pesquisarCfop;
	private JTextField produtoItem;
	private JTextField quantidadeItem;
	private JTextField valorTotalItem;
	private JTextField valorUnitarioItem;
}
