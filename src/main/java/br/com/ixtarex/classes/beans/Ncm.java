package br.com.ixtarex.classes.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Codigo NCM do produto <br>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Ncm {

	private String codigoNcm;

}
