/*
 * Writes a purchase note through the DAOs against the test database and reads it back. The
 * supplier and product are inserted by raw SQL with RETURNING CODIGO. The note, two items and two
 * installments go through NFeCompraDAO, NFeItemCompraDAO and FaturaDAO. The reads check key
 * fields, unit quantities, installments, duplication and listing. A copy of an item under company
 * 2 then checks that reads by note number and series stay within the note's own rows, and that the
 * copy can be deleted. A second test alters a supplier product link.
 */
package br.com.selvitec.classes.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.dao.CfopDAO;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.classes.dao.EmpresaDAO;
import br.com.ixtarex.classes.dao.UnidadeMedidaDAO;
import br.com.selvitec.Teste;
import br.com.selvitec.classes.beans.Fatura;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.beans.ProdutoFornecedor;
import br.com.selvitec.classes.beans.enums.TipoNota;

/** Uma nota de compra com seus itens e faturas gravada e lida de volta pelos seus DAOs. */
class NFeCompraDAOTest {

	@Test
	void gravaELeANotaDeCompraComItensEFaturas() throws Exception {
		int n = Teste.novoNumero();
		String numero = String.valueOf(n);
		// Twenty-six fixed digits plus n zero-padded to 18 give a 44-digit key that is unique per
		// run; for example, n = 42 ends in sixteen zeros and then 42. The fixed part holds the
		// same CNPJ as the supplier inserted below.
		String chave = "35250161773429000106550010" + String.format("%018d", n);
		// Teste.sql hands back the RETURNING value as an Object, so it goes through Number to
		// reach an int.
		int codigoFornecedor = ((Number) Teste.sql("INSERT INTO CLIENTE (NOME, RAZAO, TIPO, CNPJ, ATIVO, ECLIENTE, EFORNECEDOR,"
				+ " ETRANSPORTADOR, EFUNCIONARIO, CODIGO_CIDADE_IBGE) VALUES (?, ?, 'J', '61773429000106', 'A', 'N', 'S', 'S', 'N',"
				+ " '3550308') RETURNING CODIGO", "FORNECEDOR " + n, "FORNECEDOR " + n + " LTDA")).intValue();
		// MIN picks one code if several units share the UN symbol.
		int codigoProduto = ((Number) Teste.sql("INSERT INTO PRODUTO (DESCRICAO, CODIGO_UNIDADE, CODIGO_NCM) VALUES (?,"
				+ " (SELECT MIN(CODIGO) FROM UNIDADE_MEDIDA WHERE SIMBOLO = 'UN'), '73181500') RETURNING CODIGO",
				"PARAFUSO " + n)).intValue();
		Empresa empresa = new EmpresaDAO().get("1");
		Cliente fornecedor = new ClienteDAO().getClientePorID(codigoFornecedor);

		NFE_COMPRA nota = new NFE_COMPRA();
		nota.setNumero_nfe(numero);
		nota.setSerie_nfe("1");
		nota.setChave_nfe(chave);
		nota.setData_emissao(LocalDateTime.of(2025, 1, 15, 10, 30));
		nota.setData_digitacao(LocalDateTime.now().withNano(0));
		nota.setValor_total(new BigDecimal("58.41"));
		nota.setIcms_st_vlr(new BigDecimal("2.16"));
		// These lookups need document type PR, payment type 1, bank 2 and company 1 to exist in
		// the test database already.
		nota.setCodigo_tipo_documento(new TipoDocumentoDAO().get("PR"));
		nota.setCodigo_tipo_pagamento(new TipoPagamentoDAO().get("1"));
		nota.setCodigo_empresa(empresa);
		nota.setCodigo_cliente_fornecedor(fornecedor);
		nota.setCodigo_transportador(fornecedor);
		nota.setCodigo_banco(new BancoDAO().get("2"));
		nota.setStatus_nfe("Pendente");
		assertTrue(new NFeCompraDAO().inserir(nota));

		NFeItemCompraDAO itemDAO = new NFeItemCompraDAO();
		for (int i = 1; i <= 2; i++) {
			NFE_ITEM_COMPRA item = new NFE_ITEM_COMPRA();
			item.setCodigo_empresa(empresa);
			item.setCodigo_fornecedor(fornecedor);
			item.setNumero_nfe(new BigDecimal(numero));
			item.setSerie_nfe(nota.getSerie_nfe());
			item.setItem(i);
			item.setCodigo_produto(new Produto(codigoProduto));
			item.setCodigo_unidade(new UnidadeMedidaDAO().getPorSimbolo("UN"));
			item.setCodigo_cfop(new CfopDAO().getCfop("1102"));
			item.setQuantidade(new BigDecimal("10"));
			// Item 1 has one unit per box and item 2 has twelve, so the quantities read back below
			// are 10 × 1 = 10 and 10 × 12 = 120.
			item.setQuantidade_caixa(new BigDecimal(i == 1 ? "1" : "12"));
			item.setVlr_unitario(new BigDecimal("2.50"));
			item.setVlr_total(new BigDecimal("25.00"));
			item.setIcms_cst("000");
			item.setStatus(true);
			item.setData(LocalDateTime.now());
			assertTrue(itemDAO.inserir(item));
		}

		FaturaDAO faturaDAO = new FaturaDAO();
		for (int i = 1; i <= 2; i++) {
			Fatura fatura = new Fatura();
			fatura.setTipo_nota(TipoNota.COMPRA);
			fatura.setCodigo_nfe_compra(nota);
			fatura.setNumero("00" + i);
			fatura.setData_vencimento(LocalDateTime.of(2025, 1 + i, 14, 0, 0));
			// 29.21 + 29.20 = 58.41, which is the note's total.
			fatura.setValor_parcela(new BigDecimal(i == 1 ? "29.21" : "29.20"));
			assertTrue(faturaDAO.inserir(fatura));
		}

		NFE_COMPRA lida = new NFeCompraDAO().getByChave(chave);
		assertEquals(numero, lida.getNumero_nfe());
		assertEquals("1", lida.getSerie_nfe());
		assertEquals(codigoFornecedor, lida.getCodigo_cliente_fornecedor().getCodigo());
		assertEquals(LocalDateTime.of(2025, 1, 15, 10, 30), lida.getData_emissao());
		assertEquals(new BigDecimal("58.41"), lida.getValor_total());
		assertEquals(new BigDecimal("2.16"), lida.getIcms_st_vlr());
		assertEquals("PR", lida.getCodigo_tipo_documento().getCodigo());

		// a quantidade lida e a de unidades: quantidade x quantidade por caixa
		List<NFE_ITEM_COMPRA> itens = itemDAO.listarPorNumeroNfeSerie(numero, "1");
		assertEquals(List.of(codigoProduto, codigoProduto), itens.stream().map(i -> i.getCodigo_produto().getCodigo()).toList());
		// compareTo ignores scale, so 120 and 120.000 count as equal here, where equals would
		// fail.
		assertEquals(0, new BigDecimal("10").compareTo(itens.get(0).getQuantidade()));
		assertEquals(0, new BigDecimal("120").compareTo(itens.get(1).getQuantidade()));

		List<Fatura> faturas = faturaDAO.listarByCompra(chave);
		// The numbers are sorted so the check does not depend on the order listarByCompra returns.
		assertEquals(List.of("001", "002"), faturas.stream().map(Fatura::getNumero).sorted().toList());
		Fatura primeira = faturas.stream().filter(f -> f.getNumero().equals("001")).findFirst().get();
		assertEquals(LocalDateTime.of(2025, 2, 14, 0, 0), primeira.getData_vencimento());
		assertEquals(new BigDecimal("29.21"), primeira.getValor_parcela());
		// a copia de uma fatura guarda o tipo da nota
		assertTrue(faturaDAO.duplicar(String.valueOf(primeira.getCodigo())));
		// COUNT of a column skips nulls and comes back as a Long. Two inserted installments plus
		// the copy give 3 only if the copy kept TIPO_NOTA.
		assertEquals(3L, Teste.sql("SELECT COUNT(TIPO_NOTA) FROM FATURA WHERE CODIGO_NFE_COMPRA = ?", chave));

		// listar e o filtro pelo numero leem NFE_COMPRA, com o fornecedor (um erro abriria a janela modal)
		NFeCompraDAO compraDAO = new NFeCompraDAO();
		// assertTimeoutPreemptively runs both reads on another thread and abandons them after 20
		// seconds, so a blocking dialog fails the test instead of hanging it.
		for (List<NFE_COMPRA> notas : assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> List.of(compraDAO.listar(), compraDAO.listarFiltro(numero)))) {
			assertEquals(codigoFornecedor, notas.stream().filter(c -> numero.equals(c.getNumero_nfe())).findFirst().get()
					.getCodigo_cliente_fornecedor().getCodigo());
		}

