/*
 * Turns one item of a parsed NF-e document into an NFE_ITEM_COMPRA purchase-item bean. getImposto
 * walks the item's tax elements and hands the ICMS, PIS, COFINS and IPI groups to one mapper each,
 * which yields a model of plain strings with "0.00" wherever a value is missing.
 * createItemCompraModel copies the product fields, parses those strings into BigDecimal and then
 * calls completaRegraTributacaoItem. That method swaps the note's CFOP and CST for counterpart
 * values found through the DAOs, and asks the user in a dialog when no CFOP rule exists. Every
 * method is static and keeps no state between calls.
 */
package br.com.selvitec.classes.utils;

import static br.com.biblioteca.Biblioteca.verifica;

import br.com.selvitec.classes.beans.CFOPContrapartida;
import br.com.selvitec.classes.beans.CFOPEspecifico;
import br.com.selvitec.classes.beans.CSTContrapartida;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.dao.CFOPCSTEspecificoDAO;
import br.com.selvitec.classes.dao.CFOPContrapartidaDAO;
import br.com.selvitec.classes.dao.CSTContrapartidaDAO;
import br.com.selvitec.classes.models.CofinsModel;
import br.com.selvitec.classes.models.IcmsModel;
import br.com.selvitec.classes.models.ImpostoModel;
import br.com.selvitec.classes.models.IpiModel;
import br.com.selvitec.classes.models.PisModel;
import br.com.selvitec.envinfe.TIpi;
import br.com.selvitec.envinfe.TNFe;
import br.com.selvitec.envinfe.TNFe.InfNFe.Det.Imposto.COFINS;
import br.com.selvitec.envinfe.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.selvitec.envinfe.TNFe.InfNFe.Det.Imposto.PIS;
import br.com.selvitec.envinfe.TNFe.InfNFe.Det.Imposto.PISST;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.UnidadeMedida;
import br.com.ixtarex.classes.dao.CfopDAO;
import br.com.ixtarex.classes.dao.UnidadeMedidaDAO;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.bind.JAXBElement;

/**
 * Holder of static conversion methods only; nothing is instantiated, cached or shared between
 * calls.
 */
public class NFeItemCompraFactory {

