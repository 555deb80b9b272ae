package br.com.selvitec.view.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import br.com.selvitec.Teste;

/** Apoio dos testes das janelas: campos privados, cliques que abrem janelas modais e mensagens. */
final class Telas {

	private Telas() {
	}

	/** O componente (ou outro campo) privado de uma janela, procurado tambem nas superclasses. */
	@SuppressWarnings("unchecked")
	static <T> T campo(Object janela, String nome) throws Exception {
		for (Class<?> c = janela.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(nome);
				f.setAccessible(true);
				return (T) f.get(janela);
			} catch (NoSuchFieldException e) {
				// segue para a superclasse
			}
		}
		throw new NoSuchFieldException(nome);
	}

	/** Clica sem esperar: o clique pode abrir uma janela modal, que prende a thread do Swing. */
	static void clicar(Object janela, String botao) throws Exception {
		AbstractButton b = campo(janela, botao);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Espera uma mensagem do JOptionPane, fecha-a e devolve o texto. */
	static String fecharMensagem() throws Exception {
		JDialog d = Teste.janela(JDialog.class, w -> w.getContentPane().getComponentCount() > 0
				&& w.getContentPane().getComponent(0) instanceof JOptionPane);
		assertNotNull(d, "mensagem esperada");
		String texto = String.valueOf(((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
		Teste.edt(d::dispose);
		return texto;
	}

	/** Espera ate 10 s pela condicao. */
	static void esperar(BooleanSupplier condicao, String descricao) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (condicao.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("esperado: " + descricao);
	}

	static void esperarFechar(Window janela) throws InterruptedException {
		esperar(() -> !janela.isDisplayable(), "fechar " + janela.getClass().getSimpleName());
	}

	/** Seleciona a linha cujo valor na coluna do modelo e o dado; falha se nao houver. */
	static void selecionarLinha(JTable tabela, int coluna, Object valor) {
		for (int i = 0; i < tabela.getModel().getRowCount(); i++) {
			if (String.valueOf(valor).equals(String.valueOf(tabela.getModel().getValueAt(i, coluna)))) {
				int linha = tabela.convertRowIndexToView(i);
				tabela.setRowSelectionInterval(linha, linha);
				return;
			}
		}
		fail("linha com " + valor + " nao encontrada");
	}

	/** Os valores de uma coluna do modelo da tabela, como texto. */
	static java.util.List<String> coluna(JTable tabela, int coluna) {
		java.util.List<String> valores = new java.util.ArrayList<>();
		for (int i = 0; i < tabela.getModel().getRowCount(); i++) {
			valores.add(String.valueOf(tabela.getModel().getValueAt(i, coluna)));
		}
		return valores;
	}
}
