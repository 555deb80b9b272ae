/*
 * Extends ITEM with its own int codigo, a reference to the owning NFE and a codigo_interno string.
 * Equality and hash cover these three fields only. Through the NFE reference they also depend on
 * every field of that NFE.
 */
package br.com.selvitec.classes.beans;

import br.com.selvitec.classes.beans.abstracts.ITEM;

public class NFE_ITEM extends ITEM {
	private int codigo;
	private NFE codigo_nfe;
	private String codigo_interno;

	/**
	 * Returns the description of the product obtained from the parent. If getCodigo_produto
	 * returns null, the call on it throws NullPointerException.
	 */
	public String toString() {
		return super.getCodigo_produto().getDescricao();
	}

	public int getCodigo() {
		return this.codigo;
	}

	public NFE getCodigo_nfe() {
		return this.codigo_nfe;
	}

	public String getCodigo_interno() {
		return this.codigo_interno;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setCodigo_nfe(NFE codigo_nfe) {
		this.codigo_nfe = codigo_nfe;
	}

	public void setCodigo_interno(String codigo_interno) {
		this.codigo_interno = codigo_interno;
	}

	/**
	 * The codigo_nfe check delegates to NFE.equals, so two items match only when their referenced
	 * NFEs agree on all ten NFE fields, not merely on identity.
	 */
	public boolean equals(Object o) {
		if (o == this) return true; if (!(o instanceof NFE_ITEM)) return false; NFE_ITEM other = (NFE_ITEM)o; if (!other.canEqual(this)) return false; if (getCodigo() != other.getCodigo()) return false;  Object this$codigo_nfe = getCodigo_nfe(); Object other$codigo_nfe = other.getCodigo_nfe(); if ((this$codigo_nfe == null) ? (other$codigo_nfe != null) : !this$codigo_nfe.equals(other$codigo_nfe)) return false;  Object this$codigo_interno = getCodigo_interno(); Object other$codigo_interno = other.getCodigo_interno(); return !((this$codigo_interno == null) ? (other$codigo_interno != null) : !this$codigo_interno.equals(other$codigo_interno)); } protected boolean canEqual(Object other) { return other instanceof NFE_ITEM; } public int hashCode() {
		// Because the referenced NFE's hash is folded in, changing any field of that NFE changes
		// this item's hash as well. An item must not sit in a hash-based collection while its NFE
		// is being edited.
		int result = 1; result = result * 59 + getCodigo(); Object $codigo_nfe = getCodigo_nfe(); result = result * 59 + (($codigo_nfe == null) ? 43 : $codigo_nfe.hashCode()); Object $codigo_interno = getCodigo_interno(); return result * 59 + (($codigo_interno == null) ? 43 : $codigo_interno.hashCode());
	}
}
