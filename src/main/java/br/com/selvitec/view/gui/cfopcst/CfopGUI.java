/*
 * Modal dialog for creating or editing one CFOP record, opened from a CfopView whose table it
 * reloads after saving. The one-argument constructor leaves c null, so confirming inserts a new
 * CFOP. The three-argument constructor fills the widgets from c through preencher, and confirming
 * writes back into that same object and updates it. The Confirmar click, Enter on that button and
 * F3 all lead to adicionar_alterar. That method validates the panel, copies the widgets into a
 * CFOP with buildCfop, calls the DAO, refreshes the parent and disposes. buildCfop and preencher
 * convert in opposite directions and must stay in step.
 */
package br.com.selvitec.view.gui.cfopcst;

import br.com.biblioteca.BibliotecaComponents;
import br.com.ixtarex.classes.beans.CFOP;
import br.com.ixtarex.classes.custom.MyOwnFocusTraversalPolicy;
import br.com.ixtarex.classes.dao.CfopDAO;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class CfopGUI extends JDialog {

	/**
	 * Null selects insert mode in adicionar_alterar. Non-null is the record being edited, which
	 * buildCfop mutates in place before it is passed to cDAO.alterar.
	 */
	private CFOP c = null;
	private CfopDAO cDAO;
	/**
	 * Parent list dialog; its carregarTabela is called after each confirm so the table shows the
	 * saved row.
	 */
	private CfopView cView;

	/**
	 * Creates new form CFOP
	 */
	CfopGUI(CfopView cView) {
		// Modal, so the caller's setVisible(true) blocks until this dialog is disposed, and the
		// parent reloads only after the save.
		super(cView, true);
		this.cDAO = new CfopDAO();
		this.cView = cView;
		initComponents();
		// Must follow initComponents, because it puts the created fields into the focus order and
		// Enter handling.
		setResources();
		setF3(this);
	}

	/**
	 * Edit or view mode. c must be non-null because preencher reads it. F3 is bound only
	 * when habilitado is true, so a read-only view has no keyboard shortcut to confirm.
	 */
	CfopGUI(CfopView cView, CFOP c, boolean habilitado) {
		super(cView, true);
		this.c = c;
		this.cDAO = new CfopDAO();
		this.cView = cView;
		initComponents();
		setResources();
		// Runs after initComponents, since it writes into the widgets. With habilitado false it
		// also disables every input and Confirmar, so the text is shown but cannot be changed.
		preencher(this.c, habilitado);
		if (habilitado)
			setF3(this);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		painelCFOP = new JPanel();
		descricao = new JTextField();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel5 = new JLabel();
		cfop = new JFormattedTextField();
		sequencial = new JFormattedTextField();
		operacao = new JComboBox<>();
		confirmar = new JButton();
		fechar = new JButton();

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("Cadastro de CFOP");
		setResizable(false);

		painelCFOP.setBorder(BorderFactory.createTitledBorder("CFOP"));

		jLabel1.setText("Descrição");

		jLabel2.setText("Operação");

		jLabel3.setText("Sequencial");

		jLabel5.setText("CFOP");

		// Integer pattern with no grouping separator, so 5102 shows as 5102. buildCfop stores
		// getText, so the saved CFOP is exactly the displayed text.
		cfop.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("####"))));

		// buildCfop feeds this text to Integer.parseInt, so it must hold plain digits such as 3 to
		// be saved.
		sequencial.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#"))));

		// Entry order carries meaning. buildCfop stores index 0 as "E" and any other index as "I",
		// and preencher maps back the same way. Reordering or adding entries changes
		// what is saved.
		operacao.setModel(new DefaultComboBoxModel<>(new String[] { "Estadual", "Interrestadual" }));

		GroupLayout painelCFOPLayout = new GroupLayout(painelCFOP);
		painelCFOP.setLayout(painelCFOPLayout);
		painelCFOPLayout.setHorizontalGroup(painelCFOPLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(painelCFOPLayout.createSequentialGroup().addContainerGap()
						.addGroup(painelCFOPLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(painelCFOPLayout.createSequentialGroup().addGroup(painelCFOPLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(jLabel1).addComponent(jLabel5)).addGap(12, 12, 12)
										.addGroup(painelCFOPLayout.createParallelGroup(Alignment.LEADING).addComponent(descricao, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE).addGroup(
												painelCFOPLayout.createSequentialGroup().addComponent(cfop, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))))
								.addGroup(painelCFOPLayout.createSequentialGroup()
										.addGroup(painelCFOPLayout.createParallelGroup(Alignment.LEADING, false)
												.addGroup(painelCFOPLayout.createSequentialGroup().addComponent(jLabel2).addGap(12, 12, 12).addComponent(operacao, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addGroup(painelCFOPLayout.createSequentialGroup().addComponent(jLabel3).addGap(12, 12, 12).addComponent(sequencial, GroupLayout.PREFERRED_SIZE, 80,
														GroupLayout.PREFERRED_SIZE)))
										.addGap(0, 0, Short.MAX_VALUE)))
						.addContainerGap()));

		// Equal label widths keep the four inputs starting at the same x position.
		painelCFOPLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { jLabel1, jLabel2, jLabel3, jLabel5 });

		// Gives the CFOP field, the operation combo and the sequence field one shared width.
		painelCFOPLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { cfop, operacao, sequencial });

		painelCFOPLayout.setVerticalGroup(painelCFOPLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(painelCFOPLayout.createSequentialGroup()
						.addGroup(painelCFOPLayout.createParallelGroup(Alignment.BASELINE).addComponent(jLabel5).addComponent(cfop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
						.addGap(12, 12, 12)
						.addGroup(painelCFOPLayout.createParallelGroup(Alignment.BASELINE).addComponent(descricao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel1))
						.addGap(12, 12, 12)
						.addGroup(painelCFOPLayout.createParallelGroup(Alignment.BASELINE).addComponent(jLabel3).addComponent(sequencial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED, 12, Short.MAX_VALUE)
						.addGroup(painelCFOPLayout.createParallelGroup(Alignment.BASELINE).addComponent(jLabel2).addComponent(operacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
						.addGap(12, 12, 12)));

		painelCFOPLayout.linkSize(SwingConstants.VERTICAL, new Component[] { jLabel1, jLabel2, jLabel3, jLabel5 });

		// Makes the three inputs the same height, so rows with different component types line up.
		painelCFOPLayout.linkSize(SwingConstants.VERTICAL, new Component[] { cfop, operacao, sequencial });

		confirmar.setText("Confirmar (F3)");
		confirmar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				confirmarActionPerformed(evt);
			}
		});
		// Enter on a focused Confirmar saves as a click would. A plain JButton would ignore Enter
		// here.
		confirmar.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				confirmarKeyPressed(evt);
			}
		});

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fecharActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(painelCFOP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap())
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(confirmar).addGap(18, 18, 18)
						.addComponent(fechar).addGap(70, 70, 70)));

		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { confirmar, fechar });

		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(painelCFOP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(confirmar).addComponent(fechar)).addContainerGap()));

		layout.linkSize(SwingConstants.VERTICAL, new Component[] { confirmar, fechar });

		// pack must come first: centering with a null owner places the window in the middle of the
		// screen using the packed size.
		pack();
		setLocationRelativeTo(null);
	}

	private void fecharActionPerformed(ActionEvent evt) {
		this.dispose();
	}

	private void confirmarActionPerformed(ActionEvent evt) {
		adicionar_alterar();
	}

	private void confirmarKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			adicionar_alterar();
	}

	/**
	 * Sets the Tab order cfop, descricao, sequencial, operacao, confirmar. Confirmar is then taken
	 * out of the list, so enterFromList receives only the four input fields.
	 */
	private void setResources() {
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
		final List<java.awt.Component> order = new ArrayList<>();

		order.add(cfop);
		order.add(descricao);
		order.add(sequencial);
		order.add(operacao);
		order.add(confirmar);

		setFocusTraversalPolicy(new MyOwnFocusTraversalPolicy(order));
		order.remove(confirmar);
		BibliotecaComponents.enterFromList((ArrayList) order);
	}

	/**
	 * Uses the WHEN_IN_FOCUSED_WINDOW input map, so F3 fires whichever component has focus. The
	 * "F3" key links the input-map entry to the action-map entry. getRootPane on a JRootPane
	 * returns that same pane.
	 */
	private void setF3(CfopGUI cGUI) {
		JRootPane meurootpane = cGUI.getRootPane();
		meurootpane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
		meurootpane.getRootPane().getActionMap().put("F3", new AbstractAction("F3") {
			public void actionPerformed(ActionEvent e) {
				adicionar_alterar();
			}
		});
	}

	/**
	 * Only when validation passes does it save. The parent is then reloaded and the dialog closed
	 * whether the DAO call returned true or false; the result only decides whether the success
	 * message appears.
	 */
	public void adicionar_alterar() {
		// validaForm returning true means required fields in painelCFOP are empty. Only then is
		// the warning shown instead of saving, and the dialog stays open for the correction.
		if (BibliotecaComponents.validaForm(Arrays.asList(new JPanel[] { this.painelCFOP }))) {
			JOptionPane.showMessageDialog(null, "Preencha os campos obrigatórios!", "Alerta", JOptionPane.WARNING_MESSAGE);
			return;
		} else if (c != null) {
			// Edit mode: c is the object CfopView loaded with cDAO.get, so its identity is kept
			// and only the form fields are overwritten.
			if (cDAO.alterar(buildCfop(c)))
				JOptionPane.showMessageDialog(null, "Alteração efetuada com sucesso!");
		} else {
			// Insert mode: a fresh CFOP is filled, so no values from an earlier record carry over.
			if (cDAO.inserir(buildCfop(new CFOP())))
				JOptionPane.showMessageDialog(null, "Cadastro efetuado com sucesso!");
		}
		cView.carregarTabela();
		this.dispose();
	}

	/**
	 * Mutates and returns the argument. For example, selecting "Interrestadual" (index 1) stores
	 * "I", and sequence text "12" becomes 12. Integer.parseInt throws NumberFormatException if the
	 * sequence text is empty or not numeric.
	 */
	public CFOP buildCfop(CFOP cfop) {
		cfop.setCfop(this.cfop.getText());
		cfop.setDescricao(descricao.getText());
		cfop.setSeqCfop(Integer.parseInt(sequencial.getText()));
		cfop.setOperacao(operacao.getSelectedIndex() == 0 ? "E" : "I");// Aqui tem regra de negocio.
		return cfop;

	}

	/**
	 * c must be non-null with a non-null operation, because getOperacao().equals is called on it.
	 * "E" selects index 0, and any other value, for example "I", selects index 1. The sequence
	 * number is shown through String.valueOf, so 7 appears as "7".
	 */
	public void preencher(CFOP c, boolean habilitado) {
		if (!habilitado) {
			cfop.setEnabled(false);
			descricao.setEnabled(false);
			sequencial.setEnabled(false);
			operacao.setEnabled(false);
			confirmar.setEnabled(false);
		}
		cfop.setText(c.getCfop());
		descricao.setText(c.getDescricao());
		sequencial.setText(String.valueOf(c.getSeqCfop()));
		operacao.setSelectedIndex(c.getOperacao().equals("E") ? 0 : 1);// Aqui tem regra de negocio.

	}

	/**
	 * Widgets are assigned in initComponents and are null before it runs.
	 */
	private JTextField descricao;
	private JButton fechar;
	private JComboBox<String> operacao;
	private JPanel painelCFOP;
	private JButton confirmar;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel5;
	private JFormattedTextField cfop;
	private JFormattedTextField sequencial;
}
