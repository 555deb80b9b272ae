/*
 * Shows three read-only tables of CFOP and CST counterpart rules, one per tab, and opens the
 * matching edit dialog for the selected tab. The constructor creates the three DAOs, builds the
 * widgets, fills every table from its DAO and only then binds the shortcut keys. Each
 * carregarTabela method replaces its list field and its table model together, so list index i
 * always stands for model row i. alterar relies on that pairing to turn a selected row into the
 * record it shows. The public DAO getters hand out the same instances the tables are loaded from.
 */
package br.com.selvitec.view.gui.cfopcst;

import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.selvitec.classes.beans.CFOPContrapartida;
import br.com.selvitec.classes.beans.CFOPEspecifico;
import br.com.selvitec.classes.beans.CSTContrapartida;
import br.com.selvitec.classes.dao.CFOPCSTEspecificoDAO;
import br.com.selvitec.classes.dao.CFOPContrapartidaDAO;
import br.com.selvitec.classes.dao.CSTContrapartidaDAO;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Regras CFOP: as tabelas de contrapartida de CFOP, de CST e de CFOP + CST especifico, uma por
 * aba. Novo e Alterar (ou o duplo clique na linha) abrem o cadastro da aba atual, que grava pelo
 * DAO desta janela e depois chama o carregarTabela da sua tabela.
 */
public class ContrapartidaView extends JDialog {

	/**
	 * Tab indices in the same order as the addTab calls in initComponents. novo, alterar and
	 * tabelaAtual switch on them, and any index other than 0 or 1 falls to the CFOP/CST branch.
	 */
	private static final int ABA_CFOP = 0;
	private static final int ABA_CST = 1;
	private static final int ABA_CFOPCST = 2;

	/**
	 * Created once per window and returned by the getters below, so callers of those getters share
	 * the instances the tables are read from.
	 */
	private CFOPContrapartidaDAO cfopContrapartidaDAO;
	private CSTContrapartidaDAO cstContrapartidaDAO;
	private CFOPCSTEspecificoDAO cfopcstEspecificoDAO;
	/**
	 * Os registros na ordem das linhas de cada tabela.
	 */
	private List<CFOPContrapartida> listaCFOP = new ArrayList<>();
	private List<CSTContrapartida> listaCST = new ArrayList<>();
	private List<CFOPEspecifico> listaCFOPCST = new ArrayList<>();

	public ContrapartidaView(JDialog parent, boolean modal) {
		super(parent, modal);
		cfopContrapartidaDAO = new CFOPContrapartidaDAO();
		cstContrapartidaDAO = new CSTContrapartidaDAO();
		cfopcstEspecificoDAO = new CFOPCSTEspecificoDAO();
		// initComponents must run before the carregarTabela calls, because it creates the JTables
		// they set models on; loading first would hit null tables.
		initComponents();
		carregarTabelaCFOP();
		carregarTabelaCST();
		carregarTabelaCFOPCST();
		setResources();
	}

