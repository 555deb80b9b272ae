/*
 * Maps rows of the CFOP_CST_ESPECIFICO table to CFOPEspecifico beans and back, each bean holding a
 * CFOPContrapartida pair and a CSTContrapartida pair that together fill the table's four columns.
 * Every method opens its own connection through ConexaoBanco, stores it and its statement in the
 * two instance fields, runs one SQL statement and closes both in a finally block. Failures never
 * reach the caller: the error view from ErrorController is shown, and the method returns false,
 * null or the list built so far.
 */
package br.com.selvitec.classes.dao;

import br.com.selvitec.classes.beans.CFOPContrapartida;
import br.com.selvitec.classes.beans.CFOPEspecifico;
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

public class CFOPCSTEspecificoDAO implements DAO<CFOPEspecifico> {

    /**
     * Overwritten by each method call and closed in that call's finally block, so no connection
     * stays open between calls.
     */
    private Connection conexao;
    private PreparedStatement statment;

    @Override
    public boolean inserir(CFOPEspecifico cfopEspecifico) {
        try {
            conexao = ConexaoBanco.conexao();
            // Columns are filled from the two pairs: a bean with CFOP pair (A, B) and CST pair (C,
            // D) becomes the row CFOP_PRINCIPAL=A, CST_PRINCIPAL=C, CFOP_CONTRAPARTIDA=B,
            // CST_CONTRAPARTIDA=D.
            String sql = "INSERT INTO CFOP_CST_ESPECIFICO (CFOP_PRINCIPAL, CST_PRINCIPAL, CFOP_CONTRAPARTIDA, CST_CONTRAPARTIDA) VALUES (?, ?, ?, ?);";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, cfopEspecifico.getCfopContrapartida().getPrincipal());
            statment.setString(2, cfopEspecifico.getCstContrapartida().getPrincipal());
            statment.setString(3, cfopEspecifico.getCfopContrapartida().getContrapartida());
            statment.setString(4, cfopEspecifico.getCstContrapartida().getContrapartida());
            // The update count is ignored, so true means only that no exception was raised.
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            // The error text shown is the message constant followed by the driver's own exception
            // message.
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
                                                Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            // Runs after both the return true and the return false paths, so the connection is
            // released either way.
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
    public boolean alterar(CFOPEspecifico cfopEspecifico) {
        try {
            conexao = ConexaoBanco.conexao();
            // Parameters follow the SET order, not the INSERT order: index 2 is the CST
            // contrapartida and index 3 the CST principal. The row is located only by
            // CFOP_CONTRAPARTIDA, so the CFOP contrapartida itself cannot be changed here, and
            // every row sharing that value receives the new values.
            String sql = "UPDATE CFOP_CST_ESPECIFICO SET CFOP_PRINCIPAL = ?, CST_CONTRAPARTIDA = ?, CST_PRINCIPAL = ? WHERE CFOP_CONTRAPARTIDA = ?;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, cfopEspecifico.getCfopContrapartida().getPrincipal());
            statment.setString(2, cfopEspecifico.getCstContrapartida().getContrapartida());
            statment.setString(3, cfopEspecifico.getCstContrapartida().getPrincipal());
            statment.setString(4, cfopEspecifico.getCfopContrapartida().getContrapartida());
            // Returns true even when no row matched, because the affected-row count is not
            // checked.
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
    public CFOPEspecifico get(String codigo) {
        CFOPEspecifico contrapartida = new CFOPEspecifico();
        ResultSet rs;
        try {
            conexao = ConexaoBanco.conexao();
            // Matches on CFOP_PRINCIPAL alone, so several CST combinations may share one key.
            String sql = "SELECT * FROM CFOP_CST_ESPECIFICO WHERE CFOP_PRINCIPAL = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            rs = statment.executeQuery();
            // Only the first row is read. With several matches, which row comes first depends on
            // the database's ordering, since no ORDER BY is given.
            if (rs.next()) {
                CFOPContrapartida cfop = new CFOPContrapartida();
                CSTContrapartida cst = new CSTContrapartida();
                cfop.setPrincipal(rs.getString("CFOP_PRINCIPAL"));
                cfop.setContrapartida(rs.getString("CFOP_CONTRAPARTIDA"));
                cst.setPrincipal(rs.getString("CST_PRINCIPAL"));
                cst.setContrapartida(rs.getString("CST_CONTRAPARTIDA"));
                contrapartida.setCfopContrapartida(cfop);
                contrapartida.setCstContrapartida(cst);
                // The finally block still runs before this value reaches the caller, but the bean
                // already holds copied strings, so closing the connection does not affect it.
                return contrapartida;
            }
            return null;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Reached only after an exception, so null means either no matching row or a failed query.
        return null;
    }

    /**
     * The same row mapping as get(String), narrowed by both principal columns. With CFOP principal
     * A and CST principal C, only rows with CFOP_PRINCIPAL=A and CST_PRINCIPAL=C qualify.
     */
    public CFOPEspecifico get(String cfopPrincipal, String cstPrincipal) {
        CFOPEspecifico contrapartida = new CFOPEspecifico();
        ResultSet rs;
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM CFOP_CST_ESPECIFICO WHERE CFOP_PRINCIPAL = ? AND CST_PRINCIPAL = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, cfopPrincipal);
            statment.setString(2, cstPrincipal);
            rs = statment.executeQuery();
            if (rs.next()) {
                CFOPContrapartida cfop = new CFOPContrapartida();
                CSTContrapartida cst = new CSTContrapartida();
                cfop.setPrincipal(rs.getString("CFOP_PRINCIPAL"));
                cfop.setContrapartida(rs.getString("CFOP_CONTRAPARTIDA"));
                cst.setPrincipal(rs.getString("CST_PRINCIPAL"));
                cst.setContrapartida(rs.getString("CST_CONTRAPARTIDA"));
                contrapartida.setCfopContrapartida(cfop);
                contrapartida.setCstContrapartida(cst);
                return contrapartida;
            }
            return null;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when the table has no rows.
     */
    public List<CFOPEspecifico> listar() {
        List<CFOPEspecifico> lista = new ArrayList<CFOPEspecifico>();
        ResultSet rs;
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM CFOP_CST_ESPECIFICO";
            statment = conexao.prepareStatement(sql);
            rs = statment.executeQuery();
            while (rs.next()) {
                // Fresh bean objects are created on every row so list entries do not share state.
                CFOPEspecifico contrapartida = new CFOPEspecifico();
                CFOPContrapartida cfop = new CFOPContrapartida();
                CSTContrapartida cst = new CSTContrapartida();
                cfop.setPrincipal(rs.getString("CFOP_PRINCIPAL"));
                cfop.setContrapartida(rs.getString("CFOP_CONTRAPARTIDA"));
                cst.setPrincipal(rs.getString("CST_PRINCIPAL"));
                cst.setContrapartida(rs.getString("CST_CONTRAPARTIDA"));
                contrapartida.setCfopContrapartida(cfop);
                contrapartida.setCstContrapartida(cst);
                lista.add(contrapartida);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            // Rows read before the failure stay in the list, so the caller may receive a partial
            // result after the error view.
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }

    public List<CFOPEspecifico> listarFiltro(String filtro) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
