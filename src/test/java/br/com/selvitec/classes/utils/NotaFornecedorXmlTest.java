/*
 * Reads a supplier's NF-e XML fixture through ReadXML and checks the supplier, the purchase note,
 * its items and its installments. It then maps each item with NFeItemCompraFactory. The mapping
 * test inserts CFOP and CST contrapartida rules into the test database, builds items from the
 * parsed details, and checks the CFOP and CST each rule produces. limparRegras runs before and
 * after, so no rule outlives the test.
 */
package br.com.selvitec.classes.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.dao.CfopDAO;
import br.com.ixtarex.classes.dao.EmpresaDAO;
import br.com.ixtarex.classes.dao.UnidadeMedidaDAO;
import br.com.selvitec.Teste;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.dao.CFOPCSTEspecificoDAO;
import br.com.selvitec.classes.dao.CFOPContrapartidaDAO;
import br.com.selvitec.classes.dao.CSTContrapartidaDAO;
import br.com.selvitec.envinfe.TNFe;

/** O XML de NF-e de um fornecedor lido em fornecedor, nota de compra e itens mapeados pelas regras. */
class NotaFornecedorXmlTest {

	/** O XML de teste: emitente de Sao Paulo, dois itens (CFOP 5101 CST 00 e CFOP 5401 CST 10), duas duplicatas. */
	static ReadXML lerXml() throws Exception {
		// getResource returns null when the fixture is missing from the test classpath, and toURI
		// then throws.
		Path xml = Path.of(NotaFornecedorXmlTest.class.getResource("/xml/nfe-fornecedor-4321.xml").toURI());
		// ReadXML takes the folder, with a trailing separator, and the file name as separate
		// arguments.
		return new ReadXML(xml.getParent() + File.separator, xml.getFileName().toString());
	}

	@Test
	void leOFornecedorEANotaDeCompra() throws Exception {
		ReadXML xml = lerXml();

		Cliente fornecedor = xml.getFornecedor();
		assertEquals("PARAFUSO FORTE", fornecedor.getNome());
		assertEquals("METALURGICA PARAFUSO FORTE LTDA", fornecedor.getRazao());
		assertEquals("61773429000106", fornecedor.getCnpj());
		assertEquals("SAO PAULO", fornecedor.getCidadeIbge().getNome());
		// The recipient is the company CNPJ that BuilderXMLNFeTest uses as the issuer.
		assertEquals("11222333000181", xml.getCnpjDest());

		NFE_COMPRA nota = xml.getNfe_compra();
		assertEquals("4321", nota.getNumero_nfe());
		assertEquals("1", nota.getSerie_nfe());
		assertEquals("35250161773429000106550010000043211123456780", nota.getChave_nfe());
		assertEquals(LocalDateTime.of(2025, 1, 15, 10, 30), nota.getData_emissao());
		assertEquals(new BigDecimal("55.00"), nota.getValor_produtos());
		assertEquals(new BigDecimal("9.90"), nota.getIcms_vlr());
		assertEquals(new BigDecimal("2.16"), nota.getIcms_st_vlr());
		assertEquals(new BigDecimal("58.41"), nota.getValor_total());
		// indPag 1 (a prazo) e tPag 15 (boleto)
		assertEquals("PR", nota.getCodigo_tipo_documento().getCodigo());
		assertEquals("15", nota.getCodigo_tipo_pagamento().getCodigo_auxiliar());

		assertEquals(2, xml.getListaProdutos().size());
		// The two installments, in the XML's order, sum to 58.41, the note total.
		assertEquals(List.of("29.21", "29.20"), xml.getDuplicatas().stream().map(TNFe.InfNFe.Cobr.Dup::getVDup).toList());
	}

