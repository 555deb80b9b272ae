package br.com.ixtarex.classes.dao;

/**
 * Movimentacao de estoque com os DAOs de empresa, produto e usuario que ela consulta. O modulo NF-e
 * so o cria; os registros de movimentacao sao gravados por ProdutoEstoqueDAO <br>
 */
public class EstoqueDAO {

	private final EmpresaDAO empresaDAO;
	private final ProdutoDAO produtoDAO;
	private final UsuarioDAO usuarioDAO;

	public EstoqueDAO(EmpresaDAO empresaDAO, ProdutoDAO produtoDAO, UsuarioDAO usuarioDAO) {
		this.empresaDAO = empresaDAO;
		this.produtoDAO = produtoDAO;
		this.usuarioDAO = usuarioDAO;
	}
}
