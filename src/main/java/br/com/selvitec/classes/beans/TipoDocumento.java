package br.com.selvitec.classes.beans;

import lombok.Data;

/**
 * Tipo de documento financeiro da nota; codigo e o codigo texto de
 * {@link br.com.selvitec.classes.beans.enums.TipoDocumento} ("AV", "PR"...) <br>
 */
@Data
public class TipoDocumento {

	private String codigo;
	private String descricao;

	@Override
	public String toString() {
		return descricao;
	}
}