	/**
	 * SEPARATE_THREAD runs the body away from the runner thread, so a dialog left open ends in a
	 * timeout after 60 seconds rather than a hang.
	 */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // sem regra, a fabrica pergunta o CFOP num dialogo modal
	void mapeiaCfopECstDosItensPelasRegrasDeContrapartida() throws Exception {
		// Leftover rules are cleared first so that only the rules inserted here can apply.
		limparRegras();
		try {
			// item 1 (5101, CST 00): regra do par CFOP + CST
			Teste.sql("INSERT INTO CFOP_CST_ESPECIFICO (CFOP_PRINCIPAL, CST_PRINCIPAL, CFOP_CONTRAPARTIDA, CST_CONTRAPARTIDA)"
					+ " VALUES ('5101', '000', '1102', '090')");
			// item 2 (5401, CST 10): regras separadas de CFOP e de CST
			Teste.sql("INSERT INTO CFOP_CONTRAPARTIDA (PRINCIPAL, CONTRAPARTIDA) VALUES ('5401', '1403')");
			// The rules use three-digit CSTs: the XML's CST 10 is matched as 010, and CST 00 as
			// 000.
			Teste.sql("INSERT INTO CST_CONTRAPARTIDA (PRINCIPAL, CONTRAPARTIDA) VALUES ('010', '060')");

			Empresa empresa = new EmpresaDAO().get("1");
			List<NFE_ITEM_COMPRA> itens = new ArrayList<>();
			for (TNFe.InfNFe.Det det : lerXml().getListaProdutos()) {
				// Each item gets fresh DAO instances, together with company 1 loaded from the
				// database.
				itens.add(NFeItemCompraFactory.createItemCompraModel(det, empresa, new UnidadeMedidaDAO(), new CfopDAO(),
						new CFOPContrapartidaDAO(), new CSTContrapartidaDAO(), new CFOPCSTEspecificoDAO()));
			}

			assertEquals("1102", itens.get(0).getCodigo_cfop().getCfop());
			assertEquals("090", itens.get(0).getIcms_cst());
			assertEquals("1403", itens.get(1).getCodigo_cfop().getCfop());
			assertEquals("060", itens.get(1).getIcms_cst());
			assertEquals("ARRUELA LISA 10MM", itens.get(1).getProduto_descricao_nota());
			assertEquals("UN", itens.get(1).getCodigo_unidade().getSimbolo());
			// 2.16 is the whole note's ST value, and all of it is carried by item 2.
			assertEquals(new BigDecimal("2.16"), itens.get(1).getIcms_st_vlr());

			// o item 2 com o grupo ICMS30 (so ST) guarda o CST 30 e o valor do ST
			TNFe.InfNFe.Det det = lerXml().getListaProdutos().get(1);
			for (JAXBElement<?> e : det.getImposto().getContent()) {
				// The instanceof pattern binds icms, which needs Java 16 or later.
				if (e.getValue() instanceof TNFe.InfNFe.Det.Imposto.ICMS icms) {
					icms.setICMS30(new TNFe.InfNFe.Det.Imposto.ICMS.ICMS30());
					icms.getICMS30().setCST("30");
					icms.getICMS30().setVICMSST(icms.getICMS10().getVICMSST());
					// Clearing ICMS10 leaves ICMS30 as the only group the factory can read.
					icms.setICMS10(null);
				}
			}
			NFE_ITEM_COMPRA item30 = NFeItemCompraFactory.createItemCompraModel(det, empresa, new UnidadeMedidaDAO(),
					new CfopDAO(), new CFOPContrapartidaDAO(), new CSTContrapartidaDAO(), new CFOPCSTEspecificoDAO());
			// The two-digit 30 from the group comes back as three digits, 030.
			assertEquals("030", item30.getIcms_cst());
			assertEquals(new BigDecimal("2.16"), item30.getIcms_st_vlr());
		} finally {
			limparRegras();
		}
	}

	private static void limparRegras() throws Exception {
		// Both CFOPs are cleared from the pair table, so no CFOP + CST rule can override the
		// separate rules for item 2.
		Teste.sql("DELETE FROM CFOP_CST_ESPECIFICO WHERE CFOP_PRINCIPAL IN ('5101', '5401')");
		Teste.sql("DELETE FROM CFOP_CONTRAPARTIDA WHERE PRINCIPAL = '5401'");
		Teste.sql("DELETE FROM CST_CONTRAPARTIDA WHERE PRINCIPAL = '010'");
	}
}
