/*
 * Runs inserts, updates, deletes and lookups on the BANCO table over JDBC, and maps each row's
 * codigo, banco, descricao and emite_boleto columns to a Banco object. Each method opens a new
 * connection from ConexaoBanco and keeps it and its prepared statement in instance fields. It runs
 * one statement and closes both in its finally block. Errors are not thrown to the caller. Instead
 * an error view is shown, built from a Mensagem title and message plus the exception text, and the
 * method returns false, null or the rows read so far.
 */
package br.com.selvitec.classes.dao;

import br.com.selvitec.classes.beans.Banco;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;
import br.com.ixtarex.classes.interfaces.DAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data acess object para controle de banco de dados <br>
 */
public class BancoDAO implements DAO<Banco>{
	
	/**
	 * Connection of the current call, reassigned at the start of every method and closed in that
	 * method's finally block.
	 */
	private Connection conexao;
	/**
	 * Prepared statement of the current call, closed together with the connection.
	 */
	private PreparedStatement statment;
	
	@Override
	public boolean inserir(Banco t) {
		try {
			this.conexao = ConexaoBanco.conexao();
			final String sql = "INSERT INTO BANCO (BANCO, "
										    + "DESCRICAO, "
										    + "EMITE_BOLETO) "
				   + "VALUES (?, ?, ?);";
		
			this.statment = this.conexao.prepareStatement(sql);
			this.statment.setString(1, t.getBanco());
			this.statment.setString(2, t.getDescricao());
			this.statment.setString(3, t.getEmite_boleto());
			this.statment.executeUpdate();
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			// A ClassNotFoundException from opening the connection or any SQLException ends here:
			// the error view is shown and false is returned instead of propagating.
			ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
					Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		} finally {
			// The null checks cover a failure before the connection or statement was assigned on a
			// first call.
			try {
				if (this.conexao != null) this.conexao.close();
				if (this.statment != null) this.statment.close();
			} catch (SQLException ex) {
				// A failure while closing only shows a connection-error view; the value already
				// chosen by try or catch is still returned.
				ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
						Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			}
		}
		
	}

	@Override
	public boolean alterar(Banco t) {
		try {
			this.conexao = ConexaoBanco.conexao();
			final String sql = "UPDATE BANCO SET BANCO = ?, "
											  + "DESCRICAO = ?, "
											  + "EMITE_BOLETO = ? "
					         + "WHERE (CODIGO = ?);";
			
			this.statment = this.conexao.prepareStatement(sql);
			this.statment.setString(1, t.getBanco());
			this.statment.setString(2, t.getDescricao());
			this.statment.setString(3, t.getEmite_boleto());
			// The key goes last because the WHERE placeholder is the fourth in the statement.
			this.statment.setInt(4, t.getCodigo());
			this.statment.executeUpdate();
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(),
					Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		} finally {
			try {
				if (this.conexao != null) this.conexao.close();
				if (this.statment != null) this.statment.close();
			} catch (SQLException ex) {
				ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
						Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			}
		}
		
	}

	/**
	 * Deletes by CODIGO, binding the key as a string; true only means the statement ran, not that
	 * a row was removed.
	 */
	public boolean excluir(String codigo) {
		try {
			this.conexao = ConexaoBanco.conexao();
			final String sql = "DELETE FROM BANCO WHERE CODIGO = ?;";
			this.statment = this.conexao.prepareStatement(sql);
			this.statment.setString(1, codigo);
			this.statment.executeUpdate();
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(),
					Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		} finally {
			try {
				if (this.conexao != null) this.conexao.close();
				if (this.statment != null) this.statment.close();
			} catch (SQLException ex) {
				ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
						Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			}
		}
		
	}

	/**
	 * Builds one Banco per row in CODIGO order; after a caught error the list still holds the rows
	 * read before the failure, possibly none.
	 */
	public List<Banco> listar() {
		List<Banco> lista = new ArrayList<>();
		
		try {
			this.conexao = ConexaoBanco.conexao();
			final String sql = "SELECT * FROM BANCO ORDER BY CODIGO;";
			this.statment = this.conexao.prepareStatement(sql);
			ResultSet rs = this.statment.executeQuery();
			
			while(rs.next()) {
				Banco b = new Banco();
				// Columns are looked up by label, which JDBC matches regardless of case, so these
				// lowercase names find the uppercase columns.
				b.setCodigo(rs.getInt("codigo"));
				b.setBanco(rs.getString("banco"));
				b.setDescricao(rs.getString("descricao"));
				b.setEmite_boleto(rs.getString("emite_boleto"));
				lista.add(b);
			}
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
					Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
		} finally {
			try {
				if (this.conexao != null) this.conexao.close();
				if (this.statment != null) this.statment.close();
			} catch (SQLException ex) {
				ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
						Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			}
		}
		return lista;
	}

