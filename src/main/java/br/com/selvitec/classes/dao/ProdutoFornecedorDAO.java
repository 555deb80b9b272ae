/*
 * Reads and writes rows of the produto_fornecedor table, each linking a codigo_fornecedor and
 * codigo_produto_nota pair to a codigo_produto. Every method opens its own connection from
 * ConexaoBanco, runs one parameterized statement and closes the connection and statement in its
 * finally block, so no open connection is kept between calls. Failures are not thrown to the
 * caller: each is shown through ErrorController and becomes a false, null or 0 return value.
 */
package br.com.selvitec.classes.dao;

import br.com.selvitec.classes.beans.ProdutoFornecedor;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProdutoFornecedorDAO {
    /**
     * These fields hold only the connection and statement of the call in progress; every method
     * reassigns both before using them.
     */
    private Connection conexao;
    private PreparedStatement statment;

    /**
     * Inserts one link row with the three codes bound in column order. It returns true once
     * executeUpdate completes and false after showing the ERRO_INSERIR view. The finally block
     * still runs after either return, so the connection is closed in both cases.
     */
    public boolean inserir(ProdutoFornecedor produtoFornecedor){
        try
        {
            conexao = ConexaoBanco.conexao();
            // The two pieces join as "...codigo_produto)values (...)" with no space, which SQL
            // accepts because the closing parenthesis ends the column list.
            String sql = "INSERT INTO produto_fornecedor (codigo_fornecedor, codigo_produto_nota, codigo_produto)" +
                    "values (?, ?, ?)";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, produtoFornecedor.getCodigo_fornecedor());
            statment.setString(2, produtoFornecedor.getCodigo_produto_nota());
            statment.setString(3, produtoFornecedor.getCodigo_produto());
            statment.executeUpdate();

            return true;
        }catch(ClassNotFoundException | SQLException ex)
        {
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
            return false;
        }finally {
            // A close error is shown with the ERRO_CONEXAO messages and swallowed, so it never
            // changes the value the try or catch already returned.
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    /**
     * Changes only codigo_produto and uses codigo_fornecedor plus codigo_produto_nota as the key,
     * so the bind order differs from inserir: product code first, then supplier, then note code.
     * True means the statement ran, even if zero rows matched.
     */
    public boolean alterar(ProdutoFornecedor produtoFornecedor){
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "UPDATE produto_fornecedor SET codigo_produto = ? WHERE codigo_fornecedor = ? and " +
                    "codigo_produto_nota = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, produtoFornecedor.getCodigo_produto());
            statment.setString(2, produtoFornecedor.getCodigo_fornecedor());
            statment.setString(3, produtoFornecedor.getCodigo_produto_nota());
            statment.executeUpdate();

            return true;
        }catch(ClassNotFoundException | SQLException ex)
        {
            ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(),
                    Mensagem.ERRO_ALTERAR_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
            return false;
        }finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public List<ProdutoFornecedor> listarProdutoFornecedor(String codigoFornecedor){
        // Starts as null and is only assigned after the query succeeds, so the caller gets null on
        // a connection or query failure and an empty list when the supplier has no rows. A failure
        // while reading returns the rows read so far.
        List<ProdutoFornecedor> listaDeCodigos = null;
        try
        {
            conexao = ConexaoBanco.conexao();
            // The query has no ORDER BY, so rows come back in whatever order the database yields.
            String sql = "SELECT * FROM produto_fornecedor WHERE codigo_fornecedor = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigoFornecedor);
            ResultSet rs = statment.executeQuery();
            listaDeCodigos = new ArrayList<>();
            while(rs.next()){
                ProdutoFornecedor produtoFornecedor = new ProdutoFornecedor();
                produtoFornecedor.setCodigo_fornecedor(rs.getString("codigo_fornecedor"));
                produtoFornecedor.setCodigo_produto(rs.getString("codigo_produto"));
                produtoFornecedor.setCodigo_produto_nota(rs.getString("codigo_produto_nota"));
                listaDeCodigos.add(produtoFornecedor);

            }
        }catch(ClassNotFoundException | SQLException ex)
        {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
        }finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }

        }
        return listaDeCodigos;
    }

    /**
     * Looks up the CODIGO of the row that matches all three codes. The loop returns on its first
     * row, so if several rows match, only the first one the database returns is used. The method
     * returns 0 both when nothing matches and after a reported error.
     */
    public int getCodigoProdutoFornecedor(ProdutoFornecedor produtoFornecedor){
        try
        {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT CODIGO FROM produto_fornecedor WHERE codigo_fornecedor = ? and codigo_produto_nota = ? " +
                    "and codigo_produto = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, produtoFornecedor.getCodigo_fornecedor());
            statment.setString(2, produtoFornecedor.getCodigo_produto_nota());
            statment.setString(3, produtoFornecedor.getCodigo_produto());
            ResultSet rs = statment.executeQuery();
            while(rs.next()) return rs.getInt("CODIGO");
        }catch(ClassNotFoundException | SQLException ex)
        {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
                    Mensagem.ERRO_OBTER_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
        }finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }

        }
        return 0;
    }
}
