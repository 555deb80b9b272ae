/*
 * Modal dialog that creates or edits one CST principal/contrapartida pair. The constructor borrows
 * the owner ContrapartidaView's DAO, builds the form, then setResources wires keys and focus and
 * fills the fields from the given record. The Confirm button, Enter on that button and F3 all call
 * adicionar_alterar. It validates the panel, updates the given record or inserts a new one when
 * the record is null, then asks the owner view to reload its table and closes.
 */
package br.com.selvitec.view.gui.cfopcst;

import br.com.biblioteca.Biblioteca;
import br.com.biblioteca.BibliotecaComponents;
import br.com.selvitec.classes.beans.CSTContrapartida;
import br.com.selvitec.classes.dao.CSTContrapartidaDAO;
import br.com.ixtarex.classes.custom.MyOwnFocusTraversalPolicy;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class CstContrapartidaGUI extends javax.swing.JDialog {
	/**
	 * Record being edited; when null the dialog inserts a new CSTContrapartida instead, and on
	 * update buildCst writes into this same instance.
	 */
	private CSTContrapartida cstc;
	/**
	 * Taken from the owner view so inserts and updates go through the DAO that view already uses.
	 */
	private CSTContrapartidaDAO contrapartidaDAO;
	/**
	 * Owner view whose CST table is reloaded after every save attempt that passes validation.
	 */
	private ContrapartidaView contrapartidaView;

	private JButton confirmar;
	private JFormattedTextField cstContrapartida;
	private JFormattedTextField cstPrincipal;
	private JButton fechar;
	private JLabel jLabel3;
	private JLabel jLabel5;
	private JPanel painelCST;

	/**
	 * super(cView, true) makes the dialog modal over the owner view. initComponents must run
	 * before setResources, which registers the fields it creates and then fills them from c.
	 */
	CstContrapartidaGUI(ContrapartidaView cView, CSTContrapartida c) {
		super(cView, true);
		this.cstc = c;
		this.contrapartidaDAO = cView.getCstContrapartidaDAO();
		this.contrapartidaView = cView;
		initComponents();
		setResources();
	}

	private void initComponents() {
		painelCST = new JPanel();
		jLabel3 = new JLabel();
		jLabel5 = new JLabel();
		cstPrincipal = new JFormattedTextField();
		cstContrapartida = new JFormattedTextField();
		confirmar = new JButton();
		fechar = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Cadastro de CST");
		setResizable(false);

		painelCST.setBorder(javax.swing.BorderFactory
				.createTitledBorder("CST"));

		jLabel3.setText("CST Contrapartida");

		jLabel5.setText("CST Principal");

		// Mask "###" limits each CST field to three digit positions; if the pattern failed to
		// parse, the field would keep no formatter and only the stack trace would be printed.
		try {
			cstPrincipal.setFormatterFactory(new DefaultFormatterFactory(
					new MaskFormatter("###")));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		try {
			cstContrapartida.setFormatterFactory(new DefaultFormatterFactory(
					new MaskFormatter("###")));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		GroupLayout painelCSTLayout = new GroupLayout(painelCST);
		painelCST.setLayout(painelCSTLayout);
		painelCSTLayout
				.setHorizontalGroup(painelCSTLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								painelCSTLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												painelCSTLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addGroup(
																painelCSTLayout
																		.createSequentialGroup()
																		.addComponent(
																				jLabel5)
																		.addGap(12,
																				12,
																				12)
																		.addComponent(
																				cstPrincipal,
																				GroupLayout.PREFERRED_SIZE,
																				80,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																painelCSTLayout
																		.createSequentialGroup()
																		.addComponent(
																				jLabel3)
																		.addGap(12,
																				12,
																				12)
																		.addComponent(
																				cstContrapartida,
																				GroupLayout.PREFERRED_SIZE,
																				80,
																				GroupLayout.PREFERRED_SIZE)))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		// Equal label widths make the two text fields start at the same x position.
		painelCSTLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				jLabel3, jLabel5 });

		painelCSTLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				cstContrapartida, cstPrincipal });

		painelCSTLayout
				.setVerticalGroup(painelCSTLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								painelCSTLayout
										.createSequentialGroup()
										.addGroup(
												painelCSTLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(jLabel5)
														.addComponent(
																cstPrincipal,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(18, 18, 18)
										.addGroup(
												painelCSTLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(jLabel3)
														.addComponent(
																cstContrapartida,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(12, Short.MAX_VALUE)));

		// Linking heights keeps both label/field rows the same size so the 18-pixel gap between
		// them looks even.
		painelCSTLayout.linkSize(SwingConstants.VERTICAL, new Component[] {
				jLabel3, jLabel5 });

		painelCSTLayout.linkSize(SwingConstants.VERTICAL, new Component[] {
				cstContrapartida, cstPrincipal });

		confirmar.setText("Confirmar (F3)");
		confirmar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				confirmarActionPerformed(evt);
			}
		});
		// Besides a click, pressing Enter while the Confirm button has focus also saves.
		confirmar.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				confirmarKeyPressed(evt);
			}
		});

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				fecharActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addComponent(painelCST, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addContainerGap())
				.addGroup(
						Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(confirmar)
								.addGap(18, 18, 18)
								.addComponent(fechar)
								.addGap(70, 70, 70)));

		// Both buttons get the width of the wider one, so they look alike despite their different
		// captions.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { confirmar, fechar });

		layout.setVerticalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(painelCST, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(confirmar)
												.addComponent(fechar))
								.addContainerGap()));

		layout.linkSize(SwingConstants.VERTICAL, new Component[] { confirmar, fechar });

		// pack sizes the dialog to the layouts above; setLocationRelativeTo(null) then centres it
		// on the screen.
		pack();
		setLocationRelativeTo(null);
	}

	private void fecharActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void confirmarActionPerformed(ActionEvent evt) {
		adicionar_alterar();
	}

	private void confirmarKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			adicionar_alterar();
		}
	}

	/**
	 * Order matters: the escape and icon helpers, then F3, then focus, and only at the end
	 * preencher, once every component exists.
	 */
	private void setResources() {
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
		setF3(this);

		// Tab order runs CST principal, CST contrapartida, Confirm. The button is removed before
		// enterFromList, so that call receives only the two text fields. The cast to ArrayList
		// holds because the list was created as one.
		List<Component> order = new ArrayList<Component>();
		order.add(cstPrincipal);
		order.add(cstContrapartida);
		order.add(confirmar);
		setFocusTraversalPolicy(new MyOwnFocusTraversalPolicy(order));
		order.remove(confirmar);

		BibliotecaComponents.enterFromList((ArrayList<Component>) order);

		preencher(cstc);
	}

	/**
	 * WHEN_IN_FOCUSED_WINDOW makes F3 fire whichever child has focus. The "F3" key in the input
	 * map must match the action-map key for the binding to resolve.
	 */
	private void setF3(CstContrapartidaGUI cGUI) {
		JRootPane meurootpane = cGUI.getRootPane();

		meurootpane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
		meurootpane.getRootPane().getActionMap().put("F3", new AbstractAction("F3") {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionar_alterar();
			}
		});

	}

	/**
	 * When validaForm returns true for the panel, a warning is shown and the dialog stays open
	 * with nothing saved. Otherwise the dialog updates the existing record if cstc is set, or else
	 * inserts a new one. A success message appears only when the DAO returns true. Either way, the
	 * owner table is reloaded and the dialog is disposed.
	 */
	public void adicionar_alterar() {
		if (BibliotecaComponents.validaForm(Arrays.asList(painelCST))) {
			JOptionPane.showMessageDialog(null, "Preencha os campos obrigatórios!", "Alerta",
					JOptionPane.WARNING_MESSAGE);
			return;
		} else if (cstc != null) {
			if (contrapartidaDAO.alterar(buildCst(cstc))) {
				JOptionPane.showMessageDialog(null, "Alteração efetuada com sucesso!");
			}
		} else if (contrapartidaDAO.inserir(buildCst(new CSTContrapartida()))) {
			JOptionPane.showMessageDialog(null, "Cadastro efetuado com sucesso!");
		}

		contrapartidaView.carregarTabelaCST();
		dispose();

	}

	/**
	 * Copies the two field texts into the given instance and returns that same object. Both the
	 * update and insert paths use it, so no other fields of cst are changed.
	 */
	public CSTContrapartida buildCst(CSTContrapartida cst) {
		cst.setPrincipal(cstPrincipal.getText());
		cst.setContrapartida(cstContrapartida.getText());

		return cst;
	}

	/**
	 * Sets both fields only when Biblioteca.verifica(c) reports a present value; otherwise the
	 * fields keep whatever initComponents left in them.
	 */
	public void preencher(CSTContrapartida c) {
		if (Biblioteca.verifica(c).isPresent()) {
			this.cstPrincipal.setText(c.getPrincipal());
			this.cstContrapartida.setText(c.getContrapartida());
		}
	}

}
