/*
 * Reads and writes fiscal invoice rows in the NFE table and their NFE_ITEM lines over JDBC: full
 * and partial inserts, updates of the whole row or only its status and cancellation fields,
 * deletion, several listings and lookups, and copying an invoice together with its items. Each
 * method gets a fresh connection from ConexaoBanco, keeps it and its prepared statement in the two
 * instance fields, runs one SQL statement and closes both in its finally block. Reads rebuild NFE
 * objects and resolve company, client, carrier, bank, payment type and document type through their
 * own DAOs. Class-loading and SQL failures are shown in an error window built by ErrorController.
 * The caller then gets a fallback value (false, an empty or partial list, null, 0 or an empty
 * string) instead of an exception. Because the fields are shared, one instance serves one call at
 * a time.
 */
package br.com.selvitec.classes.dao;

import br.com.biblioteca.BibliotecaDatas;
import br.com.selvitec.classes.beans.NFE;
import br.com.selvitec.classes.beans.NFE_ITEM;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.dao.CfopDAO;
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
 * Dates written from Java objects are sent as text in the "yyyy-MM-dd HH:mm:ss" layout and read
 * back the same way. Every update and delete here is scoped by both CODIGO and CODIGO_EMPRESA.
 */
public class NFeDAO implements DAO<NFE> {

    /**
     * Each method overwrites this field with its own connection and closes it in finally without
     * clearing it, so between calls the field can hold an already closed connection.
     */
    private Connection conexao;
    /**
     * Like the connection, this field is closed in finally but keeps its reference. A call that
     * fails before preparing its own statement closes the previous call's statement again, which
     * JDBC treats as having no effect.
     */
    private PreparedStatement statment;

