/*
 * Tests the purchase note entry screen fed with a supplier XML from the test resources. preparar
 * fixes the CFOP and CST counterpart rules and creates a supplier whose CNPJ matches the XML. It
 * adds two products linked to the supplier item codes A-100 and B-200 and swaps the resource's
 * access key for a unique one, so each run writes its own rows. abrir opens the window, loads the
 * XML through the file chooser and waits for both item rows. Each test then drives one feature and
 * checks the outcome in the database with Teste.sql.
 */
package br.com.selvitec.view.gui.nfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.view.gui.Main;
import br.com.selvitec.Teste;
import br.com.selvitec.view.gui.DocumentoView;
import br.com.selvitec.view.gui.Telas;
import br.com.selvitec.view.gui.fatura.FaturaGUI;
import br.com.selvitec.view.gui.fatura.FaturaView;
import br.com.selvitec.view.gui.item.ItemViewMudaPreco;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.toedter.components.JSpinField;

/** Entrada de nota pelo XML do fornecedor (xml/nfe-fornecedor-4321.xml: 2 itens, 2 duplicatas). */
class NFeEntradaGUITest {

	/**
	 * Access key as it appears in the resource file; preparar replaces it with the per-run key.
	 */
	private static final String CHAVE_XML = "35250161773429000106550010000043211123456780";
	private int fornecedor;
	private int produto1;
	private String chave;
	private String xml;

	@BeforeEach
	void preparar() throws Exception {
		// Regras: CFOP 5401 -> 1403 e CST 010 -> 060; o par 5101/000 -> 1102/090.
		Teste.sql("INSERT INTO CFOP_CONTRAPARTIDA (PRINCIPAL, CONTRAPARTIDA) VALUES ('5401', '1403') "
				+ "ON CONFLICT (PRINCIPAL) DO UPDATE SET CONTRAPARTIDA = EXCLUDED.CONTRAPARTIDA");
		// The ON CONFLICT upserts keep these mappings fixed even when an earlier run or another
		// test left a different counterpart.
		Teste.sql("INSERT INTO CST_CONTRAPARTIDA (PRINCIPAL, CONTRAPARTIDA) VALUES ('010', '060') "
				+ "ON CONFLICT (PRINCIPAL) DO UPDATE SET CONTRAPARTIDA = EXCLUDED.CONTRAPARTIDA");
		// Deleting first lets the insert below run again on every execution.
		Teste.sql("DELETE FROM CFOP_CST_ESPECIFICO WHERE CFOP_PRINCIPAL = '5101' AND CST_PRINCIPAL = '000'");
		Teste.sql("INSERT INTO CFOP_CST_ESPECIFICO (CFOP_PRINCIPAL, CST_PRINCIPAL, CFOP_CONTRAPARTIDA, CST_CONTRAPARTIDA) "
				+ "VALUES ('5101', '000', '1102', '090')");
		int n = Teste.novoNumero();
		// The CNPJ is the emitter CNPJ embedded in the access key, and lerXML expects to read it
		// back from the XML.
		fornecedor = (Integer) Teste.sql("INSERT INTO CLIENTE (NOME, RAZAO, TIPO, CNPJ, IE, ATIVO, EFORNECEDOR) "
				+ "VALUES (?, ?, 'J', '61773429000106', '111222333444', 'A', 'S') RETURNING CODIGO", "FORN " + n, "FORN " + n);
		produto1 = produto("PARAFUSO " + n, "A-100");
		produto("ARRUELA " + n, "B-200");
		// A 25-digit prefix plus n padded to 19 digits gives a 44-digit key; e.g. n = 7 ends in
		// eighteen zeros followed by 7.
		chave = "3525016177342900010655001" + String.format("%019d", n);
		xml = new String(getClass().getResourceAsStream("/xml/nfe-fornecedor-4321.xml").readAllBytes(), "UTF-8")
				.replace(CHAVE_XML, chave);
	}

