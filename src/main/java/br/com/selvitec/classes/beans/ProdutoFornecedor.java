/*
 * Lombok bean pairing a supplier and its note product code with a product code.
 */
package br.com.selvitec.classes.beans;

import lombok.Data;

@Data
public class ProdutoFornecedor {

    private String codigo;
    private String codigo_fornecedor;
    private String codigo_produto_nota;
    private String codigo_produto;

}
