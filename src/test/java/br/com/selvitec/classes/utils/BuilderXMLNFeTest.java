/*
 * Builds NF-e XML with BuilderXMLNFe from in-memory fixtures, with no database, and unmarshals it
 * into TEnviNFe to check the values. The helpers create a São Paulo issuer, a customer in the same
 * city, IBPT rates, and items whose totals, ICMS, PIS and COFINS are precomputed. icmsDosItens
 * builds a note and collects the ICMS group of each item. The tests cover the access key and
 * totals of a two-item sale, the regular-regime ICMS groups (crt 3) and the Simples Nacional
 * groups (crt 1).
 */
package br.com.selvitec.classes.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.junit.jupiter.api.Test;

import br.com.ixtarex.classes.beans.CFOP;
import br.com.ixtarex.classes.beans.Cest;
import br.com.ixtarex.classes.beans.CidadeIbge;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.Ibpt;
import br.com.ixtarex.classes.beans.Ncm;
import br.com.ixtarex.classes.beans.Origem;
import br.com.ixtarex.classes.beans.Pais;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.beans.Uf;
import br.com.ixtarex.classes.beans.UnidadeMedida;
import br.com.selvitec.classes.beans.InfoFiscal;
import br.com.selvitec.classes.beans.NFE_ITEM;
import br.com.selvitec.classes.beans.Transportador;
import br.com.selvitec.envinfe.TEnviNFe;
import br.com.selvitec.envinfe.TNFe;
import br.com.selvitec.util.TransformXmlUtil;

/** Monta a NF-e de venda de dois itens e le o XML de volta. */
class BuilderXMLNFeTest {

	@Test
	void montaNFeComChaveDeAcessoValidaEDoisItens() throws Exception {
		Empresa empresa = empresa("3");
		Cliente cliente = cliente(empresa.getCidadeIbge());

		CFOP venda = new CFOP();
		venda.setCfop("5102");
		venda.setDescricao("VENDA DE MERCADORIA ADQUIRIDA DE TERCEIROS");

		InfoFiscal infoFiscal = new InfoFiscal("000123", 1, "1", "2", "1", "1", "1", "102");
		List<Ibpt> ibpt = Arrays.asList(ibpt("21069090"));

		// The product values are 2 × 10.00 = 20.00 and 3 × 4.50 = 13.50. Adding item 2's 1.50
		// expense makes the note total 20.00 + 13.50 + 1.50 = 35.00.
		NFE_ITEM item1 = item(produto(1, "CAFE TORRADO 500G", "2106.90.90"), venda, "2", "10.00");
		NFE_ITEM item2 = item(produto(2, "ACUCAR 1KG", "2106.90.90"), venda, "3", "4.50");
		item2.setVlr_despesa(new BigDecimal("1.50"));

		BuilderXMLNFe builder = new BuilderXMLNFe(cliente, empresa, new Transportador("9"), infoFiscal,
				Arrays.asList(item1, item2), ibpt);
		String xml = builder.build();

		String id = builder.getChaveUtil().getChaveNF();
		assertTrue(id.matches("NFe\\d{44}"), id);
		// The 44 digits follow the NF-e key layout: state code at 0–2, issuer CNPJ at 6–20, model,
		// series and number at 20–34, the random code at 35–43, and the check digit last.
		String chave = id.substring(3);
		assertTrue(chave.startsWith("35"), chave);
		assertEquals("11222333000181", chave.substring(6, 20));
		// Note number 000123 appears padded to nine digits, after model 55 and series 001.
		assertEquals("55001000000123", chave.substring(20, 34));

		TEnviNFe envi = (TEnviNFe) TransformXmlUtil.xmlToObject(xml, TEnviNFe.class);
		TNFe.InfNFe inf = envi.getNFe().get(0).getInfNFe();
		assertEquals(id, inf.getId());
		assertEquals(chave.substring(35, 43), inf.getIde().getCNF());
		assertEquals(chave.substring(43), inf.getIde().getCDV());
		// The customer's masked CNPJ comes out as digits only, and with the customer's empty IE
		// the expected indicator is 9.
		assertEquals("11444777000161", inf.getDest().getCNPJ());
		assertEquals("9", inf.getDest().getIndIEDest());
		assertEquals(2, inf.getDet().size());
		assertEquals("20.00", inf.getDet().get(0).getProd().getVProd());
		assertEquals("13.50", inf.getDet().get(1).getProd().getVProd());
		assertEquals("5102", inf.getDet().get(1).getProd().getCFOP());
		assertEquals("35.00", inf.getTotal().getICMSTot().getVNF());
		assertEquals("35.00", inf.getPag().getDetPag().get(0).getVPag());
		// 3,35 is the 10% federal rate applied to the products, 20.00 + 13.50 = 33.50, so the 1.50
		// expense is not part of that base. The double space belongs to the expected text.
		assertTrue(inf.getInfAdic().getInfCpl().contains("R$ 3,35  de tributos federais"), inf.getInfAdic().getInfCpl());
	}

