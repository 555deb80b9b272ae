/*
 * Exercises the purchase-return flow end to end against the database. Rows are set up by SQL and
 * by the purchase DAOs, and the Swing windows are driven through the reflection and click helpers
 * in Telas. The outcome is then checked three ways: in the NFE tables, through NFeDAO and
 * NFeItemDAO reads, and in the XML file written on save. A fresh number n ties together the
 * supplier names, the note number and the purchase key of one run.
 */
package br.com.selvitec.view.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.dao.CfopDAO;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.classes.dao.EmpresaDAO;
import br.com.ixtarex.classes.dao.ProdutoDAO;
import br.com.ixtarex.classes.dao.ProdutoEstoqueDAO;
import br.com.ixtarex.classes.dao.UnidadeMedidaDAO;
import br.com.ixtarex.view.gui.Main;
import br.com.selvitec.Teste;
import br.com.selvitec.classes.beans.NFE;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.dao.BancoDAO;
import br.com.selvitec.classes.dao.NFeCompraDAO;
import br.com.selvitec.classes.dao.NFeDAO;
import br.com.selvitec.classes.dao.NFeItemDAO;
import br.com.selvitec.classes.dao.NFeItemCompraDAO;
import br.com.selvitec.classes.dao.TipoDocumentoDAO;
import br.com.selvitec.classes.dao.TipoPagamentoDAO;
import br.com.selvitec.classes.utils.Constant;
import br.com.selvitec.envinfe.TEnviNFe;
import br.com.selvitec.envinfe.TNFe;
import br.com.selvitec.util.TransformXmlUtil;
import br.com.selvitec.view.gui.cfopcst.CfopViewSelect;
import br.com.selvitec.view.gui.item.ItemViewDevolucao;
import br.com.selvitec.view.gui.nfe.NFeGUI;
import br.com.selvitec.view.gui.nfe.NFeItemGUI;

/**
 * Devolução de compra: DocumentoView → Devolução → dois itens marcados → NFeGUI com o fornecedor;
 * o CFOP de um item é trocado pelo CfopViewSelect; Salvar grava NFE e NFE_ITEM e o XML da nota de
 * finalidade 4. Sem item marcado, Confirmar não abre a nota.
 */
class DevolucaoCompraTest {

	/**
	 * JUnit runs this after every test, passed or failed, so Teste.fecharJanelas runs even when an
	 * assertion stops the test midway.
	 */
	@AfterEach
	void fechar() throws Exception {
		Teste.fecharJanelas();
	}

