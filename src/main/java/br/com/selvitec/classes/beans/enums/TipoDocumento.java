/*
 * Enum pairing each document type with a short string code, which getTipo returns.
 */
package br.com.selvitec.classes.beans.enums;

public enum TipoDocumento {
	AVISTA("AV"), 
	BOLETO("BOLETO"), 
	CARTAO("CA"), 
	CARTAO_CTA("CC"), 
	PRAZO("PR");
	
	private final String tipo;
	
	private TipoDocumento(String tipo) {
		this.tipo = tipo;
	}

	public String getTipo() {
		return tipo;
	}
	
}
