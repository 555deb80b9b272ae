/*
 * Reads and updates the fiscal document series in SERIE_DOCUMENTO_FISCAL. A caller reads a series
 * with get, treats its SEQUENCIA as the last number used, and writes the new last number back with
 * alterarSequencia. The read and the write are separate statements on separate connections, so
 * nothing here reserves a number between them.
 */
package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.com.ixtarex.classes.beans.Serie;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Series de documento fiscal (tabela SERIE_DOCUMENTO_FISCAL) <br>
 */
public class SerieDAO {

	/**
	 * Serie pelo codigo, com sua ultima numeracao. Sem cadastro devolve uma Serie vazia; null so em
	 * caso de erro
	 */
	public Serie get(String codigo) {
		final String sql = "SELECT * FROM SERIE_DOCUMENTO_FISCAL WHERE CODIGO_SERIE_DOCUMENTO_FISCAL = ?";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, codigo);
			ResultSet rs = statment.executeQuery();
			// The Serie is created before the row check, so an unknown code returns a bean with no
			// field filled from the database instead of null.
			Serie serie = new Serie();
			if (rs.next()) {
				serie.setCodigo(rs.getString("CODIGO_SERIE_DOCUMENTO_FISCAL"));
				serie.setSequencia(rs.getInt("SEQUENCIA"));
			}
			return serie;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}

	/**
	 * Guarda na serie o ultimo numero usado
	 */
	public boolean alterarSequencia(String codigo, int sequencia) {
		final String sql = "UPDATE SERIE_DOCUMENTO_FISCAL SET SEQUENCIA = ? WHERE CODIGO_SERIE_DOCUMENTO_FISCAL = ?";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setInt(1, sequencia);
			statment.setString(2, codigo);
			// Returns true only when exactly one row changed. An unknown code updates nothing and
			// returns false without showing any dialog.
			return statment.executeUpdate() == 1;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(),
					Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		}
	}
}
