package br.com.ixtarex.classes.beans;

import lombok.Data;

/**
 * Usuario do sistema <br>
 */
@Data
public class Usuario {

	private int codigo;

}
