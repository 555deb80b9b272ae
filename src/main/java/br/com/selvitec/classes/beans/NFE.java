/*
 * Extends NOTA with ten mutable properties, one int and nine strings, each exposed through a plain
 * getter and setter. No setter validates its input, so any string including null may be stored.
 * Equality, hash and text form are built from these ten fields only, in declaration order, and
 * ignore whatever NOTA holds. Because every field is mutable, an instance's hash changes whenever
 * a setter changes a value.
 */
package br.com.selvitec.classes.beans;

import br.com.selvitec.classes.beans.abstracts.NOTA;

public class NFE extends NOTA {

	/**
	 * As a primitive it defaults to 0 when never set and is compared by value rather than
	 * null-checked.
	 */
	private int codigo;
	private String modelonfe;
	private String tpemis;
	private String tpamb;
	private String tpnfe;
	private String finNFe;
	private String refnfe;
	private String motivo_nfe;
	private String mod_frete;
	private String protocolo;

	public int getCodigo() {
		return this.codigo;
	}

	public String getModelonfe() {
		return this.modelonfe;
	}

	public String getTpemis() {
		return this.tpemis;
	}

	public String getTpamb() {
		return this.tpamb;
	}

	public String getTpnfe() {
		return this.tpnfe;
	}

	public String getFinNFe() {
		return this.finNFe;
	}

	public String getRefnfe() {
		return this.refnfe;
	}

	public String getMotivo_nfe() {
		return this.motivo_nfe;
	}

	public String getMod_frete() {
		return this.mod_frete;
	}

	public String getProtocolo() {
		return this.protocolo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setModelonfe(String modelonfe) {
		this.modelonfe = modelonfe;
	}

	public void setTpemis(String tpemis) {
		this.tpemis = tpemis;
	}

	public void setTpamb(String tpamb) {
		this.tpamb = tpamb;
	}

	public void setTpnfe(String tpnfe) {
		this.tpnfe = tpnfe;
	}

	public void setFinNFe(String finNFe) {
		this.finNFe = finNFe;
	}

	public void setRefnfe(String refnfe) {
		this.refnfe = refnfe;
	}

	public void setMotivo_nfe(String motivo_nfe) {
		this.motivo_nfe = motivo_nfe;
	}

	public void setMod_frete(String mod_frete) {
		this.mod_frete = mod_frete;
	}

	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}

	/**
	 * Prints the ten fields of this class in declaration order, with null shown as "null". Data
	 * held by NOTA is not included, so two objects that differ only in inherited state print the
	 * same.
	 */
	public String toString() {
		return "NFE(codigo=" + getCodigo() + ", modelonfe=" + getModelonfe() + ", tpemis=" + getTpemis() + ", tpamb=" + getTpamb() + ", tpnfe=" + getTpnfe() + ", finNFe=" + getFinNFe() + ", refnfe=" + getRefnfe() + ", motivo_nfe=" + getMotivo_nfe() + ", mod_frete=" + getMod_frete() + ", protocolo=" + getProtocolo() + ")";
	}

	/**
	 * Compares codigo first with a plain int test, then each string field in declaration order,
	 * and returns false at the first mismatch. A pair of nulls counts as a match. NOTA state takes
	 * no part, and the other object's canEqual must also accept this one.
	 */
	public boolean equals(Object o) {
		if (o == this) return true; if (!(o instanceof NFE)) return false; NFE other = (NFE)o; if (!other.canEqual(this)) return false; if (getCodigo() != other.getCodigo()) return false;  Object this$modelonfe = getModelonfe(); Object other$modelonfe = other.getModelonfe(); if ((this$modelonfe == null) ? (other$modelonfe != null) : !this$modelonfe.equals(other$modelonfe)) return false;  Object this$tpemis = getTpemis(); Object other$tpemis = other.getTpemis(); if ((this$tpemis == null) ? (other$tpemis != null) : !this$tpemis.equals(other$tpemis)) return false;  Object this$tpamb = getTpamb(); Object other$tpamb = other.getTpamb(); if ((this$tpamb == null) ? (other$tpamb != null) : !this$tpamb.equals(other$tpamb)) return false;  Object this$tpnfe = getTpnfe(); Object other$tpnfe = other.getTpnfe(); if ((this$tpnfe == null) ? (other$tpnfe != null) : !this$tpnfe.equals(other$tpnfe)) return false;  Object this$finNFe = getFinNFe(); Object other$finNFe = other.getFinNFe(); if ((this$finNFe == null) ? (other$finNFe != null) : !this$finNFe.equals(other$finNFe)) return false;  Object this$refnfe = getRefnfe(); Object other$refnfe = other.getRefnfe(); if ((this$refnfe == null) ? (other$refnfe != null) : !this$refnfe.equals(other$refnfe)) return false;  Object this$motivo_nfe = getMotivo_nfe(); Object other$motivo_nfe = other.getMotivo_nfe(); if ((this$motivo_nfe == null) ? (other$motivo_nfe != null) : !this$motivo_nfe.equals(other$motivo_nfe)) return false;  Object this$mod_frete = getMod_frete(); Object other$mod_frete = other.getMod_frete(); if ((this$mod_frete == null) ? (other$mod_frete != null) : !this$mod_frete.equals(other$mod_frete)) return false;  Object this$protocolo = getProtocolo(); Object other$protocolo = other.getProtocolo(); return !((this$protocolo == null) ? (other$protocolo != null) : !this$protocolo.equals(other$protocolo)); } protected boolean canEqual(Object other) { return other instanceof NFE; } public int hashCode() {
		// The hash starts at 1 and, for each field in turn, multiplies by 59 and adds the field's
		// hash, or 43 for a null string. With codigo 0 and every string null, the first steps are
		// 1*59+0 = 59, then 59*59+43 = 3524, and so on. The int arithmetic wraps silently on
		// overflow, so negative results are normal.
		int result = 1; result = result * 59 + getCodigo(); Object $modelonfe = getModelonfe(); result = result * 59 + (($modelonfe == null) ? 43 : $modelonfe.hashCode()); Object $tpemis = getTpemis(); result = result * 59 + (($tpemis == null) ? 43 : $tpemis.hashCode()); Object $tpamb = getTpamb(); result = result * 59 + (($tpamb == null) ? 43 : $tpamb.hashCode()); Object $tpnfe = getTpnfe(); result = result * 59 + (($tpnfe == null) ? 43 : $tpnfe.hashCode()); Object $finNFe = getFinNFe(); result = result * 59 + (($finNFe == null) ? 43 : $finNFe.hashCode()); Object $refnfe = getRefnfe(); result = result * 59 + (($refnfe == null) ? 43 : $refnfe.hashCode()); Object $motivo_nfe = getMotivo_nfe(); result = result * 59 + (($motivo_nfe == null) ? 43 : $motivo_nfe.hashCode()); Object $mod_frete = getMod_frete(); result = result * 59 + (($mod_frete == null) ? 43 : $mod_frete.hashCode()); Object $protocolo = getProtocolo(); return result * 59 + (($protocolo == null) ? 43 : $protocolo.hashCode());
	}
}
