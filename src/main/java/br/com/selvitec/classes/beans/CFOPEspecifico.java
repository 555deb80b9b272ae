/*
 * Pairs one CFOPContrapartida with one CSTContrapartida in a mutable holder whose equality, hash
 * and text form are built from both references. Either setter may replace its reference at any
 * time, and null is accepted. In comparisons null counts as a value, so two holders with both
 * fields null are equal.
 */
package br.com.selvitec.classes.beans;

public class CFOPEspecifico {

	private CFOPContrapartida cfopContrapartida;
	private CSTContrapartida cstContrapartida;

	public CFOPContrapartida getCfopContrapartida() {
		return this.cfopContrapartida;
	}

	public CSTContrapartida getCstContrapartida() {
		return this.cstContrapartida;
	}

	public void setCfopContrapartida(CFOPContrapartida cfopContrapartida) {
		this.cfopContrapartida = cfopContrapartida;
	}

	public void setCstContrapartida(CSTContrapartida cstContrapartida) {
		this.cstContrapartida = cstContrapartida;
	}

	/**
	 * Two holders are equal when each field pair is either both null or equal by the field's own
	 * equals, and the other side's canEqual accepts this object.
	 */
	public boolean equals(Object o) {
		// canEqual is asked of the other object so that a subclass overriding it can refuse
		// equality in both directions. hashCode folds the two field hashes with multiplier 59 and
		// uses 43 for null; with both fields null it gives (1*59+43)*59+43 = 6061.
		if (o == this) return true; if (!(o instanceof CFOPEspecifico)) return false; CFOPEspecifico other = (CFOPEspecifico)o; if (!other.canEqual(this)) return false; Object this$cfopContrapartida = getCfopContrapartida(); Object other$cfopContrapartida = other.getCfopContrapartida(); if ((this$cfopContrapartida == null) ? (other$cfopContrapartida != null) : !this$cfopContrapartida.equals(other$cfopContrapartida)) return false;  Object this$cstContrapartida = getCstContrapartida(); Object other$cstContrapartida = other.getCstContrapartida(); return !((this$cstContrapartida == null) ? (other$cstContrapartida != null) : !this$cstContrapartida.equals(other$cstContrapartida)); } protected boolean canEqual(Object other) { return other instanceof CFOPEspecifico; } public int hashCode() { int result = 1; Object $cfopContrapartida = getCfopContrapartida(); result = result * 59 + (($cfopContrapartida == null) ? 43 : $cfopContrapartida.hashCode()); Object $cstContrapartida = getCstContrapartida(); return result * 59 + (($cstContrapartida == null) ? 43 : $cstContrapartida.hashCode()); } public String toString() {
		return "CFOPEspecifico(cfopContrapartida=" + getCfopContrapartida() + ", cstContrapartida=" + getCstContrapartida() + ")";
	}
}
