/*
 * Implements a window for typing in a purchase invoice by hand. It collects header numbers, dates,
 * supplier, carrier, totals and a table of items, which are added, edited or imported through
 * separate item windows that receive this frame. The constructor runs in a fixed order: table and
 * combo models, then DAOs, then components, then their contents, because component setup binds
 * models and the filling step reads DAOs. Saving validates the form and inserts each item. When
 * every item went in, it also upserts supplier-to-product links, inserts the header as pending,
 * marks it registered, raises stock, turns the faturas stored for the note into expense titles,
 * reloads the parent view and closes. One field holds the chosen supplier, and the on-screen item
 * totals are recomputed from the item list by calculaTotalizadores.
 */
package br.com.selvitec.view.gui.nfe;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.financeiro.infra.beans.ContaPadrao;
import br.com.financeiro.infra.beans.Natureza;
import br.com.financeiro.infra.beans.PlanoConta;
import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.financeiro.infra.beans.enums.StatusFinanceiro;
import br.com.financeiro.infra.beans.enums.TipoFinanceiro;
import br.com.financeiro.infra.dao.ContaPadraoDAO;
import br.com.financeiro.infra.dao.TituloFinanceiroDAO;
import br.com.selvitec.classes.beans.Fatura;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.beans.ProdutoFornecedor;
import br.com.selvitec.classes.beans.TipoDocumento;
import br.com.selvitec.classes.beans.TipoPagamento;
import br.com.selvitec.classes.comboboxmodel.FinalidadeNFeComboBoxModel;
import br.com.selvitec.classes.comboboxmodel.IntermediadorOperacaoComboBoxModel;
import br.com.selvitec.classes.comboboxmodel.ModFreteComboBoxModel;
import br.com.selvitec.classes.comboboxmodel.TipoDocumentoComboBoxModel;
import br.com.selvitec.classes.comboboxmodel.TipoPagamentoComboBoxModel;
import br.com.selvitec.classes.dao.BancoDAO;
import br.com.selvitec.classes.dao.FaturaDAO;
import br.com.selvitec.classes.dao.NFeCompraDAO;
import br.com.selvitec.classes.dao.NFeItemCompraDAO;
import br.com.selvitec.classes.dao.ProdutoFornecedorDAO;
import br.com.selvitec.classes.dao.TipoDocumentoDAO;
import br.com.selvitec.classes.dao.TipoPagamentoDAO;
import br.com.selvitec.classes.messages.NFeMessage;
import br.com.selvitec.classes.renders.GenericCellRenderer;
import br.com.selvitec.classes.tablemodel.NFeItemCompraManualTableModel;
import br.com.selvitec.classes.tablemodel.ReferenciaTableModel;
import br.com.selvitec.view.gui.DocumentoView;
import br.com.selvitec.view.gui.cliente.ClienteViewSelectEntradaManual;
import br.com.selvitec.view.gui.item.ImportarItensNota;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.Estoque;
import br.com.ixtarex.classes.dao.CfopDAO;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.classes.dao.CodigoBarrasDAO;
import br.com.ixtarex.classes.dao.EstoqueDAO;
import br.com.ixtarex.classes.dao.ProdutoDAO;
import br.com.ixtarex.classes.dao.ProdutoEstoqueDAO;
import br.com.ixtarex.classes.dao.SerieDAO;
import br.com.ixtarex.classes.dao.UsuarioDAO;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Each instance owns its own DAOs and models and lives until dispose. Several of them are handed
 * out through public getters, so the item windows opened from here can reach the products, CFOPs,
 * barcodes and the shared item list. This class writes nothing to the database before salvar runs,
 * so closing the frame earlier leaves no trace from this code.
 */
public class NFeEntradaManualGUI extends javax.swing.JFrame {

	/**
	 * Natureza id given to every financial title built in gerarFinanceiroFatura; it is passed
	 * unchanged to the Natureza constructor.
	 */
	private static final int NATUREZA_PADRAO = 1;
	/**
	 * Chart-of-accounts id for the same automatic titles, passed to new PlanoConta. Changing it
	 * moves every title created here to another account.
	 */
	private static final int PLANO_CONTA_PADRAO = 23;
	/**
	 * Key handed to contaPadraoDAO.get once per fatura. The ContaPadrao found supplies the source
	 * and destination accounts of each title, so a missing record makes gerarFinanceiroFatura fail
	 * when it reads those accounts.
	 */
	private static final String CONTA_FORNECEDOR = "1";
	/**
	 * Combo models for the header choices. The payment and document models are filled from the
	 * database once, in initComponentsTable, so records added elsewhere appear only in windows
	 * opened later. The other three are built without arguments.
	 */
	private ModFreteComboBoxModel modFreteComboBoxModel;
	private FinalidadeNFeComboBoxModel finNFeComboBoxModel;
	private IntermediadorOperacaoComboBoxModel indPresComboBoxModel;
	private TipoPagamentoComboBoxModel tipoPagamentoComboBoxModel;
	private TipoDocumentoComboBoxModel tipoDocumentoComboBoxModel;
	/**
	 * Holds the items of the note being typed and backs tabela after carregaTabela. Its list is
	 * what salvarItemNFeCompra inserts, what the stock update walks and what calculaTotalizadores
	 * sums. It is shared with the item windows through getItemCompraTableModel.
	 */
	private NFeItemCompraManualTableModel itemCompraTableModel;
	/**
	 * Access keys of referenced notes. chaveReferenciadaKeyPressed appends rows and
	 * tabelaChaveReferenciaKeyPressed removes them. It must exist before initComponents binds it
	 * to tabelaChaveReferencia.
	 */
	private ReferenciaTableModel referenciaTableModel;
	private ProdutoDAO produtoDAO;
	private ProdutoEstoqueDAO produtoEstoqueDAO;
	private EstoqueDAO estoqueDAO;
	private ClienteDAO clienteDAO;
	private SerieDAO serieDAO;
	private CodigoBarrasDAO codigoBarrasDAO;
	private CfopDAO cfopDAO;
	/**
	 * Taken from the parent DocumentoView rather than created here, so this window and its parent
	 * use the same DAO instance for headers.
	 */
	private NFeCompraDAO nfeCompraDAO;
	private TipoPagamentoDAO tipoPagamentoDAO;
	/**
	 * Supplier of the note; null until one is chosen. selecionaPreencheCliente and
	 * setClienteAoCombo both overwrite it. salvar checks only the combo index, so the value here
	 * is whatever the last of those two calls stored.
	 */
	private Cliente fornecedor;
	/**
	 * Main company of the running program, read once in initComponentsDAO. It keys the stock
	 * balance and is stored on the header, which the financial titles copy.
	 */
	private Empresa empresa;
	/**
	 * Parent view. It supplies the main window, the logged-in user for stock and title records,
	 * and the header DAO. Its carregarDados is called after a note is registered.
	 */
	private DocumentoView documentoView;
	private NFeItemCompraDAO nfeItemCompraDAO;
	private ProdutoFornecedorDAO produtoFornecedorDAO;
	private TipoDocumentoDAO tipoDocumentoDAO;
	/**
	 * These three are used only after the header reaches "Registrada": faturaDAO finds the faturas
	 * by access key, tituloFinanceiroDAO inserts one title per fatura, and contaPadraoDAO supplies
	 * each title's accounts.
	 */
	private FaturaDAO faturaDAO;
	private TituloFinanceiroDAO tituloFinanceiroDAO;
	private ContaPadraoDAO contaPadraoDAO;

	/**
	 * Order matters. The models must exist before initComponents binds referenciaTableModel to its
	 * table, because JTable.setModel rejects null with IllegalArgumentException. setResources must
	 * come last because it fills components built by initComponents, using serieDAO and clienteDAO
	 * from initComponentsDAO.
	 */
	public NFeEntradaManualGUI(DocumentoView documentoView) {
		initComponentsTable();
		initComponentsDAO(documentoView);
		initComponents();
		setResources();
	}

