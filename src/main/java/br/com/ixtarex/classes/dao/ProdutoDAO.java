/*
 * Reads products in one joined query that brings in the unit symbol, CFOP number and ANP
 * description, and writes price changes back to PRODUTO. Single lookups go through obter and
 * listing through listar; both build each row with montar. montar always creates every nested
 * object from its code column, even when that column is null. Each call opens its own connection
 * through ConexaoBanco. Failures show the ErrorController dialog instead of throwing: lookups then
 * return null, listing returns the rows read, and the price update returns false.
 */
package br.com.ixtarex.classes.dao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import br.com.ixtarex.classes.beans.ANP;
import br.com.ixtarex.classes.beans.CFOP;
import br.com.ixtarex.classes.beans.Cest;
import br.com.ixtarex.classes.beans.CodigoTributario;
import br.com.ixtarex.classes.beans.Ncm;
import br.com.ixtarex.classes.beans.Origem;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.beans.UnidadeMedida;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

/**
 * Produtos (tabela PRODUTO, com unidade, CFOP e ANP). Todo Produto lido traz unidade, CFOP, NCM,
 * CEST, ANP, origem e codigos de situacao tributaria preenchidos (nunca null) <br>
 */
public class ProdutoDAO {

	/**
	 * The joins are LEFT joins, so a product with no matching unit, CFOP or ANP still loads, with
	 * UM_SIMBOLO, CF_CFOP or ANP_DESCRICAO set to null. The aliases keep these columns apart from
	 * P.* columns such as DESCRICAO.
	 */
	private static final String SELECT = "SELECT P.*, UM.SIMBOLO AS UM_SIMBOLO, CF.CFOP AS CF_CFOP, "
			+ "ANP.DESCRICAO AS ANP_DESCRICAO FROM PRODUTO P "
			+ "LEFT JOIN UNIDADE_MEDIDA UM ON UM.CODIGO = P.CODIGO_UNIDADE "
			+ "LEFT JOIN CFOP CF ON CF.CODIGO = P.CODIGO_CFOP " + "LEFT JOIN ANP ON ANP.CODIGO = P.CODIGO_ANP";

	public ProdutoDAO(ProdutoEstoqueDAO produtoEstoqueDAO) {
	}

	/**
	 * Produto pelo codigo. Sem cadastro devolve um Produto vazio (descricao null); null so em caso
	 * de erro
	 */
	public Produto get(String codigo) {
		// Runs the same query as getProdutoResumoPorCodigo and returns the same fully filled
		// Produto.
		return obter(SELECT + " WHERE P.CODIGO = ?", codigo);
	}

	/**
	 * Produto pelo codigo de barras; sem cadastro, um Produto vazio (descricao null)
	 */
	public Produto getProdutoResumoPorBarras(String codigoBarras) {
		// Several products may share a barcode; the one with the lowest CODIGO is returned.
		return obter(SELECT + " WHERE P.CODIGO_BARRAS = ? ORDER BY P.CODIGO LIMIT 1", codigoBarras);
	}

	/**
	 * Produto pelo codigo; sem cadastro, um Produto vazio (descricao null)
	 */
	public Produto getProdutoResumoPorCodigo(String codigo) {
		return obter(SELECT + " WHERE P.CODIGO = ?", codigo);
	}

	/**
	 * Todos os produtos, pela descricao
	 */
	public List<Produto> listar() {
		List<Produto> lista = new ArrayList<>();
		try (Connection conexao = ConexaoBanco.conexao();
				PreparedStatement statment = conexao.prepareStatement(SELECT + " ORDER BY P.DESCRICAO, P.CODIGO")) {
			ResultSet rs = statment.executeQuery();
			while (rs.next()) {
				lista.add(montar(rs));
			}
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
					Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
		}
		// After an error, the rows read before the failure are still returned.
		return lista;
	}

