package br.com.biblioteca.beans;

/**
 * Janela de lista com atalhos de teclado, ligados por BibliotecaKeyboardManager.apply <br>
 */
public interface Keyboard {

	void novo();

	void alterar();

	void excluir();

	void visualizar();

	void duplicar();

	/**
	 * F3; so as janelas com botao Confirmar (F3) o implementam.
	 */
	default void confirmar() {
	}
}
