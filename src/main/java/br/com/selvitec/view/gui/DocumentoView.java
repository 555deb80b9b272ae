/*
 * The constructor order matters. The table model must exist before initComponents binds the table
 * to it. initComponents creates the date choosers and the combo, setResources then fills in the
 * current-month period and the supplier list, and only after that can carregarDados build a query
 * instead of stopping at the missing-period alert. Each search replaces the table contents with
 * the DAO result. Child screens get this window as parent and reach the shared DAO, the main
 * window and the user through the getters.
 */
package br.com.selvitec.view.gui;

import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.biblioteca.BibliotecaDatas;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Usuario;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.classes.dao.UsuarioDAO;
import br.com.ixtarex.view.gui.Main;
import br.com.selvitec.classes.beans.NFE;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.dao.NFeCompraDAO;
import br.com.selvitec.classes.tablemodel.NFeTableModel;
import br.com.selvitec.view.gui.dowload.DowloadXMLGUI;
import br.com.selvitec.view.gui.item.ItemViewDevolucao;
import br.com.selvitec.view.gui.nfe.NFeEntradaGUI;
import br.com.selvitec.view.gui.nfe.NFeEntradaManualGUI;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import com.toedter.calendar.JDateChooser;

/**
 * Janela dos documentos fiscais: lista as notas de compra de um periodo (data de entrada),
 * filtradas pelo numero ou pelo fornecedor, e abre a entrada manual, a entrada por XML, o pacote
 * mensal de XML e a devolucao da nota selecionada. As telas abertas usam esta janela para chegar a
 * Main, ao NFeCompraDAO e ao usuario do sistema, e chamam carregarDados depois de gravar.
 */
public class DocumentoView extends JFrame {

	/**
	 * The main window that opened this one, handed on to child screens through getMain.
	 */
	private Main main;
	/**
	 * Shared through getNfeCompraDAO, so child screens save through the same DAO instance this
	 * list reads from.
	 */
	private NFeCompraDAO nfeCompraDAO;
	/**
	 * Used only once, in setResources, to fill the supplier combo.
	 */
	private ClienteDAO clienteDAO;
	/**
	 * O usuario fixo 1: o sistema nao tem login.
	 */
	private Usuario usuario;
	private NFeTableModel nfeTableModel;

	public DocumentoView(Main main) {
		this.main = main;
		nfeCompraDAO = new NFeCompraDAO();
		clienteDAO = new ClienteDAO();
		// UsuarioDAO returns an empty bean if user 1 is missing and null if the query fails;
		// either value is passed on unchanged through getUsuario.
		usuario = new UsuarioDAO().get("1");
		// Created before initComponents because the table is bound to this model there.
		nfeTableModel = new NFeTableModel();
		initComponents();
		setResources();
		carregarDados();
	}

	private void initComponents() {
		jpFiltro = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		dataInicio = new JDateChooser();
		dataFim = new JDateChooser();
		numero = new JTextField();
		cbFornecedor = new JComboBox<>();
		pesquisar = new JButton();
		jScrollPane1 = new JScrollPane();
		tabela = new JTable();
		entradaManual = new JButton();
		entradaXML = new JButton();
		devolucao = new JButton();
		xmlMes = new JButton();
		fechar = new JButton();

		// Closing disposes only this window; the main window keeps running.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("Documentos Fiscais");

		jpFiltro.setBorder(BorderFactory.createTitledBorder("pesquisa"));
		jLabel1.setText("De");
		jLabel2.setText("Até");
		jLabel3.setText("Número");
		jLabel4.setText("Fornecedor");
		dataInicio.setDateFormatString("dd/MM/yyyy");
		dataFim.setDateFormatString("dd/MM/yyyy");
		// Pressing Enter in the number field runs the same search as the button and F5.
		numero.addActionListener(evt -> carregarDados());

		pesquisar.setText("Pesquisar (F5)");
		pesquisar.addActionListener(evt -> carregarDados());

		GroupLayout jpFiltroLayout = new GroupLayout(jpFiltro);
		jpFiltro.setLayout(jpFiltroLayout);
		jpFiltroLayout.setHorizontalGroup(jpFiltroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpFiltroLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabel1)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(dataInicio, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(dataFim, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel3)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(numero, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel4)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cbFornecedor, 0, 250, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(pesquisar)
						.addContainerGap()));
		jpFiltroLayout.setVerticalGroup(jpFiltroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpFiltroLayout.createSequentialGroup()
						.addGroup(jpFiltroLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
								.addComponent(jLabel1)
								.addComponent(dataInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel2)
								.addComponent(dataFim, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel3)
								.addComponent(numero, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel4)
								.addComponent(cbFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(pesquisar))
						.addContainerGap(6, Short.MAX_VALUE)));

		tabela.setModel(nfeTableModel);
		// Column reordering is off, so the column order on screen always matches the model.
		tabela.getTableHeader().setReorderingAllowed(false);
		jScrollPane1.setViewportView(tabela);

		entradaManual.setText("Entrada Manual (F1)");
		entradaManual.addActionListener(evt -> abrirEntradaManual());

		// Entrada de uma nota de compra pelo XML do fornecedor.
		entradaXML.setText("Entrada por XML (F2)");
		entradaXML.addActionListener(evt -> abrirEntradaXML());

		devolucao.setText("Devolução (F3)");
		devolucao.addActionListener(evt -> abrirDevolucao());

