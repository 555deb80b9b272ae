package br.com.ixtarex.classes.biblioteca;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Envio de e-mail pelo servidor SMTP do conf/config.properties <br>
 * Chaves: mail.smtp.host, mail.smtp.port, mail.smtp.auth, mail.smtp.starttls.enable (lidas pelo
 * JavaMail), mail.usuario e mail.senha (autenticacao), mail.remetente (From).
 */
public class BibliotecaEmail {

	private static final Logger LOG = LogManager.getLogger(BibliotecaEmail.class);

	public static boolean isValidEmailAddress(String email) {
		if (email == null) {
			return false;
		}
		try {
			new InternetAddress(email, true).validate();
			return true;
		} catch (AddressException ex) {
			return false;
		}
	}

	/**
	 * Envia uma mensagem aos enderecos das chaves de destinatarios (os valores nao sao usados), com
	 * o corpo no tipo informado (ex.: "text/html") e os arquivos de anexos. Devolve false se o envio
	 * falhar.
	 */
	public static boolean sendEmailSimples(Properties props, Map<String, String> destinatarios, String assunto,
			String corpo, List<String> anexos, String tipo) {
		try {
			Session session;
			if (Boolean.parseBoolean(props.getProperty("mail.smtp.auth"))) {
				String usuario = props.getProperty("mail.usuario");
				String senha = props.getProperty("mail.senha");
				session = Session.getInstance(props, new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(usuario, senha);
					}
				});
			} else {
				session = Session.getInstance(props);
			}
			MimeMessage mensagem = new MimeMessage(session);
			mensagem.setFrom(new InternetAddress(props.getProperty("mail.remetente", props.getProperty("mail.usuario"))));
			for (String endereco : destinatarios.keySet()) {
				mensagem.addRecipient(Message.RecipientType.TO, new InternetAddress(endereco.trim()));
			}
			mensagem.setSubject(assunto, "UTF-8");

			MimeMultipart partes = new MimeMultipart();
			MimeBodyPart texto = new MimeBodyPart();
			texto.setContent(corpo, tipo + "; charset=UTF-8");
			partes.addBodyPart(texto);
			if (anexos != null) {
				for (String anexo : anexos) {
					MimeBodyPart arquivo = new MimeBodyPart();
					arquivo.attachFile(new File(anexo));
					partes.addBodyPart(arquivo);
				}
			}
			mensagem.setContent(partes);
			Transport.send(mensagem);
			return true;
		} catch (MessagingException | IOException ex) {
			LOG.error("Erro ao enviar e-mail: " + ex.getMessage(), ex);
			return false;
		}
	}
}
