/*
 * Reads and writes the CFOP_CONTRAPARTIDA table, where each row pairs a PRINCIPAL code with a
 * CONTRAPARTIDA code, using CFOPContrapartida beans. Each method obtains a fresh connection from
 * ConexaoBanco into the shared fields, runs one prepared statement and closes the connection and
 * statement in finally. Lookups return null when nothing is found, and listings return lists that
 * are empty when nothing is found. SQL or driver errors are shown through ErrorController instead
 * of being thrown.
 */
package br.com.selvitec.classes.dao;

import br.com.selvitec.classes.beans.CFOPContrapartida;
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

public class CFOPContrapartidaDAO implements DAO<CFOPContrapartida> {

    /**
     * Reassigned on every call; each method closes them itself before returning.
     */
    private Connection conexao;
    private PreparedStatement statment;

    @Override
    public boolean inserir(CFOPContrapartida contrapartida) {
        try {
            conexao = ConexaoBanco.conexao();
            // PRINCIPAL and CONTRAPARTIDA are bound from the bean's getters in that order.
            String sql = "INSERT INTO CFOP_CONTRAPARTIDA (PRINCIPAL, CONTRAPARTIDA) VALUES (?, ?);";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, contrapartida.getPrincipal());
            statment.setString(2, contrapartida.getContrapartida());
            statment.executeUpdate();
            // True only signals that executeUpdate did not throw; the row count is not inspected.
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
                                                Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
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

    @Override
    public boolean alterar(CFOPContrapartida cfopContrapartida) {
        try {
            conexao = ConexaoBanco.conexao();
            // PRINCIPAL is the lookup key, so this method can change only the contrapartida. Every
            // row with that principal gets the new value, and a principal with no row still yields
            // true.
            String sql = "UPDATE CFOP_CONTRAPARTIDA SET CONTRAPARTIDA = ? WHERE PRINCIPAL = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, cfopContrapartida.getContrapartida());
            statment.setString(2, cfopContrapartida.getPrincipal());
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(), Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public boolean excluir(String codigo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CFOPContrapartida get(String codigo) {
        // Filled and returned only when a row exists; otherwise the method returns null instead.
        CFOPContrapartida encontrado = new CFOPContrapartida();
        ResultSet rs;
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM CFOP_CONTRAPARTIDA WHERE PRINCIPAL = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            rs = statment.executeQuery();
            // Only the first matching row is mapped, even if the principal appears more than once.
            if(rs.next()){
                encontrado.setPrincipal(rs.getString("PRINCIPAL"));
                encontrado.setContrapartida(rs.getString("CONTRAPARTIDA"));
                return encontrado;
            }
            return null;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), 
                    Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            //FECHA A CONEXÃO
            try {
                // Executes for the found, not-found and error paths alike.
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Reached only after the error view is shown, so callers cannot tell a failure from an
        // absent record.
        return null;
    }

    /**
     * An empty table yields an empty list rather than null.
     */
    public List<CFOPContrapartida> listar() {
        List<CFOPContrapartida> lista = new ArrayList<>();
        ResultSet rs;
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM CFOP_CONTRAPARTIDA";
            statment = conexao.prepareStatement(sql);
            rs = statment.executeQuery();
            while (rs.next()) {
                CFOPContrapartida contrapartida = new CFOPContrapartida();
                contrapartida.setPrincipal(rs.getString("PRINCIPAL"));
                contrapartida.setContrapartida(rs.getString("CONTRAPARTIDA"));
                lista.add(contrapartida);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            // Anything already added before the exception is still returned after the error view.
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                                                Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        }finally{
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }

    public List<CFOPContrapartida> listarFiltro(String nome) {
        List<CFOPContrapartida> lista = new ArrayList<>();
        ResultSet rs;
        try {
            conexao = ConexaoBanco.conexao();
            // Uses equality, not LIKE, so the argument must equal PRINCIPAL exactly. Unlike get,
            // this returns every matching row, so duplicates of one principal all appear.
            String sql = "SELECT * FROM CFOP_CONTRAPARTIDA WHERE PRINCIPAL = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, nome);
            rs = statment.executeQuery();
            while (rs.next()) {
                CFOPContrapartida contrapartida = new CFOPContrapartida();
                contrapartida.setPrincipal(rs.getString("PRINCIPAL"));
                contrapartida.setContrapartida(rs.getString("CONTRAPARTIDA"));
                lista.add(contrapartida);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        }finally{
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }

}
