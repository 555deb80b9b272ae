/*
 * Reads and writes rows of the FATURA table: instalments with a number, due date and value,
 * optionally tied to a purchase NF-e key and to a financial title. Every method follows one
 * pattern: get a connection from ConexaoBanco, prepare one statement, bind parameters, execute,
 * then close both in finally. Driver-loading and SQL failures are not thrown to the caller; the
 * method shows an error view from ErrorController and returns false, null, 0 or the list built so
 * far. Due dates travel as text in the pattern yyyy-MM-dd HH:mm:ss, written that way and parsed
 * back the same way.
 */
package br.com.selvitec.classes.dao;

import br.com.biblioteca.BibliotecaDatas;
import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.selvitec.classes.beans.Fatura;
import br.com.selvitec.classes.beans.enums.TipoNota;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.error.ErrorController;
import br.com.ixtarex.classes.interfaces.DAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static br.com.ixtarex.classes.beans.enuns.Mensagem.*;

public class FaturaDAO implements DAO<Fatura> {

    /**
     * Both fields are reassigned at the start of every method and closed in its finally block, so
     * they carry nothing from one call to the next, but they are instance state that all methods
     * of one object write to.
     */
    private Connection conexao;
    private PreparedStatement statment;
    static Logger logger = LogManager.getLogger(FaturaDAO.class);

