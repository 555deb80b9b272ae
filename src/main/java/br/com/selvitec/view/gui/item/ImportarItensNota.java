/*
 * Looks up the items of a saved purchase note by number and series and appends rebuilt copies to
 * the manual note's item table model. It borrows the item DAO, the product DAO and the table model
 * from the NFeEntradaManualGUI it is given. importar queries once, then for each saved item it
 * reloads the product by code, builds a new item with criarItem and adds it, and at the end asks
 * the note window to recompute its totals. Prices, unit, CFOP and tax codes come from the current
 * product record, and zerarValoresImpostos clears every tax amount. Nothing is written to the
 * database here.
 */
package br.com.selvitec.view.gui.item;

import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.dao.ProdutoDAO;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.dao.NFeItemCompraDAO;
import br.com.selvitec.classes.tablemodel.NFeItemCompraManualTableModel;
import br.com.selvitec.view.gui.nfe.NFeEntradaManualGUI;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Copia para a nota manual os itens de uma nota de compra ja gravada, escolhida pelo numero e pela
 * serie. De cada item gravado vem o produto e a quantidade total (quantidade x quantidade por
 * caixa); o restante sai do cadastro do produto, com o preco de compra como valor unitario e os
 * valores de imposto zerados, que o usuario pode ajustar abrindo o item na nota.
 */
public class ImportarItensNota extends JDialog {

	/**
	 * All three come from the note window, so lookups here go through the same DAO instances the
	 * note uses.
	 */
	private NFeEntradaManualGUI nfeGUI;
	private NFeItemCompraDAO nfeItemCompraDAO;
	private ProdutoDAO produtoDAO;

	/**
	 * Os itens recebem o numero seguinte ao tamanho da lista da nota no momento em que entram, como
	 * no NFeEntradaManualItemGUI; o indice recebido nao muda essa numeracao.
	 */
	public ImportarItensNota(NFeEntradaManualGUI nfeGUI, int indexItem, boolean modal) {
		super(nfeGUI, modal);
		this.nfeGUI = nfeGUI;
		this.nfeItemCompraDAO = nfeGUI.getNfeItemCompraDAO();
		this.produtoDAO = nfeGUI.getProdutoDAO();
		initComponents();
		setResources();
	}