	/** Grupos de ICMS do regime normal: CST 02 e seus totais, aliquota e base do ST, reducao da base do CST 51. */
	@Test
	void gruposDeIcmsDoRegimeNormal() throws Exception {
		Empresa empresa = empresa("3");
		CFOP venda = new CFOP();
		venda.setCfop("5405");
		venda.setDescricao("VENDA COM ST");
		NFE_ITEM cst02 = item(produto(1, "GASOLINA", "2710.12.59"), venda, "1", "100.00");
		cst02.setIcms_cst("02");
		cst02.getCodigo_produto().setAliquota_adrem_icms(new BigDecimal("1.50"));
		NFE_ITEM cst10 = item(produto(2, "CERVEJA", "2203.00.00"), venda, "1", "100.00");
		cst10.setIcms_cst("10");
		cst10.setIcms_st_perc(new BigDecimal("12.00"));
		cst10.getCodigo_produto().setMva_percentual(new BigDecimal("40.00"));
		cst10.getCodigo_produto().setRedBCST(new BigDecimal("10.00"));
		NFE_ITEM cst51 = item(produto(3, "MILHO", "1005.90.10"), venda, "1", "100.00");
		cst51.setIcms_cst("51");
		cst51.getCodigo_produto().setRedBC(new BigDecimal("10.00"));
		cst51.getCodigo_produto().setRedBCST(new BigDecimal("30.00"));
		cst51.getCodigo_produto().setDiferimento(new BigDecimal("100.00"));

		List<TNFe.InfNFe.Det.Imposto.ICMS> icms = icmsDosItens(empresa, "102", cst02, cst10, cst51);

		assertTrue(icms.get(0).getICMS02() != null, "CST 02 vai ao grupo ICMS02");
		// The ST rate is written with four decimals.
		assertEquals("12.0000", icms.get(1).getICMS10().getPICMSST());
		// For CST 10, the base of 100.00 is raised by the 40% MVA to 140.00, then cut by the 10%
		// ST reduction to 126.00.
		assertEquals("126.00", icms.get(1).getICMS10().getVBCST());
		assertEquals("10.00", icms.get(2).getICMS51().getPRedBC());
		// This separate note holds only the CST 02 item, so its monophasic total, 150.00, is
		// 100.00 × 1.50 from that item alone.
		assertEquals("150.00", new BuilderXMLNFe(cliente(empresa.getCidadeIbge()), empresa, new Transportador("9"),
				new InfoFiscal("000124", 1, "1", "2", "1", "1", "1", "102"), Arrays.asList(cst02), Arrays.asList(ibpt("27101259")))
				.getInfNFe().getTotal().getICMSTot().getVICMSMono());
	}

	/** Simples Nacional: credito do CSOSN 101, aliquota e base do ST do CSOSN 201. */
	@Test
	void gruposDeIcmsDoSimplesNacional() throws Exception {
		Empresa empresa = empresa("1");
		CFOP venda = new CFOP();
		venda.setCfop("5102");
		venda.setDescricao("VENDA");
		NFE_ITEM item = item(produto(1, "CAFE", "2106.90.90"), venda, "1", "200.00");
		item.setIcms_perc(new BigDecimal("2.50"));
		item.setIcms_st_perc(new BigDecimal("12.00"));
		item.getCodigo_produto().setRedBCST(new BigDecimal("10.00"));

		TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 sn101 = icmsDosItens(empresa, "101", item).get(0).getICMSSN101();
		// The credit is 2.50% of 200.00, which is 5.00.
		assertEquals("2.5000", sn101.getPCredSN());
		assertEquals("5.00", sn101.getVCredICMSSN());
		TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 sn201 = icmsDosItens(empresa, "201", item).get(0).getICMSSN201();
		assertEquals("12.0000", sn201.getPICMSST());
		// MVA stays 0 from produto, so the ST base is 200.00 cut by 10%, giving 180.00.
		assertEquals("180.00", sn201.getVBCST());
	}

	/**
	 * Builds one note from the items, passing the given code as the last InfoFiscal value (the
	 * tests use it as the CSOSN). It then scans each item's Imposto elements for the ICMS object.
	 * The list follows item order, with one entry per item whose Imposto holds an ICMS element.
	 */
	private static List<TNFe.InfNFe.Det.Imposto.ICMS> icmsDosItens(Empresa empresa, String csosn, NFE_ITEM... itens)
			throws Exception {
		InfoFiscal infoFiscal = new InfoFiscal("000124", 1, "1", "2", "1", "1", "1", csosn);
		List<Ibpt> ibpt = new ArrayList<>();
		for (NFE_ITEM i : itens) {
			// IBPT rows are keyed by the NCM without dots; for example, 2106.90.90 becomes
			// 21069090.
			ibpt.add(ibpt(i.getCodigo_produto().getNcm().getCodigoNcm().replace(".", "")));
		}
		String xml = new BuilderXMLNFe(cliente(empresa.getCidadeIbge()), empresa, new Transportador("9"), infoFiscal,
				Arrays.asList(itens), ibpt).build();
		TEnviNFe envi = (TEnviNFe) TransformXmlUtil.xmlToObject(xml, TEnviNFe.class);
		List<TNFe.InfNFe.Det.Imposto.ICMS> icms = new ArrayList<>();
		for (TNFe.InfNFe.Det det : envi.getNFe().get(0).getInfNFe().getDet()) {
			for (JAXBElement<?> e : det.getImposto().getContent()) {
				if (e.getValue() instanceof TNFe.InfNFe.Det.Imposto.ICMS) {
					icms.add((TNFe.InfNFe.Det.Imposto.ICMS) e.getValue());
				}
			}
		}
		return icms;
	}

