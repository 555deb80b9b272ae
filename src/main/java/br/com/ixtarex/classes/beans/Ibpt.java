package br.com.ixtarex.classes.beans;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Percentuais de tributos aproximados (tabela IBPT) de um NCM. Dois Ibpt sao iguais quando tem o
 * mesmo NCM, para que uma lista possa ser pesquisada com indexOf(new Ibpt(ncm)) <br>
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Ibpt {

	@EqualsAndHashCode.Include
	private String ncm;
	private BigDecimal nacionalfederal;
	private BigDecimal estadual;
	private BigDecimal municipal;

	public Ibpt(String ncm) {
		this.ncm = ncm;
	}
}
