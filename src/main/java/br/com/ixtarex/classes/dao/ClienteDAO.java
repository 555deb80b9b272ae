/*
 * Loads CLIENTE rows together with their IBGE city, using one shared SELECT built from
 * CidadeIbgeDAO.CAMPOS and juntar. Clients, suppliers and carriers are all read by the same
 * getPorID. The listings differ only in the WHERE and ORDER BY added to SELECT. Errors open the
 * ErrorController dialog; a lookup then returns null, and a listing returns the rows read so far.
 */
package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Clientes, fornecedores e transportadores (tabela CLIENTE) <br>
 */
public class ClienteDAO {

	/**
	 * The city joins are LEFT joins, so clients without a city still load, and
	 * CidadeIbgeDAO.montar gives them a null city. The joined columns carry CI_, UF_ and PAIS_
	 * aliases so they do not clash with C.* columns such as NOME and UF.
	 */
	private static final String SELECT = "SELECT C.*, " + CidadeIbgeDAO.CAMPOS + " FROM CLIENTE C"
			+ CidadeIbgeDAO.juntar("C.CODIGO_CIDADE_IBGE");

	public Cliente getClientePorID(int codigo) {
		return getPorID(codigo);
	}

	/**
	 * O fornecedor e um registro de CLIENTE como outro qualquer
	 */
	public Cliente getClienteFornecedorPorID(int codigo) {
		return getPorID(codigo);
	}

	/**
	 * O transportador e um registro de CLIENTE como outro qualquer
	 */
	public Cliente getTransportadorPorID(int codigo) {
		return getPorID(codigo);
	}

	/**
	 * Todos os cadastros, pelo nome
	 */
	public List<Cliente> listarClientes() {
		return listar(SELECT + " ORDER BY C.NOME, C.CODIGO");
	}

	/**
	 * Os cadastros marcados como transportador (ETRANSPORTADOR = 'S'), pelo nome
	 */
	public List<Cliente> listarTranspotadores() {
		// CODIGO after NOME keeps clients with the same name in a fixed order.
		return listar(SELECT + " WHERE C.ETRANSPORTADOR = 'S' ORDER BY C.NOME, C.CODIGO");
	}

	/**
	 * Sem cadastro devolve um Cliente vazio (codigo 0); null so em caso de erro
	 */
	private Cliente getPorID(int codigo) {
		// The WHERE is appended after the joins that end SELECT, which is where any extra clause
		// has to go.
		try (Connection conexao = ConexaoBanco.conexao();
				PreparedStatement statment = conexao.prepareStatement(SELECT + " WHERE C.CODIGO = ?")) {
			statment.setInt(1, codigo);
			ResultSet rs = statment.executeQuery();
			// An empty Cliente with codigo 0 means no match; null means a database error.
			return rs.next() ? montar(rs) : new Cliente();
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}

	private List<Cliente> listar(String sql) {
		List<Cliente> lista = new ArrayList<>();
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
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

	private Cliente montar(ResultSet rs) throws SQLException {
		// The code and name go through the constructor, and the other fields are set one at a time
		// from the same row.
		Cliente c = new Cliente(rs.getInt("CODIGO"), rs.getString("NOME"));
		c.setRazao(rs.getString("RAZAO"));
		c.setTipo(rs.getString("TIPO"));
		c.setCpf(rs.getString("CPF"));
		c.setCnpj(rs.getString("CNPJ"));
		c.setIe(rs.getString("IE"));
		c.setEndereco(rs.getString("ENDERECO"));
		c.setNumero(rs.getString("NUMERO"));
		c.setBairro(rs.getString("BAIRRO"));
		c.setCep(rs.getString("CEP"));
		c.setUf(rs.getString("UF"));
		// Reads the aliased city columns of this row, giving null when CODIGO_CIDADE_IBGE matches
		// no city.
		c.setCidadeIbge(CidadeIbgeDAO.montar(rs));
		c.setDdd1(rs.getString("DDD1"));
		c.setFone1(rs.getString("FONE1"));
		c.setEmail(rs.getString("EMAIL"));
		return c;
	}
}
