/*
 * Carries a mutable codigo_auxiliar string alongside the codigo and descricao the constructor
 * hands to CaracteristicasP.
 */
package br.com.selvitec.classes.beans;

import br.com.ixtarex.classes.beans.CaracteristicasP;

public class ModFrete extends CaracteristicasP {

	private String codigo_auxiliar;

	public ModFrete(String codigo_auxiliar, int codigo, String descricao) {
		super(codigo, descricao);

		this.codigo_auxiliar = codigo_auxiliar;
	}

	public String getCodigo_auxiliar() {
		return this.codigo_auxiliar;
	}

	public void setCodigo_auxiliar(String codigo_auxiliar) {
		this.codigo_auxiliar = codigo_auxiliar;
	}

	public String toString() {
		return "ModFrete(codigo_auxiliar=" + getCodigo_auxiliar() + ")";
	}

	/**
	 * Identity for equals and hashCode comes from codigo_auxiliar alone, so changing it through
	 * the setter changes both. An instance stored in a hash-based collection must not be updated
	 * that way.
	 */
	public boolean equals(Object o) {
		if (o == this) return true; if (!(o instanceof ModFrete)) return false; ModFrete other = (ModFrete)o; if (!other.canEqual(this)) return false; Object this$codigo_auxiliar = getCodigo_auxiliar(); Object other$codigo_auxiliar = other.getCodigo_auxiliar(); return !((this$codigo_auxiliar == null) ? (other$codigo_auxiliar != null) : !this$codigo_auxiliar.equals(other$codigo_auxiliar)); } protected boolean canEqual(Object other) { return other instanceof ModFrete; } public int hashCode() {
		int result = 1; Object $codigo_auxiliar = getCodigo_auxiliar(); return result * 59 + (($codigo_auxiliar == null) ? 43 : $codigo_auxiliar.hashCode());
	}
}
