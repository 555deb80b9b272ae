/*
 * Reads and writes CFOP rows, opening one connection through ConexaoBanco per call and building
 * each row with montar. Lookups go through obter: an empty CFOP means no match, and null means a
 * database error. Listings go through listar, which returns whatever rows were read, possibly
 * none. Failures open the ErrorController dialog with a Mensagem title and prefix instead of
 * throwing.
 */
package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import br.com.ixtarex.classes.beans.CFOP;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;
import br.com.ixtarex.classes.interfaces.DAO;

/**
 * Cadastro de CFOP (tabela CFOP). As notas guardam CFOP.CODIGO em CODIGO_CFOP <br>
 */
public class CfopDAO implements DAO<CFOP> {

	@Override
	public boolean inserir(CFOP cfop) {
		// CODIGO is left out of the insert, so its value comes from the database and is not copied
		// back into the CFOP passed in, which keeps codigo 0.
		final String sql = "INSERT INTO CFOP (CFOP, DESCRICAO, OPERACAO, SEQ_CFOP) VALUES (?, ?, ?, ?)";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, cfop.getCfop());
			statment.setString(2, cfop.getDescricao());
			statment.setString(3, cfop.getOperacao());
			statment.setInt(4, cfop.getSeqCfop());
			statment.executeUpdate();
			// True means only that no exception was thrown.
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
					Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		}
	}

	@Override
	public boolean alterar(CFOP cfop) {
		final String sql = "UPDATE CFOP SET CFOP = ?, DESCRICAO = ?, OPERACAO = ?, SEQ_CFOP = ? WHERE CODIGO = ?";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, cfop.getCfop());
			statment.setString(2, cfop.getDescricao());
			statment.setString(3, cfop.getOperacao());
			statment.setInt(4, cfop.getSeqCfop());
			// The key is bound last, for the WHERE clause. An update that matches no row still
			// returns true, because the affected-row count is not checked.
			statment.setInt(5, cfop.getCodigo());
			statment.executeUpdate();
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(),
					Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		}
	}

	/**
	 * CFOP pelo CODIGO do cadastro. Sem cadastro devolve um CFOP vazio (codigo 0); null so em caso de
	 * erro
	 */
	@Override
	public CFOP get(String codigo) {
		return obter("SELECT * FROM CFOP WHERE CODIGO = ?", codigo);
	}

	/**
	 * CFOP pelo numero ("1102"); com numeros repetidos, o de menor CODIGO. Sem cadastro devolve um
	 * CFOP vazio (codigo 0); null so em caso de erro
	 */
	public CFOP getCfop(String cfop) {
		// Ordering by CODIGO before LIMIT 1 makes the choice among repeated numbers stable, so the
		// same row is picked every time.
		return obter("SELECT * FROM CFOP WHERE CFOP = ? ORDER BY CODIGO LIMIT 1", cfop);
	}

	public List<CFOP> listar() {
		return listar("SELECT * FROM CFOP ORDER BY CFOP, CODIGO", null);
	}

	/**
	 * CFOPs cujo numero ou descricao contem o texto (sem diferenciar maiusculas)
	 */
	public List<CFOP> listarFiltro(String texto) {
		// One pattern fills both placeholders. The CFOP number match is case sensitive, while the
		// description is compared upper-cased. For example, "venda" becomes "%venda%", which
		// matches a description "VENDA DE MERCADORIA".
		return listar("SELECT * FROM CFOP WHERE CFOP LIKE ? OR UPPER(DESCRICAO) LIKE UPPER(?) ORDER BY CFOP, CODIGO",
				"%" + texto + "%");
	}

	/**
	 * Shared by get and getCfop, whose queries both take exactly one string parameter. Only the
	 * first row of the result is read.
	 */
	private CFOP obter(String sql, String valor) {
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, valor);
			ResultSet rs = statment.executeQuery();
			return rs.next() ? montar(rs) : new CFOP();
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}

	/**
	 * A non-null filtro is bound to parameters 1 and 2, so a filtered query must have exactly two
	 * placeholders. A null filtro binds nothing.
	 */
	private List<CFOP> listar(String sql, String filtro) {
		List<CFOP> lista = new ArrayList<>();
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			if (filtro != null) {
				statment.setString(1, filtro);
				statment.setString(2, filtro);
			}
			ResultSet rs = statment.executeQuery();
			while (rs.next()) {
				lista.add(montar(rs));
			}
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
					Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
		}
		// After an error the dialog is shown, and the rows read before the failure are still
		// returned.
		return lista;
	}

	/**
	 * Reads the current row without moving the cursor. Every column named here must be present in
	 * the SELECT * result.
	 */
	private CFOP montar(ResultSet rs) throws SQLException {
		CFOP c = new CFOP();
		c.setCodigo(rs.getInt("CODIGO"));
		c.setCfop(rs.getString("CFOP"));
		c.setDescricao(rs.getString("DESCRICAO"));
		c.setOperacao(rs.getString("OPERACAO"));
		c.setSeqCfop(rs.getInt("SEQ_CFOP"));
		return c;
	}
}
