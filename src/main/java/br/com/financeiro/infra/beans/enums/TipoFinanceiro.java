package br.com.financeiro.infra.beans.enums;

/**
 * Tipo do titulo financeiro <br>
 */
public enum TipoFinanceiro {
	DESPESA
}
