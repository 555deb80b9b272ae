/*
 * Drives manual purchase entry opened from DocumentoView. One test builds a note with two items,
 * saves it, and checks NFE_COMPRA, the items, the PRODUTO_FORNECEDOR links, stock and the
 * financial title made from a prepared FATURA. Another checks the refusals without a supplier or
 * without items. The third imports the items of a stored note. Data is inserted by SQL, and
 * windows are driven through Telas.
 */
package br.com.selvitec.view.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.view.gui.Main;
import br.com.selvitec.Teste;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.view.gui.cliente.ClienteViewSelectEntradaManual;
import br.com.selvitec.view.gui.item.ImportarItensNota;
import br.com.selvitec.view.gui.item.ItemViewCompraManual;
import br.com.selvitec.view.gui.nfe.NFeEntradaManualGUI;
import br.com.selvitec.view.gui.nfe.NFeEntradaManualItemGUI;

/** Entrada manual de nota de compra (NFeEntradaManualGUI e NFeEntradaManualItemGUI) aberta pela DocumentoView. */
class EntradaManualTest {

	/**
	 * Runs after every test, passed or failed, so Teste.fecharJanelas runs even when an assertion
	 * stops a test midway.
	 */
	@AfterEach
	void fechar() throws Exception {
		Teste.fecharJanelas();
	}