	/**
	 * Grava o novo preco de compra, markup e preco de venda do produto
	 */
	public boolean alteraPrecoProduto(int codigo, BigDecimal precoCompra, BigDecimal markup, BigDecimal precoVenda) {
		// All three values are written in one statement. A code with no matching row changes
		// nothing, yet the method still returns true, because the update count is not checked.
		final String sql = "UPDATE PRODUTO SET PRECO_COMPRA = ?, MARKUP_VENDA = ?, PRECO_VENDA = ? WHERE CODIGO = ?";
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setBigDecimal(1, precoCompra);
			statment.setBigDecimal(2, markup);
			statment.setBigDecimal(3, precoVenda);
			statment.setInt(4, codigo);
			statment.executeUpdate();
			return true;
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(),
					Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return false;
		}
	}

	private Produto obter(String sql, String valor) {
		try (Connection conexao = ConexaoBanco.conexao(); PreparedStatement statment = conexao.prepareStatement(sql)) {
			statment.setString(1, valor);
			ResultSet rs = statment.executeQuery();
			// A missing product comes back as new Produto(), whose descricao is null. Callers tell
			// "not found" apart by checking the description, because null is reserved for a
			// database error.
			return rs.next() ? montar(rs) : new Produto();
		} catch (ClassNotFoundException | SQLException ex) {
			ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
					Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
			return null;
		}
	}

	private Produto montar(ResultSet rs) throws SQLException {
		// The nested objects below are always created, so getUnidade(), getCfop() and the other
		// nested getters never return null on a product read here.
		Produto p = new Produto(rs.getInt("CODIGO"));
		p.setDescricao(rs.getString("DESCRICAO"));
		p.setCodigo_barras(rs.getString("CODIGO_BARRAS"));
		UnidadeMedida unidade = new UnidadeMedida();
		unidade.setCodigo(rs.getInt("CODIGO_UNIDADE"));
		unidade.setSimbolo(rs.getString("UM_SIMBOLO"));
		p.setUnidade(unidade);
		CFOP cfop = new CFOP();
		// codigo comes from PRODUTO.CODIGO_CFOP, and cfop comes from the joined CF_CFOP number.
		// getInt turns an SQL NULL into 0.
		cfop.setCodigo(rs.getInt("CODIGO_CFOP"));
		cfop.setCfop(rs.getString("CF_CFOP"));
		p.setCfop(cfop);
		p.setNcm(new Ncm(rs.getString("CODIGO_NCM")));
		p.setCest(new Cest(rs.getString("CODIGO_CEST")));
		p.setAnp(new ANP(rs.getString("CODIGO_ANP"), rs.getString("ANP_DESCRICAO")));
		// The origin and the four tax codes also read 0 from a null column, so a stored 0 cannot
		// be told apart from an unset value.
		p.setOrigem(new Origem(rs.getInt("CODIGO_ORIGEM")));
		p.setCodigo_situacao_tributaria(new CodigoTributario(rs.getInt("CODIGO_SITUACAO_TRIBUTARIA")));
		p.setCodigo_CST_simples_nacional(new CodigoTributario(rs.getInt("CODIGO_CST_SIMPLES_NACIONAL")));
		p.setCodigo_situacao_pis(new CodigoTributario(rs.getInt("CODIGO_SITUACAO_PIS")));
		p.setCodigo_situacao_ipi(new CodigoTributario(rs.getInt("CODIGO_SITUACAO_IPI")));
		// Prices and percentages are read as BigDecimal and, unlike the int codes above, stay null
		// when their column is null.
		p.setPreco_compra(rs.getBigDecimal("PRECO_COMPRA"));
		p.setMarkup_venda(rs.getBigDecimal("MARKUP_VENDA"));
		p.setPreco_venda(rs.getBigDecimal("PRECO_VENDA"));
		p.setPeso(rs.getBigDecimal("PESO"));
		p.setInfAdProd(rs.getString("INF_AD_PROD"));
		p.setAliquota_percentual(rs.getBigDecimal("ALIQUOTA_PERCENTUAL"));
		p.setPis_percentual(rs.getBigDecimal("PIS_PERCENTUAL"));
		p.setCofins_percentual(rs.getBigDecimal("COFINS_PERCENTUAL"));
		p.setMva_percentual(rs.getBigDecimal("MVA_PERCENTUAL"));
		p.setFcp_percentual(rs.getBigDecimal("FCP_PERCENTUAL"));
		p.setRedBC(rs.getBigDecimal("REDBC"));
		p.setRedBCST(rs.getBigDecimal("REDBCST"));
		p.setDiferimento(rs.getBigDecimal("DIFERIMENTO"));
		p.setAliquota_adrem_icms(rs.getBigDecimal("ALIQUOTA_ADREM_ICMS"));
		p.setPercentual_originario(rs.getBigDecimal("PERCENTUAL_ORIGINARIO"));
		return p;
	}
}
