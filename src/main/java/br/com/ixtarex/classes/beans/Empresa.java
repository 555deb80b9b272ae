package br.com.ixtarex.classes.beans;

import lombok.Data;

/**
 * Empresa emitente. crt: 1 Simples Nacional, 2 excesso de sublimite, 3 regime normal; ambiente:
 * "H" homologacao, "P" producao <br>
 */
@Data
public class Empresa {

	private int codigo;
	private String razao_social;
	private String nome_fantasia;
	private String cnpj;
	private String ie;
	private String crt;
	private String ambiente;
	private String rua;
	private String numero;
	private String bairro;
	private String cep;
	private String uf;
	private CidadeIbge cidadeIbge;
	private String ddd1;
	private String fone1;
	private Contabilista contabilista;

}
