package br.com.ixtarex.classes.beans;

import lombok.Data;

/**
 * Pais pelo codigo IBGE/BACEN (1058 = Brasil) <br>
 */
@Data
public class Pais {

	private int id_ibge;
	private String nome;

}