	@Test
	void devolveDoisItensDaCompraNumaNFeDeFinalidade4() throws Exception {
		// n goes into the supplier names, the note number and the purchase key, so this run's rows
		// can be found by it later.
		int n = Teste.novoNumero();
		// Inserts the supplier directly and reads the generated CODIGO from RETURNING; EFORNECEDOR
		// 'S' with ECLIENTE 'N'. The CNPJ given here is the one later expected as the recipient
		// CNPJ in the XML.
		int fornecedor = ((Number) Teste.sql("INSERT INTO CLIENTE (NOME, RAZAO, TIPO, CNPJ, IE, ENDERECO, NUMERO, BAIRRO,"
				+ " CEP, UF, CODIGO_CIDADE_IBGE, ATIVO, ECLIENTE, EFORNECEDOR, ETRANSPORTADOR, EFUNCIONARIO) VALUES (?, ?, 'J',"
				+ " '11444777000161', '110042490114', 'RUA B', '20', 'CENTRO', '13010000', 'SP', '3509502', 'A', 'N', 'S', 'N', 'N')"
				+ " RETURNING CODIGO", "FORNECEDOR DEV " + n, "FORNECEDOR DEV " + n + " LTDA")).intValue();
		String numero = String.valueOf(n);
		// 26 fixed digits plus n zero-padded to 18 make a 44-digit key; the same string is later
		// matched as REFNFE and as NFref in the XML.
		String chaveCompra = "35250111444777000161550010" + String.format("%018d", n);
		int[] produtos = new int[3];
		// Three products: indexes 0 and 1 share NCM 61091000 and index 2 gets 73181500, so the two
		// returned items (0 and 2) fall under different IBPT rows.
		for (int i = 0; i < 3; i++) {
			produtos[i] = ((Number) Teste.sql("INSERT INTO PRODUTO (DESCRICAO, CODIGO_UNIDADE, CODIGO_CFOP, CODIGO_NCM, CODIGO_ORIGEM,"
					+ " MVA_PERCENTUAL, FCP_PERCENTUAL, REDBC, REDBCST, DIFERIMENTO, ALIQUOTA_ADREM_ICMS, PERCENTUAL_ORIGINARIO)"
					+ " VALUES (?, 1, 5, ?, 0, 0, 0, 0, 0, 0, 0, 0) RETURNING CODIGO", "PRODUTO DEV " + n + "-" + i,
					i == 2 ? "73181500" : "61091000")).intValue();
		}
		// tributos aproximados dos dois NCM: 31,45% e 29,50%
		Teste.sql("INSERT INTO IBPT (NCM, NACIONALFEDERAL, ESTADUAL, MUNICIPAL) VALUES ('61091000', 13.45, 18, 0),"
				+ " ('73181500', 15, 12, 2.5) ON CONFLICT (NCM) DO UPDATE SET NACIONALFEDERAL = EXCLUDED.NACIONALFEDERAL,"
				+ " ESTADUAL = EXCLUDED.ESTADUAL, MUNICIPAL = EXCLUDED.MUNICIPAL");
		// Must run before the extra row below, which copies item 1 of this purchase out of
		// NFE_ITEM_COMPRA.
		gravarCompra(fornecedor, numero, chaveCompra, produtos);
		// um item de mesmo numero numa outra serie nao e desta nota
		Teste.sql("INSERT INTO NFE_ITEM_COMPRA (CODIGO_UNIDADE, CODIGO_FORNECEDOR, NUMERO_NFE, SERIE_NFE, CODIGO_EMPRESA,"
				+ " CODIGO_PRODUTO, ITEM, QUANTIDADE, QUANTIDADE_CAIXA, STATUS) SELECT CODIGO_UNIDADE, CODIGO_FORNECEDOR,"
				+ " NUMERO_NFE, '2', CODIGO_EMPRESA, CODIGO_PRODUTO, 4, QUANTIDADE, QUANTIDADE_CAIXA, STATUS FROM NFE_ITEM_COMPRA"
				+ " WHERE NUMERO_NFE = ? AND ITEM = 1", n);

		// A one-element array is used because a lambda cannot assign a local variable; it carries
		// the view out of Teste.edt.
		DocumentoView[] janela = new DocumentoView[1];
		Teste.edt(() -> janela[0] = new DocumentoView(new Main()));
		DocumentoView view = janela[0];
		JTextField campoNumero = Telas.campo(view, "numero");
		JTable notas = Telas.campo(view, "tabela");
		// The number field narrows the list to this run's purchase, carregarDados reloads the
		// table, and row 0 is selected so Devolução has a note to act on.
		Teste.edt(() -> {
			campoNumero.setText(numero);
			view.carregarDados();
			notas.setRowSelectionInterval(0, 0);
		});

		// Devolução: os itens gravados vêm marcados; desmarca o segundo
		ItemViewDevolucao devolucao = abrirDevolucao(view);
		JTable itens = Telas.campo(devolucao, "tabela");
		// Three rows and not four: the copy with SERIE_NFE '2' and ITEM 4 shares the supplier and
		// number but is left out.
		assertEquals(3, itens.getRowCount());
		// Column 0 is the mark; clearing row 1 leaves items 1 and 3, that is products[0] and
		// products[2].
		Teste.edt(() -> itens.setValueAt(false, 1, 0));
		Telas.clicar(devolucao, "confirmar");
		// Telas.clicar only queues doClick, so the NFeGUI is looked up after the click instead of
		// being waited on by it.
		NFeGUI nfeGUI = Teste.janela(NFeGUI.class);
		assertNotNull(nfeGUI);
		JTable itensNota = Telas.campo(nfeGUI, "tabela");
		JComboBox<Object> destinatario = Telas.campo(nfeGUI, "cbDestinatario");
		assertEquals(2, itensNota.getRowCount());
		assertEquals(fornecedor, ((Cliente) destinatario.getSelectedItem()).getCodigo());
		// Column 8 is the CFOP; both items arrive as 5202 although the purchase items were stored
		// with 1102.
		assertEquals(List.of("5202", "5202"), Telas.coluna(itensNota, 8));

		// CFOP do segundo item da nota pelo NFeItemGUI → CfopViewSelect → Selecione
		Teste.edt(() -> itensNota.setRowSelectionInterval(1, 1));
		// A double click (click count 2) at (5,5), with row 1 selected, opens the item window. It
		// is queued with invokeLater, like Telas.clicar, so this thread is not held by a modal
		// window.
		SwingUtilities.invokeLater(() -> itensNota.dispatchEvent(
				new MouseEvent(itensNota, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
		NFeItemGUI itemGUI = Teste.janela(NFeItemGUI.class);
		assertNotNull(itemGUI);
		Telas.clicar(itemGUI, "pesquisarCfop");
		CfopViewSelect cfopView = Teste.janela(CfopViewSelect.class);
		assertNotNull(cfopView);
		JTable cfops = Telas.campo(cfopView, "tabela");
		// Picks the model row whose column 1 reads 5411; selecionarLinha fails the test if no row
		// does.
		Teste.edt(() -> Telas.selecionarLinha(cfops, 1, "5411"));
		Telas.clicar(cfopView, "selecione");
		Telas.esperarFechar(cfopView);
		assertEquals("5411", ((JTextField) Telas.campo(itemGUI, "cfopItem")).getText());
		Teste.edt(itemGUI::dispose);
		// Only the second item changed; the first keeps 5202.
		assertEquals(List.of("5202", "5411"), Telas.coluna(itensNota, 8));

		Telas.clicar(nfeGUI, "salvar");
		// Waits up to 10 s for the note window to stop being displayable, which marks the end of
		// the save.
		Telas.esperarFechar(nfeGUI);

		// The new NFE row is found through REFNFE, which holds the purchase key it refers to.
		int codigoNFe = ((Number) Teste.sql("SELECT CODIGO FROM NFE WHERE REFNFE = ?", chaveCompra)).intValue();
		String chave = (String) Teste.sql("SELECT CHAVE_NFE FROM NFE WHERE CODIGO = ?", codigoNFe);
		assertEquals("4", Teste.sql("SELECT FINNFE FROM NFE WHERE CODIGO = ?", codigoNFe));
		assertEquals(fornecedor, ((Number) Teste.sql("SELECT CODIGO_CLIENTE_FORNECEDOR FROM NFE WHERE CODIGO = ?", codigoNFe)).intValue());
		// string_agg ordered by ITEM gives the CFOPs in item order, so "5202,5411" checks both the
		// values and their sequence.
		assertEquals("5202,5411", Teste.sql("SELECT string_agg(C.CFOP, ',' ORDER BY I.ITEM) FROM NFE_ITEM I"
				+ " JOIN CFOP C ON C.CODIGO = I.CODIGO_CFOP WHERE I.CODIGO_NFE = ?", codigoNFe));
		// The saved items are products[0] and products[2]; the unmarked products[1] is absent.
		assertEquals(produtos[0] + "," + produtos[2], Teste.sql("SELECT string_agg(CAST(CODIGO_PRODUTO AS TEXT), ','"
				+ " ORDER BY ITEM) FROM NFE_ITEM WHERE CODIGO_NFE = ?", codigoNFe));

		// a nota lida pelo NFeDAO (listar e filtro pelo numero) traz o fornecedor (um erro abriria a janela modal)
		NFeDAO nfeDAO = new NFeDAO();
		String numeroNFe = (String) Teste.sql("SELECT NUMERO_NFE FROM NFE WHERE CODIGO = ?", codigoNFe);
		// assertTimeoutPreemptively runs both reads on another thread and fails after 20 s, so a
		// blocking modal window fails the test instead of hanging it.
		for (List<NFE> lidas : assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> List.of(nfeDAO.listar(), nfeDAO.listarFiltro(numeroNFe)))) {
			// findFirst().get() throws if the note is missing from a list, which also fails the
			// test.
			assertEquals(fornecedor, lidas.stream().filter(x -> x.getCodigo() == codigoNFe).findFirst().get()
					.getCodigo_cliente_fornecedor().getCodigo());
		}
		// um item passado a empresa 2 e lido com ela; excluir o remove
		Teste.sql("INSERT INTO EMPRESA (CODIGO, RAZAO_SOCIAL) VALUES (2, 'FILIAL') ON CONFLICT DO NOTHING");
		// Moves item 1 to empresa 2, created just above if absent; RETURNING gives that item's
		// CODIGO as the key for NFeItemDAO.
		String item = String.valueOf(Teste.sql("UPDATE NFE_ITEM SET CODIGO_EMPRESA = 2 WHERE CODIGO_NFE = ? AND ITEM = 1"
				+ " RETURNING CODIGO", codigoNFe));
		NFeItemDAO itemDAO = new NFeItemDAO();
		assertEquals(2, itemDAO.get(item).getCodigo_empresa().getCodigo());
		// The list is sorted so the order of getListaItens does not matter: item 1 now reads 2 and
		// item 2 still reads 1.
		assertEquals(List.of(1, 2), itemDAO.getListaItens(String.valueOf(codigoNFe)).stream()
				.map(i -> i.getCodigo_empresa().getCodigo()).sorted().toList());
		// excluir must return true within 20 s, and exactly one item row must remain afterwards.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> itemDAO.excluir(item)));
		assertEquals(1L, Teste.sql("SELECT COUNT(*) FROM NFE_ITEM WHERE CODIGO_NFE = ?", codigoNFe));

		// o XML gravado em SALVO, pelo nome da chave, lido de volta
		assertTrue(chave.matches("\\d{44}"), chave);
		// The file name is the 44-digit key of the new note, under user.dir plus
		// Constant.PATH_DOCUMENT_SALVO. The pattern check just above makes a bad key fail with the
		// key in the message, rather than as a missing file.
		String xml = new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir") + Constant.PATH_DOCUMENT_SALVO
				+ chave + ".xml")), StandardCharsets.UTF_8);
		// Unmarshals the XML as TEnviNFe and reads infNFe of its first NFe; the Id is "NFe"
		// followed by the key.
		TNFe.InfNFe inf = ((TEnviNFe) TransformXmlUtil.xmlToObject(xml, TEnviNFe.class)).getNFe().get(0).getInfNFe();
		assertEquals("NFe" + chave, inf.getId());
		assertEquals("4", inf.getIde().getFinNFe());
		assertEquals(chaveCompra, inf.getIde().getNFref().get(0).getRefNFe());
		assertEquals("11444777000161", inf.getDest().getCNPJ());
		assertEquals(2, inf.getDet().size());
		assertEquals("5202", inf.getDet().get(0).getProd().getCFOP());
		assertEquals("5411", inf.getDet().get(1).getProd().getCFOP());
		// cProd of the second det is the product code as text, which ties that XML item to
		// products[2].
		assertEquals(String.valueOf(produtos[2]), inf.getDet().get(1).getProd().getCProd());
		// vTotTrib de cada item de 20,00 pelo IBPT do seu NCM, e a soma na nota
		assertEquals(List.of("6.29", "5.90"), inf.getDet().stream().map(d -> d.getImposto().getContent().stream()
				.filter(e -> e.getName().getLocalPart().equals("vTotTrib")).findFirst().get().getValue()).toList());
		// The note total is the sum of the items: 6.29 + 5.90 = 12.19.
		assertEquals("12.19", inf.getTotal().getICMSTot().getVTotTrib());

