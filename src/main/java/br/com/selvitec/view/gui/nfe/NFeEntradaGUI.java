/*
 * Reads a supplier's purchase-invoice XML, shows it for checking, and then records it. Abrir XML
 * runs carregarXML, which sets readXML and compra and fills the header fields and the item table.
 * Buscar opens a client picker that hands a registered supplier back through setFornecedor, which
 * fills each item's product from earlier supplier links. Vincular ao item sets the product of the
 * selected row by hand. Faturas must be recorded through FaturaView before Salvar, because
 * processarTituloFinanceiro only finds installments already saved under this invoice's key. Every
 * action except Fechar first checks through xmlAberto that an XML was read.
 */
package br.com.selvitec.view.gui.nfe;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.biblioteca.BibliotecaDatas;
import br.com.financeiro.infra.beans.ContaPadrao;
import br.com.financeiro.infra.beans.Natureza;
import br.com.financeiro.infra.beans.PlanoConta;
import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.financeiro.infra.beans.enums.StatusFinanceiro;
import br.com.financeiro.infra.beans.enums.TipoFinanceiro;
import br.com.financeiro.infra.dao.ContaPadraoDAO;
import br.com.financeiro.infra.dao.LancamentoFinanceiroDAO;
import br.com.financeiro.infra.dao.TituloFinanceiroDAO;
import br.com.selvitec.classes.beans.Fatura;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.beans.ProdutoFornecedor;
import br.com.selvitec.classes.dao.BancoDAO;
import br.com.selvitec.classes.dao.CFOPCSTEspecificoDAO;
import br.com.selvitec.classes.dao.CFOPContrapartidaDAO;
import br.com.selvitec.classes.dao.CSTContrapartidaDAO;
import br.com.selvitec.classes.dao.FaturaDAO;
import br.com.selvitec.classes.dao.NFeCompraDAO;
import br.com.selvitec.classes.dao.NFeItemCompraDAO;
import br.com.selvitec.classes.dao.ProdutoFornecedorDAO;
import br.com.selvitec.classes.exceptions.NFeException;
import br.com.selvitec.classes.tablemodel.NFeItemCompraTableModel;
import br.com.selvitec.classes.utils.NFeItemCompraFactory;
import br.com.selvitec.classes.utils.ReadXML;
import br.com.selvitec.view.gui.DocumentoView;
import br.com.selvitec.view.gui.cliente.ClienteViewSelectEntrada;
import br.com.selvitec.view.gui.fatura.FaturaView;
import br.com.selvitec.view.gui.item.ItemViewMudaPreco;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.Estoque;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.dao.CfopDAO;
import br.com.ixtarex.classes.dao.ProdutoDAO;
import br.com.ixtarex.classes.dao.ProdutoEstoqueDAO;
import br.com.ixtarex.classes.dao.UnidadeMedidaDAO;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.toedter.components.JSpinField;

/**
 * Entrada de uma nota de compra a partir do XML (nfeProc) do fornecedor. ReadXML monta o
 * fornecedor e a nota, NFeItemCompraFactory converte cada item pelas regras de contrapartida de
 * CFOP e CST, e Salvar grava como a entrada manual (NFeEntradaManualGUI): itens, vínculos
 * fornecedor-produto, nota, estoque e os títulos das faturas gravadas pela FaturaView.
 */
public class NFeEntradaGUI extends JFrame {

