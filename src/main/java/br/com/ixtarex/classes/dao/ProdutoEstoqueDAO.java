/*
 * Keeps stock per company and product in two tables. alterarSaldoProdutoEstoque adjusts the
 * running balance in PRODUTO_ESTOQUE with a single upsert, and inserirRegistroMovimentacaoEstoque
 * appends a movement row to ESTOQUE. Each method opens its own connection from ConexaoBanco, so
 * nothing here joins the two writes; a caller that needs both must call each one and check both
 * booleans. On failure each method shows the error dialog and returns false.
 */
package br.com.ixtarex.classes.dao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import br.com.ixtarex.classes.beans.Estoque;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Saldo de estoque por empresa e produto (PRODUTO_ESTOQUE) e registro das movimentacoes
 * (ESTOQUE) <br>
 */
public class ProdutoEstoqueDAO {

	/**
	 * Soma ("+") ou subtrai ("-") a quantidade do saldo do produto na empresa; sem saldo gravado,
	 * parte de zero
	 */
	public boolean alterarSaldoProdutoEstoque(int codigoEmpresa, int codigoProduto, BigDecimal quantidade,
			String operacao) {
		// ON CONFLICT needs a unique key on (CODIGO_EMPRESA, CODIGO_PRODUTO). EXCLUDED.SALDO is
		// the signed quantity bound below: a stored 10 with "-" and 3 becomes 7, and a missing row
		// is created with -3. COALESCE counts a null stored balance as 0.
		final String sql = "INSERT INTO PRODUTO_ESTOQUE (CODIGO_EMPRESA, CODIGO_PRODUTO, SALDO) VALUES (?, ?, ?) "
				+ "ON CONFLICT (CODIGO_EMPRESA, CODIGO_PRODUTO) "
				+ "DO UPDATE SET SALDO = COALESCE(PRODUTO_ESTOQUE.SALDO, 0) + EXCLUDED.SALDO";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setInt(1, codigoEmpresa);
			statment.setInt(2, codigoProduto);
			// Only the exact string "-" subtracts; any other operacao, including null, adds the
			// quantity as given.
			statment.setBigDecimal(3, "-".equals(operacao) ? quantidade.negate() : quantidade);
			statment.executeUpdate();
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(),
					Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		}
	}

	public boolean inserirRegistroMovimentacaoEstoque(Estoque estoque) {
		final String sql = "INSERT INTO ESTOQUE (CODIGO_EMPRESA, CODIGO_PRODUTO, CODIGO_USUARIO, DATA_ENTRADA, "
				+ "QUANTIDADE, OPERACAO) VALUES (?, ?, ?, ?, ?, ?)";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setInt(1, estoque.getCodigo_empresa().getCodigo());
			statment.setInt(2, estoque.getCodigo_produto().getCodigo());
			statment.setInt(3, estoque.getCodigo_usuario().getCodigo());
			// Timestamp.valueOf needs a non-null LocalDateTime. The three foreign keys come from
			// getCodigo on the related beans, so those beans must be set.
			statment.setTimestamp(4, Timestamp.valueOf(estoque.getData_entrada()));
			statment.setBigDecimal(5, estoque.getQuantidade());
			statment.setString(6, estoque.getOperacao());
			statment.executeUpdate();
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
					Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		}
	}
}
