/*
 * Reads and writes rows of the CST_CONTRAPARTIDA table, which pairs a PRINCIPAL code with a
 * CONTRAPARTIDA code, and maps each row to a CSTContrapartida bean. Each implemented method opens
 * a new connection from ConexaoBanco and stores it and its prepared statement in the two instance
 * fields. It then runs one parameterised statement and closes both in its finally block. Failures
 * are not thrown to callers: they open an error view built by ErrorController and become a false,
 * null or list return.
 */
package br.com.selvitec.classes.dao;

import br.com.selvitec.classes.beans.CSTContrapartida;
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

public class CSTContrapartidaDAO implements DAO<CSTContrapartida>{
    /**
     * Holds the connection of the call in progress; each method overwrites it at the start and
     * closes it in finally, so nothing is reused across calls.
     */
    private Connection conexao;
    private PreparedStatement statment;

    @Override
    public boolean inserir(CSTContrapartida cSTContrapartida) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "INSERT INTO CST_CONTRAPARTIDA (PRINCIPAL, CONTRAPARTIDA) VALUES (?, ?);";
            statment = conexao.prepareStatement(sql);
            // Parameters follow the column order of the INSERT: index 1 is PRINCIPAL and index 2
            // is CONTRAPARTIDA.
            statment.setString(1, cSTContrapartida.getPrincipal());
            statment.setString(2, cSTContrapartida.getContrapartida());
            statment.executeUpdate();
            
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(), 
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            // Close failures are reported through the ERRO_CONEXAO view but do not change the
            // value already chosen by the try or catch block.
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), 
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    @Override
    public boolean alterar(CSTContrapartida cSTContrapartida) {
        try {
            conexao = ConexaoBanco.conexao();
            // Only CONTRAPARTIDA changes and PRINCIPAL selects the row, so index 1 must bind the
            // new contrapartida and index 2 the key; swapping them would match on the wrong value.
            String sql = "UPDATE CST_CONTRAPARTIDA SET CONTRAPARTIDA = ? WHERE PRINCIPAL = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, cSTContrapartida.getContrapartida());
            statment.setString(2, cSTContrapartida.getPrincipal());
            statment.executeUpdate();
            
            // True means the UPDATE ran, even when no row had that PRINCIPAL and zero rows
            // changed.
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(), 
                    Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), 
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public boolean excluir(String index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CSTContrapartida get(String index) {
        try {
            CSTContrapartida cstContrapartida = new CSTContrapartida();
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM CST_CONTRAPARTIDA WHERE PRINCIPAL = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, index);
            ResultSet rs = statment.executeQuery();
            if (rs.next()) {
                cstContrapartida.setPrincipal(rs.getString("PRINCIPAL"));
                cstContrapartida.setContrapartida(rs.getString("CONTRAPARTIDA"));
            }else{
                cstContrapartida = null;
            }
            return cstContrapartida;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), 
                    Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), 
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        
        return null;
    }

    /**
     * Builds one bean per row of the whole table. On an error the catch shows ERRO_LISTAR and
     * execution reaches the last return, which hands back the rows added before the failure, or an
     * empty list.
     */
    public List<CSTContrapartida> listar() {
        List<CSTContrapartida> lista = new ArrayList<>();
        
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM CST_CONTRAPARTIDA";
            statment = conexao.prepareStatement(sql);
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                CSTContrapartida cSTContrapartida = new CSTContrapartida();
                cSTContrapartida.setPrincipal(rs.getString("PRINCIPAL"));
                cSTContrapartida.setContrapartida(rs.getString("CONTRAPARTIDA"));
                lista.add(cSTContrapartida);
            }
            
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), 
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), 
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        
        return lista;
    }

    /**
     * Runs the same exact-match query as get, but collects every row with that PRINCIPAL instead
     * of only the first. For example, two rows with PRINCIPAL "01" give a list of size two, while
     * get("01") returns a single bean.
     */
    public List<CSTContrapartida> listarFiltro(String parametro) {
        List<CSTContrapartida> lista = new ArrayList<>();
        
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM CST_CONTRAPARTIDA WHERE PRINCIPAL = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, parametro);
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                CSTContrapartida cSTContrapartida = new CSTContrapartida();
                cSTContrapartida.setPrincipal(rs.getString("PRINCIPAL"));
                cSTContrapartida.setContrapartida(rs.getString("CONTRAPARTIDA"));
                lista.add(cSTContrapartida);
            }
            
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), 
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), 
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        
        // Reached only after an exception, returning the rows collected so far.
        return lista;
    }
}
