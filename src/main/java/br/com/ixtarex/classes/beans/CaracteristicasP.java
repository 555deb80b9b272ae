package br.com.ixtarex.classes.beans;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Base dos cadastros simples de codigo e descricao (tipo de pagamento, finalidade, frete...) <br>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CaracteristicasP {

	private int codigo;
	private String descricao;
}
