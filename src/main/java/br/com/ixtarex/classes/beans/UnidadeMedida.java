package br.com.ixtarex.classes.beans;

import lombok.Data;

/**
 * Unidade de medida (UN, CX, KG...) <br>
 */
@Data
public class UnidadeMedida {

	private int codigo;
	private String simbolo;

}
