package br.com.biblioteca;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Conversao entre BigDecimal e o texto das telas, no formato brasileiro: ponto separa milhares e
 * virgula separa decimais ("1.234,56"). <br>
 * Texto gerado: no minimo 2 e no maximo 4 casas decimais, arredondamento HALF_UP (1234.5 vira
 * "1.234,50", 1.33335 vira "1,3334", 18.0000 vira "18,00"). <br>
 * Texto lido: com virgula, e o formato brasileiro (os pontos sao de milhar); sem virgula, o ponto
 * e o separador decimal, como no XML ("10.50", "123").
 */
public class BibliotecaBigDecimal {

	private static final BigDecimal CEM = new BigDecimal("100");

	private static DecimalFormat formato() {
		DecimalFormat df = new DecimalFormat("#,##0.00##", new DecimalFormatSymbols(new Locale("pt", "BR")));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df;
	}

	/**
	 * Texto do valor no formato brasileiro; null vira texto vazio.
	 */
	public static String bigDecimalToString(BigDecimal valor) {
		return valor == null ? "" : formato().format(valor);
	}

	/**
	 * Como bigDecimalToString, mas null vira "0,00".
	 */
	public static String bigDecimalToStringOrZero(BigDecimal valor) {
		return bigDecimalToString(valor == null ? BigDecimal.ZERO : valor);
	}

	/**
	 * Valor do texto (formato brasileiro, ou ponto decimal quando nao ha virgula). Texto vazio ou
	 * invalido lanca NumberFormatException.
	 */
	public static BigDecimal stringToBigDecimal(String texto) {
		if (texto == null) {
			throw new NumberFormatException("Valor vazio");
		}
		String limpo = texto.trim().replace(" ", "");
		if (limpo.contains(",")) {
			limpo = limpo.replace(".", "").replace(",", ".");
		}
		return new BigDecimal(limpo);
	}

	/**
	 * Como stringToBigDecimal, mas texto vazio ou invalido vira zero.
	 */
	public static BigDecimal stringToBigDecimalOrZero(String texto) {
		try {
			return stringToBigDecimal(texto);
		} catch (NumberFormatException ex) {
			return BigDecimal.ZERO;
		}
	}

	public static BigDecimal getBigDecimalOrDefault(BigDecimal valor, BigDecimal padrao) {
		return valor != null ? valor : padrao;
	}

	/**
	 * valor x percentual / 100, com 2 casas (HALF_UP); null conta como zero.
	 */
	public static BigDecimal calculaValorPorPercentual(BigDecimal percentual, BigDecimal valor) {
		if (percentual == null || valor == null) {
			return BigDecimal.ZERO.setScale(2);
		}
		return valor.multiply(percentual).divide(CEM, 2, RoundingMode.HALF_UP);
	}
}