	private void initComponents() {
		abas = new JTabbedPane();
		jScrollPane1 = new JScrollPane();
		jScrollPane2 = new JScrollPane();
		jScrollPane3 = new JScrollPane();
		tabelaCFOP = new JTable();
		tabelaCST = new JTable();
		tabelaCFOPCST = new JTable();
		novo = new JButton();
		alterar = new JButton();
		fechar = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Regras CFOP");
		setResizable(false);

		// One listener is shared by all three tables. It calls alterar, which picks the table from
		// the selected tab rather than from the event source; only the visible tab's table can
		// receive the click, so the two agree.
		MouseAdapter duploClique = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					alterar();
				}
			}
		};
		for (JTable tabela : new JTable[] { tabelaCFOP, tabelaCST, tabelaCFOPCST }) {
			// Column dragging is disabled on every header, so view columns stay in model order.
			tabela.getTableHeader().setReorderingAllowed(false);
			tabela.addMouseListener(duploClique);
		}
		jScrollPane1.setViewportView(tabelaCFOP);
		jScrollPane2.setViewportView(tabelaCST);
		jScrollPane3.setViewportView(tabelaCFOPCST);
		abas.addTab("CFOP", jScrollPane1);
		abas.addTab("CST", jScrollPane2);
		abas.addTab("CFOP/CST", jScrollPane3);

		novo.setText("Novo (F1)");
		novo.addActionListener(evt -> novo());

		alterar.setText("Alterar (F2)");
		alterar.addActionListener(evt -> alterar());

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(evt -> dispose());

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The tab pane is at least 520 pixels wide. The stretchable gap pushes Fechar to the right
		// edge while Novo and Alterar stay on the left.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(abas, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(novo)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(alterar)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(fechar)))
						.addContainerGap()));
		// All three buttons get the width of the widest one.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { novo, alterar, fechar });
		// The tab pane is fixed at 260 pixels tall.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(abas, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(novo)
								.addComponent(alterar)
								.addComponent(fechar))
						.addContainerGap()));

		pack();
		// A null argument centers the dialog on the screen, not on the parent.
		setLocationRelativeTo(null);
	}

	private void setResources() {
		// Esc handling, the window icon and the F1/F2 bindings come from the shared library
		// helpers. F1 and F2 run the same methods as the Novo and Alterar buttons.
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F1, this::novo);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F2, this::alterar);
	}

	/**
	 * Abre o cadastro da aba atual sem registro, para inserir.
	 */
	private void novo() {
		// Only the selected tab decides which dialog opens.
		switch (abas.getSelectedIndex()) {
		case ABA_CFOP:
			new CfopContrapartidaGUI(this, null).setVisible(true);
			break;
		case ABA_CST:
			new CstContrapartidaGUI(this, null).setVisible(true);
			break;
		default:
			new CfopEspecificoGUI(this, null).setVisible(true);
		}
	}

	/**
	 * Abre o cadastro da aba atual com o registro da linha selecionada, para alterar.
	 */
	private void alterar() {
		JTable tabela = tabelaAtual();
		// getSelectedRow returns -1 when nothing is selected, which includes an empty table. In
		// that case only the message is shown and no dialog opens.
		if (tabela.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "Por favor, selecione uma regra!");
			return;
		}
		// The view row is mapped to a model row, and that model row is also the list index because
		// each list is added to the model in order. For example, with no sorter, selected row 2
		// maps to model row 2 and then to listaCFOP.get(2).
		int linha = tabela.convertRowIndexToModel(tabela.getSelectedRow());
		switch (abas.getSelectedIndex()) {
		case ABA_CFOP:
			new CfopContrapartidaGUI(this, listaCFOP.get(linha)).setVisible(true);
			break;
		case ABA_CST:
			new CstContrapartidaGUI(this, listaCST.get(linha)).setVisible(true);
			break;
		default:
			new CfopEspecificoGUI(this, listaCFOPCST.get(linha)).setVisible(true);
		}
	}

	/**
	 * Same switch as in novo and alterar, so the selection check looks at the table the user sees.
	 */
	private JTable tabelaAtual() {
		switch (abas.getSelectedIndex()) {
		case ABA_CFOP:
			return tabelaCFOP;
		case ABA_CST:
			return tabelaCST;
		default:
			return tabelaCFOPCST;
		}
	}

	/**
	 * Returns an empty model with the given headers whose cells are never editable, so no cell can
	 * be changed away from the record its row stands for.
	 */
	private DefaultTableModel novoModelo(String... colunas) {
		return new DefaultTableModel(new Object[][] {}, colunas) {
			@Override
			public boolean isCellEditable(int linha, int coluna) {
				return false;
			}
		};
	}

	/**
	 * Reassigns the list and the model in one call, which keeps alterar's index lookup aligned
	 * with the rows now shown.
	 */
	public void carregarTabelaCFOP() {
		listaCFOP = cfopContrapartidaDAO.listar();
		DefaultTableModel modelo = novoModelo("CFOP Principal", "CFOP Contrapartida");
		listaCFOP.forEach(c -> modelo.addRow(new Object[] { c.getPrincipal(), c.getContrapartida() }));
		tabelaCFOP.setModel(modelo);
	}

	public void carregarTabelaCST() {
		listaCST = cstContrapartidaDAO.listar();
		DefaultTableModel modelo = novoModelo("CST Principal", "CST Contrapartida");
		listaCST.forEach(c -> modelo.addRow(new Object[] { c.getPrincipal(), c.getContrapartida() }));
		tabelaCST.setModel(modelo);
	}

	/**
	 * Each row reads both nested records, so every record needs a non-null CFOP and CST part. Both
	 * principal values come before both counterpart values.
	 */
	public void carregarTabelaCFOPCST() {
		listaCFOPCST = cfopcstEspecificoDAO.listar();
		DefaultTableModel modelo = novoModelo("CFOP Principal", "CST Principal", "CFOP Contrapartida", "CST Contrapartida");
		listaCFOPCST.forEach(c -> modelo.addRow(new Object[] { c.getCfopContrapartida().getPrincipal(), c.getCstContrapartida().getPrincipal(),
				c.getCfopContrapartida().getContrapartida(), c.getCstContrapartida().getContrapartida() }));
		tabelaCFOPCST.setModel(modelo);
	}

	/**
	 * The instance carregarTabelaCFOP reads from; writes made through it appear once that method
	 * runs again.
	 */
	public CFOPContrapartidaDAO getCfopContrapartidaDAO() {
		return cfopContrapartidaDAO;
	}

	public CSTContrapartidaDAO getCstContrapartidaDAO() {
		return cstContrapartidaDAO;
	}

	public CFOPCSTEspecificoDAO getCfopcstEspecificoDAO() {
		return cfopcstEspecificoDAO;
	}

	/**
	 * Built in initComponents and null until it runs.
	 */
	private JTabbedPane abas;
	private JButton alterar;
	private JButton fechar;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JButton novo;
	private JTable tabelaCFOP;
	private JTable tabelaCFOPCST;
	private JTable tabelaCST;
}
