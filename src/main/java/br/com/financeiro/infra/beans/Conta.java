package br.com.financeiro.infra.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Conta financeira (caixa, banco, fornecedores...) <br>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Conta {

	private int codigo;

}