		xmlMes.setText("XML do Mês (F4)");
		xmlMes.addActionListener(evt -> abrirDowloadXML());

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(evt -> dispose());

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jpFiltro, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 980, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(entradaManual)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(entradaXML)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(devolucao)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(xmlMes)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(fechar)))
						.addContainerGap()));
		// linkSize gives all five action buttons the width of the widest one.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { entradaManual, entradaXML, devolucao, xmlMes, fechar });
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jpFiltro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(entradaManual)
								.addComponent(entradaXML)
								.addComponent(devolucao)
								.addComponent(xmlMes)
								.addComponent(fechar))
						.addContainerGap()));

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * O periodo comeca no primeiro dia do mes corrente e termina hoje. O combo de fornecedores
	 * tem "(todos)" no indice 0.
	 */
	private void setResources() {
		// Both bounds are midnight in the system default zone. For example, on the 17th the period
		// runs from the 1st to the 17th of the current month.
		LocalDate hoje = LocalDate.now();
		dataInicio.setDate(Date.from(hoje.withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
		dataFim.setDate(Date.from(hoje.atStartOfDay(ZoneId.systemDefault()).toInstant()));
		// Index 0 holds a String and every later item a Cliente, which is why the combo is typed
		// Object and carregarDados checks the index before casting.
		cbFornecedor.addItem("(todos)");
		// The supplier list is read only here, so suppliers registered later appear only after the
		// window is reopened.
		clienteDAO.listarClientes().forEach(c -> cbFornecedor.addItem(c));
		// Binds Esc to close the window and F1 to F5 to the same actions as the buttons.
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F1, this::abrirEntradaManual);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F2, this::abrirEntradaXML);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F3, this::abrirDevolucao);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F4, this::abrirDowloadXML);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F5, this::carregarDados);
	}

	/**
	 * Recarrega a lista com o periodo, o numero e o fornecedor da pesquisa. Um numero digitado
	 * tem precedencia sobre o fornecedor; sem nenhum dos dois, lista todas as notas do periodo.
	 * O numero e comparado como foi digitado com o NUMERO_NFE gravado.
	 */
	public void carregarDados() {
		// A cleared date chooser returns null, and the query needs both bounds.
		if (dataInicio.getDate() == null || dataFim.getDate() == null) {
			BibliotecaComponents.alert(this, "Informe o período!");
			return;
		}
		// The start becomes 00:00:00 of the first date and the end 23:59:59 of the second, both as
		// "yyyy-MM-dd HH:mm:ss" text for the DAO.
		String inicio = BibliotecaDatas.format(LocalDateTime.of(toLocalDate(dataInicio.getDate()), LocalTime.MIN), "yyyy-MM-dd HH:mm:ss");
		String fim = BibliotecaDatas.format(LocalDateTime.of(toLocalDate(dataFim.getDate()), LocalTime.of(23, 59, 59)), "yyyy-MM-dd HH:mm:ss");
		List<NFE> lista;
		if (!numero.getText().trim().isEmpty() || cbFornecedor.getSelectedIndex() <= 0) {
			lista = nfeCompraDAO.nfePorPeriodoESeq(inicio, fim, numero.getText().trim());
		} else {
			Cliente fornecedor = (Cliente) cbFornecedor.getSelectedItem();
			// Index above 0, so the cast to Cliente is safe to rely on; the supplier code is sent
			// as text.
			lista = nfeCompraDAO.nfePorPeriodoEClienteFornecedor(inicio, fim, String.valueOf(fornecedor.getCodigo()));
		}
		nfeTableModel.addList(lista);
	}

	private LocalDate toLocalDate(Date data) {
		// Uses the system default zone, as setResources does, so a date set there converts back to
		// the same calendar day.
		return data.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private void abrirEntradaManual() {
		new NFeEntradaManualGUI(this).setVisible(true);
	}

	private void abrirEntradaXML() {
		new NFeEntradaGUI(this).setVisible(true);
	}

	private void abrirDowloadXML() {
		new DowloadXMLGUI(this, true).setVisible(true);
	}

	/**
	 * A linha da lista traz so o resumo da nota; a nota completa e lida pela chave de acesso.
	 */
	private void abrirDevolucao() {
		// getSelectedRow returns -1 when no row is selected.
		if (tabela.getSelectedRow() == -1) {
			BibliotecaComponents.alert(this, "Por favor, selecione uma nota!");
			return;
		}
		// convertRowIndexToModel keeps the chosen note correct should the table be sorted or
		// filtered.
		NFE nota = nfeTableModel.getList().get(tabela.convertRowIndexToModel(tabela.getSelectedRow()));
		NFE_COMPRA compra = nfeCompraDAO.getByChave(nota.getChave_nfe());
		// A null result stops here with an alert, so ItemViewDevolucao is only built with a loaded
		// purchase.
		if (compra == null) {
			BibliotecaComponents.alert(this, "Nota não encontrada!");
		} else {
			new ItemViewDevolucao(this, compra).setVisible(true);
		}
	}

	/**
	 * Child screens use this to reach the main window.
	 */
	public Main getMain() {
		return main;
	}

	/**
	 * Child screens save through this DAO, then call carregarDados to refresh the list.
	 */
	public NFeCompraDAO getNfeCompraDAO() {
		return nfeCompraDAO;
	}

	/**
	 * Can be null or an empty bean, depending on how UsuarioDAO read user 1.
	 */
	public Usuario getUsuario() {
		return usuario;
	}

	/**
	 * Holds a String at index 0 and Cliente objects after it.
	 */
	private JComboBox<Object> cbFornecedor;
	private JDateChooser dataFim;
	private JDateChooser dataInicio;
	private JButton devolucao;
	private JButton entradaManual;
	private JButton entradaXML;
	private JButton fechar;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JPanel jpFiltro;
	private JScrollPane jScrollPane1;
	private JTextField numero;
	private JButton pesquisar;
	private JTable tabela;
	private JButton xmlMes;
}
