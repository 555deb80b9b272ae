package br.com.ixtarex.classes.beans;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Percentuais de GLP e gas natural e valor de partida de um produto combustivel <br>
 */
@Data
public class ProdutoDerivado {

	private int codigo_produto;
	private BigDecimal percentual_glp;
	private BigDecimal percentual_glpni;
	private BigDecimal percentual_glpnn;
	private BigDecimal valor_partida;

}
