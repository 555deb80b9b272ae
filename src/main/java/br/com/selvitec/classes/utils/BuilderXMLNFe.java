/*
 * Assembles one NF-e 4.00 authorization request as XML from a client, an issuing company, a
 * carrier, fiscal settings, an item list and an IBPT rate list. The constructor does all of the
 * building: it fills the shared TNFe.InfNFe in a fixed order (ide, emit, dest, items, totals,
 * transport, payment), and each item's tax group adds its amounts to the BigDecimal fields while
 * it is created. The order matters: items read the ide environment and the emitter's CRT and UF,
 * totals need every item, and payment needs the computed total. build() then adds the
 * additional-info text from the IBPT sums, wraps the note in a TEnviNFe batch and marshals it to a
 * string.
 */
package br.com.selvitec.classes.utils;

import br.com.biblioteca.Biblioteca;
import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaTexto;
import br.com.selvitec.classes.beans.InfoFiscal;
import br.com.selvitec.classes.beans.NFE_ITEM;
import br.com.selvitec.classes.beans.Transportador;
import br.com.selvitec.envinfe.ObjectFactory;
import br.com.selvitec.envinfe.TEnderEmi;
import br.com.selvitec.envinfe.TEndereco;
import br.com.selvitec.envinfe.TEnviNFe;
import br.com.selvitec.envinfe.TIpi;
import br.com.selvitec.envinfe.TNFe;
import br.com.selvitec.envinfe.TUf;
import br.com.selvitec.envinfe.TUfEmi;
import br.com.selvitec.envinfe.TVeiculo;
import br.com.selvitec.util.TransformXmlUtil;
import br.com.ixtarex.classes.beans.ANP;
import br.com.ixtarex.classes.beans.CFOP;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.Ibpt;
import br.com.ixtarex.classes.beans.ProdutoDerivado;
import br.com.ixtarex.classes.beans.enuns.Versao;
import br.com.ixtarex.classes.dao.ProdutoDerivadoDAO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import javax.swing.JOptionPane;

/**
 * Each instance is good for one note: the accumulator fields start at zero and are never reset, so
 * building a second note needs a new instance.
 */
public class BuilderXMLNFe {

    // ANP codes whose products are handled as monophasic fuel
    private List<String> grupoIndicadorOrigemCombustivel = Arrays.asList(new String[]{"210203001", "210203003",
            "210203004", "210203005"});
    /**
     * Root of the note being assembled; every create method writes one section into it, and later
     * steps read earlier sections back from it.
     */
    private TNFe.InfNFe infNFe;
    /**
     * Running totals that the item and tax methods add to; createTotais turns them into the
     * ICMSTot group, and the getters expose them after construction.
     */
    private BigDecimal valorTotal = BigDecimal.ZERO, valorProd = BigDecimal.ZERO, baseICMS = BigDecimal.ZERO, baseST = BigDecimal.ZERO,
            valorICMS = BigDecimal.ZERO, valorST = BigDecimal.ZERO, valorPis = BigDecimal.ZERO, valorCofins = BigDecimal.ZERO,
            valorDesconto = BigDecimal.ZERO, valorAcrescimo = BigDecimal.ZERO, vTotTrib = BigDecimal.ZERO;
    /**
     * Unrounded per-sphere IBPT tax sums, used only for the consumer tax text in build().
     */
    private BigDecimal vTotTribFederal = BigDecimal.ZERO, vTotTribEstadual= BigDecimal.ZERO, vTotTribMunicipal= BigDecimal.ZERO;
    /**
     * Monophasic ICMS accumulators; only qBCMono, vICMSMonoTot, qBCMonoRetTot and vICMSMonoRetTot
     * are added to by getNormal and read by createTotais.
     */
    private BigDecimal qBCMono = BigDecimal.ZERO, vICMSMonoTot = BigDecimal.ZERO, qBCMonoRetenTot = BigDecimal.ZERO,
            vICMSMonoRetenTot = BigDecimal.ZERO, qBCMonoRetTot = BigDecimal.ZERO, vICMSMonoRetTot = BigDecimal.ZERO;
    
    /**
     * Access-key helper created in createIde; it supplies the note Id and the check digit.
     */
    private ChaveUtil chaveUtil;
    private Transportador transportador;
    /**
     * One CSOSN for the whole note: every item sent through getSimples uses this code rather than
     * a per-item value.
     */
    private String csosn;
    private InfoFiscal infoFiscal;
    /**
     * Taken from the first item only; its description becomes natOp for the whole note.
     */
    private CFOP cfop;
    /**
     * Searched by NCM in getImposto for each item; it must be set before createListDet runs.
     */
    private List<Ibpt> listaIbpt;

    /**
     * Fields that later steps read (listaIbpt, csosn, cfop, infoFiscal) are assigned before any
     * create call, since createIde reads cfop and createPagamento reads infoFiscal.
     */
    public BuilderXMLNFe(Cliente cliente, Empresa empresa, Transportador transportador, InfoFiscal infoFiscal, List<NFE_ITEM> itens, List<Ibpt> listaIbpt) {
        this.infNFe = new TNFe.InfNFe();
        this.listaIbpt = listaIbpt;
        this.csosn = infoFiscal.getCSOSN();
        // An empty item list throws IndexOutOfBoundsException here, before anything is built.
        this.cfop = itens.get(0).getCodigo_cfop();
        this.infoFiscal = infoFiscal;

        // createIde must come first because createDest and createListDet read tpAmb from ide, and
        // createEmit must precede createListDet because the tax methods read the emitter's CRT and
        // UF.
        createIde(infoFiscal, empresa);
        createEmit(empresa);
        createDest(cliente);
        createListDet(itens);
        // Runs after all items so that vNF includes every item's amounts and ST value.
        createTotais();
        createTransporte(transportador);        
        // Last, because vPag is taken from valorTotal, which createTotais sets.
        createPagamento(); 
    }    
    
    /**
     * Writes a single detPag; the whole amount is paid with the one tPag code from infoFiscal.
     */
    private void createPagamento(){
        TNFe.InfNFe.Pag pag = new TNFe.InfNFe.Pag();
        TNFe.InfNFe.Pag.DetPag detPag = new TNFe.InfNFe.Pag.DetPag();  
        // The code is left-padded to two characters with zeros: "1" becomes " 1" and then "01",
        // while "15" stays as is and a longer value is not cut.
        detPag.setTPag(String.format("%2s", infoFiscal.getTPag()).replace(" ", "0"));  
        // Payment code "90" always pays "0.00". Otherwise the amount is the note total vNF, for
        // example 100.00 + 10.00 − 5.00 + 2.00 = 107.00.
        detPag.setVPag(infoFiscal.getTPag().equals("90") ? "0.00" : String.valueOf(valorTotal.setScale(2,RoundingMode.HALF_UP)));
        pag.getDetPag().add(detPag);
        this.infNFe.setPag(pag);
    }

    private void createCobranca() {

    }

    /**
     * Keeps the carrier for getTransportador and fills the transp group; with modFrete "9" only
     * the mode is written, otherwise the carrier, vehicle and volume groups are each added only
     * when their key value is present.
     */
    private void createTransporte(Transportador transportador) {
        this.transportador = transportador;
        TNFe.InfNFe.Transp transp = new TNFe.InfNFe.Transp();
        if (transportador.getModFrete().equals("9")) {
            transp.setModFrete("9");
        } else {
            transp.setModFrete(transportador.getModFrete());
            // The carrier group is added only when a carrier object is present; each of its fields
            // falls back to null, and null fields are left out of the marshalled XML.
            if (Biblioteca.verifica(transportador.getTransporta()).isPresent()) {

                TNFe.InfNFe.Transp.Transporta transporta = new TNFe.InfNFe.Transp.Transporta();
                transporta.setXNome(Biblioteca.verifica(transportador.getTransporta().getNome()).orElse(null));
                transporta.setCPF(Biblioteca.verifica(transportador.getTransporta().getCpf()).orElse(null));
                transporta.setCNPJ(Biblioteca.verifica(transportador.getTransporta().getCnpj()).orElse(null));
                transporta.setIE(Biblioteca.verifica(transportador.getTransporta().getIe()).orElse(null));
                transporta.setXEnder(Biblioteca.verifica(transportador.getTransporta().getEndereco()).orElse(null));
                transporta.setXMun(Biblioteca.verifica(transportador.getTransporta().getCidadeIbge().getNome()).orElse(null));
                // TUf.valueOf throws IllegalArgumentException for a string that is not an enum
                // constant name, so the carrier's UF must be a valid uppercase code.
                transporta.setUF(Biblioteca.verifica(TUf.valueOf(transportador.getTransporta().getUf())).orElse(null));
                transp.setTransporta(transporta);
            }

            // The vehicle group needs a plate; its UF goes through TUf.valueOf with the same
            // naming rule, and RNTC is optional.
            if (Biblioteca.verifica(transportador.getPlaca()).isPresent()) {
                TVeiculo veiculo = new TVeiculo();
                veiculo.setPlaca(transportador.getPlaca().trim());
                veiculo.setUF(TUf.valueOf(transportador.getUf_placa()));
                veiculo.setRNTC(Biblioteca.verifica(transportador.getRNTC()).orElse(null));
                transp.setVeicTransp(veiculo);
            }

            // One volume entry is written, keyed on qVol; nVol is omitted when zero or negative.
            if (Biblioteca.verifica(transportador.getQVol()).isPresent()) {
                TNFe.InfNFe.Transp.Vol vol = new TNFe.InfNFe.Transp.Vol();
                vol.setQVol(String.valueOf(transportador.getQVol()));
                vol.setNVol(transportador.getNVol() > 0 ? String.valueOf(transportador.getNVol()) : null);
                // Weights are rounded to three decimals, so 12.3456 is written as "12.346"; an
                // absent weight leaves the element out.
                vol.setPesoL(Biblioteca.verifica(transportador.getPesoL()).isPresent() ? transportador.getPesoL().setScale(3, RoundingMode.HALF_UP).toString() : null);
                vol.setPesoB(Biblioteca.verifica(transportador.getPesoB()).isPresent() ? transportador.getPesoB().setScale(3, RoundingMode.HALF_UP).toString() : null);
                vol.setEsp(Biblioteca.verifica(transportador.getEsp()).orElse(null));
                vol.setMarca(Biblioteca.verifica(transportador.getMarca()).orElse(null));
                transp.getVol().add(vol);
            }

        }
        this.infNFe.setTransp(transp);
    }