	/**
	 * Maps whichever ICMS group is filled to an IcmsModel of twenty strings. Groups are tested in
	 * the order 00, 10, 20, 60, 51, 70, 90, SN900, 30, 40, 61, SN101, SN102, SN201, SN202, SN500,
	 * and the first one present wins. Every absent value becomes "0.00" so the BigDecimal parsing
	 * in createItemCompraModel never receives null.
	 */
	private static IcmsModel getIcmsModel(ICMS icms) {

		if (verifica(icms.getICMS00()).isPresent()) {
			// ICMS00 passes its base, rate, ICMS amount and FCP rate and value; every ST,
			// reduction and credit slot is the literal zero.
			return new IcmsModel(
					verifica(icms.getICMS00().getCST()).orElse("00"),
					verifica(icms.getICMS00().getVBC()).orElse("0.00"),
					verifica(icms.getICMS00().getPICMS()).orElse("0.00"),
					verifica(icms.getICMS00().getVICMS()).orElse("0.00"), "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					verifica(icms.getICMS00().getPFCP()).orElse("0.00"),
					verifica(icms.getICMS00().getVFCP()).orElse("0.00"), "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00");

		} else if (verifica(icms.getICMS10()).isPresent()) {
			// ICMS10 adds the whole ST set to the ICMS00 fields: ST base, rate and amount,
			// desonerated ST value and its reason, FCP ST rate and value, MVA and the ST base
			// reduction.
			return new IcmsModel(verifica(icms.getICMS10().getCST()).orElse("00"),
					verifica(icms.getICMS10().getVBC()).orElse("0.00"),
					verifica(icms.getICMS10().getPICMS()).orElse("0.00"),
					verifica(icms.getICMS10().getVICMS()).orElse("0.00"),
					verifica(icms.getICMS10().getVBCST()).orElse("0.00"),
					verifica(icms.getICMS10().getPICMSST()).orElse("0.00"),
					verifica(icms.getICMS10().getVICMSST()).orElse("0.00"),
					verifica(icms.getICMS10().getVICMSSTDeson()).orElse("0.00"),
					verifica(icms.getICMS10().getMotDesICMSST()).orElse("0.00"), "0.00",
					verifica(icms.getICMS10().getPFCP()).orElse("0.00"),
					verifica(icms.getICMS10().getVFCP()).orElse("0.00"), "0.00",
					verifica(icms.getICMS10().getPFCPST()).orElse("0.00"),
					verifica(icms.getICMS10().getVFCPST()).orElse("0.00"),
					verifica(icms.getICMS10().getPMVAST()).orElse("0.00"), "0.00",
					verifica(icms.getICMS10().getPRedBCST()).orElse("0.00"), "0.00", "0.00");
		} else if (verifica(icms.getICMS20()).isPresent()) {
			// ICMS20 matches ICMS00 plus the base reduction percentage, which
			// createItemCompraModel stores through getPRedBC as redBase.
			return new IcmsModel(verifica(icms.getICMS20().getCST()).orElse("00"),
					verifica(icms.getICMS20().getVBC()).orElse("0.00"),
					verifica(icms.getICMS20().getPICMS()).orElse("0.00"),
					verifica(icms.getICMS20().getVICMS()).orElse("0.00"), "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					verifica(icms.getICMS20().getPFCP()).orElse("0.00"),
					verifica(icms.getICMS20().getVFCP()).orElse("0.00"), "0.00", "0.00", "0.00", "0.00",
					verifica(icms.getICMS20().getPRedBC()).orElse("0.00"), "0.00", "0.00", "0.00");
		} else if (verifica(icms.getICMS60()).isPresent()) {
			// Only the CST is kept for ICMS60, with "60" if it is missing; no base or amount is
			// read from the group.
			return new IcmsModel(verifica(icms.getICMS60().getCST()).orElse("60"),
					"0.00", "0.00",
					"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00");
		} else if (verifica(icms.getICMS51()).isPresent()) {
			// ICMS51 passes the same fields as ICMS20: base, rate, amount, FCP rate and value, and
			// pRedBC.
			return new IcmsModel(verifica(icms.getICMS51().getCST()).orElse("00"),
					verifica(icms.getICMS51().getVBC()).orElse("0.00"),
					verifica(icms.getICMS51().getPICMS()).orElse("0.00"),
					verifica(icms.getICMS51().getVICMS()).orElse("0.00"),
					"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", 
					verifica(icms.getICMS51().getPFCP()).orElse("0.00"),
					verifica(icms.getICMS51().getVFCP()).orElse("0.00"),
					"0.00", "0.00", "0.00", "0.00", 
					verifica(icms.getICMS51().getPRedBC()).orElse("0.00"),
					"0.00", "0.00", "0.00"
					);

		} else if (verifica(icms.getICMS70()).isPresent()) {
			// ICMS70 combines the ICMS20 fields with the full ICMS10 ST set, so both pRedBC and
			// pRedBCST come through.
			return new IcmsModel(verifica(icms.getICMS70().getCST()).orElse("00"),
					verifica(icms.getICMS70().getVBC()).orElse("0.00"),
					verifica(icms.getICMS70().getPICMS()).orElse("0.00"),
					verifica(icms.getICMS70().getVICMS()).orElse("0.00"),
					verifica(icms.getICMS70().getVBCST()).orElse("0.00"),
					verifica(icms.getICMS70().getPICMSST()).orElse("0.00"),
					verifica(icms.getICMS70().getVICMSST()).orElse("0.00"),
					verifica(icms.getICMS70().getVICMSSTDeson()).orElse("0.00"),
					verifica(icms.getICMS70().getMotDesICMSST()).orElse("0.00"), "0.00",
					verifica(icms.getICMS70().getPFCP()).orElse("0.00"),
					verifica(icms.getICMS70().getVFCP()).orElse("0.00"), "0.00",
					verifica(icms.getICMS70().getPFCPST()).orElse("0.00"),
					verifica(icms.getICMS70().getVFCPST()).orElse("0.00"),
					verifica(icms.getICMS70().getPMVAST()).orElse("0.00"),
					verifica(icms.getICMS70().getPRedBC()).orElse("0.00"),
					verifica(icms.getICMS70().getPRedBCST()).orElse("0.00"), "0.00", "0.00");
		} else if (verifica(icms.getICMS90()).isPresent()) {
			// ICMS90 passes exactly the same fields as ICMS70.
			return new IcmsModel(verifica(icms.getICMS90().getCST()).orElse("00"),
					verifica(icms.getICMS90().getVBC()).orElse("0.00"),
					verifica(icms.getICMS90().getPICMS()).orElse("0.00"),
					verifica(icms.getICMS90().getVICMS()).orElse("0.00"),
					verifica(icms.getICMS90().getVBCST()).orElse("0.00"),
					verifica(icms.getICMS90().getPICMSST()).orElse("0.00"),
					verifica(icms.getICMS90().getVICMSST()).orElse("0.00"),
					verifica(icms.getICMS90().getVICMSSTDeson()).orElse("0.00"),
					verifica(icms.getICMS90().getMotDesICMSST()).orElse("0.00"), "0.00",
					verifica(icms.getICMS90().getPFCP()).orElse("0.00"),
					verifica(icms.getICMS90().getVFCP()).orElse("0.00"), "0.00",
					verifica(icms.getICMS90().getPFCPST()).orElse("0.00"),
					verifica(icms.getICMS90().getVFCPST()).orElse("0.00"),
					verifica(icms.getICMS90().getPMVAST()).orElse("0.00"),
					verifica(icms.getICMS90().getPRedBC()).orElse("0.00"),
					verifica(icms.getICMS90().getPRedBCST()).orElse("0.00"), "0.00", "0.00");
		} else if (verifica(icms.getICMSSN900()).isPresent()) {
			// For Simples Nacional groups the CSOSN fills the CST slot, so later padding and the
			// rule lookups treat it like a CST. SN900 passes the own and ST amounts, both
			// reductions, and the credit rate and value in the last two slots.
			return new IcmsModel(verifica(icms.getICMSSN900().getCSOSN()).orElse("00"),
					verifica(icms.getICMSSN900().getVBC()).orElse("0.00"),
					verifica(icms.getICMSSN900().getPICMS()).orElse("0.00"),
					verifica(icms.getICMSSN900().getVICMS()).orElse("0.00"),
					verifica(icms.getICMSSN900().getVBCST()).orElse("0.00"),
					verifica(icms.getICMSSN900().getPICMSST()).orElse("0.00"),
					verifica(icms.getICMSSN900().getVICMSST()).orElse("0.00"), "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", verifica(icms.getICMSSN900().getPFCPST()).orElse("0.00"),
					verifica(icms.getICMSSN900().getVFCPST()).orElse("0.00"),
					verifica(icms.getICMSSN900().getPMVAST()).orElse("0.00"),
					verifica(icms.getICMSSN900().getPRedBC()).orElse("0.00"),
					verifica(icms.getICMSSN900().getPRedBCST()).orElse("0.00"),
					verifica(icms.getICMSSN900().getPCredSN()).orElse("0.00"),
					verifica(icms.getICMSSN900().getVCredICMSSN()).orElse("0.00"));
		} else if (verifica(icms.getICMS30()).isPresent()) {
			// ICMS30 has no ICMS on the operation itself, so base, rate and amount stay zero; only
			// the ST, FCP ST, MVA and ST reduction values come through.
			return new IcmsModel(verifica(icms.getICMS30().getCST()).orElse("30"), "0.00", "0.00", "0.00",
					verifica(icms.getICMS30().getVBCST()).orElse("0.00"),
					verifica(icms.getICMS30().getPICMSST()).orElse("0.00"),
					verifica(icms.getICMS30().getVICMSST()).orElse("0.00"), "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					verifica(icms.getICMS30().getPFCPST()).orElse("0.00"),
					verifica(icms.getICMS30().getVFCPST()).orElse("0.00"),
					verifica(icms.getICMS30().getPMVAST()).orElse("0.00"), "0.00",
					verifica(icms.getICMS30().getPRedBCST()).orElse("0.00"), "0.00", "0.00");
		} else if (verifica(icms.getICMS40()).isPresent()) {
			// CST 40, 41 and 50 carry no amount that the item keeps, nor do 61, 102 and 500 below.
			return new IcmsModel(verifica(icms.getICMS40().getCST()).orElse("40"), "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00");
		} else if (verifica(icms.getICMS61()).isPresent()) {
			// Only the CST is kept for ICMS61, with "61" if it is missing.
			return new IcmsModel(verifica(icms.getICMS61().getCST()).orElse("61"), "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00");
		} else if (verifica(icms.getICMSSN101()).isPresent()) {
			// SN101 keeps its CSOSN and fills only the last two slots, with the SN credit rate and
			// value.
			return new IcmsModel(verifica(icms.getICMSSN101().getCSOSN()).orElse("101"), "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					verifica(icms.getICMSSN101().getPCredSN()).orElse("0.00"),
					verifica(icms.getICMSSN101().getVCredICMSSN()).orElse("0.00"));
		} else if (verifica(icms.getICMSSN102()).isPresent()) {
			// Only the CSOSN is kept for SN102, with "102" if it is missing.
			return new IcmsModel(verifica(icms.getICMSSN102().getCSOSN()).orElse("102"), "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00");
		} else if (verifica(icms.getICMSSN201()).isPresent()) {
			// SN201 passes the ST set (base, rate, amount, FCP ST, MVA, ST reduction) plus the SN
			// credit rate and value.
			return new IcmsModel(verifica(icms.getICMSSN201().getCSOSN()).orElse("201"), "0.00", "0.00", "0.00",
					verifica(icms.getICMSSN201().getVBCST()).orElse("0.00"),
					verifica(icms.getICMSSN201().getPICMSST()).orElse("0.00"),
					verifica(icms.getICMSSN201().getVICMSST()).orElse("0.00"), "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", verifica(icms.getICMSSN201().getPFCPST()).orElse("0.00"),
					verifica(icms.getICMSSN201().getVFCPST()).orElse("0.00"),
					verifica(icms.getICMSSN201().getPMVAST()).orElse("0.00"), "0.00",
					verifica(icms.getICMSSN201().getPRedBCST()).orElse("0.00"),
					verifica(icms.getICMSSN201().getPCredSN()).orElse("0.00"),
					verifica(icms.getICMSSN201().getVCredICMSSN()).orElse("0.00"));
		} else if (verifica(icms.getICMSSN202()).isPresent()) {
			// SN202 passes the same ST set as SN201 but leaves the two credit slots at zero.
			return new IcmsModel(verifica(icms.getICMSSN202().getCSOSN()).orElse("202"), "0.00", "0.00", "0.00",
					verifica(icms.getICMSSN202().getVBCST()).orElse("0.00"),
					verifica(icms.getICMSSN202().getPICMSST()).orElse("0.00"),
					verifica(icms.getICMSSN202().getVICMSST()).orElse("0.00"), "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", verifica(icms.getICMSSN202().getPFCPST()).orElse("0.00"),
					verifica(icms.getICMSSN202().getVFCPST()).orElse("0.00"),
					verifica(icms.getICMSSN202().getPMVAST()).orElse("0.00"), "0.00",
					verifica(icms.getICMSSN202().getPRedBCST()).orElse("0.00"), "0.00", "0.00");
		} else if (verifica(icms.getICMSSN500()).isPresent()) {
			// Only the CSOSN is kept for SN500, with "500" if it is missing.
			return new IcmsModel(verifica(icms.getICMSSN500().getCSOSN()).orElse("500"), "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00");
		} else {
			// Reached for the other ICMS groups (02, 15, 53, Part, ST) and for an empty ICMS
			// element. The item then gets CST "00" and zero amounts.
			return new IcmsModel("00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00",
					"0.00", "0.00", "0.00");
		}

	}
	