	/**
	 * State id 35 makes the key start with 35, and this CNPJ is the one checked at key positions
	 * 6–20.
	 */
	private static Empresa empresa(String crt) {
		CidadeIbge saoPaulo = new CidadeIbge();
		saoPaulo.setCodigo_ibge("3550308");
		saoPaulo.setNome("São Paulo");
		saoPaulo.setUf(new Uf());
		saoPaulo.getUf().setId_ibge("35");
		saoPaulo.setPais(new Pais());
		saoPaulo.getPais().setId_ibge(1058);
		saoPaulo.getPais().setNome("Brasil");

		Empresa empresa = new Empresa();
		empresa.setRazao_social("LOJA TESTE LTDA");
		empresa.setNome_fantasia("LOJA TESTE");
		empresa.setCnpj("11222333000181");
		empresa.setIe("110042490114");
		empresa.setCrt(crt);
		empresa.setAmbiente("H");
		empresa.setRua("RUA DAS FLORES");
		empresa.setNumero("100");
		empresa.setBairro("CENTRO");
		empresa.setCep("01001000");
		empresa.setUf("SP");
		empresa.setCidadeIbge(saoPaulo);
		return empresa;
	}

	private static Cliente cliente(CidadeIbge cidade) {
		Cliente cliente = new Cliente();
		cliente.setNome("CLIENTE TESTE");
		cliente.setCnpj("11.444.777/0001-61");
		// This empty IE is the case behind the indIEDest of 9 checked in the first test.
		cliente.setIe("");
		cliente.setEndereco("Avenida São João, nº 5");
		cliente.setNumero("5");
		cliente.setBairro("Centro");
		cliente.setCep("01035000");
		cliente.setUf("SP");
		cliente.setCidadeIbge(cidade);
		return cliente;
	}

	/**
	 * The rates are 10% federal, 18% state and 0 municipal; only the federal rate appears in the
	 * asserted text.
	 */
	private static Ibpt ibpt(String ncm) {
		Ibpt ibpt = new Ibpt(ncm);
		ibpt.setNacionalfederal(new BigDecimal("10.00"));
		ibpt.setEstadual(new BigDecimal("18.00"));
		ibpt.setMunicipal(BigDecimal.ZERO);
		return ibpt;
	}

	/**
	 * Every percentage starts at zero, so only the values a test sets change the ICMS groups.
	 */
	private static Produto produto(int codigo, String descricao, String ncm) {
		Produto produto = new Produto(codigo);
		produto.setDescricao(descricao);
		produto.setNcm(new Ncm(ncm));
		produto.setCest(new Cest(null));
		produto.setOrigem(new Origem(0));
		UnidadeMedida un = new UnidadeMedida();
		un.setSimbolo("UN");
		produto.setUnidade(un);
		produto.setMva_percentual(BigDecimal.ZERO);
		produto.setFcp_percentual(BigDecimal.ZERO);
		produto.setRedBC(BigDecimal.ZERO);
		produto.setRedBCST(BigDecimal.ZERO);
		produto.setDiferimento(BigDecimal.ZERO);
		produto.setAliquota_adrem_icms(BigDecimal.ZERO);
		return produto;
	}

	private static NFE_ITEM item(Produto produto, CFOP cfop, String quantidade, String unitario) {
		NFE_ITEM item = new NFE_ITEM();
		item.setCodigo_produto(produto);
		item.setCodigo_cfop(cfop);
		item.setQuantidade(new BigDecimal(quantidade));
		item.setVlr_unitario(new BigDecimal(unitario));
		// The item total is quantity × unit price (for example, 2 × 10.00 = 20.00), and it is
		// reused as the ICMS, PIS and COFINS base.
		BigDecimal total = item.getQuantidade().multiply(item.getVlr_unitario());
		item.setVlr_total(total);
		item.setVlr_desconto(BigDecimal.ZERO);
		item.setVlr_despesa(BigDecimal.ZERO);
		item.setIcms_cst("00");
		item.setIcms_bc(total);
		item.setIcms_perc(new BigDecimal("18.00"));
		item.setIcms_st_perc(BigDecimal.ZERO);
		item.setPis_cst("01");
		item.setPis_bc(total);
		item.setPis_perc(new BigDecimal("1.65"));
		// The values are not rounded: 20.00 × 0.0165 = 0.330000, which keeps scale six.
		item.setPis_vlr(total.multiply(new BigDecimal("0.0165")));
		item.setCofins_cst("01");
		item.setCofins_bc(total);
		item.setCofins_perc(new BigDecimal("7.60"));
		item.setCofins_vlr(total.multiply(new BigDecimal("0.076")));
		return item;
	}
}
