/*
 * Drives the monthly XML package screen end to end. It seeds one authorized and one cancelled XML
 * for the current MMyyyy period and starts GreenMail on the SMTP host and port read from
 * conf/config.properties. It then clicks Gerar and answers each modal dialog from the test thread.
 * Dialog handling runs through proximoDialogo, which finds the next window, mensagem and procura,
 * which inspect it, and responder, which closes it by setting the JOptionPane value on the EDT.
 * Files written by xml are recorded in criados and deleted after each test, together with any open
 * windows.
 */
package br.com.selvitec.view.gui.dowload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import br.com.ixtarex.classes.biblioteca.BibliotecaProperties;
import br.com.ixtarex.view.gui.Main;
import br.com.selvitec.Teste;
import br.com.selvitec.view.gui.DocumentoView;
import br.com.selvitec.view.gui.Telas;

/**
 * Pacote mensal de XML: Gerar junta os XML autorizados e cancelados do mes, copia-os para a pasta
 * escolhida e envia o zip por e-mail (GreenMail na porta do conf de teste).
 */
class DowloadXMLGUITest {

	/**
	 * Title of the error window; proximoDialogo fails the test as soon as one shows up, so the
	 * expected error in the second half is closed with Teste.fecharErro instead.
	 */
	private static final String ERRO = "Erro ao gerar XML";

	/**
	 * Seeded XML files are written under user.dir rather than the TempDir, so they are tracked
	 * here and removed in limpar.
	 */
	private final List<Path> criados = new ArrayList<>();

	@AfterEach
	void limpar() throws Exception {
		for (Path p : criados) {
			Files.deleteIfExists(p);
		}
		Teste.fecharJanelas();
	}