	/**
	 * Picks the first present of PISAliq, PISOutr, PISQtde and PISNT, in that order, and returns
	 * CST, base, rate and amount as strings. A missing CST becomes "49" and a missing amount
	 * becomes "0.00", so createItemCompraModel can parse every value.
	 */
	private static PisModel getPisModel(PIS pis) {
		if (verifica(pis.getPISAliq()).isPresent()) {
			return new PisModel(verifica(pis.getPISAliq().getCST()).orElse("49"),
					verifica(pis.getPISAliq().getVBC()).orElse("0.00"),
					verifica(pis.getPISAliq().getPPIS()).orElse("0.00"),
					verifica(pis.getPISAliq().getVPIS()).orElse("0.00"));
		} else if (verifica(pis.getPISOutr()).isPresent()) {
			return new PisModel(verifica(pis.getPISOutr().getCST()).orElse("49"),
					verifica(pis.getPISOutr().getVBC()).orElse("0.00"),
					verifica(pis.getPISOutr().getPPIS()).orElse("0.00"),
					verifica(pis.getPISOutr().getVPIS()).orElse("0.00"));
		} else if (verifica(pis.getPISQtde()).isPresent()) {
			// PISQtde has no monetary base, so its quantity base and per-unit value are passed in
			// the places where the other groups pass base and rate.
			return new PisModel(verifica(pis.getPISQtde().getCST()).orElse("49"),
					verifica(pis.getPISQtde().getQBCProd()).orElse("0.00"),
					verifica(pis.getPISQtde().getVAliqProd()).orElse("0.00"),
					verifica(pis.getPISQtde().getVPIS()).orElse("0.00"));
		} else if (verifica(pis.getPISNT()).isPresent()) {
			// PISNT carries only a CST, so all three amounts are zero.
			return new PisModel(verifica(pis.getPISNT().getCST()).orElse("49"), "0.00", "0.00", "0.00");
		} else {
			// Covers a PIS element with none of the four groups: CST "49" and zero amounts.
			return new PisModel("49", "0.00", "0.00", "0.00");
		}

	}

