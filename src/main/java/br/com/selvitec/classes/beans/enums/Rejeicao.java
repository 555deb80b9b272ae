/*
 * Enum pairing a named rejection with its string code, read through getCodigo.
 */
package br.com.selvitec.classes.beans.enums;

public enum Rejeicao {
	DUPLICIDADE_DE_NFE("539");
	
	private final String codigo;
	
	private Rejeicao(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

}