	@Test
	void geraPacoteDoMesCopiaParaPastaEEnviaPorEmail(@TempDir Path tmp) throws Exception {
		// The screen looks for files in this period folder, e.g. a March 2025 run gives "032025";
		// the same string suffixes the XML_ENVIO folder checked below.
		String periodo = LocalDate.now().format(DateTimeFormatter.ofPattern("MMyyyy"));
		Path documentos = Paths.get(System.getProperty("user.dir"), "nfe", "documentos");
		// A fresh number per run keeps the seeded file names from colliding with files left by
		// earlier runs.
		String nome = "35" + Teste.novoNumero();
		String autorizado = nome + "-autorizado-nfe.xml";
		String cancelado = nome + "-cancelado-nfe.xml";
		xml(documentos.resolve("AUTORIZADO").resolve(periodo).resolve(autorizado));
		xml(documentos.resolve("CANCELADO").resolve(periodo).resolve(cancelado));
		Path destino = Files.createDirectories(tmp.resolve("destino"));

		Properties conf = BibliotecaProperties.getProp(System.getProperty("user.dir") + "/conf/config.properties");
		// GreenMail must listen on the same host and port the application reads from
		// config.properties, or the send step would fail to connect.
		GreenMail smtp = new GreenMail(new ServerSetup(Integer.parseInt(conf.getProperty("mail.smtp.port")),
				conf.getProperty("mail.smtp.host"), ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			// One-element array so the lambda run on the EDT can hand the constructed screen back
			// to this thread.
			DowloadXMLGUI[] tela = new DowloadXMLGUI[1];
			Teste.edt(() -> tela[0] = new DowloadXMLGUI(new DocumentoView(new Main()), false));
			JTextField emails = Telas.campo(tela[0], "emails");

			Teste.edt(() -> emails.setText("contador@teste.com,fiscal@teste.com"));
			gerar(tela[0]);
			JFileChooser chooser = escolherPasta();
			Teste.edt(() -> {
				chooser.setSelectedFile(destino.toFile());
				chooser.approveSelection();
			});
			// The two dialogs must appear in this order; a different message at either step fails
			// the assertion inside responder.
			responder("Download concluido", JOptionPane.NO_OPTION);
			responder("enviados com sucesso", JOptionPane.OK_OPTION);

			Path copia = destino.resolve("XML_ENVIO" + periodo).resolve("NFE").resolve("SAIDA");
			assertTrue(Files.exists(copia.resolve("AUTORIZADO").resolve(autorizado)));
			assertTrue(Files.exists(copia.resolve("CANCELADO").resolve(cancelado)));

			// o zip fica dentro da pasta temporaria
			assertTrue(Files.exists(Paths.get(System.getProperty("java.io.tmpdir"), "XML_ENVIO.zip")));
			// Waits up to 10 seconds for two received messages, one per recipient; each must still
			// list both addresses in TO and carry both XML files in the zip.
			assertTrue(smtp.waitForIncomingEmail(10000, 2));
			MimeMessage[] recebidas = smtp.getReceivedMessages();
			assertEquals(2, recebidas.length);
			for (MimeMessage m : recebidas) {
				List<String> para = new ArrayList<>();
				for (Address a : m.getRecipients(Message.RecipientType.TO)) {
					para.add(a.toString());
				}
				assertTrue(para.contains("contador@teste.com") && para.contains("fiscal@teste.com"), para.toString());
				List<String> entradas = entradasDoZip(m);
				assertTrue(entradas.contains("NFE/SAIDA/AUTORIZADO/" + autorizado), entradas.toString());
				assertTrue(entradas.contains("NFE/SAIDA/CANCELADO/" + cancelado), entradas.toString());
			}

			// Um endereco invalido e recusado antes de qualquer envio.
			DowloadXMLGUI[] tela2 = new DowloadXMLGUI[1];
			// A second screen checks that a bad address is caught: the folder chooser is
			// cancelled, and the error text must name the bad entry.
			Teste.edt(() -> tela2[0] = new DowloadXMLGUI(new DocumentoView(new Main()), false));
			JTextField emails2 = Telas.campo(tela2[0], "emails");
			Teste.edt(() -> emails2.setText("contador@teste.com,invalido"));
			gerar(tela2[0]);
			JFileChooser chooser2 = escolherPasta();
			Teste.edt(chooser2::cancelSelection);
			responder("Download concluido", JOptionPane.NO_OPTION);
			String erro = Teste.fecharErro(ERRO);
			assertTrue(erro.contains("invalido"), erro);
			// Still two messages, so nothing was sent for the rejected list.
			assertEquals(2, smtp.getReceivedMessages().length);
		} finally {
			smtp.stop();
		}
	}

	private void xml(Path arquivo) throws Exception {
		Files.createDirectories(arquivo.getParent());
		// A minimal nfeProc root is enough for the file to be picked up; parent folders are
		// created first because the period folder may not exist yet.
		Files.write(arquivo, "<nfeProc versao=\"4.00\"/>".getBytes(StandardCharsets.UTF_8));
		criados.add(arquivo);
	}

	/** Clica Gerar; o metodo roda na thread do Swing e os dialogos modais sao respondidos daqui. */
	private static void gerar(DowloadXMLGUI tela) throws Exception {
		Telas.clicar(tela, "gerar");
	}

	/** Espera o seletor de pasta; sem a pasta das NFC-e configurada, antes confirma que prossegue. */
	private static JFileChooser escolherPasta() throws Exception {
		JDialog d = proximoDialogo();
		// When the NFC-e folder is not configured, an "Erro" option pane mentioning nfce comes
		// first; answering YES lets the flow continue to the chooser.
		if (d.getTitle() != null && d.getTitle().equals("Erro") && mensagem(d).contains("nfce")) {
			responder(d, JOptionPane.YES_OPTION);
			d = proximoDialogo();
		}
		JFileChooser chooser = procura(d, JFileChooser.class);
		assertNotNull(chooser, "esperava o seletor de pasta: " + d.getTitle());
		return chooser;
	}

	private static void responder(String trechoMensagem, int resposta) throws Exception {
		JDialog d = proximoDialogo();
		assertTrue(mensagem(d).contains(trechoMensagem), mensagem(d));
		responder(d, resposta);
	}

	private static void responder(JDialog d, int resposta) throws Exception {
		JOptionPane pane = procura(d, JOptionPane.class);
		Teste.edt(() -> pane.setValue(resposta));
	}

	private static JDialog proximoDialogo() throws Exception {
		// Accepts the error window or any dialog holding an option pane or a file chooser, so
		// unrelated windows are skipped.
		JDialog d = Teste.janela(JDialog.class, w -> ERRO.equals(w.getTitle())
				|| procura(w, JOptionPane.class) != null || procura(w, JFileChooser.class) != null);
		assertNotNull(d, "nenhum dialogo apareceu");
		if (ERRO.equals(d.getTitle())) {
			fail("Gerar falhou: " + texto(d));
		}
		return d;
	}

	private static String mensagem(JDialog d) {
		JOptionPane pane = procura(d, JOptionPane.class);
		// Returns an empty string when there is no option pane, so the contains checks fail with a
		// message rather than a NullPointerException.
		return pane == null ? "" : String.valueOf(pane.getMessage());
	}

	private static String texto(JDialog d) {
		JLabel label = procura(d, JLabel.class);
		return label == null ? "" : label.getText();
	}

	private static <T> T procura(Container c, Class<T> tipo) {
		// Returns the first component of the type found under c, or null when there is none.
		return Telas.componentes(c, tipo).stream().findFirst().orElse(null);
	}

	/**
	 * Scans the multipart parts for the attachment named XML_ENVIO.zip and returns the entry names
	 * read from its stream.
	 */
	private static List<String> entradasDoZip(MimeMessage m) throws Exception {
		MimeMultipart partes = (MimeMultipart) m.getContent();
		for (int i = 0; i < partes.getCount(); i++) {
			Part parte = partes.getBodyPart(i);
			if ("XML_ENVIO.zip".equals(parte.getFileName())) {
				List<String> entradas = new ArrayList<>();
				try (ZipInputStream zip = new ZipInputStream(parte.getInputStream())) {
					for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
						entradas.add(e.getName());
					}
				}
				return entradas;
			}
		}
		// fail throws, so the null return below is never reached; it only satisfies the compiler.
		fail("sem o anexo XML_ENVIO.zip");
		return null;
	}
}
