package br.com.selvitec.view.gui.item;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.dao.ProdutoDAO;
import br.com.ixtarex.classes.dao.ProdutoEstoqueDAO;
import br.com.ixtarex.view.gui.Main;
import br.com.selvitec.view.gui.nfe.NFeEntradaManualItemGUI;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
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
		tabela = new JTable();
		selecionar = new JButton();
		BibliotecaComponents.montaLista(this, "Produtos", 640, tabela, selecionar, this::selecionaProduto);
		carregarTabela();
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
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

	private JButton selecionar;
	private JTable tabela;
}
