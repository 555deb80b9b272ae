package br.com.ixtarex.classes.beans.enuns;

/**
 * Versao do programa, informada como verProc no XML da NF-e <br>
 */
public enum Versao {

	VERSAO("1.0");

	private final String codigo;

	private Versao(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
