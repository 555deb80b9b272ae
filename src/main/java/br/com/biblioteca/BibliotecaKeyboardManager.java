package br.com.biblioteca;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import br.com.biblioteca.beans.Keyboard;

/**
 * Teclas de atalho das janelas de lista: F1 novo, F2 alterar, F3 confirmar, F4 visualizar, F5
 * duplicar, F6 excluir <br>
 */
public class BibliotecaKeyboardManager {

	public static void apply(Keyboard janela) {
		RootPaneContainer rootPane = (RootPaneContainer) janela;
		liga(rootPane, KeyEvent.VK_F1, janela::novo);
		liga(rootPane, KeyEvent.VK_F2, janela::alterar);
		liga(rootPane, KeyEvent.VK_F3, janela::confirmar);
		liga(rootPane, KeyEvent.VK_F4, janela::visualizar);
		liga(rootPane, KeyEvent.VK_F5, janela::duplicar);
		liga(rootPane, KeyEvent.VK_F6, janela::excluir);
	}

	/**
	 * Liga a tecla de funcao (F1 a F12) a acao, com a janela em foco.
	 */
	public static void liga(RootPaneContainer janela, int tecla, Runnable acao) {
		JRootPane rootPane = janela.getRootPane();
		String nome = "F" + (tecla - KeyEvent.VK_F1 + 1);
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(tecla, 0), nome);
		rootPane.getActionMap().put(nome, new AbstractAction(nome) {
			@Override
			public void actionPerformed(ActionEvent e) {
				acao.run();
			}
		});
	}
}
