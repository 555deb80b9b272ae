/*
 * Adds an auxiliary code, a tef string and a Cliente operadora to CaracteristicasP, with
 * Lombok-generated accessors.
 */
package br.com.selvitec.classes.beans;

import br.com.ixtarex.classes.beans.CaracteristicasP;
import br.com.ixtarex.classes.beans.Cliente;
import lombok.Data;

@Data
public class TipoPagamento extends CaracteristicasP {

    private String codigo_auxiliar;
    private String tef;
    private Cliente operadora;

}
