package br.com.ixtarex.classes.beans;

import lombok.Data;

/**
 * Unidade federativa; id_ibge e o codigo IBGE da UF (cUF da NF-e, "35" para SP) <br>
 */
@Data
public class Uf {

	private String id_ibge;

}