	@Test
	void gravaNotaItensVinculosEstoqueETitulos() throws Exception {
		int n = Teste.novoNumero();
		// fornecedor pessoa fisica: CPF e sem IE
		int fornecedor = ((Number) Teste.sql("INSERT INTO CLIENTE (NOME, RAZAO, TIPO, CPF, UF, ATIVO, EFORNECEDOR, CODIGO_CIDADE_IBGE)"
				+ " VALUES (?, ?, 'F', '52998224725', 'SP', 'A', 'S', '3550308') RETURNING CODIGO", "FORNECEDOR MANUAL " + n, "FORNECEDOR MANUAL " + n)).intValue();
		// Barcodes are a prefix plus n, so each run gets its own; the second one is typed into the
		// item window later.
		int produtoLista = produto("PRODUTO LISTA " + n, "7891" + n);
		int produtoBarras = produto("PRODUTO BARRAS " + n, "7892" + n);
		// Both products start with saldo 10 in empresa 1, so the 13 and 12 expected below are 10 +
		// 3 and 10 + 2.
		Teste.sql("INSERT INTO PRODUTO_ESTOQUE (CODIGO_EMPRESA, CODIGO_PRODUTO, SALDO) VALUES (1, ?, 10), (1, ?, 10)", produtoLista, produtoBarras);
		// The number is zero-padded to nine digits; the key is 26 fixed digits plus n padded to
		// 18, 44 in all.
		String numero = String.format("%09d", n);
		String chave = "35250111222333000181550010" + String.format("%018d", n);
		// a fatura ja gravada para a chave vira titulo ao gravar a nota
		Teste.sql("INSERT INTO FATURA (TIPO_NOTA, CODIGO_NFE_COMPRA, NUMERO, DATA_VENCIMENTO, VALOR_PARCELA) VALUES (0, ?, '001', ?, 30.00)",
				chave, LocalDateTime.now().plusDays(30).withNano(0));

		// The view is kept so the reload of its table can be checked after saving.
		DocumentoView view = abrirDocumentos();
		NFeEntradaManualGUI nota = abrirEntradaManual(view);

		// fornecedor pelo Buscar
		Telas.clicar(nota, "buscarDestinatario");
		ClienteViewSelectEntradaManual busca = Teste.janela(ClienteViewSelectEntradaManual.class);
		// Selects the row whose column 0 holds the supplier code.
		Teste.edt(() -> Telas.selecionarLinha(Telas.campo(busca, "tabela"), 0, fornecedor));
		Telas.clicar(busca, "selecionar");
		Telas.esperarFechar(busca);
		// The chosen supplier is then held by the note window itself.
		assertEquals(fornecedor, nota.getFornecedor().getCodigo());

		// item 1 pela lista de produtos
		NFeEntradaManualItemGUI item1 = abrirItem(nota);
		Telas.clicar(item1, "pesquisar");
		ItemViewCompraManual lista = Teste.janela(ItemViewCompraManual.class);
		Teste.edt(() -> Telas.selecionarLinha(Telas.campo(lista, "tabela"), 0, produtoLista));
		Telas.clicar(lista, "selecionar");
		Telas.esperarFechar(lista);
		// CST 10 com MVA fracionado e despesas de 1,50
		Teste.edt(() -> {
			((JFormattedTextField) Telas.campo(item1, "quantidadeItem")).setText("3,00");
			((JFormattedTextField) Telas.campo(item1, "CSTItem")).setText("10");
			((JFormattedTextField) Telas.campo(item1, "mvaItem")).setText("33,33");
			((JFormattedTextField) Telas.campo(item1, "despesasItem")).setText("1,50");
		});
		// With CST 10 and MVA 33,33 the ST base asserted later is 24.00 x 1.3333 = 31.9992, which
		// is 32.00 at two places.
		Telas.clicar(item1, "confirmar");
		Telas.esperarFechar(item1);

		// item 2 pelo F4 e pelo codigo de barras
		SwingUtilities.invokeLater(() -> nota.getRootPane().getActionMap().get("F4").actionPerformed(null));
		NFeEntradaManualItemGUI item2 = Teste.janela(NFeEntradaManualItemGUI.class);
		assertNotNull(item2);
		Teste.edt(() -> {
			JFormattedTextField barras = Telas.campo(item2, "codigoBarrasItem");
			barras.setText("7892" + n);
			// postActionEvent fires the field's action as Enter would; the list check below shows
			// that the barcode brought produtoBarras in.
			barras.postActionEvent();
			((JFormattedTextField) Telas.campo(item2, "quantidadeItem")).setText("2,00");
		});
		Telas.clicar(item2, "confirmar");
		Telas.esperarFechar(item2);
		// Items are listed in the order they were added.
		assertEquals(List.of(produtoLista, produtoBarras), produtos(nota.getItemCompraTableModel().getList()));

		// Key, number and serie are filled in only now, after the items.
		Teste.edt(() -> {
			((JFormattedTextField) Telas.campo(nota, "chaveAcesso")).setText(chave);
			((JFormattedTextField) Telas.campo(nota, "numeracao")).setText(numero);
			((JFormattedTextField) Telas.campo(nota, "serie")).setText("001");
		});
		Telas.clicar(nota, "salvar");
		Telas.esperarFechar(nota);

		assertEquals("Registrada", Teste.sql("SELECT STATUS_NFE FROM NFE_COMPRA WHERE CHAVE_NFE = ?", chave));
		// The serie typed as 001 is stored as '001', and NUMERO_NFE is compared with the
		// BigDecimal of the padded number.
		assertEquals(2L, Teste.sql("SELECT COUNT(*) FROM NFE_ITEM_COMPRA WHERE CODIGO_FORNECEDOR = ? AND NUMERO_NFE = ? AND SERIE_NFE = '001'",
				fornecedor, new BigDecimal(numero)));
		// item 1: base ST 24,00 x 1,3333 = 32,00, despesas gravadas; CST do IPI do produto com dois digitos
		assertEquals("32.00 1.50 03", Teste.sql("SELECT ICMS_ST_BC || ' ' || VLR_DESPESA || ' ' || IPI_CST FROM NFE_ITEM_COMPRA WHERE CODIGO_PRODUTO = ?",
				produtoLista));
		// Saving linked both products to the supplier in PRODUTO_FORNECEDOR.
		assertEquals(2L, Teste.sql("SELECT COUNT(*) FROM PRODUTO_FORNECEDOR WHERE CODIGO_FORNECEDOR = ? AND CODIGO_PRODUTO IN (?, ?)",
				fornecedor, produtoLista, produtoBarras));
		// estoque somado pelas quantidades dos itens
		assertEquals(0, new BigDecimal("13").compareTo(saldo(produtoLista)));
		// compareTo is used instead of equals, so a scale difference such as 12 against 12.00 does
		// not fail.
		assertEquals(0, new BigDecimal("12").compareTo(saldo(produtoBarras)));
		// a fatura ganhou seu titulo, do fornecedor e com o valor da parcela
		Object titulo = Teste.sql("SELECT CODIGO_TITULO_FINANCEIRO FROM FATURA WHERE CODIGO_NFE_COMPRA = ?", chave);
		// The FATURA inserted before saving, keyed by the note key, now points to a title of this
		// supplier worth the 30.00 parcel.
		assertNotNull(titulo);
		assertEquals(0, new BigDecimal("30.00").compareTo((BigDecimal) Teste.sql(
				"SELECT VALOR_TOTAL_BRUTO FROM TITULO_FINANCEIRO WHERE CODIGO = ? AND CODIGO_CLIENTE_FORNECEDOR = ?", titulo, fornecedor)));
		// e a lista de documentos foi recarregada com a nota nova
		assertTrue(Telas.coluna(Telas.campo(view, "tabela"), 1).contains(numero));
	}

