/*
 * Builds the application's error dialog. Each call first logs the title, message and exception
 * through Log4j, then returns a modal dialog with the message as a label, the stack trace in a
 * read-only text area and a close button. The dialog is not shown here: callers call
 * setVisible(true), which blocks until the user closes it.
 */
package br.com.ixtarex.classes.error;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Janela de erro do sistema: mostra a mensagem e o detalhe da excecao, modal, na frente de qualquer janela aberta <br>
 */
public class ErrorController {

	private static final Logger LOG = LogManager.getLogger(ErrorController.class);

	public static JDialog getViewError(Exception ex, String titulo, String mensagem, Window owner) {
		LOG.error(titulo + ": " + mensagem, ex);
		JDialog dialog = new JDialog(owner, titulo, Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		StringWriter detalhe = new StringWriter();
		// A null exception leaves the text area empty, but the dialog is still built and logged.
		if (ex != null) {
			ex.printStackTrace(new PrintWriter(detalhe));
		}
		JTextArea area = new JTextArea(detalhe.toString(), 12, 60);
		area.setEditable(false);
		JButton fechar = new JButton("Fechar");
		fechar.addActionListener(e -> dialog.dispose());
		dialog.getContentPane().add(new JLabel(mensagem), BorderLayout.NORTH);
		dialog.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		dialog.getContentPane().add(fechar, BorderLayout.SOUTH);
		dialog.pack();
		// With a null owner, as every DAO passes, the dialog is centred on the screen.
		dialog.setLocationRelativeTo(owner);
		return dialog;
	}

}