	private void initComponents() {
		jpNota = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		numero = new JTextField();
		serie = new JTextField();
		importar = new JButton();
		fechar = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Importar Itens");
		setResizable(false);

		jpNota.setBorder(BorderFactory.createTitledBorder("Nota de compra"));
		jLabel1.setText("Número");
		jLabel2.setText("Série");
		// Enter in the number field moves focus to the series field. Enter in the series field
		// runs the import, like the button and F3.
		numero.addActionListener(evt -> serie.requestFocus());
		serie.addActionListener(evt -> importar());

		GroupLayout jpNotaLayout = new GroupLayout(jpNota);
		jpNota.setLayout(jpNotaLayout);
		jpNotaLayout.setHorizontalGroup(jpNotaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpNotaLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabel1)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(numero, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(serie, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jpNotaLayout.setVerticalGroup(jpNotaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpNotaLayout.createSequentialGroup()
						.addGroup(jpNotaLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(numero, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel2)
								.addComponent(serie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		importar.setText("Importar (F3)");
		importar.addActionListener(evt -> importar());

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(evt -> dispose());

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jpNota, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(importar)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(fechar)))
						.addContainerGap()));
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { importar, fechar });
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jpNota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(importar)
								.addComponent(fechar))
						.addContainerGap()));

		pack();
		// A null argument centers the dialog on the screen.
		setLocationRelativeTo(null);
	}

	private void setResources() {
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
		// Esc closes the dialog and F3 runs the same import as the button.
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F3, this::importar);
	}

	/**
	 * Sem itens para o numero e a serie, avisa e continua aberta. Com itens, acrescenta todos a
	 * nota, recalcula os totais e fecha.
	 */
	private void importar() {
		// Both fields are trimmed before the query, so leading or trailing spaces do not change
		// which note matches.
		List<NFE_ITEM_COMPRA> gravados = nfeItemCompraDAO.listarPorNumeroNfeSerie(numero.getText().trim(), serie.getText().trim());
		if (gravados.isEmpty()) {
			BibliotecaComponents.alert(this, "Nenhum item encontrado para a nota informada!");
			return;
		}
		NFeItemCompraManualTableModel modelo = nfeGUI.getItemCompraTableModel();
		// Items are added in the order the DAO returns them.
		for (NFE_ITEM_COMPRA gravado : gravados) {
			// The product is fetched again using its code as a String, so the copy uses the
			// product's current record, not the values the saved item held.
			Produto produto = produtoDAO.get(String.valueOf(gravado.getCodigo_produto().getCodigo()));
			// The item number is read after each addRow, so numbers continue from the note's
			// current items. With 3 items already present, two imported items get 4 and 5.
			modelo.addRow(criarItem(produto, gravado.getQuantidade(), modelo.getList().size() + 1));
		}
		// Totals are recomputed once, over the whole list, after every row is in.
		nfeGUI.calculaTotalizadores(modelo.getList());
		dispose();
	}

	private NFE_ITEM_COMPRA criarItem(Produto produto, BigDecimal quantidade, int numeroItem) {
		// The line total is quantity times purchase price, rounded half up to two decimals. For
		// example, 3 x 2.335 = 7.005 becomes 7.01. The same value fills both the product and total
		// amounts because discount and expenses are set to zero.
		BigDecimal total = quantidade.multiply(produto.getPreco_compra()).setScale(2, RoundingMode.HALF_UP);
		NFE_ITEM_COMPRA item = new NFE_ITEM_COMPRA();
		item.setItem(numeroItem);
		// The company comes from the note window, not from the saved item.
		item.setCodigo_empresa(nfeGUI.getEmpresa());
		item.setCodigo_produto(produto);
		item.setCodigo_unidade(produto.getUnidade());
		item.setCodigo_cfop(produto.getCfop());
		item.setPeso(produto.getPeso());
		item.setQuantidade(quantidade);
		item.setVlr_custo(produto.getPreco_compra());
		item.setVlr_unitario(produto.getPreco_compra());
		item.setVlr_produto(total);
		item.setVlr_total(total);
		item.setVlr_desconto(BigDecimal.ZERO);
		item.setVlr_despesa(BigDecimal.ZERO);
		item.setStatus(true);
		// The timestamp is the moment of import.
		item.setData(LocalDateTime.now());
		// Os codigos tributarios no formato das mascaras do item: CST e PIS/COFINS com dois digitos,
		// CSOSN com tres.
		item.setIcms_cst(String.format("%02d", produto.getCodigo_situacao_tributaria().getCodigo()));
		// For example, CST code 0 becomes "00" and CSOSN code 5 becomes "005", while CSOSN code
		// 102 stays "102".
		item.setIcms_csosn(String.format("%03d", produto.getCodigo_CST_simples_nacional().getCodigo()));
		item.setPis_cst(String.format("%02d", produto.getCodigo_situacao_pis().getCodigo()));
		// COFINS takes the PIS code as it was already formatted, so the two always match.
		item.setCofins_cst(item.getPis_cst());
		// The IPI code is written without padding, so code 0 becomes "0".
		item.setIpi_cst(String.valueOf(produto.getCodigo_situacao_ipi().getCodigo()));
		// Tax amounts are cleared after the codes are set, leaving bases, rates and values at
		// zero.
		zerarValoresImpostos(item);
		return item;
	}

	/**
	 * Sets every listed base, rate and value field to zero. This covers ICMS, ICMS ST, retained
	 * ST, FCP, PIS, COFINS, IPI, II, IOF and the added freight and customs fields.
	 */
	private void zerarValoresImpostos(NFE_ITEM_COMPRA item) {
		BigDecimal zero = BigDecimal.ZERO;
		item.setRedBase(zero);
		item.setDiferimento(zero);
		item.setIcms_bc(zero);
		item.setIcms_perc(zero);
		item.setIcms_pred(zero);
		item.setIcms_vlr(zero);
		item.setFcp_bc(zero);
		item.setFcp_perc(zero);
		item.setFcp_vlr(zero);
		item.setMva(zero);
		item.setRedBaseST(zero);
		item.setIcms_st_bc(zero);
		item.setIcms_st_perc(zero);
		item.setIcms_st_vlr(zero);
		item.setFcp_st_bc(zero);
		item.setFcp_st_perc(zero);
		item.setFcp_st_vlr(zero);
		item.setIcms_st_bc_ret(zero);
		item.setIcms_st_perc_ret(zero);
		item.setIcms_st_vlr_ret(zero);
		item.setFcp_st_bc_ret(zero);
		item.setFcp_st_perc_ret(zero);
		item.setFcp_st_vlr_ret(zero);
		item.setPis_bc(zero);
		item.setPis_perc(zero);
		item.setPis_vlr(zero);
		item.setCofins_bc(zero);
		item.setCofins_perc(zero);
		item.setCofins_vlr(zero);
		item.setIpi_bc(zero);
		item.setIpi_perc(zero);
		item.setIpi_vlr(zero);
		item.setIi_bc(zero);
		item.setIi_vlr(zero);
		item.setIof_vlr(zero);
		item.setDespesas_aduaneiras(zero);
		item.setValor_adicional_frete(zero);
		item.setVtottrib(zero);
		item.setVtotibpt(zero);
	}

	/**
	 * Built in initComponents and null until it runs.
	 */
	private JButton fechar;
	private JButton importar;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jpNota;
	private JTextField numero;
	private JTextField serie;
}
