/*
 * Holds four immutable text values passed once to the constructor. equals, hashCode and toString
 * compare, hash and print all four in declaration order, in the same way as IcmsModel.
 */
package br.com.selvitec.classes.models;

import lombok.Data;

@Data
public class IpiModel {

	private final String CST;
	private final String VBC;
	private final String PIPI;
	private final String VIPI;

	/**
	 * The second parameter is named VBIPI but is stored in VBC, so getVBC returns whatever was
	 * passed in that position. No argument is checked, and nulls are kept as given.
	 */
	public IpiModel(String CST, String VBIPI, String PIPI, String VIPI) {
		this.CST = CST;
		this.VBC = VBIPI;
		this.PIPI = PIPI;
		this.VIPI = VIPI;
	}

	public String getCST() {
		return this.CST;
	}

	public String getVBC() {
		return this.VBC;
	}

	public String getPIPI() {
		return this.PIPI;
	}

	public String getVIPI() {
		return this.VIPI;
	}

	/**
	 * Compares field by field and is null-safe: two nulls match, but null against a value does
	 * not. Calling canEqual on the other object keeps the relation symmetric when subclasses are
	 * involved.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof IpiModel)) return false;
		IpiModel other = (IpiModel)o;
		if (!other.canEqual(this)) return false;
		Object this$CST = getCST(), other$CST = other.getCST();
		if ((this$CST == null) ? (other$CST != null) : !this$CST.equals(other$CST)) return false;
		Object this$VBC = getVBC(), other$VBC = other.getVBC();
		if ((this$VBC == null) ? (other$VBC != null) : !this$VBC.equals(other$VBC)) return false;
		Object this$PIPI = getPIPI(), other$PIPI = other.getPIPI();
		if ((this$PIPI == null) ? (other$PIPI != null) : !this$PIPI.equals(other$PIPI)) return false;
		Object this$VIPI = getVIPI(), other$VIPI = other.getVIPI();
		return !((this$VIPI == null) ? (other$VIPI != null) : !this$VIPI.equals(other$VIPI));
	}

	protected boolean canEqual(Object other) {
		return other instanceof IpiModel;
	}

	/**
	 * With all four fields null the result is 1 * 59 + 43 = 102, then 6061, then 357642, then
	 * 21100921. A non-null field contributes its String hashCode in place of 43.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		Object $CST = getCST();
		result = result * 59 + (($CST == null) ? 43 : $CST.hashCode());
		Object $VBC = getVBC();
		result = result * 59 + (($VBC == null) ? 43 : $VBC.hashCode());
		Object $PIPI = getPIPI();
		result = result * 59 + (($PIPI == null) ? 43 : $PIPI.hashCode());
		Object $VIPI = getVIPI();
		result = result * 59 + (($VIPI == null) ? 43 : $VIPI.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "IpiModel(CST=" + getCST() + ", VBC=" + getVBC() + ", PIPI=" + getPIPI() + ", VIPI=" + getVIPI() + ")";
	}
}
