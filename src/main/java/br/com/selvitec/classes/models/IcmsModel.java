/*
 * Holds one immutable set of twenty text values, supplied once through the constructor and read
 * back through getters, with value-based equals, hashCode and toString written out over every
 * field. Because each method Lombok's @Data would generate already exists, and the explicit
 * constructor takes the place of its generated one, the annotation adds nothing beyond what is
 * shown. No field can change after construction, so instances keep a stable hash as map keys or
 * set members. ImpostoModel compares and hashes its icmsModel through the methods defined here.
 */
package br.com.selvitec.classes.models;

import lombok.Data;

@Data
public class IcmsModel {

	/**
	 * Every value is kept as an unparsed String and may be null. Nothing checks its format, so a
	 * number such as "18.00" is stored, compared and hashed as that exact text.
	 */
	private final String CST;
	private final String VBC;
	private final String PICMS;
	private final String VICMS;
	private final String VBCST;
	private final String PICMSST;
	private final String VICMSST;
	private final String VICMSSTDeson;
	private final String MotDesICMSST;
	private final String BCFCP;
	private final String PFCP;
	private final String VFCP;
	private final String BCFCPST;
	private final String PFCPST;
	private final String VFCPST;
	private final String PMVAST;
	private final String PRedBC;
	private final String PRedBCST;
	private final String PCredSN;
	private final String VCredICMSSN;

	/**
	 * Takes the twenty values by position, in the same order the fields are declared. Since every
	 * parameter is a String, swapping two arguments still compiles and silently stores each value
	 * under the wrong field. No argument is validated, so null or empty strings are accepted as
	 * given.
	 */
	public IcmsModel(String CST, String VBC, String PICMS, String VICMS, String VBCST, String PICMSST, String VICMSST, String VICMSSTDeson, String MotDesICMSST, String BCFCP, String PFCP, String VFCP, String BCFCPST, String PFCPST, String VFCPST, String PMVAST, String PRedBC, String PRedBCST, String PCredSN, String VCredICMSSN) {
		this.CST = CST;
		this.VBC = VBC;
		this.PICMS = PICMS;
		this.VICMS = VICMS;
		this.VBCST = VBCST;
		this.PICMSST = PICMSST;
		this.VICMSST = VICMSST;
		this.VICMSSTDeson = VICMSSTDeson;
		this.MotDesICMSST = MotDesICMSST;
		this.BCFCP = BCFCP;
		this.PFCP = PFCP;
		this.VFCP = VFCP;
		this.BCFCPST = BCFCPST;
		this.PFCPST = PFCPST;
		this.VFCPST = VFCPST;
		this.PMVAST = PMVAST;
		this.PRedBC = PRedBC;
		this.PRedBCST = PRedBCST;
		this.PCredSN = PCredSN;
		this.VCredICMSSN = VCredICMSSN;
	}

	/**
	 * Each getter returns its field unchanged. equals, hashCode and toString read the fields
	 * through these getters rather than directly.
	 */
	public String getCST() {
		return this.CST;
	}

	public String getVBC() {
		return this.VBC;
	}

	public String getPICMS() {
		return this.PICMS;
	}

	public String getVICMS() {
		return this.VICMS;
	}

	public String getVBCST() {
		return this.VBCST;
	}

	public String getPICMSST() {
		return this.PICMSST;
	}

	public String getVICMSST() {
		return this.VICMSST;
	}

	public String getVICMSSTDeson() {
		return this.VICMSSTDeson;
	}

	public String getMotDesICMSST() {
		return this.MotDesICMSST;
	}

	public String getBCFCP() {
		return this.BCFCP;
	}

	public String getPFCP() {
		return this.PFCP;
	}

	public String getVFCP() {
		return this.VFCP;
	}

	public String getBCFCPST() {
		return this.BCFCPST;
	}

	public String getPFCPST() {
		return this.PFCPST;
	}

	public String getVFCPST() {
		return this.VFCPST;
	}

	public String getPMVAST() {
		return this.PMVAST;
	}

	public String getPRedBC() {
		return this.PRedBC;
	}

	public String getPRedBCST() {
		return this.PRedBCST;
	}

	public String getPCredSN() {
		return this.PCredSN;
	}

	public String getVCredICMSSN() {
		return this.VCredICMSSN;
	}