	@Override
	public Banco get(String codigo) {
		Banco banco = new Banco();
		try {
			this.conexao = ConexaoBanco.conexao();
			final String sql = "SELECT * FROM BANCO WHERE CODIGO = ?";
			this.statment = this.conexao.prepareStatement(sql);
			this.statment.setInt(1, Integer.parseInt(codigo));
			ResultSet rs = this.statment.executeQuery();
			
			// Every row is copied into the same object, so if several rows came back the last one
			// read would win.
			while (rs.next()) {
				banco.setCodigo(rs.getInt("codigo"));
				banco.setBanco(rs.getString("banco"));
				banco.setDescricao(rs.getString("descricao"));
				banco.setEmite_boleto(rs.getString("emite_boleto"));
			}
			
			
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			// Null is returned only after a caught error; the finally block still closes the
			// resources first.
			return null;
		} finally {
			try {
				if (this.conexao != null) this.conexao.close();
				if (this.statment != null) this.statment.close();
			} catch (SQLException ex) {
				ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
						Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			}
		}
		return banco;
	}
	
	/**
	 * Metodo que coleta os valores da banco e atribui ao objeto através do numero do banco
	 * @param banco numero do banco
	 * @return Objeto Banco
	 */
	public Banco getByBanco(final String banco) {
		// Works like get but matches the BANCO column, binding the parsed number: for example
		// "001" is bound as 1. If several rows share that number, each overwrites c and the last
		// one fetched is returned.
		Banco c = new Banco();
		try {
			this.conexao = ConexaoBanco.conexao();
			final String sql = "SELECT * FROM BANCO WHERE BANCO = ?";
			this.statment = this.conexao.prepareStatement(sql);
			this.statment.setInt(1, Integer.parseInt(banco));
			ResultSet rs = this.statment.executeQuery();
			
			while (rs.next()) {
				c.setCodigo(rs.getInt("codigo"));
				c.setBanco(rs.getString("banco"));
				c.setDescricao(rs.getString("descricao"));
				c.setEmite_boleto(rs.getString("emite_boleto"));
			}
			
			
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		} finally {
			try {
				if (this.conexao != null) this.conexao.close();
				if (this.statment != null) this.statment.close();
			} catch (SQLException ex) {
				ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
						Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			}
		}
		return c;
	}
	
	/**
	 * Case-insensitive substring search on DESCRICAO, ordered by CODIGO.
	 */
	public List<Banco> listarFiltro(String nome) {
		List<Banco> lista = new ArrayList<>();
		
		try {
			this.conexao = ConexaoBanco.conexao();
			final String sql = "SELECT * FROM BANCO WHERE UPPER(DESCRICAO) LIKE UPPER(?) ORDER BY CODIGO;";
			this.statment = this.conexao.prepareStatement(sql);
			// nome is wrapped as "%nome%", so "abc" becomes "%abc%" and, with both sides
			// uppercased, matches a description like "xABCy". Any % or _ inside nome also acts as
			// a wildcard.
			this.statment.setString(1, "%" + nome + "%");
			ResultSet rs = this.statment.executeQuery();
			
			while (rs.next()) {
				Banco b = new Banco();
				b.setCodigo(rs.getInt("codigo"));
				b.setBanco(rs.getString("banco"));
				b.setDescricao(rs.getString("descricao"));
				b.setEmite_boleto(rs.getString("emite_boleto"));
				lista.add(b);
			}
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
					Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
		} finally {
			try {
				if (this.conexao != null) this.conexao.close();
				if (this.statment != null) this.statment.close();
			} catch (SQLException ex) {
				ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
						Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			}
		}
		// Empty when nothing matched or the query failed before the first row.
		return lista;
	}
	

}