	/**
	 * Mesmas chaves fixas da entrada manual para os títulos das faturas.
	 */
	private static final int NATUREZA_PADRAO = 1;
	/**
	 * Plan-of-accounts code given to every title that gerarFinanceiroFatura builds.
	 */
	private static final int PLANO_CONTA_PADRAO = 23;
	/**
	 * Key passed to contaPadraoDAO.get; the ContaPadrao found supplies the origin and destination
	 * accounts of each title.
	 */
	private static final String CONTA_FORNECEDOR = "1";
	/**
	 * Source of the Main window, the purchase-invoice DAO and the current user; carregarDados is
	 * called on it after a successful save.
	 */
	private DocumentoView documentoView;
	private Empresa empresa;
	/**
	 * Null until an XML has been read; xmlAberto tests this field. A failed read leaves the
	 * previous value in place, because the constructor throws before the assignment.
	 */
	private ReadXML readXML;
	/**
	 * The invoice read from the XML; its access key identifies it in every nfeCompraDAO and
	 * faturaDAO call.
	 */
	private NFE_COMPRA compra;
	/**
	 * O fornecedor lido do XML tem código 0 (não cadastrado); Salvar exige um fornecedor
	 * cadastrado, escolhido em Buscar.
	 */
	private Cliente fornecedor;
	/**
	 * Holds the converted items shown in the table; this list is what gets linked, saved and added
	 * to stock.
	 */
	private NFeItemCompraTableModel itemCompraTableModel;
	private ProdutoEstoqueDAO produtoEstoqueDAO;
	private ProdutoDAO produtoDAO;
	private NFeCompraDAO nfeCompraDAO;
	private NFeItemCompraDAO nfeItemCompraDAO;
	private ProdutoFornecedorDAO produtoFornecedorDAO;
	private UnidadeMedidaDAO unidadeMedidaDAO;
	private CfopDAO cfopDAO;
	private CFOPContrapartidaDAO cfopContrapartidaDAO;
	private CSTContrapartidaDAO cstContrapartidaDAO;
	private CFOPCSTEspecificoDAO cfopcstEspecificoDAO;
	private FaturaDAO faturaDAO;
	private TituloFinanceiroDAO tituloFinanceiroDAO;
	private LancamentoFinanceiroDAO lancamentoFinanceiroDAO;
	private ContaPadraoDAO contaPadraoDAO;

	/**
	 * The order matters: the DAOs must exist before setResources lists the products, and
	 * initComponents must create tabela and cbProduto before setResources fills them.
	 */
	public NFeEntradaGUI(DocumentoView documentoView) {
		initComponentsDAO(documentoView);
		initComponents();
		setResources();
	}

