package br.com.selvitec.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;
import br.com.selvitec.classes.beans.TipoPagamento;

/**
 * Tipos de pagamento (tabela TIPO_PAGAMENTO). codigo_auxiliar e o tPag da NF-e sem zeros a
 * esquerda ("1" dinheiro, "3" cartao de credito, "17" PIX...) <br>
 */
public class TipoPagamentoDAO {

	public List<TipoPagamento> listar() {
		List<TipoPagamento> lista = new ArrayList<>();
		try (Connection conexao = ConexaoBanco.conexao();
				PreparedStatement statment = conexao.prepareStatement("SELECT * FROM TIPO_PAGAMENTO ORDER BY CODIGO")) {
			ResultSet rs = statment.executeQuery();
			while (rs.next()) {
				lista.add(montar(rs));
			}
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
					Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
		}
		return lista;
	}

	/**
	 * Tipo pelo CODIGO. Sem cadastro devolve um tipo vazio (codigo 0); null so em caso de erro
	 */
	public TipoPagamento get(String codigo) {
		return obter("SELECT * FROM TIPO_PAGAMENTO WHERE CODIGO = ?", codigo);
	}

	/**
	 * Tipo pelo codigo tPag da NF-e ("1", "17"...). Sem cadastro devolve um tipo vazio (codigo 0);
	 * null so em caso de erro
	 */
	public TipoPagamento getPorCodigoAuxiliar(String codigoAuxiliar) {
		return obter("SELECT * FROM TIPO_PAGAMENTO WHERE CODIGO_AUXILIAR = ? ORDER BY CODIGO LIMIT 1", codigoAuxiliar);
	}

	private TipoPagamento obter(String sql, String valor) {
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, valor);
			ResultSet rs = statment.executeQuery();
			return rs.next() ? montar(rs) : new TipoPagamento();
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}

	private TipoPagamento montar(ResultSet rs) throws SQLException {
		TipoPagamento tipo = new TipoPagamento();
		tipo.setCodigo(rs.getInt("CODIGO"));
		tipo.setDescricao(rs.getString("DESCRICAO"));
		tipo.setCodigo_auxiliar(rs.getString("CODIGO_AUXILIAR"));
		return tipo;
	}
}
