/*
 * Writes the financial titles tied to the invoices of a purchase NF-e. It inserts the title for
 * one invoice and returns its generated code, and it closes every title of a note's invoices when
 * those invoices are replaced. Each method opens its own connection from ConexaoBanco, so the two
 * calls share no transaction. A driver or SQL failure is shown through ErrorController's view and
 * reported as 0 or false.
 */
package br.com.financeiro.infra.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.financeiro.infra.beans.enums.StatusFinanceiro;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Titulos financeiros (tabela TITULO_FINANCEIRO) <br>
 */
public class TituloFinanceiroDAO {

	/**
	 * Grava o titulo de uma fatura e devolve o codigo que ele recebeu; 0 em caso de erro
	 */
	public int inserirFinanceiroFatura(TituloFinanceiro titulo) {
		// The 23 placeholders follow the column list in order; adding a column means adding a ?
		// and shifting every setter index after it.
		final String sql = "INSERT INTO TITULO_FINANCEIRO (TIPO_FINANCEIRO, STATUS_FINANCEIRO, CODIGO_EMPRESA, "
				+ "CODIGO_CLIENTE_FORNECEDOR, CODIGO_PLANO_CONTA, CODIGO_NATUREZA, CODIGO_CONTA_ORIGEM, "
				+ "CODIGO_CONTA_DESTINO, CODIGO_USUARIO, DATA_EMISSAO, DATA_VENCIMENTO, VALOR_TOTAL_BRUTO, ACRESCIMO, "
				+ "DESCONTO, JUROS, MULTA, IMPOSTO, TAXA, VALOR_TOTAL_LIQUIDO, VALOR_QUITACAO, TITULO_AUTOMATICO, "
				+ "TITULO_PROTEGIDO, TITULO_CAIXA) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) RETURNING CODIGO";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			// Every related object, tipo, status and both dates must be set: a null one throws
			// NullPointerException before the statement runs, and this catch does not take it.
			// Enums are stored by name(), for example DESPESA and ABERTO, so renaming a constant
			// changes the stored text.
			statment.setString(1, titulo.getTipo_financeiro().name());
			statment.setString(2, titulo.getStatus_financeiro().name());
			statment.setInt(3, titulo.getCodigo_empresa().getCodigo());
			statment.setInt(4, titulo.getCodigo_cliente_fornecedor().getCodigo());
			statment.setInt(5, titulo.getCodigo_plano_conta().getCodigo());
			statment.setInt(6, titulo.getCodigo_natureza().getCodigo());
			statment.setInt(7, titulo.getCodigo_conta_origem().getCodigo());
			statment.setInt(8, titulo.getCodigo_conta_destino().getCodigo());
			statment.setInt(9, titulo.getCodigo_usuario().getCodigo());
			statment.setTimestamp(10, Timestamp.valueOf(titulo.getData_emissao()));
			statment.setTimestamp(11, Timestamp.valueOf(titulo.getData_vencimento()));
			statment.setBigDecimal(12, titulo.getValor_total_bruto());
			statment.setBigDecimal(13, titulo.getAcrescimo());
			statment.setBigDecimal(14, titulo.getDesconto());
			statment.setBigDecimal(15, titulo.getJuros());
			statment.setBigDecimal(16, titulo.getMulta());
			statment.setBigDecimal(17, titulo.getImposto());
			statment.setBigDecimal(18, titulo.getTaxa());
			statment.setBigDecimal(19, titulo.getValor_total_liquido());
			statment.setBigDecimal(20, titulo.getValor_quitacao());
			statment.setBoolean(21, titulo.isTitulo_automatico());
			statment.setBoolean(22, titulo.isTitulo_protegido());
			statment.setBoolean(23, titulo.isTitulo_caixa());
			// RETURNING CODIGO makes the insert produce a one-row result, hence executeQuery
			// instead of executeUpdate; that row holds the code the database gave the new title.
			ResultSet rs = statment.executeQuery();
			rs.next();
			return rs.getInt("CODIGO");
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
					Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return 0;
		}
	}

	/**
	 * Fecha (status FECHADO) os titulos ligados as faturas da NF-e de compra com esta chave, que
	 * deixam de ser contas a pagar quando as faturas da nota sao substituidas
	 */
	public boolean fecharTituloFatura(String chaveNfe) {
		// Only the status changes, and amounts and dates stay as they were. The subquery picks the
		// titles through FATURA.CODIGO_TITULO_FINANCEIRO for this note, and a key with no invoices
		// updates nothing and still returns true.
		final String sql = "UPDATE TITULO_FINANCEIRO SET STATUS_FINANCEIRO = ? WHERE CODIGO IN "
				+ "(SELECT CODIGO_TITULO_FINANCEIRO FROM FATURA WHERE CODIGO_NFE_COMPRA = ?)";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			// FECHADO is written by name, the same way inserirFinanceiroFatura stores the status.
			statment.setString(1, StatusFinanceiro.FECHADO.name());
			statment.setString(2, chaveNfe);
			statment.executeUpdate();
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(),
					Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		}
	}
}