	/**
	 * Creates the widgets, wires each button to one private method, and lays out four titled
	 * panels above the table and the button row.
	 */
	private void initComponents() {
		jpNota = new JPanel();
		jpFornecedor = new JPanel();
		jpProduto = new JPanel();
		jpTotalizadores = new JPanel();
		jLabel1 = new JLabel("Chave de acesso");
		jLabel2 = new JLabel("Numeração");
		jLabel3 = new JLabel("Serie");
		jLabel4 = new JLabel("Emissão");
		jLabel5 = new JLabel("Fornecedor");
		jLabel6 = new JLabel("CNPJ/CPF");
		jLabel7 = new JLabel("IE");
		jLabel8 = new JLabel("Produto");
		jLabel9 = new JLabel("Valor produtos");
		jLabel10 = new JLabel("Valor ICMS");
		jLabel11 = new JLabel("Valor total");
		jLabel12 = new JLabel("Parcelas");
		chaveAcesso = new JTextField();
		numeracao = new JTextField();
		serie = new JTextField();
		dataEmissao = new JTextField();
		nomeFornecedor = new JTextField();
		cnpjCpf = new JTextField();
		inscricaoEstadual = new JTextField();
		valorTotalProdutos = new JTextField();
		valorICMS = new JTextField();
		valorTotalNota = new JTextField();
		parcelasFatura = new JSpinField();
		cbProduto = new JComboBox<>();
		abrirXML = new JButton("Abrir XML");
		buscarFornecedor = new JButton("Buscar");
		vincularProduto = new JButton("Vincular ao item");
		faturas = new JButton("Faturas");
		alterarPrecos = new JButton("Alterar preços");
		salvar = new JButton("Salvar (F2)");
		fechar = new JButton("Fechar (Esc)");
		scroll = new JScrollPane();
		tabela = new JTable();

		// Closing the window only disposes it; nothing is saved unless Salvar ran.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Entrada de Nota Fiscal por XML");
		setResizable(false);

		// Os dados vêm do XML e não são editados aqui.
		for (JTextField campo : new JTextField[] { chaveAcesso, numeracao, serie, dataEmissao, nomeFornecedor, cnpjCpf,
				inscricaoEstadual, valorTotalProdutos, valorICMS, valorTotalNota }) {
			campo.setEditable(false);
		}
		// The installment spinner starts at 1 and cannot go below it; getParcelasFatura exposes
		// its current value.
		parcelasFatura.setMinimum(1);
		parcelasFatura.setValue(1);

		// Every button except Fechar runs a method that first checks, through xmlAberto, that an
		// XML has been read.
		abrirXML.addActionListener(evt -> abrirXML());
		buscarFornecedor.addActionListener(evt -> buscarFornecedor());
		vincularProduto.addActionListener(evt -> vincularProduto());
		faturas.addActionListener(evt -> abrirFaturas());
		alterarPrecos.addActionListener(evt -> alterarPrecos());
		salvar.addActionListener(evt -> salvar());
		fechar.addActionListener(evt -> dispose());

		// 27 colunas: larguras preferidas e rolagem horizontal.
		tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scroll.setViewportView(tabela);

		jpNota.setBorder(BorderFactory.createTitledBorder("Dados da Nota"));
		GroupLayout jpNotaLayout = new GroupLayout(jpNota);
		jpNota.setLayout(jpNotaLayout);
		jpNotaLayout.setAutoCreateGaps(true);
		// Each row pairs labels with fixed-width fields; the stretchable gap pushes the panel's
		// button to the right edge.
		jpNotaLayout.setHorizontalGroup(jpNotaLayout.createSequentialGroup()
				.addComponent(jLabel1).addComponent(chaveAcesso, GroupLayout.PREFERRED_SIZE, 340, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel2).addComponent(numeracao, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel3).addComponent(serie, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel4).addComponent(dataEmissao, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(abrirXML));
		// Baseline alignment keeps the labels, fields and button of the row on one text line.
		jpNotaLayout.setVerticalGroup(jpNotaLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(jLabel1).addComponent(chaveAcesso).addComponent(jLabel2).addComponent(numeracao)
				.addComponent(jLabel3).addComponent(serie).addComponent(jLabel4).addComponent(dataEmissao)
				.addComponent(abrirXML));

		jpFornecedor.setBorder(BorderFactory.createTitledBorder("Dados do Fornecedor"));
		GroupLayout jpFornecedorLayout = new GroupLayout(jpFornecedor);
		jpFornecedor.setLayout(jpFornecedorLayout);
		jpFornecedorLayout.setAutoCreateGaps(true);
		jpFornecedorLayout.setHorizontalGroup(jpFornecedorLayout.createSequentialGroup()
				.addComponent(jLabel5).addComponent(nomeFornecedor, GroupLayout.PREFERRED_SIZE, 330, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel6).addComponent(cnpjCpf, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabel7).addComponent(inscricaoEstadual, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(buscarFornecedor));
		jpFornecedorLayout.setVerticalGroup(jpFornecedorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(jLabel5).addComponent(nomeFornecedor).addComponent(jLabel6).addComponent(cnpjCpf)
				.addComponent(jLabel7).addComponent(inscricaoEstadual).addComponent(buscarFornecedor));

		jpProduto.setBorder(BorderFactory.createTitledBorder("Produto do item selecionado"));
		GroupLayout jpProdutoLayout = new GroupLayout(jpProduto);
		jpProduto.setLayout(jpProdutoLayout);
		jpProdutoLayout.setAutoCreateGaps(true);
		jpProdutoLayout.setHorizontalGroup(jpProdutoLayout.createSequentialGroup()
				.addComponent(jLabel8).addComponent(cbProduto, GroupLayout.PREFERRED_SIZE, 330, GroupLayout.PREFERRED_SIZE)
				.addComponent(vincularProduto)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jLabel12).addComponent(parcelasFatura, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
				.addComponent(faturas));
		jpProdutoLayout.setVerticalGroup(jpProdutoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(jLabel8).addComponent(cbProduto).addComponent(vincularProduto)
				.addComponent(jLabel12).addComponent(parcelasFatura).addComponent(faturas));

		jpTotalizadores.setBorder(BorderFactory.createTitledBorder("Totalizadores"));
		GroupLayout jpTotalizadoresLayout = new GroupLayout(jpTotalizadores);
		jpTotalizadores.setLayout(jpTotalizadoresLayout);
		jpTotalizadoresLayout.setAutoCreateGaps(true);
		jpTotalizadoresLayout.setHorizontalGroup(jpTotalizadoresLayout.createSequentialGroup()
				.addComponent(jLabel9).addComponent(valorTotalProdutos, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.addGap(18).addComponent(jLabel10).addComponent(valorICMS, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.addGap(18).addComponent(jLabel11).addComponent(valorTotalNota, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE));
		jpTotalizadoresLayout.setVerticalGroup(jpTotalizadoresLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(jLabel9).addComponent(valorTotalProdutos).addComponent(jLabel10).addComponent(valorICMS)
				.addComponent(jLabel11).addComponent(valorTotalNota));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		// The table is at least 960 pixels wide, which sets the window width; the panels stack in
		// the same column.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jpNota).addComponent(jpFornecedor)
				.addComponent(scroll, GroupLayout.PREFERRED_SIZE, 960, Short.MAX_VALUE)
				.addComponent(jpProduto).addComponent(jpTotalizadores)
				.addGroup(layout.createSequentialGroup()
						.addComponent(salvar)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(alterarPrecos)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(fechar)));
		// Salvar, Alterar preços and Fechar share one width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { salvar, alterarPrecos, fechar });
		// The table keeps a fixed height of 250 pixels, and the other panels keep their preferred
		// heights.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(jpNota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(jpFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(scroll, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jpProduto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(jpTotalizadores, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(salvar).addComponent(alterarPrecos).addComponent(fechar)));

		// The window is not resizable, so the size that pack computes here is final.
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Como na entrada manual, a nota e os DAOs de nota vêm da DocumentoView e a empresa da Main.
	 */
	private void initComponentsDAO(DocumentoView documentoView) {
		this.documentoView = documentoView;
		empresa = documentoView.getMain().getEmpresaPrincipal();
		nfeCompraDAO = documentoView.getNfeCompraDAO();
		// The ProdutoDAO is given this same ProdutoEstoqueDAO, which
		// atualizarProdutoEstoqueItemNFeCompra later uses for stock balances.
		produtoEstoqueDAO = new ProdutoEstoqueDAO();
		produtoDAO = new ProdutoDAO(produtoEstoqueDAO);
		nfeItemCompraDAO = new NFeItemCompraDAO();
		produtoFornecedorDAO = new ProdutoFornecedorDAO();
		unidadeMedidaDAO = new UnidadeMedidaDAO();
		cfopDAO = new CfopDAO();
		cfopContrapartidaDAO = new CFOPContrapartidaDAO();
		cstContrapartidaDAO = new CSTContrapartidaDAO();
		cfopcstEspecificoDAO = new CFOPCSTEspecificoDAO();
		faturaDAO = new FaturaDAO();
		tituloFinanceiroDAO = new TituloFinanceiroDAO();
		lancamentoFinanceiroDAO = new LancamentoFinanceiroDAO();
		contaPadraoDAO = new ContaPadraoDAO();
	}

	/**
	 * Runs after the DAOs and widgets exist. It installs the table model, fills the product combo
	 * and binds F2 and Esc.
	 */
	private void setResources() {
		itemCompraTableModel = new NFeItemCompraTableModel();
		tabela.setModel(itemCompraTableModel);
		// The placeholder is a String at index 0, so the instanceof test in vincularProduto
		// rejects it.
		cbProduto.addItem("(selecione)");
		// The product list is read once; products registered while this window is open do not
		// appear in the combo.
		produtoDAO.listar().forEach(p -> cbProduto.addItem(p));
		// F2 runs the same salvar as the button, with the same checks.
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F2, this::salvar);
		BibliotecaComponents.setIcon(this);
		BibliotecaComponents.setEscComponent(this);
	}

	private void abrirXML() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("XML da NF-e", "xml"));
		// Cancelling the chooser leaves the current invoice as it is.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			carregarXML(chooser.getSelectedFile());
		}
	}