	/**
	 * Two instances are equal only when all twenty fields match. The fields are checked in
	 * declaration order, and the method returns false at the first mismatch. Each comparison is
	 * null-safe: two nulls count as equal, null against a non-null value does not, and otherwise
	 * String.equals decides, so "5.0" and "5.00" are different.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		// Rejects null and any object that is not an IcmsModel or a subclass of one, so the cast
		// below cannot fail.
		if (!(o instanceof IcmsModel)) return false;
		IcmsModel other = (IcmsModel)o;
		// Asking the other object's canEqual keeps equality symmetric. If a subclass overrides
		// canEqual to reject plain IcmsModel instances, then a.equals(b) and b.equals(a) are both
		// false.
		if (!other.canEqual(this)) return false;
		Object this$CST = getCST(), other$CST = other.getCST();
		if ((this$CST == null) ? (other$CST != null) : !this$CST.equals(other$CST)) return false;
		Object this$VBC = getVBC(), other$VBC = other.getVBC();
		if ((this$VBC == null) ? (other$VBC != null) : !this$VBC.equals(other$VBC)) return false;
		Object this$PICMS = getPICMS(), other$PICMS = other.getPICMS();
		if ((this$PICMS == null) ? (other$PICMS != null) : !this$PICMS.equals(other$PICMS)) return false;
		Object this$VICMS = getVICMS(), other$VICMS = other.getVICMS();
		if ((this$VICMS == null) ? (other$VICMS != null) : !this$VICMS.equals(other$VICMS)) return false;
		Object this$VBCST = getVBCST(), other$VBCST = other.getVBCST();
		if ((this$VBCST == null) ? (other$VBCST != null) : !this$VBCST.equals(other$VBCST)) return false;
		Object this$PICMSST = getPICMSST(), other$PICMSST = other.getPICMSST();
		if ((this$PICMSST == null) ? (other$PICMSST != null) : !this$PICMSST.equals(other$PICMSST)) return false;
		Object this$VICMSST = getVICMSST(), other$VICMSST = other.getVICMSST();
		if ((this$VICMSST == null) ? (other$VICMSST != null) : !this$VICMSST.equals(other$VICMSST)) return false;
		Object this$VICMSSTDeson = getVICMSSTDeson(), other$VICMSSTDeson = other.getVICMSSTDeson();
		if ((this$VICMSSTDeson == null) ? (other$VICMSSTDeson != null) : !this$VICMSSTDeson.equals(other$VICMSSTDeson))
			return false;
		Object this$MotDesICMSST = getMotDesICMSST(), other$MotDesICMSST = other.getMotDesICMSST();
		if ((this$MotDesICMSST == null) ? (other$MotDesICMSST != null) : !this$MotDesICMSST.equals(other$MotDesICMSST))
			return false;
		Object this$BCFCP = getBCFCP(), other$BCFCP = other.getBCFCP();
		if ((this$BCFCP == null) ? (other$BCFCP != null) : !this$BCFCP.equals(other$BCFCP)) return false;
		Object this$PFCP = getPFCP(), other$PFCP = other.getPFCP();
		if ((this$PFCP == null) ? (other$PFCP != null) : !this$PFCP.equals(other$PFCP)) return false;
		Object this$VFCP = getVFCP(), other$VFCP = other.getVFCP();
		if ((this$VFCP == null) ? (other$VFCP != null) : !this$VFCP.equals(other$VFCP)) return false;
		Object this$BCFCPST = getBCFCPST(), other$BCFCPST = other.getBCFCPST();
		if ((this$BCFCPST == null) ? (other$BCFCPST != null) : !this$BCFCPST.equals(other$BCFCPST)) return false;
		Object this$PFCPST = getPFCPST(), other$PFCPST = other.getPFCPST();
		if ((this$PFCPST == null) ? (other$PFCPST != null) : !this$PFCPST.equals(other$PFCPST)) return false;
		Object this$VFCPST = getVFCPST(), other$VFCPST = other.getVFCPST();
		if ((this$VFCPST == null) ? (other$VFCPST != null) : !this$VFCPST.equals(other$VFCPST)) return false;
		Object this$PMVAST = getPMVAST(), other$PMVAST = other.getPMVAST();
		if ((this$PMVAST == null) ? (other$PMVAST != null) : !this$PMVAST.equals(other$PMVAST)) return false;
		Object this$PRedBC = getPRedBC(), other$PRedBC = other.getPRedBC();
		if ((this$PRedBC == null) ? (other$PRedBC != null) : !this$PRedBC.equals(other$PRedBC)) return false;
		Object this$PRedBCST = getPRedBCST(), other$PRedBCST = other.getPRedBCST();
		if ((this$PRedBCST == null) ? (other$PRedBCST != null) : !this$PRedBCST.equals(other$PRedBCST)) return false;
		Object this$PCredSN = getPCredSN(), other$PCredSN = other.getPCredSN();
		if ((this$PCredSN == null) ? (other$PCredSN != null) : !this$PCredSN.equals(other$PCredSN)) return false;
		Object this$VCredICMSSN = getVCredICMSSN(), other$VCredICMSSN = other.getVCredICMSSN();
		// The last field's result is returned directly instead of through another early exit. The
		// double negation yields true only when this final pair also matches.
		return !((this$VCredICMSSN == null) ? (other$VCredICMSSN != null) : !this$VCredICMSSN.equals(other$VCredICMSSN));
	}

	/**
	 * Returns true for any IcmsModel, including subclasses. A subclass with extra fields can
	 * override it to narrow equality.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof IcmsModel;
	}

	/**
	 * Combines the field hashes in declaration order as result = result * 59 + h, starting from 1
	 * and using 43 for a null field, so objects that are equal always hash alike. For example,
	 * with CST null the first step gives 1 * 59 + 43 = 102, and with VBC also null the next gives
	 * 102 * 59 + 43 = 6061. Over twenty fields the int products wrap on overflow without any
	 * error, so the result can be negative.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		Object $CST = getCST();
		result = result * 59 + (($CST == null) ? 43 : $CST.hashCode());
		Object $VBC = getVBC();
		result = result * 59 + (($VBC == null) ? 43 : $VBC.hashCode());
		Object $PICMS = getPICMS();
		result = result * 59 + (($PICMS == null) ? 43 : $PICMS.hashCode());
		Object $VICMS = getVICMS();
		result = result * 59 + (($VICMS == null) ? 43 : $VICMS.hashCode());
		Object $VBCST = getVBCST();
		result = result * 59 + (($VBCST == null) ? 43 : $VBCST.hashCode());
		Object $PICMSST = getPICMSST();
		result = result * 59 + (($PICMSST == null) ? 43 : $PICMSST.hashCode());
		Object $VICMSST = getVICMSST();
		result = result * 59 + (($VICMSST == null) ? 43 : $VICMSST.hashCode());
		Object $VICMSSTDeson = getVICMSSTDeson();
		result = result * 59 + (($VICMSSTDeson == null) ? 43 : $VICMSSTDeson.hashCode());
		Object $MotDesICMSST = getMotDesICMSST();
		result = result * 59 + (($MotDesICMSST == null) ? 43 : $MotDesICMSST.hashCode());
		Object $BCFCP = getBCFCP();
		result = result * 59 + (($BCFCP == null) ? 43 : $BCFCP.hashCode());
		Object $PFCP = getPFCP();
		result = result * 59 + (($PFCP == null) ? 43 : $PFCP.hashCode());
		Object $VFCP = getVFCP();
		result = result * 59 + (($VFCP == null) ? 43 : $VFCP.hashCode());
		Object $BCFCPST = getBCFCPST();
		result = result * 59 + (($BCFCPST == null) ? 43 : $BCFCPST.hashCode());
		Object $PFCPST = getPFCPST();
		result = result * 59 + (($PFCPST == null) ? 43 : $PFCPST.hashCode());
		Object $VFCPST = getVFCPST();
		result = result * 59 + (($VFCPST == null) ? 43 : $VFCPST.hashCode());
		Object $PMVAST = getPMVAST();
		result = result * 59 + (($PMVAST == null) ? 43 : $PMVAST.hashCode());
		Object $PRedBC = getPRedBC();
		result = result * 59 + (($PRedBC == null) ? 43 : $PRedBC.hashCode());
		Object $PRedBCST = getPRedBCST();
		result = result * 59 + (($PRedBCST == null) ? 43 : $PRedBCST.hashCode());
		Object $PCredSN = getPCredSN();
		result = result * 59 + (($PCredSN == null) ? 43 : $PCredSN.hashCode());
		Object $VCredICMSSN = getVCredICMSSN();
		result = result * 59 + (($VCredICMSSN == null) ? 43 : $VCredICMSSN.hashCode());
		return result;
	}

	/**
	 * Lists every field in declaration order as name=value inside IcmsModel(...), and null fields
	 * print as the text null. Nothing is masked, so every value appears in any log that prints the
	 * object.
	 */
	@Override
	public String toString() {
		return "IcmsModel(CST=" + getCST() + ", VBC=" + getVBC() + ", PICMS=" + getPICMS() + ", VICMS=" + getVICMS() + ", VBCST=" + getVBCST() + ", PICMSST=" + getPICMSST() + ", VICMSST=" + getVICMSST() + ", VICMSSTDeson=" + getVICMSSTDeson() + ", MotDesICMSST=" + getMotDesICMSST() + ", BCFCP=" + getBCFCP() + ", PFCP=" + getPFCP() + ", VFCP=" + getVFCP() + ", BCFCPST=" + getBCFCPST() + ", PFCPST=" + getPFCPST() + ", VFCPST=" + getVFCPST() + ", PMVAST=" + getPMVAST() + ", PRedBC=" + getPRedBC() + ", PRedBCST=" + getPRedBCST() + ", PCredSN=" + getPCredSN() + ", VCredICMSSN=" + getVCredICMSSN() + ")";
	}
}