	/**
	 * Mirrors getPisModel for COFINS: the first present of Aliq, Outr, Qtde and NT wins, with the
	 * same "49" and "0.00" fallbacks.
	 */
	private static CofinsModel getCofinsModel(COFINS cofins) {
		if (verifica(cofins.getCOFINSAliq()).isPresent()) {
			return new CofinsModel(verifica(cofins.getCOFINSAliq().getCST()).orElse("49"),
					verifica(cofins.getCOFINSAliq().getVBC()).orElse("0.00"),
					verifica(cofins.getCOFINSAliq().getPCOFINS()).orElse("0.00"),
					verifica(cofins.getCOFINSAliq().getVCOFINS()).orElse("0.00"));
		} else if (verifica(cofins.getCOFINSOutr()).isPresent()) {
			return new CofinsModel(verifica(cofins.getCOFINSOutr().getCST()).orElse("49"),
					verifica(cofins.getCOFINSOutr().getVBC()).orElse("0.00"),
					verifica(cofins.getCOFINSOutr().getPCOFINS()).orElse("0.00"),
					verifica(cofins.getCOFINSOutr().getVCOFINS()).orElse("0.00"));
		} else if (verifica(cofins.getCOFINSQtde()).isPresent()) {
			// As with PISQtde, the quantity base and per-unit value take the base and rate
			// positions.
			return new CofinsModel(verifica(cofins.getCOFINSQtde().getCST()).orElse("49"),
					verifica(cofins.getCOFINSQtde().getQBCProd()).orElse("0.00"),
					verifica(cofins.getCOFINSQtde().getVAliqProd()).orElse("0.00"),
					verifica(cofins.getCOFINSQtde().getVCOFINS()).orElse("0.00"));
		} else if (verifica(cofins.getCOFINSNT()).isPresent()) {
			return new CofinsModel(verifica(cofins.getCOFINSNT().getCST()).orElse("49"), "0.00", "0.00", "0.00");
		} else {
			return new CofinsModel("49", "0.00", "0.00", "0.00");
		}

	}

