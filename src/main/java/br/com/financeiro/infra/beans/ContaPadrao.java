package br.com.financeiro.infra.beans;

import lombok.Data;

/**
 * Par de contas usado por padrao nos titulos gerados automaticamente <br>
 */
@Data
public class ContaPadrao {

	private int codigo;
	private Conta codigo_conta_origem;
	private Conta codigo_conta_destino;

}