    /**
     * Builds one det per item, numbered from 1 in list order, and adds each item's product,
     * discount and extra-cost values to the note totals.
     */
    private void createListDet(List<NFE_ITEM> listaDeItens) {
        int num = 0;
        boolean isMonofasico = false;
        

        for (NFE_ITEM item : listaDeItens) {
            // Product value is quantity times unit price rounded half-up to cents: 3 × 1.255 =
            // 3.765, written as "3.77".
            BigDecimal vProd = item.getQuantidade().multiply(item.getVlr_unitario()).setScale(2, RoundingMode.HALF_UP);
            TNFe.InfNFe.Det.Prod prod = new TNFe.InfNFe.Det.Prod();
            prod.setCProd(item.getCodigo_produto().getCodigo() + "");
            prod.setCEAN("SEM GTIN");
            // When tpAmb is "2" every item description is replaced by the fixed homologation text;
            // this needs ide to be built already.
            prod.setXProd(this.infNFe.getIde().getTpAmb().equals("2")
                    ? "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL"
                    : BibliotecaTexto.retiraCaracteresEspeciais(item.getCodigo_produto().getDescricao()).trim()
            );
            // Dots are removed from the NCM, so "1234.56.78" becomes "12345678"; the same stripped
            // form is the IBPT lookup key in getImposto.
            prod.setNCM(item.getCodigo_produto().getNcm().getCodigoNcm().replace(".", ""));
            prod.setCFOP(item.getCodigo_cfop().getCfop() + "");
            // All spaces are removed from the unit symbol, so "M 2" becomes "M2"; the taxable unit
            // below uses the same value.
            prod.setUCom(item.getCodigo_produto().getUnidade().getSimbolo().replaceAll(" ", ""));
            // Quantity is written with four decimals and unit price with ten: 2.5 becomes "2.5000"
            // and 1.255 becomes "1.2550000000".
            prod.setQCom(item.getQuantidade().setScale(4, RoundingMode.HALF_UP).toString());
            prod.setVUnCom(item.getVlr_unitario().setScale(10, RoundingMode.HALF_UP).toString());
            prod.setVProd(vProd.toString());
            prod.setCEANTrib("SEM GTIN");
            prod.setUTrib(item.getCodigo_produto().getUnidade().getSimbolo().replaceAll(" ", ""));
            prod.setQTrib(item.getQuantidade().setScale(4, RoundingMode.HALF_UP).toString());
            prod.setVUnTrib(item.getVlr_unitario().setScale(10, RoundingMode.HALF_UP).toString());
            // getCest() itself must be non-null; only the inner code is checked, and when it is
            // present indEscala is set to "S" alongside it.
            if (item.getCodigo_produto().getCest().getCest() != null) {
                prod.setCEST(item.getCodigo_produto().getCest().getCest());
                prod.setIndEscala("S");
            }

            // Reassigned for every item, so one item's fuel status never carries over to the next;
            // the result decides which ICMS path getImposto takes.
            isMonofasico = tratarProdutoMonofasico(item, prod);
            
            // Discount and other costs are written only when positive, so zero or negative amounts
            // leave vDesc and vOutro out of the item.
            if (item.getVlr_desconto().signum() > 0) {
                prod.setVDesc(item.getVlr_desconto().setScale(2, RoundingMode.HALF_UP) + "");
            }
            if (item.getVlr_despesa().signum() > 0) {
                prod.setVOutro(item.getVlr_despesa().setScale(2, RoundingMode.HALF_UP) + "");
            }
            prod.setIndTot("1");
            TNFe.InfNFe.Det det = new TNFe.InfNFe.Det();
            // Pre-increment makes the first item "1".
            det.setNItem(String.valueOf(++num));
            det.setProd(prod);
            // Tax building also adds to the ICMS, ST, PIS, COFINS and IBPT accumulators as a side
            // effect.
            det.setImposto(getImposto(item, isMonofasico));
            // The additional product text is written only when present, after special letters are
            // removed.
            if (Biblioteca.verifica(item.getCodigo_produto().getInfAdProd()).isPresent()) {
                det.setInfAdProd(BibliotecaTexto.retiraCaracteresEspeciaisLetras(item.getCodigo_produto().getInfAdProd()));
            }
            this.infNFe.getDet().add(det);

            // vProd in the totals sums each item's stored vlr_total, not the vProd computed above;
            // the discount is added unrounded while the extra cost is rounded to cents first.
            this.valorProd = this.valorProd.add(item.getVlr_total());
            this.valorDesconto = this.valorDesconto.add(item.getVlr_desconto());
            this.valorAcrescimo = this.valorAcrescimo.add(item.getVlr_despesa().setScale(2, RoundingMode.HALF_UP));
        }
    }

    /**
     * Adds the fuel (comb) group when the product has a usable ANP code and returns whether that
     * code is in the monophasic list; it reads ide cUF and emit UF, so both must be set.
     */
    private boolean tratarProdutoMonofasico(NFE_ITEM item, TNFe.InfNFe.Det.Prod prod){
    	ANP anp = item.getCodigo_produto().getAnp();
    	boolean isMonofasico = false;
        // Without a usable ANP code no comb group is written and the item is reported as not
        // monophasic.
        if(verificarCodigoAnpExiste(anp)) {
        	
            // The comb group is built for any valid ANP code, but only the listed codes make the
            // item monophasic.
            isMonofasico = grupoIndicadorOrigemCombustivel.contains(anp.getCodigo());
        	
            // The match is case-sensitive on the CFOP description: only the uppercase word selects
            // the short group without derived-product data or origin.
            if(item.getCodigo_cfop().getDescricao().contains("COMBUSTIVEL")){
            	TNFe.InfNFe.Det.Prod.Comb comb = new TNFe.InfNFe.Det.Prod.Comb();
	            comb.setCProdANP(String.valueOf(anp.getCodigo()));
	            comb.setDescANP(item.getCodigo_produto().getAnp().getDescricao());
	            // Consumption UF is the emitter's UF, converted from TUfEmi to TUf by constant
	            // name.
	            comb.setUFCons(TUf.valueOf(this.infNFe.getEmit().getEnderEmit().getUF().value()));
	            prod.setComb(comb);
            }else{
            	// Fetches derived-product percentages by product code for each such item; a null
            	// result skips the percentage and vPart fields but still writes the origin group.
            	ProdutoDerivado produtoDerivado = new ProdutoDerivadoDAO().get(String.valueOf(item.getCodigo_produto().getCodigo()));
            	TNFe.InfNFe.Det.Prod.Comb comb = new TNFe.InfNFe.Det.Prod.Comb();
	            comb.setCProdANP(String.valueOf(anp.getCodigo()));
	            comb.setDescANP(item.getCodigo_produto().getAnp().getDescricao());
	            comb.setUFCons(TUf.valueOf(this.infNFe.getEmit().getEnderEmit().getUF().value()));
	            
	            if(produtoDerivado != null){
		            // Each percentage is written only when non-null and positive, rounded to four
		            // decimals, so 0.123456 becomes "0.1235".
		            if(produtoDerivado.getPercentual_glp() != null && produtoDerivado.getPercentual_glp().signum() == 1){
		                comb.setPGLP(produtoDerivado.getPercentual_glp().setScale(4,RoundingMode.HALF_UP).toString());
		            }
		            if(produtoDerivado.getPercentual_glpni() != null && produtoDerivado.getPercentual_glpni().signum() == 1){
		                comb.setPGNi(produtoDerivado.getPercentual_glpni().setScale(4,RoundingMode.HALF_UP).toString());
		            }
		            if(produtoDerivado.getPercentual_glpnn() != null && produtoDerivado.getPercentual_glpnn().signum() == 1){
		                comb.setPGNn(produtoDerivado.getPercentual_glpnn().setScale(4,RoundingMode.HALF_UP).toString());
		            }
		            // When valor_partida is null, vPart is BigDecimal.ZERO.toString(), which is
		            // "0", not "0.00".
		            comb.setVPart(produtoDerivado.getValor_partida() != null ? produtoDerivado.getValor_partida().setScale(2,RoundingMode.HALF_UP).toString() : BigDecimal.ZERO.toString());
	            }
	            
	            // One origin entry: import indicator from the product's origin code, origin UF
	            // from ide cUF, and the original percentage rounded to four decimals.
	            TNFe.InfNFe.Det.Prod.Comb.OrigComb origComb = new TNFe.InfNFe.Det.Prod.Comb.OrigComb();
	            origComb.setIndImport(String.valueOf(item.getCodigo_produto().getOrigem().getCodigo()));
	            origComb.setCUFOrig(this.infNFe.getIde().getCUF());
	            origComb.setPOrig(item.getCodigo_produto().getPercentual_originario().setScale(4,RoundingMode.HALF_UP).toString());
	            comb.getOrigComb().add(origComb);
	            prod.setComb(comb);
            }
        }
        return isMonofasico;
    }
    
