package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Ajustes do sistema por chave (tabela AJUSTE), ex.: "op.pasta.nfce" <br>
 */
public class AjusteDAO {

	/**
	 * Valor da chave; null quando a chave nao existe (ou em caso de erro)
	 */
	public String getStringValue(String chave) {
		try (Connection conexao = ConexaoBanco.conexao();
				PreparedStatement statment = conexao.prepareStatement("SELECT VALOR FROM AJUSTE WHERE CHAVE = ?")) {
			statment.setString(1, chave);
			ResultSet rs = statment.executeQuery();
			return rs.next() ? rs.getString("VALOR") : null;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}

	/**
	 * Verdadeiro so quando o valor da chave e "true"
	 */
	public boolean getBooleanValue(String chave) {
		return Boolean.parseBoolean(getStringValue(chave));
	}
}
