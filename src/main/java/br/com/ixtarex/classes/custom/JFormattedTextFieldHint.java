package br.com.ixtarex.classes.custom;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JFormattedTextField;

/**
 * Campo formatado que mostra uma dica em cinza enquanto esta vazio e sem foco <br>
 * Recebe a fonte e o formatador do campo informado.
 */
public class JFormattedTextFieldHint extends JFormattedTextField {

	private final String hint;

	public JFormattedTextFieldHint(JFormattedTextField campo, String hint) {
		super(campo.getFormatterFactory());
		setFont(campo.getFont());
		this.hint = hint;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getText().isEmpty() && !isFocusOwner()) {
			Insets insets = getInsets();
			g.setColor(Color.GRAY);
			g.setFont(getFont());
			g.drawString(hint, insets.left + 2, (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
		}
	}
}
