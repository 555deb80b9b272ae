/*
 * Edits one installment in memory and pushes it into the owning FaturaView's table model. The
 * constructor stores the view, the installment (null for a new one) and its row index, builds the
 * form, and then fills it in setResources. confirmar validates the form, writes the fields into
 * the installment, adds or replaces the row, asks the view to recompute its totals and closes the
 * dialog.
 */
package br.com.selvitec.view.gui.fatura;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.selvitec.classes.beans.Fatura;
import br.com.selvitec.classes.beans.enums.TipoNota;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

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

import com.toedter.calendar.JDateChooser;

/**
 * Edita uma parcela (fatura) da FaturaView: número, vencimento e valor. Confirmar acrescenta a
 * parcela à tabela da FaturaView (Novo, fatura null) ou troca a linha index (Alterar). Nada é
 * gravado aqui: a FaturaView grava as parcelas no seu Confirmar.
 */
public class FaturaGUI extends JDialog {

	private final FaturaView faturaView;
	private final Fatura fatura;
	/**
	 * Row of the installment in the FaturaView table model. It is read only when an existing
	 * installment is edited, so its value does not matter when fatura is null.
	 */
	private final int index;

	public FaturaGUI(FaturaView faturaView, Fatura fatura, int index, boolean modal) {
		super(faturaView, modal);
		this.faturaView = faturaView;
		this.fatura = fatura;
		this.index = index;
		initComponents();
		setResources();
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		jLabel1 = new JLabel("Número");
		jLabel2 = new JLabel("Vencimento");
		jLabel3 = new JLabel("Valor da parcela");
		numero = new JTextField();
		vencimento = new JDateChooser();
		valor = new JTextField();
		confirmar = new JButton("Confirmar (F3)");
		fechar = new JButton("Fechar (Esc)");

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Fatura");
		setResizable(false);

		confirmar.addActionListener(evt -> confirmar());
		fechar.addActionListener(evt -> dispose());

		jPanel1.setBorder(BorderFactory.createTitledBorder("Parcela"));
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Automatic gaps space labels from fields and the panel from its border without explicit
		// gap calls.
		jPanel1Layout.setAutoCreateGaps(true);
		jPanel1Layout.setAutoCreateContainerGaps(true);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createSequentialGroup()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jLabel1).addComponent(jLabel2).addComponent(jLabel3))
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(numero, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addComponent(vencimento, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addComponent(valor, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)));
		// The date chooser row is centered rather than baseline aligned and kept at its preferred
		// height.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createSequentialGroup()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel1).addComponent(numero))
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(jLabel2).addComponent(vencimento, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel3).addComponent(valor)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jPanel1)
				.addGroup(layout.createSequentialGroup()
						.addComponent(confirmar)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(fechar)));
		// Both buttons get the width of the wider one.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { confirmar, fechar });
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(confirmar).addComponent(fechar)));

		pack();
		// Centered over the FaturaView that opened it.
		setLocationRelativeTo(faturaView);
	}

	/**
	 * Uma parcela nova começa com vencimento hoje e o valor que falta para o total da nota.
	 */
	private void setResources() {
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F3, this::confirmar);
		// A new installment takes getValorRestante as its default value. An existing one shows its
		// stored number, date and value.
		if (fatura == null) {
			vencimento.setDate(new Date());
			valor.setText(BibliotecaBigDecimal.bigDecimalToString(faturaView.getValorRestante()));
		} else {
			numero.setText(fatura.getNumero());
			// The stored due date is a LocalDateTime. It is converted through the system default
			// zone into the Date the chooser needs, and confirmar converts back with the same
			// zone, so the day survives the round trip.
			vencimento.setDate(Date.from(fatura.getData_vencimento().atZone(ZoneId.systemDefault()).toInstant()));
			valor.setText(BibliotecaBigDecimal.bigDecimalToString(fatura.getValor_parcela()));
		}
	}

	private void confirmar() {
		BigDecimal valorParcela = BibliotecaBigDecimal.stringToBigDecimalOrZero(valor.getText());
		// A missing date and any value of zero or below are both rejected. For example, a value of
		// 0 or -5 shows the alert and leaves the dialog open with nothing changed.
		if (vencimento.getDate() == null || valorParcela.signum() <= 0) {
			BibliotecaComponents.alert(this, "Informe o vencimento e um valor maior que zero!");
			return;
		}
		// An existing installment is changed in place, so the object the table model already holds
		// gets the new values before updateRow is called.
		Fatura parcela = fatura == null ? new Fatura() : fatura;
		// Every installment confirmed here is marked as a purchase, whatever type it had before.
		parcela.setTipo_nota(TipoNota.COMPRA);
		parcela.setNumero(numero.getText());
		// The time of day is dropped: the chosen day in the system zone becomes midnight, so a
		// pick made at 15:40 is stored as 00:00 of that day.
		parcela.setData_vencimento(
				LocalDate.ofInstant(vencimento.getDate().toInstant(), ZoneId.systemDefault()).atStartOfDay());
		parcela.setValor_parcela(valorParcela);
		if (fatura == null) {
			faturaView.getFaturaTableModel().addRow(parcela);
		} else {
			faturaView.getFaturaTableModel().updateRow(index, parcela);
		}
		// Totals are recomputed after the row change, so the remaining value counts this
		// installment before another new one is opened.
		faturaView.recarregarTotais();
		dispose();
	}

	/**
	 * Built in initComponents and null until it runs.
	 */
	private JPanel jPanel1;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JTextField numero;
	private JDateChooser vencimento;
	private JTextField valor;
	private JButton confirmar;
	private JButton fechar;
}
