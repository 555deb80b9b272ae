package br.com.ixtarex.classes.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Codigo de situacao tributaria (CST/CSOSN de ICMS, PIS/COFINS ou IPI) <br>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CodigoTributario {

	private int codigo;

}
