/*
 * Extends CaracteristicasP with a mutable codigo_auxiliar string, fixed at construction, and
 * passes codigo and descricao to the parent constructor.
 */
package br.com.selvitec.classes.beans;

import br.com.ixtarex.classes.beans.CaracteristicasP;

public class FinalidadeNFe extends CaracteristicasP {

	private String codigo_auxiliar;

	public FinalidadeNFe(String codigo_auxiliar, int codigo, String descricao) {
		super(codigo, descricao);

		this.codigo_auxiliar = codigo_auxiliar;
	}

	public String getCodigo_auxiliar() {
		return this.codigo_auxiliar;
	}

	public void setCodigo_auxiliar(String codigo_auxiliar) {
		this.codigo_auxiliar = codigo_auxiliar;
	}

	/**
	 * The text form shows only codigo_auxiliar and omits the values handed to the parent.
	 */
	public String toString() {
		return "FinalidadeNFe(codigo_auxiliar=" + getCodigo_auxiliar() + ")";
	}

	/**
	 * Equality and hash read only codigo_auxiliar and never call the parent's equals. Two
	 * instances with the same codigo_auxiliar but different codigo therefore compare equal. A null
	 * codigo_auxiliar hashes to 1*59+43 = 102.
	 */
	public boolean equals(Object o) {
		if (o == this) return true; if (!(o instanceof FinalidadeNFe)) return false; FinalidadeNFe other = (FinalidadeNFe)o; if (!other.canEqual(this)) return false; Object this$codigo_auxiliar = getCodigo_auxiliar(); Object other$codigo_auxiliar = other.getCodigo_auxiliar(); return !((this$codigo_auxiliar == null) ? (other$codigo_auxiliar != null) : !this$codigo_auxiliar.equals(other$codigo_auxiliar)); } protected boolean canEqual(Object other) { return other instanceof FinalidadeNFe; } public int hashCode() {
		int result = 1; Object $codigo_auxiliar = getCodigo_auxiliar(); return result * 59 + (($codigo_auxiliar == null) ? 43 : $codigo_auxiliar.hashCode());
	}
}
