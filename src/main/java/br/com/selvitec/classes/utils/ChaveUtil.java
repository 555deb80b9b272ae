package br.com.selvitec.classes.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Chave de acesso da NF-e: cUF(2) AAMM(4) CNPJ(14) mod(2) serie(3) nNF(9) tpEmis(1) cNF(8) e o
 * digito verificador (modulo 11, pesos 2 a 9 da direita para a esquerda; resto 0 ou 1 da 0, senao
 * 11 - resto). <br>
 * getChaveNF devolve o Id do infNFe: "NFe" seguido dos 44 digitos (os 43 e o digito).
 */
public class ChaveUtil {

	private final String chave43;
	private final String digitoVerificador;

	public ChaveUtil(String cUF, String cnpj, String mod, int serie, int nNF, String tpEmis, String cNF, LocalDateTime data) {
		this.chave43 = zeros(cUF, 2) + data.format(DateTimeFormatter.ofPattern("yyMM")) + zeros(cnpj, 14)
				+ zeros(mod, 2) + zeros(String.valueOf(serie), 3) + zeros(String.valueOf(nNF), 9) + zeros(tpEmis, 1)
				+ zeros(cNF, 8);
		this.digitoVerificador = String.valueOf(modulo11(chave43));
	}

	private static String zeros(String valor, int tamanho) {
		String digitos = valor == null ? "" : valor.replaceAll("\\D", "");
		if (digitos.length() > tamanho) {
			throw new IllegalArgumentException("Valor " + valor + " maior que " + tamanho + " digitos na chave de acesso");
		}
		return "0".repeat(tamanho - digitos.length()) + digitos;
	}

	private static int modulo11(String numero) {
		int soma = 0;
		int peso = 2;
		for (int i = numero.length() - 1; i >= 0; i--) {
			soma += (numero.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	public String getChaveNF() {
		return "NFe" + chave43 + digitoVerificador;
	}

	public String getDigitoVerificador() {
		return digitoVerificador;
	}
}