	/**
	 * False for a null ANP, a code that verifica reports absent, or the literal code "0".
	 */
	private static boolean verificarCodigoAnpExiste(ANP anp) {
		return anp != null && Biblioteca.verifica(anp.getCodigo()).isPresent() && !"0".equals(anp.getCodigo());
	}
    
    /**
     * Computes vNF and writes the ICMSTot group; the ICMS, ST, PIS, COFINS and tax values come
     * from the accumulators that the tax methods filled.
     */
    private void createTotais() {
        // valorTotal starts at zero here, so vNF = products + ST − discount + other costs; for
        // example 250.00 + 7.20 − 10.00 + 0.00 = 247.20.
        this.valorTotal = this.valorTotal.add(this.valorProd).add(this.valorST).subtract(this.valorDesconto).add(this.valorAcrescimo);
        TNFe.InfNFe.Total.ICMSTot icmstot = new TNFe.InfNFe.Total.ICMSTot();
        icmstot.setVBC(this.baseICMS.setScale(2, RoundingMode.HALF_UP).toString());
        icmstot.setVICMS(this.valorICMS.setScale(2, RoundingMode.HALF_UP).toString());
        // These amounts are always written as fixed zeros, whatever the items carry.
        icmstot.setVICMSDeson("0.00");
        icmstot.setVFCP("0.00");
        icmstot.setVBCST(this.baseST.setScale(2, RoundingMode.HALF_UP).toString());
        icmstot.setVST(this.valorST.setScale(2, RoundingMode.HALF_UP).toString());
        icmstot.setVFCPST("0.00");
        icmstot.setVFCPSTRet("0.00");
        // The monophasic totals are written only when some item carries them.
        icmstot.setQBCMono(this.qBCMono.signum() > 0 ? this.qBCMono.setScale(2, RoundingMode.HALF_UP).toString() : null);
        icmstot.setVICMSMono(this.vICMSMonoTot.signum() > 0 ? this.vICMSMonoTot.setScale(2, RoundingMode.HALF_UP).toString() : null);
        icmstot.setQBCMonoRet(this.qBCMonoRetTot.signum() > 0 ? this.qBCMonoRetTot.setScale(2, RoundingMode.HALF_UP).toString() : null);
        icmstot.setVICMSMonoRet(this.vICMSMonoRetTot.signum() > 0 ? this.vICMSMonoRetTot.setScale(2, RoundingMode.HALF_UP).toString() : null);
        // Each total is rounded half-up to cents only here, after exact summing, so per-item
        // fractions add up before rounding.
        icmstot.setVProd(this.valorProd.setScale(2, RoundingMode.HALF_UP).toString());
        icmstot.setVFrete("0.00");
        icmstot.setVSeg("0.00");
        icmstot.setVDesc(this.valorDesconto.setScale(2, RoundingMode.HALF_UP).toString());
        icmstot.setVII("0.00");
        icmstot.setVIPI("0.00");
        icmstot.setVIPIDevol("0.00");
        icmstot.setVPIS(this.valorPis.setScale(2, RoundingMode.HALF_UP).toString());
        icmstot.setVCOFINS(this.valorCofins.setScale(2, RoundingMode.HALF_UP).toString());
        icmstot.setVOutro(this.valorAcrescimo.setScale(2, RoundingMode.HALF_UP).toString());
        icmstot.setVNF(this.valorTotal.setScale(2, RoundingMode.HALF_UP).toString());
        // vTotTrib sums the per-item approximate tax values, each already rounded to cents in
        // getImposto.
        icmstot.setVTotTrib(this.vTotTrib.setScale(2, RoundingMode.HALF_UP).toString());
        TNFe.InfNFe.Total total = new TNFe.InfNFe.Total();
        total.setICMSTot(icmstot);
        this.infNFe.setTotal(total);
    }