	/**
	 * IPITrib supplies CST, base, rate and amount; IPINT supplies only the CST; with neither
	 * present the result is CST "49" and zero amounts.
	 */
	private static IpiModel getIpiModel(TIpi ipi) {
		if (verifica(ipi.getIPITrib()).isPresent()) {
			return new IpiModel(verifica(ipi.getIPITrib().getCST()).orElse("49"),
					verifica(ipi.getIPITrib().getVBC()).orElse("0.00"),
					verifica(ipi.getIPITrib().getPIPI()).orElse("0.00"),
					verifica(ipi.getIPITrib().getVIPI()).orElse("0.00"));
		} else if (verifica(ipi.getIPINT()).isPresent()) {
			return new IpiModel(verifica(ipi.getIPINT().getCST()).orElse("49"), "0.00", "0.00", "0.00");
		} else {
			return new IpiModel("49", "0.00", "0.00", "0.00");
		}
	}
	
	/**
	 * Walks the JAXB mixed content of the item's Imposto element and fills one model per tax. The
	 * result keeps the last element of each kind, because a later match overwrites an earlier one.
	 * createItemCompraModel backfills only IPI, so ICMS, PIS and COFINS models have to be set
	 * here.
	 */
	public static ImpostoModel getImposto(TNFe.InfNFe.Det det) {
		ImpostoModel impostoModel = new ImpostoModel();
		for(JAXBElement<?> imposto : det.getImposto().getContent()) {
			// Matching uses the simple name of the declared type, not the value's class. An
			// element whose declared type is none of the four tested names falls through every
			// test and is ignored.
			if(imposto.getDeclaredType().getSimpleName().equals("ICMS")) {
				ICMS icms = (ICMS)imposto.getValue();
				IcmsModel icmsModel = getIcmsModel(icms);
				impostoModel.setIcmsModel(icmsModel);
			}
			// PIS and PISST are tested together and then told apart by the runtime class of the
			// value; only a PIS value produces a model.
			if(imposto.getDeclaredType().getSimpleName().equals("PIS") || imposto.getDeclaredType().getSimpleName().equals("PISST")) {
				if(imposto.getValue() instanceof PIS) {
					PIS pis = (PIS)imposto.getValue();
					PisModel pisModel = getPisModel(pis);
					impostoModel.setPisModel(pisModel);
				}else if (imposto.getValue() instanceof PISST) {
					// A PISST value only writes a marker to standard output; none of its amounts
					// reach impostoModel.
					System.out.println("[PISST]");
				}
			}
			
			// The COFINSST name passes this test too, but only a COFINS instance produces a model.
			if(imposto.getDeclaredType().getSimpleName().equals("COFINS") || imposto.getDeclaredType().getSimpleName().equals("COFINSST")) {
				if(imposto.getValue() instanceof COFINS) {
					COFINS cofins = (COFINS)imposto.getValue();
					CofinsModel cofinsModel = getCofinsModel(cofins);
					impostoModel.setCofinsModel(cofinsModel);
				}
			}
			
			// IPI's declared type is TIpi rather than IPI, so this test matches on that name.
			if(imposto.getDeclaredType().getSimpleName().equals("TIpi")) {
				TIpi ipi = (TIpi)imposto.getValue();
				IpiModel ipiModel = getIpiModel(ipi);
				impostoModel.setIpiModel(ipiModel);
				// Echoes the built model to standard output; this has no effect on the result.
				System.out.println("[IPI Model]" + ipiModel);
				
			}
		}
		return impostoModel;
	}

