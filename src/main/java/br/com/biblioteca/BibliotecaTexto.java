package br.com.biblioteca;

import java.text.Normalizer;

/**
 * Utilitarios de texto para o XML da NF-e <br>
 */
public class BibliotecaTexto {

	/**
	 * Somente os digitos do CPF/CNPJ ("12.345.678/0001-90" vira "12345678000190").
	 */
	public static String formataDocumento(String documento) {
		return documento == null ? null : documento.replaceAll("\\D", "");
	}

	/**
	 * Sem acentos, sem caracteres fora do ASCII imprimivel e sem & < > " ' (que viram espaco);
	 * espacos repetidos viram um so.
	 */
	public static String retiraCaracteresEspeciais(String texto) {
		if (texto == null) {
			return null;
		}
		return retiraAcentos(texto).replaceAll("[^\\x20-\\x7E]|[&<>\"']", " ").replaceAll(" {2,}", " ").trim();
	}

	/**
	 * Somente tira os acentos das letras ("Ação" vira "Acao"); o resto fica.
	 */
	public static String retiraCaracteresEspeciaisLetras(String texto) {
		return texto == null ? null : retiraAcentos(texto);
	}

	/**
	 * Texto livre de observacao: sem acentos, quebras de linha e tabulacoes viram espaco, espacos
	 * repetidos viram um so.
	 */
	public static String retiraCaracteresObservacao(String texto) {
		if (texto == null) {
			return null;
		}
		return retiraAcentos(texto).replaceAll("[\\r\\n\\t]", " ").replaceAll("[\\p{Cntrl}]", "")
				.replaceAll(" {2,}", " ").trim();
	}

	private static String retiraAcentos(String texto) {
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