	@Test
	void recusaGravarSemFornecedorOuSemItem() throws Exception {
		int n = Teste.novoNumero();
		int fornecedor = DocumentoViewTest.fornecedor("FORNECEDOR SEM ITEM " + n);
		// The key is set so the final check can show that no NFE_COMPRA row was written for it.
		String chave = "35250111222333000181550010" + String.format("%018d", n);
		NFeEntradaManualGUI nota = abrirEntradaManual(abrirDocumentos());
		// o combo abre em "(selecione)"
		Teste.edt(() -> ((JFormattedTextField) Telas.campo(nota, "chaveAcesso")).setText(chave));
		// F2 faz o que o Salvar faz: recusa, sem "Nota salva" e sem fechar a janela
		SwingUtilities.invokeLater(() -> nota.getRootPane().getActionMap().get("F2").actionPerformed(null));
		assertEquals("Selecione um fornecedor!", Telas.fecharMensagem());
		// Gives a second message, if any, half a second to appear before the windows are checked.
		Thread.sleep(500);
		for (Window w : Window.getWindows()) {
			// Any showing dialog whose first content component is a JOptionPane counts as another
			// message.
			assertFalse(w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane,
					"nenhuma outra mensagem");
		}

		// o fornecedor escolhido no combo
		Teste.edt(() -> {
			JComboBox<Object> combo = Telas.campo(nota, "cbFornecedor");
			// Index 0 is the "(selecione)" entry and is skipped; the loop selects this run's
			// supplier.
			for (int i = 1; i < combo.getItemCount(); i++) {
				if (((Cliente) combo.getItemAt(i)).getCodigo() == fornecedor) {
					combo.setSelectedIndex(i);
				}
			}
		});
		Telas.clicar(nota, "salvar");
		// With a supplier but no items, the save is refused with this message.
		assertEquals("Existe itens não declarados!", Telas.fecharMensagem());

		// The window is still displayable, so it was not closed, and no row exists for the key.
		assertTrue(nota.isDisplayable());
		assertEquals(0L, Teste.sql("SELECT COUNT(*) FROM NFE_COMPRA WHERE CHAVE_NFE = ?", chave));
	}

	@Test
	void importarItensCopiaOsItensDeUmaNotaGravada() throws Exception {
		int n = Teste.novoNumero();
		int fornecedor = DocumentoViewTest.fornecedor("FORNECEDOR IMPORTADO " + n);
		int produtoA = produto("PRODUTO IMPORTADO A " + n, "7893" + n);
		int produtoB = produto("PRODUTO IMPORTADO B " + n, "7894" + n);
		// itens gravados de uma nota (numero n, serie 7): 4 unidades de A e 2 de B
		String sql = "INSERT INTO NFE_ITEM_COMPRA (CODIGO_UNIDADE, CODIGO_FORNECEDOR, NUMERO_NFE, SERIE_NFE, QUANTIDADE_CAIXA, CODIGO_EMPRESA,"
				+ " CODIGO_PRODUTO, CODIGO_CFOP, ITEM, QUANTIDADE, VLR_UNITARIO, VLR_TOTAL) VALUES (1, ?, ?, '7', ?, 1, ?, 1, ?, ?, 5, 20)";
		// Rows with ITEM 1 and 2 and quantities 4 and 2; VLR_UNITARIO 5 and VLR_TOTAL 20 are the
		// same in both rows.
		Teste.sql(sql, fornecedor, n, BigDecimal.ONE, produtoA, 1, new BigDecimal("4"));
		Teste.sql(sql, fornecedor, n, BigDecimal.ONE, produtoB, 2, new BigDecimal("2"));

		NFeEntradaManualGUI nota = abrirEntradaManual(abrirDocumentos());
		// The import window is filled with number n and serie 7, which match only the two rows
		// inserted above.
		Telas.clicar(nota, "importarItens");
		ImportarItensNota importar = Teste.janela(ImportarItensNota.class);
		Teste.edt(() -> {
			((javax.swing.JTextField) Telas.campo(importar, "numero")).setText(String.valueOf(n));
			((javax.swing.JTextField) Telas.campo(importar, "serie")).setText("7");
		});
		Telas.clicar(importar, "importar");
		Telas.esperarFechar(importar);

		List<NFE_ITEM_COMPRA> itens = nota.getItemCompraTableModel().getList();
		assertEquals(List.of(produtoA, produtoB), produtos(itens));
		// Item numbers 1 and 2 are kept in order.
		assertEquals(List.of(1, 2), itens.stream().map(NFE_ITEM_COMPRA::getItem).toList());
		// totais da nota: 6 unidades a 5,00 (preco de compra)
		assertEquals("2", ((JFormattedTextField) Telas.campo(nota, "Itens")).getText());
		// 6 units x 5,00 gives 30,00, whereas the stored VLR_TOTAL of 20 per row would give 40,00.
		// The field uses a decimal comma.
		assertEquals("30,00", ((JFormattedTextField) Telas.campo(nota, "valorTotalNota")).getText());
		assertEquals(2, ((JTable) Telas.campo(nota, "tabela")).getRowCount());
	}

