/*
 * Reads one product's fuel-derivative data from PRODUTO_DERIVADO with a single query by product
 * code and copies it into a ProdutoDerivado. The bean carries the code, the three GLP percentages
 * and the starting value. A database failure opens the shared error dialog and returns null, so
 * the caller sees the same result as for a product with no row.
 */
package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.com.ixtarex.classes.beans.ProdutoDerivado;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Dados de combustivel derivado de um produto (tabela PRODUTO_DERIVADO) <br>
 */
public class ProdutoDerivadoDAO {

	/**
	 * Dados do produto informado; null quando o produto nao os tem (ou em caso de erro)
	 */
	public ProdutoDerivado get(String codigoProduto) {
		final String sql = "SELECT * FROM PRODUTO_DERIVADO WHERE CODIGO_PRODUTO = ?";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, codigoProduto);
			ResultSet rs = statment.executeQuery();
			// No row means the product has no derivative data, so the method returns null rather
			// than an empty bean. Only the first row is read if the code repeats.
			if (!rs.next()) {
				return null;
			}
			ProdutoDerivado derivado = new ProdutoDerivado();
			derivado.setCodigo_produto(rs.getInt("CODIGO_PRODUTO"));
			derivado.setPercentual_glp(rs.getBigDecimal("PERCENTUAL_GLP"));
			derivado.setPercentual_glpni(rs.getBigDecimal("PERCENTUAL_GLPNI"));
			derivado.setPercentual_glpnn(rs.getBigDecimal("PERCENTUAL_GLPNN"));
			derivado.setValor_partida(rs.getBigDecimal("VALOR_PARTIDA"));
			return derivado;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}
}
