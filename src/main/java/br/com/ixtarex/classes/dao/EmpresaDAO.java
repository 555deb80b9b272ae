/*
 * Reads one EMPRESA row in a single query, together with its accountant's e-mail and its IBGE
 * city, and copies the columns into a new Empresa. A missing company yields an Empresa left as
 * constructed. A database failure shows the ErrorController dialog and yields null.
 */
package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import br.com.ixtarex.classes.beans.Contabilista;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Empresas (tabela EMPRESA, com a cidade e o contabilista) <br>
 */
public class EmpresaDAO {

	/**
	 * Sem cadastro devolve uma Empresa vazia (codigo 0); null so em caso de erro
	 */
	public Empresa get(String codigo) {
		// Both joins are LEFT joins, so a company without an accountant or a city still loads. The
		// accountant's e-mail is aliased CT_EMAIL so it cannot clash with EMPRESA's own columns.
		final String sql = "SELECT E.*, CT.EMAIL AS CT_EMAIL, "
				+ CidadeIbgeDAO.CAMPOS + " FROM EMPRESA E LEFT JOIN CONTABILISTA CT ON CT.CODIGO = E.CODIGO_CONTABILISTA"
				+ CidadeIbgeDAO.juntar("E.CODIGO_CIDADE_IBGE") + " WHERE E.CODIGO = ?";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, codigo);
			ResultSet rs = statment.executeQuery();
			Empresa e = new Empresa();
			if (rs.next()) {
				e.setCodigo(rs.getInt("CODIGO"));
				e.setRazao_social(rs.getString("RAZAO_SOCIAL"));
				e.setNome_fantasia(rs.getString("NOME_FANTASIA"));
				e.setCnpj(rs.getString("CNPJ"));
				e.setIe(rs.getString("IE"));
				e.setCrt(rs.getString("CRT"));
				e.setAmbiente(rs.getString("AMBIENTE"));
				e.setRua(rs.getString("RUA"));
				e.setNumero(rs.getString("NUMERO"));
				e.setBairro(rs.getString("BAIRRO"));
				e.setCep(rs.getString("CEP"));
				e.setUf(rs.getString("UF"));
				e.setCidadeIbge(CidadeIbgeDAO.montar(rs));
				e.setDdd1(rs.getString("DDD1"));
				e.setFone1(rs.getString("FONE1"));
				// When a row is found, a Contabilista holding only the e-mail is always attached.
				// Its e-mail is null when the company has no accountant.
				Contabilista contabilista = new Contabilista();
				contabilista.setEmail(rs.getString("CT_EMAIL"));
				e.setContabilista(contabilista);
			}
			// Without a matching row, no contabilista or city is set, so callers have to check the
			// code before using them.
			return e;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}
}