	/**
	 * Every product starts at purchase 4.00, markup 50.00 and sale 6.00. It is linked to the
	 * supplier's item code so the screen can match XML items to it.
	 */
	private int produto(String descricao, String codigoNota) throws Exception {
		int codigo = (Integer) Teste.sql("INSERT INTO PRODUTO (DESCRICAO, CODIGO_UNIDADE, PRECO_COMPRA, MARKUP_VENDA, PRECO_VENDA) "
				+ "VALUES (?, 1, 4.00, 50.00, 6.00) RETURNING CODIGO", descricao);
		Teste.sql("INSERT INTO PRODUTO_FORNECEDOR (CODIGO_FORNECEDOR, CODIGO_PRODUTO_NOTA, CODIGO_PRODUTO) VALUES (?, ?, ?)",
				String.valueOf(fornecedor), codigoNota, String.valueOf(codigo));
		return codigo;
	}

	@AfterEach
	void fechar() throws Exception {
		Teste.fecharJanelas();
	}

	/** Abre a janela e lê o XML pelo Abrir XML (num arquivo temporário, com a chave deste teste). */
	private NFeEntradaGUI abrir(String conteudo, boolean fornecedorCadastrado) throws Exception {
		// Each call gets its own temporary folder, so repeated abrir calls in one test never
		// overwrite a file still in use.
		Path arquivo = Files.createTempDirectory("nfe").resolve("nota.xml");
		Files.writeString(arquivo, conteudo);
		NFeEntradaGUI[] janela = new NFeEntradaGUI[1];
		Teste.edt(() -> {
			janela[0] = new NFeEntradaGUI(new DocumentoView(new Main()));
			janela[0].setVisible(true);
		});
		Telas.clicar(janela[0], "abrirXML");
		// Waits for the dialog that holds the file chooser opened by the Abrir XML button.
		JDialog seletor = Teste.janela(JDialog.class, d -> !Telas.componentes(d, JFileChooser.class).isEmpty());
		JFileChooser chooser = Telas.componentes(seletor, JFileChooser.class).get(0);
		Teste.edt(() -> {
			chooser.setSelectedFile(arquivo.toFile());
			chooser.approveSelection();
		});
		JTable tabela = Telas.campo(janela[0], "tabela");
		// Polls until the table holds the two XML items, because the table is not filled at the
		// moment the chooser closes.
		Telas.esperar(() -> tabela.getRowCount() == 2, "os itens do XML");
		if (fornecedorCadastrado) {
			// Only tests that save or change prices attach the supplier loaded from the database.
			Teste.edt(() -> janela[0].setFornecedor(new ClienteDAO().getClientePorID(fornecedor)));
		}
		return janela[0];
	}

	@Test
	void lerXML() throws Exception {
		NFeEntradaGUI janela = abrir(xml, false);
		List<String> textos = Telas.componentes(janela, JTextField.class).stream().map(JTextField::getText).collect(Collectors.toList());
		// The expected fields include the unique key, note number 4321, an item description, the
		// supplier CNPJ and two amounts, all compared in the screen's number format.
		assertTrue(textos.containsAll(List.of(chave, "4321", "PARAFUSO FORTE", "61773429000106", valor("55.00"), valor("9.90"))), textos.toString());
	}