    /**
     * Inserts a new NFE row from every field of nfe and reports true once executeUpdate returns.
     * CODIGO is not in the column list, so the row gets that column's default. The company,
     * client, carrier, bank, payment type and document type objects are dereferenced for their
     * codes, so each must be non-null. A null one raises NullPointerException, which the catch
     * does not handle; it leaves the method after the finally has closed the connection.
     */
    @Override
    public boolean inserir(NFE nfe) {
        try {
            conexao = ConexaoBanco.conexao();
            // The 54 columns and the 54 placeholders are matched by position. Adding or moving a
            // column means changing both lists and renumbering every setter below in the same
            // order.
            String sql = "INSERT INTO NFE (MODELONFE, TPEMIS, TPAMB, TPNFE, FINNFE, REFNFE, MOTIVO_NFE, MOD_FRETE, PROTOCOLO, CODIGO_EMPRESA, CODIGO_CLIENTE_FORNECEDOR, CODIGO_TRANSPORTADOR, CODIGO_BANCO, CODIGO_TIPO_PAGAMENTO, CODIGO_TIPO_DOCUMENTO, DATA_DIGITACAO, DADOS_ADICIONAIS, QTDE_VOLUME, PESO_VOLUME, PLACA_VEICULO, UF_PLACA, NUMERO_NFE, SERIE_NFE, DATA_EMISSAO, CHAVE_NFE, NUM_NFE_FAT, DATA_CANCELAMENTO, NUM_NFE_DEV, DATA_DEVOLUCAO, STATUS_NFE, ICMS_BC, ICMS_VLR, ICMS_VLR_DESON, FCP_UF_VLR_DEST, ICMS_UF_VLR_DEST, ICMS_UF_VLR_REMET, FCP_VLR, ICMS_ST_BC, ICMS_ST_VLR, FCP_ST_VLR, FCP_ST_VLR_RET, VALOR_PRODUTOS, VALOR_FRETE, VALOR_SEGURO, VALOR_DESCONTOS, II_VLR, IPI_VLR, IPI_VLR_DEVOL, PIS_VLR, COFINS_VLR, OUTRO_VLR, VALOR_TOTAL, VTOTTRIB, VTOTIBPT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            statment = conexao.prepareStatement(sql);

            statment.setString(1, nfe.getModelonfe());
            statment.setString(2, nfe.getTpemis());
            statment.setString(3, nfe.getTpamb());
            statment.setString(4, nfe.getTpnfe());
            statment.setString(5, nfe.getFinNFe());
            statment.setString(6, nfe.getRefnfe());
            statment.setString(7, nfe.getMotivo_nfe());
            statment.setString(8, nfe.getMod_frete());
            statment.setString(9, nfe.getProtocolo());
            // setInt takes a primitive, so each referenced object's code is written as a number. A
            // carrier code of 0 is stored as 0 here, whereas alterar turns it into NULL.
            statment.setInt(10, nfe.getCodigo_empresa().getCodigo());
            statment.setInt(11, nfe.getCodigo_cliente_fornecedor().getCodigo());
            statment.setInt(12, nfe.getCodigo_transportador().getCodigo());
            statment.setInt(13, nfe.getCodigo_banco().getCodigo());
            statment.setInt(14, nfe.getCodigo_tipo_pagamento().getCodigo());
            // The document type's code is a String, unlike the other referenced codes, so it is
            // bound with setString.
            statment.setString(15, nfe.getCodigo_tipo_documento().getCodigo());
            // Typing and issue dates go out as formatted text rather than as timestamps, leaving
            // the conversion to the database. Unlike the cancellation and return dates, they are
            // formatted without a null check.
            statment.setString(16, BibliotecaDatas.format(nfe.getData_digitacao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(17, nfe.getDados_adicionais());
            statment.setInt(18, nfe.getQtde_volume());
            statment.setBigDecimal(19, nfe.getPeso_volume());
            statment.setString(20, nfe.getPlaca_veiculo());
            statment.setString(21, nfe.getUf_placa());
            statment.setString(22, nfe.getNumero_nfe());
            statment.setString(23, nfe.getSerie_nfe());
            statment.setString(24, BibliotecaDatas.format(nfe.getData_emissao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(25, nfe.getChave_nfe());
            statment.setBigDecimal(26, nfe.getNum_nfe_fat());
            // Cancellation and return dates are optional. When absent, setString receives null and
            // the column is written as SQL NULL.
            statment.setString(27, nfe.getData_cancelamento() != null ? BibliotecaDatas.format(nfe.getData_cancelamento(), "yyyy-MM-dd HH:mm:ss") : null);
            statment.setBigDecimal(28, nfe.getNum_nfe_dev());
            statment.setString(29, nfe.getData_devolucao() != null ? BibliotecaDatas.format(nfe.getData_devolucao(), "yyyy-MM-dd HH:mm:ss") : null);
            statment.setString(30, nfe.getStatus_nfe());
            statment.setBigDecimal(31, nfe.getIcms_bc());
            statment.setBigDecimal(32, nfe.getIcms_vlr());
            statment.setBigDecimal(33, nfe.getIcms_vlr_deson());
            statment.setBigDecimal(34, nfe.getFcp_uf_vlr_dest());
            statment.setBigDecimal(35, nfe.getIcms_uf_vlr_dest());
            statment.setBigDecimal(36, nfe.getIcms_uf_vlr_remet());
            statment.setBigDecimal(37, nfe.getFcp_vlr());
            statment.setBigDecimal(38, nfe.getIcms_st_bc());
            statment.setBigDecimal(39, nfe.getIcms_st_vlr());
            statment.setBigDecimal(40, nfe.getFcp_st_vlr());
            statment.setBigDecimal(41, nfe.getFcp_st_vlr_ret());
            statment.setBigDecimal(42, nfe.getValor_produtos());
            statment.setBigDecimal(43, nfe.getValor_frete());
            statment.setBigDecimal(44, nfe.getValor_seguro());
            statment.setBigDecimal(45, nfe.getValor_descontos());
            statment.setBigDecimal(46, nfe.getIi_vlr());
            statment.setBigDecimal(47, nfe.getIpi_vlr());
            statment.setBigDecimal(48, nfe.getIpi_vlr_devol());
            statment.setBigDecimal(49, nfe.getPis_vlr());
            statment.setBigDecimal(50, nfe.getCofins_vlr());
            statment.setBigDecimal(51, nfe.getOutro_vlr());
            statment.setBigDecimal(52, nfe.getValor_total());
            statment.setBigDecimal(53, nfe.getVtottrib());
            statment.setBigDecimal(54, nfe.getVtotibpt());

            // The affected-row count is ignored, so any execution that does not throw counts as
            // success.
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            // The error view receives the exception and the driver message appended to the fixed
            // text, and is shown at once. The caller only sees false.
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                // The connection is closed before its statement. If closing the connection throws,
                // the statement close on the next line is skipped and the failure is shown with
                // the connection-error messages.
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    /**
     * Rewrites every column of one existing row, found by nfe's CODIGO together with its company
     * code. The company itself is not in the SET list, so this method cannot move an invoice to
     * another company. Returns true even when no row matches, because the update count is not
     * checked.
     */
    @Override
    public boolean alterar(NFE nfe) {
        try {
            conexao = ConexaoBanco.conexao();
            // Placeholders 1 to 53 follow the SET list in order, and 54 and 55 are the WHERE keys.
            // From placeholder 10 on, the numbering is one lower than in inserir, which has
            // CODIGO_EMPRESA at position 10.
            String sql = "UPDATE NFE SET MODELONFE = ?, TPEMIS = ?, TPAMB = ?, TPNFE = ?, FINNFE = ?, REFNFE = ?, MOTIVO_NFE = ?, MOD_FRETE = ?, PROTOCOLO = ?, "
                    + "CODIGO_CLIENTE_FORNECEDOR = ?, CODIGO_TRANSPORTADOR = ?, CODIGO_BANCO = ?, CODIGO_TIPO_PAGAMENTO = ?, CODIGO_TIPO_DOCUMENTO = ?, DATA_DIGITACAO = ?, "
                    + "DADOS_ADICIONAIS = ?, QTDE_VOLUME = ?, PESO_VOLUME = ?, PLACA_VEICULO = ?, UF_PLACA = ?, NUMERO_NFE = ?, SERIE_NFE = ?, DATA_EMISSAO = ?, CHAVE_NFE = ?, "
                    + "NUM_NFE_FAT = ?, DATA_CANCELAMENTO = ?, NUM_NFE_DEV = ?, DATA_DEVOLUCAO = ?, STATUS_NFE = ?, ICMS_BC = ?, ICMS_VLR = ?, ICMS_VLR_DESON = ?, FCP_UF_VLR_DEST = ?, "
                    + "ICMS_UF_VLR_DEST = ?, ICMS_UF_VLR_REMET = ?, FCP_VLR = ?, ICMS_ST_BC = ?, ICMS_ST_VLR = ?, FCP_ST_VLR = ?, FCP_ST_VLR_RET = ?, VALOR_PRODUTOS = ?, "
                    + "VALOR_FRETE = ?, VALOR_SEGURO = ?, VALOR_DESCONTOS = ?, II_VLR = ?, IPI_VLR = ?, IPI_VLR_DEVOL = ?, PIS_VLR = ?, COFINS_VLR = ?, OUTRO_VLR = ?, VALOR_TOTAL = ?, "
                    + "VTOTTRIB = ?, VTOTIBPT = ? WHERE (CODIGO = ?) AND (CODIGO_EMPRESA = ?);";
            statment = conexao.prepareStatement(sql);

            statment.setString(1, nfe.getModelonfe());
            statment.setString(2, nfe.getTpemis());
            statment.setString(3, nfe.getTpamb());
            statment.setString(4, nfe.getTpnfe());
            statment.setString(5, nfe.getFinNFe());
            statment.setString(6, nfe.getRefnfe());
            statment.setString(7, nfe.getMotivo_nfe());
            statment.setString(8, nfe.getMod_frete());
            statment.setString(9, nfe.getProtocolo());
            statment.setInt(10, nfe.getCodigo_cliente_fornecedor().getCodigo());
            // The carrier is optional here: a null carrier, or one with code 0, is written as
            // NULL, and any other code is sent as text. For example, code 7 becomes "7" and code 0
            // becomes NULL.
            statment.setString(11, nfe.getCodigo_transportador() == null ? null : nfe.getCodigo_transportador().getCodigo() != 0 ? String.valueOf(nfe.getCodigo_transportador().getCodigo()) : null);
            statment.setInt(12, nfe.getCodigo_banco().getCodigo());
            statment.setInt(13, nfe.getCodigo_tipo_pagamento().getCodigo());
            statment.setString(14, nfe.getCodigo_tipo_documento().getCodigo());
            statment.setString(15, BibliotecaDatas.format(nfe.getData_digitacao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(16, nfe.getDados_adicionais());
            statment.setInt(17, nfe.getQtde_volume());
            statment.setBigDecimal(18, nfe.getPeso_volume());
            statment.setString(19, nfe.getPlaca_veiculo());
            statment.setString(20, nfe.getUf_placa());
            statment.setString(21, nfe.getNumero_nfe());
            statment.setString(22, nfe.getSerie_nfe());
            statment.setString(23, BibliotecaDatas.format(nfe.getData_emissao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(24, nfe.getChave_nfe());
            statment.setBigDecimal(25, nfe.getNum_nfe_fat());
            statment.setString(26, nfe.getData_cancelamento() != null ? BibliotecaDatas.format(nfe.getData_cancelamento(), "yyyy-MM-dd HH:mm:ss") : null);
            statment.setBigDecimal(27, nfe.getNum_nfe_dev());
            statment.setString(28, nfe.getData_devolucao() != null ? BibliotecaDatas.format(nfe.getData_devolucao(), "yyyy-MM-dd HH:mm:ss") : null);
            statment.setString(29, nfe.getStatus_nfe());
            statment.setBigDecimal(30, nfe.getIcms_bc());
            statment.setBigDecimal(31, nfe.getIcms_vlr());
            statment.setBigDecimal(32, nfe.getIcms_vlr_deson());
            statment.setBigDecimal(33, nfe.getFcp_uf_vlr_dest());
            statment.setBigDecimal(34, nfe.getIcms_uf_vlr_dest());
            statment.setBigDecimal(35, nfe.getIcms_uf_vlr_remet());
            statment.setBigDecimal(36, nfe.getFcp_vlr());
            statment.setBigDecimal(37, nfe.getIcms_st_bc());
            statment.setBigDecimal(38, nfe.getIcms_st_vlr());
            statment.setBigDecimal(39, nfe.getFcp_st_vlr());
            statment.setBigDecimal(40, nfe.getFcp_st_vlr_ret());
            statment.setBigDecimal(41, nfe.getValor_produtos());
            statment.setBigDecimal(42, nfe.getValor_frete());
            statment.setBigDecimal(43, nfe.getValor_seguro());
            statment.setBigDecimal(44, nfe.getValor_descontos());
            statment.setBigDecimal(45, nfe.getIi_vlr());
            statment.setBigDecimal(46, nfe.getIpi_vlr());
            statment.setBigDecimal(47, nfe.getIpi_vlr_devol());
            statment.setBigDecimal(48, nfe.getPis_vlr());
            statment.setBigDecimal(49, nfe.getCofins_vlr());
            statment.setBigDecimal(50, nfe.getOutro_vlr());
            statment.setBigDecimal(51, nfe.getValor_total());
            statment.setBigDecimal(52, nfe.getVtottrib());
            statment.setBigDecimal(53, nfe.getVtotibpt());
            // The row key and the company key come last, matching the order of the WHERE clause.
            statment.setInt(54, nfe.getCodigo());
            statment.setInt(55, nfe.getCodigo_empresa().getCodigo());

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

    public boolean excluir(String codigo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Deletes the row whose CODIGO and CODIGO_EMPRESA both match. True is returned whether or not
     * a row was actually deleted.
     */
    public boolean excluir(int codigo, int codigo_empresa) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "DELETE FROM NFE WHERE (CODIGO = ?) AND (CODIGO_EMPRESA = ?);";
            statment = conexao.prepareStatement(sql);

            statment.setInt(1, codigo);
            statment.setInt(2, codigo_empresa);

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
     * Lists every invoice ordered by CODIGO but reads only the code and the client from each row;
     * no other field of the returned objects is set here. The client is resolved with one
     * getClientePorID call per row, so n invoices mean n calls. On failure the list is returned as
     * it stands, which may be empty or hold the rows mapped before the error.
     */
    public List<NFE> listar() {
        List<NFE> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE ORDER BY CODIGO;";
            statment = conexao.prepareStatement(sql);
            ResultSet rs = statment.executeQuery();

            // One ClienteDAO is created before the loop and serves every row.
            ClienteDAO clienteDAO = new ClienteDAO();

            while (rs.next()) {
                NFE nfe = new NFE();
                nfe.setCodigo(rs.getInt("codigo"));
                nfe.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));
                lista.add(nfe);
            }
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return lista;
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
     * Loads one invoice with every column and turns each referenced code into an object through
     * the matching DAO. The key arrives as a String and is bound as text. Returns null when no row
     * matches or a failure is reported. The return inside the if still runs the finally, so the
     * connection is closed before the object reaches the caller.
     */
    @Override
    public NFE get(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE WHERE CODIGO = ?;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            // Only the first row is read. The filter is CODIGO alone, without the company code, so
            // this lookup is not restricted to one company.
            if (rs.next()) {
                ClienteDAO clienteDAO = new ClienteDAO();
                EmpresaDAO empresaDAO = new EmpresaDAO();
                BancoDAO bancoDAO = new BancoDAO();
                TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();
                TipoDocumentoDAO tipoDocumentoDAO = new TipoDocumentoDAO();
                NFE nfe = new NFE();
                nfe.setCodigo(rs.getInt("CODIGO"));
                nfe.setModelonfe(rs.getString("MODELONFE"));
                nfe.setTpemis(rs.getString("TPEMIS"));
                nfe.setTpamb(rs.getString("TPAMB"));
                nfe.setTpnfe(rs.getString("TPNFE"));
                nfe.setFinNFe(rs.getString("FINNFE"));
                nfe.setRefnfe(rs.getString("REFNFE"));
                nfe.setMotivo_nfe(rs.getString("MOTIVO_NFE"));
                nfe.setMod_frete(rs.getString("MOD_FRETE"));
                nfe.setProtocolo(rs.getString("PROTOCOLO"));
                // Company, bank, payment type and document type are fetched by codes read as text,
                // while client and carrier use integer lookups. Each of these lookups runs while
                // this method's own connection is still open.
                nfe.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                nfe.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));
                // Client and carrier both come from ClienteDAO, through different lookups, and
                // land in separate fields.
                nfe.setCodigo_transportador(clienteDAO.getTransportadorPorID(rs.getInt("CODIGO_TRANSPORTADOR")));
                nfe.setCodigo_banco(bancoDAO.get(rs.getString("CODIGO_BANCO")));
                nfe.setCodigo_tipo_pagamento(tipoPagamentoDAO.get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                nfe.setCodigo_tipo_documento(tipoDocumentoDAO.get(rs.getString("CODIGO_TIPO_DOCUMENTO")));
                // DATA_DIGITACAO is read as text and cut to its first 19 characters, exactly the
                // length of "yyyy-MM-dd HH:mm:ss", which drops any fractional-second tail before
                // parsing. A NULL column stays null, but a non-null text shorter than 19
                // characters throws StringIndexOutOfBoundsException, which the catch does not
                // handle.
                nfe.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setDados_adicionais(rs.getString("DADOS_ADICIONAIS"));
                nfe.setQtde_volume(rs.getInt("QTDE_VOLUME"));
                nfe.setPeso_volume(rs.getBigDecimal("PESO_VOLUME"));
                nfe.setPlaca_veiculo(rs.getString("PLACA_VEICULO"));
                nfe.setUf_placa(rs.getString("UF_PLACA"));
                nfe.setNumero_nfe(rs.getString("NUMERO_NFE"));
                nfe.setSerie_nfe(rs.getString("SERIE_NFE"));
                // Issue, cancellation and return dates follow the same null check and 19-character
                // cut as the typing date.
                nfe.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setChave_nfe(rs.getString("CHAVE_NFE"));
                nfe.setNum_nfe_fat(rs.getBigDecimal("NUM_NFE_FAT"));
                nfe.setData_cancelamento(rs.getString("DATA_CANCELAMENTO") != null ? BibliotecaDatas.parse(rs.getString("DATA_CANCELAMENTO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setNum_nfe_dev(rs.getBigDecimal("NUM_NFE_DEV"));
                nfe.setData_devolucao(rs.getString("DATA_DEVOLUCAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DEVOLUCAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setStatus_nfe(rs.getString("STATUS_NFE"));
                nfe.setIcms_bc(rs.getBigDecimal("ICMS_BC"));
                nfe.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe.setIcms_vlr_deson(rs.getBigDecimal("ICMS_VLR_DESON"));
                nfe.setFcp_uf_vlr_dest(rs.getBigDecimal("FCP_UF_VLR_DEST"));
                nfe.setIcms_uf_vlr_dest(rs.getBigDecimal("ICMS_UF_VLR_DEST"));
                nfe.setIcms_uf_vlr_remet(rs.getBigDecimal("ICMS_UF_VLR_REMET"));
                nfe.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));
                nfe.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe.setFcp_st_vlr((rs.getBigDecimal("FCP_ST_VLR")));
                nfe.setFcp_st_vlr_ret((rs.getBigDecimal("FCP_ST_VLR_RET")));
                nfe.setValor_produtos(rs.getBigDecimal("VALOR_PRODUTOS"));
                nfe.setValor_frete(rs.getBigDecimal("VALOR_FRETE"));
                nfe.setValor_seguro(rs.getBigDecimal("VALOR_SEGURO"));
                nfe.setValor_descontos(rs.getBigDecimal("VALOR_DESCONTOS"));
                nfe.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));
                nfe.setIpi_vlr_devol(rs.getBigDecimal("IPI_VLR_DEVOL"));
                nfe.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));
                nfe.setOutro_vlr(rs.getBigDecimal("OUTRO_VLR"));
                nfe.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                nfe.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                return nfe;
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
        // Reached when no row matched or after a reported failure, so callers have to test for
        // null.
        return null;
    }

    /**
     * Returns every invoice whose DATA_EMISSAO lies between the two arguments, both ends included
     * as BETWEEN does, and whose status is exactly 'Processada'. Each invoice is fully populated,
     * as in get. The bounds are sent as given, and no ordering is requested, so rows come back in
     * the database's order. Unlike the other list methods, this one returns null rather than a
     * list after a reported failure.
     */
    public List<NFE> listarNFE(String data_inicio, String data_fim) {
        List<NFE> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE WHERE DATA_EMISSAO between (?) AND (?) AND STATUS_NFE = 'Processada';";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, data_inicio);
            statment.setString(2, data_fim);
            ResultSet rs = statment.executeQuery();

            // The helper DAOs are created once before the loop and reused for every row.
            ClienteDAO clienteDAO = new ClienteDAO();
            EmpresaDAO empresaDAO = new EmpresaDAO();
            BancoDAO bancoDAO = new BancoDAO();
            TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();
            TipoDocumentoDAO tipoDocumentoDAO = new TipoDocumentoDAO();

            // Each row is mapped field by field in the same way as get, including the 19-character
            // cut of each date text.
            while (rs.next()) {
                NFE nfe = new NFE();
                nfe.setCodigo(rs.getInt("CODIGO"));
                nfe.setModelonfe(rs.getString("MODELONFE"));
                nfe.setTpemis(rs.getString("TPEMIS"));
                nfe.setTpamb(rs.getString("TPAMB"));
                nfe.setTpnfe(rs.getString("TPNFE"));
                nfe.setFinNFe(rs.getString("FINNFE"));
                nfe.setRefnfe(rs.getString("REFNFE"));
                nfe.setMotivo_nfe(rs.getString("MOTIVO_NFE"));
                nfe.setMod_frete(rs.getString("MOD_FRETE"));
                nfe.setProtocolo(rs.getString("PROTOCOLO"));
                nfe.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                nfe.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));
                nfe.setCodigo_transportador(clienteDAO.getTransportadorPorID(rs.getInt("CODIGO_TRANSPORTADOR")));
                nfe.setCodigo_banco(bancoDAO.get(rs.getString("CODIGO_BANCO")));
                nfe.setCodigo_tipo_pagamento(tipoPagamentoDAO.get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                nfe.setCodigo_tipo_documento(tipoDocumentoDAO.get(rs.getString("CODIGO_TIPO_DOCUMENTO")));
                nfe.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setDados_adicionais(rs.getString("DADOS_ADICIONAIS"));
                nfe.setQtde_volume(rs.getInt("QTDE_VOLUME"));
                nfe.setPeso_volume(rs.getBigDecimal("PESO_VOLUME"));
                nfe.setPlaca_veiculo(rs.getString("PLACA_VEICULO"));
                nfe.setUf_placa(rs.getString("UF_PLACA"));
                nfe.setNumero_nfe(rs.getString("NUMERO_NFE"));
                nfe.setSerie_nfe(rs.getString("SERIE_NFE"));
                nfe.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setChave_nfe(rs.getString("CHAVE_NFE"));
                nfe.setNum_nfe_fat(rs.getBigDecimal("NUM_NFE_FAT"));
                nfe.setData_cancelamento(rs.getString("DATA_CANCELAMENTO") != null ? BibliotecaDatas.parse(rs.getString("DATA_CANCELAMENTO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setNum_nfe_dev(rs.getBigDecimal("NUM_NFE_DEV"));
                nfe.setData_devolucao(rs.getString("DATA_DEVOLUCAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DEVOLUCAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setStatus_nfe(rs.getString("STATUS_NFE"));
                nfe.setIcms_bc(rs.getBigDecimal("ICMS_BC"));
                nfe.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe.setIcms_vlr_deson(rs.getBigDecimal("ICMS_VLR_DESON"));
                nfe.setFcp_uf_vlr_dest(rs.getBigDecimal("FCP_UF_VLR_DEST"));
                nfe.setIcms_uf_vlr_dest(rs.getBigDecimal("ICMS_UF_VLR_DEST"));
                nfe.setIcms_uf_vlr_remet(rs.getBigDecimal("ICMS_UF_VLR_REMET"));
                nfe.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));
                nfe.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe.setFcp_st_vlr((rs.getBigDecimal("FCP_ST_VLR")));
                nfe.setFcp_st_vlr_ret((rs.getBigDecimal("FCP_ST_VLR_RET")));
                nfe.setValor_produtos(rs.getBigDecimal("VALOR_PRODUTOS"));
                nfe.setValor_frete(rs.getBigDecimal("VALOR_FRETE"));
                nfe.setValor_seguro(rs.getBigDecimal("VALOR_SEGURO"));
                nfe.setValor_descontos(rs.getBigDecimal("VALOR_DESCONTOS"));
                nfe.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));
                nfe.setIpi_vlr_devol(rs.getBigDecimal("IPI_VLR_DEVOL"));
                nfe.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));
                nfe.setOutro_vlr(rs.getBigDecimal("OUTRO_VLR"));
                nfe.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                nfe.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                lista.add(nfe);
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
        // Only reached after the catch, because a successful run returns the list from inside the
        // try.
        return null;
    }

    /**
     * Lists invoices whose number contains the argument, ordered by CODIGO, filling only the code
     * and the client as listar does. The column is upper-cased but the argument is not, so letters
     * match only when passed in upper case. On failure the list built so far is returned.
     */
    public List<NFE> listarFiltro(String codigo) {
        List<NFE> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE WHERE UPPER(NUMERO_NFE) LIKE (?) ORDER BY CODIGO;";
            statment = conexao.prepareStatement(sql);
            // The argument is wrapped in percent signs for a contains match, so "12" becomes
            // "%12%" and matches numbers such as "0012" and "1203". An empty argument gives "%%",
            // which matches every non-null number, and a null argument becomes the text "%null%".
            // Any % or _ inside the argument keeps its LIKE wildcard meaning.
            statment.setString(1, "%" + codigo + "%");
            ResultSet rs = statment.executeQuery();
            ClienteDAO clienteDAO = new ClienteDAO();
            while (rs.next()) {
                NFE nfe = new NFE();
                nfe.setCodigo(rs.getInt("codigo"));
                nfe.setCodigo_cliente_fornecedor(clienteDAO.getClientePorID(rs.getInt("CODIGO_CLIENTE_FORNECEDOR")));
                lista.add(nfe);
            }
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return lista;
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
     * Returns the highest CODIGO in NFE, or 0 when the table is empty or a failure is reported.
     * The aggregate has no alias, so reading it by the label "MAX" depends on the driver naming
     * the column that way.
     */
    public int getUltimoCodigo() {
        int id = 0;
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT MAX(CODIGO) FROM NFE;";
            statment = conexao.prepareStatement(sql);
            ResultSet rs = statment.executeQuery();
            // The aggregate yields a single row, so the loop body runs once. On an empty table MAX
            // is NULL, and getInt turns that into 0.
            while (rs.next()) {
                id = rs.getInt("MAX");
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
        return id;
    }

    /**
     * Inserts a row holding only the company code, leaving every other column, CODIGO included, to
     * its default. As in inserir, the company object must be non-null, and the method returns only
     * a flag, not the new row's code.
     */
    public boolean inserirSimplificado(NFE nfe) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "INSERT INTO NFE (CODIGO_EMPRESA) VALUES (?);";
            statment = conexao.prepareStatement(sql);

            statment.setInt(1, nfe.getCodigo_empresa().getCodigo());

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
     * Records a cancellation on one row, matched by CODIGO and company code, by writing only the
     * cancellation date, the status and the reason. The date is formatted without the null check
     * that inserir and alterar apply to it.
     */
    public boolean alterarNFeCancelamento(NFE nfe) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "UPDATE NFE SET DATA_CANCELAMENTO = ?, STATUS_NFE = ?, MOTIVO_NFE = ? WHERE (CODIGO = ?) AND (CODIGO_EMPRESA = ?);";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, BibliotecaDatas.format(nfe.getData_cancelamento(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(2, nfe.getStatus_nfe());
            statment.setString(3, nfe.getMotivo_nfe());
            statment.setInt(4, nfe.getCodigo());
            statment.setInt(5, nfe.getCodigo_empresa().getCodigo());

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

    /**
     * Writes the key, status, reason and protocol passed as plain arguments into the row matched
     * by code and company. A null argument is sent through setString and becomes SQL NULL. True is
     * returned even if no row matched.
     */
    public boolean alterarNFeStatus(String chave, String status, String motivo, String protocolo, int codigo, int codigo_empresa) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "UPDATE NFE SET CHAVE_NFE = ?, STATUS_NFE = ?, MOTIVO_NFE = ?, PROTOCOLO = ? WHERE (CODIGO = ?) AND (CODIGO_EMPRESA = ?);";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, chave);
            statment.setString(2, status);
            statment.setString(3, motivo);
            statment.setString(4, protocolo);
            statment.setInt(5, codigo);
            statment.setInt(6, codigo_empresa);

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

    /**
     * Lists invoices issued within a date range, optionally limited to one invoice number, and
     * joins CLIENTE so the client name comes from the same query instead of a DAO lookup. The join
     * condition leaves out any invoice whose client code has no CLIENTE row. Each result carries
     * code, number, series, client code and name, issue and typing dates, total, status and key.
     */
    public List<NFE> nfePorPeriodoESeq(String data_inicio, String data_fim, String seq) {
        List<NFE> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT N.CODIGO, N.CODIGO_CLIENTE_FORNECEDOR, N.NUMERO_NFE, N.SERIE_NFE, C.NOME, N.DATA_EMISSAO, N.DATA_DIGITACAO, N.VALOR_TOTAL, N.STATUS_NFE, N.CHAVE_NFE "
                    + "FROM NFE N, CLIENTE C "
                    + "WHERE CAST(DATA_EMISSAO AS DATE) BETWEEN (?) AND (?) AND N.CODIGO_CLIENTE_FORNECEDOR = C.CODIGO ";
            // The number filter is added only for a non-empty seq. A null seq throws
            // NullPointerException here, outside the handled exceptions.
            if (!seq.equals("")) {
                sql += "AND NUMERO_NFE = (?)";
            }
            // The leading space keeps ORDER BY apart from the number filter, which ends without
            // one, so both shapes of the query stay well formed.
            sql += " ORDER BY CODIGO;";

            statment = conexao.prepareStatement(sql);
            // Only the first 10 characters of each bound are sent, the "yyyy-MM-dd" part of a
            // date-time text, to match the column cast to DATE, so both end days are included
            // whole. Arguments shorter than 10 characters throw StringIndexOutOfBoundsException.
            statment.setString(1, data_inicio.substring(0, 10));
            statment.setString(2, data_fim.substring(0, 10));
            // Placeholder 3 exists only when the filter text was appended, so this condition must
            // stay identical to the one above. Otherwise the statement ends up with an unbound or
            // a missing parameter.
            if (!seq.equals("")) {
                statment.setString(3, seq);
            }
            ResultSet rs = statment.executeQuery();

            while (rs.next()) {
                NFE nfe = new NFE();
                nfe.setCodigo(rs.getInt("codigo"));
                nfe.setNumero_nfe(rs.getString("numero_nfe"));
                nfe.setSerie_nfe(rs.getString("serie_nfe"));
                // The Cliente is built from the joined code and name rather than loaded through
                // ClienteDAO.
                nfe.setCodigo_cliente_fornecedor(new Cliente(rs.getInt("CODIGO_CLIENTE_FORNECEDOR"), rs.getString("NOME")));
                nfe.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setValor_total(rs.getBigDecimal("valor_total"));
                nfe.setStatus_nfe(rs.getString("status_nfe"));
                nfe.setChave_nfe(rs.getString("chave_nfe"));
                lista.add(nfe);
            }
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return lista;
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
     * Produces the same listing as nfePorPeriodoESeq but filters optionally by client code instead
     * of invoice number. Here DATA_EMISSAO is compared without a cast and the bounds are sent
     * whole, so any time part in the arguments takes part in the comparison. A null
     * clienteFornecedor throws NullPointerException at the equals check.
     */
    public List<NFE> nfePorPeriodoEClienteFornecedor(String data_inicio, String data_fim, String clienteFornecedor) {
        List<NFE> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT N.CODIGO, N.CODIGO_CLIENTE_FORNECEDOR, N.NUMERO_NFE, N.SERIE_NFE, C.NOME, N.DATA_EMISSAO, N.DATA_DIGITACAO, N.VALOR_TOTAL, N.STATUS_NFE, N.CHAVE_NFE "
                    + "FROM NFE N, CLIENTE C "
                    + "WHERE DATA_EMISSAO BETWEEN (?) AND (?) AND N.CODIGO_CLIENTE_FORNECEDOR = C.CODIGO ";
            if (!clienteFornecedor.equals("")) {
                sql += "AND CODIGO_CLIENTE_FORNECEDOR = (?)";
            }
            sql += " ORDER BY CODIGO;";

            statment = conexao.prepareStatement(sql);
            statment.setString(1, data_inicio);
            statment.setString(2, data_fim);
            // The client code is bound as text at position 3, and only when the filter was
            // appended, mirroring the check above.
            if (!clienteFornecedor.equals("")) {
                statment.setString(3, clienteFornecedor);
            }
            ResultSet rs = statment.executeQuery();

            while (rs.next()) {
                NFE nfe = new NFE();
                nfe.setCodigo(rs.getInt("codigo"));
                nfe.setNumero_nfe(rs.getString("numero_nfe"));
                nfe.setSerie_nfe(rs.getString("serie_nfe"));
                nfe.setCodigo_cliente_fornecedor(new Cliente(rs.getInt("CODIGO_CLIENTE_FORNECEDOR"), rs.getString("NOME")));
                nfe.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setData_digitacao(rs.getString("DATA_DIGITACAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_DIGITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe.setValor_total(rs.getBigDecimal("valor_total"));
                nfe.setStatus_nfe(rs.getString("status_nfe"));
                nfe.setChave_nfe(rs.getString("chave_nfe"));
                lista.add(nfe);
            }
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return lista;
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
     * Returns the items of one invoice, filling only product code, CFOP and quantity. The product
     * is built from its code alone, while the CFOP is loaded through CfopDAO. On failure the list
     * built so far is returned.
     */
    public List<NFE_ITEM> listarItensNFe(String codigo) {
        List<NFE_ITEM> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            // The join requires a matching NFE row for each item. With no ORDER BY, items come
            // back in whatever order the database chooses.
            String sql = "SELECT CODIGO_PRODUTO, QUANTIDADE, CODIGO_CFOP FROM NFE_ITEM, NFE WHERE NFE.CODIGO = NFE_ITEM.CODIGO_NFE AND NFE.CODIGO = ?";

            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            CfopDAO cfopDAO = new CfopDAO();
            while (rs.next()) {
                NFE_ITEM nfe_item = new NFE_ITEM();
                nfe_item.setCodigo_produto(new Produto(rs.getInt("CODIGO_PRODUTO")));
                nfe_item.setCodigo_cfop(cfopDAO.get(rs.getString("CODIGO_CFOP")));
                nfe_item.setQuantidade(rs.getBigDecimal("QUANTIDADE"));
                lista.add(nfe_item);
            }
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return lista;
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
     * Returns the protocol stored for the invoice with the given access key, taking the first
     * matching row. The result is "" when no row matches or a failure is reported, and null when
     * the row exists but its PROTOCOLO is NULL, so callers may see either value.
     */
    public String getProtocoloPorChave(String chave) {
        String protocolo = "";
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT PROTOCOLO FROM NFE WHERE CHAVE_NFE = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, chave);
            ResultSet rs = statment.executeQuery();
            if (rs.next()) {
                protocolo = rs.getString("protocolo");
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
        return protocolo;
    }

    /**
     * Copies the row whose CODIGO is codigo into a new NFE row with one INSERT ... SELECT and
     * gives it the number numeracao. It resets reason to 'Em digitacao', protocol and key to empty
     * text, and status to 'Salva', and sets the typing and issue dates to CURRENT_DATE. Every
     * other column, including the cancellation and return dates, is copied as is. Returns true
     * even when codigo matches no row and nothing is inserted. The new row's code is not returned,
     * although duplicarItemNFe needs it.
     */
    public boolean duplicarNFe(int numeracao, int codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            // The SELECT list keeps the same 54 positions as the INSERT list. The literals and the
            // placeholder take the places of MOTIVO_NFE, PROTOCOLO, DATA_DIGITACAO, NUMERO_NFE,
            // DATA_EMISSAO, CHAVE_NFE and STATUS_NFE.
            String sql = "INSERT INTO NFE (MODELONFE, TPEMIS, TPAMB, TPNFE, FINNFE, REFNFE, MOTIVO_NFE, MOD_FRETE, PROTOCOLO, CODIGO_EMPRESA, CODIGO_CLIENTE_FORNECEDOR, CODIGO_TRANSPORTADOR, CODIGO_BANCO, CODIGO_TIPO_PAGAMENTO, CODIGO_TIPO_DOCUMENTO, DATA_DIGITACAO, DADOS_ADICIONAIS, QTDE_VOLUME, PESO_VOLUME, PLACA_VEICULO, UF_PLACA, NUMERO_NFE, SERIE_NFE, DATA_EMISSAO, CHAVE_NFE, NUM_NFE_FAT, DATA_CANCELAMENTO, NUM_NFE_DEV, DATA_DEVOLUCAO, STATUS_NFE, ICMS_BC, ICMS_VLR, ICMS_VLR_DESON, FCP_UF_VLR_DEST, ICMS_UF_VLR_DEST, ICMS_UF_VLR_REMET, FCP_VLR, ICMS_ST_BC, ICMS_ST_VLR, FCP_ST_VLR, FCP_ST_VLR_RET, VALOR_PRODUTOS, VALOR_FRETE, VALOR_SEGURO, VALOR_DESCONTOS, II_VLR, IPI_VLR, IPI_VLR_DEVOL, PIS_VLR, COFINS_VLR, OUTRO_VLR, VALOR_TOTAL, VTOTTRIB, VTOTIBPT) "
                    + "SELECT MODELONFE, TPEMIS, TPAMB, TPNFE, FINNFE, REFNFE, 'Em digitacao', MOD_FRETE, '', CODIGO_EMPRESA, CODIGO_CLIENTE_FORNECEDOR, CODIGO_TRANSPORTADOR, "
                    + "CODIGO_BANCO, CODIGO_TIPO_PAGAMENTO, CODIGO_TIPO_DOCUMENTO, CURRENT_DATE, DADOS_ADICIONAIS, QTDE_VOLUME, PESO_VOLUME, PLACA_VEICULO, UF_PLACA, ?, SERIE_NFE, "
                    + "CURRENT_DATE, '', NUM_NFE_FAT, DATA_CANCELAMENTO, NUM_NFE_DEV, DATA_DEVOLUCAO, 'Salva', ICMS_BC, ICMS_VLR, ICMS_VLR_DESON, FCP_UF_VLR_DEST, ICMS_UF_VLR_DEST, "
                    + "ICMS_UF_VLR_REMET, FCP_VLR, ICMS_ST_BC, ICMS_ST_VLR, FCP_ST_VLR, FCP_ST_VLR_RET, VALOR_PRODUTOS, VALOR_FRETE, VALOR_SEGURO, VALOR_DESCONTOS, II_VLR, IPI_VLR, "
                    + "IPI_VLR_DEVOL, PIS_VLR, COFINS_VLR, OUTRO_VLR, VALOR_TOTAL, VTOTTRIB, VTOTIBPT FROM NFE WHERE CODIGO = ?";
            statment = conexao.prepareStatement(sql);
            // The new number is bound as an int to NUMERO_NFE, which the other methods write as
            // text. Placeholder 2 selects the source row by CODIGO only, without the company code.
            statment.setInt(1, numeracao);
            statment.setInt(2, codigo);

            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_DUPLICAR.toString(),
                    Mensagem.ERRO_DUPLICAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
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
     * Copies every item of invoice codigo_nfe onto invoice codigo_nova_nfe with one INSERT ...
     * SELECT, keeping each item's values and replacing only CODIGO_NFE. Item CODIGO is not in the
     * column list, so each copy gets that column's default. For example, a source invoice with
     * three items yields three new rows pointing at the new invoice. A source with no items
     * inserts nothing and still returns true.
     */
    public boolean duplicarItemNFe(int codigo_nova_nfe, int codigo_nfe) {
        try {
            conexao = ConexaoBanco.conexao();
            // The subquery picks the item codes of the source invoice, so the outer SELECT reads
            // the same rows a direct CODIGO_NFE filter would. Placeholder 1 is the new invoice
            // code and placeholder 2 the source invoice.
            String sql = "INSERT INTO NFE_ITEM (CODIGO_NFE, CODIGO_INTERNO, CODIGO_EMPRESA, CODIGO_PRODUTO, CODIGO_CFOP, ITEM, QUANTIDADE, PESO, VLR_CUSTO, VLR_UNITARIO, VLR_PRODUTO, VLR_DESCONTO, VLR_DESPESA, VLR_TOTAL, STATUS, DATA, ICMS_CST, ICMS_CSOSN, REDBASE, DIFERIMENTO, ICMS_BC, ICMS_PERC, ICMS_PRED, ICMS_VLR, FCP_BC, FCP_PERC, FCP_VLR, MVA, REDBASEST, ICMS_ST_BC, ICMS_ST_PERC, ICMS_ST_VLR, FCP_ST_BC, FCP_ST_PERC, FCP_ST_VLR, ICMS_ST_BC_RET, ICMS_ST_PERC_RET, ICMS_ST_VLR_RET, FCP_ST_BC_RET, FCP_ST_PERC_RET, FCP_ST_VLR_RET, PIS_BC, PIS_PERC, PIS_VLR, PIS_CST, COFINS_BC, COFINS_PERC, COFINS_VLR, COFINS_CST, IPI_BC, IPI_PERC, IPI_VLR, IPI_CST, II_BC, II_VLR, IOF_VLR, DESPESAS_ADUANEIRAS, VALOR_ADICIONAL_FRETE, VTOTTRIB, VTOTIBPT) "
                    + "SELECT ?, CODIGO_INTERNO, CODIGO_EMPRESA, CODIGO_PRODUTO, CODIGO_CFOP, ITEM, QUANTIDADE, PESO, VLR_CUSTO, VLR_UNITARIO, VLR_PRODUTO, VLR_DESCONTO, VLR_DESPESA, "
                    + "VLR_TOTAL, STATUS, DATA, ICMS_CST, ICMS_CSOSN, REDBASE, DIFERIMENTO, ICMS_BC, ICMS_PERC, ICMS_PRED, ICMS_VLR, FCP_BC, FCP_PERC, FCP_VLR, MVA, "
                    + "REDBASEST, ICMS_ST_BC, ICMS_ST_PERC, ICMS_ST_VLR, FCP_ST_BC, FCP_ST_PERC, FCP_ST_VLR, ICMS_ST_BC_RET, ICMS_ST_PERC_RET, ICMS_ST_VLR_RET, "
                    + "FCP_ST_BC_RET, FCP_ST_PERC_RET, FCP_ST_VLR_RET, PIS_BC, PIS_PERC, PIS_VLR, PIS_CST, COFINS_BC, COFINS_PERC, COFINS_VLR, COFINS_CST, IPI_BC, "
                    + "IPI_PERC, IPI_VLR, IPI_CST, II_BC, II_VLR, IOF_VLR, DESPESAS_ADUANEIRAS, VALOR_ADICIONAL_FRETE, VTOTTRIB, VTOTIBPT FROM NFE_ITEM WHERE CODIGO IN (SELECT CODIGO FROM NFE_ITEM WHERE CODIGO_NFE = ?);";

            statment = conexao.prepareStatement(sql);
            statment.setInt(1, codigo_nova_nfe);
            statment.setInt(2, codigo_nfe);

            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_DUPLICAR.toString(),
                    Mensagem.ERRO_DUPLICAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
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
     * Returns the SEQUENCIA stored for one fiscal document series, or 0 when the series is missing
     * or a failure is reported. Nothing here increments or reserves the value.
     */
    public int getUltimaNumeracao(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT SEQUENCIA FROM SERIE_DOCUMENTO_FISCAL WHERE CODIGO_SERIE_DOCUMENTO_FISCAL = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            // Returning inside the try still runs the finally, so the connection is closed before
            // the value reaches the caller. A NULL SEQUENCIA reads as 0 through getInt.
            if (rs.next()) {
                return rs.getInt("sequencia");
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
        return 0;
    }

}
