package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.com.ixtarex.classes.beans.CidadeIbge;
import br.com.ixtarex.classes.beans.Pais;
import br.com.ixtarex.classes.beans.Uf;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Municipios do IBGE (tabela CIDADE_IBGE, com UF e PAIS) <br>
 */
public class CidadeIbgeDAO {

	/**
	 * Colunas da cidade, UF e pais para os SELECTs que juntam a cidade a outra tabela
	 */
	static final String CAMPOS = "CI.CODIGO_IBGE AS CI_CODIGO_IBGE, CI.NOME AS CI_NOME, UF.ID_IBGE AS UF_ID_IBGE, "
			+ "PAIS.ID_IBGE AS PAIS_ID_IBGE, PAIS.NOME AS PAIS_NOME";

	/**
	 * JOINs da cidade cujo codigo IBGE esta na coluna informada
	 */
	static String juntar(String colunaCodigoIbge) {
		return " LEFT JOIN CIDADE_IBGE CI ON CI.CODIGO_IBGE = " + colunaCodigoIbge
				+ " LEFT JOIN UF ON UF.ID_IBGE = CI.CODIGO_UF LEFT JOIN PAIS ON PAIS.ID_IBGE = CI.CODIGO_PAIS";
	}

	/**
	 * Monta a cidade das colunas de CAMPOS; null quando a linha nao tem cidade
	 */
	static CidadeIbge montar(ResultSet rs) throws SQLException {
		if (rs.getString("CI_CODIGO_IBGE") == null) {
			return null;
		}
		CidadeIbge cidade = new CidadeIbge();
		cidade.setCodigo_ibge(rs.getString("CI_CODIGO_IBGE"));
		cidade.setNome(rs.getString("CI_NOME"));
		Uf uf = new Uf();
		uf.setId_ibge(rs.getString("UF_ID_IBGE"));
		cidade.setUf(uf);
		Pais pais = new Pais();
		pais.setId_ibge(rs.getInt("PAIS_ID_IBGE"));
		pais.setNome(rs.getString("PAIS_NOME"));
		cidade.setPais(pais);
		return cidade;
	}

	/**
	 * Cidade pelo codigo IBGE (cMun da NF-e). Sem cadastro devolve uma cidade vazia; null so em
	 * caso de erro
	 */
	public CidadeIbge getPorIBGE(String codigoIbge) {
		final String sql = "SELECT " + CAMPOS + " FROM CIDADE_IBGE CI" + " LEFT JOIN UF ON UF.ID_IBGE = CI.CODIGO_UF"
				+ " LEFT JOIN PAIS ON PAIS.ID_IBGE = CI.CODIGO_PAIS WHERE CI.CODIGO_IBGE = ?";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, codigoIbge);
			ResultSet rs = statment.executeQuery();
			return rs.next() ? montar(rs) : new CidadeIbge();
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}
}
