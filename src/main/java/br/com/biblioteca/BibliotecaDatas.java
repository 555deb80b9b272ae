package br.com.biblioteca;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

/**
 * Utilitarios de datas <br>
 */
public class BibliotecaDatas {

	/**
	 * Texto da data no padrao informado (ex.: "yyyy-MM-dd HH:mm:ss"); null vira null.
	 */
	public static String format(LocalDateTime data, String padrao) {
		return data == null ? null : data.format(DateTimeFormatter.ofPattern(padrao));
	}

	/**
	 * Data do texto no padrao informado; um padrao sem hora da meia-noite. Texto vazio vira null.
	 */
	public static LocalDateTime parse(String texto, String padrao) {
		if (texto == null || texto.trim().isEmpty()) {
			return null;
		}
		DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendPattern(padrao)
				.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
				.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0).toFormatter();
		return LocalDateTime.parse(texto.trim(), formatter);
	}

	/**
	 * Vencimento: a data mais a quantidade de dias.
	 */
	public static LocalDateTime getDateByDueDate(LocalDateTime data, int dias) {
		return data.plusDays(dias);
	}
}
