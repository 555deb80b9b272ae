/*
 * Deletes, in one statement, the financial entries of every title that an invoice (FATURA) of the
 * given purchase NF-e key points to. The result tells only whether the statement ran, not how many
 * rows it removed.
 */
package br.com.financeiro.infra.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Lancamentos financeiros (tabela LANCAMENTO_FINANCEIRO) <br>
 */
public class LancamentoFinanceiroDAO {

	/**
	 * Exclui os lancamentos dos titulos ligados as faturas da NF-e de compra com esta chave
	 */
	public boolean excluirLancamentoPorFinanceiroFatura(String chaveNfe) {
		final String sql = "DELETE FROM LANCAMENTO_FINANCEIRO WHERE CODIGO_TITULO_FINANCEIRO IN "
				+ "(SELECT CODIGO_TITULO_FINANCEIRO FROM FATURA WHERE CODIGO_NFE_COMPRA = ?)";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, chaveNfe);
			statment.executeUpdate();
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(),
					Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		}
	}
}
