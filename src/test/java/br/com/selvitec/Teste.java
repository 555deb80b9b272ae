package br.com.selvitec;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import br.com.ixtarex.classes.configuracao.ConexaoBanco;

/** Apoio comum dos testes: SQL direto no banco nfe_teste e busca de janelas abertas. */
public final class Teste {

	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 100);

	private Teste() {
	}

	/** Um numero novo a cada chamada, para dados que os testes nao podem repetir. */
	public static int novoNumero() {
		return SEQ.incrementAndGet();
	}

	/** Executa o SQL; com RETURNING devolve a primeira coluna da primeira linha. */
	public static Object sql(String sql, Object... parametros) throws Exception {
		try (Connection c = ConexaoBanco.conexao(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < parametros.length; i++) {
				ps.setObject(i + 1, parametros[i]);
			}
			if (!ps.execute()) {
				return ps.getUpdateCount();
			}
			try (ResultSet rs = ps.getResultSet()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** Roda na thread do Swing e espera. */
	public static void edt(ThrowingRunnable r) throws Exception {
		Exception[] erro = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				erro[0] = e;
			}
		});
		if (erro[0] != null) {
			throw erro[0];
		}
	}

	/** Espera ate 10 s por uma janela visivel da classe que satisfaz o filtro. */
	public static <T extends Window> T janela(Class<T> tipo, Predicate<T> filtro) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (tipo.isInstance(w) && w.isShowing() && filtro.test(tipo.cast(w))) {
					return tipo.cast(w);
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	public static <T extends Window> T janela(Class<T> tipo) throws InterruptedException {
		return janela(tipo, w -> true);
	}

	/** Espera a janela de erro (modal) com o titulo, fecha-a pelo seu Fechar e devolve a mensagem. */
	public static String fecharErro(String titulo) throws Exception {
		JDialog erro = janela(JDialog.class, d -> titulo.equals(d.getTitle()));
		if (erro == null || erro.getModalityType() != Dialog.ModalityType.APPLICATION_MODAL) {
			throw new AssertionError("janela de erro modal esperada: " + titulo);
		}
		Container c = erro.getContentPane();
		String mensagem = ((JLabel) c.getComponent(0)).getText();
		edt(((JButton) c.getComponent(2))::doClick);
		if (erro.isDisplayable()) {
			throw new AssertionError("o Fechar nao fechou a janela de erro");
		}
		return mensagem;
	}

	/** Fecha todas as janelas abertas. */
	public static void fecharJanelas() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}
}