	/**
	 * Builds a complete purchase-item bean from one note item. All numeric tags are parsed with
	 * the BigDecimal and Integer constructors, so a malformed string raises NumberFormatException
	 * and nothing is returned. The DAOs are only read: one unit lookup here, then the CFOP and CST
	 * lookups in completaRegraTributacaoItem, which runs last because it overwrites codigo_cfop
	 * and icms_cst.
	 */
	public static NFE_ITEM_COMPRA createItemCompraModel(TNFe.InfNFe.Det det,
														Empresa empresa,
														UnidadeMedidaDAO unidadeMedidaDAO,
														CfopDAO cfopDAO,
														CFOPContrapartidaDAO cfopContrapartidaDAO,
														CSTContrapartidaDAO cstContrapartidaDAO, 
														CFOPCSTEspecificoDAO cfopcstEspecificoDAO
														) {
		
		// The tax models must exist before the parsing below, since every tax column is read from
		// them.
		ImpostoModel imposto = getImposto(det);
		// Items without an IPI group get the same CST "49" and zero amounts as getIpiModel's own
		// fallback, so the IPI getters further down always have a model to read.
		if(!verifica(imposto.getIpiModel()).isPresent()) {
			imposto.setIpiModel(new IpiModel("49", "0.00", "0.00", "0.00"));
		}
		
		// The unit is resolved by the commercial unit symbol (uCom) exactly as written in the
		// note, and the DAO result is stored as returned.
		UnidadeMedida unidade = unidadeMedidaDAO.getPorSimbolo(det.getProd().getUCom());

		NFE_ITEM_COMPRA nfe_item = new NFE_ITEM_COMPRA();
		nfe_item.setCodigo_unidade(unidade);
		nfe_item.setCodigo_empresa(empresa);
		nfe_item.setProduto_codigo_nota(det.getProd().getCProd());
		nfe_item.setProduto_descricao_nota(det.getProd().getXProd());
		// nItem is parsed with Integer.parseInt, so a value such as "3" becomes 3.
		nfe_item.setItem(Integer.parseInt(det.getNItem()));
		// The BigDecimal string constructor keeps the note's scale: "10.0000" is stored with scale
		// 4, not as 10.
		nfe_item.setQuantidade(new BigDecimal(det.getProd().getQCom()));
		// Box quantity is fixed at one and weight, below, at zero; the note supplies neither.
		nfe_item.setQuantidade_caixa(BigDecimal.ONE);
		nfe_item.setVlr_unitario(new BigDecimal(det.getProd().getVUnCom()));
		nfe_item.setVlr_total(new BigDecimal(det.getProd().getVProd()));
		// vDesc and vOutro are optional tags; when absent, discount and other expenses are stored
		// as BigDecimal.ZERO.
		nfe_item.setVlr_desconto(verifica(det.getProd().getVDesc()).isPresent() ? new BigDecimal(det.getProd().getVDesc()) : BigDecimal.ZERO);
		nfe_item.setVlr_despesa(verifica(det.getProd().getVOutro()).isPresent() ? new BigDecimal(det.getProd().getVOutro()) : BigDecimal.ZERO);
		nfe_item.setNCM(det.getProd().getNCM());
		nfe_item.setPeso(BigDecimal.ZERO);
		nfe_item.setStatus(true);
		// The record time is the moment of conversion on the local clock, not any date taken from
		// the note.
		nfe_item.setData(LocalDateTime.now());
		// The ICMS columns rely on getIcmsModel's "0.00" fallbacks; each becomes a BigDecimal of
		// scale 2 when its tag is missing.
		nfe_item.setRedBase(new BigDecimal(imposto.getIcmsModel().getPRedBC()));
		nfe_item.setDiferimento(BigDecimal.ZERO);
		nfe_item.setIcms_bc(new BigDecimal(imposto.getIcmsModel().getVBC()));
		nfe_item.setIcms_perc(new BigDecimal(imposto.getIcmsModel().getPICMS()));
		nfe_item.setIcms_pred(BigDecimal.ZERO);
		nfe_item.setIcms_vlr(new BigDecimal(imposto.getIcmsModel().getVICMS()));
		// The CSOSN column is left null; a Simples Nacional CSOSN travels in the CST slot instead
		// and reaches icms_cst through completaRegraTributacaoItem.
		nfe_item.setIcms_csosn(null);
		nfe_item.setFcp_bc(new BigDecimal(imposto.getIcmsModel().getBCFCP()));
		nfe_item.setFcp_perc(new BigDecimal(imposto.getIcmsModel().getPFCP()));
		nfe_item.setFcp_vlr(new BigDecimal(imposto.getIcmsModel().getVFCP()));
		nfe_item.setMva(new BigDecimal(imposto.getIcmsModel().getPMVAST()));
		nfe_item.setRedBaseST(new BigDecimal(imposto.getIcmsModel().getPRedBCST()));
		nfe_item.setIcms_st_bc(new BigDecimal(imposto.getIcmsModel().getVBCST()));
		nfe_item.setIcms_st_perc(new BigDecimal(imposto.getIcmsModel().getPICMSST()));
		nfe_item.setIcms_st_vlr(new BigDecimal(imposto.getIcmsModel().getVICMSST()));
		nfe_item.setFcp_st_bc(new BigDecimal(imposto.getIcmsModel().getBCFCPST()));
		nfe_item.setFcp_st_perc(new BigDecimal(imposto.getIcmsModel().getPFCPST()));
		nfe_item.setFcp_st_vlr(new BigDecimal(imposto.getIcmsModel().getVFCPST()));
		// All six retained-ST columns are zero for every ICMS group.
		nfe_item.setIcms_st_bc_ret(BigDecimal.ZERO);
		nfe_item.setIcms_st_perc_ret(BigDecimal.ZERO);
		nfe_item.setIcms_st_vlr_ret(BigDecimal.ZERO);
		nfe_item.setFcp_st_bc_ret(BigDecimal.ZERO);
		nfe_item.setFcp_st_perc_ret(BigDecimal.ZERO);
		nfe_item.setFcp_st_vlr_ret(BigDecimal.ZERO);
		// PIS values come from getPisModel, so a missing group gives CST "49" with zero base, rate
		// and amount.
		nfe_item.setPis_bc(new BigDecimal(imposto.getPisModel().getVBC()));
		nfe_item.setPis_perc(new BigDecimal(imposto.getPisModel().getPPIS()));
		nfe_item.setPis_vlr(new BigDecimal(imposto.getPisModel().getVPIS()));
		nfe_item.setPis_cst(imposto.getPisModel().getCST());
		// COFINS columns follow the same pattern and fallbacks as PIS.
		nfe_item.setCofins_bc(new BigDecimal(imposto.getCofinsModel().getVBC()));
		nfe_item.setCofins_perc(new BigDecimal(imposto.getCofinsModel().getPCOFINS()));
		nfe_item.setCofins_vlr(new BigDecimal(imposto.getCofinsModel().getVCOFINS()));
		nfe_item.setCofins_cst(imposto.getCofinsModel().getCST());
		// IPI is always present here thanks to the backfill at the top of the method.
		nfe_item.setIpi_bc(new BigDecimal(imposto.getIpiModel().getVBC()));
		nfe_item.setIpi_perc(new BigDecimal(imposto.getIpiModel().getPIPI()));
		nfe_item.setIpi_vlr(new BigDecimal(imposto.getIpiModel().getVIPI()));
		nfe_item.setIpi_cst(imposto.getIpiModel().getCST());
		// Import duty, IOF, customs expenses, extra freight and the two tax-total columns are not
		// read from the note and start at zero.
		nfe_item.setIi_bc(BigDecimal.ZERO); 
		nfe_item.setIi_vlr(BigDecimal.ZERO);
		nfe_item.setIof_vlr(BigDecimal.ZERO);
		nfe_item.setDespesas_aduaneiras(BigDecimal.ZERO);
		nfe_item.setValor_adicional_frete(BigDecimal.ZERO);
		nfe_item.setVtottrib(BigDecimal.ZERO);
		nfe_item.setVtotibpt(BigDecimal.ZERO);
		// CST left-padded with zeros to three digits
		completaRegraTributacaoItem(
				String.format("%3s", imposto.getIcmsModel().getCST()).replace(" ", "0"),
				det.getProd().getCFOP(), 
				nfe_item, 
				cfopDAO, 
				cfopContrapartidaDAO, 
				cstContrapartidaDAO,
				cfopcstEspecificoDAO
				);
		
		
		// The bean is returned unsaved; nothing in this method persists it.
		return nfe_item;
	}
	
