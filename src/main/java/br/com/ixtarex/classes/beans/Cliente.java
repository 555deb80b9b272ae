package br.com.ixtarex.classes.beans;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Cliente, fornecedor ou transportador. tipo: "F" pessoa fisica, "J" juridica; os indicadores
 * ativo ("A") e ecliente/efornecedor/etransportador/efuncionario ("S"/"N") <br>
 */
@Data
@NoArgsConstructor
public class Cliente {

	private int codigo;
	private String nome;
	private String razao;
	private String tipo;
	private String cpf;
	private String cnpj;
	private String ie;
	private String endereco;
	private String numero;
	private String bairro;
	private String cep;
	private String uf;
	private CidadeIbge cidadeIbge;
	private String ddd1;
	private String fone1;
	private String email;
	private String ativo;
	private String ecliente;
	private String efornecedor;
	private String etransportador;
	private String efuncionario;

	public Cliente(int codigo, String nome) {
		this.codigo = codigo;
		this.nome = nome;
	}

	/**
	 * Nome mostrado nas listas e combos
	 */
	@Override
	public String toString() {
		return nome;
	}
}
