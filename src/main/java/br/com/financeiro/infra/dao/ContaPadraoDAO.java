/*
 * Reads one default account pair from CONTA_PADRAO by code, opening a connection from ConexaoBanco
 * for each call. The connection and statement close at the end, and the two account columns become
 * Conta objects that hold only their code.
 */
package br.com.financeiro.infra.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.com.financeiro.infra.beans.Conta;
import br.com.financeiro.infra.beans.ContaPadrao;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Contas padrao (tabela CONTA_PADRAO) <br>
 */
public class ContaPadraoDAO {

	/**
	 * Par de contas pelo codigo. Sem cadastro devolve uma ContaPadrao vazia (contas null); null so em
	 * caso de erro
	 */
	public ContaPadrao get(String codigo) {
		try (Connection conexao = ConexaoBanco.conexao();
				PreparedStatement statment = conexao.prepareStatement("SELECT * FROM CONTA_PADRAO WHERE CODIGO = ?")) {
			statment.setString(1, codigo);
			ResultSet rs = statment.executeQuery();
			ContaPadrao contaPadrao = new ContaPadrao();
			// Only the first row is read. When none matches, the empty ContaPadrao (codigo 0,
			// accounts null) is returned, so callers tell a missing pair from an error by its null
			// accounts, not by a null result.
			if (rs.next()) {
				contaPadrao.setCodigo(rs.getInt("CODIGO"));
				contaPadrao.setCodigo_conta_origem(new Conta(rs.getInt("CODIGO_CONTA_ORIGEM")));
				contaPadrao.setCodigo_conta_destino(new Conta(rs.getInt("CODIGO_CONTA_DESTINO")));
			}
			return contaPadrao;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}
}
