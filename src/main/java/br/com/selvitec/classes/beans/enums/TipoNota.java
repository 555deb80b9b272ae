package br.com.selvitec.classes.beans.enums;

/**
 * @category Entrada = 0| Saida = 1
 */
public enum TipoNota {
	/**
	 * Codes must stay unique, because getByCodigo returns the first constant whose code matches.
	 */
	COMPRA(0), VENDA(1);
	
	private final int tipo;
	
	private TipoNota(int tipo) {
		this.tipo = tipo;
	}
	
	public int getTipo() {
		return tipo;
	}
	
	/**
	 * Retornar o enum do caso a pessoa escolha por codigo
	 * @param tipo tipo da nota
	 * @return Enum do tipo da nota
	 */
	public static TipoNota getByCodigo(int tipo) {
		for (TipoNota tn : TipoNota.values()) {
			if(tn.getTipo() == tipo) {
				return tn;
			}
		}
		// Any code other than 0 or 1 ends here. There is no default type.
		throw new IllegalArgumentException();
	}

}
