package br.com.financeiro.infra.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Conta do plano de contas <br>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlanoConta {

	private int codigo;

}
