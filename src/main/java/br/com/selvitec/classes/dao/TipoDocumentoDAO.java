/*
 * Maintains the TIPO_DOCUMENTO table of codes and descriptions: it inserts, updates, deletes,
 * lists all rows, lists by a description filter and looks rows up by code. Each method opens its
 * own connection through ConexaoBanco, runs one parameterized statement and closes the connection
 * and statement in finally. Any failure is shown through ErrorController instead of being thrown.
 * The write methods return a flag that starts false and becomes true only after executeUpdate
 * returns. The list methods never return null, and get returns null only after a reported failure.
 */
package br.com.selvitec.classes.dao;

import br.com.selvitec.classes.beans.TipoDocumento;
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

public class TipoDocumentoDAO implements DAO<TipoDocumento> {
    
    /**
     * These fields hold only the current call's connection and statement; each method reassigns
     * both at its start.
     */
    private Connection conexao;
    private PreparedStatement statment;
    
    @Override
    public boolean inserir(TipoDocumento t) 
    {
        boolean sucess = false;
        try
        {
            conexao = ConexaoBanco.conexao();
            // CODIGO is not in the column list, so any value it gets comes from the table
            // definition, not from t.
            String sql = "INSERT INTO TIPO_DOCUMENTO (DESCRICAO) VALUES (?)";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, t.getDescricao());
            statment.executeUpdate();
            sucess = true;
        }catch(ClassNotFoundException | SQLException ex) 
        {
            // When the catch runs, sucess is still false, because it is set only after
            // executeUpdate returns.
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(), Mensagem.ERRO_INSERIR_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
        }finally
        {
            try 
            {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex)
            {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
            }
        }
        return sucess;
    }

    @Override
    public boolean alterar(TipoDocumento t) 
    {
        boolean ret = false;
        try
        {
            conexao = ConexaoBanco.conexao();
            // Updates only the description; the row is chosen by CODIGO. ret becomes true even if
            // no row has that code, since the update count is not read.
            String sql = "UPDATE TIPO_DOCUMENTO SET DESCRICAO = ? WHERE CODIGO = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, t.getDescricao());
            // The code is bound with setString, like the description, so CODIGO is compared
            // against a string parameter.
            statment.setString(2, t.getCodigo());
            statment.executeUpdate();
            ret = true;
            
        }catch(ClassNotFoundException | SQLException ex) 
        {
            ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(), Mensagem.ERRO_ALTERAR_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
        }finally
        {
            try 
            {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex)
            {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
            }
        }
        return ret;
    }

    /**
     * Deletes by code alone. The result is true whenever the statement runs, including when no row
     * matched, and false after the ERRO_EXCLUIR view is shown.
     */
    public boolean excluir(String codigo)
    {
        boolean sucess = false;
        try
        {
            conexao = ConexaoBanco.conexao();
            String sql = "DELETE FROM TIPO_DOCUMENTO WHERE CODIGO = ?;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            statment.executeUpdate();
            sucess = true;
        }catch(ClassNotFoundException | SQLException ex) 
        {
            ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(), Mensagem.ERRO_EXCLUIR_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
        }finally
        {
            try 
            {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex)
            {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
            }
        }
        return sucess;
    }

    public List<TipoDocumento> listar() 
    {
        // The list is created before the try, so a failed connection yields an empty list. A
        // failure mid-read returns the rows gathered so far.
        List<TipoDocumento> lista = new ArrayList<>();
        try
        {
            conexao = ConexaoBanco.conexao();
            // Ordering by CODIGO keeps the listing stable between calls, unlike an unordered
            // select.
            String sql = "SELECT * FROM TIPO_DOCUMENTO ORDER BY CODIGO;";
            statment = conexao.prepareStatement(sql);
            ResultSet rs = statment.executeQuery();
            while(rs.next()){
                TipoDocumento td = new TipoDocumento();
                td.setCodigo(rs.getString("codigo"));
                td.setDescricao(rs.getString("descricao"));
                lista.add(td);
            }
        }catch(ClassNotFoundException | SQLException ex) 
        {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
        }finally
        {
            try 
            {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex)
            {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
            }
        }
        
        return lista;
    }
    
    @Override
    public TipoDocumento get(String codigo) 
    {
        TipoDocumento td = null;
        try
        {
            // td is created before connecting, so when no row has the code, the caller gets a
            // TipoDocumento whose fields this method never set, not null.
            td = new TipoDocumento();
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM TIPO_DOCUMENTO WHERE CODIGO = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            // Each matching row overwrites the same object, so if the code is duplicated, the last
            // row read wins.
            while(rs.next())
            {
                td.setDescricao(rs.getString("descricao"));
                td.setCodigo(rs.getString("codigo"));
            }

        }catch(ClassNotFoundException | SQLException ex) 
        {
            // Discards the partly filled object, so null signals that a failure was reported.
            td = null;
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), Mensagem.ERRO_OBTER_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
        }finally
        {
            try
            {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex)
            {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
            }
        }
        
        return td;
    }

    public List<TipoDocumento> listarFiltro(String nome)
    {
        List<TipoDocumento> lista = new ArrayList<>();
        try
        {
            conexao = ConexaoBanco.conexao();
            // Upper-casing both sides makes the match case-insensitive.
            String sql = "SELECT * FROM TIPO_DOCUMENTO WHERE UPPER(DESCRICAO) LIKE UPPER(?) ORDER BY CODIGO;";
            statment = conexao.prepareStatement(sql);
            // Wrapping nome in wildcards gives a substring match: "cpf" becomes "%cpf%", which
            // matches a description "Copia CPF". Any % or _ inside nome also act as wildcards, and
            // a null nome becomes the literal pattern "%null%" through string concatenation.
            statment.setString(1, "%"+nome+"%");
            ResultSet rs = statment.executeQuery();
            while(rs.next()){
                TipoDocumento td = new TipoDocumento();
                td.setCodigo(rs.getString("codigo"));
                td.setDescricao(rs.getString("descricao"));
                lista.add(td);
            }
        }catch(ClassNotFoundException | SQLException ex) 
        {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
        }finally
        {
            try 
            {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex)
            {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString()+ ex.getMessage(), null).setVisible(true);
            }
        }
        // On a reported failure this returns an empty list, or the rows read before the failure,
        // never null.
        return lista;
    }
}
