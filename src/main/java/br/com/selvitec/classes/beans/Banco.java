package br.com.selvitec.classes.beans;

import lombok.Data;

/**
 * Banco ou carteira de cobranca. banco e o numero do banco; emite_boleto "S"/"N" <br>
 */
@Data
public class Banco {

	private int codigo;
	private String banco;
	private String descricao;
	private String emite_boleto;
}