	@Test
	void faturas() throws Exception {
		NFeEntradaGUI janela = abrir(xml, false);
		Telas.clicar(janela, "faturas");
		FaturaView faturaView = Teste.janela(FaturaView.class);
		// Obter fatura fills the table from the two duplicatas in the XML.
		Teste.edt(() -> Telas.botao(faturaView, "Obter fatura").doClick());
		assertEquals(2, faturaView.getFaturaTableModel().getRowCount());
		// novo opens a modal FaturaGUI that would block the EDT call, so it is queued;
		// editarParcela then finds and fills the dialog from the test thread.
		SwingUtilities.invokeLater(faturaView::novo);
		editarParcela("10.00");
		Teste.edt(() -> faturaView.getTabela().setRowSelectionInterval(0, 0));
		SwingUtilities.invokeLater(faturaView::alterar);
		editarParcela("30.00");
		Teste.edt(faturaView::confirmar);
		// Rows are ordered by NUMERO: the first duplicata was changed to 30.00, the second keeps
		// 29.20 from the XML, and the new parcel is 10.00.
		assertEquals("30.00,29.20,10.00", parcelasGravadas());

		// Reaberta: excluir uma parcela refaz o total; uma parcela que o banco recusa não apaga as gravadas.
		Telas.clicar(janela, "faturas");
		FaturaView gravadas = Teste.janela(FaturaView.class);
		// Selects the 10.00 row; after the YES answer, the total becomes 30.00 + 29.20 = 59.20.
		Teste.edt(() -> Telas.selecionarLinha(gravadas.getTabela(), 1, valor("10.00")));
		SwingUtilities.invokeLater(gravadas::excluir);
		JOptionPane pergunta = Telas.componentes(Teste.janela(JDialog.class, d -> !Telas.componentes(d, JOptionPane.class).isEmpty()),
				JOptionPane.class).get(0);
		Teste.edt(() -> pergunta.setValue(JOptionPane.YES_OPTION));
		Teste.edt(() -> assertEquals(valor("59.20"), ((JTextField) Telas.campo(gravadas, "valorTotalFatura")).getText()));
		Teste.edt(() -> gravadas.getTabela().setRowSelectionInterval(0, 0));
		SwingUtilities.invokeLater(gravadas::alterar);
		// An amount this large is rejected by the database on confirm, which raises the insert
		// error and then a message dialog.
		editarParcela("10000000000000.00");
		SwingUtilities.invokeLater(gravadas::confirmar);
		Teste.fecharErro(Mensagem.ERRO_INSERIR.toString());
		assertEquals("Erro ao inserir faturas!", Telas.fecharMensagem());
		// The failed save leaves the three stored parcels untouched.
		assertEquals("30.00,29.20,10.00", parcelasGravadas());
		Teste.edt(() -> assertTrue(gravadas.isShowing(), "a janela fica aberta com a tabela"));

		// Sem cobr no XML: o total é dividido pelas parcelas.
		Teste.fecharJanelas();
		// Without the cobr block there are no duplicatas. With the spinner at 2, the total is
		// split as 29.21 and 29.20, and the cent that does not divide evenly lands on the first
		// row.
		NFeEntradaGUI semCobranca = abrir(xml.replaceAll("(?s)<cobr>.*</cobr>", ""), false);
		Teste.edt(() -> Telas.componentes(semCobranca, JSpinField.class).get(0).setValue(2));
		Telas.clicar(semCobranca, "faturas");
		FaturaView divisao = Teste.janela(FaturaView.class);
		Teste.edt(() -> Telas.botao(divisao, "Obter fatura").doClick());
		assertEquals(List.of(valor("29.21"), valor("29.20")), List.of(divisao.getTabela().getValueAt(0, 1), divisao.getTabela().getValueAt(1, 1)));
	}

	private String parcelasGravadas() throws Exception {
		// FM990.00 drops padding and always shows two decimals, e.g. 29.2 becomes "29.20";
		// STRING_AGG joins the parcels in NUMERO order.
		return (String) Teste.sql("SELECT STRING_AGG(TO_CHAR(VALOR_PARCELA, 'FM990.00'), ',' ORDER BY NUMERO) "
				+ "FROM FATURA WHERE CODIGO_NFE_COMPRA = ?", chave);
	}

	private void editarParcela(String valor) throws Exception {
		FaturaGUI parcela = Teste.janela(FaturaGUI.class);
		assertNotNull(parcela);
		Teste.edt(() -> {
			// Keeping only exact JTextField instances skips subclassed fields; reduce keeps the
			// last of them, which is the parcel value field.
			Telas.componentes(parcela, JTextField.class).stream().filter(c -> c.getClass() == JTextField.class)
					.reduce((numero, campoValor) -> campoValor).get().setText(valor(valor));
			Telas.botao(parcela, "Confirmar (F3)").doClick();
		});
	}

