package br.com.ixtarex.classes.beans;

import lombok.Data;

/**
 * Municipio pelo codigo IBGE de 7 digitos, com sua UF e pais <br>
 */
@Data
public class CidadeIbge {

	private String codigo_ibge;
	private String nome;
	private Uf uf;
	private Pais pais;

}