    @Override
    public boolean inserir(Fatura fatura) {
        try {
            // Each call asks ConexaoBanco for its own connection and closes it before returning.
            conexao = ConexaoBanco.conexao();

            String sql = "INSERT INTO FATURA (TIPO_NOTA, CODIGO_NFE_COMPRA, NUMERO, DATA_VENCIMENTO, VALOR_PARCELA) "
                    + "VALUES (?, ?, ?, ?, ?);";

            statment = conexao.prepareStatement(sql);

            int index = 1;

            // The index advances once per bind, so the setter order must match the column order in
            // the INSERT; the enum's numeric type is stored, and a null tipo_nota raises
            // NullPointerException, which this catch does not handle.
            statment.setInt(index++, fatura.getTipo_nota().getTipo());
            // A fatura without a purchase stores NULL; otherwise the purchase's NF-e key string is
            // the stored link.
            statment.setString(index++, fatura.getCodigo_nfe_compra() != null ? fatura.getCodigo_nfe_compra().getChave_nfe() : null);
            statment.setString(index++, fatura.getNumero());
            // The due date is stored as text in this pattern, which the read methods cut back to
            // 19 characters before parsing.
            statment.setString(index++, BibliotecaDatas.format(fatura.getData_vencimento(), "yyyy-MM-dd HH:mm:ss"));
            statment.setBigDecimal(index++, fatura.getValor_parcela());

            // Success is reported whenever the statement runs without error; the affected-row
            // count is not checked.
            statment.executeUpdate();

            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            // The error is shown to the user and false returned, so callers must test the boolean
            // rather than catch anything.
            ErrorController.getViewError(ex, ERRO_INSERIR.toString(),
                    ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                // Runs on every path, including after the return inside try.
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    @Override
    public boolean alterar(Fatura fatura) {
        try {
            conexao = ConexaoBanco.conexao();

            String sql = "UPDATE FATURA SET TIPO_NOTA = ?, CODIGO_NFE_COMPRA = ?, NUMERO = ?, "
                    + "DATA_VENCIMENTO = ?, VALOR_PARCELA = ? WHERE CODIGO = ?;";

            statment = conexao.prepareStatement(sql);

            int index = 1;

            statment.setInt(index++, fatura.getTipo_nota().getTipo());
            statment.setString(index++, fatura.getCodigo_nfe_compra() != null ? fatura.getCodigo_nfe_compra().getChave_nfe() : null);
            statment.setString(index++, fatura.getNumero());
            statment.setString(index++, BibliotecaDatas.format(fatura.getData_vencimento(), "yyyy-MM-dd HH:mm:ss"));
            statment.setBigDecimal(index++, fatura.getValor_parcela());
            // Same bind order as inserir, with the row's CODIGO as the sixth parameter for the
            // WHERE clause; a code that matches no row updates nothing and still returns true.
            statment.setInt(index++, fatura.getCodigo());

            statment.executeUpdate();

            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, ERRO_ALTERAR.toString(),
                    ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public boolean excluir(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();

            String sql = "DELETE FROM FATURA WHERE codigo = ?;";

            statment = conexao.prepareStatement(sql);

            // Deleting a code that matches no row affects nothing and still returns true.
            statment.setString(1, codigo);

            statment.executeUpdate();

            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, ERRO_EXCLUIR.toString(),
                    ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    @Override
    public Fatura get(String CODIGO) {
        Fatura fatura = null;

        try {
            // The object is created up front and set back to null when no row matches or an error
            // occurs, so callers must null-check the result.
            fatura = new Fatura();

            conexao = ConexaoBanco.conexao();

            String sql = "SELECT * FROM FATURA WHERE CODIGO = ?";

            statment = conexao.prepareStatement(sql);
            statment.setString(1, CODIGO);

            ResultSet rs = statment.executeQuery();

            if (rs.next()) {
                fatura.setCodigo(rs.getInt("CODIGO"));
                fatura.setTipo_nota(TipoNota.getByCodigo(rs.getInt("TIPO_NOTA")));
                // Only get resolves the purchase link; listar and listarFiltro leave it unset.
                fatura.setCodigo_nfe_compra(new NFeCompraDAO().getByChave(rs.getString("CODIGO_NFE_COMPRA")));
                fatura.setNumero(rs.getString("NUMERO"));
                // A NULL column gives a null date; otherwise only the first 19 characters, exactly
                // the length of yyyy-MM-dd HH:mm:ss, are parsed, so any trailing text the driver
                // appends, such as fractional seconds, is dropped.
                fatura.setData_vencimento(rs.getString("DATA_VENCIMENTO") != null
                        ? BibliotecaDatas.parse(rs.getString("DATA_VENCIMENTO").substring(0, 19),
                                "yyyy-MM-dd HH:mm:ss") : null);
                fatura.setValor_parcela(rs.getBigDecimal("VALOR_PARCELA"));
            } else {
                fatura = null;
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, ERRO_OBTER.toString(),
                    ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            fatura = null;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }

        return fatura;
    }

    /**
     * Returns every row of FATURA in one list, with no paging or ordering.
     */
    public List<Fatura> listar() {
        List<Fatura> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();

            String sql = "SELECT * FROM FATURA";

            statment = conexao.prepareStatement(sql);

            ResultSet rs = statment.executeQuery();

            while (rs.next()) {
                Fatura fatura = new Fatura();

                // Each row is mapped without the purchase link or the financial title; get
                // resolves the purchase and listarByCompra the title.
                fatura.setCodigo(rs.getInt("CODIGO"));
                fatura.setTipo_nota(TipoNota.getByCodigo(rs.getInt("TIPO_NOTA")));
                fatura.setNumero(rs.getString("NUMERO"));
                fatura.setData_vencimento(rs.getString("DATA_VENCIMENTO") != null
                        ? BibliotecaDatas.parse(rs.getString("DATA_VENCIMENTO").substring(0, 19),
                                "yyyy-MM-dd HH:mm:ss") : null);
                fatura.setValor_parcela(rs.getBigDecimal("VALOR_PARCELA"));

                lista.add(fatura);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, ERRO_LISTAR.toString(),
                    ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }

    public List<Fatura> listarFiltro(String CODIGO) {
        List<Fatura> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();

            String sql = "SELECT * FROM FATURA WHERE CODIGO LIKE ?";

            statment = conexao.prepareStatement(sql);

            int index = 1;

            // Matching is by substring: a filter of 12 becomes %12%, so any code whose text
            // contains 12, such as 112 or 120, is returned; a null filter becomes the literal
            // %null%.
            statment.setString(index++, "%" + CODIGO + "%");

            ResultSet rs = statment.executeQuery();

            while (rs.next()) {
                Fatura fatura = new Fatura();

                fatura.setCodigo(rs.getInt("CODIGO"));
                fatura.setTipo_nota(TipoNota.getByCodigo(rs.getInt("TIPO_NOTA")));
                fatura.setNumero(rs.getString("NUMERO"));
                fatura.setData_vencimento(rs.getString("DATA_VENCIMENTO") != null
                        ? BibliotecaDatas.parse(rs.getString("DATA_VENCIMENTO").substring(0, 19),
                                "yyyy-MM-dd HH:mm:ss") : null);
                fatura.setValor_parcela(rs.getBigDecimal("VALOR_PARCELA"));

                lista.add(fatura);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, ERRO_LISTAR.toString(),
                    ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }

    /**
     * Copies only these five columns from the row with the given CODIGO. CODIGO is not in the
     * column list, so the new row takes its value from the table default. An unknown code inserts
     * nothing and still returns true.
     */
    public boolean duplicar(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();

            String sql = "INSERT INTO FATURA (TIPO_NOTA, CODIGO_NFE_COMPRA, NUMERO, DATA_VENCIMENTO, VALOR_PARCELA) "
                    + "SELECT TIPO_NOTA, CODIGO_NFE_COMPRA, NUMERO, DATA_VENCIMENTO, VALOR_PARCELA FROM FATURA WHERE CODIGO = ?;";

            statment = conexao.prepareStatement(sql);

            // The copy keeps the same NUMERO and purchase key, so a later excluirByCompra on that
            // key removes the original and the copy together.
            statment.setString(1, codigo);

            statment.executeUpdate();

            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, ERRO_INSERIR.toString(),
                    ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public int getUltimoCodigo() {
        int codigo = 0;
        try {
            conexao = ConexaoBanco.conexao();
            // getUltimoCodigo reads the highest CODIGO, for example after inserir, which does not
            // return the generated key.
            String sql = "SELECT MAX(CODIGO) FROM FATURA;";
            statment = conexao.prepareStatement(sql);
            ResultSet rs = statment.executeQuery();
            if (rs.next()) {
                // On an empty table MAX yields SQL NULL, which getInt reads as 0, so a result of 0
                // means either no rows or a failure.
                codigo = rs.getInt("max");
            }
        } catch (ClassNotFoundException | SQLException ex) {
            // Unlike the other handlers, the message shown here leaves out the exception text.
            ErrorController.getViewError(ex, ERRO_OBTER.toString(),
                    ERRO_OBTER_MESSAGE.toString(), null).setVisible(true);
            codigo = 0;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString(), null).setVisible(true);
            }
        }
        return codigo;
    }

    /**
     * Removes every instalment whose purchase key equals the argument exactly, and returns true
     * even when none matched.
     */
    public boolean excluirByCompra(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();

            String sql = "DELETE FROM FATURA WHERE CODIGO_NFE_COMPRA = ?;";

            statment = conexao.prepareStatement(sql);

            statment.setString(1, codigo);

            statment.executeUpdate();

            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, ERRO_EXCLUIR.toString(),
                    ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public List<Fatura> listarByCompra(String chave) {
        List<Fatura> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();

            String sql = "SELECT * FROM FATURA WHERE CODIGO_NFE_COMPRA LIKE ?";

            statment = conexao.prepareStatement(sql);

            int index = 1;

            // Unlike excluirByCompra, matching is by substring, so a partial key lists every
            // instalment whose key contains it, and a null key becomes the literal %null%.
            statment.setString(index++, "%" + chave + "%");

            ResultSet rs = statment.executeQuery();

            while (rs.next()) {
                Fatura fatura = new Fatura();

                fatura.setCodigo(rs.getInt("CODIGO"));
                fatura.setTipo_nota(TipoNota.getByCodigo(rs.getInt("TIPO_NOTA")));
                // A NULL title column reads as 0 through getInt, so rows without a title still get
                // a TituloFinanceiro built from 0.
                fatura.setCodigo_titulo_financeiro(new TituloFinanceiro(rs.getInt("CODIGO_TITULO_FINANCEIRO")));
                fatura.setNumero(rs.getString("NUMERO"));
                fatura.setData_vencimento(rs.getString("DATA_VENCIMENTO") != null
                        ? BibliotecaDatas.parse(rs.getString("DATA_VENCIMENTO").substring(0, 19),
                                "yyyy-MM-dd HH:mm:ss") : null);
                fatura.setValor_parcela(rs.getBigDecimal("VALOR_PARCELA"));

                lista.add(fatura);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, ERRO_LISTAR.toString(),
                    ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }

    public boolean alterarFinanceiroFatura(Fatura fatura) {
        try {
            // Only the title link is written; the other columns keep their stored values.
            conexao = ConexaoBanco.conexao();

            String sql = "UPDATE FATURA SET CODIGO_TITULO_FINANCEIRO = ? WHERE CODIGO = ?;";

            statment = conexao.prepareStatement(sql);

            int index = 1;

            // The fatura must already hold a financial title; a null getCodigo_titulo_financeiro()
            // raises NullPointerException, which escapes because only ClassNotFoundException and
            // SQLException are caught.
            statment.setInt(index++, fatura.getCodigo_titulo_financeiro().getCodigo());
            statment.setInt(index++, fatura.getCodigo());

            // A CODIGO matching no row updates nothing and the method still returns true.
            statment.executeUpdate();

            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, ERRO_ALTERAR.toString(),
                    ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, ERRO_CONEXAO.toString(),
                        ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }
}