	@Test
	void mudarPreco() throws Exception {
		// a arruela vem sem valor (custo novo zero)
		NFeEntradaGUI janela = abrir(xml.replace("<vUnCom>1.5000000000</vUnCom>", "<vUnCom>0.0000000000</vUnCom>"), true);
		Telas.clicar(janela, "alterarPrecos");
		ItemViewMudaPreco precos = Teste.janela(ItemViewMudaPreco.class);
		JTable tabela = Telas.campo(precos, "tabela");
		Teste.edt(() -> {
			Telas.botao(precos, "Manter Preço (F1)").doClick();
			assertEquals(List.of(valor("140.00"), valor("0.00")), Telas.coluna(tabela, 6));
			Telas.botao(precos, "Manter Markup (F2)").doClick();
			// With Manter Markup, the new cost of 2.50 times 1.50 (markup 50.00) gives a sale
			// price of 3.75.
			assertEquals(valor("3.75"), tabela.getValueAt(0, 7));
			// novo preço digitado e confirmado sem Enter
			tabela.editCellAt(0, 7);
			((JTextField) tabela.getEditorComponent()).setText(valor("4.00"));
			Telas.botao(precos, "Confirmar (F3)").doClick();
		});
		// The stored row takes the new cost 2.50, keeps markup 50.00 and saves the typed price
		// 4.00.
		assertEquals("2.50/50.00/4.00", Teste.sql("SELECT CONCAT_WS('/', TO_CHAR(PRECO_COMPRA, 'FM990.00'), TO_CHAR(MARKUP_VENDA, "
				+ "'FM990.00'), TO_CHAR(PRECO_VENDA, 'FM990.00')) FROM PRODUTO WHERE CODIGO = ?", produto1));
	}

	@Test
	void salvarERecusarRepetida() throws Exception {
		NFeEntradaGUI janela = abrir(xml, true);
		// A parcel already stored under this key before salvar; the join check below shows it was
		// linked to a financial title on save.
		Teste.sql("INSERT INTO FATURA (TIPO_NOTA, CODIGO_NFE_COMPRA, NUMERO, DATA_VENCIMENTO, VALOR_PARCELA) "
				+ "VALUES (0, ?, '001', '2024-06-10 00:00:00', 100)", chave);
		Teste.edt(janela::salvar);
		assertEquals("Registrada", Teste.sql("SELECT STATUS_NFE FROM NFE_COMPRA WHERE CHAVE_NFE = ?", chave));
		assertEquals(2L, Teste.sql("SELECT COUNT(*) FROM NFE_ITEM_COMPRA WHERE CODIGO_FORNECEDOR = ? AND NUMERO_NFE = 4321", fornecedor));
		// compareTo ignores scale, so 10, 10.00 and similar stored values all pass.
		assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) Teste.sql(
				"SELECT SALDO FROM PRODUTO_ESTOQUE WHERE CODIGO_EMPRESA = 1 AND CODIGO_PRODUTO = ?", produto1)));
		assertNotNull(Teste.sql("SELECT T.CODIGO FROM FATURA F JOIN TITULO_FINANCEIRO T ON T.CODIGO = F.CODIGO_TITULO_FINANCEIRO "
				+ "WHERE F.CODIGO_NFE_COMPRA = ?", chave));

		NFeEntradaGUI repetida = abrir(xml, true);
		// salvar is queued because the rejection message is modal; the test waits for the "Nota já
		// lançada" pane, and the count confirms that no second note row was written.
		SwingUtilities.invokeLater(repetida::salvar);
		assertNotNull(Teste.janela(JDialog.class, d -> Telas.componentes(d, JOptionPane.class).stream()
				.anyMatch(o -> o.getMessage().toString().contains("Nota já lançada"))));
		assertEquals(1L, Teste.sql("SELECT COUNT(*) FROM NFE_COMPRA WHERE CHAVE_NFE = ?", chave));
	}

	/**
	 * Formats through BibliotecaBigDecimal so expected strings match what the screens display.
	 */
	private static String valor(String numero) {
		return BibliotecaBigDecimal.bigDecimalToString(new BigDecimal(numero));
	}
}
