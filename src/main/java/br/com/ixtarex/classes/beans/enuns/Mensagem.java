/*
 * Pairs an error title with a message prefix for the DAOs' error dialogs. Each _MESSAGE text ends
 * in a colon and a space, so callers append the exception text, as in
 * ERRO_OBTER_MESSAGE.toString() + ex.getMessage().
 */
package br.com.ixtarex.classes.beans.enuns;

/**
 * Titulos e mensagens de erro das operacoes com o banco de dados <br>
 */
public enum Mensagem {

	ERRO_INSERIR("Erro ao inserir"),
	ERRO_INSERIR_MESSAGE("Nao foi possivel inserir o registro: "),
	ERRO_ALTERAR("Erro ao alterar"),
	ERRO_ALTERAR_MESSAGE("Nao foi possivel alterar o registro: "),
	ERRO_EXCLUIR("Erro ao excluir"),
	ERRO_EXCLUIR_MESSAGE("Nao foi possivel excluir o registro: "),
	ERRO_OBTER("Erro ao obter"),
	ERRO_OBTER_MESSAGE("Nao foi possivel obter o registro: "),
	ERRO_LISTAR("Erro ao listar"),
	ERRO_LISTAR_MESSAGE("Nao foi possivel listar os registros: "),
	ERRO_DUPLICAR("Erro ao duplicar"),
	ERRO_DUPLICAR_MESSAGE("Nao foi possivel duplicar o registro: "),
	ERRO_VERIFICAR("Erro ao verificar"),
	ERRO_VERIFICAR_MESSAGE("Nao foi possivel verificar o registro: "),
	ERRO_CONEXAO("Erro de conexao"),
	ERRO_CONEXAO_MESSAGE("Nao foi possivel fechar a conexao com o banco de dados: ");

	/**
	 * Set once per constant and returned by toString. Callers therefore get this text rather than
	 * the constant's name.
	 */
	private final String texto;

	Mensagem(String texto) {
		this.texto = texto;
	}

	@Override
	public String toString() {
		return texto;
	}
}