		// uma linha de mesmo numero e serie na empresa 2 fica fora da nota, e lida traz a sua empresa; excluir a remove
		Teste.sql("INSERT INTO EMPRESA (CODIGO, RAZAO_SOCIAL) VALUES (2, 'FILIAL') ON CONFLICT DO NOTHING");
		// Copies item 1 into company 2 as item 3, with the same note number, series and supplier.
		// The new CODIGO becomes a String for the DAO calls below.
		String filial = String.valueOf(Teste.sql("INSERT INTO NFE_ITEM_COMPRA (CODIGO_UNIDADE, CODIGO_FORNECEDOR, NUMERO_NFE,"
				+ " SERIE_NFE, CODIGO_EMPRESA, CODIGO_PRODUTO, CODIGO_CFOP, ITEM, QUANTIDADE, QUANTIDADE_CAIXA, STATUS, ICMS_CST)"
				+ " SELECT CODIGO_UNIDADE, CODIGO_FORNECEDOR, NUMERO_NFE, SERIE_NFE, 2, CODIGO_PRODUTO, CODIGO_CFOP, 3, QUANTIDADE,"
				+ " QUANTIDADE_CAIXA, STATUS, ICMS_CST FROM NFE_ITEM_COMPRA WHERE NUMERO_NFE = ? AND ITEM = 1 RETURNING CODIGO", n));
		// Still two rows: the company 2 copy must not join the note's items.
		assertEquals(2, itemDAO.getAllProd(numero, "1", codigoFornecedor, 1).size());
		assertEquals(2, itemDAO.get(filial).getCodigo_empresa().getCodigo());
		// Deletion is bounded by a timeout as well, since a failure would open a modal error
		// window.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> itemDAO.excluir(filial)));
		assertEquals(0L, Teste.sql("SELECT COUNT(*) FROM NFE_ITEM_COMPRA WHERE CODIGO = ?", Integer.valueOf(filial)));
	}

	@Test
	void trocaOProdutoVinculadoAoCodigoDoFornecedor() {
		// A fresh supplier code means the list below holds only this test's link.
		String fornecedor = String.valueOf(Teste.novoNumero());
		ProdutoFornecedorDAO dao = new ProdutoFornecedorDAO();
		assertTrue(dao.inserir(vinculo(fornecedor, "1")));
		// alterar keeps the supplier and note code ABC-1 and swaps product 1 for 2, so exactly one
		// link, to product 2, must remain.
		assertTrue(dao.alterar(vinculo(fornecedor, "2")));
		assertEquals(List.of("2"), dao.listarProdutoFornecedor(fornecedor).stream().map(ProdutoFornecedor::getCodigo_produto).toList());
	}

	private static ProdutoFornecedor vinculo(String fornecedor, String produto) {
		ProdutoFornecedor vinculo = new ProdutoFornecedor();
		vinculo.setCodigo_fornecedor(fornecedor);
		vinculo.setCodigo_produto_nota("ABC-1");
		vinculo.setCodigo_produto(produto);
		return vinculo;
	}
}
