package br.com.ixtarex.classes.dao;

/**
 * Movimentacao de estoque. O modulo NF-e so o cria; os registros de movimentacao sao gravados por
 * ProdutoEstoqueDAO <br>
 */
public class EstoqueDAO {

	public EstoqueDAO(EmpresaDAO empresaDAO, ProdutoDAO produtoDAO, UsuarioDAO usuarioDAO) {
	}
}
