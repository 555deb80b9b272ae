package br.com.ixtarex.classes.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Codigo CEST do produto <br>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Cest {

	private String cest;

}
