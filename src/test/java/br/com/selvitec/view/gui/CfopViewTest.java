/*
 * Drives the CFOP screens from Main against the test database. The first test lists, filters, adds
 * and alters a CFOP through CfopView and CfopGUI. The second adds and alters one rule on each of
 * the three tabs of ContrapartidaView. Each step fills text fields, clicks confirm, closes the
 * message and waits for the dialog to close; the stored values are then checked with SQL. Codes
 * come from Teste.novoNumero, and old rows with those codes are deleted first.
 */
package br.com.selvitec.view.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import br.com.ixtarex.view.gui.Main;
import br.com.selvitec.Teste;
import br.com.selvitec.view.gui.cfopcst.CfopContrapartidaGUI;
import br.com.selvitec.view.gui.cfopcst.CfopEspecificoGUI;
import br.com.selvitec.view.gui.cfopcst.CfopGUI;
import br.com.selvitec.view.gui.cfopcst.CfopView;
import br.com.selvitec.view.gui.cfopcst.ContrapartidaView;
import br.com.selvitec.view.gui.cfopcst.CstContrapartidaGUI;

/** Cadastro de CFOP (CfopView e CfopGUI) e regras CFOP (ContrapartidaView), abertos pela Main. */
class CfopViewTest {

	@AfterEach
	void fechar() throws Exception {
		Teste.fecharJanelas();
	}

	@Test
	void listaFiltraIncluiEAlteraCfop() throws Exception {
		// The code is 9 followed by n mod 1000 in three digits; for example, n = 12345 gives 9345.
		// Different runs can land on the same code, which is why the row is deleted first.
		String cfop = String.format("9%03d", Teste.novoNumero() % 1000);
		Teste.sql("DELETE FROM CFOP WHERE CFOP = ?", cfop);
		CfopView view = abrirCfop();
		JTable tabela = Telas.campo(view, "tabela");
		// Column 1 holds the CFOP code, and 1102 must already exist in the database.
		assertTrue(Telas.coluna(tabela, 1).contains("1102"));

		Telas.clicar(view, "novoCfop");
		CfopGUI novo = Teste.janela(CfopGUI.class);
		Teste.edt(() -> {
			texto(novo, "cfop").setText(cfop);
			texto(novo, "sequencial").setText("90");
		});
		// The description is still blank here, so confirm must be refused and the dialog must stay
		// open.
		faltaCampo(novo);
		Teste.edt(() -> texto(novo, "descricao").setText("OPERACAO DE TESTE " + cfop));
		Telas.clicar(novo, "confirmar");
		assertEquals("Cadastro efetuado com sucesso!", Telas.fecharMensagem());
		Telas.esperarFechar(novo);

		// The search text and the click go in one block, and afterwards the table must show only
		// the new code.
		Teste.edt(() -> {
			texto(view, "campoPesquisa").setText(cfop);
			((AbstractButton) Telas.campo(view, "pesquisar")).doClick();
		});
		assertEquals(List.of(cfop), Telas.coluna(tabela, 1));

		// Row 0 is the only row left after the filter.
		Teste.edt(() -> tabela.setRowSelectionInterval(0, 0));
		Telas.clicar(view, "alterar");
		CfopGUI alterar = Teste.janela(CfopGUI.class);
		Teste.edt(() -> texto(alterar, "descricao").setText("OPERACAO ALTERADA " + cfop));
		Telas.clicar(alterar, "confirmar");
		assertEquals("Alteração efetuada com sucesso!", Telas.fecharMensagem());
		Telas.esperarFechar(alterar);

		assertEquals("OPERACAO ALTERADA " + cfop, Teste.sql("SELECT DESCRICAO FROM CFOP WHERE CFOP = ?", cfop));
		// OPERACAO was never typed in the dialog; E is the value the save must store for this
		// code.
		assertEquals("E", Teste.sql("SELECT OPERACAO FROM CFOP WHERE CFOP = ?", cfop));
		assertTrue(Telas.coluna(tabela, 2).contains("OPERACAO ALTERADA " + cfop));
	}

