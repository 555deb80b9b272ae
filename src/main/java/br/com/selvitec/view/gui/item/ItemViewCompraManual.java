package br.com.selvitec.view.gui.item;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.dao.ProdutoDAO;
import br.com.ixtarex.classes.dao.ProdutoEstoqueDAO;
import br.com.ixtarex.view.gui.Main;
import br.com.selvitec.view.gui.nfe.NFeEntradaManualItemGUI;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Lista modal de produtos usada pelo item da nota de compra manual. Depois de changeView, o botao
 * Selecionar ou o duplo clique entregam o produto da linha a setProdutoAoCombo do item e fecham a
 * janela.
 */
public class ItemViewCompraManual extends JDialog {

	private ProdutoDAO produtoDAO;
	private NFeEntradaManualItemGUI nfe;
	/**
	 * Os produtos na ordem das linhas do modelo da tabela.
	 */
	private List<Produto> produtos;

	public ItemViewCompraManual(Main main) {
		super(main, true);
		produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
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
		setTitle("Produtos");

		tabela.getTableHeader().setReorderingAllowed(false);
		tabela.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2 && selecionar.isEnabled()) {
					selecionaProduto();
				}
			}
		});
		jScrollPane1.setViewportView(tabela);

		selecionar.setText("Selecionar");
		// Fica desabilitado ate changeView.
		selecionar.setEnabled(false);
		selecionar.addActionListener(evt -> selecionaProduto());

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(evt -> dispose());

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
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
		DefaultTableModel modelo = new DefaultTableModel(new Object[][] {}, new String[] { "Código", "Descrição", "Preço de venda" }) {
			@Override
			public boolean isCellEditable(int linha, int coluna) {
				return false;
			}
		};
		produtos = produtoDAO.listar();
		for (Produto p : produtos) {
			modelo.addRow(new Object[] { p.getCodigo(), p.getDescricao(), BibliotecaBigDecimal.bigDecimalToString(p.getPreco_venda()) });
		}
		tabela.setModel(modelo);
		BibliotecaComponents.shorterTable(modelo, tabela);
		tabela.getColumnModel().getColumn(0).setPreferredWidth(60);
		tabela.getColumnModel().getColumn(1).setPreferredWidth(460);
		tabela.getColumnModel().getColumn(2).setPreferredWidth(120);
	}

	/**
	 * O item recebe o produto pela descricao (setProdutoAoCombo), o que tambem preenche o restante
	 * do formulario do item.
	 */
	private void selecionaProduto() {
		if (tabela.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "Por favor, selecione um produto!");
		} else {
			Produto produto = produtos.get(tabela.convertRowIndexToModel(tabela.getSelectedRow()));
			nfe.setProdutoAoCombo(produto);
			dispose();
		}
	}

	/**
	 * Coloca a janela no modo de selecao.
	 */
	public void changeView() {
		selecionar.setEnabled(true);
	}

	/**
	 * Deve ser chamado antes da selecao, que entrega o produto a este item.
	 */
	public void setNFe(NFeEntradaManualItemGUI nfe) {
		this.nfe = nfe;
	}

	private JButton fechar;
	private JScrollPane jScrollPane1;
	private JButton selecionar;
	private JTable tabela;
}