	/**
	 * Lê o XML, mostra a nota, o fornecedor do XML e os itens já convertidos pelas regras. Sem
	 * regra para o CFOP de um item, NFeItemCompraFactory pergunta o CFOP ao usuário.
	 */
	private void carregarXML(File arquivo) {
		try {
			// ReadXML takes the folder, ending in a separator, and the file name as separate
			// arguments.
			readXML = new ReadXML(arquivo.getParent() + File.separator, arquivo.getName());
		} catch (IOException | NFeException ex) {
			// On a read error nothing on screen changes, and the message shows the exception's
			// text.
			JOptionPane.showMessageDialog(this, "Não foi possível ler o XML: " + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		compra = readXML.getNfe_compra();
		chaveAcesso.setText(compra.getChave_nfe());
		numeracao.setText(compra.getNumero_nfe());
		serie.setText(compra.getSerie_nfe());
		// The emission date is shown as day/month/year.
		dataEmissao.setText(BibliotecaDatas.format(compra.getData_emissao(), "dd/MM/yyyy"));
		valorTotalProdutos.setText(BibliotecaBigDecimal.bigDecimalToString(compra.getValor_produtos()));
		valorICMS.setText(BibliotecaBigDecimal.bigDecimalToString(compra.getIcms_vlr()));
		valorTotalNota.setText(BibliotecaBigDecimal.bigDecimalToString(compra.getValor_total()));
		List<NFE_ITEM_COMPRA> itens = new ArrayList<>();
		// Each detail line of the XML becomes one NFE_ITEM_COMPRA, converted with the company and
		// the CFOP and CST rule DAOs.
		readXML.getListaProdutos().forEach(det -> itens.add(NFeItemCompraFactory.createItemCompraModel(det, empresa,
				unidadeMedidaDAO, cfopDAO, cfopContrapartidaDAO, cstContrapartidaDAO, cfopcstEspecificoDAO)));
		itemCompraTableModel.addList(itens);
		// The supplier read from the XML has code 0, so setFornecedor only fills the supplier
		// fields here. Links to products are applied only after a registered supplier is chosen
		// with Buscar.
		setFornecedor(readXML.getFornecedor());
	}

	private void buscarFornecedor() {
		if (!xmlAberto()) {
			return;
		}
		ClienteViewSelectEntrada cView = new ClienteViewSelectEntrada(documentoView.getMain());
		// changeView enables the picker's selection, and setNFe gives the picker this window so it
		// can hand the chosen supplier back through setFornecedor.
		cView.changeView();
		cView.setNFe(this);
		cView.setVisible(true);
	}

	/**
	 * Chamado pelo XML lido e por ClienteViewSelectEntrada. Um fornecedor cadastrado traz os
	 * produtos já vinculados aos códigos da nota (PRODUTO_FORNECEDOR).
	 */
	public void setFornecedor(Cliente fornecedor) {
		this.fornecedor = fornecedor;
		nomeFornecedor.setText(fornecedor.getNome());
		// Shows the CNPJ when it is non-null and non-empty, and otherwise the CPF.
		cnpjCpf.setText(fornecedor.getCnpj() != null && !fornecedor.getCnpj().isEmpty() ? fornecedor.getCnpj()
				: fornecedor.getCpf());
		inscricaoEstadual.setText(fornecedor.getIe());
		// An unregistered supplier (code 0) has no stored links, so the lookup is skipped.
		if (fornecedor.getCodigo() == 0) {
			return;
		}
		// Links are looked up by the supplier code as text; a null result means there are none.
		List<ProdutoFornecedor> vinculos = produtoFornecedorDAO
				.listarProdutoFornecedor(String.valueOf(fornecedor.getCodigo()));
		if (vinculos == null) {
			return;
		}
		// For each item, the links whose note code equals the item's note code are filtered. If
		// the note code "A1" was linked to product 10 and later to product 12, the reduce keeps
		// 12. An item with no matching link keeps the product it already had, possibly none.
		for (NFE_ITEM_COMPRA item : itemCompraTableModel.getList()) {
			// O último vínculo do código da nota é o mais recente.
			vinculos.stream().filter(v -> v.getCodigo_produto_nota().equals(item.getProduto_codigo_nota()))
					.reduce((primeiro, ultimo) -> ultimo)
					.ifPresent(v -> item.setCodigo_produto(produtoDAO.get(v.getCodigo_produto())));
		}
		// Refreshes the table so the linked products appear in their column.
		itemCompraTableModel.carregarMudancas();
	}

	private void vincularProduto() {
		// Both a table row and a real Produto are required, not the placeholder at index 0.
		if (tabela.getSelectedRow() == -1 || !(cbProduto.getSelectedItem() instanceof Produto)) {
			BibliotecaComponents.alert(this, "Selecione um item e o produto!");
			return;
		}
		// The view index is converted to the model index, so the right item is changed even when
		// the table is sorted.
		NFE_ITEM_COMPRA item = itemCompraTableModel.getRow(tabela.convertRowIndexToModel(tabela.getSelectedRow()));
		// The item gets the product fetched again through produtoDAO by its code, not the combo's
		// object.
		item.setCodigo_produto(produtoDAO.get(String.valueOf(((Produto) cbProduto.getSelectedItem()).getCodigo())));
		itemCompraTableModel.carregarMudancas();
	}

	/**
	 * Para uma nota sem cobr a FaturaView divide o total pelas parcelas.
	 */
	private void abrirFaturas() {
		if (xmlAberto()) {
			// FaturaView receives this window, the invoice and the parsed XML.
			new FaturaView(documentoView.getMain(), this, compra, readXML).setVisible(true);
		}
	}

	private void alterarPrecos() {
		// Price changes need an opened XML and a product on every item.
		if (xmlAberto() && itensVinculados()) {
			new ItemViewMudaPreco(this, itemCompraTableModel.getList()).setVisible(true);
		}
	}

	private boolean xmlAberto() {
		// Shows the alert and returns false when no XML has been read.
		if (readXML == null) {
			BibliotecaComponents.alert(this, "Abra o XML da nota!");
		}
		return readXML != null;
	}

	private boolean itensVinculados() {
		// A single item without a product blocks the action; an empty item list passes.
		if (itemCompraTableModel.getList().stream().anyMatch(item -> item.getCodigo_produto() == null)) {
			BibliotecaComponents.alert(this, "Vincule todos os itens a um produto!");
			return false;
		}
		return true;
	}

	/**
	 * Recusa uma chave já lançada e um fornecedor não cadastrado; depois grava na mesma ordem da
	 * entrada manual: itens, vínculos fornecedor-produto e nota (com estoque e títulos).
	 */
	public void salvar() {
		if (!xmlAberto()) {
			return;
		}
		// An access key that is already recorded stops the save before anything is written.
		if (nfeCompraDAO.checkNfeCompra(compra.getChave_nfe())) {
			BibliotecaComponents.alert(this, "Nota já lançada: " + compra.getChave_nfe());
		} else if (fornecedor.getCodigo() == 0) {
			BibliotecaComponents.alert(this, "Selecione um fornecedor cadastrado!");
		} else if (itensVinculados()) {
			// Items are written first, and their success flag decides whether links are written
			// and whether the invoice is kept. If any item fails, links are skipped and
			// salvarNFeCompra inserts and then deletes the invoice by its key.
			boolean sucessoItensInseridos = salvarItemNFeCompra();
			salvarProdutoFornecedorNFeCompra(sucessoItensInseridos);
			salvarNFeCompra(sucessoItensInseridos);
		}
	}

	/**
	 * Stamps each item with the supplier, number and series before inserting it. The loop goes on
	 * after a failure, so the result is false if any insert failed.
	 */
	private boolean salvarItemNFeCompra() {
		boolean sucessoItensInseridos = true;
		for (NFE_ITEM_COMPRA item : itemCompraTableModel.getList()) {
			item.setCodigo_fornecedor(fornecedor);
			// The invoice number must be numeric text, or the BigDecimal constructor throws
			// NumberFormatException.
			item.setNumero_nfe(new BigDecimal(compra.getNumero_nfe()));
			item.setSerie_nfe(compra.getSerie_nfe());
			if (!nfeItemCompraDAO.inserir(item)) {
				sucessoItensInseridos = false;
			}
		}
		return sucessoItensInseridos;
	}

	/**
	 * Upserts one supplier link per item. For example, if getCodigoProdutoFornecedor finds link 7
	 * for the supplier and note code, link 7 is updated to the item's product; if it returns 0, a
	 * new link is inserted. These links are what setFornecedor reads on the next entry from the
	 * same supplier.
	 */
	private void salvarProdutoFornecedorNFeCompra(boolean sucessoInserirItens) {
		if (sucessoInserirItens) {
			itemCompraTableModel.getList().forEach(item -> {
				ProdutoFornecedor produtoFornecedor = new ProdutoFornecedor();
				produtoFornecedor.setCodigo_fornecedor(String.valueOf(fornecedor.getCodigo()));
				produtoFornecedor.setCodigo_produto_nota(item.getProduto_codigo_nota());
				produtoFornecedor.setCodigo_produto(String.valueOf(item.getCodigo_produto().getCodigo()));
				int codigoProdutoFornecedor = produtoFornecedorDAO.getCodigoProdutoFornecedor(produtoFornecedor);
				if (codigoProdutoFornecedor != 0) {
					produtoFornecedor.setCodigo(String.valueOf(codigoProdutoFornecedor));
					produtoFornecedorDAO.alterar(produtoFornecedor);
				} else {
					produtoFornecedorDAO.inserir(produtoFornecedor);
				}
			});
		}
	}

	/**
	 * A nota do XML entra "Pendente" e passa a "Registrada" se os itens e ela entraram; senão é
	 * excluída pela chave.
	 */
	private void salvarNFeCompra(boolean sucessoItensInseridos) {
		// The supplier is recorded as the carrier as well. The bank is a fixed record fetched by
		// key "2".
		compra.setCodigo_cliente_fornecedor(fornecedor);
		compra.setCodigo_transportador(fornecedor);
		compra.setCodigo_banco(new BancoDAO().get("2"));
		compra.setCodigo_empresa(empresa);
		compra.setStatus_nfe("Pendente");
		// The invoice insert runs first and always runs; the invoice is kept only if it and all
		// items were inserted.
		if (nfeCompraDAO.inserir(compra) && sucessoItensInseridos) {
			// Stock, titles, the list refresh and closing happen only after the status changes to
			// Registrada. If that update fails, nothing further happens and the window stays open.
			if (nfeCompraDAO.alterarStatus("Registrada", compra.getChave_nfe())) {
				atualizarProdutoEstoqueItemNFeCompra();
				processarTituloFinanceiro();
				documentoView.carregarDados();
				dispose();
			}
		} else {
			// Deletes by access key whatever part of the invoice was inserted, then shows the
			// error; the items already inserted are not removed here.
			nfeCompraDAO.excluir(compra.getChave_nfe());
			JOptionPane.showMessageDialog(null, "Erro ao cadastrar nota! Confira os dados cadastrados", "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Soma ao saldo a quantidade total do item (quantidade x quantidade por caixa, a coluna "Qtd.
	 * total" da tabela) e registra a movimentação.
	 */
	private void atualizarProdutoEstoqueItemNFeCompra() {
		// For example, an item of 3 boxes with 12 units per box adds 36 to the company's balance
		// for the linked product. A movement record is written only when the balance update
		// returns true.
		for (NFE_ITEM_COMPRA item : itemCompraTableModel.getList()) {
			BigDecimal quantTotalProduto = item.getQuantidade().multiply(item.getQuantidade_caixa());
			if (produtoEstoqueDAO.alterarSaldoProdutoEstoque(empresa.getCodigo(), item.getCodigo_produto().getCodigo(),
					quantTotalProduto, "+")) {
				Estoque estoque = new Estoque();
				estoque.setCodigo_empresa(empresa);
				estoque.setCodigo_usuario(documentoView.getUsuario());
				estoque.setCodigo_produto(item.getCodigo_produto());
				estoque.setData_entrada(LocalDateTime.now());
				estoque.setQuantidade(quantTotalProduto);
				// The movement description carries the item's invoice number, which
				// salvarItemNFeCompra has just set.
				estoque.setOperacao("ADICIONADO AO ESTOQUE - ENTRADA NOTA " + item.getNumero_nfe());
				produtoEstoqueDAO.inserirRegistroMovimentacaoEstoque(estoque);
			}
		}
	}

	/**
	 * Um título de despesa para cada fatura já gravada com a chave desta nota (FaturaView).
	 */
	private void processarTituloFinanceiro() {
		// Installments are found by the invoice key, so an invoice with no recorded installments
		// gets no titles.
		List<Fatura> faturasNota = faturaDAO.listarByCompra(compra.getChave_nfe());
		faturasNota.forEach(fatura -> {
			// The code returned by the title insert is written back to the installment, linking
			// the installment to its title.
			int codigoFinanceiro = tituloFinanceiroDAO.inserirFinanceiroFatura(gerarFinanceiroFatura(fatura));
			fatura.setCodigo_titulo_financeiro(new TituloFinanceiro(codigoFinanceiro));
			faturaDAO.alterarFinanceiroFatura(fatura);
		});
	}

	/**
	 * Builds an open expense title for one installment. The gross, net and total values are all
	 * the installment value; additions, discounts, interest, fines, taxes and the paid amount are
	 * zero; the due date comes from the installment. It is flagged automatic and protected, and
	 * not a cash title.
	 */
	private TituloFinanceiro gerarFinanceiroFatura(Fatura fatura) {
		// The default account is fetched again for each installment.
		ContaPadrao contaPadrao = contaPadraoDAO.get(CONTA_FORNECEDOR);
		TituloFinanceiro titulofinanceiro = new TituloFinanceiro();
		titulofinanceiro.setTipo_financeiro(TipoFinanceiro.DESPESA);
		titulofinanceiro.setStatus_financeiro(StatusFinanceiro.ABERTO);
		titulofinanceiro.setCodigo_empresa(empresa);
		titulofinanceiro.setCodigo_cliente_fornecedor(fornecedor);
		titulofinanceiro.setCodigo_plano_conta(new PlanoConta(PLANO_CONTA_PADRAO));
		titulofinanceiro.setCodigo_natureza(new Natureza(NATUREZA_PADRAO));
		titulofinanceiro.setCodigo_conta_origem(contaPadrao.getCodigo_conta_origem());
		titulofinanceiro.setCodigo_conta_destino(contaPadrao.getCodigo_conta_destino());
		titulofinanceiro.setAcrescimo(BigDecimal.ZERO);
		titulofinanceiro.setDesconto(BigDecimal.ZERO);
		titulofinanceiro.setJuros(BigDecimal.ZERO);
		titulofinanceiro.setMulta(BigDecimal.ZERO);
		titulofinanceiro.setImposto(BigDecimal.ZERO);
		titulofinanceiro.setTaxa(BigDecimal.ZERO);
		titulofinanceiro.setValor_total_bruto(fatura.getValor_parcela());
		titulofinanceiro.setValor_total_liquido(fatura.getValor_parcela());
		titulofinanceiro.setValor_quitacao(BigDecimal.ZERO);
		titulofinanceiro.setData_emissao(LocalDateTime.now());
		titulofinanceiro.setData_vencimento(fatura.getData_vencimento());
		titulofinanceiro.setTitulo_automatico(true);
		titulofinanceiro.setTitulo_protegido(true);
		titulofinanceiro.setTitulo_caixa(false);
		titulofinanceiro.setCodigo_usuario(documentoView.getUsuario());
		return titulofinanceiro;
	}

	public ProdutoDAO getProdutoDAO() {
		return produtoDAO;
	}

	/**
	 * Returns the Parcelas spinner's current value.
	 */
	public int getParcelasFatura() {
		return parcelasFatura.getValue();
	}

	public FaturaDAO getFaturaDAO() {
		return faturaDAO;
	}

	public TituloFinanceiroDAO getTituloFinanceiroDAO() {
		return tituloFinanceiroDAO;
	}

	public LancamentoFinanceiroDAO getLancamentoFinanceiroDAO() {
		return lancamentoFinanceiroDAO;
	}

	private JPanel jpNota;
	private JPanel jpFornecedor;
	private JPanel jpProduto;
	private JPanel jpTotalizadores;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel12;
	private JTextField chaveAcesso;
	private JTextField numeracao;
	private JTextField serie;
	private JTextField dataEmissao;
	private JTextField nomeFornecedor;
	private JTextField cnpjCpf;
	private JTextField inscricaoEstadual;
	private JTextField valorTotalProdutos;
	private JTextField valorICMS;
	private JTextField valorTotalNota;
	private JSpinField parcelasFatura;
	/**
	 * Holds Object because it mixes the String placeholder with Produto entries.
	 */
	private JComboBox<Object> cbProduto;
	private JButton abrirXML;
	private JButton buscarFornecedor;
	private JButton vincularProduto;
	private JButton faturas;
	private JButton alterarPrecos;
	private JButton salvar;
	private JButton fechar;
	private JScrollPane scroll;
	private JTable tabela;
}
