/*
 * Loads a processed NF-e XML file and turns it into the application's purchase data. The
 * constructor does all the work in a fixed order: it reads the file, unmarshals it into TNfeProc
 * (retrying once with the NF-e namespace added), builds a supplier Cliente from the emitter,
 * builds an NFE_COMPRA from the identification, totals and first payment, and then reads the
 * recipient CNPJ. The getters hand back these results, while getListaProdutos and getDuplicatas
 * read straight from the parsed tree. Building the supplier and the payment data runs DAO lookups
 * for the city, the document type and the payment type.
 */
package br.com.selvitec.classes.utils;

import br.com.biblioteca.Biblioteca;
import br.com.biblioteca.BibliotecaArquivo;
import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.beans.TipoPagamento;
import br.com.selvitec.classes.dao.TipoDocumentoDAO;
import br.com.selvitec.classes.dao.TipoPagamentoDAO;
import br.com.selvitec.classes.exceptions.NFeException;
import br.com.selvitec.classes.messages.NFeMessage;
import br.com.selvitec.envinfe.TNFe;
import br.com.selvitec.envinfe.TNfeProc;
import br.com.selvitec.util.TransformXmlUtil;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.dao.CidadeIbgeDAO;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class ReadXML {

    private Cliente fornecedor;
    private NFE_COMPRA nfe_compra;
    private String cnpjDest;
    private TNfeProc nfeProc;

    /**
     * Throws NFeException with XML_INVALIDO when both parse attempts fail. Any exception from the
     * builders or DAOs also propagates out of the constructor.
     */
    public ReadXML(String dir, String path) throws IOException, NFeException {
        String xml = BibliotecaArquivo.read(dir, path);
        nfeProc = getNFeProc(xml);

        if (nfeProc == null) {
            throw new NFeException(NFeMessage.XML_INVALIDO);
        }

        // Both builders read nfeProc, so they must run after the null check.
        fornecedor = createFornecedor();
        nfe_compra = createNFE();

        cnpjDest = nfeProc.getNFe().getInfNFe().getDest().getCNPJ();
    }

    /**
     * Any exception from unmarshalling or validation triggers one retry. If the retry also fails,
     * this returns null, and the constructor turns that into NFeException.
     */
    private TNfeProc getNFeProc(String xml) {
        TNfeProc nfeProcObj = null;
        try {
            nfeProcObj = (TNfeProc) TransformXmlUtil.xmlToObject(xml, TNfeProc.class);
            validarNFeProcObj(nfeProcObj);
        } catch (Exception ex) {
            System.err.println("[Erro no formato do XML] (Resolvendo...)" + ex);
            // Retry with the NF-e namespace declared on the root element
            xml = xml.replaceAll("<nfeProc", "<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\"");
            TNfeProc nfeProcReplace;
            try {
                nfeProcReplace = (TNfeProc) TransformXmlUtil.xmlToObject(xml, TNfeProc.class);
                validarNFeProcObj(nfeProcReplace);
                return nfeProcReplace;
            } catch (Exception ex1) {
                return null;
            }
        }
        return nfeProcObj;
    }

    /**
     * Checks only the root and its NFe, so the constructor's later getNFe() calls do not start
     * from null. Deeper elements are not checked.
     */
    private void validarNFeProcObj(TNfeProc nfeProcObj) throws Exception {
        if (nfeProcObj == null) {
            throw new Exception("[nfeProcObj não pode ser null]");
        }

        if (nfeProcObj.getNFe() == null) {
            throw new Exception("[nfeProcObj com NFe null]");
        }
    }

    /**
     * Returns the parsed item list itself, cast to ArrayList.
     */
    public ArrayList<TNFe.InfNFe.Det> getListaProdutos() {
        return (ArrayList<TNFe.InfNFe.Det>) nfeProc.getNFe().getInfNFe().getDet();
    }

    /**
     * Public, and each call builds a new Cliente from the emit element. The flag values set below
     * are fixed and do not depend on the XML.
     */
    public Cliente createFornecedor() {
        Cliente fornecedorLocal = new Cliente();
        TNFe.InfNFe.Emit emit = nfeProc.getNFe().getInfNFe().getEmit();

        fornecedorLocal.setAtivo("A");
        fornecedorLocal.setTipo("J");
        fornecedorLocal.setEcliente("S");
        fornecedorLocal.setEfornecedor("S");
        fornecedorLocal.setEtransportador("S");
        fornecedorLocal.setEfuncionario("N");

        fornecedorLocal.setRazao(emit.getXNome());
        // When there is no XFant, the name falls back to the razão just set from XNome.
        fornecedorLocal.setNome(emit.getXFant() == null ? fornecedorLocal.getRazao() : emit.getXFant());
        fornecedorLocal.setCnpj(emit.getCNPJ());
        fornecedorLocal.setIe(emit.getIE());
        // A missing phone is stored as an empty string.
        fornecedorLocal.setFone1(emit.getEnderEmit().getFone() == null ? "" : emit.getEnderEmit().getFone());
        fornecedorLocal.setUf(emit.getEnderEmit().getUF().value());
        // The city comes from a DAO lookup by the IBGE municipality code in cMun.
        fornecedorLocal.setCidadeIbge(new CidadeIbgeDAO().getPorIBGE(emit.getEnderEmit().getCMun()));
        fornecedorLocal.setEndereco(emit.getEnderEmit().getXLgr());
        fornecedorLocal.setNumero(emit.getEnderEmit().getNro());
        fornecedorLocal.setBairro(emit.getEnderEmit().getXBairro());
        fornecedorLocal.setCep(emit.getEnderEmit().getCEP());

        return fornecedorLocal;
    }

    private NFE_COMPRA createNFE() {
        NFE_COMPRA compra = new NFE_COMPRA();
        TNFe.InfNFe.Ide ide = nfeProc.getNFe().getInfNFe().getIde();

        // An Id made of "NFe" followed by the key digits is stored as just the digits.
        compra.setChave_nfe(nfeProc.getNFe().getInfNFe().getId().replace("NFe", ""));
        // The entry date is the local time at which the file was read.
        compra.setData_digitacao(LocalDateTime.now());
        compra.setNumero_nfe(ide.getNNF());
        // The note number is stored twice: once as text and once as a BigDecimal.
        compra.setNum_nfe_fat(BibliotecaBigDecimal.stringToBigDecimal(ide.getNNF()));
        compra.setSerie_nfe(ide.getSerie());
        // ISO_DATE_TIME accepts a dhEmi that has an offset, and LocalDateTime keeps the local date
        // and time and drops the offset.
        compra.setData_emissao(LocalDateTime.parse(ide.getDhEmi(), DateTimeFormatter.ISO_DATE_TIME));

        // Each helper fills and returns the same object, so reassigning compra only keeps the
        // chain readable.
        compra = createTotais(compra);
        compra = createPagamentos(compra);

        compra.setPeso_volume(BigDecimal.ZERO);
        compra.setNum_nfe_dev(BigDecimal.ZERO);

        return compra;
    }

    /**
     * Values wrapped in Biblioteca.verifica fall back to "0.00" when absent. Every other total
     * goes straight into new BigDecimal and must be present, or a NullPointerException is thrown.
     */
    private NFE_COMPRA createTotais(NFE_COMPRA compra) {
        TNFe.InfNFe.Total.ICMSTot icmsTot = nfeProc.getNFe().getInfNFe().getTotal().getICMSTot();

        compra.setIcms_bc(new BigDecimal(icmsTot.getVBC()));
        compra.setIcms_vlr(new BigDecimal(icmsTot.getVICMS()));
        compra.setIcms_vlr_deson(new BigDecimal(icmsTot.getVICMSDeson()));
        compra.setFcp_uf_vlr_dest(new BigDecimal(Biblioteca.verifica(icmsTot.getVFCPUFDest()).orElse("0.00")));
        compra.setIcms_uf_vlr_dest(new BigDecimal(Biblioteca.verifica(icmsTot.getVICMSUFDest()).orElse("0.00")));
        compra.setIcms_uf_vlr_remet(new BigDecimal(Biblioteca.verifica(icmsTot.getVICMSUFRemet()).orElse("0.00")));
        compra.setFcp_vlr(new BigDecimal(icmsTot.getVFCP()));
        compra.setIcms_st_bc(new BigDecimal(icmsTot.getVBCST()));
        compra.setIcms_st_vlr(new BigDecimal(icmsTot.getVST()));
        compra.setFcp_st_vlr(new BigDecimal(icmsTot.getVFCPST()));
        compra.setFcp_st_vlr_ret(new BigDecimal(icmsTot.getVFCPSTRet()));
        compra.setValor_produtos(new BigDecimal(icmsTot.getVProd()));
        compra.setValor_frete(new BigDecimal(icmsTot.getVFrete()));
        compra.setValor_seguro(new BigDecimal(icmsTot.getVSeg()));
        compra.setValor_descontos(new BigDecimal(icmsTot.getVDesc()));
        compra.setIi_vlr(new BigDecimal(icmsTot.getVII()));
        compra.setIpi_vlr(new BigDecimal(icmsTot.getVIPI()));
        compra.setIpi_vlr_devol(new BigDecimal(icmsTot.getVIPIDevol()));
        compra.setPis_vlr(new BigDecimal(icmsTot.getVPIS()));
        compra.setCofins_vlr(new BigDecimal(icmsTot.getVCOFINS()));
        compra.setOutro_vlr(new BigDecimal(Biblioteca.verifica(icmsTot.getVOutro()).orElse("0.00")));
        compra.setValor_total(new BigDecimal(icmsTot.getVNF()));
        compra.setVtottrib(new BigDecimal(Biblioteca.verifica(icmsTot.getVTotTrib()).orElse("0.00")));
        // Always zero here, whatever the XML contains.
        compra.setVtotibpt(BigDecimal.ZERO);

        return compra;
    }

    /**
     * Only the first detPag entry is used, so an empty list makes get(0) throw.
     */
    private NFE_COMPRA createPagamentos(NFE_COMPRA compra) {
        TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();

        List<TNFe.InfNFe.Pag.DetPag> detPag = nfeProc.getNFe().getInfNFe().getPag().getDetPag();
        TNFe.InfNFe.Pag.DetPag pag = detPag.get(0);

        // A null indPag or "0" selects "AV", and any other value selects "PR".
        compra.setCodigo_tipo_documento(
                new TipoDocumentoDAO()
                        .get(
                                pag.getIndPag() == null ? "AV" : pag.getIndPag().equals("0") ? "AV" : "PR"));

        // Parsing to int and back drops leading zeros, so "01" is looked up as "1" and "15" stays
        // "15". A non-numeric tPag throws NumberFormatException.
        TipoPagamento tipoPagamento = tipoPagamentoDAO.getPorCodigoAuxiliar(String.valueOf(Integer.parseInt(pag.getTPag())));

        // Falls back to payment type "1" when the code is not found or the lookup returns a record
        // with code 0.
        compra.setCodigo_tipo_pagamento(
                tipoPagamento == null || tipoPagamento.getCodigo() == 0
                        ? tipoPagamentoDAO.get("1")
                        : tipoPagamento);
        return compra;
    }

    public Cliente getFornecedor() {
        return fornecedor;
    }

    public NFE_COMPRA getNfe_compra() {
        return nfe_compra;
    }

    /**
     * Replaces only the purchase object. The supplier and CNPJ read from the XML stay as they
     * were.
     */
    public void setNfe_compra(NFE_COMPRA nfe_compra) {
        this.nfe_compra = nfe_compra;
    }

    /**
     * Set once in the constructor from the dest element, after both builders have run.
     */
    public String getCnpjDest() {
        return cnpjDest;
    }

    /**
     * Returns null when the note carries no billing group (cobr).
     */
    public List<TNFe.InfNFe.Cobr.Dup> getDuplicatas() {
        TNFe.InfNFe.Cobr cobr = nfeProc.getNFe().getInfNFe().getCobr();
        // When cobr is present, the parsed dup list itself is returned.
        return cobr == null ? null : cobr.getDup();
    }
}
