package br.com.ixtarex.classes.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Origem da mercadoria (0 nacional, 1 importacao direta...) <br>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Origem {

	private int codigo;

}
