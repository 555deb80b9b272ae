/*
 * Groups four nested models into one mutable holder. Its fields start as null and are filled
 * through setters in any order. Equality, hashing and toString delegate to the nested objects, so
 * two holders are equal only when each pair of nested models is either null together or equal by
 * its own equals.
 */
package br.com.selvitec.classes.models;

import lombok.Data;

@Data
public class ImpostoModel {

	/**
	 * No field is required, and any of them may stay null for the life of the object.
	 */
	private IcmsModel icmsModel;
	private PisModel pisModel;
	private CofinsModel cofinsModel;
	private IpiModel ipiModel;

	public IcmsModel getIcmsModel() {
		return this.icmsModel;
	}

	public PisModel getPisModel() {
		return this.pisModel;
	}

	public CofinsModel getCofinsModel() {
		return this.cofinsModel;
	}

	public IpiModel getIpiModel() {
		return this.ipiModel;
	}

	public void setIcmsModel(IcmsModel icmsModel) {
		this.icmsModel = icmsModel;
	}

	public void setPisModel(PisModel pisModel) {
		this.pisModel = pisModel;
	}

	public void setCofinsModel(CofinsModel cofinsModel) {
		this.cofinsModel = cofinsModel;
	}

	public void setIpiModel(IpiModel ipiModel) {
		this.ipiModel = ipiModel;
	}

	/**
	 * Because equality and hashing read fields that setters can replace, calling a setter on an
	 * instance already held in a HashSet, or used as a HashMap key, changes its hash and can make
	 * it unreachable there.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof ImpostoModel)) return false;
		ImpostoModel other = (ImpostoModel)o;
		if (!other.canEqual(this)) return false;
		Object this$icmsModel = getIcmsModel(), other$icmsModel = other.getIcmsModel();
		if ((this$icmsModel == null) ? (other$icmsModel != null) : !this$icmsModel.equals(other$icmsModel)) return false;
		Object this$pisModel = getPisModel(), other$pisModel = other.getPisModel();
		if ((this$pisModel == null) ? (other$pisModel != null) : !this$pisModel.equals(other$pisModel)) return false;
		Object this$cofinsModel = getCofinsModel(), other$cofinsModel = other.getCofinsModel();
		if ((this$cofinsModel == null) ? (other$cofinsModel != null) : !this$cofinsModel.equals(other$cofinsModel)) return false;
		Object this$ipiModel = getIpiModel(), other$ipiModel = other.getIpiModel();
		return !((this$ipiModel == null) ? (other$ipiModel != null) : !this$ipiModel.equals(other$ipiModel));
	}

	protected boolean canEqual(Object other) {
		return other instanceof ImpostoModel;
	}

	/**
	 * Uses the same 59 and 43 scheme as IcmsModel. With all four fields null the steps give 102,
	 * 6061, 357642 and finally 21100921; a set field contributes its own hashCode instead of 43.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		Object $icmsModel = getIcmsModel();
		result = result * 59 + (($icmsModel == null) ? 43 : $icmsModel.hashCode());
		Object $pisModel = getPisModel();
		result = result * 59 + (($pisModel == null) ? 43 : $pisModel.hashCode());
		Object $cofinsModel = getCofinsModel();
		result = result * 59 + (($cofinsModel == null) ? 43 : $cofinsModel.hashCode());
		Object $ipiModel = getIpiModel();
		result = result * 59 + (($ipiModel == null) ? 43 : $ipiModel.hashCode());
		return result;
	}

	/**
	 * Each nested model prints through its own toString, and an unset one prints as null.
	 */
	@Override
	public String toString() {
		return "ImpostoModel(icmsModel=" + getIcmsModel() + ", pisModel=" + getPisModel() + ", cofinsModel=" + getCofinsModel() + ", ipiModel=" + getIpiModel() + ")";
	}
}
