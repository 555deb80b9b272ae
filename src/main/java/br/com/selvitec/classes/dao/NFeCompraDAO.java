/*
 * Stores purchase invoices in the NFE_COMPRA table and reads them back, either as full NFE_COMPRA
 * objects or as lighter NFE summaries joined with the supplier's name. Each method runs the same
 * cycle: open a connection from ConexaoBanco into the shared field, prepare one statement, bind
 * parameters by position, execute it, and close the connection and statement in finally.
 * SQLException and ClassNotFoundException are never thrown to the caller. They are shown in an
 * ErrorController view and turned into false, null or a list that may be partly filled. Related
 * records are stored as codes and rebuilt on read by calling EmpresaDAO, ClienteDAO, BancoDAO,
 * TipoPagamentoDAO and TipoDocumentoDAO for each row.
 */
package br.com.selvitec.classes.dao;

import br.com.biblioteca.BibliotecaDatas;
import br.com.selvitec.classes.beans.NFE;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.classes.dao.EmpresaDAO;
import br.com.ixtarex.classes.error.ErrorController;
import br.com.ixtarex.classes.interfaces.DAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the generic DAO contract for NFE_COMPRA and adds lookups by access key, by number and
 * series, and by date range. Between calls the instance holds only the two references below.
 */
public class NFeCompraDAO implements DAO<NFE_COMPRA> {

    /**
     * Assigned at the start of every method from ConexaoBanco.conexao() and closed in that
     * method's finally block. Because it is a field, each call replaces the reference the previous
     * call left behind.
     */
    private Connection conexao;
    /**
     * Holds the statement for the current method's SQL. It is closed in finally right after the
     * connection, and only when it is non-null.
     */
    private PreparedStatement statment;

