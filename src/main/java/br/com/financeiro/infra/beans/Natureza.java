package br.com.financeiro.infra.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Natureza financeira do titulo <br>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Natureza {

	private int codigo;

}
