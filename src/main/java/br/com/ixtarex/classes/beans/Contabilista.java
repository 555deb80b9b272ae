package br.com.ixtarex.classes.beans;

import lombok.Data;

/**
 * Contador da empresa <br>
 */
@Data
public class Contabilista {

	private String email;

}
