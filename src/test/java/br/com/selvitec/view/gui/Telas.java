package br.com.selvitec.view.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import br.com.selvitec.Teste;

/** Apoio dos testes das janelas: campos privados, componentes, cliques que abrem janelas modais e mensagens. */
public final class Telas {

	private Telas() {
	}

	/** O componente (ou outro campo) privado de uma janela, procurado tambem nas superclasses. */
	@SuppressWarnings("unchecked")
	public static <T> T campo(Object janela, String nome) throws Exception {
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

	/** Os componentes do tipo dentro do container, em profundidade. */
	public static <T> List<T> componentes(Container raiz, Class<T> tipo) {
		List<T> lista = new ArrayList<>();
		for (Component c : raiz.getComponents()) {
			if (tipo.isInstance(c)) {
				lista.add(tipo.cast(c));
			}
			if (c instanceof Container) {
				lista.addAll(componentes((Container) c, tipo));
			}
		}
		return lista;
	}

	/** O botao com o texto. */
	public static AbstractButton botao(Container janela, String texto) {
		return componentes(janela, AbstractButton.class).stream().filter(b -> texto.equals(b.getText())).findFirst().get();
	}

	/** Clica sem esperar: o clique pode abrir uma janela modal, que prende a thread do Swing. */
	public static void clicar(Object janela, String botao) throws Exception {
		AbstractButton b = campo(janela, botao);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Espera uma mensagem do JOptionPane, fecha-a e devolve o texto. */
	public static String fecharMensagem() throws Exception {
		JDialog d = Teste.janela(JDialog.class, w -> w.getContentPane().getComponentCount() > 0
				&& w.getContentPane().getComponent(0) instanceof JOptionPane);
		assertNotNull(d, "mensagem esperada");
		String texto = String.valueOf(((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
		Teste.edt(d::dispose);
		return texto;
	}

	/** Espera ate 10 s pela condicao. */
	public static void esperar(BooleanSupplier condicao, String descricao) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (condicao.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("esperado: " + descricao);
	}

	public static void esperarFechar(Window janela) throws InterruptedException {
		esperar(() -> !janela.isDisplayable(), "fechar " + janela.getClass().getSimpleName());
	}

	/** Seleciona a linha cujo valor na coluna do modelo e o dado; falha se nao houver. */
	public static void selecionarLinha(JTable tabela, int coluna, Object valor) {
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
	public static List<String> coluna(JTable tabela, int coluna) {
		List<String> valores = new ArrayList<>();
		for (int i = 0; i < tabela.getModel().getRowCount(); i++) {
			valores.add(String.valueOf(tabela.getModel().getValueAt(i, coluna)));
		}
		return valores;
	}
}
