package br.com.ixtarex.classes.beans;

import lombok.Data;

/**
 * Codigo Fiscal de Operacoes e Prestacoes. operacao: "E" estadual, "I" interestadual <br>
 */
@Data
public class CFOP {

	private int codigo;
	private String cfop;
	private String descricao;
	private String operacao;
	private int seqCfop;

}