	/**
	 * Every component is created first and configured and laid out only afterwards, so each
	 * GroupLayout below can refer to any field. Four tabs are added in this order: Dados,
	 * Transporte, Chave de Referência and Outros. Combos that need database rows stay empty here
	 * and are filled in setResources.
	 */
	private void initComponents() {
		grupoTV = new javax.swing.ButtonGroup();
		grupoES = new javax.swing.ButtonGroup();
		jpChaveAcesso = new javax.swing.JPanel();
		jLabel6 = new javax.swing.JLabel();
		jLabel7 = new javax.swing.JLabel();
		jLabel8 = new javax.swing.JLabel();
		jLabel9 = new javax.swing.JLabel();
		serie = new javax.swing.JFormattedTextField();
		numeracao = new javax.swing.JFormattedTextField();
		cbFormaPagamento = new javax.swing.JComboBox<>();
		chaveAcesso = new javax.swing.JFormattedTextField();
		jpFornecedor = new javax.swing.JPanel();
		jLabel10 = new javax.swing.JLabel();
		jLabel11 = new javax.swing.JLabel();
		jLabel12 = new javax.swing.JLabel();
		cbFornecedor = new javax.swing.JComboBox<>();
		cnpjCpf = new javax.swing.JFormattedTextField();
		inscricaoEstadual = new javax.swing.JFormattedTextField();
		buscarDestinatario = new javax.swing.JButton();
		dadosadicionais = new javax.swing.JTabbedPane();
		emissao = new javax.swing.JPanel();
		jpDadosEmissao = new javax.swing.JPanel();
		jLabel3 = new javax.swing.JLabel();
		jLabel4 = new javax.swing.JLabel();
		jLabel5 = new javax.swing.JLabel();
		dataEmissao = new com.toedter.calendar.JDateChooser();
		dataEntrada = new com.toedter.calendar.JDateChooser();
		// The spinner starts at the moment the window is built and steps by hour; with null bounds
		// any time can be reached. On save only its time of day is kept, because salvarNFeCompra
		// drops the date part with toLocalTime.
		Date date = new Date();
		SpinnerDateModel sm = new SpinnerDateModel(date, null, null, Calendar.HOUR_OF_DAY);
		horaEntrada = new JSpinner(sm);
		jpFatura = new javax.swing.JPanel();
		jLabel46 = new javax.swing.JLabel();
		cbTipoDocumento = new javax.swing.JComboBox<>();
		jLabel47 = new javax.swing.JLabel();
		parcelasFatura = new com.toedter.components.JSpinField();
		transporte = new javax.swing.JPanel();
		jpTransporte = new javax.swing.JPanel();
		jLabel14 = new javax.swing.JLabel();
		jLabel15 = new javax.swing.JLabel();
		jLabel16 = new javax.swing.JLabel();
		cbTransportador = new javax.swing.JComboBox<>();
		jLabel17 = new javax.swing.JLabel();
		placa = new javax.swing.JTextField();
		ufTransportador = new javax.swing.JTextField();
		valorFrete = new javax.swing.JFormattedTextField();
		pesoBruto = new javax.swing.JFormattedTextField();
		pesoLiquido = new javax.swing.JFormattedTextField();
		jLabel21 = new javax.swing.JLabel();
		jLabel22 = new javax.swing.JLabel();
		jLabel41 = new javax.swing.JLabel();
		jLabel42 = new javax.swing.JLabel();
		numeroVol = new javax.swing.JFormattedTextField();
		jLabel43 = new javax.swing.JLabel();
		esp = new javax.swing.JTextField();
		marca = new javax.swing.JTextField();
		jLabel44 = new javax.swing.JLabel();
		jLabel45 = new javax.swing.JLabel();
		rntc = new javax.swing.JTextField();
		quantVol = new javax.swing.JFormattedTextField();
		cbModFrete = new javax.swing.JComboBox<>();
		jLabel13 = new javax.swing.JLabel();
		chavereferencia = new javax.swing.JPanel();
		jPanel11 = new javax.swing.JPanel();
		jLabel25 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		tabelaChaveReferencia = new javax.swing.JTable();
		chaveReferenciada = new javax.swing.JFormattedTextField();
		outros = new javax.swing.JPanel();
		jPanel17 = new javax.swing.JPanel();
		jLabel26 = new javax.swing.JLabel();
		jLabel27 = new javax.swing.JLabel();
		valorSeguro = new javax.swing.JFormattedTextField();
		valorDespesas = new javax.swing.JFormattedTextField();
		jpTotalizadores = new javax.swing.JPanel();
		jLabel23 = new javax.swing.JLabel();
		jLabel24 = new javax.swing.JLabel();
		jLabel28 = new javax.swing.JLabel();
		jLabel29 = new javax.swing.JLabel();
		jLabel30 = new javax.swing.JLabel();
		jLabel31 = new javax.swing.JLabel();
		jLabel32 = new javax.swing.JLabel();
		jLabel33 = new javax.swing.JLabel();
		jLabel34 = new javax.swing.JLabel();
		jLabel35 = new javax.swing.JLabel();
		jLabel36 = new javax.swing.JLabel();
		jLabel37 = new javax.swing.JLabel();
		jLabel38 = new javax.swing.JLabel();
		jLabel39 = new javax.swing.JLabel();
		jLabel40 = new javax.swing.JLabel();
		baseICMS = new javax.swing.JFormattedTextField();
		valorICMS = new javax.swing.JFormattedTextField();
		valorPIS = new javax.swing.JFormattedTextField();
		valorIPI = new javax.swing.JFormattedTextField();
		valorICMSST = new javax.swing.JFormattedTextField();
		valorCOFINS = new javax.swing.JFormattedTextField();
		baseICMSST = new javax.swing.JFormattedTextField();
		valorII = new javax.swing.JFormattedTextField();
		despesas = new javax.swing.JFormattedTextField();
		valorTotalFrete = new javax.swing.JFormattedTextField();
		valorTotalSeguro = new javax.swing.JFormattedTextField();
		desconto = new javax.swing.JFormattedTextField();
		Itens = new javax.swing.JFormattedTextField();
		valorTotalProdutos = new javax.swing.JFormattedTextField();
		valorTotalNota = new javax.swing.JFormattedTextField();
		salvar = new javax.swing.JButton();
		importarItens = new javax.swing.JButton();
		excluir = new javax.swing.JButton();
		scroll = new javax.swing.JScrollPane();
		tabela = new javax.swing.JTable();
		adicionarItem = new javax.swing.JButton();
		fechar = new javax.swing.JButton();
		jPanel3 = new javax.swing.JPanel();
		entrada = new javax.swing.JRadioButton();
		saida = new javax.swing.JRadioButton();
		jpte = new javax.swing.JPanel();
		cbFinNFe = new javax.swing.JComboBox<>();
		jpte1 = new javax.swing.JPanel();
		cbIndPres = new javax.swing.JComboBox<>();
		jptv = new javax.swing.JPanel();
		tvEstadual = new javax.swing.JRadioButton();
		tvInterestadual = new javax.swing.JRadioButton();

		// Closing from the title bar only disposes this frame and leaves the rest of the program
		// running. With resizing off, the packed size, at least 989 by 688, is the size the user
		// gets.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Nota Fiscal Eletronica");
		setMinimumSize(new java.awt.Dimension(989, 688));
		setResizable(false);

		jpChaveAcesso.setBorder(
				javax.swing.BorderFactory.createTitledBorder("Dados da Chave de acesso"));

		jLabel6.setText("Serie");

		jLabel7.setText("Numeração");

		jLabel8.setText("Forma de Pagamento");

		jLabel9.setText("Chave de acesso");

		// MaskFormatter throws ParseException only for a malformed pattern, so this catch can only
		// be reached with a bad literal. If it ran, the field would have no formatter and take any
		// text. Each # accepts one digit, so the series takes three digits.
		try {
			serie.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
					new javax.swing.text.MaskFormatter("###")));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		// Nine digits for the note number. salvarItemNFeCompra parses this text with new
		// BigDecimal, which throws NumberFormatException on anything but a plain number, such as
		// text still holding mask blanks.
		try {
			numeracao.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
					new javax.swing.text.MaskFormatter("#########")));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		// Digits only. The text typed here is stored as chave_nfe, and salvarNFeCompra then uses
		// it to change the status, delete the header and look up faturas.
		try {
			chaveAcesso.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
					new javax.swing.text.MaskFormatter("############################################")));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		// Three rows: series with payment form, note number, and access key. The false on the
		// inner parallel group keeps those rows at their content width instead of stretching them
		// with the panel.
		javax.swing.GroupLayout jpChaveAcessoLayout = new javax.swing.GroupLayout(jpChaveAcesso);
		jpChaveAcesso.setLayout(jpChaveAcessoLayout);
		jpChaveAcessoLayout.setHorizontalGroup(
				jpChaveAcessoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpChaveAcessoLayout
						.createSequentialGroup()
						.addContainerGap(18, Short.MAX_VALUE)
						.addGroup(jpChaveAcessoLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
								.addGroup(jpChaveAcessoLayout
										.createSequentialGroup()
										.addComponent(jLabel9)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(chaveAcesso))
								.addGroup(jpChaveAcessoLayout
										.createSequentialGroup()
										.addComponent(jLabel7)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(numeracao))
								.addGroup(jpChaveAcessoLayout
										.createSequentialGroup()
										.addComponent(jLabel6)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(serie, javax.swing.GroupLayout.PREFERRED_SIZE, 60,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jLabel8)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(cbFormaPagamento, javax.swing.GroupLayout.PREFERRED_SIZE,
												180, javax.swing.GroupLayout.PREFERRED_SIZE)))
						.addGap(12, 12, 12)));
		// Giving the four labels one width makes every field in the panel start at the same x
		// position. Linking numeracao and serie lays both out with the same width.
		jpChaveAcessoLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { jLabel6, jLabel7, jLabel8, jLabel9 });
		jpChaveAcessoLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { numeracao, serie });
		jpChaveAcessoLayout
		.setVerticalGroup(jpChaveAcessoLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpChaveAcessoLayout
						.createSequentialGroup()
						.addGap(6, 6, 6)
						.addGroup(jpChaveAcessoLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel6)
								.addComponent(jLabel8)
								.addComponent(serie, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(cbFormaPagamento, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE))
								.addGap(6, 6, 6)
								.addGroup(jpChaveAcessoLayout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel7)
										.addComponent(numeracao, javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(
														jpChaveAcessoLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
																.addComponent(jLabel9)
																.addComponent(
																		chaveAcesso,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE))
																		.addGap(12, 12, 12)));
		// Linking the labels vertically gives every row the height of the tallest label, so
		// baselines line up across rows.
		jpChaveAcessoLayout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { jLabel6, jLabel7, jLabel8, jLabel9 });

		jpFornecedor.setBorder(
				javax.swing.BorderFactory.createTitledBorder("Dados do Fornecedor"));

		jLabel10.setText("Destinatario");

		jLabel11.setText("CNPJ/CPF");

		jLabel12.setText("IE");

		// The 77-pixel maximum is overridden by the layout, which gives the combo a fixed 272
		// pixels.
		cbFornecedor.setMaximumSize(new java.awt.Dimension(77, 20));
		// JComboBox fires this on programmatic selection too. The setSelectedIndex calls in
		// setDestinatarioAoCombo and setClienteAoCombo therefore run selecionaPreencheCliente just
		// as a user's pick does.
		cbFornecedor.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cbFornecedorActionPerformed(evt);
			}
		});

		buscarDestinatario.setText("Buscar");
		// Opens the client search window. The chosen client reaches this frame through the public
		// methods that take a Cliente.
		buscarDestinatario.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buscarDestinatarioActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jpFornecedorLayout = new javax.swing.GroupLayout(jpFornecedor);
		jpFornecedor.setLayout(jpFornecedorLayout);
		// Destinatario combo and Buscar button share the first row, CNPJ/CPF and IE the second;
		// the trailing container gap absorbs extra width.
		jpFornecedorLayout.setHorizontalGroup(
				jpFornecedorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpFornecedorLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jpFornecedorLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jLabel10)
								.addComponent(jLabel11))
								.addGap(18, 18, 18)
								.addGroup(jpFornecedorLayout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addGroup(jpFornecedorLayout
												.createSequentialGroup()
												.addComponent(cnpjCpf, GroupLayout.PREFERRED_SIZE, 120,
														GroupLayout.PREFERRED_SIZE)
												.addGap(18, 18, 18)
												.addComponent(jLabel12)
												.addGap(18, 18, 18)
												.addComponent(inscricaoEstadual, GroupLayout.PREFERRED_SIZE,
														80, GroupLayout.PREFERRED_SIZE))
														.addGroup(jpFornecedorLayout
																.createSequentialGroup()
																.addComponent(cbFornecedor, GroupLayout.PREFERRED_SIZE, 272,
																		GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																				.addComponent(buscarDestinatario)))
																				.addContainerGap(
																						javax.swing.GroupLayout.DEFAULT_SIZE,
																						Short.MAX_VALUE)));
		jpFornecedorLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { jLabel10, jLabel11, jLabel12 });
		jpFornecedorLayout
		.setVerticalGroup(jpFornecedorLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpFornecedorLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jpFornecedorLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel10)
								.addComponent(cbFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
										.addComponent(buscarDestinatario))
										.addGap(6, 6, 6)
										.addGroup(jpFornecedorLayout
												.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addGroup(jpFornecedorLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
																.addComponent(jLabel12)
																.addComponent(
																		inscricaoEstadual,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE))
																		.addGroup(
																				jpFornecedorLayout
																				.createParallelGroup(
																						javax.swing.GroupLayout.Alignment.BASELINE)
																						.addComponent(jLabel11)
																						.addComponent(
																								cnpjCpf,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE)))
																								.addContainerGap(
																										javax.swing.GroupLayout.DEFAULT_SIZE,
																										Short.MAX_VALUE)));
		jpFornecedorLayout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { jLabel10, jLabel11, jLabel12 });

		jpDadosEmissao.setBorder(
				javax.swing.BorderFactory.createTitledBorder("Dados da Emissão"));

		jLabel3.setText("Data da Emissão");

		jLabel4.setText("Data da Entrada");

		jLabel5.setText("Hora da Entrada");

		// HH:mm shows hours and minutes only. The seconds of the initial value stay hidden but are
		// still in the Date that salvarNFeCompra turns into a LocalTime, for example 14:05:37 when
		// the window opened at that moment.
		JSpinner.DateEditor de = new JSpinner.DateEditor(horaEntrada, "HH:mm");
		horaEntrada.setEditor(de);

		javax.swing.GroupLayout jpDadosEmissaoLayout = new javax.swing.GroupLayout(jpDadosEmissao);
		jpDadosEmissao.setLayout(jpDadosEmissaoLayout);
		jpDadosEmissaoLayout
		.setHorizontalGroup(jpDadosEmissaoLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpDadosEmissaoLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jpDadosEmissaoLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(jpDadosEmissaoLayout
										.createSequentialGroup()
										.addComponent(jLabel3)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(dataEmissao,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE))
												.addGroup(
														jpDadosEmissaoLayout
														.createSequentialGroup()
														.addComponent(jLabel4)
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																dataEntrada,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
																.addGroup(
																		jpDadosEmissaoLayout
																		.createSequentialGroup()
																		.addComponent(jLabel5)
																		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				horaEntrada,
																				javax.swing.GroupLayout.PREFERRED_SIZE, 87,
																				javax.swing.GroupLayout.PREFERRED_SIZE)))
																				.addContainerGap(12,
																						Short.MAX_VALUE)));
		jpDadosEmissaoLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { jLabel3, jLabel4, jLabel5 });
		// Both date choosers and the hour spinner are laid out at one width so the three inputs
		// form a single column.
		jpDadosEmissaoLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { dataEmissao, dataEntrada, horaEntrada });
		jpDadosEmissaoLayout
		.setVerticalGroup(jpDadosEmissaoLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpDadosEmissaoLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jpDadosEmissaoLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addGroup(jpDadosEmissaoLayout
										.createSequentialGroup()
										.addGroup(jpDadosEmissaoLayout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(jLabel3)
														.addComponent(dataEmissao,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
																.addGap(18, 18, 18)
																.addComponent(jLabel4))
																.addComponent(
																		dataEntrada,
																		javax.swing.GroupLayout.PREFERRED_SIZE,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		javax.swing.GroupLayout.PREFERRED_SIZE))
																		.addGap(16, 16, 16)
																		.addGroup(jpDadosEmissaoLayout
																				.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
																				.addComponent(jLabel5)
																				.addComponent(
																						horaEntrada,
																						javax.swing.GroupLayout.PREFERRED_SIZE,
																						javax.swing.GroupLayout.DEFAULT_SIZE,
																						javax.swing.GroupLayout.PREFERRED_SIZE))
																						.addContainerGap(34,
																								Short.MAX_VALUE)));
		jpDadosEmissaoLayout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { jLabel3, jLabel4, jLabel5 });
		jpDadosEmissaoLayout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { dataEmissao, dataEntrada, horaEntrada });

		// jpFatura is one of the four panels salvar passes to validaForm, so its document-type
		// combo and installment spinner take part in the red-field check.
		jpFatura.setBorder(javax.swing.BorderFactory.createTitledBorder("Dados da Fatura"));

		jLabel46.setText("Tipo de documento");

		jLabel47.setText("Parcelas");

		// The minimum of 1 keeps the spinner from going to zero or below; the value then starts at
		// that minimum.
		parcelasFatura.setMinimum(1);
		parcelasFatura.setValue(1);

		javax.swing.GroupLayout jpFaturaLayout = new javax.swing.GroupLayout(jpFatura);
		jpFatura.setLayout(jpFaturaLayout);
		jpFaturaLayout.setHorizontalGroup(
				jpFaturaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpFaturaLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jpFaturaLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jLabel46)
								.addComponent(jLabel47))
								.addGap(18, 18, 18)
								.addGroup(jpFaturaLayout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(cbTipoDocumento, 0, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
												.addComponent(parcelasFatura, GroupLayout.DEFAULT_SIZE, 254,
														Short.MAX_VALUE))
														.addContainerGap()));
		jpFaturaLayout
		.setVerticalGroup(jpFaturaLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpFaturaLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jpFaturaLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel46)
								.addComponent(cbTipoDocumento,
										javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE))
										.addGap(12, 12, 12)
										.addGroup(jpFaturaLayout
												.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(jLabel47)
												.addComponent(parcelasFatura, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
														.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)));

		// The emission panel keeps its preferred width and the fatura panel takes the remaining
		// width of the tab.
		javax.swing.GroupLayout emissaoLayout = new javax.swing.GroupLayout(emissao);
		emissao.setLayout(emissaoLayout);
		emissaoLayout.setHorizontalGroup(
				emissaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						emissaoLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(jpDadosEmissao, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jpFatura, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE).addContainerGap()));
		emissaoLayout.setVerticalGroup(
				emissaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						emissaoLayout
						.createSequentialGroup()
						.addGroup(emissaoLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jpDadosEmissao, GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jpFatura, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addContainerGap()));

		// "Dados" is the first tab, so it is the one shown when the window opens.
		dadosadicionais.addTab("Dados", emissao);

		jpTransporte.setBorder(
				javax.swing.BorderFactory.createTitledBorder("Dados do transporte"));

		jLabel14.setText("Transportador");

		jLabel15.setText("Placa");

		jLabel16.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel16.setText("UF");

		// Index 0 holds the "(selecione)" string, and setComboTransportadores appends Cliente
		// entries after it. salvarNFeCompra treats any index above 0 as a real carrier.
		cbTransportador.setModel(new javax.swing.DefaultComboBoxModel<>(
				new String[] { "(selecione)" }));
		// Starts disabled like every other child of jpTransporte. cbModFreteActionPerformed
		// enables the whole panel for every mode except the one at index 5.
		cbTransportador.setEnabled(false);

		jLabel17.setText("Valor");

		placa.setEnabled(false);

		ufTransportador.setEnabled(false);

		// A DecimalFormat built from a pattern uses the default locale's symbols. The pattern's
		// ',' and '.' show as that locale's grouping and decimal marks, and the initial text is
		// written with a comma decimal.
		valorFrete.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorFrete.setText("0,00");
		valorFrete.setEnabled(false);

		// Weights use three decimals. In a locale with a comma decimal, 1234.5 displays as
		// 1.234,500.
		pesoBruto.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.000"))));
		pesoBruto.setText("0,000");
		pesoBruto.setEnabled(false);

		pesoLiquido.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.000"))));
		pesoLiquido.setText("0,000");
		pesoLiquido.setEnabled(false);

		jLabel21.setText("Peso bruto");

		jLabel22.setText("Peso líquido");

		jLabel41.setText("Numero Vol.");

		jLabel42.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel42.setText("Quant. Vol.");

		// The #0 pattern has no grouping and no decimals, so volume counts display as plain whole
		// numbers such as 12.
		numeroVol.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#0"))));
		numeroVol.setEnabled(false);

		jLabel43.setText("Espécie");

		esp.setEnabled(false);

		marca.setEnabled(false);

		jLabel44.setText("Marca");

		jLabel45.setText("RNTC");

		rntc.setEnabled(false);

		quantVol.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#0"))));
		quantVol.setEnabled(false);

		javax.swing.GroupLayout jpTransporteLayout = new javax.swing.GroupLayout(jpTransporte);
		jpTransporte.setLayout(jpTransporteLayout);
		jpTransporteLayout
		.setHorizontalGroup(jpTransporteLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpTransporteLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jpTransporteLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jLabel14)
								.addComponent(jLabel15)
								.addComponent(jLabel21))
								.addGap(4, 4, 4)
								.addGroup(jpTransporteLayout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
										.addComponent(cbTransportador, 0, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
												.addGroup(jpTransporteLayout
														.createSequentialGroup()
														.addGroup(jpTransporteLayout
																.createParallelGroup(
																		javax.swing.GroupLayout.Alignment.TRAILING,
																		false)
																		.addComponent(placa,
																				GroupLayout.PREFERRED_SIZE, 60,
																				GroupLayout.PREFERRED_SIZE)
																				.addComponent(pesoBruto))
																				.addPreferredGap(
																						javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																						.addGroup(
																								jpTransporteLayout
																								.createParallelGroup(
																										javax.swing.GroupLayout.Alignment.TRAILING)
																										.addComponent(
																												jLabel16)
																												.addComponent(
																														jLabel22))
																														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																														.addGroup(
																																jpTransporteLayout
																																.createParallelGroup(
																																		javax.swing.GroupLayout.Alignment.TRAILING)
																																		.addComponent(
																																				ufTransportador,
																																				GroupLayout.PREFERRED_SIZE,
																																				61,
																																				GroupLayout.PREFERRED_SIZE)
																																				.addComponent(
																																						pesoLiquido,
																																						GroupLayout.PREFERRED_SIZE,
																																						60,
																																						GroupLayout.PREFERRED_SIZE))))
																																						.addPreferredGap(
																																								javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																								.addGroup(
																																										jpTransporteLayout
																																										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING,
																																												false)
																																												.addGroup(
																																														jpTransporteLayout
																																														.createSequentialGroup()
																																														.addGroup(
																																																jpTransporteLayout
																																																.createParallelGroup(
																																																		javax.swing.GroupLayout.Alignment.LEADING)
																																																		.addComponent(
																																																				jLabel43,
																																																				GroupLayout.PREFERRED_SIZE,
																																																				65,
																																																				GroupLayout.PREFERRED_SIZE)
																																																				.addComponent(
																																																						jLabel44,
																																																						GroupLayout.PREFERRED_SIZE,
																																																						65,
																																																						GroupLayout.PREFERRED_SIZE))
																																																						.addPreferredGap(
																																																								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																								.addGroup(
																																																										jpTransporteLayout
																																																										.createParallelGroup(
																																																												javax.swing.GroupLayout.Alignment.LEADING,
																																																												false)
																																																												.addComponent(
																																																														marca,
																																																														GroupLayout.DEFAULT_SIZE,
																																																														60,
																																																														Short.MAX_VALUE)
																																																														.addComponent(
																																																																esp)))
																																																																.addGroup(
																																																																		jpTransporteLayout
																																																																		.createSequentialGroup()
																																																																		.addComponent(
																																																																				jLabel17)
																																																																				.addPreferredGap(
																																																																						javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																																																																						45,
																																																																						Short.MAX_VALUE)
																																																																						.addComponent(
																																																																								valorFrete,
																																																																								GroupLayout.PREFERRED_SIZE,
																																																																								60,
																																																																								GroupLayout.PREFERRED_SIZE)))
																																																																								.addPreferredGap(
																																																																										javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																																																																										GroupLayout.DEFAULT_SIZE,
																																																																										Short.MAX_VALUE)
																																																																										.addGroup(
																																																																												jpTransporteLayout
																																																																												.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
																																																																												.addGroup(
																																																																														jpTransporteLayout
																																																																														.createSequentialGroup()
																																																																														.addComponent(
																																																																																jLabel45,
																																																																																GroupLayout.PREFERRED_SIZE,
																																																																																51,
																																																																																GroupLayout.PREFERRED_SIZE)
																																																																																.addGap(22, 22, 22)
																																																																																.addComponent(
																																																																																		rntc,
																																																																																		GroupLayout.PREFERRED_SIZE,
																																																																																		61,
																																																																																		GroupLayout.PREFERRED_SIZE))
																																																																																		.addGroup(
																																																																																				jpTransporteLayout
																																																																																				.createSequentialGroup()
																																																																																				.addComponent(
																																																																																						jLabel42)
																																																																																						.addGap(5, 5, 5)
																																																																																						.addComponent(
																																																																																								quantVol,
																																																																																								GroupLayout.PREFERRED_SIZE,
																																																																																								60,
																																																																																								GroupLayout.PREFERRED_SIZE))
																																																																																								.addGroup(
																																																																																										jpTransporteLayout
																																																																																										.createSequentialGroup()
																																																																																										.addComponent(
																																																																																												jLabel41)
																																																																																												.addPreferredGap(
																																																																																														javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																																																														.addComponent(
																																																																																																numeroVol,
																																																																																																GroupLayout.PREFERRED_SIZE,
																																																																																																60,
																																																																																																GroupLayout.PREFERRED_SIZE)))
																																																																																																.addGap(53,
																																																																																																		53,
																																																																																																		53)));
		// Linking seven labels and five short fields gives the panel's columns one label width and
		// one field width, so the grid stays aligned while fields are disabled.
		jpTransporteLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { jLabel14, jLabel15, jLabel16, jLabel21, jLabel22, jLabel41,
				jLabel42 });
		jpTransporteLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { numeroVol, pesoBruto, pesoLiquido, placa, ufTransportador });
		jpTransporteLayout
		.setVerticalGroup(jpTransporteLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpTransporteLayout
						.createSequentialGroup()
						.addGap(12, 12, 12)
						.addGroup(jpTransporteLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel14)
								.addComponent(cbTransportador, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabel17)
										.addComponent(valorFrete, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabel45)
												.addComponent(rntc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
														.addGap(10, 10, 10)
														.addGroup(jpTransporteLayout
																.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
																.addGroup(jpTransporteLayout
																		.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
																		.addGroup(jpTransporteLayout
																				.createSequentialGroup()
																				.addGroup(jpTransporteLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.BASELINE)
																								.addComponent(jLabel15)
																								.addComponent(jLabel43)
																								.addComponent(
																										esp,
																										GroupLayout.PREFERRED_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.PREFERRED_SIZE)
																										.addComponent(jLabel41))
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																												.addGroup(
																														jpTransporteLayout
																														.createParallelGroup(
																																javax.swing.GroupLayout.Alignment.BASELINE)
																																.addComponent(
																																		jLabel21)
																																		.addComponent(
																																				jLabel44)
																																				.addComponent(
																																						marca,
																																						GroupLayout.PREFERRED_SIZE,
																																						GroupLayout.DEFAULT_SIZE,
																																						GroupLayout.PREFERRED_SIZE)))
																																						.addGroup(
																																								jpTransporteLayout
																																								.createSequentialGroup()
																																								.addComponent(
																																										numeroVol,
																																										GroupLayout.PREFERRED_SIZE,
																																										GroupLayout.DEFAULT_SIZE,
																																										GroupLayout.PREFERRED_SIZE)
																																										.addGap(8, 8, 8)
																																										.addGroup(
																																												jpTransporteLayout
																																												.createParallelGroup(
																																														javax.swing.GroupLayout.Alignment.BASELINE)
																																														.addComponent(
																																																jLabel42)
																																																.addComponent(
																																																		quantVol,
																																																		GroupLayout.PREFERRED_SIZE,
																																																		GroupLayout.DEFAULT_SIZE,
																																																		GroupLayout.PREFERRED_SIZE)))
																																																		.addGroup(
																																																				jpTransporteLayout
																																																				.createSequentialGroup()
																																																				.addComponent(
																																																						placa,
																																																						GroupLayout.PREFERRED_SIZE,
																																																						GroupLayout.DEFAULT_SIZE,
																																																						GroupLayout.PREFERRED_SIZE)
																																																						.addPreferredGap(
																																																								javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																																								.addComponent(
																																																										pesoBruto,
																																																										GroupLayout.PREFERRED_SIZE,
																																																										GroupLayout.DEFAULT_SIZE,
																																																										GroupLayout.PREFERRED_SIZE)))
																																																										.addComponent(
																																																												jLabel16)
																																																												.addGroup(
																																																														jpTransporteLayout
																																																														.createSequentialGroup()
																																																														.addComponent(
																																																																ufTransportador,
																																																																GroupLayout.PREFERRED_SIZE,
																																																																GroupLayout.DEFAULT_SIZE,
																																																																GroupLayout.PREFERRED_SIZE)
																																																																.addPreferredGap(
																																																																		javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																																																		.addGroup(
																																																																				jpTransporteLayout
																																																																				.createParallelGroup(
																																																																						javax.swing.GroupLayout.Alignment.BASELINE)
																																																																						.addComponent(
																																																																								pesoLiquido,
																																																																								GroupLayout.PREFERRED_SIZE,
																																																																								GroupLayout.DEFAULT_SIZE,
																																																																								GroupLayout.PREFERRED_SIZE)
																																																																								.addComponent(
																																																																										jLabel22))))
																																																																										.addContainerGap(
																																																																												GroupLayout.DEFAULT_SIZE,
																																																																												Short.MAX_VALUE)));
		jpTransporteLayout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { jLabel14, jLabel15, jLabel16, jLabel21, jLabel22, jLabel41,
				jLabel42 });
		jpTransporteLayout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { numeroVol, pesoBruto, pesoLiquido, placa, ufTransportador });

		// Switching the freight mode turns the transport fields on or off through
		// cbModFreteActionPerformed.
		cbModFrete.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cbModFreteActionPerformed(evt);
			}
		});

		jLabel13.setText("Frete");

		// The freight combo sits above jpTransporte, not inside it. That is why enableComponents
		// on jpTransporte never disables the combo the user needs to turn the panel back on.
		javax.swing.GroupLayout transporteLayout = new javax.swing.GroupLayout(transporte);
		transporte.setLayout(transporteLayout);
		transporteLayout
		.setHorizontalGroup(transporteLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						transporteLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								transporteLayout
								.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jpTransporte,
												javax.swing.GroupLayout.PREFERRED_SIZE, 599,
												javax.swing.GroupLayout.PREFERRED_SIZE)
												.addGroup(
														transporteLayout
														.createSequentialGroup()
														.addComponent(jLabel13)
														.addPreferredGap(
																javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																.addComponent(
																		cbModFrete,
																		GroupLayout.PREFERRED_SIZE,
																		210,
																		GroupLayout.PREFERRED_SIZE)))
																		.addGap(49, 49, 49)));
		transporteLayout.setVerticalGroup(transporteLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						javax.swing.GroupLayout.Alignment.TRAILING,
						transporteLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								transporteLayout
								.createParallelGroup(
										javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel13)
										.addComponent(cbModFrete, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
														9, Short.MAX_VALUE)
														.addComponent(jpTransporte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)));

		// Second tab, holding the freight mode and the carrier details.
		dadosadicionais.addTab("Transporte", transporte);

		// Equal minimum and maximum sizes pin the reference panel at 486 by 162 regardless of the
		// tab's size.
		jPanel11.setBorder(javax.swing.BorderFactory.createTitledBorder(
				"Dados da Chave de Referência"));
		jPanel11.setMaximumSize(new java.awt.Dimension(486, 162));
		jPanel11.setMinimumSize(new java.awt.Dimension(486, 162));

		jLabel25.setText("Chave NFe Referênciada");

		// referenciaTableModel was created in initComponentsTable before this method ran. A null
		// model here would make setModel throw.
		tabelaChaveReferencia.setModel(referenciaTableModel);
		// Only the Delete key does anything in this table; see tabelaChaveReferenciaKeyPressed.
		tabelaChaveReferencia.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyPressed(java.awt.event.KeyEvent evt) {
				tabelaChaveReferenciaKeyPressed(evt);
			}
		});
		jScrollPane1.setViewportView(tabelaChaveReferencia);

		// Same digits-only mask as the access key field. The Enter handler accepts the text only
		// when it is 44 characters long after trimming.
		try {
			chaveReferenciada.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
					new javax.swing.text.MaskFormatter(
							"############################################")));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		// Pressing Enter in this field moves a complete key into the reference table.
		chaveReferenciada.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyPressed(java.awt.event.KeyEvent evt) {
				chaveReferenciadaKeyPressed(evt);
			}
		});

		javax.swing.GroupLayout jPanel11Layout = new javax.swing.GroupLayout(jPanel11);
		jPanel11.setLayout(jPanel11Layout);
		jPanel11Layout
		.setHorizontalGroup(jPanel11Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel11Layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel11Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING,
										false)
										.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 418,
												GroupLayout.PREFERRED_SIZE)
												.addGroup(jPanel11Layout
														.createSequentialGroup()
														.addComponent(jLabel25)
														.addGap(18, 18, 18)
														.addComponent(chaveReferenciada)))
														.addContainerGap(165, Short.MAX_VALUE)));
		jPanel11Layout
		.setVerticalGroup(jPanel11Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel11Layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel11Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel25)
								.addComponent(chaveReferenciada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		javax.swing.GroupLayout chavereferenciaLayout = new javax.swing.GroupLayout(
				chavereferencia);
		chavereferencia.setLayout(chavereferenciaLayout);
		chavereferenciaLayout
		.setHorizontalGroup(chavereferenciaLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(chavereferenciaLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel11,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).addContainerGap()));
		chavereferenciaLayout
		.setVerticalGroup(chavereferenciaLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						javax.swing.GroupLayout.Alignment.TRAILING,
						chavereferenciaLayout.createSequentialGroup()
						.addComponent(jPanel11,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
								.addContainerGap()));

		// Third tab, for referenced access keys.
		dadosadicionais.addTab("Chave de Referência", chavereferencia);

		jPanel17.setBorder(javax.swing.BorderFactory.createTitledBorder(
				"Outros Valores"));

		jLabel26.setText("Outras Despesas");

		jLabel27.setText("Valor de Seguro");

		// salvarNFeCompra reads this field as valor_seguro. The totals field valorTotalSeguro is
		// not the one stored.
		valorSeguro.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorSeguro.setText("0,00");

		// Kept apart from the despesas totals field. calculaTotalizadores overwrites despesas from
		// the items, and despesas is what salvarNFeCompra stores as outro_vlr.
		valorDespesas.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorDespesas.setText("0,00");

		javax.swing.GroupLayout jPanel17Layout = new javax.swing.GroupLayout(jPanel17);
		jPanel17.setLayout(jPanel17Layout);
		jPanel17Layout
		.setHorizontalGroup(jPanel17Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel17Layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel17Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jLabel27)
								.addComponent(jLabel26))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(jPanel17Layout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(valorDespesas,
												GroupLayout.PREFERRED_SIZE, 60,
												GroupLayout.PREFERRED_SIZE)
												.addComponent(valorSeguro,
														GroupLayout.PREFERRED_SIZE, 60,
														GroupLayout.PREFERRED_SIZE))
														.addContainerGap(431, Short.MAX_VALUE)));
		jPanel17Layout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { jLabel26, jLabel27 });
		jPanel17Layout
		.setVerticalGroup(jPanel17Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel17Layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel17Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel27)
								.addComponent(valorSeguro,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
										.addGap(21, 21, 21)
										.addGroup(jPanel17Layout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel26)
														.addComponent(valorDespesas,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
																.addContainerGap(72,
																		Short.MAX_VALUE)));
		jPanel17Layout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { jLabel26, jLabel27 });

		javax.swing.GroupLayout outrosLayout = new javax.swing.GroupLayout(outros);
		outros.setLayout(outrosLayout);
		outrosLayout.setHorizontalGroup(outrosLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(outrosLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel17,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
								.addContainerGap()));
		outrosLayout.setVerticalGroup(outrosLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(jPanel17,
						GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		// Fourth and last tab.
		dadosadicionais.addTab("Outros", outros);

		// Equal minimum and maximum sizes fix the totals panel's height at 118, so the item table
		// above keeps its space.
		jpTotalizadores.setBorder(javax.swing.BorderFactory.createTitledBorder(
				"Totalizadores"));
		jpTotalizadores.setMaximumSize(new java.awt.Dimension(1016, 118));
		jpTotalizadores.setMinimumSize(new java.awt.Dimension(1016, 118));

		jLabel23.setText("BC de ICMS");

		jLabel24.setText("Valor de ICMS");

		jLabel28.setText("Valor PIS");

		jLabel29.setText("BC de ICMS ST");

		jLabel30.setText("Valor de ICMS ST");

		jLabel31.setText("Valor COFINS");

		jLabel32.setText("Valor IPI");

		jLabel33.setText("Valor II");

		jLabel34.setText("Despesas");

		jLabel35.setText("Valor Frete");

		jLabel36.setText("Valor Seguro");

		jLabel37.setText("Desconto");

		jLabel38.setText("Itens");

		jLabel39.setText("Valor dos Produtos");

		jLabel40.setText("Valor Total da Nota");

		// Nothing in this class computes the tax totals. They start at 0,00, and whatever the user
		// types is what salvarNFeCompra stores as icms_bc, icms_vlr and the other tax values.
		baseICMS.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		baseICMS.setText("0,00");

		valorICMS.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorICMS.setText("0,00");

		valorPIS.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorPIS.setText("0,00");

		valorIPI.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorIPI.setText("0,00");

		valorICMSST.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorICMSST.setText("0,00");

		valorCOFINS.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorCOFINS.setText("0,00");

		baseICMSST.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		baseICMSST.setText("0,00");

		valorII.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorII.setText("0,00");

		despesas.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		despesas.setText("0,00");

		valorTotalFrete.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorTotalFrete.setText("0,00");

		valorTotalSeguro.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorTotalSeguro.setText("0,00");

		// Editable, but calculaTotalizadores rewrites it with the sum of item discounts each time
		// the item list changes. A manual value lasts only until the next recalculation and is
		// stored as valor_descontos on save.
		desconto.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		desconto.setText("0,00");
		// Selecting all on click lets a new value replace the old one instead of being inserted
		// into it.
		desconto.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				descontoMouseClicked(evt);
			}
		});

		// Read-only; calculaTotalizadores writes the list size here, for example 3 after three
		// items.
		Itens.setEditable(false);
		Itens.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#0"))));
		Itens.setText("0");

		// Read-only; the sum of item totals written by calculaTotalizadores.
		valorTotalProdutos.setEditable(false);
		valorTotalProdutos.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorTotalProdutos.setText("0,00");

		// Read-only; item totals plus expenses minus discounts, written by calculaTotalizadores.
		valorTotalNota.setEditable(false);
		valorTotalNota.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
				new javax.swing.text.NumberFormatter(new DecimalFormat("#,##0.00"))));
		valorTotalNota.setText("0,00");

		// Five column pairs of label and field. The tax pairs come first, and item count, product
		// total and note total sit on the right.
		javax.swing.GroupLayout jpTotalizadoresLayout = new javax.swing.GroupLayout(
				jpTotalizadores);
		jpTotalizadores.setLayout(jpTotalizadoresLayout);
		jpTotalizadoresLayout
		.setHorizontalGroup(jpTotalizadoresLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpTotalizadoresLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(jpTotalizadoresLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(jpTotalizadoresLayout
										.createSequentialGroup()
										.addGroup(jpTotalizadoresLayout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(jLabel28)
														.addComponent(jLabel24))
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(
																jpTotalizadoresLayout
																.createParallelGroup(
																		javax.swing.GroupLayout.Alignment.LEADING,
																		false)
																		.addComponent(valorICMS,
																				GroupLayout.DEFAULT_SIZE, 60,
																				Short.MAX_VALUE)
																				.addComponent(valorPIS)))
																				.addGroup(jpTotalizadoresLayout
																						.createSequentialGroup()
																						.addComponent(jLabel23)
																						.addPreferredGap(
																								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																								.addComponent(baseICMS,
																										GroupLayout.PREFERRED_SIZE, 60,
																										GroupLayout.PREFERRED_SIZE)))
																										.addGap(12, 12, 12)
																										.addGroup(
																												jpTotalizadoresLayout
																												.createParallelGroup(
																														javax.swing.GroupLayout.Alignment.LEADING)
																														.addComponent(jLabel30)
																														.addComponent(jLabel29)
																														.addComponent(jLabel31))
																														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																														.addGroup(
																																jpTotalizadoresLayout
																																.createParallelGroup(
																																		javax.swing.GroupLayout.Alignment.TRAILING,
																																		false)
																																		.addComponent(
																																				valorICMSST,
																																				javax.swing.GroupLayout.Alignment.LEADING)
																																				.addComponent(
																																						baseICMSST,
																																						javax.swing.GroupLayout.Alignment.LEADING,
																																						GroupLayout.DEFAULT_SIZE,
																																						60,
																																						Short.MAX_VALUE)
																																						.addComponent(
																																								valorCOFINS))
																																								.addGap(12, 12, 12)
																																								.addGroup(
																																										jpTotalizadoresLayout
																																										.createParallelGroup(
																																												javax.swing.GroupLayout.Alignment.LEADING)
																																												.addComponent(
																																														jLabel33,
																																														GroupLayout.DEFAULT_SIZE,
																																														GroupLayout.DEFAULT_SIZE,
																																														Short.MAX_VALUE)
																																														.addComponent(
																																																jLabel32,
																																																GroupLayout.DEFAULT_SIZE,
																																																GroupLayout.DEFAULT_SIZE,
																																																Short.MAX_VALUE)
																																																.addComponent(
																																																		jLabel34))
																																																		.addPreferredGap(
																																																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																				.addGroup(
																																																						jpTotalizadoresLayout
																																																						.createParallelGroup(
																																																								javax.swing.GroupLayout.Alignment.LEADING,
																																																								false)
																																																								.addComponent(
																																																										valorIPI)
																																																										.addComponent(
																																																												valorII)
																																																												.addComponent(
																																																														despesas,
																																																														GroupLayout.PREFERRED_SIZE,
																																																														60,
																																																														GroupLayout.PREFERRED_SIZE))
																																																														.addPreferredGap(
																																																																javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																																																.addGroup(
																																																																		jpTotalizadoresLayout
																																																																		.createParallelGroup(
																																																																				javax.swing.GroupLayout.Alignment.LEADING,
																																																																				false)
																																																																				.addComponent(
																																																																						jLabel37,
																																																																						GroupLayout.DEFAULT_SIZE,
																																																																						GroupLayout.DEFAULT_SIZE,
																																																																						Short.MAX_VALUE)
																																																																						.addComponent(
																																																																								jLabel35)
																																																																								.addComponent(
																																																																										jLabel36,
																																																																										GroupLayout.DEFAULT_SIZE,
																																																																										69,
																																																																										Short.MAX_VALUE))
																																																																										.addPreferredGap(
																																																																												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																																												.addGroup(
																																																																														jpTotalizadoresLayout
																																																																														.createParallelGroup(
																																																																																javax.swing.GroupLayout.Alignment.TRAILING,
																																																																																false)
																																																																																.addComponent(
																																																																																		valorTotalSeguro,
																																																																																		javax.swing.GroupLayout.Alignment.LEADING)
																																																																																		.addComponent(
																																																																																				valorTotalFrete,
																																																																																				javax.swing.GroupLayout.Alignment.LEADING,
																																																																																				GroupLayout.DEFAULT_SIZE,
																																																																																				60,
																																																																																				Short.MAX_VALUE)
																																																																																				.addComponent(
																																																																																						desconto))
																																																																																						.addPreferredGap(
																																																																																								javax.swing.LayoutStyle.ComponentPlacement.UNRELATED,
																																																																																								GroupLayout.DEFAULT_SIZE,
																																																																																								Short.MAX_VALUE)
																																																																																								.addGroup(
																																																																																										jpTotalizadoresLayout
																																																																																										.createParallelGroup(
																																																																																												javax.swing.GroupLayout.Alignment.LEADING,
																																																																																												false)
																																																																																												.addComponent(
																																																																																														jLabel40)
																																																																																														.addComponent(
																																																																																																jLabel39)
																																																																																																.addComponent(
																																																																																																		jLabel38))
																																																																																																		.addPreferredGap(
																																																																																																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																																																																				.addGroup(
																																																																																																						jpTotalizadoresLayout
																																																																																																						.createParallelGroup(
																																																																																																								javax.swing.GroupLayout.Alignment.LEADING)
																																																																																																								.addComponent(
																																																																																																										Itens,
																																																																																																										GroupLayout.PREFERRED_SIZE,
																																																																																																										71,
																																																																																																										GroupLayout.PREFERRED_SIZE)
																																																																																																										.addComponent(
																																																																																																												valorTotalNota)
																																																																																																												.addComponent(
																																																																																																														valorTotalProdutos))
																																																																																																														.addGap(12,
																																																																																																																12, 12)));
		// The six tax labels of the first two columns share one width, and the nine labels of the
		// other columns share another.
		jpTotalizadoresLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { jLabel23, jLabel24, jLabel28, jLabel29, jLabel30,
				jLabel31 });
		jpTotalizadoresLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { jLabel32, jLabel33, jLabel34, jLabel35, jLabel36,
				jLabel37, jLabel38, jLabel39, jLabel40 });
		// All fifteen value fields are laid out at one width so the grid of totals lines up.
		jpTotalizadoresLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { Itens, baseICMS, baseICMSST, desconto, despesas,
				valorCOFINS, valorICMS, valorICMSST, valorII, valorIPI, valorPIS, valorTotalFrete,
				valorTotalNota, valorTotalProdutos, valorTotalSeguro });
		jpTotalizadoresLayout
		.setVerticalGroup(jpTotalizadoresLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpTotalizadoresLayout
						.createSequentialGroup()
						.addGap(12, 12, 12)
						.addGroup(jpTotalizadoresLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(jpTotalizadoresLayout
										.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel29)
												.addComponent(baseICMSST,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel32)
														.addComponent(jLabel35)
														.addComponent(valorTotalFrete,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
																.addComponent(jLabel38)
																.addComponent(Itens,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE))
																		.addGroup(
																				jpTotalizadoresLayout
																				.createParallelGroup(
																						javax.swing.GroupLayout.Alignment.TRAILING)
																						.addGroup(
																								jpTotalizadoresLayout
																								.createParallelGroup(
																										javax.swing.GroupLayout.Alignment.LEADING)
																										.addComponent(
																												valorIPI,
																												GroupLayout.PREFERRED_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.PREFERRED_SIZE)
																												.addGroup(
																														jpTotalizadoresLayout
																														.createSequentialGroup()
																														.addGap(26, 26, 26)
																														.addComponent(
																																valorII,
																																GroupLayout.PREFERRED_SIZE,
																																GroupLayout.DEFAULT_SIZE,
																																GroupLayout.PREFERRED_SIZE)
																																.addPreferredGap(
																																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																		.addComponent(
																																				despesas,
																																				GroupLayout.PREFERRED_SIZE,
																																				GroupLayout.DEFAULT_SIZE,
																																				GroupLayout.PREFERRED_SIZE)))
																																				.addGroup(
																																						jpTotalizadoresLayout
																																						.createSequentialGroup()
																																						.addGroup(
																																								jpTotalizadoresLayout
																																								.createParallelGroup(
																																										javax.swing.GroupLayout.Alignment.BASELINE)
																																										.addComponent(
																																												jLabel23)
																																												.addComponent(
																																														baseICMS,
																																														GroupLayout.PREFERRED_SIZE,
																																														GroupLayout.DEFAULT_SIZE,
																																														GroupLayout.PREFERRED_SIZE))
																																														.addPreferredGap(
																																																javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																.addGroup(
																																																		jpTotalizadoresLayout
																																																		.createParallelGroup(
																																																				javax.swing.GroupLayout.Alignment.BASELINE)
																																																				.addComponent(
																																																						valorICMS,
																																																						GroupLayout.PREFERRED_SIZE,
																																																						GroupLayout.DEFAULT_SIZE,
																																																						GroupLayout.PREFERRED_SIZE)
																																																						.addComponent(
																																																								jLabel24)
																																																								.addComponent(
																																																										jLabel30)
																																																										.addComponent(
																																																												valorICMSST,
																																																												GroupLayout.PREFERRED_SIZE,
																																																												GroupLayout.DEFAULT_SIZE,
																																																												GroupLayout.PREFERRED_SIZE)
																																																												.addComponent(
																																																														jLabel33)
																																																														.addComponent(
																																																																jLabel36)
																																																																.addComponent(
																																																																		valorTotalSeguro,
																																																																		GroupLayout.PREFERRED_SIZE,
																																																																		GroupLayout.DEFAULT_SIZE,
																																																																		GroupLayout.PREFERRED_SIZE)
																																																																		.addComponent(
																																																																				jLabel39)
																																																																				.addComponent(
																																																																						valorTotalProdutos,
																																																																						GroupLayout.PREFERRED_SIZE,
																																																																						GroupLayout.DEFAULT_SIZE,
																																																																						GroupLayout.PREFERRED_SIZE))
																																																																						.addPreferredGap(
																																																																								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																																								.addGroup(
																																																																										jpTotalizadoresLayout
																																																																										.createParallelGroup(
																																																																												javax.swing.GroupLayout.Alignment.BASELINE)
																																																																												.addComponent(
																																																																														valorPIS,
																																																																														GroupLayout.PREFERRED_SIZE,
																																																																														GroupLayout.DEFAULT_SIZE,
																																																																														GroupLayout.PREFERRED_SIZE)
																																																																														.addComponent(
																																																																																jLabel28)
																																																																																.addComponent(
																																																																																		jLabel31)
																																																																																		.addComponent(
																																																																																				valorCOFINS,
																																																																																				GroupLayout.PREFERRED_SIZE,
																																																																																				GroupLayout.DEFAULT_SIZE,
																																																																																				GroupLayout.PREFERRED_SIZE)
																																																																																				.addComponent(
																																																																																						jLabel34)
																																																																																						.addComponent(
																																																																																								jLabel37)
																																																																																								.addComponent(
																																																																																										desconto,
																																																																																										GroupLayout.PREFERRED_SIZE,
																																																																																										GroupLayout.DEFAULT_SIZE,
																																																																																										GroupLayout.PREFERRED_SIZE)
																																																																																										.addComponent(
																																																																																												jLabel40)
																																																																																												.addComponent(
																																																																																														valorTotalNota,
																																																																																														GroupLayout.PREFERRED_SIZE,
																																																																																														GroupLayout.DEFAULT_SIZE,
																																																																																														GroupLayout.PREFERRED_SIZE)))))
																																																																																														.addContainerGap(
																																																																																																GroupLayout.DEFAULT_SIZE,
																																																																																																Short.MAX_VALUE)));
		// Linking the fifteen labels vertically keeps every row of the grid at one height.
		jpTotalizadoresLayout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { jLabel23, jLabel24, jLabel28, jLabel29, jLabel30,
				jLabel31, jLabel32, jLabel33, jLabel34, jLabel35, jLabel36, jLabel37, jLabel38,
				jLabel39, jLabel40 });
		jpTotalizadoresLayout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { Itens, baseICMS, baseICMSST, desconto, despesas,
				valorCOFINS, valorICMS, valorICMSST, valorII, valorIPI, valorPIS, valorTotalFrete,
				valorTotalNota, valorTotalProdutos, valorTotalSeguro });

		// The same salvar method also runs on F2 through the binding made in setF2.
		salvar.setText("Salvar (F2)");
		salvar.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				salvarActionPerformed(evt);
			}
		});

		// Opens ImportarItensNota with this frame as owner.
		importarItens.setText("Importar Itens");
		importarItens.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				importarItensActionPerformed(evt);
			}
		});

		// Removes the selected row and recomputes the totals; see excluirActionPerformed.
		excluir.setText("Excluir Item");
		excluir.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				excluirActionPerformed(evt);
			}
		});

		// Temporary empty model. carregaTabela replaces it with itemCompraTableModel during
		// setResources.
		tabela.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] {

				}, new String[] {

				}));
		// With auto-resize off, columns keep their widths and the scroll pane scrolls horizontally
		// when they exceed its width.
		tabela.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		tabela.setRowHeight(22);
		// A double click opens the selected item for editing; a single click only selects it.
		tabela.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				tabelaMouseClicked(evt);
			}
		});
		scroll.setViewportView(tabela);

		// F4 triggers the same handler through setF4.
		adicionarItem.setText("Adicionar Item (F4)");
		adicionarItem.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				adicionarItemActionPerformed(evt);
			}
		});

		// The button label names Esc; setResources also passes the frame to
		// BibliotecaComponents.setEscComponent.
		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				fecharActionPerformed(evt);
			}
		});

		jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(
				"Tipo de operação"));

		// The ButtonGroup lets only one of entrada and saida be selected. Their action commands
		// are "0" and "1".
		grupoES.add(entrada);
		entrada.setText("Entrada");
		entrada.setActionCommand("0");

		grupoES.add(saida);
		// Saída starts selected here, but setResources later selects entrada, which deselects this
		// button through the group.
		saida.setSelected(true);
		saida.setText("Saída");
		saida.setActionCommand("1");

		javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout
		.setHorizontalGroup(jPanel3Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(entrada)
						.addGap(18, 18, 18)
						.addComponent(saida)
						.addContainerGap(181, Short.MAX_VALUE)));
		jPanel3Layout
		.setVerticalGroup(jPanel3Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout
						.createSequentialGroup()
						.addGroup(jPanel3Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(entrada)
								.addComponent(saida))
								.addGap(0, 7, Short.MAX_VALUE)));

		// The finality combo is filled with finNFeComboBoxModel in setComboFinNFe.
		jpte.setBorder(javax.swing.BorderFactory.createTitledBorder(
				"Finalidade de Emissão de NFe"));

		javax.swing.GroupLayout jpteLayout = new javax.swing.GroupLayout(jpte);
		jpte.setLayout(jpteLayout);
		jpteLayout
		.setHorizontalGroup(jpteLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpteLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(cbFinNFe, 0, 178,
								Short.MAX_VALUE)
								.addContainerGap()));
		jpteLayout
		.setVerticalGroup(jpteLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						jpteLayout
						.createSequentialGroup()
						.addComponent(
								cbFinNFe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
								.addGap(0, 15, Short.MAX_VALUE)));

		// The intermediary combo is filled with indPresComboBoxModel in setComboIndPres.
		jpte1.setBorder(javax.swing.BorderFactory.createTitledBorder(
				"Intermediador da Operação"));

		javax.swing.GroupLayout jpte1Layout = new javax.swing.GroupLayout(jpte1);
		jpte1.setLayout(jpte1Layout);
		jpte1Layout
		.setHorizontalGroup(jpte1Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpte1Layout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(cbIndPres, 0, 178,
								Short.MAX_VALUE)
								.addContainerGap()));
		jpte1Layout
		.setVerticalGroup(jpte1Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						jpte1Layout
						.createSequentialGroup()
						.addComponent(
								cbIndPres, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
								.addContainerGap(17, Short.MAX_VALUE)));

		jptv.setBorder(javax.swing.BorderFactory.createTitledBorder(
				"Tipo de Venda"));

		// Estadual starts selected. The two sale types carry action commands "1" and "2" within
		// grupoTV.
		grupoTV.add(tvEstadual);
		tvEstadual.setSelected(true);
		tvEstadual.setText("Estadual");
		tvEstadual.setActionCommand("1");

		grupoTV.add(tvInterestadual);
		tvInterestadual.setText("Interestadual");
		tvInterestadual.setActionCommand("2");

		javax.swing.GroupLayout jptvLayout = new javax.swing.GroupLayout(jptv);
		jptv.setLayout(jptvLayout);
		jptvLayout
		.setHorizontalGroup(jptvLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						jptvLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(
								tvEstadual)
								.addContainerGap(
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE))
										.addGroup(
												javax.swing.GroupLayout.Alignment.TRAILING,
												jptvLayout
												.createSequentialGroup()
												.addContainerGap(
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
														.addComponent(
																tvInterestadual)
																.addContainerGap()));
		jptvLayout
		.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { tvEstadual, tvInterestadual });
		jptvLayout.setVerticalGroup(jptvLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						jptvLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(
								tvEstadual)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(
												tvInterestadual)
												.addContainerGap(
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)));
		jptvLayout
		.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { tvEstadual, tvInterestadual });

		// Top left holds the operation, finality, intermediary and sale-type panels beside the
		// 630-pixel tab pane. Below come the access-key and supplier panels, the 147-pixel item
		// table, the totals, and two rows of buttons.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						javax.swing.GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING,
										false)
										.addGroup(
												layout.createSequentialGroup()
												.addGroup(
														layout.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING)
																.addGroup(
																		javax.swing.GroupLayout.Alignment.LEADING,
																		layout.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.TRAILING,
																				false)
																				.addGroup(
																						javax.swing.GroupLayout.Alignment.LEADING,
																						layout.createSequentialGroup()
																						.addComponent(
																								jpChaveAcesso,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE)
																								.addPreferredGap(
																										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												jpFornecedor,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE))
																												.addGroup(
																														javax.swing.GroupLayout.Alignment.LEADING,
																														layout.createSequentialGroup()
																														.addGroup(
																																layout.createParallelGroup(
																																		javax.swing.GroupLayout.Alignment.TRAILING)
																																		.addComponent(
																																				jPanel3,
																																				GroupLayout.PREFERRED_SIZE,
																																				GroupLayout.DEFAULT_SIZE,
																																				GroupLayout.PREFERRED_SIZE)
																																				.addGroup(
																																						layout.createSequentialGroup()
																																						.addGroup(
																																								layout.createParallelGroup(
																																										javax.swing.GroupLayout.Alignment.LEADING)
																																										.addComponent(
																																												jpte1,
																																												javax.swing.GroupLayout.Alignment.TRAILING,
																																												GroupLayout.PREFERRED_SIZE,
																																												GroupLayout.DEFAULT_SIZE,
																																												GroupLayout.PREFERRED_SIZE)
																																												.addComponent(
																																														jpte,
																																														GroupLayout.PREFERRED_SIZE,
																																														GroupLayout.DEFAULT_SIZE,
																																														GroupLayout.PREFERRED_SIZE))
																																														.addPreferredGap(
																																																javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																.addComponent(
																																																		jptv,
																																																		GroupLayout.PREFERRED_SIZE,
																																																		GroupLayout.DEFAULT_SIZE,
																																																		GroupLayout.PREFERRED_SIZE)))
																																																		.addPreferredGap(
																																																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																				.addComponent(
																																																						dadosadicionais,
																																																						GroupLayout.PREFERRED_SIZE,
																																																						630,
																																																						GroupLayout.PREFERRED_SIZE)))
																																																						.addGroup(
																																																								layout.createParallelGroup(
																																																										javax.swing.GroupLayout.Alignment.LEADING,
																																																										false)
																																																										.addComponent(
																																																												jpTotalizadores,
																																																												javax.swing.GroupLayout.Alignment.TRAILING,
																																																												GroupLayout.PREFERRED_SIZE,
																																																												967,
																																																												Short.MAX_VALUE)
																																																												.addComponent(
																																																														scroll,
																																																														javax.swing.GroupLayout.Alignment.TRAILING)))
																																																														.addGap(12, 12, 12))
																																																														.addGroup(
																																																																layout.createSequentialGroup()
																																																																.addGroup(
																																																																		layout.createParallelGroup(
																																																																				javax.swing.GroupLayout.Alignment.TRAILING,
																																																																				false)
																																																																				.addGroup(
																																																																						layout.createSequentialGroup()
																																																																						.addComponent(
																																																																								excluir)
																																																																								.addGap(167, 167, 167)
																																																																								.addComponent(
																																																																										importarItens)
																																																																										.addGap(298, 298, 298))
																																																																										.addGroup(
																																																																												javax.swing.GroupLayout.Alignment.LEADING,
																																																																												layout.createSequentialGroup()
																																																																												.addComponent(
																																																																														adicionarItem)
																																																																														.addGap(167,
																																																																																167, 167)
																																																																																.addComponent(
																																																																																		salvar)))
																																																																																		.addPreferredGap(
																																																																																				javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																																																																																				129,
																																																																																				Short.MAX_VALUE)
																																																																																				.addComponent(
																																																																																						fechar)
																																																																																						.addContainerGap()))));
		// All five buttons get the width of the widest label, so the F-key hints do not produce
		// uneven buttons.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL,
				new java.awt.Component[] { adicionarItem, excluir, fechar, importarItens, salvar });
		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
						.addGap(12, 12, 12)
						.addGroup(
								layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.TRAILING,
										false)
										.addComponent(
												dadosadicionais,
												GroupLayout.PREFERRED_SIZE, 195,
												GroupLayout.PREFERRED_SIZE)
												.addGroup(
														layout.createSequentialGroup()
														.addComponent(
																jPanel3,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				layout.createParallelGroup(
																						javax.swing.GroupLayout.Alignment.LEADING,
																						false)
																						.addGroup(
																								layout.createSequentialGroup()
																								.addComponent(
																										jpte,
																										GroupLayout.PREFERRED_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																												.addComponent(
																														jpte1,
																														GroupLayout.PREFERRED_SIZE,
																														GroupLayout.DEFAULT_SIZE,
																														GroupLayout.PREFERRED_SIZE))
																														.addComponent(
																																jptv,
																																GroupLayout.DEFAULT_SIZE,
																																GroupLayout.DEFAULT_SIZE,
																																Short.MAX_VALUE))))
																																.addPreferredGap(
																																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																		.addGroup(
																																				layout.createParallelGroup(
																																						javax.swing.GroupLayout.Alignment.LEADING)
																																						.addComponent(
																																								jpChaveAcesso,
																																								GroupLayout.DEFAULT_SIZE,
																																								GroupLayout.DEFAULT_SIZE,
																																								Short.MAX_VALUE)
																																								.addComponent(
																																										jpFornecedor,
																																										GroupLayout.DEFAULT_SIZE,
																																										GroupLayout.DEFAULT_SIZE,
																																										Short.MAX_VALUE))
																																										.addPreferredGap(
																																												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																												.addComponent(
																																														scroll,
																																														GroupLayout.PREFERRED_SIZE,
																																														147,
																																														GroupLayout.PREFERRED_SIZE)
																																														.addPreferredGap(
																																																javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																																																.addComponent(
																																																		jpTotalizadores,
																																																		GroupLayout.PREFERRED_SIZE,
																																																		GroupLayout.DEFAULT_SIZE,
																																																		GroupLayout.PREFERRED_SIZE)
																																																		.addPreferredGap(
																																																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																																				.addGroup(
																																																						layout.createParallelGroup(
																																																								javax.swing.GroupLayout.Alignment.BASELINE)
																																																								.addComponent(
																																																										salvar)
																																																										.addComponent(
																																																												adicionarItem))
																																																												.addPreferredGap(
																																																														javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																																																														.addGroup(
																																																																layout.createParallelGroup(
																																																																		javax.swing.GroupLayout.Alignment.BASELINE)
																																																																		.addComponent(
																																																																				excluir)
																																																																				.addComponent(
																																																																						fechar)
																																																																						.addComponent(
																																																																								importarItens))
																																																																								.addGap(12, 12, 12)));
		layout.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { adicionarItem, excluir, fechar, importarItens, salvar });

		// pack must come first so the frame has its final size; setLocationRelativeTo(null) then
		// centres that size on the screen.
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * getClickCount is 2 only for the second click of a double click, so one click just selects
	 * the row before the edit window opens on the next.
	 */
	private void tabelaMouseClicked(MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			alterarNFeItem();
		}
	}

	private void salvarActionPerformed(ActionEvent evt) {
		salvar();
	}

	private void adicionarItemActionPerformed(ActionEvent evt) {
		// Opens the item window in add mode and passes the current item count. With three items in
		// the table, the window receives 3.
		new NFeEntradaManualItemGUI(this, itemCompraTableModel.getList().size(), true).setVisible(true);
	}

	private void buscarDestinatarioActionPerformed(ActionEvent evt) {
		// setNFe gives the search window a reference to this frame. changeView runs before it is
		// shown.
		ClienteViewSelectEntradaManual cView = new ClienteViewSelectEntradaManual(
				documentoView.getMain());
		cView.changeView();
		cView.setNFe(this);
		cView.setVisible(true);
	}

	/**
	 * Disposes without asking. Items typed so far exist only in itemCompraTableModel and are
	 * dropped with the frame.
	 */
	private void fecharActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * getSelectedRow returns -1 when no row is selected, which shows the warning instead. After a
	 * removal the totals are recomputed so Itens and the sums match the remaining rows; removing
	 * the only item gives 0 and 0,00.
	 */
	private void excluirActionPerformed(ActionEvent evt) {
		if (tabela.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, NFeMessage.SELECIONE_ITEM);
		} else {
			itemCompraTableModel.removeRow(tabela.getSelectedRow());
			calculaTotalizadores(itemCompraTableModel.getList());
		}
	}

	/**
	 * Selects the whole text so the next keystroke replaces the discount instead of appending to
	 * it.
	 */
	private void descontoMouseClicked(MouseEvent evt) {
		desconto.selectAll();
	}
	
	/**
	 * Every action on the supplier combo, typed or programmatic, refreshes fornecedor and the
	 * document fields.
	 */
	private void cbFornecedorActionPerformed(ActionEvent evt) {
		selecionaPreencheCliente();
	}
	
	/**
	 * Opens the import window with this frame as owner; the item list is reachable through this
	 * frame's getters.
	 */
	private void importarItensActionPerformed(ActionEvent evt) {
		new ImportarItensNota(this, 0, true).setVisible(true);
	}

	/**
	 * Only Enter is handled. The trim drops spaces at both ends, so a key padded with blanks
	 * counts only its characters. A 44-character key is appended and the field cleared; 40
	 * characters shows the warning and keeps the text. No duplicate check is made, so the same key
	 * entered twice is appended twice.
	 */
	private void chaveReferenciadaKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			if (chaveReferenciada.getText().trim().length() == 44) {
				referenciaTableModel.addRow(chaveReferenciada.getText());
				chaveReferenciada.setText("");
			} else {
				JOptionPane.showMessageDialog(null,
						NFeMessage.CHAVE_INVALIDA, "Alerta",
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Delete removes the table's currently selected row. The size check skips the call while the
	 * reference list is empty.
	 */
	private void tabelaChaveReferenciaKeyPressed(java.awt.event.KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
			if (referenciaTableModel.getListaChavesReferenciadas().size() > 0) {
				int selectedRow = tabelaChaveReferencia.getSelectedRow();
				referenciaTableModel.removeRow(selectedRow);
			}
		}
	}

	/**
	 * Any mode other than the one at index 5 enables every child of jpTransporte. Index 5 disables
	 * them and resets the carrier to the "(selecione)" entry at index 0, so salvarNFeCompra then
	 * records the supplier as carrier.
	 */
	private void cbModFreteActionPerformed(ActionEvent evt) {
		if (cbModFrete.getSelectedIndex() != 5)
			enableComponents(jpTransporte, true);
		else {
			enableComponents(jpTransporte, false);
			cbTransportador.setSelectedIndex(0);
		}
	}

	/**
	 * ProdutoDAO is built on the ProdutoEstoqueDAO created just before it, and EstoqueDAO needs
	 * the main window's EmpresaDAO, so those lines keep this order. The header DAO and the company
	 * come from the parent rather than from new instances.
	 */
	private void initComponentsDAO(DocumentoView documentoView) {
		this.documentoView = documentoView;
		produtoEstoqueDAO = new ProdutoEstoqueDAO();
		produtoDAO = new ProdutoDAO(produtoEstoqueDAO);
		estoqueDAO = new EstoqueDAO(documentoView.getMain().getEmpresaDAO(),
				produtoDAO, new UsuarioDAO());
		clienteDAO = new ClienteDAO();
		serieDAO = new SerieDAO();
		nfeItemCompraDAO = new NFeItemCompraDAO();
		produtoFornecedorDAO = new ProdutoFornecedorDAO();
		cfopDAO = new CfopDAO();
		codigoBarrasDAO = new CodigoBarrasDAO();
		nfeCompraDAO = documentoView.getNfeCompraDAO();
		empresa = documentoView.getMain().getEmpresaPrincipal();
		faturaDAO = new FaturaDAO();
		tituloFinanceiroDAO = new TituloFinanceiroDAO();
		contaPadraoDAO = new ContaPadraoDAO();
	}

	/**
	 * Runs before the components exist. The payment and document lists are read from the database
	 * here, once per window; the item and reference models start empty.
	 */
	private void initComponentsTable() {
		tipoPagamentoDAO = new TipoPagamentoDAO();
		tipoDocumentoDAO = new TipoDocumentoDAO();
		finNFeComboBoxModel = new FinalidadeNFeComboBoxModel();
		tipoPagamentoComboBoxModel = new TipoPagamentoComboBoxModel(tipoPagamentoDAO.listar());
		tipoDocumentoComboBoxModel = new TipoDocumentoComboBoxModel(tipoDocumentoDAO.listar());
		indPresComboBoxModel = new IntermediadorOperacaoComboBoxModel();
		modFreteComboBoxModel = new ModFreteComboBoxModel();
		itemCompraTableModel = new NFeItemCompraManualTableModel();
		referenciaTableModel = new ReferenciaTableModel();
	}

	/**
	 * Fills the built components and wires the window. resetComboDestinatario must run before
	 * setComboDestinatario so "(selecione)" sits at index 0, the index salvar and
	 * selecionaPreencheCliente treat as no supplier. carregaTabela comes last and swaps in the
	 * item model.
	 */
	private void setResources() {
		Calendar d = Calendar.getInstance();
		serieDAO.get("1");
		// Zeros fill both masks completely. Unless the user types a number, the items are saved
		// with new BigDecimal("000000000"), which is 0; "000000123" would give 123.
		serie.setText("000");
		numeracao.setText("000000000");
		// Both dates start at the moment of opening, so the null check salvarNFeCompra depends on
		// passes unless the user clears a chooser.
		dataEmissao.setDate(d.getTime());
		dataEntrada.setDate(d.getTime());
		entrada.setSelected(true);
		setComboTipoPagamento();
		setComboTipoDocumento();
		setComboFinNFe();
		setComboModFrete();
		setComboIndPres();
		resetComboDestinatario();
		setComboDestinatario();
		setComboTransportadores();
		setF4(this);
		setF2(this);
		BibliotecaComponents.setIcon(this);
		BibliotecaComponents.setEscComponent(this);
		carregaTabela();
	}

	/**
	 * Passes the selected row index along with the item so the edit window knows which row it came
	 * from. It differs from visualizar only in the last argument, true here.
	 */
	private void alterarNFeItem() {
		if (tabela.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, NFeMessage.SELECIONE_ITEM);
		} else {
			int selectedRow = tabela.getSelectedRow();
			NFE_ITEM_COMPRA item = itemCompraTableModel.getList().get(selectedRow);
			new NFeEntradaManualItemGUI(this, item, selectedRow, true, true).setVisible(true);
		}
	}

	/**
	 * Public counterpart of alterarNFeItem that opens the same item window with false as the last
	 * argument. With nothing selected it shows the same warning.
	 */
	public void visualizar() {
		if (tabela.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, NFeMessage.SELECIONE_ITEM);
		} else {
			int selectedRow = tabela.getSelectedRow();
			NFE_ITEM_COMPRA item = itemCompraTableModel.getList().get(selectedRow);
			new NFeEntradaManualItemGUI(this, item, selectedRow, true, false).setVisible(true);
		}
	}

	/**
	 * Both the Salvar button and the F2 key call this method. If validaForm returns true, at least
	 * one field in the four listed panels failed and nothing is written. jpFornecedor is left out:
	 * its CNPJ/CPF and IE fields only show the chosen supplier. After that, a supplier
	 * must be chosen and the item table needs at least one row. The writes then run in a fixed
	 * order: the items first, then the supplier-product links (only if every item went in), then
	 * the note header, which is kept or removed according to the same flag.
	 */
	private void salvar() {
		// The dialog has no parent component, so it appears centred on the screen rather than over
		// this frame.
		if (BibliotecaComponents
				.validaForm(Arrays.asList(jpDadosEmissao, jpChaveAcesso, jpTotalizadores, jpFatura))) {
			JOptionPane.showMessageDialog(null, "Por favor preencha os campos em vermelho!",
					"Erro no formulário", JOptionPane.ERROR_MESSAGE);
		} else {
			// Starts true. salvarItemNFeCompra is the only call that can turn it false, and the
			// two later steps read it.
			boolean sucessoItensInseridos = true;
			// Index 0 is the "(selecione)" string added by resetComboDestinatario, so no supplier
			// has been chosen yet.
			if (cbFornecedor.getSelectedIndex() == 0) {
				BibliotecaComponents.alert(this, "Selecione um fornecedor!");
				cbFornecedor.requestFocus();
			} else if (tabela.getModel().getRowCount() == 0) {
				// After carregaTabela the table model is itemCompraTableModel, so its row count is
				// the item count. The Itens counter is passed as the alert's component.
				BibliotecaComponents.alert(Itens, "Existe itens não declarados!");
			} else {
				// The three calls run in sequence whatever happens.
				// salvarProdutoFornecedorNFeCompra and salvarNFeCompra each read the flag returned
				// by the first call.
				sucessoItensInseridos = salvarItemNFeCompra(sucessoItensInseridos);
				salvarProdutoFornecedorNFeCompra(sucessoItensInseridos);
				salvarNFeCompra(sucessoItensInseridos);
			}
		}
	}

	/**
	 * Stamps each item with the current supplier, note number and series, and a box quantity of
	 * one, then inserts it. A failed insert does not stop the loop: later items are still
	 * inserted, and the method returns false. With five items and one failure, four rows are
	 * written and the flag comes back false.
	 */
	private boolean salvarItemNFeCompra(boolean sucessoItensInseridos) {
		for (NFE_ITEM_COMPRA item : itemCompraTableModel.getList()) {
			// The supplier comes from the fornecedor field at save time and replaces whatever the
			// item window set on the item.
			item.setCodigo_fornecedor(fornecedor);
			// new BigDecimal parses the raw mask text: "000000123" becomes 123. The same
			// BigDecimal later forms the stock movement text in
			// atualizarProdutoEstoqueItemNFeCompra.
			item.setNumero_nfe(new BigDecimal(numeracao.getText()));
			item.setSerie_nfe(serie.getText());
			item.setQuantidade_caixa(BigDecimal.ONE);
			if (!nfeItemCompraDAO.inserir(item)) {
				sucessoItensInseridos = false;
			}
		}
		return sucessoItensInseridos;
	}

	/**
	 * Runs only when every item was inserted. For each item it builds a link from the supplier
	 * code, the product code printed on the note and the internal product code. It then looks up
	 * an existing link: a result of 0 means none, so a new one is inserted; any other value, for
	 * example 57, is set as the code and the link is updated.
	 */
	private void salvarProdutoFornecedorNFeCompra(boolean sucessoInserirItens) {
		if (sucessoInserirItens) {
			List<NFE_ITEM_COMPRA> listaItensCompra = itemCompraTableModel.getList();
			listaItensCompra.forEach(item -> {
				ProdutoFornecedor produtoFornecedor = new ProdutoFornecedor();
				produtoFornecedor.setCodigo_fornecedor(String.valueOf(fornecedor.getCodigo()));
				produtoFornecedor.setCodigo_produto_nota(item.getProduto_codigo_nota());
				// Every item must carry an internal product; a null getCodigo_produto would stop
				// the loop with a NullPointerException.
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
	 * The header is always inserted first with status "Pendente"; if that insert fails, the method
	 * stops there. It then branches on the item outcome. If all items were saved, the status is
	 * raised to "Registrada", and only then are stock, financial titles, the parent list and this
	 * window handled. If any item failed, the header is deleted again by its access key and an
	 * error dialog is shown. The access key is the only handle used for the status change, the
	 * deletion and the fatura lookup, so it must identify this note by itself.
	 */
	private void salvarNFeCompra(boolean sucessoItensInseridos) {
		// Setando informações no banco.
		NFE_COMPRA compra = new NFE_COMPRA();
		compra.setCodigo_cliente_fornecedor(fornecedor);
		// The carrier chosen on the Transporte tab; with the placeholder selected, the supplier is
		// also recorded as the carrier.
		compra.setCodigo_transportador(cbTransportador.getSelectedIndex() > 0 ? (Cliente) cbTransportador.getSelectedItem() : fornecedor);
		// A new BancoDAO is created on each save and asked for the record with key "2"; whatever
		// it returns becomes the header's bank.
		compra.setCodigo_banco(new BancoDAO().get("2"));
		// The selected items of the two models are cast straight to their bean types, so each
		// model must hold a TipoPagamento or TipoDocumento as its selection.
		compra.setCodigo_tipo_pagamento((TipoPagamento) tipoPagamentoComboBoxModel.getSelectedItem());
		compra.setCodigo_tipo_documento((TipoDocumento) tipoDocumentoComboBoxModel.getSelectedItem());
		compra.setCodigo_empresa(empresa);
		// dataEntrada and dataEmissao must both hold a date, or getDate() returns null and this
		// line throws before the header is inserted. The entry takes its day from dataEntrada and
		// its time from horaEntrada. Both are converted through the system default time zone, so
		// the stored local time is this machine's wall clock.
		compra.setData_digitacao(LocalDateTime.of(
				dataEntrada.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
				((Date) horaEntrada.getValue()).toInstant().atZone(ZoneId.systemDefault()).toLocalTime()));
		compra.setStatus_nfe("Pendente");
		// The key is taken as typed; no length check runs here, unlike the reference-key handler.
		compra.setChave_nfe(chaveAcesso.getText());
		compra.setNumero_nfe(numeracao.getText());
		// The same number is kept twice: as the raw text in numero_nfe and parsed to a BigDecimal
		// in num_nfe_fat.
		compra.setNum_nfe_fat(BibliotecaBigDecimal.stringToBigDecimal(numeracao.getText()));
		compra.setSerie_nfe(serie.getText());
		// Unlike data_digitacao, the emission date keeps whatever time of day the chooser's Date
		// carries, converted through the system time zone.
		compra.setData_emissao(
				dataEmissao.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
		// Each total is read back from the formatted text of its field, so what is stored matches
		// what the user last saw, including any hand edits made after calculaTotalizadores.
		compra.setIcms_bc(BibliotecaBigDecimal.stringToBigDecimalOrZero(baseICMS.getText()));
		compra.setIcms_vlr(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorICMS.getText()));
		compra.setIcms_st_bc(BibliotecaBigDecimal.stringToBigDecimalOrZero(baseICMSST.getText()));
		compra.setIcms_st_vlr(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorICMSST.getText()));
		compra.setPis_vlr(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorPIS.getText()));
		compra.setCofins_vlr(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorCOFINS.getText()));
		compra.setIpi_vlr(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorIPI.getText()));
		compra.setIi_vlr(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorII.getText()));
		compra.setOutro_vlr(BibliotecaBigDecimal.stringToBigDecimalOrZero(despesas.getText()));
		// The freight stored is valorFrete from the Transporte tab; the valorTotalFrete totals
		// field is not read.
		compra.setValor_frete(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorFrete.getText()));
		compra.setValor_seguro(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorSeguro.getText()));
		compra.setValor_descontos(BibliotecaBigDecimal.stringToBigDecimalOrZero(desconto.getText()));
		compra.setValor_produtos(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorTotalProdutos.getText()));
		compra.setValor_total(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorTotalNota.getText()));
		// Volume weight and return note number are always stored as zero from this window.
		compra.setPeso_volume(BigDecimal.ZERO);
		compra.setNum_nfe_dev(BigDecimal.ZERO);
		// A failed insert has already shown its error window. Nothing below runs, so no other
		// note is touched through this key and the window stays open.
		if (nfeCompraDAO.inserir(compra)) {
			// Console messages mark each step of the header's life: inserted, registered or
			// deleted.
			System.out.println("Nota fiscal inserida!");
		} else {
			return;
		}
		if (sucessoItensInseridos) {
			// If the status change fails, none of the following steps run. The header stays
			// "Pendente", stock and titles are untouched, and the window stays open. Stock comes
			// before titles, and the parent is reloaded before dispose, so the list shows the note
			// once the window closes.
			if (nfeCompraDAO.alterarStatus("Registrada", compra.getChave_nfe())) {
				System.out.println("Nota fiscal Registrada");
				atualizarProdutoEstoqueItemNFeCompra();
				processarTituloFinanceiro(compra);
				documentoView.carregarDados();
				dispose();
			}
		} else {
			// If the delete fails, nothing is shown and the pending header remains under this key.
			if (nfeCompraDAO.excluir(compra.getChave_nfe())) {
				System.out.println("Nota fiscal excluída!");
				JOptionPane.showMessageDialog(null, "Erro ao cadastrar nota! Confira os dados cadastrados",
						"Erro", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * For each item, this adds a quantity to the company's stock balance and, only if that update
	 * succeeds, writes a movement record. The balance increment is read from column 1 of the
	 * table (the quantity), and the movement record stores item.getQuantidade(). Index i walks the list, but getTableValue treats it as a
	 * view row; list order and view order are the same only while the table has no sorter or
	 * filter.
	 */
	private void atualizarProdutoEstoqueItemNFeCompra() {
		// The list index is also the row passed to getTableValue. Because tabela is bound to this
		// same model, the list and the table hold the same items.
		for (int i = 0; i < itemCompraTableModel.getList().size(); i++) {
			NFE_ITEM_COMPRA item = itemCompraTableModel.getList().get(i);
			BigDecimal quantTotalProduto = BibliotecaBigDecimal.stringToBigDecimal(getTableValue(i, 1));
			// "+" adds the quantity to the balance keyed by company and product. When the update
			// returns false, no movement record is written for that item and the loop moves on to
			// the next one.
			if (produtoEstoqueDAO.alterarSaldoProdutoEstoque(empresa.getCodigo(),
					item.getCodigo_produto().getCodigo(), quantTotalProduto, "+")) {
				Estoque estoque = new Estoque();
				estoque.setCodigo_empresa(empresa);
				estoque.setCodigo_usuario(documentoView.getUsuario());
				estoque.setCodigo_produto(item.getCodigo_produto());
				// The movement is stamped with the current clock, not with the entry date typed on
				// the form.
				estoque.setData_entrada(LocalDateTime.now());
				estoque.setQuantidade(item.getQuantidade());
				// The note number was set on the item by salvarItemNFeCompra, so a note typed as
				// "000000123" is recorded as "ADICIONADO AO ESTOQUE - ENTRADA NOTA 123".
				estoque.setOperacao("ADICIONADO AO ESTOQUE - ENTRADA NOTA " + item.getNumero_nfe());
				produtoEstoqueDAO.inserirRegistroMovimentacaoEstoque(estoque);
			}
		}
	}

	/**
	 * This class creates no Fatura, so titles appear only for faturas already stored under this
	 * access key. For each fatura a title is built and inserted, and the code it returns is
	 * wrapped in a TituloFinanceiro and written back to the fatura. Three faturas cause three
	 * inserts and three fatura updates; none returns at once.
	 */
	private void processarTituloFinanceiro(NFE_COMPRA compra) {
		List<Fatura> faturas = faturaDAO.listarByCompra(compra.getChave_nfe());
		if (faturas.isEmpty()) {
			return;
		}
		faturas.forEach(fatura -> {
			int codigoFinanceiro = tituloFinanceiroDAO
					.inserirFinanceiroFatura(gerarFinanceiroFatura(compra, fatura));
			fatura.setCodigo_titulo_financeiro(new TituloFinanceiro(codigoFinanceiro));
			faturaDAO.alterarFinanceiroFatura(fatura);
		});
	}

	/**
	 * Builds an open expense title for one installment. contaPadraoDAO.get runs on every call, so
	 * each fatura repeats that lookup. Every adjustment is zero, so the net value equals the
	 * installment: 250.00 + 0 + 0 + 0 + 0 − 0 − 0 = 250.00. If any adjustment is set before the
	 * sum, for example a tax of 10.00, the net becomes 260.00.
	 */
	private TituloFinanceiro gerarFinanceiroFatura(NFE_COMPRA compra, Fatura fatura) {
		ContaPadrao contaPadrao = contaPadraoDAO.get(CONTA_FORNECEDOR);
		TituloFinanceiro titulofinanceiro = new TituloFinanceiro();
		titulofinanceiro.setTipo_financeiro(TipoFinanceiro.DESPESA);
		titulofinanceiro.setStatus_financeiro(StatusFinanceiro.ABERTO);
		titulofinanceiro.setCodigo_empresa(compra.getCodigo_empresa());
		titulofinanceiro.setCodigo_cliente_fornecedor(compra.getCodigo_cliente_fornecedor());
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
		titulofinanceiro.setData_emissao(LocalDateTime.now());
		titulofinanceiro.setData_vencimento(fatura.getData_vencimento());
		// The title is marked automatic and protected and kept out of the cash flag, which sets it
		// apart from titles entered by hand.
		titulofinanceiro.setTitulo_automatico(true);
		titulofinanceiro.setTitulo_protegido(true);
		titulofinanceiro.setTitulo_caixa(false);
		BigDecimal valor_liquido = titulofinanceiro.getValor_total_bruto()
				.add(titulofinanceiro.getAcrescimo()).add(titulofinanceiro.getJuros())
				.add(titulofinanceiro.getMulta()).add(titulofinanceiro.getImposto())
				.subtract(titulofinanceiro.getTaxa()).subtract(titulofinanceiro.getDesconto());
		titulofinanceiro.setValor_total_liquido(valor_liquido);
		titulofinanceiro.setValor_quitacao(BigDecimal.ZERO);
		titulofinanceiro.setCodigo_usuario(documentoView.getUsuario());
		return titulofinanceiro;
	}

	/**
	 * Public so the item windows can refresh the totals after changing the list. For items (total
	 * 100, expense 5, discount 10) and (50, 0, 0): note = 100 + 5 − 10 + 50 = 145, products = 150,
	 * discount = 10, expenses = 5, Itens = 2. An empty list writes zeros and "0". A null item
	 * value makes BigDecimal.add throw NullPointerException. Tax fields are left alone.
	 */
	public void calculaTotalizadores(List<NFE_ITEM_COMPRA> lista) {
		BigDecimal valorTotalNt = BigDecimal.ZERO;
		BigDecimal valorTotalProd = BigDecimal.ZERO;
		BigDecimal descontoTotal = BigDecimal.ZERO;
		BigDecimal acrescimoTotal = BigDecimal.ZERO;
		for (NFE_ITEM_COMPRA nfe_item : lista) {
			valorTotalNt = valorTotalNt.add(nfe_item.getVlr_total()).add(nfe_item.getVlr_despesa())
					.subtract(nfe_item.getVlr_desconto());
			valorTotalProd = valorTotalProd.add(nfe_item.getVlr_total());
			descontoTotal = descontoTotal.add(nfe_item.getVlr_desconto());
			acrescimoTotal = acrescimoTotal.add(nfe_item.getVlr_despesa());
		}
		valorTotalProdutos.setText(BibliotecaBigDecimal.bigDecimalToString(valorTotalProd));
		valorTotalNota.setText(BibliotecaBigDecimal.bigDecimalToString(valorTotalNt));
		desconto.setText(BibliotecaBigDecimal.bigDecimalToString(descontoTotal));
		despesas.setText(BibliotecaBigDecimal.bigDecimalToString(acrescimoTotal));
		Itens.setText(String.valueOf(lista.size()));
	}

	/**
	 * Each combo setter binds one prebuilt model and the shared GenericCellRenderer. The combo
	 * shows whatever that renderer draws for the model's beans rather than their toString.
	 */
	private void setComboTipoPagamento() {
		cbFormaPagamento.setModel(tipoPagamentoComboBoxModel);
		cbFormaPagamento.setRenderer(new GenericCellRenderer());
	}

	/**
	 * Same pairing for document types; its selection is cast to TipoDocumento when the header is
	 * built.
	 */
	private void setComboTipoDocumento() {
		cbTipoDocumento.setModel(tipoDocumentoComboBoxModel);
		cbTipoDocumento.setRenderer(new GenericCellRenderer());
	}

	/**
	 * The freight model's index 5 is the one cbModFreteActionPerformed treats differently.
	 */
	private void setComboModFrete() {
		cbModFrete.setModel(modFreteComboBoxModel);
		cbModFrete.setRenderer(new GenericCellRenderer());
	}

	private void setComboFinNFe() {
		cbFinNFe.setModel(finNFeComboBoxModel);
		cbFinNFe.setRenderer(new GenericCellRenderer());
	}

	private void setComboIndPres() {
		cbIndPres.setModel(indPresComboBoxModel);
		cbIndPres.setRenderer(new GenericCellRenderer());
	}

	/**
	 * Index 0 is ignored, so picking "(selecione)" again leaves fornecedor and both fields as they
	 * were. Otherwise the fields are cleared first, so a previous supplier's IE cannot remain.
	 * Type "F" shows CPF, "J" shows CNPJ and IE, and any other type shows a non-empty CPF or else
	 * CNPJ with IE. A null type makes the switch throw NullPointerException.
	 */
	private void selecionaPreencheCliente() {
		if (cbFornecedor.getSelectedIndex() != 0) {
			fornecedor = (Cliente) cbFornecedor.getItemAt(cbFornecedor.getSelectedIndex());
			cnpjCpf.setText("");
			inscricaoEstadual.setText("");
			if (fornecedor != null) {
				switch (fornecedor.getTipo()) {
				case "F":
					cnpjCpf.setText(fornecedor.getCpf());
					break;
				case "J":
					cnpjCpf.setText(fornecedor.getCnpj());
					inscricaoEstadual.setText(fornecedor.getIe());
					break;
				default:
					if (fornecedor.getCpf() != null && !fornecedor.getCpf().isEmpty()) {
						cnpjCpf.setText(fornecedor.getCpf());
					} else if (fornecedor.getCnpj() != null) {
						cnpjCpf.setText(fornecedor.getCnpj());
						inscricaoEstadual.setText(fornecedor.getIe());
					}
				}
			}
		}
	}

	/**
	 * Matches by name and does not stop at the first hit, so with two clients of the same name the
	 * later one ends up selected. Each setSelectedIndex fires the combo listener, which refills
	 * the fields by type. These lines then overwrite them, preferring a non-empty CNPJ over CPF
	 * and always setting IE.
	 */
	public void setDestinatarioAoCombo(Cliente destinatario) {
		for (int i = 0; i < cbFornecedor.getItemCount(); i++) {
			if (cbFornecedor.getItemAt(i) instanceof Cliente) {
				if (((Cliente) cbFornecedor.getItemAt(i)).getNome().equals(destinatario.getNome())) {
					cbFornecedor.setSelectedIndex(i);
					cnpjCpf.setText(
							destinatario.getCnpj() != null && !destinatario.getCnpj().isEmpty()
							? destinatario.getCnpj()
									: destinatario.getCpf());
					inscricaoEstadual.setText(destinatario.getIe());
				}
			}
		}
	}

	/**
	 * Matches carriers by name; the last match wins, and with no match the current selection,
	 * often "(selecione)", stays.
	 */
	public void setTransportadorAoCombo(Cliente transportadora) {
		for (int i = 0; i < cbTransportador.getItemCount(); i++) {
			if (cbTransportador.getItemAt(i) instanceof Cliente) {
				if (((Cliente) cbTransportador.getItemAt(i)).getNome().equals(transportadora.getNome())) {
					cbTransportador.setSelectedIndex(i);
				}
			}
		}
	}

	/**
	 * Appends without clearing, so calling it again without resetComboDestinatario lists every
	 * client twice. The decorator lets the user type part of a name to jump to a matching entry.
	 */
	public void setComboDestinatario() {
		clienteDAO.listarClientes().forEach(p -> {
			cbFornecedor.addItem(p);
		});
		AutoCompleteDecorator.decorate(cbFornecedor);
	}

	/**
	 * Leaves exactly one entry, the "(selecione)" string at index 0, which the save check and
	 * selecionaPreencheCliente treat as no supplier.
	 */
	public void resetComboDestinatario() {
		cbFornecedor.removeAllItems();
		cbFornecedor.addItem("(selecione)");
	}

	/**
	 * The carriers are appended after the "(selecione)" entry set in initComponents, so index 0
	 * keeps meaning no carrier.
	 */
	private void setComboTransportadores() {
		clienteDAO.listarTranspotadores().forEach(p -> {
			cbTransportador.addItem(p);
		});
		AutoCompleteDecorator.decorate(cbTransportador);
	}

	/**
	 * Stores the given client and fills the fields by type, then selects the first combo entry
	 * with the same name. That selection fires the listener, which sets fornecedor to the combo's
	 * own Cliente object. With no match, fornecedor keeps the passed client, but the combo index
	 * stays where it was. If that index is 0, salvar still asks for a supplier.
	 */
	public void setClienteAoCombo(Cliente cliente) {
		fornecedor = cliente;
		cnpjCpf.setText("");
		inscricaoEstadual.setText("");
		switch (fornecedor.getTipo()) {
		case "F":
			cnpjCpf.setText(fornecedor.getCpf());
			break;
		case "J":
			cnpjCpf.setText(fornecedor.getCnpj());
			inscricaoEstadual.setText(fornecedor.getIe());
			break;
		default:
			if (fornecedor.getCpf() != null && !fornecedor.getCpf().isEmpty()) {
				cnpjCpf.setText(cliente.getCpf());
			} else if (fornecedor.getCnpj() != null) {
				cnpjCpf.setText(cliente.getCnpj());
				inscricaoEstadual.setText(cliente.getIe());
			}
		}
		for (int i = 0; i < cbFornecedor.getItemCount(); i++) {
			if (cbFornecedor.getItemAt(i) instanceof Cliente) {
				if (((Cliente) cbFornecedor.getItemAt(i)).getNome().equals(cliente.getNome())) {
					cbFornecedor.setSelectedIndex(i);
					break;
				}
			}
		}
	}

	/**
	 * Only direct children are touched. Every label and field of jpTransporte is a direct child,
	 * so the labels grey out along with the fields.
	 */
	private void enableComponents(JPanel jPanel, boolean enable) {
		for (Component c : jPanel.getComponents()) {
			c.setEnabled(enable);
		}
	}

	/**
	 * Starts the model with an empty list and then binds it, replacing the empty DefaultTableModel
	 * set in initComponents.
	 */
	private void carregaTabela() {
		itemCompraTableModel.addList(new ArrayList<>());
		tabela.setModel(itemCompraTableModel);
	}

	/**
	 * WHEN_IN_FOCUSED_WINDOW makes F4 work whichever component of this frame has focus.
	 * getRootPane on a JRootPane returns that same pane, so the action lands in the map of the
	 * pane whose input map was just set.
	 */
	private void setF4(NFeEntradaManualGUI nGUI) {
		javax.swing.JRootPane meurootpane = nGUI.getRootPane();
		meurootpane.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F4"), "F4");
		meurootpane.getRootPane().getActionMap().put("F4", new AbstractAction("F4") {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarItemActionPerformed(e);
			}
		});
	}

	/**
	 * Same binding for F2, calling salvar directly, so the key and the button take one path.
	 */
	private void setF2(NFeEntradaManualGUI nGUI) {
		javax.swing.JRootPane meurootpane = nGUI.getRootPane();
		meurootpane.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F2"), "F2");
		meurootpane.getRootPane().getActionMap().put("F2", new AbstractAction("F2") {
			@Override
			public void actionPerformed(ActionEvent e) {
				salvar();
			}
		});
	}

	/**
	 * convertRowIndexToModel maps a view row to a model row; with no sorter installed it returns
	 * the same index. A null cell makes toString throw NullPointerException.
	 */
	private String getTableValue(int row, int column) {
		return tabela.getModel().getValueAt(tabela.convertRowIndexToModel(row), column).toString();
	}

	/**
	 * Exposes the add button to other windows; clicking it programmatically runs the same handler
	 * as F4.
	 */
	public JButton getAdicionarItem() {
		return adicionarItem;
	}

	public DocumentoView getDocumentoView() {
		return documentoView;
	}

	public ProdutoDAO getProdutoDAO() {
		return produtoDAO;
	}

	public CodigoBarrasDAO getCodigoBarrasDAO() {
		return codigoBarrasDAO;
	}

	public CfopDAO getCfopDAO() {
		return cfopDAO;
	}

	/**
	 * Returns the live table, so callers see and change the same selection this frame uses for
	 * editing and removal.
	 */
	public javax.swing.JTable getTable() {
		return tabela;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public Cliente getFornecedor() {
		return fornecedor;
	}

	public ClienteDAO getClienteDAO() {
		return clienteDAO;
	}

	/**
	 * Returns the shared model itself, not a copy, so changes made by the item windows go straight
	 * into what salvar inserts.
	 */
	public NFeItemCompraManualTableModel getItemCompraTableModel() {
		return itemCompraTableModel;
	}

	public NFeItemCompraDAO getNfeItemCompraDAO() {
		return nfeItemCompraDAO;
	}

	/**
	 * Holds entrada and saida; setResources leaves entrada selected.
	 */
	private javax.swing.ButtonGroup grupoES;
	private javax.swing.ButtonGroup grupoTV;
	/**
	 * Item counter filled only by calculaTotalizadores; salvar also anchors its empty-table alert
	 * to it.
	 */
	private javax.swing.JFormattedTextField Itens;
	private javax.swing.JButton adicionarItem;
	private javax.swing.JFormattedTextField baseICMS;
	private javax.swing.JFormattedTextField baseICMSST;
	private javax.swing.JButton buscarDestinatario;
	private javax.swing.JComboBox<Object> cbFinNFe;
	private javax.swing.JComboBox<Object> cbFormaPagamento;
	/**
	 * Typed Object because index 0 holds a String while every later entry is a Cliente from
	 * listarClientes.
	 */
	private javax.swing.JComboBox<Object> cbFornecedor;
	private javax.swing.JComboBox<Object> cbIndPres;
	private javax.swing.JComboBox<Object> cbModFrete;
	private javax.swing.JComboBox<Object> cbTipoDocumento;
	/**
	 * Same mix as the supplier combo: a String at index 0 followed by Cliente carriers.
	 */
	private javax.swing.JComboBox<Object> cbTransportador;
	/**
	 * Access key of the note; its text is the handle salvarNFeCompra uses for status, deletion and
	 * fatura lookup.
	 */
	private javax.swing.JFormattedTextField chaveAcesso;
	private javax.swing.JFormattedTextField chaveReferenciada;
	private javax.swing.JPanel chavereferencia;
	private javax.swing.JFormattedTextField cnpjCpf;
	private javax.swing.JTabbedPane dadosadicionais;
	private com.toedter.calendar.JDateChooser dataEmissao;
	private com.toedter.calendar.JDateChooser dataEntrada;
	/**
	 * Both typed by the user and rewritten by calculaTotalizadores; its text at save time becomes
	 * valor_descontos.
	 */
	private javax.swing.JFormattedTextField desconto;
	private javax.swing.JFormattedTextField despesas;
	private javax.swing.JPanel emissao;
	private javax.swing.JRadioButton entrada;
	private javax.swing.JTextField esp;
	private javax.swing.JButton excluir;
	private javax.swing.JButton fechar;
	/**
	 * Its value is a Date, of which only the time of day, seconds included, reaches
	 * data_digitacao.
	 */
	private JSpinner horaEntrada;
	private javax.swing.JButton importarItens;
	private javax.swing.JFormattedTextField inscricaoEstadual;
	private javax.swing.JLabel jLabel10;
	private javax.swing.JLabel jLabel11;
	private javax.swing.JLabel jLabel12;
	private javax.swing.JLabel jLabel13;
	private javax.swing.JLabel jLabel14;
	private javax.swing.JLabel jLabel15;
	private javax.swing.JLabel jLabel16;
	private javax.swing.JLabel jLabel17;
	private javax.swing.JLabel jLabel21;
	private javax.swing.JLabel jLabel22;
	private javax.swing.JLabel jLabel23;
	private javax.swing.JLabel jLabel24;
	private javax.swing.JLabel jLabel25;
	private javax.swing.JLabel jLabel26;
	private javax.swing.JLabel jLabel27;
	private javax.swing.JLabel jLabel28;
	private javax.swing.JLabel jLabel29;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel30;
	private javax.swing.JLabel jLabel31;
	private javax.swing.JLabel jLabel32;
	private javax.swing.JLabel jLabel33;
	private javax.swing.JLabel jLabel34;
	private javax.swing.JLabel jLabel35;
	private javax.swing.JLabel jLabel36;
	private javax.swing.JLabel jLabel37;
	private javax.swing.JLabel jLabel38;
	private javax.swing.JLabel jLabel39;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel40;
	private javax.swing.JLabel jLabel41;
	private javax.swing.JLabel jLabel42;
	private javax.swing.JLabel jLabel43;
	private javax.swing.JLabel jLabel44;
	private javax.swing.JLabel jLabel45;
	private javax.swing.JLabel jLabel46;
	private javax.swing.JLabel jLabel47;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabel9;
	private javax.swing.JPanel jPanel11;
	private javax.swing.JPanel jPanel17;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JPanel jpChaveAcesso;
	private javax.swing.JPanel jpDadosEmissao;
	private javax.swing.JPanel jpFatura;
	private javax.swing.JPanel jpFornecedor;
	private javax.swing.JPanel jpTotalizadores;
	private javax.swing.JPanel jpTransporte;
	private javax.swing.JPanel jpte;
	private javax.swing.JPanel jpte1;
	private javax.swing.JPanel jptv;
	private javax.swing.JTextField marca;
	/**
	 * Nine-digit mask; the text is parsed for the items and stored raw and parsed on the header.
	 */
	private javax.swing.JFormattedTextField numeracao;
	private javax.swing.JFormattedTextField numeroVol;
	private javax.swing.JPanel outros;
	/**
	 * Bounded below at 1 by initComponents.
	 */
	private com.toedter.components.JSpinField parcelasFatura;
	private javax.swing.JFormattedTextField pesoBruto;
	private javax.swing.JFormattedTextField pesoLiquido;
	private javax.swing.JTextField placa;
	private javax.swing.JFormattedTextField quantVol;
	private javax.swing.JTextField rntc;
	private javax.swing.JRadioButton saida;
	private javax.swing.JButton salvar;
	private javax.swing.JScrollPane scroll;
	/**
	 * Three-digit mask, stored as text on every item and on the header.
	 */
	private javax.swing.JFormattedTextField serie;
	/**
	 * Bound to itemCompraTableModel by carregaTabela; rows here follow the list order of that
	 * model.
	 */
	private javax.swing.JTable tabela;
	/**
	 * Bound to referenciaTableModel in initComponents; Delete removes its selected row.
	 */
	private javax.swing.JTable tabelaChaveReferencia;
	private javax.swing.JPanel transporte;
	private javax.swing.JRadioButton tvEstadual;
	private javax.swing.JRadioButton tvInterestadual;
	private javax.swing.JTextField ufTransportador;
	private javax.swing.JFormattedTextField valorCOFINS;
	private javax.swing.JFormattedTextField valorDespesas;
	/**
	 * Freight stored on the header; enabled only for freight modes other than index 5.
	 */
	private javax.swing.JFormattedTextField valorFrete;
	private javax.swing.JFormattedTextField valorICMS;
	private javax.swing.JFormattedTextField valorICMSST;
	private javax.swing.JFormattedTextField valorII;
	private javax.swing.JFormattedTextField valorIPI;
	private javax.swing.JFormattedTextField valorPIS;
	/**
	 * Insurance stored on the header, read from the Outros tab.
	 */
	private javax.swing.JFormattedTextField valorSeguro;
	/**
	 * Shown in the totals panel; salvarNFeCompra stores valorFrete rather than this field.
	 */
	private javax.swing.JFormattedTextField valorTotalFrete;
	private javax.swing.JFormattedTextField valorTotalNota;
	private javax.swing.JFormattedTextField valorTotalProdutos;
	private javax.swing.JFormattedTextField valorTotalSeguro;
}
