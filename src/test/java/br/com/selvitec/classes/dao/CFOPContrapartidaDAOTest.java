/*
 * Tests CFOPContrapartidaDAO against the test database. In the first test, a rule keyed by a fresh
 * principal code is inserted, altered and read back, then deleted. In the second, the
 * configuration points at a port where nothing listens, so the insert fails, shows a modal error
 * window that the test closes, and returns false.
 */
package br.com.selvitec.classes.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.selvitec.Teste;
import br.com.selvitec.classes.beans.CFOPContrapartida;

/** A regra de CFOP gravada, alterada e lida no banco real, e a falha sem servidor. */
class CFOPContrapartidaDAOTest {

	@AfterEach
	void fechar() throws Exception {
		Teste.fecharJanelas();
	}

	@Test
	void gravaAlteraELeARegraNoBanco() throws Exception {
		// A fresh number per run keeps the principal from clashing with rules already stored.
		String principal = String.valueOf(Teste.novoNumero());
		CFOPContrapartidaDAO dao = new CFOPContrapartidaDAO();
		try {
			assertTrue(dao.inserir(regra(principal, "1102")));
			assertEquals("1102", dao.get(principal).getContrapartida());

			assertTrue(dao.alterar(regra(principal, "1403")));
			assertEquals("1403", dao.get(principal).getContrapartida());
			assertTrue(dao.listar().contains(regra(principal, "1403")));
		} finally {
			// This runs even when an assertion fails, so the row never outlives the test.
			Teste.sql("DELETE FROM CFOP_CONTRAPARTIDA WHERE PRINCIPAL = ?", principal);
		}
	}

	@Test
	void semServidorMostraOErroERetornaFalse() throws Exception {
		// instancia nova: a primeira chamada ja nao conecta
		CFOPContrapartidaDAO dao = new CFOPContrapartidaDAO();

		Path pasta = Files.createTempDirectory("sem-servidor");
		Files.createDirectories(pasta.resolve("conf"));
		int porta;
		// Port 0 lets the system choose a free port; the socket closes at once, so nothing is
		// listening there when the DAO connects.
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		Files.writeString(pasta.resolve("conf/config.properties"), "db.driver=org.postgresql.Driver\n"
				+ "db.url=jdbc:postgresql://localhost:" + porta + "/nfe_teste?stringtype=unspecified\n"
				+ "db.usuario=postgres\ndb.senha=postgres\n");
		String userDir = System.getProperty("user.dir");
		// The test relies on conf/config.properties being read relative to user.dir. The property
		// is restored in the finally block so later tests see the real configuration.
		System.setProperty("user.dir", pasta.toString());
		try {
			// a janela de erro e modal: a chamada fica presa nela ate o Fechar
			CompletableFuture<Boolean> gravou = CompletableFuture.supplyAsync(() -> dao.inserir(regra("5102", "1102")));
			Teste.fecharErro(Mensagem.ERRO_INSERIR.toString());
			assertFalse(gravou.get(10, TimeUnit.SECONDS));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	private static CFOPContrapartida regra(String principal, String contrapartida) {
		CFOPContrapartida regra = new CFOPContrapartida();
		regra.setPrincipal(principal);
		regra.setContrapartida(contrapartida);
		return regra;
	}
}
