/*
 * Looks up a system user by code in USUARIO and returns a bean filled only with CODIGO. No other
 * column is read. A database failure shows the error dialog and yields null.
 */
package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.com.ixtarex.classes.beans.Usuario;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Usuarios do sistema (tabela USUARIO) <br>
 */
public class UsuarioDAO {

	/**
	 * Sem cadastro devolve um Usuario vazio (codigo 0); null so em caso de erro
	 */
	public Usuario get(String codigo) {
		try (Connection conexao = ConexaoBanco.conexao();
				PreparedStatement statment = conexao.prepareStatement("SELECT * FROM USUARIO WHERE CODIGO = ?")) {
			statment.setString(1, codigo);
			ResultSet rs = statment.executeQuery();
			Usuario usuario = new Usuario();
			if (rs.next()) {
				// Even when the row exists, only the code is copied, so every other Usuario field
				// stays unset.
				usuario.setCodigo(rs.getInt("CODIGO"));
			}
			return usuario;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}
}
