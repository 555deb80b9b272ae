/*
 * Holds one stock movement: company, product and user as related objects, the time of the entry,
 * the quantity and an operation text.
 */
package br.com.ixtarex.classes.beans;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * Registro de movimentacao do estoque <br>
 */
@Data
public class Estoque {

	private int codigo;
	private Empresa codigo_empresa;
	private Produto codigo_produto;
	private Usuario codigo_usuario;
	private LocalDateTime data_entrada;
	private BigDecimal quantidade;
	private String operacao;

}
