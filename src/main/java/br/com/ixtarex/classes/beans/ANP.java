package br.com.ixtarex.classes.beans;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Codigo de combustivel da ANP (cProdANP / descANP da NF-e) <br>
 */
@Data
@NoArgsConstructor
public class ANP {

	private String codigo;
	private String descricao;

	public ANP(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}
}
