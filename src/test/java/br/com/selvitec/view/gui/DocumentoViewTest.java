/*
 * Inserts two suppliers and three purchase notes with SQL, then opens DocumentoView and checks its
 * table three times: under the default period, with the number field, and with the supplier combo.
 * The last two checks each reload through carregarDados. EntradaManualTest reuses fornecedor.
 */
package br.com.selvitec.view.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.view.gui.Main;
import br.com.selvitec.Teste;

/** A janela de documentos lista as notas de compra do periodo e as filtra por numero e por fornecedor. */
class DocumentoViewTest {

	@AfterEach
	void fechar() throws Exception {
		Teste.fecharJanelas();
	}

	@Test
	void listaAsNotasDoPeriodoEFiltraPorNumeroEPorFornecedor() throws Exception {
		int n = Teste.novoNumero();
		int fornecedorA = fornecedor("FORNECEDOR A " + n);
		int fornecedorB = fornecedor("FORNECEDOR B " + n);
		String numeroA = String.valueOf(n);
		// Offsets of 500000 and 600000 keep the three numbers distinct, so filtering by numeroA
		// matches one note only.
		String numeroB1 = String.valueOf(n + 500000);
		String numeroB2 = String.valueOf(n + 600000);
		nota(fornecedorA, numeroA);
		nota(fornecedorB, numeroB1);
		nota(fornecedorB, numeroB2);

		DocumentoView[] janela = new DocumentoView[1];
		Teste.edt(() -> janela[0] = new DocumentoView(new Main()));
		DocumentoView view = janela[0];
		JTable tabela = Telas.campo(view, "tabela");

		// o periodo padrao (deste mes ate hoje) traz as tres notas
		List<String> numeros = Telas.coluna(tabela, 1);
		assertTrue(numeros.containsAll(List.of(numeroA, numeroB1, numeroB2)), numeros.toString());

		JTextField numero = Telas.campo(view, "numero");
		Teste.edt(() -> {
			numero.setText(numeroA);
			view.carregarDados();
		});
		assertEquals(List.of(numeroA), Telas.coluna(tabela, 1));
		// Column 3 holds the supplier name.
		assertEquals("FORNECEDOR A " + n, String.valueOf(tabela.getModel().getValueAt(0, 3)));

		JComboBox<Object> cbFornecedor = Telas.campo(view, "cbFornecedor");
		Teste.edt(() -> {
			// The number is cleared first so only the supplier filter applies. The loop starts at
			// index 1, so the first combo entry is never cast to Cliente.
			numero.setText("");
			for (int i = 1; i < cbFornecedor.getItemCount(); i++) {
				if (((Cliente) cbFornecedor.getItemAt(i)).getCodigo() == fornecedorB) {
					cbFornecedor.setSelectedIndex(i);
				}
			}
			view.carregarDados();
		});
		// Sorted, because this test does not fix the table order of the two notes.
		assertEquals(List.of(numeroB1, numeroB2), Telas.coluna(tabela, 1).stream().sorted().toList());
	}

	/**
	 * Returns the generated CODIGO of a TIPO 'J' supplier (EFORNECEDOR 'S'). It is package-visible
	 * so other tests reuse it.
	 */
	static int fornecedor(String nome) throws Exception {
		return ((Number) Teste.sql("INSERT INTO CLIENTE (NOME, RAZAO, TIPO, CNPJ, IE, UF, ATIVO, ECLIENTE, EFORNECEDOR,"
				+ " ETRANSPORTADOR, EFUNCIONARIO, CODIGO_CIDADE_IBGE) VALUES (?, ?, 'J', '11222333000181', '110042490114', 'SP', 'A',"
				+ " 'N', 'S', 'N', 'N', '3550308') RETURNING CODIGO", nome, nome + " LTDA")).intValue();
	}

	private static void nota(int fornecedor, String numero) throws Exception {
		// Each note gets a 44-digit key: 25 fixed digits plus the number zero-padded to 19.
		Teste.sql("INSERT INTO NFE_COMPRA (CODIGO_EMPRESA, CODIGO_CLIENTE_FORNECEDOR, NUMERO_NFE, SERIE_NFE, DATA_EMISSAO,"
				+ " DATA_DIGITACAO, VALOR_TOTAL, STATUS_NFE, CHAVE_NFE) VALUES (1, ?, ?, '1', ?, ?, 100,"
				+ " 'Registrada', ?)", fornecedor, numero, LocalDateTime.now().withNano(0), LocalDateTime.now().withNano(0), "3525011122233300018155001" + String.format("%019d", Long.parseLong(numero)));
	}
}
