package br.com.ixtarex.classes.beans;

import lombok.Data;

/**
 * Serie de documento fiscal e sua ultima numeracao <br>
 */
@Data
public class Serie {

	private String codigo;
	private int sequencia;

}