	/**
	 * Builds the view inside Teste.edt; the one-element array carries it out of the lambda.
	 */
	private static DocumentoView abrirDocumentos() throws Exception {
		DocumentoView[] view = new DocumentoView[1];
		Teste.edt(() -> view[0] = new DocumentoView(new Main()));
		return view[0];
	}

	/** A entrada manual pelo botao da janela de documentos. */
	private static NFeEntradaManualGUI abrirEntradaManual(DocumentoView view) throws Exception {
		// The click is only queued, so the window is looked up after it instead of being returned
		// by the click.
		Telas.clicar(view, "entradaManual");
		NFeEntradaManualGUI nota = Teste.janela(NFeEntradaManualGUI.class);
		assertNotNull(nota);
		return nota;
	}

	/**
	 * Opens the item window through the note's adicionarItem button.
	 */
	private static NFeEntradaManualItemGUI abrirItem(NFeEntradaManualGUI nota) throws Exception {
		Telas.clicar(nota, "adicionarItem");
		NFeEntradaManualItemGUI item = Teste.janela(NFeEntradaManualItemGUI.class);
		assertNotNull(item);
		return item;
	}

	/** Produto de revenda: UN, CFOP 1102, CST do IPI 03, preco de compra 5,00 e de venda 8,00. */
	private static int produto(String descricao, String barras) throws Exception {
		// Also fixes NCM 73181500, weight 0.1, ICMS 18%, PIS 1.65% and COFINS 7.6%.
		// CODIGO_SITUACAO_IPI 3 is what the save writes as IPI_CST 03.
		return ((Number) Teste.sql("INSERT INTO PRODUTO (DESCRICAO, CODIGO_BARRAS, CODIGO_UNIDADE, CODIGO_CFOP, CODIGO_NCM,"
				+ " CODIGO_ORIGEM, CODIGO_SITUACAO_TRIBUTARIA, CODIGO_CST_SIMPLES_NACIONAL, CODIGO_SITUACAO_PIS, CODIGO_SITUACAO_IPI,"
				+ " PRECO_COMPRA, PRECO_VENDA, PESO, ALIQUOTA_PERCENTUAL, PIS_PERCENTUAL, COFINS_PERCENTUAL) VALUES (?, ?, 1, 1,"
				+ " '73181500', 0, 0, 102, 1, 3, 5, 8, 0.1, 18, 1.65, 7.6) RETURNING CODIGO", descricao, barras)).intValue();
	}

	/**
	 * Product codes in list order, so items can be compared by product.
	 */
	private static List<Integer> produtos(List<NFE_ITEM_COMPRA> itens) {
		return itens.stream().map(i -> i.getCodigo_produto().getCodigo()).toList();
	}

	/**
	 * Stock of the product in empresa 1, read straight from PRODUTO_ESTOQUE.
	 */
	private static BigDecimal saldo(int produto) throws Exception {
		return (BigDecimal) Teste.sql("SELECT SALDO FROM PRODUTO_ESTOQUE WHERE CODIGO_EMPRESA = 1 AND CODIGO_PRODUTO = ?", produto);
	}
}