	/**
	 * Replaces the note's CFOP and CST with the buyer-side counterparts. cst arrives left-padded
	 * to three digits, so "60" is passed as "060" and "101" stays "101". A rule for the exact CFOP
	 * and CST pair takes precedence. Without one, the CFOP and the CST are each mapped by their
	 * own rule, and the user is asked for the CFOP when no CFOP rule exists.
	 */
	private static void completaRegraTributacaoItem(String cst, String cfop, NFE_ITEM_COMPRA nfe_item, CfopDAO cfopDAO,
			CFOPContrapartidaDAO cfopContrapartidaDAO, CSTContrapartidaDAO cstContrapartidaDAO,
			CFOPCSTEspecificoDAO cfopcstEspecificoDAO) {
	
		// The pair lookup uses the padded CST, so the stored rules must use the same three-digit
		// form.
		CFOPEspecifico cfopEspecifico = cfopcstEspecificoDAO.get(cfop, cst);
		if(verifica(cfopEspecifico).isPresent()) {
			// When a pair rule exists, it supplies both the CFOP and the CST, and none of the
			// single-code rules are consulted.
			nfe_item.setCodigo_cfop(cfopDAO.getCfop(cfopEspecifico.getCfopContrapartida().getContrapartida()));
			nfe_item.setIcms_cst(cfopEspecifico.getCstContrapartida().getContrapartida());
		}else {
			
			// The hidden frame serves only as the owner of the input dialog; setting it
			// always-on-top keeps the prompt above other windows.
			JFrame frame = new JFrame();
			frame.setAlwaysOnTop(true);
			
			// The CFOP rule is looked up by the note's CFOP alone, regardless of the CST.
			CFOPContrapartida cfopPrincipal = cfopContrapartidaDAO.get(cfop);
			// The dialog opens only when no CFOP rule exists, because the conditional evaluates
			// just one branch. Cancelling the dialog returns null, which orElse turns into "1102",
			// so getCfop always receives a code string.
			nfe_item.setCodigo_cfop(verifica(cfopPrincipal).isPresent() ? cfopDAO.getCfop(cfopPrincipal.getContrapartida())
										  : cfopDAO.getCfop(verifica(JOptionPane.showInputDialog(frame, "Regra parar o cfop: " + cfop + " não encontrada\nDigite o cfop correspondente: ")).orElse("1102")));
			// The frame is disposed right after the CFOP is chosen, so no window remains for the
			// rest of the run.
			frame.dispose();
			
		
			
			// The CST rule is resolved separately from the CFOP path, by the padded CST alone.
			CSTContrapartida cstPrincipal = cstContrapartidaDAO.get(cst);
			// With no CST rule, the padded source CST is stored unchanged; for example a note CST
			// "60" is saved as "060".
			nfe_item.setIcms_cst(verifica(cstPrincipal).isPresent() ? cstPrincipal.getContrapartida() : cst);
		}
	
	}

}
