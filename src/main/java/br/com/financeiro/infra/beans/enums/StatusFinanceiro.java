package br.com.financeiro.infra.beans.enums;

/**
 * Situacao do titulo: ABERTO a pagar/receber; FECHADO encerrado sem valor pendente (ex.: as
 * faturas que o originaram foram substituidas) <br>
 */
public enum StatusFinanceiro {
	ABERTO, FECHADO
}
