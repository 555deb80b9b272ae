/*
 * Modal dialog that lists CFOP records in a table, with a search box and buttons that open CfopGUI
 * to create, edit or view a record, plus a ContrapartidaView. One table model, cptm, is refilled
 * from the DAO by carregarTabela or carregarTabelaFiltro and reinstalled on the table each time;
 * CfopGUI calls carregarTabela after saving. Edit and view read the ID from column 0 of the
 * selected row, fetch the record with cDAO.get, keep it in c and hand it to CfopGUI. Only the
 * JFrame-owner constructor applies BibliotecaKeyboardManager. The Selecione button starts disabled
 * until changeView is called, and selecionaCfop does nothing in this class.
 */
package br.com.selvitec.view.gui.cfopcst;

import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.biblioteca.beans.Keyboard;
import br.com.selvitec.classes.tablemodel.CfopTableModel;
import br.com.ixtarex.classes.beans.CFOP;
import br.com.ixtarex.classes.dao.CfopDAO;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class CfopView extends JDialog implements Keyboard {

	/**
	 * A single model instance kept for the dialog's lifetime; each load refills it and sets it on
	 * tabela again.
	 */
	protected CfopTableModel cptm = new CfopTableModel();
	protected CfopDAO cDAO = new CfopDAO();
	/**
	 * Holds the record last fetched by alterar or visualizar; it starts as an empty CFOP.
	 */
	protected CFOP c = new CFOP();

	/**
	 * Creates new form CfopView
	 */
	public CfopView(javax.swing.JFrame f) {
		super(f, true);
		initComponents();
		// Applied only for a frame owner; the JDialog-owner constructor below skips this call.
		BibliotecaKeyboardManager.apply(this);
		// Installs cptm on tabela before shorterTable receives both, so it works on the real model
		// and not the placeholder.
		carregarTabela();
		BibliotecaComponents.shorterTable(cptm, tabela);
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
	}

	public CfopView(javax.swing.JDialog jDialog) {
		super(jDialog, true);
		initComponents();
		carregarTabela();
		BibliotecaComponents.shorterTable(cptm, tabela);
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		tabela = new JTable();
		jPanel1 = new JPanel();
		campoPesquisa = new JTextField();
		pesquisar = new JButton();
		fechar = new JButton();
		novoCfop = new JButton();
		alterar = new JButton();
		visualizar = new JButton();
		selecione = new JButton();
		regrasCFOP = new JButton();

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("CFOP");
		setResizable(false);

		// Placeholder model with two columns. carregarTabela replaces it with cptm and sets a
		// width on column 2, so cptm must expose at least three columns.
		tabela.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "ID", "Descrição" }));
		tabela.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				tabelaMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(tabela);

		jPanel1.setBorder(BorderFactory.createTitledBorder("pesquisa"));

		campoPesquisa.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				campoPesquisaKeyPressed(evt);
			}
		});

		// The icon is looked up from the classpath root at /icons/loupe.png.
		pesquisar.setIcon(new ImageIcon(getClass().getResource("/icons/loupe.png"))); // NOI18N
		pesquisar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pesquisarActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addComponent(campoPesquisa).addPreferredGap(ComponentPlacement.RELATED).addComponent(pesquisar)));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup()
				.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE).addComponent(campoPesquisa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(pesquisar, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
				.addGap(0, 6, Short.MAX_VALUE)));

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				fecharActionPerformed(evt);
			}
		});

		novoCfop.setText("Novo CFOP");
		novoCfop.setMaximumSize(new java.awt.Dimension(110, 23));
		novoCfop.setMinimumSize(new java.awt.Dimension(110, 23));
		novoCfop.setPreferredSize(new java.awt.Dimension(110, 23));
		novoCfop.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				novoCfopActionPerformed(evt);
			}
		});

		alterar.setText("Alterar");
		alterar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				alterarActionPerformed(evt);
			}
		});

		visualizar.setText("Visualizar");
		visualizar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				visualizarActionPerformed(evt);
			}
		});

		selecione.setText("Selecione");
		// Stays disabled until changeView is called.
		selecione.setEnabled(false);
		selecione.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selecioneActionPerformed(evt);
			}
		});

		regrasCFOP.setText("Regras CFOP");
		regrasCFOP.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				regrasCFOPActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addGroup(layout.createSequentialGroup().addGap(12, 12, 12)
										.addGroup(layout.createParallelGroup(Alignment.LEADING)
												.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
												.addGroup(layout.createSequentialGroup().addComponent(novoCfop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.UNRELATED)
														.addComponent(alterar, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))
												.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
								.addGroup(Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(visualizar, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
										.addGap(12, 12, 12).addComponent(regrasCFOP, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addGroup(layout.createParallelGroup(Alignment.LEADING, false).addComponent(selecione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(fechar, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE))))
						.addContainerGap()));

		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { alterar, fechar, novoCfop, regrasCFOP, visualizar });

		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap()
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.UNRELATED)
				.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE).addGap(12, 12, 12)
				.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(novoCfop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(alterar).addComponent(selecione)).addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(visualizar).addComponent(fechar).addComponent(regrasCFOP)).addGap(0, 11, Short.MAX_VALUE)));

		layout.linkSize(SwingConstants.VERTICAL, new Component[] { alterar, fechar, novoCfop, regrasCFOP, visualizar });

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Enter in the search box does the same as the loupe button: it filters by the current text.
	 */
	private void campoPesquisaKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			carregarTabelaFiltro(campoPesquisa.getText());
		}
	}

	private void pesquisarActionPerformed(ActionEvent evt) {
		carregarTabelaFiltro(campoPesquisa.getText());
	}

	private void fecharActionPerformed(ActionEvent evt) {
		this.dispose();
	}

	private void novoCfopActionPerformed(ActionEvent evt) {
		novo();
	}

	private void alterarActionPerformed(ActionEvent evt) {
		alterar();
	}

	/**
	 * A double click opens the edit form, like the Alterar button. With no row selected, it shows
	 * the same warning instead.
	 */
	private void tabelaMouseClicked(java.awt.event.MouseEvent evt) {
		if (evt.getClickCount() == 2)
			alterar();
	}

	private void visualizarActionPerformed(ActionEvent evt) {
		visualizar();
	}

	private void selecioneActionPerformed(ActionEvent evt) {
		selecionaCfop();
	}

	private void regrasCFOPActionPerformed(ActionEvent evt) {
		// Opens the rule dialog with this dialog as its owner.
		new ContrapartidaView(this, true).setVisible(true);
	}

	/**
	 * Enables the Selecione button; nothing in this class calls it.
	 */
	public void changeView() {
		selecione.setEnabled(true);
	}

	/**
	 * Target of the Selecione button; it has no effect here.
	 */
	public void selecionaCfop() {
		// do nothing
	}

	/**
	 * CfopGUI with no record runs in insert mode and reloads this table through carregarTabela
	 * after saving.
	 */
	public void novo() {
		new CfopGUI(this).setVisible(true);
	}

	/**
	 * Only shows an alert; no record is removed.
	 */
	public void excluir() {
		BibliotecaComponents.alert(this, "Exclusão não suportada ainda.");
	}

	public void duplicar() {
		BibliotecaComponents.alert(this, "Duplicação não suportada ainda.");
	}

	/**
	 * getSelectedRow returns -1 with no selection, which shows a warning instead. The view row is
	 * converted to a model row because they differ once rows are sorted: visible row 0 may be
	 * model row 3. Column 0's value becomes the ID passed to cDAO.get.
	 */
	public void alterar() {
		if (tabela.getSelectedRow() == -1)
			JOptionPane.showMessageDialog(this, "Por favor, selecione uma cfop!");
		else {
			String id = tabela.getModel().getValueAt(tabela.convertRowIndexToModel(tabela.getSelectedRow()), 0).toString();
			c = cDAO.get(id);
			new CfopGUI(this, c, true).setVisible(true);
		}
	}

	/**
	 * Same lookup as alterar, but it opens CfopGUI with habilitado false, so the form is read-only
	 * and F3 is not bound.
	 */
	public void visualizar() {
		if (tabela.getSelectedRow() == -1)
			JOptionPane.showMessageDialog(this, "Por favor, selecione uma cfop!");
		else {
			String id = tabela.getModel().getValueAt(tabela.convertRowIndexToModel(tabela.getSelectedRow()), 0).toString();
			c = cDAO.get(id);
			new CfopGUI(this, c, false).setVisible(true);
		}
	}

	/**
	 * setModel rebuilds the table's columns from the model, which discards earlier renderers and
	 * widths. That is why both are reapplied after every reload; column 2 gets most of the width.
	 */
	public void carregarTabela() {
		cptm.addList(cDAO.listar());
		tabela.setModel(cptm);

		tabela.getColumnModel().getColumn(0).setCellRenderer(BibliotecaComponents.retornCellRendere());
		tabela.getColumnModel().getColumn(1).setCellRenderer(BibliotecaComponents.retornCellRendere());
		tabela.getColumnModel().getColumn(0).setPreferredWidth(10);
		tabela.getColumnModel().getColumn(1).setPreferredWidth(10);
		tabela.getColumnModel().getColumn(2).setPreferredWidth(180);
	}

	/**
	 * Same steps as carregarTabela, but the rows come from cDAO.listarFiltro with the search text
	 * passed unchanged, including an empty string.
	 */
	public void carregarTabelaFiltro(String nome) {
		cptm.addList(cDAO.listarFiltro(nome));
		tabela.setModel(cptm);

		tabela.getColumnModel().getColumn(0).setCellRenderer(BibliotecaComponents.retornCellRendere());
		tabela.getColumnModel().getColumn(1).setCellRenderer(BibliotecaComponents.retornCellRendere());
		tabela.getColumnModel().getColumn(0).setPreferredWidth(10);
		tabela.getColumnModel().getColumn(1).setPreferredWidth(10);
		tabela.getColumnModel().getColumn(2).setPreferredWidth(180);
	}

	private JButton alterar;
	private JTextField campoPesquisa;
	private JButton fechar;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JButton novoCfop;
	private JButton pesquisar;
	private JButton regrasCFOP;
	private JButton selecione;
	/**
	 * Protected, like the model and DAO fields, so code outside this class in the package or a
	 * subclass can reach it.
	 */
	protected JTable tabela;
	private JButton visualizar;
}
