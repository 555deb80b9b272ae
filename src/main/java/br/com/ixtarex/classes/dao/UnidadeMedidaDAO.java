package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.com.ixtarex.classes.beans.UnidadeMedida;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Unidades de medida (tabela UNIDADE_MEDIDA) <br>
 */
public class UnidadeMedidaDAO {

	/**
	 * Unidade pelo CODIGO. Sem cadastro devolve uma unidade vazia (codigo 0); null so em caso de
	 * erro
	 */
	public UnidadeMedida get(String codigo) {
		return obter("SELECT * FROM UNIDADE_MEDIDA WHERE CODIGO = ?", codigo);
	}

	/**
	 * Unidade pelo simbolo (uCom da NF-e), sem diferenciar maiusculas. Sem cadastro devolve uma
	 * unidade vazia (codigo 0); null so em caso de erro
	 */
	public UnidadeMedida getPorSimbolo(String simbolo) {
		return obter("SELECT * FROM UNIDADE_MEDIDA WHERE UPPER(SIMBOLO) = UPPER(?) ORDER BY CODIGO LIMIT 1", simbolo);
	}

	private UnidadeMedida obter(String sql, String valor) {
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, valor);
			ResultSet rs = statment.executeQuery();
			UnidadeMedida unidade = new UnidadeMedida();
			if (rs.next()) {
				unidade.setCodigo(rs.getInt("CODIGO"));
				unidade.setSimbolo(rs.getString("SIMBOLO"));
			}
			return unidade;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}
}
