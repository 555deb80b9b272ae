package br.com.ixtarex.classes.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import br.com.ixtarex.classes.beans.Ibpt;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Percentuais aproximados de tributos por NCM (tabela IBPT) <br>
 */
public class IbptDAO {

	/**
	 * As linhas dos NCM dados, sem pontos; um NCM sem linha fica fora da lista. Em caso de erro, a
	 * lista lida ate ali
	 */
	public List<Ibpt> listarPorNcm(List<String> ncms) {
		List<Ibpt> lista = new ArrayList<>();
		try (Connection conexao = ConexaoBanco.conexao();
				PreparedStatement statment = conexao.prepareStatement("SELECT * FROM IBPT WHERE NCM = ANY (?)")) {
			statment.setArray(1, conexao.createArrayOf("varchar", ncms.toArray()));
			ResultSet rs = statment.executeQuery();
			while (rs.next()) {
				Ibpt ibpt = new Ibpt(rs.getString("NCM"));
				ibpt.setNacionalfederal(rs.getBigDecimal("NACIONALFEDERAL"));
				ibpt.setEstadual(rs.getBigDecimal("ESTADUAL"));
				ibpt.setMunicipal(rs.getBigDecimal("MUNICIPAL"));
				lista.add(ibpt);
			}
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
		}
		return lista;
	}
}