    /**
     * Inserts one row covering all 45 columns and returns true as soon as executeUpdate returns;
     * the affected-row count is not read. Placeholders are bound in exactly the order of the
     * column list. Adding a column therefore means inserting its name and its setter at the same
     * position and renumbering every later index. Otherwise values shift into the neighbouring
     * columns.
     */
    @Override
    public boolean inserir(NFE_COMPRA nfe_compra) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "INSERT INTO NFE_COMPRA (CODIGO_EMPRESA, CODIGO_CLIENTE_FORNECEDOR, CODIGO_TRANSPORTADOR, CODIGO_BANCO, CODIGO_TIPO_PAGAMENTO, "
                    + "CODIGO_TIPO_DOCUMENTO, DATA_DIGITACAO, DADOS_ADICIONAIS, QTDE_VOLUME, PESO_VOLUME, PLACA_VEICULO, UF_PLACA, NUMERO_NFE, "
                    + "SERIE_NFE, DATA_EMISSAO, CHAVE_NFE, NUM_NFE_FAT, DATA_CANCELAMENTO, NUM_NFE_DEV, DATA_DEVOLUCAO, "
                    + "STATUS_NFE, ICMS_BC, ICMS_VLR, ICMS_VLR_DESON, FCP_UF_VLR_DEST, ICMS_UF_VLR_DEST, ICMS_UF_VLR_REMET, FCP_VLR, ICMS_ST_BC, "
                    + "ICMS_ST_VLR, FCP_ST_VLR, FCP_ST_VLR_RET, VALOR_PRODUTOS, VALOR_FRETE, VALOR_SEGURO, VALOR_DESCONTOS, II_VLR, IPI_VLR, "
                    + "IPI_VLR_DEVOL, PIS_VLR, COFINS_VLR, OUTRO_VLR, VALOR_TOTAL, VTOTTRIB, VTOTIBPT)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                    + " ?, ?);";
            statment = conexao.prepareStatement(sql);
            // Related entities are persisted by their codes. Each of these getters must return an
            // object: a null one throws NullPointerException. The catch below does not handle it,
            // so it reaches the caller after finally has run.
            statment.setInt(1, nfe_compra.getCodigo_empresa().getCodigo());
            statment.setInt(2, nfe_compra.getCodigo_cliente_fornecedor().getCodigo());
            statment.setInt(3, nfe_compra.getCodigo_transportador().getCodigo());
            statment.setInt(4, nfe_compra.getCodigo_banco().getCodigo());
            statment.setInt(5, nfe_compra.getCodigo_tipo_pagamento().getCodigo());
            // The document type code is bound as text, while the other related codes are bound as
            // integers, matching what each getCodigo returns.
            statment.setString(6, nfe_compra.getCodigo_tipo_documento().getCodigo());
            // Dates are written as text in the yyyy-MM-dd HH:mm:ss pattern, which is 19 characters
            // long. The read methods cut stored values back to 19 characters before parsing with
            // the same pattern, so the write and read patterns must change together.
            statment.setString(7, BibliotecaDatas.format(nfe_compra.getData_digitacao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(8, nfe_compra.getDados_adicionais());
            statment.setInt(9, nfe_compra.getQtde_volume());
            statment.setBigDecimal(10, nfe_compra.getPeso_volume());
            statment.setString(11, nfe_compra.getPlaca_veiculo());
            statment.setString(12, nfe_compra.getUf_placa());
            statment.setString(13, nfe_compra.getNumero_nfe());
            statment.setString(14, nfe_compra.getSerie_nfe());
            statment.setString(15, BibliotecaDatas.format(nfe_compra.getData_emissao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(16, nfe_compra.getChave_nfe());
            statment.setBigDecimal(17, nfe_compra.getNum_nfe_fat());
            // The cancellation date is optional. A null date binds SQL NULL instead of reaching
            // the formatter, whereas the typing and issue dates above are formatted without a null
            // check.
            statment.setString(18, nfe_compra.getData_cancelamento() != null ? BibliotecaDatas.format(nfe_compra.getData_cancelamento(), "yyyy-MM-dd HH:mm:ss") : null);
            statment.setBigDecimal(19, nfe_compra.getNum_nfe_dev());
            // Same null guard as the cancellation date, applied to the return date.
            statment.setString(20, nfe_compra.getData_devolucao() != null ? BibliotecaDatas.format(nfe_compra.getData_devolucao(), "yyyy-MM-dd HH:mm:ss") : null);
            statment.setString(21, nfe_compra.getStatus_nfe());
            statment.setBigDecimal(22, nfe_compra.getIcms_bc());
            statment.setBigDecimal(23, nfe_compra.getIcms_vlr());
            statment.setBigDecimal(24, nfe_compra.getIcms_vlr_deson());
            statment.setBigDecimal(25, nfe_compra.getFcp_uf_vlr_dest());
            statment.setBigDecimal(26, nfe_compra.getIcms_uf_vlr_dest());
            statment.setBigDecimal(27, nfe_compra.getIcms_uf_vlr_remet());
            statment.setBigDecimal(28, nfe_compra.getFcp_vlr());
            statment.setBigDecimal(29, nfe_compra.getIcms_st_bc());
            statment.setBigDecimal(30, nfe_compra.getIcms_st_vlr());
            statment.setBigDecimal(31, nfe_compra.getFcp_st_vlr());
            statment.setBigDecimal(32, nfe_compra.getFcp_st_vlr_ret());
            statment.setBigDecimal(33, nfe_compra.getValor_produtos());
            statment.setBigDecimal(34, nfe_compra.getValor_frete());
            statment.setBigDecimal(35, nfe_compra.getValor_seguro());
            statment.setBigDecimal(36, nfe_compra.getValor_descontos());
            statment.setBigDecimal(37, nfe_compra.getIi_vlr());
            statment.setBigDecimal(38, nfe_compra.getIpi_vlr());
            statment.setBigDecimal(39, nfe_compra.getIpi_vlr_devol());
            statment.setBigDecimal(40, nfe_compra.getPis_vlr());
            statment.setBigDecimal(41, nfe_compra.getCofins_vlr());
            statment.setBigDecimal(42, nfe_compra.getOutro_vlr());
            statment.setBigDecimal(43, nfe_compra.getValor_total());
            statment.setBigDecimal(44, nfe_compra.getVtottrib());
            statment.setBigDecimal(45, nfe_compra.getVtotibpt());
            // A failure raised by the database here, such as a constraint violation, goes to the
            // catch and makes the method return false.
            statment.executeUpdate();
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

    /**
     * Rewrites every non-key column of the row identified by company, supplier, number and series.
     * Those four values appear only in the WHERE clause and are bound last, so this method cannot
     * change them. Moving a row to a different key takes excluir followed by inserir.
     */
    @Override
    public boolean alterar(NFE_COMPRA nfe_compra) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "UPDATE NFE_COMPRA SET CODIGO_TRANSPORTADOR = ?, CODIGO_BANCO = ?, CODIGO_TIPO_PAGAMENTO = ?, "
                    + "CODIGO_TIPO_DOCUMENTO = ?, DATA_DIGITACAO = ?, DADOS_ADICIONAIS = ?, QTDE_VOLUME = ?, PESO_VOLUME = ?, PLACA_VEICULO = ?, "
                    + "UF_PLACA = ?, DATA_EMISSAO = ?, CHAVE_NFE = ?, NUM_NFE_FAT = ?, DATA_CANCELAMENTO = ?, NUM_NFE_DEV = ?, DATA_DEVOLUCAO = ?, STATUS_NFE = ?, "
                    + "ICMS_BC = ?, ICMS_VLR = ?, ICMS_VLR_DESON = ?, FCP_UF_VLR_DEST = ?, ICMS_UF_VLR_DEST = ?, ICMS_UF_VLR_REMET = ?, FCP_VLR = ?, ICMS_ST_BC = ?, "
                    + "ICMS_ST_VLR = ?, FCP_ST_VLR = ?, FCP_ST_VLR_RET = ?, VALOR_PRODUTOS = ?, VALOR_FRETE = ?, VALOR_SEGURO = ?, VALOR_DESCONTOS = ?, "
                    + "II_VLR = ?, IPI_VLR = ?, IPI_VLR_DEVOL = ?, PIS_VLR = ?, COFINS_VLR = ?, OUTRO_VLR = ?, VALOR_TOTAL = ?, VTOTTRIB = ?, VTOTIBPT = ? "
                    + "WHERE (CODIGO_EMPRESA = ?) AND (CODIGO_CLIENTE_FORNECEDOR = ?) AND (NUMERO_NFE = ?) AND (SERIE_NFE = ?);";
            // There are 41 SET placeholders followed by 4 key placeholders, 45 in total. That is
            // the same count as inserir but in a different order, so indexes cannot be copied
            // between the two methods.
            statment = conexao.prepareStatement(sql);
            statment.setInt(1, nfe_compra.getCodigo_transportador().getCodigo());
            statment.setInt(2, nfe_compra.getCodigo_banco().getCodigo());
            statment.setInt(3, nfe_compra.getCodigo_tipo_pagamento().getCodigo());
            statment.setString(4, nfe_compra.getCodigo_tipo_documento().getCodigo());
            statment.setString(5, BibliotecaDatas.format(nfe_compra.getData_digitacao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(6, nfe_compra.getDados_adicionais());
            statment.setInt(7, nfe_compra.getQtde_volume());
            statment.setBigDecimal(8, nfe_compra.getPeso_volume());
            statment.setString(9, nfe_compra.getPlaca_veiculo());
            statment.setString(10, nfe_compra.getUf_placa());
            statment.setString(11, BibliotecaDatas.format(nfe_compra.getData_emissao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(12, nfe_compra.getChave_nfe());
            statment.setBigDecimal(13, nfe_compra.getNum_nfe_fat());
            statment.setString(14, nfe_compra.getData_cancelamento() != null ? BibliotecaDatas.format(nfe_compra.getData_cancelamento(), "yyyy-MM-dd HH:mm:ss") : null);
            statment.setBigDecimal(15, nfe_compra.getNum_nfe_dev());
            statment.setString(16, nfe_compra.getData_devolucao() != null ? BibliotecaDatas.format(nfe_compra.getData_devolucao(), "yyyy-MM-dd HH:mm:ss") : null);
            statment.setString(17, nfe_compra.getStatus_nfe());
            statment.setBigDecimal(18, nfe_compra.getIcms_bc());
            statment.setBigDecimal(19, nfe_compra.getIcms_vlr());
            statment.setBigDecimal(20, nfe_compra.getIcms_vlr_deson());
            statment.setBigDecimal(21, nfe_compra.getFcp_uf_vlr_dest());
            statment.setBigDecimal(22, nfe_compra.getIcms_uf_vlr_dest());
            statment.setBigDecimal(23, nfe_compra.getIcms_uf_vlr_remet());
            statment.setBigDecimal(24, nfe_compra.getFcp_vlr());
            statment.setBigDecimal(25, nfe_compra.getIcms_st_bc());
            statment.setBigDecimal(26, nfe_compra.getIcms_st_vlr());
            statment.setBigDecimal(27, nfe_compra.getFcp_st_vlr());
            statment.setBigDecimal(28, nfe_compra.getFcp_st_vlr_ret());
            statment.setBigDecimal(29, nfe_compra.getValor_produtos());
            statment.setBigDecimal(30, nfe_compra.getValor_frete());
            statment.setBigDecimal(31, nfe_compra.getValor_seguro());
            statment.setBigDecimal(32, nfe_compra.getValor_descontos());
            statment.setBigDecimal(33, nfe_compra.getIi_vlr());
            statment.setBigDecimal(34, nfe_compra.getIpi_vlr());
            statment.setBigDecimal(35, nfe_compra.getIpi_vlr_devol());
            statment.setBigDecimal(36, nfe_compra.getPis_vlr());
            statment.setBigDecimal(37, nfe_compra.getCofins_vlr());
            statment.setBigDecimal(38, nfe_compra.getOutro_vlr());
            statment.setBigDecimal(39, nfe_compra.getValor_total());
            statment.setBigDecimal(40, nfe_compra.getVtottrib());
            statment.setBigDecimal(41, nfe_compra.getVtotibpt());
            // Key binding starts at 42 because the SET list ends at 41. Adding a SET column shifts
            // these four indexes up by one.
            statment.setInt(42, nfe_compra.getCodigo_empresa().getCodigo());
            statment.setInt(43, nfe_compra.getCodigo_cliente_fornecedor().getCodigo());
            statment.setString(44, nfe_compra.getNumero_nfe());
            statment.setString(45, nfe_compra.getSerie_nfe());

            // The affected-row count is ignored, so an update whose key matches no row still
            // returns true.
            statment.executeUpdate();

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

    /* CHAVE DE NFE */
    public boolean excluir(String codigo) {
        // Deletes every row whose CHAVE_NFE equals codigo. It returns true whenever the statement
        // runs, including when no row matched, because the update count is not inspected.
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "DELETE FROM nfe_compra WHERE CHAVE_NFE = ?;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(),
                    Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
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

    /* NFE, SÉRIE E FORNECEDOR */
    public boolean excluir(int codigo_empresa, int codigo_fornecedor, String numero_nfe, String serie_nfe) {
        // Deletes using the same four-part key that alterar uses in its WHERE clause, so it
        // targets exactly the row alterar would rewrite. A key that matches nothing still yields
        // true.
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "DELETE FROM NFE_COMPRA WHERE (CODIGO_EMPRESA = ?) AND (CODIGO_CLIENTE_FORNECEDOR = ?) AND (NUMERO_NFE = ?) AND (SERIE_NFE = ?);";
            statment = conexao.prepareStatement(sql);
            statment.setInt(1, codigo_empresa);
            statment.setInt(2, codigo_fornecedor);
            statment.setString(3, numero_nfe);
            statment.setString(4, serie_nfe);
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(),
                    Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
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

    /**
     * Lists every row ordered by typing date but maps only company, supplier, number and series.
     * All other properties stay at NFE_COMPRA's defaults, so a caller needing totals, dates or
     * status must reload a row with get or getByChave. After an error the list keeps the rows
     * mapped before the failure, possibly none.
     */
    public List<NFE_COMPRA> listar() {
        List<NFE_COMPRA> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_COMPRA ORDER BY DATA_DIGITACAO;";
            statment = conexao.prepareStatement(sql);
            ResultSet rs = statment.executeQuery();
            // Both lookup DAOs are created once and reused across rows. Each row still costs one
            // company lookup and one supplier lookup, so 50 rows mean 100 extra calls.
            EmpresaDAO empresaDAO = new EmpresaDAO();
            ClienteDAO clienteDAO = new ClienteDAO();
            while (rs.next()) {
                NFE_COMPRA nfeCompra = new NFE_COMPRA();
                // The company code is read as text and the supplier code as an integer, the
                // argument types these two lookups accept.
                nfeCompra.setCodigo_empresa(empresaDAO.get(rs.getString("codigo_empresa")));
                nfeCompra.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));

                nfeCompra.setNumero_nfe(rs.getString("numero_nfe"));
                nfeCompra.setSerie_nfe(rs.getString("serie_nfe"));

                lista.add(nfeCompra);
            }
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
        // Reached both after a complete read and after an error was shown.
        return lista;
    }

    /**
     * Looks up by number and series only. The company and supplier that complete the key in
     * alterar are not filtered, so when two suppliers share a number and series, the row the
     * database returns first is used. Returns null when nothing matches or after an error.
     */
    public NFE_COMPRA get(String numero_nfe, String serie_nfe) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_COMPRA WHERE NUMERO_NFE = ? AND SERIE_NFE = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, numero_nfe);
            statment.setString(2, serie_nfe);
            ResultSet rs = statment.executeQuery();
            // The body returns on its first pass, so at most one row is mapped. The return still
            // passes through finally, which closes the connection before the object reaches the
            // caller.
            while (rs.next()) {
                EmpresaDAO empresaDAO = new EmpresaDAO();
                ClienteDAO clienteDAO = new ClienteDAO();
                BancoDAO bancoDAO = new BancoDAO();
                TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();
                TipoDocumentoDAO tipoDocumentoDAO = new TipoDocumentoDAO();
                NFE_COMPRA nfe_compra = new NFE_COMPRA();
                nfe_compra.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                nfe_compra.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));
                // The carrier is also a client record but is resolved through a separate
                // ClienteDAO method from the supplier above.
                nfe_compra.setCodigo_transportador(clienteDAO.getTransportadorPorID(rs.getInt("CODIGO_TRANSPORTADOR")));
                nfe_compra.setCodigo_banco(bancoDAO.get(rs.getString("CODIGO_BANCO")));
                nfe_compra.setCodigo_tipo_pagamento(tipoPagamentoDAO.get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                nfe_compra.setCodigo_tipo_documento(tipoDocumentoDAO.get(rs.getString("CODIGO_TIPO_DOCUMENTO")));
                // Null-safe parse. The raw text is cut to its first 19 characters, the length of
                // yyyy-MM-dd HH:mm:ss, which drops any fractional seconds the driver appends: a
                // 21-character value ending in ".0" keeps its first 19. Text shorter than 19
                // characters throws StringIndexOutOfBoundsException, which this method does not
                // catch.
                nfe_compra.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setDados_adicionais(rs.getString("DADOS_ADICIONAIS"));
                // getInt returns 0 for SQL NULL, so a missing volume count arrives as zero.
                nfe_compra.setQtde_volume(rs.getInt("QTDE_VOLUME"));
                nfe_compra.setPeso_volume(rs.getBigDecimal("PESO_VOLUME"));
                nfe_compra.setPlaca_veiculo(rs.getString("PLACA_VEICULO"));
                nfe_compra.setUf_placa(rs.getString("UF_PLACA"));
                nfe_compra.setNumero_nfe(rs.getString("NUMERO_NFE"));
                nfe_compra.setSerie_nfe(rs.getString("SERIE_NFE"));
                nfe_compra.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setChave_nfe(rs.getString("CHAVE_NFE"));
                nfe_compra.setNum_nfe_fat(rs.getBigDecimal("NUM_NFE_FAT"));
                nfe_compra.setData_cancelamento(rs.getString("DATA_CANCELAMENTO") != null ? BibliotecaDatas.parse(rs.getString("DATA_CANCELAMENTO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setNum_nfe_dev(rs.getBigDecimal("NUM_NFE_DEV"));
                nfe_compra.setData_devolucao(rs.getString("DATA_DEVOLUCAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DEVOLUCAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setStatus_nfe(rs.getString("STATUS_NFE"));
                nfe_compra.setIcms_bc(rs.getBigDecimal("ICMS_BC"));
                nfe_compra.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe_compra.setIcms_vlr_deson(rs.getBigDecimal("ICMS_VLR_DESON"));
                nfe_compra.setFcp_uf_vlr_dest(rs.getBigDecimal("FCP_UF_VLR_DEST"));
                nfe_compra.setIcms_uf_vlr_dest(rs.getBigDecimal("ICMS_UF_VLR_DEST"));
                nfe_compra.setIcms_uf_vlr_remet(rs.getBigDecimal("ICMS_UF_VLR_REMET"));
                nfe_compra.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));
                nfe_compra.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe_compra.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe_compra.setFcp_st_vlr(rs.getBigDecimal("FCP_ST_VLR"));
                nfe_compra.setFcp_st_vlr_ret(rs.getBigDecimal("FCP_ST_VLR_RET"));
                nfe_compra.setValor_produtos(rs.getBigDecimal("VALOR_PRODUTOS"));
                nfe_compra.setValor_frete(rs.getBigDecimal("VALOR_FRETE"));
                nfe_compra.setValor_seguro(rs.getBigDecimal("VALOR_SEGURO"));
                nfe_compra.setValor_descontos(rs.getBigDecimal("VALOR_DESCONTOS"));
                nfe_compra.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe_compra.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));
                nfe_compra.setIpi_vlr_devol(rs.getBigDecimal("IPI_VLR_DEVOL"));
                nfe_compra.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe_compra.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));
                nfe_compra.setOutro_vlr(rs.getBigDecimal("OUTRO_VLR"));
                nfe_compra.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                nfe_compra.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe_compra.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                return nfe_compra;
            }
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
        // Returned when no row matched or after the error view was shown.
        return null;
    }

    /**
     * Searches by a fragment of the invoice number. The input is wrapped in % on both sides and
     * both sides are upper-cased, so "12" matches "00123" as well as "a12b". A % or _ inside nome
     * acts as a LIKE wildcard. Rows carry the same four properties as in listar.
     */
    public List<NFE_COMPRA> listarFiltro(String nome) {
        List<NFE_COMPRA> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_COMPRA WHERE UPPER(NUMERO_NFE) LIKE UPPER(?) ORDER BY DATA_DIGITACAO;";
            statment = conexao.prepareStatement(sql);
            // A null nome becomes the text "null" through string concatenation, giving the pattern
            // "%null%".
            statment.setString(1, "%" + nome + "%");
            ResultSet rs = statment.executeQuery();
            EmpresaDAO empresaDAO = new EmpresaDAO();
            ClienteDAO clienteDAO = new ClienteDAO();
            // Each match costs one company lookup and one supplier lookup, as in listar.
            while (rs.next()) {
                NFE_COMPRA nfeCompra = new NFE_COMPRA();
                nfeCompra.setCodigo_empresa(empresaDAO.get(rs.getString("codigo_empresa")));
                nfeCompra.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));
                nfeCompra.setNumero_nfe(rs.getString("numero_nfe"));
                nfeCompra.setSerie_nfe(rs.getString("serie_nfe"));

                lista.add(nfeCompra);
            }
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
     * Single-code lookup required by the DAO interface. Any row it reads is mapped field by field
     * as in getByChave, and it returns null when nothing is found or after an error.
     */
    @Override
    public NFE_COMPRA get(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                EmpresaDAO empresaDAO = new EmpresaDAO();
                ClienteDAO clienteDAO = new ClienteDAO();
                BancoDAO bancoDAO = new BancoDAO();
                TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();
                TipoDocumentoDAO tipoDocumentoDAO = new TipoDocumentoDAO();
                NFE_COMPRA nfe_compra = new NFE_COMPRA();
                nfe_compra.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                nfe_compra.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));
                nfe_compra.setCodigo_transportador(clienteDAO.getTransportadorPorID(rs.getInt("CODIGO_TRANSPORTADOR")));
                nfe_compra.setCodigo_banco(bancoDAO.get(rs.getString("CODIGO_BANCO")));
                nfe_compra.setCodigo_tipo_pagamento(tipoPagamentoDAO.get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                nfe_compra.setCodigo_tipo_documento(tipoDocumentoDAO.get(rs.getString("CODIGO_TIPO_DOCUMENTO")));
                nfe_compra.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setDados_adicionais(rs.getString("DADOS_ADICIONAIS"));
                nfe_compra.setQtde_volume(rs.getInt("QTDE_VOLUME"));
                nfe_compra.setPeso_volume(rs.getBigDecimal("PESO_VOLUME"));
                nfe_compra.setPlaca_veiculo(rs.getString("PLACA_VEICULO"));
                nfe_compra.setUf_placa(rs.getString("UF_PLACA"));
                nfe_compra.setNumero_nfe(rs.getString("NUMERO_NFE"));
                nfe_compra.setSerie_nfe(rs.getString("SERIE_NFE"));
                nfe_compra.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setChave_nfe(rs.getString("CHAVE_NFE"));
                nfe_compra.setNum_nfe_fat(rs.getBigDecimal("NUM_NFE_FAT"));
                nfe_compra.setData_cancelamento(rs.getString("DATA_CANCELAMENTO") != null ? BibliotecaDatas.parse(rs.getString("DATA_CANCELAMENTO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setNum_nfe_dev(rs.getBigDecimal("NUM_NFE_DEV"));
                nfe_compra.setData_devolucao(rs.getString("DATA_DEVOLUCAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DEVOLUCAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setStatus_nfe(rs.getString("STATUS_NFE"));
                nfe_compra.setIcms_bc(rs.getBigDecimal("ICMS_BC"));
                nfe_compra.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe_compra.setIcms_vlr_deson(rs.getBigDecimal("ICMS_VLR_DESON"));
                nfe_compra.setFcp_uf_vlr_dest(rs.getBigDecimal("FCP_UF_VLR_DEST"));
                nfe_compra.setIcms_uf_vlr_dest(rs.getBigDecimal("ICMS_UF_VLR_DEST"));
                nfe_compra.setIcms_uf_vlr_remet(rs.getBigDecimal("ICMS_UF_VLR_REMET"));
                nfe_compra.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));
                nfe_compra.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe_compra.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe_compra.setFcp_st_vlr(rs.getBigDecimal("FCP_ST_VLR"));
                nfe_compra.setFcp_st_vlr_ret(rs.getBigDecimal("FCP_ST_VLR_RET"));
                nfe_compra.setValor_produtos(rs.getBigDecimal("VALOR_PRODUTOS"));
                nfe_compra.setValor_frete(rs.getBigDecimal("VALOR_FRETE"));
                nfe_compra.setValor_seguro(rs.getBigDecimal("VALOR_SEGURO"));
                nfe_compra.setValor_descontos(rs.getBigDecimal("VALOR_DESCONTOS"));
                nfe_compra.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe_compra.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));
                nfe_compra.setIpi_vlr_devol(rs.getBigDecimal("IPI_VLR_DEVOL"));
                nfe_compra.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe_compra.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));
                nfe_compra.setOutro_vlr(rs.getBigDecimal("OUTRO_VLR"));
                nfe_compra.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                nfe_compra.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe_compra.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                return nfe_compra;
            }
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
     * Loads full records whose typing date lies between the two bounds, inclusive at both ends
     * because BETWEEN is. The bounds are bound as the caller's strings, so their format must
     * compare correctly with the stored column. Unlike get and getByChave, every matching row is
     * returned.
     */
    public List<NFE_COMPRA> listarNFECompra(String data_inicio, String data_fim) {
        List<NFE_COMPRA> listaNFE = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            // There is no ORDER BY, so rows come back in whatever order the database chooses.
            String sql = "SELECT * FROM NFE_COMPRA WHERE DATA_DIGITACAO between (?) AND (?)";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, data_inicio);
            statment.setString(2, data_fim);
            ResultSet rs = statment.executeQuery();
            EmpresaDAO empresaDAO = new EmpresaDAO();
            ClienteDAO clienteDAO = new ClienteDAO();
            // All five lookup DAOs are created once before the loop. Each row then triggers six
            // lookups: company, supplier, carrier, bank, payment type and document type.
            BancoDAO bancoDAO = new BancoDAO();
            TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();
            TipoDocumentoDAO tipoDocumentoDAO = new TipoDocumentoDAO();
            while (rs.next()) {
                NFE_COMPRA nfe_compra = new NFE_COMPRA();
                nfe_compra.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                nfe_compra.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));
                nfe_compra.setCodigo_transportador(clienteDAO.getTransportadorPorID(rs.getInt("CODIGO_TRANSPORTADOR")));
                nfe_compra.setCodigo_banco(bancoDAO.get(rs.getString("CODIGO_BANCO")));
                nfe_compra.setCodigo_tipo_pagamento(tipoPagamentoDAO.get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                nfe_compra.setCodigo_tipo_documento(tipoDocumentoDAO.get(rs.getString("CODIGO_TIPO_DOCUMENTO")));
                // Same 19-character cut and null guard as in get, repeated for every date column
                // of every row.
                nfe_compra.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setDados_adicionais(rs.getString("DADOS_ADICIONAIS"));
                nfe_compra.setQtde_volume(rs.getInt("QTDE_VOLUME"));
                nfe_compra.setPeso_volume(rs.getBigDecimal("PESO_VOLUME"));
                nfe_compra.setPlaca_veiculo(rs.getString("PLACA_VEICULO"));
                nfe_compra.setUf_placa(rs.getString("UF_PLACA"));
                nfe_compra.setNumero_nfe(rs.getString("NUMERO_NFE"));
                nfe_compra.setSerie_nfe(rs.getString("SERIE_NFE"));
                nfe_compra.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setChave_nfe(rs.getString("CHAVE_NFE"));
                nfe_compra.setNum_nfe_fat(rs.getBigDecimal("NUM_NFE_FAT"));
                nfe_compra.setData_cancelamento(rs.getString("DATA_CANCELAMENTO") != null ? BibliotecaDatas.parse(rs.getString("DATA_CANCELAMENTO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setNum_nfe_dev(rs.getBigDecimal("NUM_NFE_DEV"));
                nfe_compra.setData_devolucao(rs.getString("DATA_DEVOLUCAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DEVOLUCAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setStatus_nfe(rs.getString("STATUS_NFE"));
                nfe_compra.setIcms_bc(rs.getBigDecimal("ICMS_BC"));
                nfe_compra.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe_compra.setIcms_vlr_deson(rs.getBigDecimal("ICMS_VLR_DESON"));
                nfe_compra.setFcp_uf_vlr_dest(rs.getBigDecimal("FCP_UF_VLR_DEST"));
                nfe_compra.setIcms_uf_vlr_dest(rs.getBigDecimal("ICMS_UF_VLR_DEST"));
                nfe_compra.setIcms_uf_vlr_remet(rs.getBigDecimal("ICMS_UF_VLR_REMET"));
                nfe_compra.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));
                nfe_compra.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe_compra.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe_compra.setFcp_st_vlr(rs.getBigDecimal("FCP_ST_VLR"));
                nfe_compra.setFcp_st_vlr_ret(rs.getBigDecimal("FCP_ST_VLR_RET"));
                nfe_compra.setValor_produtos(rs.getBigDecimal("VALOR_PRODUTOS"));
                nfe_compra.setValor_frete(rs.getBigDecimal("VALOR_FRETE"));
                nfe_compra.setValor_seguro(rs.getBigDecimal("VALOR_SEGURO"));
                nfe_compra.setValor_descontos(rs.getBigDecimal("VALOR_DESCONTOS"));
                nfe_compra.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe_compra.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));
                nfe_compra.setIpi_vlr_devol(rs.getBigDecimal("IPI_VLR_DEVOL"));
                nfe_compra.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe_compra.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));
                nfe_compra.setOutro_vlr(rs.getBigDecimal("OUTRO_VLR"));
                nfe_compra.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                nfe_compra.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe_compra.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                // Rows are collected rather than returned one by one, so an error midway leaves
                // the earlier rows in the list.
                listaNFE.add(nfe_compra);
            }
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
        return listaNFE;
    }

    /**
     * Tells whether any purchase invoice already uses the given access key. It returns true only
     * when the counted value is positive. A zero count, a missing result row or an error all give
     * false.
     */
    public boolean checkNfeCompra(String chave_acesso) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT COUNT(1) FROM NFE_COMPRA WHERE CHAVE_NFE = ?;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, chave_acesso);

            ResultSet rs = statment.executeQuery();

            // COUNT yields exactly one row, so this loop body runs once.
            while (rs.next()) {
                if (rs.getInt("COUNT") > 0) {
                    return true;
                }
            }

        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_VERIFICAR.toString(),
                    Mensagem.ERRO_VERIFICAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            // Returns false after the error view, so a failed check reads the same as "not found".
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
        // Reached when the count was zero.
        return false;
    }

    /**
     * Builds a summary list for a period, optionally narrowed to one invoice number. It joins
     * NFE_COMPRA with CLIENTE on the supplier code so the supplier's name comes back in the same
     * query, and fills NFE objects instead of NFE_COMPRA. An empty seq lists every invoice typed
     * in the period.
     */
    public List<NFE> nfePorPeriodoESeq(String data_inicio, String data_fim, String seq) {
        List<NFE> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            // The comma join keeps only invoices whose supplier code has a matching CLIENTE row.
            // Casting DATA_DIGITACAO to DATE drops its time, so a row typed at any hour of the end
            // day still falls inside the range.
            String sql = "SELECT N.NUMERO_NFE, N.CODIGO_CLIENTE_FORNECEDOR, N.SERIE_NFE, C.NOME AS NOME_FORNECEDOR, N.DATA_EMISSAO, N.DATA_DIGITACAO, N.VALOR_TOTAL, "
                    + "N.STATUS_NFE, N.CHAVE_NFE "
                    + "FROM NFE_COMPRA N, CLIENTE C "
                    + "WHERE CAST(DATA_DIGITACAO AS DATE) between ? AND ? "
                    + "AND N.CODIGO_CLIENTE_FORNECEDOR = C.CODIGO ";
            // The extra clause is appended only for a non-empty seq, which decides whether a third
            // placeholder exists. The binding step below must test the same condition, or
            // parameter 3 would be missing or unbound. A null seq throws NullPointerException
            // here.
            if (!seq.equals("")) {
                sql += "AND NUMERO_NFE = (?)";
            }
            sql += " ORDER BY NUMERO_NFE;";
            statment = conexao.prepareStatement(sql);

            // Only the first 10 characters, the yyyy-MM-dd part, are bound, so a bound such as
            // "yyyy-MM-dd 23:59:59" is reduced to its date to match the cast column. An input
            // shorter than 10 characters throws StringIndexOutOfBoundsException.
            statment.setString(1, data_inicio.substring(0, 10));
            statment.setString(2, data_fim.substring(0, 10));
            if (!seq.equals("")) {
                statment.setString(3, seq);
            }

            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                NFE nfe_compra = new NFE();
                // The code property holds the invoice number read through getInt, so the driver
                // must convert the number to an integer. The same column is also kept as text in
                // numero_nfe.
                nfe_compra.setCodigo(rs.getInt("numero_nfe"));
                nfe_compra.setNumero_nfe(rs.getString("numero_nfe"));
                nfe_compra.setSerie_nfe(rs.getString("serie_nfe"));
                // The supplier is built directly from the joined id and name, avoiding the per-row
                // ClienteDAO query that listar makes.
                nfe_compra.setCodigo_cliente_fornecedor(new Cliente(rs.getInt("CODIGO_CLIENTE_FORNECEDOR"), rs.getString("NOME_FORNECEDOR")));
                nfe_compra.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setValor_total(rs.getBigDecimal("valor_total"));
                nfe_compra.setStatus_nfe(rs.getString("status_nfe"));
                nfe_compra.setChave_nfe(rs.getString("chave_nfe"));

                lista.add(nfe_compra);
            }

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
     * Full lookup by access key, mapped the same way as get by number and series. Returns the
     * first matching row, or null when none matches or after an error. checkNfeCompra answers the
     * same existence question without building the object.
     */
    public NFE_COMPRA getByChave(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_COMPRA WHERE CHAVE_NFE = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                // The lookup DAOs are created inside the loop, but the loop returns on its first
                // row, so they are built once at most.
                EmpresaDAO empresaDAO = new EmpresaDAO();
                ClienteDAO clienteDAO = new ClienteDAO();
                BancoDAO bancoDAO = new BancoDAO();
                TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();
                TipoDocumentoDAO tipoDocumentoDAO = new TipoDocumentoDAO();
                NFE_COMPRA nfe_compra = new NFE_COMPRA();
                nfe_compra.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                nfe_compra.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));
                nfe_compra.setCodigo_transportador(clienteDAO.getTransportadorPorID(rs.getInt("CODIGO_TRANSPORTADOR")));
                nfe_compra.setCodigo_banco(bancoDAO.get(rs.getString("CODIGO_BANCO")));
                nfe_compra.setCodigo_tipo_pagamento(tipoPagamentoDAO.get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                nfe_compra.setCodigo_tipo_documento(tipoDocumentoDAO.get(rs.getString("CODIGO_TIPO_DOCUMENTO")));
                nfe_compra.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setDados_adicionais(rs.getString("DADOS_ADICIONAIS"));
                nfe_compra.setQtde_volume(rs.getInt("QTDE_VOLUME"));
                nfe_compra.setPeso_volume(rs.getBigDecimal("PESO_VOLUME"));
                nfe_compra.setPlaca_veiculo(rs.getString("PLACA_VEICULO"));
                nfe_compra.setUf_placa(rs.getString("UF_PLACA"));
                nfe_compra.setNumero_nfe(rs.getString("NUMERO_NFE"));
                nfe_compra.setSerie_nfe(rs.getString("SERIE_NFE"));
                nfe_compra.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setChave_nfe(rs.getString("CHAVE_NFE"));
                nfe_compra.setNum_nfe_fat(rs.getBigDecimal("NUM_NFE_FAT"));
                nfe_compra.setData_cancelamento(rs.getString("DATA_CANCELAMENTO") != null ? BibliotecaDatas.parse(rs.getString("DATA_CANCELAMENTO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setNum_nfe_dev(rs.getBigDecimal("NUM_NFE_DEV"));
                nfe_compra.setData_devolucao(rs.getString("DATA_DEVOLUCAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DEVOLUCAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setStatus_nfe(rs.getString("STATUS_NFE"));
                nfe_compra.setIcms_bc(rs.getBigDecimal("ICMS_BC"));
                nfe_compra.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe_compra.setIcms_vlr_deson(rs.getBigDecimal("ICMS_VLR_DESON"));
                nfe_compra.setFcp_uf_vlr_dest(rs.getBigDecimal("FCP_UF_VLR_DEST"));
                nfe_compra.setIcms_uf_vlr_dest(rs.getBigDecimal("ICMS_UF_VLR_DEST"));
                nfe_compra.setIcms_uf_vlr_remet(rs.getBigDecimal("ICMS_UF_VLR_REMET"));
                nfe_compra.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));
                nfe_compra.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe_compra.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe_compra.setFcp_st_vlr(rs.getBigDecimal("FCP_ST_VLR"));
                nfe_compra.setFcp_st_vlr_ret(rs.getBigDecimal("FCP_ST_VLR_RET"));
                nfe_compra.setValor_produtos(rs.getBigDecimal("VALOR_PRODUTOS"));
                nfe_compra.setValor_frete(rs.getBigDecimal("VALOR_FRETE"));
                nfe_compra.setValor_seguro(rs.getBigDecimal("VALOR_SEGURO"));
                nfe_compra.setValor_descontos(rs.getBigDecimal("VALOR_DESCONTOS"));
                nfe_compra.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe_compra.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));
                nfe_compra.setIpi_vlr_devol(rs.getBigDecimal("IPI_VLR_DEVOL"));
                nfe_compra.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe_compra.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));
                nfe_compra.setOutro_vlr(rs.getBigDecimal("OUTRO_VLR"));
                nfe_compra.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                nfe_compra.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe_compra.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                return nfe_compra;
            }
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
     * Same summary list as nfePorPeriodoESeq, but the optional filter is the supplier code instead
     * of the invoice number.
     */
    public List<NFE> nfePorPeriodoEClienteFornecedor(String data_inicio, String data_fim, String clienteFornecedor) {
        List<NFE> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            // Unlike nfePorPeriodoESeq, DATA_DIGITACAO is not cast to DATE and the bounds are not
            // truncated. Any time part in the caller's strings therefore takes part in the
            // comparison.
            String sql = "SELECT N.NUMERO_NFE, N.CODIGO_CLIENTE_FORNECEDOR, N.SERIE_NFE, C.NOME AS NOME_FORNECEDOR, N.DATA_EMISSAO, N.DATA_DIGITACAO, "
                    + "N.VALOR_TOTAL, N.STATUS_NFE, N.CHAVE_NFE "
                    + "FROM NFE_COMPRA N, CLIENTE C "
                    + "WHERE DATA_DIGITACAO between ? AND ? "
                    + "AND N.CODIGO_CLIENTE_FORNECEDOR = C.CODIGO ";
            // As in nfePorPeriodoESeq, the third placeholder exists only for a non-empty value,
            // and the binding below repeats the test. A null clienteFornecedor throws
            // NullPointerException.
            if (!clienteFornecedor.equals("")) {
                sql += "AND N.CODIGO_CLIENTE_FORNECEDOR = (?)";
            }
            sql += " ORDER BY NUMERO_NFE;";
            statment = conexao.prepareStatement(sql);

            statment.setString(1, data_inicio);
            statment.setString(2, data_fim);
            if (!clienteFornecedor.equals("")) {
                // The supplier code is bound as the text received, not converted to an integer
                // first.
                statment.setString(3, clienteFornecedor);
            }

            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                NFE nfe_compra = new NFE();
                nfe_compra.setCodigo(rs.getInt("numero_nfe"));
                nfe_compra.setNumero_nfe(rs.getString("numero_nfe"));
                nfe_compra.setSerie_nfe(rs.getString("serie_nfe"));
                // The supplier is again built from the joined columns, so the list needs no
                // further queries.
                nfe_compra.setCodigo_cliente_fornecedor(new Cliente(rs.getInt("CODIGO_CLIENTE_FORNECEDOR"), rs.getString("NOME_FORNECEDOR")));
                nfe_compra.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_compra.setValor_total(rs.getBigDecimal("valor_total"));
                nfe_compra.setStatus_nfe(rs.getString("status_nfe"));
                nfe_compra.setChave_nfe(rs.getString("chave_nfe"));

                lista.add(nfe_compra);
            }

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
     * Changes only STATUS_NFE for the rows carrying the given access key. It returns true whenever
     * the statement runs, whether or not a row matched, and false after an error is shown.
     */
    public boolean alterarStatus(String status, String chave) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "UPDATE NFE_COMPRA SET STATUS_NFE = ? WHERE CHAVE_NFE = ?;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, status);
            statment.setString(2, chave);

            // Any number of rows sharing the key are updated together, since the key is the only
            // filter.
            statment.executeUpdate();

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

}