	@Test
	void regrasCfopIncluiEAlteraAsTresContrapartidas() throws Exception {
		int n = Teste.novoNumero();
		// Same scheme as above, with the CST as 9 plus two digits; for example, n = 12345 gives
		// 9345 and 945.
		String cfop = String.format("9%03d", n % 1000);
		String cst = String.format("9%02d", n % 100);
		Teste.sql("DELETE FROM CFOP_CONTRAPARTIDA WHERE PRINCIPAL = ?", cfop);
		Teste.sql("DELETE FROM CST_CONTRAPARTIDA WHERE PRINCIPAL = ?", cst);
		// The pair rule is found by its CFOP_CONTRAPARTIDA, which is the only column filled with
		// the test's code.
		Teste.sql("DELETE FROM CFOP_CST_ESPECIFICO WHERE CFOP_CONTRAPARTIDA = ?", cfop);

		Telas.clicar(abrirCfop(), "regrasCFOP");
		ContrapartidaView regras = Teste.janela(ContrapartidaView.class);
		assertNotNull(regras);
		JTabbedPane abas = Telas.campo(regras, "abas");

		// CFOP: 5102 -> cfop, depois 5102 -> 1102
		JDialog cfopNovo = abrir(regras, abas, 0, "novo", CfopContrapartidaGUI.class);
		faltaCampo(cfopNovo);
		confirmar(cfopNovo, "Cadastro efetuado com sucesso!", "cfopPrincipal", cfop, "cfopContrapartida", "5102");
		JTable tabelaCFOP = Telas.campo(regras, "tabelaCFOP");
		// Selects the row whose column 0 holds the test's code before Alterar is clicked.
		Teste.edt(() -> Telas.selecionarLinha(tabelaCFOP, 0, cfop));
		JDialog cfopAlterar = abrir(regras, abas, 0, "alterar", CfopContrapartidaGUI.class);
		// Only the contrapartida changes; the principal stays the test's code.
		confirmar(cfopAlterar, "Alteração efetuada com sucesso!", "cfopContrapartida", "1102");
		assertTrue(Telas.coluna(tabelaCFOP, 0).contains(cfop));
		assertEquals("1102", Teste.sql("SELECT CONTRAPARTIDA FROM CFOP_CONTRAPARTIDA WHERE PRINCIPAL = ?", cfop));

		// CST: cst -> 060, depois cst -> 000
		JDialog cstNovo = abrir(regras, abas, 1, "novo", CstContrapartidaGUI.class);
		confirmar(cstNovo, "Cadastro efetuado com sucesso!", "cstPrincipal", cst, "cstContrapartida", "060");
		JTable tabelaCST = Telas.campo(regras, "tabelaCST");
		Teste.edt(() -> Telas.selecionarLinha(tabelaCST, 0, cst));
		JDialog cstAlterar = abrir(regras, abas, 1, "alterar", CstContrapartidaGUI.class);
		confirmar(cstAlterar, "Alteração efetuada com sucesso!", "cstContrapartida", "000");
		assertTrue(Telas.coluna(tabelaCST, 0).contains(cst));
		assertEquals("000", Teste.sql("SELECT CONTRAPARTIDA FROM CST_CONTRAPARTIDA WHERE PRINCIPAL = ?", cst));

		// CFOP + CST: 5405/060 -> cfop/010, depois a CST de contrapartida vira 000
		JDialog especificoNovo = abrir(regras, abas, 2, "novo", CfopEspecificoGUI.class);
		faltaCampo(especificoNovo);
		confirmar(especificoNovo, "Cadastro efetuado com sucesso!", "cfopPrincipal", "5405", "cstPrincipal", "060", "cfopContrapartida", cfop,
				"cstContrapartida", "010");
		JTable tabelaCFOPCST = Telas.campo(regras, "tabelaCFOPCST");
		// In the pair table, the test's CFOP sits in column 2.
		Teste.edt(() -> Telas.selecionarLinha(tabelaCFOPCST, 2, cfop));
		JDialog especificoAlterar = abrir(regras, abas, 2, "alterar", CfopEspecificoGUI.class);
		confirmar(especificoAlterar, "Alteração efetuada com sucesso!", "cstContrapartida", "000");
		assertTrue(Telas.coluna(tabelaCFOPCST, 2).contains(cfop));
		assertEquals("000", Teste.sql("SELECT CST_CONTRAPARTIDA FROM CFOP_CST_ESPECIFICO WHERE CFOP_CONTRAPARTIDA = ?", cfop));
		assertEquals("5405", Teste.sql("SELECT CFOP_PRINCIPAL FROM CFOP_CST_ESPECIFICO WHERE CFOP_CONTRAPARTIDA = ?", cfop));
	}

	/** O cadastro de CFOP pelo botao da Main. */
	private static CfopView abrirCfop() throws Exception {
		// A one-slot array lets the lambda hand back the Main it creates.
		Main[] main = new Main[1];
		Teste.edt(() -> main[0] = new Main());
		Telas.clicar(main[0], "cfop");
		CfopView view = Teste.janela(CfopView.class);
		assertNotNull(view);
		return view;
	}

	/**
	 * Selects the tab first (0 for CFOP, 1 for CST, 2 for CFOP + CST, as used here), then clicks
	 * the named button and looks up a window of the given type.
	 */
	private static <T extends JDialog> T abrir(ContrapartidaView regras, JTabbedPane abas, int aba, String botao, Class<T> tipo) throws Exception {
		Teste.edt(() -> abas.setSelectedIndex(aba));
		Telas.clicar(regras, botao);
		T janela = Teste.janela(tipo);
		assertNotNull(janela);
		return janela;
	}

	/** Preenche os campos (nome, valor, ...), confirma e fecha a mensagem. */
	private static void confirmar(JDialog janela, String mensagem, String... campos) throws Exception {
		Teste.edt(() -> {
			// campos must hold name and value pairs; an odd count reads past the end of the array
			// and throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < campos.length; i += 2) {
				texto(janela, campos[i]).setText(campos[i + 1]);
			}
		});
		Telas.clicar(janela, "confirmar");
		assertEquals(mensagem, Telas.fecharMensagem());
		Telas.esperarFechar(janela);
	}

	/** Confirma com campo obrigatorio vazio: o aviso aparece e a janela fica aberta para a correcao. */
	private static void faltaCampo(JDialog janela) throws Exception {
		Telas.clicar(janela, "confirmar");
		assertEquals("Preencha os campos obrigatórios!", Telas.fecharMensagem());
		Teste.edt(() -> {
		});
		assertTrue(janela.isShowing(), "a janela fechou sem os campos obrigatorios");
	}

	/**
	 * A shortcut for Telas.campo, with the result typed as a JTextComponent.
	 */
	private static JTextComponent texto(Object janela, String campo) throws Exception {
		return Telas.campo(janela, campo);
	}
}