		// sem item marcado, Confirmar só avisa e não abre a nota
		ItemViewDevolucao semItens = abrirDevolucao(view);
		JTable itens2 = Telas.campo(semItens, "tabela");
		Teste.edt(() -> {
			// Clears every mark, so no item is selected.
			for (int i = 0; i < itens2.getRowCount(); i++) {
				itens2.setValueAt(false, i, 0);
			}
		});
		Telas.clicar(semItens, "confirmar");
		// fecharMensagem waits for the JOptionPane dialog, disposes it and returns its text.
		assertEquals("Nenhum item selecionado para a devolução.", Telas.fecharMensagem());
		assertTrue(semItens.isShowing(), "a devolução continua aberta para marcar itens");
		// Window.getWindows can still list the NFeGUI closed after the save, so only a showing
		// NFeGUI counts as a failure.
		for (Window w : Window.getWindows()) {
			assertTrue(!(w instanceof NFeGUI) || !w.isShowing(), "NFeGUI aberta sem itens");
		}
	}

	/**
	 * Clicks the view's devolucao button and returns the ItemViewDevolucao. Requiring isShowing
	 * keeps a closed one from an earlier call from being returned.
	 */
	private static ItemViewDevolucao abrirDevolucao(DocumentoView view) throws Exception {
		Telas.clicar(view, "devolucao");
		ItemViewDevolucao devolucao = Teste.janela(ItemViewDevolucao.class, w -> w.isShowing());
		assertNotNull(devolucao);
		return devolucao;
	}

	/** Três itens de 2 x 10,00, com ICMS 00 a 18% e PIS/COFINS 01. */
	private static void gravarCompra(int fornecedor, String numero, String chave, int[] produtos) throws Exception {
		// The supplier row is read back as a Cliente and serves as both supplier and transporter.
		Cliente cliente = new ClienteDAO().getClientePorID(fornecedor);
		NFE_COMPRA compra = new NFE_COMPRA();
		// Empresa 1, banco 2, tipo de pagamento 1 and tipo de documento AV are looked up by key in
		// existing rows.
		compra.setCodigo_empresa(new EmpresaDAO().get("1"));
		compra.setCodigo_cliente_fornecedor(cliente);
		compra.setCodigo_transportador(cliente);
		compra.setCodigo_banco(new BancoDAO().get("2"));
		compra.setCodigo_tipo_pagamento(new TipoPagamentoDAO().get("1"));
		compra.setCodigo_tipo_documento(new TipoDocumentoDAO().get("AV"));
		// Nanoseconds are dropped; the same value serves as the digitação date, the emissão date
		// and each item's date.
		compra.setData_digitacao(LocalDateTime.now().withNano(0));
		compra.setData_emissao(compra.getData_digitacao());
		compra.setNumero_nfe(numero);
		compra.setSerie_nfe("1");
		compra.setChave_nfe(chave);
		compra.setStatus_nfe("Registrada");
		compra.setValor_produtos(new BigDecimal("60.00"));
		compra.setValor_total(new BigDecimal("60.00"));
		assertTrue(new NFeCompraDAO().inserir(compra));
		ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
		for (int i = 0; i < produtos.length; i++) {
			NFE_ITEM_COMPRA item = new NFE_ITEM_COMPRA();
			item.setCodigo_unidade(new UnidadeMedidaDAO().get("1"));
			item.setCodigo_fornecedor(cliente);
			// Items refer to the purchase by supplier, by number as BigDecimal and by serie 1, the
			// same values the header got.
			item.setNumero_nfe(new BigDecimal(numero));
			item.setSerie_nfe("1");
			item.setQuantidade_caixa(BigDecimal.ONE);
			item.setCodigo_empresa(compra.getCodigo_empresa());
			item.setCodigo_produto(produtoDAO.get(String.valueOf(produtos[i])));
			// Every item uses purchase CFOP 1102; the return note shows 5202 instead.
			item.setCodigo_cfop(new CfopDAO().getCfop("1102"));
			// Items are numbered 1 to 3, so the extra copy in serie 2 can use 4.
			item.setItem(i + 1);
			item.setQuantidade(new BigDecimal("2"));
			item.setVlr_unitario(new BigDecimal("10.00"));
			item.setVlr_produto(new BigDecimal("20.00"));
			item.setVlr_total(new BigDecimal("20.00"));
			item.setVlr_desconto(BigDecimal.ZERO);
			item.setVlr_despesa(BigDecimal.ZERO);
			item.setStatus(true);
			item.setData(compra.getData_digitacao());
			item.setIcms_cst("00");
			item.setIcms_bc(new BigDecimal("20.00"));
			item.setIcms_perc(new BigDecimal("18.00"));
			item.setIcms_vlr(new BigDecimal("3.60"));
			item.setIcms_st_perc(BigDecimal.ZERO);
			item.setPis_cst("01");
			item.setPis_bc(new BigDecimal("20.00"));
			item.setPis_perc(new BigDecimal("1.65"));
			item.setPis_vlr(new BigDecimal("0.33"));
			item.setCofins_cst("01");
			item.setCofins_bc(new BigDecimal("20.00"));
			item.setCofins_perc(new BigDecimal("7.60"));
			item.setCofins_vlr(new BigDecimal("1.52"));
			assertTrue(new NFeItemCompraDAO().inserir(item));
		}
	}
}