    /**
     * Builds an item's tax block: the approximate IBPT tax value when the NCM is found, then ICMS,
     * PIS and COFINS, in that order in the content list.
     */
    private TNFe.InfNFe.Det.Imposto getImposto(NFE_ITEM item, boolean isMonofasico) {
        TNFe.InfNFe.Det.Imposto imposto = new TNFe.InfNFe.Det.Imposto();
		try{
	        // indexOf compares with equals against a new Ibpt holding only the stripped NCM; when
	        // nothing matches it returns −1 and get(−1) throws, which lands in the catch below.
	        Ibpt ibpt = listaIbpt.get(listaIbpt.indexOf(new Ibpt(item.getCodigo_produto().getNcm().getCodigoNcm().replace(".",""))));
	
	        BigDecimal vTotTribEstadual = BibliotecaBigDecimal.calculaValorPorPercentual(ibpt.getEstadual(), item.getVlr_total());
	        BigDecimal vTotTribMunicipal = BibliotecaBigDecimal.calculaValorPorPercentual(ibpt.getMunicipal(), item.getVlr_total());
	        BigDecimal vTotTribFederal = BibliotecaBigDecimal.calculaValorPorPercentual(ibpt.getNacionalfederal(), item.getVlr_total());
	        // Only the item's combined value is rounded to cents; the three sphere values stay
	        // unrounded.
	        BigDecimal vTotTrib = vTotTribEstadual.add(vTotTribMunicipal).add(vTotTribFederal).setScale(2, RoundingMode.HALF_UP);

	        // The sphere sums feed the text in build(); vTotTrib feeds ICMSTot and the product
	        // share in that text.
	        this.vTotTribEstadual = this.vTotTribEstadual.add(vTotTribEstadual); 
	        this.vTotTribMunicipal = this.vTotTribMunicipal.add(vTotTribMunicipal);
	        this.vTotTribFederal = this.vTotTribFederal.add(vTotTribFederal);
	        this.vTotTrib = this.vTotTrib.add(vTotTrib);
	        
	        imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoVTotTrib(vTotTrib.toString()));
		}catch(Exception e){
			JOptionPane.showMessageDialog(null,"NCM inválido para o produto: " + item.getCodigo_produto().getDescricao(),"Atenção",JOptionPane.WARNING_MESSAGE);
		}
        // The content list keeps insertion order, so this sequence is the element order in the
        // XML.
        imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoICMS(getICMS(item, isMonofasico)));
        imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoPIS(getPis(item)));
        imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoCOFINS(getCOFINS(item)));
        
        return imposto;
    }

    /**
     * Monophasic fuel items always use the CST path, even for an emitter with CRT "1"; other items
     * use the CSOSN path only when CRT is "1".
     */
    private TNFe.InfNFe.Det.Imposto.ICMS getICMS(NFE_ITEM item, boolean isMonofasico) {
        if(isMonofasico){
        	return getNormal(item);
        }else{
       		return this.infNFe.getEmit().getCRT().equals("1") ? getSimples(item) : getNormal(item);
        }
    }

    /**
     * PIS and COFINS choose their path by CRT alone; the monophasic flag does not affect them.
     */
    private TNFe.InfNFe.Det.Imposto.PIS getPis(NFE_ITEM item) {
        return this.infNFe.getEmit().getCRT().equals("1") ? getPisSimples(item) : getPisNormal(item);
    }

    private TNFe.InfNFe.Det.Imposto.COFINS getCOFINS(NFE_ITEM item) {
        return this.infNFe.getEmit().getCRT().equals("1") ? getCofinsSimples(item) : getCofinsNormal(item);
    }

    /**
     * CRT "1" path; it never adds to valorPis, so vPIS in the totals stays 0.00 for such notes.
     */
    private TNFe.InfNFe.Det.Imposto.PIS getPisSimples(NFE_ITEM item) {
        TNFe.InfNFe.Det.Imposto.PIS pis = new TNFe.InfNFe.Det.Imposto.PIS();
        // contains matches "49" anywhere in the code, so "049" also selects this branch; CST is
        // then written as "49" with the item's base and zero rate and value.
        if (item.getPis_cst().contains("49")) {
            TNFe.InfNFe.Det.Imposto.PIS.PISOutr outr = new TNFe.InfNFe.Det.Imposto.PIS.PISOutr();
            outr.setCST("49");
            outr.setVBC(item.getPis_bc().setScale(2, RoundingMode.HALF_UP).toString());
            outr.setPPIS("0.00");
            outr.setVPIS("0.00");
            pis.setPISOutr(outr);
        } else {
            TNFe.InfNFe.Det.Imposto.PIS.PISNT pisnt = new TNFe.InfNFe.Det.Imposto.PIS.PISNT();
            // A "0" is put in front of the stored code, so "7" becomes "07"; a code that is
            // already two digits gets three.
            pisnt.setCST("0" + item.getPis_cst());
            pis.setPISNT(pisnt);
        }
        return pis;
    }

    /**
     * Chooses the PIS group by exact CST match and adds the PIS value to valorPis only for the
     * rate, quantity and other groups.
     */
    private TNFe.InfNFe.Det.Imposto.PIS getPisNormal(NFE_ITEM item) {
        TNFe.InfNFe.Det.Imposto.PIS pis = new TNFe.InfNFe.Det.Imposto.PIS();
        if (item.getPis_cst().equals("01") || item.getPis_cst().equals("02")) {
            TNFe.InfNFe.Det.Imposto.PIS.PISAliq pisAliq = new TNFe.InfNFe.Det.Imposto.PIS.PISAliq();
            pisAliq.setCST(item.getPis_cst());
            pisAliq.setVBC(item.getPis_bc().setScale(2, RoundingMode.HALF_UP).toString());
            pisAliq.setPPIS(item.getPis_perc().setScale(2, RoundingMode.HALF_UP).toString());
            pisAliq.setVPIS(item.getPis_vlr().setScale(2, RoundingMode.HALF_UP).toString());
            pis.setPISAliq(pisAliq);
            this.valorPis = this.valorPis.add(item.getPis_vlr());
        } else if (item.getPis_cst().equals("03")) {
            // Quantity-based PIS: quantity times the per-unit rate, rounded to cents; 10.5 ×
            // 0.8642 = 9.0741, written as "9.07".
            BigDecimal vPis = item.getQuantidade().multiply(item.getPis_perc()).setScale(2, RoundingMode.HALF_UP);
            TNFe.InfNFe.Det.Imposto.PIS.PISQtde pisQtde = new TNFe.InfNFe.Det.Imposto.PIS.PISQtde();
            pisQtde.setCST(item.getPis_cst());
            // The quantity and the per-unit rate are written rounded to two decimals, while the
            // value above uses them unrounded.
            pisQtde.setQBCProd(item.getQuantidade().setScale(2, RoundingMode.HALF_UP).toString());
            pisQtde.setVAliqProd(item.getPis_perc().setScale(2, RoundingMode.HALF_UP).toString());
            pisQtde.setVPIS(vPis.toString());
            pis.setPISQtde(pisQtde);
            this.valorPis = this.valorPis.add(vPis);
        } else if (item.getPis_cst().equals("04") || item.getPis_cst().equals("05") || item.getPis_cst().equals("06") ||
                item.getPis_cst().equals("07") || item.getPis_cst().equals("08") || item.getPis_cst().equals("09")
        ) {
            // Non-taxed codes carry only the CST and add nothing to valorPis.
            TNFe.InfNFe.Det.Imposto.PIS.PISNT pisnt = new TNFe.InfNFe.Det.Imposto.PIS.PISNT();
            pisnt.setCST(item.getPis_cst());
            pis.setPISNT(pisnt);
        } else if (
                item.getPis_cst().equals("49") || item.getPis_cst().equals("50") || item.getPis_cst().equals("51") ||
                        item.getPis_cst().equals("52") || item.getPis_cst().equals("53") || item.getPis_cst().equals("54") ||
                        item.getPis_cst().equals("55") || item.getPis_cst().equals("56") || item.getPis_cst().equals("60") ||
                        item.getPis_cst().equals("61") || item.getPis_cst().equals("62") || item.getPis_cst().equals("63") ||
                        item.getPis_cst().equals("64") || item.getPis_cst().equals("65") || item.getPis_cst().equals("66") ||
                        item.getPis_cst().equals("67") || item.getPis_cst().equals("71") || item.getPis_cst().equals("72") ||
                        item.getPis_cst().equals("73") || item.getPis_cst().equals("74") || item.getPis_cst().equals("78") ||
                        item.getPis_cst().equals("98") || item.getPis_cst().equals("99")
        ) {
            // Base, rate and value come from the item as given, rounded for output, and the
            // unrounded value is added to the total.
            TNFe.InfNFe.Det.Imposto.PIS.PISOutr pisOutr = new TNFe.InfNFe.Det.Imposto.PIS.PISOutr();
            pisOutr.setCST(item.getPis_cst());
            pisOutr.setVBC(item.getPis_bc().setScale(2, RoundingMode.HALF_UP).toString());
            pisOutr.setPPIS(item.getPis_perc().setScale(2, RoundingMode.HALF_UP).toString());
            pisOutr.setVPIS(item.getPis_vlr().setScale(2, RoundingMode.HALF_UP).toString());
            pis.setPISOutr(pisOutr);
            this.valorPis = this.valorPis.add(item.getPis_vlr());
        }
        // A code in none of the lists, such as "70", "75" or an empty string, returns a PIS object
        // with no group set and adds nothing.
        return pis;
    }

    /**
     * Same rules as getPisSimples applied to COFINS: the "49" match by contains, the "0" prefix
     * otherwise, and no addition to valorCofins.
     */
    private TNFe.InfNFe.Det.Imposto.COFINS getCofinsSimples(NFE_ITEM item) {
        TNFe.InfNFe.Det.Imposto.COFINS cofins = new TNFe.InfNFe.Det.Imposto.COFINS();
        if (item.getCofins_cst().contains("49")) {
            TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr outr = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr();
            outr.setCST("49");
            outr.setVBC(item.getCofins_bc().setScale(2, RoundingMode.HALF_UP).toString());
            outr.setPCOFINS("0.00");
            outr.setVCOFINS("0.00");
            cofins.setCOFINSOutr(outr);
        } else {
            TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT cofinsnt = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT();
            cofinsnt.setCST("0" + item.getCofins_cst());
            cofins.setCOFINSNT(cofinsnt);
        }
        return cofins;
    }

    /**
     * Mirrors getPisNormal for COFINS with the same CST lists; unlisted codes return an empty
     * COFINS object.
     */
    private TNFe.InfNFe.Det.Imposto.COFINS getCofinsNormal(NFE_ITEM item) {
        TNFe.InfNFe.Det.Imposto.COFINS cofins = new TNFe.InfNFe.Det.Imposto.COFINS();
        if (item.getCofins_cst().equals("01") || item.getCofins_cst().equals("02")) {
            TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq cofinsAliq = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq();
            cofinsAliq.setCST(item.getCofins_cst());
            cofinsAliq.setVBC(item.getCofins_bc().setScale(2, RoundingMode.HALF_UP).toString());
            cofinsAliq.setPCOFINS(item.getCofins_perc().setScale(2, RoundingMode.HALF_UP).toString());
            cofinsAliq.setVCOFINS(item.getCofins_vlr().setScale(2, RoundingMode.HALF_UP).toString());
            cofins.setCOFINSAliq(cofinsAliq);
            this.valorCofins = this.valorCofins.add(item.getCofins_vlr());
        } else if (item.getCofins_cst().equals("03")) {
            // Quantity times per-unit rate rounded to cents; for example 20 × 0.3987 = 7.974,
            // written as "7.97".
            BigDecimal vCofins = item.getQuantidade().multiply(item.getCofins_perc()).setScale(2, RoundingMode.HALF_UP);
            TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde cofinsQtde = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde();
            cofinsQtde.setCST(item.getCofins_cst());
            cofinsQtde.setQBCProd(item.getQuantidade().setScale(2, RoundingMode.HALF_UP).toString());
            cofinsQtde.setVAliqProd(item.getCofins_perc().setScale(2, RoundingMode.HALF_UP).toString());
            cofinsQtde.setVCOFINS(vCofins.toString());
            cofins.setCOFINSQtde(cofinsQtde);
            this.valorCofins = this.valorCofins.add(vCofins);
        } else if (item.getCofins_cst().equals("04") || item.getCofins_cst().equals("05") || item.getCofins_cst().equals("06") ||
                item.getCofins_cst().equals("07") || item.getCofins_cst().equals("08") || item.getCofins_cst().equals("09")

        ) {
            TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT cofinsnt = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT();
            cofinsnt.setCST(item.getCofins_cst());
            cofins.setCOFINSNT(cofinsnt);
        } else if (item.getCofins_cst().equals("49") || item.getCofins_cst().equals("50") || item.getCofins_cst().equals("51") ||
                item.getCofins_cst().equals("52") || item.getCofins_cst().equals("53") || item.getCofins_cst().equals("54") ||
                item.getCofins_cst().equals("55") || item.getCofins_cst().equals("56") || item.getCofins_cst().equals("60") ||
                item.getCofins_cst().equals("61") || item.getCofins_cst().equals("62") || item.getCofins_cst().equals("63") ||
                item.getCofins_cst().equals("64") || item.getCofins_cst().equals("65") || item.getCofins_cst().equals("66") ||
                item.getCofins_cst().equals("67") || item.getCofins_cst().equals("71") || item.getCofins_cst().equals("72") ||
                item.getCofins_cst().equals("73") || item.getCofins_cst().equals("74") || item.getCofins_cst().equals("78") ||
                item.getCofins_cst().equals("98") || item.getCofins_cst().equals("99")) {
            // Here the total is added before the group is built; the order does not change the
            // result.
            this.valorCofins = this.valorCofins.add(item.getCofins_vlr());
            TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr cofinsOutr = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr();
            cofinsOutr.setCST(item.getCofins_cst());
            cofinsOutr.setVBC(item.getCofins_bc().setScale(2, RoundingMode.HALF_UP).toString());
            cofinsOutr.setPCOFINS(item.getCofins_perc().setScale(2, RoundingMode.HALF_UP).toString());
            cofinsOutr.setVCOFINS(item.getCofins_vlr().setScale(2, RoundingMode.HALF_UP).toString());
            cofins.setCOFINSOutr(cofinsOutr);
        }
        return cofins;
    }

    private TNFe.InfNFe.Det.ImpostoDevol.IPI getIPI(NFE_ITEM item) {
        TIpi.IPITrib iPITrib = new TIpi.IPITrib();
        iPITrib.setCST("99");
        iPITrib.setQUnid("0.0000");
        iPITrib.setVUnid("0.0000");
        iPITrib.setVIPI("0.00");
        return null;
    }

    /**
     * Builds the ICMS group for the item's CST, computing all derived values once before the
     * switch and adding to the accumulators only in the cases that report them.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS getNormal(NFE_ITEM item) {
        TNFe.InfNFe.Det.Imposto.ICMS icms = new TNFe.InfNFe.Det.Imposto.ICMS();
        // Surrounding spaces are trimmed, so " 00 " still matches case "00".
        String cst = item.getIcms_cst().trim();
        String origem = String.valueOf(item.getCodigo_produto().getOrigem().getCodigo());
        BigDecimal cem = new BigDecimal("100.00");
        // Rates are scaled to four decimals and reductions to two, so these scales show up in the
        // written strings, such as "18.0000".
        BigDecimal percentual = item.getIcms_perc().setScale(4, RoundingMode.HALF_UP);
        BigDecimal percentualST = item.getIcms_st_perc().setScale(4, RoundingMode.HALF_UP);
        BigDecimal mva = item.getCodigo_produto().getMva_percentual().setScale(4, RoundingMode.HALF_UP);
        item.getCodigo_produto().getFcp_percentual().setScale(4, RoundingMode.HALF_UP);
        BigDecimal redBC = item.getCodigo_produto().getRedBC().setScale(2, RoundingMode.HALF_UP);
        BigDecimal redBCST = item.getCodigo_produto().getRedBCST().setScale(2, RoundingMode.HALF_UP);
        BigDecimal diferimento = item.getCodigo_produto().getDiferimento().setScale(4, RoundingMode.HALF_UP);
        BigDecimal base = item.getIcms_bc();
        // ST base = base × (1 + MVA/100) × (1 − redBCST/100). For example, base 100.00, MVA 40 and
        // redBCST 0 give 140.00. Division by 100 without a MathContext never throws
        // ArithmeticException, because a quotient by 100 always has a finite decimal expansion.
        BigDecimal baseSubsTrib = base.multiply(mva.divide(cem).add(BigDecimal.ONE)).multiply(BigDecimal.ONE.subtract(redBCST.divide(cem))).setScale(2, RoundingMode.HALF_UP);
        // Own ICMS is base times rate over 100, rounded to cents: 200.00 × 18 / 100 = 36.00.
        BigDecimal valor = (base.multiply(percentual)).divide(cem).setScale(2, RoundingMode.HALF_UP);
        // ST value is the ST base times the ST rate over 100, minus the own ICMS: with base
        // 100.00, MVA 40 and both rates 18, 140.00 × 18 / 100 = 25.20 and 25.20 − 18.00 = 7.20.
        BigDecimal valorSubsTrib = baseSubsTrib.multiply(percentualST).divide(cem).subtract(valor).setScale(2, RoundingMode.HALF_UP);
        BigDecimal adRemICMS = item.getCodigo_produto().getAliquota_adrem_icms().setScale(4, RoundingMode.HALF_UP);
        // Monophasic ICMS is the base times the ad rem rate, rounded to cents: 500 × 1.2571 =
        // 628.55.
        BigDecimal vICMSMono = base.multiply(adRemICMS).setScale(2, RoundingMode.HALF_UP);

        // Matching is exact on the trimmed CST.
        switch (cst) {
            // modBC is fixed to "3"; the base and value go into baseICMS and valorICMS.
            case "00":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms00 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS00();
                icms00.setOrig(origem);
                icms00.setCST(cst);
                icms00.setModBC("3");
                icms00.setPICMS(percentual + "");
                icms00.setVBC(base + "");
                icms00.setVICMS(valor + "");
                icms.setICMS00(icms00);
                this.baseICMS = this.baseICMS.add(base);
                this.valorICMS = this.valorICMS.add(valor);
                break;
            // Writes base, ad rem rate and monophasic value, and adds to qBCMono and vICMSMonoTot,
            // which createTotais writes only when positive.
            case "02":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS02 icms02 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS02();
                icms02.setOrig(origem);
                icms02.setCST(cst);
                icms02.setQBCMono(base.toString());
                icms02.setAdRemICMS(adRemICMS.toString());
                icms02.setVICMSMono(vICMSMono.toString());
                icms.setICMS02(icms02);
                this.qBCMono = this.qBCMono.add(base);
                this.vICMSMonoTot = this.vICMSMonoTot.add(vICMSMono);
                break;
            case "10":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms10 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS10();
                icms10.setOrig(origem);
                icms10.setCST(cst);
                icms10.setModBC("3");
                icms10.setVBC(base.toString());
                icms10.setPICMS(percentual.toString());
                icms10.setVICMS(valor.toString());
                icms10.setModBCST("4");
                // MVA and ST reduction are written only when the MVA is positive; the ST base,
                // rate and value are written in either case.
                if (mva.signum() > 0) {
                    icms10.setPMVAST(mva.setScale(2, RoundingMode.HALF_UP).toString());
                    icms10.setPRedBCST(redBCST.setScale(2, RoundingMode.HALF_UP).toString());
                }
                icms10.setVBCST(baseSubsTrib.toString());
                icms10.setPICMSST(percentualST.toString());
                icms10.setVICMSST(valorSubsTrib.toString());
                icms.setICMS10(icms10);
                this.baseICMS = this.baseICMS.add(base);
                this.valorICMS = this.valorICMS.add(valor);
                this.baseST = this.baseST.add(baseSubsTrib);
                this.valorST = this.valorST.add(valorSubsTrib);
                break;
            case "15":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS15 icms15 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS15();
                icms15.setOrig(origem);
                icms15.setCST(cst);
                icms15.setQBCMono(base.toString());
                icms15.setAdRemICMS(adRemICMS.toString());
                icms15.setVICMSMono(vICMSMono.toString());
                icms.setICMS15(icms15);
                this.qBCMono = this.qBCMono.add(base);
                this.vICMSMonoTot = this.vICMSMonoTot.add(vICMSMono);
                break;
            // vBC and vICMS come from icms_bc unchanged and redBC is only reported, so any
            // reduction has to be applied to icms_bc before this call.
            case "20":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 icms20 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS20();
                icms20.setOrig(origem);
                icms20.setCST(cst);
                icms20.setModBC("3");
                icms20.setPRedBC(redBC.toString());
                icms20.setVBC(base.toString());
                icms20.setPICMS(percentual.toString());
                icms20.setVICMS(valor.toString());
                icms.setICMS20(icms20);
                this.baseICMS = this.baseICMS.add(base);
                this.valorICMS = this.valorICMS.add(valor);
                break;
            // Only ST is written and added to the totals; own ICMS is neither written nor added.
            case "30":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 icms30 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS30();
                icms30.setOrig(origem);
                icms30.setCST(cst);
                icms30.setModBCST("4");
                if (mva.signum() > 0) {
                    icms30.setPMVAST(mva.toString());
                    icms30.setPRedBCST(redBCST.toString());
                }
                icms30.setVBCST(baseSubsTrib.toString());
                icms30.setPICMSST(percentualST.toString());
                icms30.setVICMSST(valorSubsTrib.toString());
                icms.setICMS30(icms30);
                this.baseST = this.baseST.add(baseSubsTrib);
                this.valorST = this.valorST.add(valorSubsTrib);
                break;
            // Cases "40", "41" and "50" all use the ICMS40 group with the item's own CST and add
            // nothing to the totals.
            case "40":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms40 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS40();
                icms40.setOrig(origem);
                icms40.setCST(cst);
                icms.setICMS40(icms40);
                break;
            case "41":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms41 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS40();
                icms41.setOrig(origem);
                icms41.setCST(cst);
                icms.setICMS40(icms41);
                break;
            case "50":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms50 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS40();
                icms50.setOrig(origem);
                icms50.setCST(cst);
                icms.setICMS40(icms50);
                break;
            case "51":
                // With a positive deferral percentage the full deferral fields are written;
                // otherwise only origin and CST.
                if (diferimento.signum() > 0) {
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 icms51 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS51();
                    icms51.setOrig(origem);
                    icms51.setCST(cst);
                    icms51.setModBC("3");
                    icms51.setPRedBC(redBC.toString());      
                    // vBC applies the reduction here, and none of these values are rounded: base
                    // 100.00, redBC 20 and rate 18 give vBC 80, vICMSOp 14.4 and, with pDif 50,
                    // vICMSDif 7.2, all written with trailing zeros.
                    icms51.setVBC(base.multiply(BigDecimal.ONE.subtract(redBC.divide(cem))).toString());
                    icms51.setPICMS(percentual.toString());
                    icms51.setVICMSOp(new BigDecimal(icms51.getVBC()).multiply(percentual).divide(cem).toString());
                    icms51.setPDif(diferimento.toString());
                    icms51.setVICMSDif(new BigDecimal(icms51.getVICMSOp()).multiply(diferimento).divide(cem).toString());
                    icms.setICMS51(icms51);
                } else {
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 icms51 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS51();
                    icms51.setOrig(origem);
                    icms51.setCST(cst);
                    icms.setICMS51(icms51);
                }
                // Both branches add the unreduced item base and its ICMS value to the totals.
                this.baseICMS = this.baseICMS.add(base);
                this.valorICMS = this.valorICMS.add(valor);
                break;
            // Adds to the same monophasic accumulators as "02" and "15", and writes the deferral
            // percentage next to the monophasic value.
            case "53":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS53 icms53 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS53();                
                icms53.setOrig(origem);
                icms53.setCST(cst);
                icms53.setQBCMono(String.valueOf(base));
                icms53.setAdRemICMS(String.valueOf(adRemICMS));
                
                icms53.setPDif(String.valueOf(diferimento));                
                icms53.setVICMSMono(String.valueOf(vICMSMono));
                icms.setICMS53(icms53); 
                this.qBCMono = this.qBCMono.add(base);
                this.vICMSMonoTot = this.vICMSMonoTot.add(vICMSMono);
                break;
            case "60":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms60 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS60();
                icms60.setOrig(origem);
                icms60.setCST(cst);
                icms.setICMS60(icms60);
                break;
            // Uses the same base and ad rem product as the other monophasic cases, but adds them
            // to the retained totals, qBCMonoRetTot and vICMSMonoRetTot.
            case "61":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS61 icms61 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS61();
                icms61.setOrig(origem);
                icms61.setCST(cst);
                
                icms61.setQBCMonoRet(base.toString());
                icms61.setAdRemICMSRet(adRemICMS.toString());
                
                icms61.setVICMSMonoRet(vICMSMono.toString());
                icms.setICMS61(icms61);
                this.qBCMonoRetTot = this.qBCMonoRetTot.add(base);
                this.vICMSMonoRetTot = this.vICMSMonoRetTot.add(vICMSMono);
                break;
            // Reports own ICMS and ST together and adds all four values to the accumulators.
            case "70":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 icms70 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS70();
                icms70.setOrig(origem);
                icms70.setCST(cst);
                icms70.setModBC("3");
                icms70.setPRedBC(redBC.toString());
                icms70.setVBC(base.toString());
                icms70.setPICMS(percentual.toString());
                icms70.setVICMS(valor.toString());
                icms70.setModBCST("4");
                // Unlike "10" and "30", MVA and ST reduction are written even when zero.
                icms70.setPMVAST(mva.toString());
                icms70.setPRedBCST(redBCST.toString());
                icms70.setVBCST(baseSubsTrib.toString());
                icms70.setPICMSST(percentualST.toString());
                icms70.setVICMSST(valorSubsTrib.toString());
                icms.setICMS70(icms70);
                this.baseICMS = this.baseICMS.add(base);
                this.valorICMS = this.valorICMS.add(valor);
                this.baseST = this.baseST.add(baseSubsTrib);
                this.valorST = this.valorST.add(valorSubsTrib);
                break;
            // Any other CST, including "90", gets an ICMS90 group with only origin and CST and
            // adds nothing to the totals.
            default:
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 icms90 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS90();
                icms90.setOrig(origem);
                icms90.setCST(cst);
                icms.setICMS90(icms90);
                break;
        }
        return icms;
    }

    /**
     * CRT "1" path: picks the ICMSSN group by the note-wide CSOSN, not by the item's CST, and uses
     * the same base, ST and value formulas as getNormal.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS getSimples(NFE_ITEM item) {
        TNFe.InfNFe.Det.Imposto.ICMS icms = new TNFe.InfNFe.Det.Imposto.ICMS();
        String codcsosn = this.csosn;
        String origem = item.getCodigo_produto().getOrigem().getCodigo() + "";
        BigDecimal cem = new BigDecimal("100.00");
        BigDecimal percentual = item.getIcms_perc().setScale(4, RoundingMode.HALF_UP);
        BigDecimal percentualST = item.getIcms_st_perc().setScale(4, RoundingMode.HALF_UP);
        BigDecimal mva = item.getCodigo_produto().getMva_percentual().setScale(4, RoundingMode.HALF_UP);
        item.getCodigo_produto().getFcp_percentual().setScale(4, RoundingMode.HALF_UP);
        BigDecimal redBC = item.getCodigo_produto().getRedBC().setScale(2, RoundingMode.HALF_UP);
        BigDecimal redBCST = item.getCodigo_produto().getRedBCST().setScale(2, RoundingMode.HALF_UP);
        item.getCodigo_produto().getDiferimento().setScale(4, RoundingMode.HALF_UP);
        BigDecimal base = item.getIcms_bc();
        // Same formulas as getNormal, computed for every item even when the chosen CSOSN group
        // does not use them.
        BigDecimal baseSubsTrib = base.multiply(mva.divide(cem).add(BigDecimal.ONE)).multiply(BigDecimal.ONE.subtract(redBCST.divide(cem))).setScale(2, RoundingMode.HALF_UP);
        BigDecimal valor = (base.multiply(percentual)).divide(cem).setScale(2, RoundingMode.HALF_UP);
        BigDecimal valorSubsTrib = baseSubsTrib.multiply(percentualST).divide(cem).subtract(valor).setScale(2, RoundingMode.HALF_UP);

        switch (codcsosn) {	
            // The credit rate is the item's ICMS rate and the credit value is the computed own
            // ICMS; neither goes into the totals.
            case "101":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 icmssn101 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101();
                icmssn101.setOrig(origem);
                icmssn101.setCSOSN(codcsosn);
                icmssn101.setPCredSN(String.valueOf(percentual));
                icmssn101.setVCredICMSSN(String.valueOf(valor));
                icms.setICMSSN101(icmssn101);
                break;
            case "102":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icmssn102 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
                icmssn102.setOrig(origem);
                icmssn102.setCSOSN(codcsosn);
                icms.setICMSSN102(icmssn102);
                break;
            // "103" reuses the ICMSSN102 group with its own CSOSN written in.
            case "103":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icmssn103 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
                icmssn103.setOrig(origem);
                icmssn103.setCSOSN(codcsosn);
                icms.setICMSSN102(icmssn103);
                break;
            // Only ST is written and added to the totals; MVA and reduction appear only when the
            // MVA is positive.
            case "202":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 icmssn202 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202();
                icmssn202.setOrig(origem);
                icmssn202.setCSOSN(codcsosn);
                icmssn202.setModBCST("4");
                if (mva.signum() > 0) {
                    icmssn202.setPMVAST(mva.setScale(2, RoundingMode.HALF_UP) + "");
                    icmssn202.setPRedBCST(redBCST.setScale(2, RoundingMode.HALF_UP) + "");
                }
                icmssn202.setVBCST(baseSubsTrib + "");
                icmssn202.setPICMSST(percentualST + "");
                icmssn202.setVICMSST(valorSubsTrib + "");
                icms.setICMSSN202(icmssn202);

                this.baseST = this.baseST.add(baseSubsTrib);
                this.valorST = this.valorST.add(valorSubsTrib);
                break;
            // "203" reuses the ICMSSN202 group and writes and adds the same values as "202".
            case "203":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 icmssn203 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202();
                icmssn203.setOrig(origem);
                icmssn203.setCSOSN(codcsosn);
                icmssn203.setModBCST("4");
                if (mva.signum() > 0) {
                    icmssn203.setPMVAST(mva.setScale(2, RoundingMode.HALF_UP) + "");
                    icmssn203.setPRedBCST(redBCST.setScale(2, RoundingMode.HALF_UP) + "");
                }
                icmssn203.setVBCST(baseSubsTrib + "");
                icmssn203.setPICMSST(percentualST + "");
                icmssn203.setVICMSST(valorSubsTrib + "");
                icms.setICMSSN202(icmssn203);

                this.baseST = this.baseST.add(baseSubsTrib);
                this.valorST = this.valorST.add(valorSubsTrib);
                break;
            // "300" and "400" also reuse ICMSSN102 with just origin and CSOSN.
            case "300":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icmssn300 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
                icmssn300.setOrig(origem);
                icmssn300.setCSOSN(codcsosn);
                icms.setICMSSN102(icmssn300);
                break;
            case "400":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icmssn400 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
                icmssn400.setOrig(origem);
                icmssn400.setCSOSN(codcsosn);
                icms.setICMSSN102(icmssn400);
                break;
            // Like "202" plus the credit fields, which are fixed at "0.00".
            case "201":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 icmssn201 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201();
                icmssn201.setOrig(origem);
                icmssn201.setCSOSN(codcsosn);
                icmssn201.setModBCST("4");
                if (mva.signum() > 0) {
                    icmssn201.setPMVAST(mva.setScale(2, RoundingMode.HALF_UP) + "");
                    icmssn201.setPRedBCST(redBCST.setScale(2, RoundingMode.HALF_UP) + "");
                }
                icmssn201.setVBCST(baseSubsTrib + "");
                icmssn201.setPICMSST(percentualST + "");
                icmssn201.setVICMSST(valorSubsTrib + "");
                icmssn201.setPCredSN("0.00");
                icmssn201.setVCredICMSSN("0.00");
                icms.setICMSSN201(icmssn201);

                this.baseST = this.baseST.add(baseSubsTrib);
                this.valorST = this.valorST.add(valorSubsTrib);
                break;
            // Fills the retained-ST fields from the same computed ST base and value, with pST
            // taken from the item's ICMS rate; nothing is added to the totals.
            case "500":
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 icmssn500 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500();
                icmssn500.setOrig(origem);
                icmssn500.setCSOSN(codcsosn);
                icmssn500.setVBCSTRet(baseSubsTrib + "");
                icmssn500.setPST(percentual + "");
                icmssn500.setVICMSSTRet(valorSubsTrib + "");
                icms.setICMSSN500(icmssn500);
                break;
            // Own ICMS is always written and added; the base is rounded to cents both for output
            // and for the total.
            case "900":
                System.out.println("[NFe CSOSN 900]");
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 icmssn900 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900();
                icmssn900.setOrig(origem);
                icmssn900.setCSOSN(codcsosn);
                icmssn900.setModBC("3");
                icmssn900.setVBC(String.valueOf(base.setScale(2, RoundingMode.HALF_UP)));
                icmssn900.setPICMS(String.valueOf(percentual));
                icmssn900.setVICMS(String.valueOf(valor));
                // The ST fields and ST totals are written only when the MVA is positive, and
                // pRedBCST is never written in this group.
                if (mva.signum() > 0) {
                    icmssn900.setModBCST("4");
                    icmssn900.setPMVAST(mva.setScale(2, RoundingMode.HALF_UP).toString());
                    icmssn900.setVBCST(baseSubsTrib.toString());
                    icmssn900.setPICMSST(percentualST.toString());
                    icmssn900.setVICMSST(valorSubsTrib.toString());
					this.baseST = this.baseST.add(baseSubsTrib);
					this.valorST = this.valorST.add(valorSubsTrib);
                }
                icms.setICMSSN900(icmssn900);
                this.baseICMS = this.baseICMS.add(base.setScale(2, RoundingMode.HALF_UP));
                this.valorICMS = this.valorICMS.add(valor);
                break;
            // An unmatched CSOSN is written as ICMSSN900 with own ICMS only, added to the totals;
            // no ST is written in this case.
            default:
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 icmssn900Default = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900();
                icmssn900Default.setOrig(origem);
                icmssn900Default.setCSOSN(codcsosn);
                icmssn900Default.setModBC("3");
                icmssn900Default.setVBC(String.valueOf(base.setScale(2, RoundingMode.HALF_UP)));
                icmssn900Default.setPICMS(String.valueOf(percentual));
                icmssn900Default.setVICMS(String.valueOf(valor));
                icms.setICMSSN900(icmssn900Default);
                this.baseICMS = this.baseICMS.add(base.setScale(2, RoundingMode.HALF_UP));
                this.valorICMS = this.valorICMS.add(valor);
                break;
        }
        return icms;
    }

    /**
     * Fills the ide group and creates the access-key helper; the random code, series and number go
     * into both so the key and ide agree.
     */
    private void createIde(InfoFiscal infoFiscal, Empresa empresa) {
    	// The same random code is passed to ChaveUtil and written as cNF.
    	String cod = getCodigoAleatorio();
        // Cut to the first 60 characters before trimming, so trailing spaces inside the cut are
        // removed as well.
        String natOp = this.cfop.getDescricao().length() > 60 ? this.cfop.getDescricao().substring(0, 60) : this.cfop.getDescricao();
        this.chaveUtil = new ChaveUtil(empresa.getCidadeIbge().getUf().getId_ibge(), empresa.getCnpj(), "55",
        		infoFiscal.getSerie(), Integer.parseInt(infoFiscal.getNNT()), "1", cod, LocalDateTime.now() 
        );
        TNFe.InfNFe.Ide cIde = new TNFe.InfNFe.Ide();
        cIde.setCUF(empresa.getCidadeIbge().getUf().getId_ibge());
        cIde.setCNF(cod);
        cIde.setNatOp(natOp.trim());
        cIde.setMod("55");
        cIde.setSerie(infoFiscal.getSerie() + "");
        // parseInt drops leading zeros, so "000123" is written as "123"; a non-numeric value
        // throws NumberFormatException, first in the ChaveUtil call above.
        cIde.setNNF(Integer.parseInt(infoFiscal.getNNT()) + "");
        // getDataAtual is called separately for each field, so the two times can differ by a
        // second if the clock ticks between calls.
        cIde.setDhEmi(getDataAtual());
        cIde.setDhSaiEnt(getDataAtual());
        cIde.setTpNF(infoFiscal.getTpNF());
        cIde.setIdDest(infoFiscal.getIdDest());
        cIde.setCMunFG(String.valueOf(empresa.getCidadeIbge().getCodigo_ibge()));
        cIde.setTpImp("1");
        cIde.setTpEmis("1");
        // The check digit comes from the helper built from the same inputs as the rest of ide.
        cIde.setCDV(this.chaveUtil.getDigitoVerificador());
        cIde.setTpAmb(infoFiscal.getTpAmb());
        cIde.setFinNFe(infoFiscal.getFinNFe());
        cIde.setIndFinal("1");
        cIde.setIndPres("1");
        cIde.setProcEmi("0");
        
        if ((cIde.getIndPres().equals("2") || cIde.getIndPres().equals("3") || cIde.getIndPres().equals("4") || cIde.getIndPres().equals("9")) && empresa.getAmbiente().equals("H")){
            cIde.setIndIntermed("0");    
        }        
        
        cIde.setVerProc(Versao.VERSAO.getCodigo());
        
        // Each referenced key becomes its own NFref entry; a null or empty list adds none.
        if (infoFiscal.getNFRef() != null && !infoFiscal.getNFRef().isEmpty()) {
            infoFiscal.getNFRef().forEach(ref -> {
                TNFe.InfNFe.Ide.NFref nfref = new TNFe.InfNFe.Ide.NFref();
                nfref.setRefNFe(ref.getRefNFe());
                cIde.getNFref().add(nfref);
            });
        }
        // The Id attribute is the full key as ChaveUtil formats it.
        this.infNFe.setId(this.chaveUtil.getChaveNF());
        this.infNFe.setVersao("4.00");
        this.infNFe.setIde(cIde);
    }

    /**
     * Formats the current instant as a local time and appends the offset as text.
     */
    private String getDataAtual() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The time is read in the -03:00 zone of the appended offset, whatever the JVM time zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-03:00"));
        Calendar data = Calendar.getInstance();
        return sdf.format(data.getTime()) + "-03:00";
    }

    /**
     * A new Random draws a value from 0 to 99,999,999 on each call, so 42 is written as
     * "00000042".
     */
    private String getCodigoAleatorio() {
        // always eight digits, zero-padded
        return String.format("%08d", new Random().nextInt(100000000));
    }

    /**
     * Fills the recipient group; special characters are removed from street, district and city
     * name but not from number, name or e-mail.
     */
    private void createDest(Cliente cliente) {
        TEndereco enderecoDest = new TEndereco();
        enderecoDest.setXLgr(BibliotecaTexto.retiraCaracteresEspeciais(cliente.getEndereco()));
        enderecoDest.setNro(cliente.getNumero());
        enderecoDest.setXBairro(BibliotecaTexto.retiraCaracteresEspeciais(cliente.getBairro()));
        enderecoDest.setCMun(cliente.getCidadeIbge().getCodigo_ibge());
        enderecoDest.setXMun(BibliotecaTexto.retiraCaracteresEspeciais(cliente.getCidadeIbge().getNome()));
        enderecoDest.setUF(TUf.valueOf(cliente.getUf()));
        enderecoDest.setCEP(cliente.getCep());
        enderecoDest.setCPais(cliente.getCidadeIbge().getPais().getId_ibge() + "");
        enderecoDest.setXPais(cliente.getCidadeIbge().getPais().getNome());
        // Area code and number are joined with spaces removed: "11" and "9999 0000" become
        // "1199990000".
        if (Biblioteca.verifica(cliente.getFone1()).isPresent()) {
            enderecoDest.setFone(cliente.getDdd1() + cliente.getFone1().replace(" ", ""));
        }
        TNFe.InfNFe.Dest destinatario = new TNFe.InfNFe.Dest();
        // With an IE the recipient is marked "1" and the IE is written; otherwise it is marked "9"
        // and no IE is written.
        if (Biblioteca.verifica(cliente.getIe()).isPresent()) {
            destinatario.setIndIEDest("1");
            destinatario.setIE(cliente.getIe());
        } else {
            destinatario.setIndIEDest("9");
        }
        // CNPJ wins when present; otherwise the CPF is used, whether or not it is filled.
        if (Biblioteca.verifica(cliente.getCnpj()).isPresent()) {
            destinatario.setCNPJ(BibliotecaTexto.formataDocumento(cliente.getCnpj()));
        } else {
            destinatario.setCPF(BibliotecaTexto.formataDocumento(cliente.getCpf()));
        }
        // The homologation text replaces the name when tpAmb is "2", so createIde must run first.
        destinatario.setXNome(this.infNFe.getIde().getTpAmb().equals("2")
                ? "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL"
                : cliente.getNome()
        );
        // null leaves the e-mail element out when no address is present.
        destinatario.setEmail(Biblioteca.verifica(cliente.getEmail()).orElse(null));
        destinatario.setEnderDest(enderecoDest);
        this.infNFe.setDest(destinatario);
    }

    /**
     * Fills the emitter group with company data as stored; unlike createDest, no characters are
     * removed from the address.
     */
    private void createEmit(Empresa empresa) {
        TEnderEmi enderecoEmit = new TEnderEmi();
        enderecoEmit.setXLgr(empresa.getRua());
        enderecoEmit.setNro(empresa.getNumero());
        enderecoEmit.setXBairro(empresa.getBairro());
        enderecoEmit.setCMun(empresa.getCidadeIbge().getCodigo_ibge());
        enderecoEmit.setXMun(empresa.getCidadeIbge().getNome());
        enderecoEmit.setUF(TUfEmi.valueOf(empresa.getUf()));
        enderecoEmit.setCEP(empresa.getCep());
        enderecoEmit.setCPais(empresa.getCidadeIbge().getPais().getId_ibge() + "");
        enderecoEmit.setXPais(empresa.getCidadeIbge().getPais().getNome());
        if (Biblioteca.verifica(empresa.getFone1()).isPresent()) {
            enderecoEmit.setFone(empresa.getDdd1() + empresa.getFone1().replace(" ", ""));
        }
        TNFe.InfNFe.Emit emitente = new TNFe.InfNFe.Emit();
        emitente.setCNPJ(empresa.getCnpj());
        emitente.setXNome(empresa.getRazao_social());
        emitente.setXFant(empresa.getNome_fantasia());
        emitente.setEnderEmit(enderecoEmit);
        emitente.setIE(empresa.getIe());
        // This CRT is read back by getICMS, getPis, getCOFINS and build; "1" selects the CSOSN and
        // simplified paths.
        emitente.setCRT(empresa.getCrt());
        this.infNFe.setEmit(emitente);
    }

    /**
     * Set in createIde, so it is available as soon as the constructor returns.
     */
    public ChaveUtil getChaveUtil() {
        return this.chaveUtil;
    }

    public TNFe.InfNFe getInfNFe() {
        return this.infNFe;
    }

    /**
     * All of these values are final once the constructor returns; build() reads them but does not
     * change them.
     */
    public BigDecimal getValorTotal() {
        return this.valorTotal;
    }

    public BigDecimal getValorProd() {
        return this.valorProd;
    }

    public BigDecimal getBaseICMS() {
        return this.baseICMS;
    }

    public BigDecimal getBaseST() {
        return this.baseST;
    }

    public BigDecimal getValorICMS() {
        return this.valorICMS;
    }

    public BigDecimal getValorST() {
        return this.valorST;
    }

    public BigDecimal getValorPis() {
        return this.valorPis;
    }

    public BigDecimal getValorCofins() {
        return this.valorCofins;
    }

    public BigDecimal getValorDesconto() {
        return this.valorDesconto;
    }

    public BigDecimal getValorAcrescimo() {
        return this.valorAcrescimo;
    }

    public BigDecimal getvTotTrib() {
        return this.vTotTrib;
    }

    public Transportador getTransportador() {
        return this.transportador;
    }
    
    /**
     * Adds the infAdic text to the note, wraps the note in a single-note synchronous batch and
     * returns the marshalled XML; each call replaces infAdic and marshals again.
     */
    public String build() {

        //<infAdic>
        TNFe.InfNFe.InfAdic infAdic = new TNFe.InfNFe.InfAdic();
        // Each sphere clause appears only when its sum is positive, and an empty clause leaves
        // extra spaces in the text; the product share is vNF minus vTotTrib, for example 107.00 −
        // 15.00 = 92.00, and the source line gets the Simples credit notice when CRT is "1".
        String inf = String.format("Voce pagou aproximadamente: %s %s %s %s %s",
                this.vTotTribFederal != null && this.vTotTribFederal.signum() > 0 ?
                        "R$ " + BibliotecaBigDecimal.bigDecimalToString(this.vTotTribFederal) + "  de tributos federais,"
                : "",
                
                this.vTotTribMunicipal!= null && this.vTotTribMunicipal.signum() > 0 ?
                        "R$ " + BibliotecaBigDecimal.bigDecimalToString(this.vTotTribMunicipal) + " de tributos municipais,"
                : "",
                
                this.vTotTribEstadual != null && this.vTotTribEstadual.signum() > 0 ?
                        "R$ "+ BibliotecaBigDecimal.bigDecimalToString(this.vTotTribEstadual) + " de tributos estaduais"
                : "",
                
                "e R$" + BibliotecaBigDecimal.bigDecimalToString(this.valorTotal.subtract(this.vTotTrib)) + " pelo(s) produto(s).",
                this.infNFe.getEmit().getCRT().equals("1") 
                        ? "Fonte: IBPT/empresometro.com.br - DOCUMENTO EMITIDO POR ME OU EPP OPTANTE PELO SIMPLES NACIONAL NAO GERA DIREITO A CREDITO FISCAL DE IPI, ISS E ICMS"
                        : "Fonte: IBPT/empresometro.com.br"
        );
        // Free text from infoFiscal is cleaned and placed before the tax text, with a space
        // between them.
        if (this.infoFiscal.getInfAdic() != null && !this.infoFiscal.getInfAdic().getInfCpl().isEmpty()) {
        	inf = BibliotecaTexto.retiraCaracteresObservacao(infoFiscal.getInfAdic().getInfCpl()) + " " + inf;
        }
        // trim removes only leading and trailing spaces, so double spaces left by empty clauses
        // stay in the text.
        infAdic.setInfCpl(inf.trim());
        this.infNFe.setInfAdic(infAdic);
       
        TNFe nfe = new TNFe();
        nfe.setInfNFe(this.infNFe);

        //enviNFe
        TEnviNFe enviNFe = new TEnviNFe();
        // The batch always has id "1", indSinc "1" and exactly one note.
        enviNFe.setIdLote("1");
        enviNFe.setIndSinc("1");
        enviNFe.setVersao("4.00");
        enviNFe.getNFe().add(nfe);

        // The string replacements remove the standalone attribute and the signature namespace
        // declaration only when they appear in exactly this text.
        return TransformXmlUtil.marshal(enviNFe)
                .replace(" standalone=\"yes\"", "")
                .replace("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"", "");
    }
}
