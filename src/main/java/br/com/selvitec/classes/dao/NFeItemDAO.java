/*
 * Stores and reads invoice line items in the NFE_ITEM table over plain JDBC, turning each row into
 * an NFE_ITEM bean and back. Every public method follows the same pattern: it takes a new
 * connection from ConexaoBanco.conexao(), prepares one statement, binds parameters by position,
 * runs it, and closes both in a finally block. Both are held in the two instance fields, which
 * each call overwrites, so calls on one instance run one after another, each with its own
 * connection. Failures open an ErrorController dialog and are reported to the caller as false,
 * null, an empty or partial list, or 0. The read methods turn the foreign-key columns back into
 * beans by asking NFeDAO, EmpresaDAO, ProdutoDAO and CfopDAO for each referenced code.
 */
package br.com.selvitec.classes.dao;

import br.com.biblioteca.BibliotecaDatas;
import br.com.selvitec.classes.beans.NFE_ITEM;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.dao.CfopDAO;
import br.com.ixtarex.classes.dao.EmpresaDAO;
import br.com.ixtarex.classes.dao.ProdutoDAO;
import br.com.ixtarex.classes.dao.ProdutoEstoqueDAO;
import br.com.ixtarex.classes.error.ErrorController;
import br.com.ixtarex.classes.interfaces.DAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the shared DAO contract for NFE_ITEM. The list methods come in two depths: listar,
 * listarFiltro and listarItensPorNFe fill only codigo, item and the product. get and getListaItens
 * fill every column plus all four related beans.
 */
public class NFeItemDAO implements DAO<NFE_ITEM> {

    /**
     * Connection for the call in progress; reassigned at the start of each method and closed in
     * its finally block, so no connection outlives a single call.
     */
    private Connection conexao;
    /**
     * Statement prepared on conexao for the call in progress; shares the lifetime of conexao and
     * is closed in the same finally block.
     */
    private PreparedStatement statment;

    /**
     * Inserts one row with 60 bound values, whose positions must follow the column list in the SQL
     * exactly. CODIGO is not in that list, so the key comes from the database side, and
     * getUltimoCodigo can read it back afterwards. Returns true once executeUpdate finishes and
     * false after showing the error dialog.
     */
    @Override
    public boolean inserir(NFE_ITEM nfe_item) {
        try {
            this.conexao = ConexaoBanco.conexao();
            String sql = "INSERT INTO NFE_ITEM (CODIGO_NFE, CODIGO_INTERNO, CODIGO_EMPRESA, CODIGO_PRODUTO, CODIGO_CFOP, ITEM, QUANTIDADE, PESO, VLR_CUSTO, VLR_UNITARIO, VLR_PRODUTO, VLR_DESCONTO, VLR_DESPESA, VLR_TOTAL, STATUS, DATA, ICMS_CST, ICMS_CSOSN, REDBASE, DIFERIMENTO, ICMS_BC, ICMS_PERC, ICMS_PRED, ICMS_VLR, FCP_BC, FCP_PERC, FCP_VLR, MVA, REDBASEST, ICMS_ST_BC, ICMS_ST_PERC, ICMS_ST_VLR, FCP_ST_BC, FCP_ST_PERC, FCP_ST_VLR, ICMS_ST_BC_RET, ICMS_ST_PERC_RET, ICMS_ST_VLR_RET, FCP_ST_BC_RET, FCP_ST_PERC_RET, FCP_ST_VLR_RET, PIS_BC, PIS_PERC, PIS_VLR, PIS_CST, COFINS_BC, COFINS_PERC, COFINS_VLR, COFINS_CST, IPI_BC, IPI_PERC, IPI_VLR, IPI_CST, II_BC, II_VLR, IOF_VLR, DESPESAS_ADUANEIRAS, VALOR_ADICIONAL_FRETE, VTOTTRIB, VTOTIBPT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            this.statment = this.conexao.prepareStatement(sql);

            // The four related beans (NFe, empresa, produto, CFOP) must be set. A null one raises
            // NullPointerException, which the catch below does not handle, so it reaches the
            // caller after the finally block has closed the connection.
            this.statment.setInt(1, nfe_item.getCodigo_nfe().getCodigo());
            this.statment.setString(2, nfe_item.getCodigo_interno());
            this.statment.setInt(3, nfe_item.getCodigo_empresa().getCodigo());
            this.statment.setInt(4, nfe_item.getCodigo_produto().getCodigo());
            this.statment.setInt(5, nfe_item.getCodigo_cfop().getCodigo());
            this.statment.setInt(6, nfe_item.getItem());
            this.statment.setBigDecimal(7, nfe_item.getQuantidade());
            this.statment.setBigDecimal(8, nfe_item.getPeso());
            this.statment.setBigDecimal(9, nfe_item.getVlr_custo());
            this.statment.setBigDecimal(10, nfe_item.getVlr_unitario());
            this.statment.setBigDecimal(11, nfe_item.getVlr_produto());
            this.statment.setBigDecimal(12, nfe_item.getVlr_desconto());
            this.statment.setBigDecimal(13, nfe_item.getVlr_despesa());
            this.statment.setBigDecimal(14, nfe_item.getVlr_total());
            // The boolean status is stored as the single letter S or N; get and getListaItens turn
            // it back into a boolean by comparing with "S".
            this.statment.setString(15, (nfe_item.isStatus() ? "S" : "N"));
            // DATA is written as text in the pattern yyyy-MM-dd HH:mm:ss. The readers parse
            // exactly the first 19 characters back with the same pattern, so the two places must
            // change together.
            this.statment.setString(16, BibliotecaDatas.format(nfe_item.getData(), "yyyy-MM-dd HH:mm:ss"));
            this.statment.setString(17, nfe_item.getIcms_cst());
            this.statment.setString(18, nfe_item.getIcms_csosn());
            this.statment.setBigDecimal(19, nfe_item.getRedBase());
            this.statment.setBigDecimal(20, nfe_item.getDiferimento());
            this.statment.setBigDecimal(21, nfe_item.getIcms_bc());
            this.statment.setBigDecimal(22, nfe_item.getIcms_perc());
            this.statment.setBigDecimal(23, nfe_item.getIcms_pred());
            this.statment.setBigDecimal(24, nfe_item.getIcms_vlr());
            this.statment.setBigDecimal(25, nfe_item.getFcp_bc());
            this.statment.setBigDecimal(26, nfe_item.getFcp_perc());
            this.statment.setBigDecimal(27, nfe_item.getFcp_vlr());
            this.statment.setBigDecimal(28, nfe_item.getMva());
            this.statment.setBigDecimal(29, nfe_item.getRedBaseST());
            this.statment.setBigDecimal(30, nfe_item.getIcms_st_bc());
            this.statment.setBigDecimal(31, nfe_item.getIcms_st_perc());
            this.statment.setBigDecimal(32, nfe_item.getIcms_st_vlr());
            this.statment.setBigDecimal(33, nfe_item.getFcp_st_bc());
            this.statment.setBigDecimal(34, nfe_item.getFcp_st_perc());
            this.statment.setBigDecimal(35, nfe_item.getFcp_st_vlr());
            this.statment.setBigDecimal(36, nfe_item.getIcms_st_bc_ret());
            this.statment.setBigDecimal(37, nfe_item.getIcms_st_perc_ret());
            this.statment.setBigDecimal(38, nfe_item.getIcms_st_vlr_ret());
            this.statment.setBigDecimal(39, nfe_item.getFcp_st_bc_ret());
            this.statment.setBigDecimal(40, nfe_item.getFcp_st_perc_ret());
            this.statment.setBigDecimal(41, nfe_item.getFcp_st_vlr_ret());
            this.statment.setBigDecimal(42, nfe_item.getPis_bc());
            this.statment.setBigDecimal(43, nfe_item.getPis_perc());
            this.statment.setBigDecimal(44, nfe_item.getPis_vlr());
            this.statment.setString(45, nfe_item.getPis_cst());
            this.statment.setBigDecimal(46, nfe_item.getCofins_bc());
            this.statment.setBigDecimal(47, nfe_item.getCofins_perc());
            this.statment.setBigDecimal(48, nfe_item.getCofins_vlr());
            this.statment.setString(49, nfe_item.getCofins_cst());
            this.statment.setBigDecimal(50, nfe_item.getIpi_bc());
            this.statment.setBigDecimal(51, nfe_item.getIpi_perc());
            this.statment.setBigDecimal(52, nfe_item.getIpi_vlr());
            this.statment.setString(53, nfe_item.getIpi_cst());
            this.statment.setBigDecimal(54, nfe_item.getIi_bc());
            this.statment.setBigDecimal(55, nfe_item.getIi_vlr());
            this.statment.setBigDecimal(56, nfe_item.getIof_vlr());
            this.statment.setBigDecimal(57, nfe_item.getDespesas_aduaneiras());     
            this.statment.setBigDecimal(58, nfe_item.getValor_adicional_frete());
            this.statment.setBigDecimal(59, nfe_item.getVtottrib());
            this.statment.setBigDecimal(60, nfe_item.getVtotibpt());
            // The affected-row count is ignored; reaching the next line means the statement ran
            // without an SQLException.
            this.statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            // The dialog text is the fixed insert-error message followed by the driver's own
            // message, so the user sees the underlying cause.
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(), Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            // Both fields are null-checked because on a fresh instance a failure in
            // ConexaoBanco.conexao() or prepareStatement leaves them unset. A failure while
            // closing gets its own connection-error dialog and does not change the method's return
            // value.
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }

        }
    }

    /**
     * Updates the row matched by CODIGO, CODIGO_EMPRESA and ITEM together. Those three columns are
     * absent from the SET list, so this method cannot move a row to another company or item
     * number. The SET list holds 58 values and the WHERE clause 3 more, 61 in all. If no row
     * matches, executeUpdate changes nothing and the method still returns true.
     */
    @Override
    public boolean alterar(NFE_ITEM nfe_item) {
        try {
            this.conexao = ConexaoBanco.conexao();
            String sql = "UPDATE NFE_ITEM SET CODIGO_NFE = ?, CODIGO_INTERNO = ?, CODIGO_PRODUTO = ?, CODIGO_CFOP = ?, QUANTIDADE = ?, PESO = ?, VLR_CUSTO = ?, VLR_UNITARIO = ?, VLR_PRODUTO = ?, VLR_DESCONTO = ?, VLR_DESPESA = ?, VLR_TOTAL = ?, STATUS = ?, DATA = ?, ICMS_CST = ?, ICMS_CSOSN = ?, REDBASE = ?, DIFERIMENTO = ?, ICMS_BC = ?, ICMS_PERC = ?, ICMS_PRED = ?, ICMS_VLR = ?, FCP_BC = ?, FCP_PERC = ?, FCP_VLR = ?, MVA = ?, REDBASEST = ?, ICMS_ST_BC = ?, ICMS_ST_PERC = ?, ICMS_ST_VLR = ?, FCP_ST_BC = ?, FCP_ST_PERC = ?, FCP_ST_VLR = ?, ICMS_ST_BC_RET = ?, ICMS_ST_PERC_RET = ?, ICMS_ST_VLR_RET = ?, FCP_ST_BC_RET = ?, FCP_ST_PERC_RET = ?, FCP_ST_VLR_RET = ?, PIS_BC = ?, PIS_PERC = ?, PIS_VLR = ?, PIS_CST = ?, COFINS_BC = ?, COFINS_PERC = ?, COFINS_VLR = ?, COFINS_CST = ?, IPI_BC = ?, IPI_PERC = ?, IPI_VLR = ?, IPI_CST = ?, II_BC = ?, II_VLR = ?, IOF_VLR = ?, DESPESAS_ADUANEIRAS = ?, VALOR_ADICIONAL_FRETE = ?, VTOTTRIB = ?, VTOTIBPT = ? WHERE (CODIGO = ?) AND (CODIGO_EMPRESA = ?) AND (ITEM = ?);";
            this.statment = this.conexao.prepareStatement(sql);

            // Positions here differ from inserir because CODIGO_EMPRESA and ITEM are missing from
            // SET. From QUANTIDADE onward, each position is the insert position minus 2:
            // QUANTIDADE is 7 in inserir and 5 here, and VTOTIBPT goes from 60 to 58.
            this.statment.setInt(1, nfe_item.getCodigo_nfe().getCodigo());
            this.statment.setString(2, nfe_item.getCodigo_interno());
            this.statment.setInt(3, nfe_item.getCodigo_produto().getCodigo());
            this.statment.setInt(4, nfe_item.getCodigo_cfop().getCodigo());            
            this.statment.setBigDecimal(5, nfe_item.getQuantidade());
            this.statment.setBigDecimal(6, nfe_item.getPeso()); 
            this.statment.setBigDecimal(7, nfe_item.getVlr_custo());           
            this.statment.setBigDecimal(8, nfe_item.getVlr_unitario());
            this.statment.setBigDecimal(9, nfe_item.getVlr_produto());
            this.statment.setBigDecimal(10, nfe_item.getVlr_desconto());
            this.statment.setBigDecimal(11, nfe_item.getVlr_despesa());
            this.statment.setBigDecimal(12, nfe_item.getVlr_total());
            // Same S/N encoding as inserir, so a row written by either method reads back the same
            // way.
            this.statment.setString(13, (nfe_item.isStatus() ? "S" : "N"));
            this.statment.setString(14, BibliotecaDatas.format(nfe_item.getData(), "yyyy-MM-dd HH:mm:ss"));
            this.statment.setString(15, nfe_item.getIcms_cst());
            this.statment.setString(16, nfe_item.getIcms_csosn());
            this.statment.setBigDecimal(17, nfe_item.getRedBase());
            this.statment.setBigDecimal(18, nfe_item.getDiferimento());
            this.statment.setBigDecimal(19, nfe_item.getIcms_bc());
            this.statment.setBigDecimal(20, nfe_item.getIcms_perc());
            this.statment.setBigDecimal(21, nfe_item.getIcms_pred());
            this.statment.setBigDecimal(22, nfe_item.getIcms_vlr());
            this.statment.setBigDecimal(23, nfe_item.getFcp_bc());
            this.statment.setBigDecimal(24, nfe_item.getFcp_perc());
            this.statment.setBigDecimal(25, nfe_item.getFcp_vlr());
            this.statment.setBigDecimal(26, nfe_item.getMva());
            this.statment.setBigDecimal(27, nfe_item.getRedBaseST());
            this.statment.setBigDecimal(28, nfe_item.getIcms_st_bc());
            this.statment.setBigDecimal(29, nfe_item.getIcms_st_perc());
            this.statment.setBigDecimal(30, nfe_item.getIcms_st_vlr());
            this.statment.setBigDecimal(31, nfe_item.getFcp_st_bc());
            this.statment.setBigDecimal(32, nfe_item.getFcp_st_perc());
            this.statment.setBigDecimal(33, nfe_item.getFcp_st_vlr());
            this.statment.setBigDecimal(34, nfe_item.getIcms_st_bc_ret());
            this.statment.setBigDecimal(35, nfe_item.getIcms_st_perc_ret());
            this.statment.setBigDecimal(36, nfe_item.getIcms_st_vlr_ret());
            this.statment.setBigDecimal(37, nfe_item.getFcp_st_bc_ret());
            this.statment.setBigDecimal(38, nfe_item.getFcp_st_perc_ret());
            this.statment.setBigDecimal(39, nfe_item.getFcp_st_vlr_ret());
            this.statment.setBigDecimal(40, nfe_item.getPis_bc());
            this.statment.setBigDecimal(41, nfe_item.getPis_perc());
            this.statment.setBigDecimal(42, nfe_item.getPis_vlr());
            this.statment.setString(43, nfe_item.getPis_cst());
            this.statment.setBigDecimal(44, nfe_item.getCofins_bc());
            this.statment.setBigDecimal(45, nfe_item.getCofins_perc());
            this.statment.setBigDecimal(46, nfe_item.getCofins_vlr());
            this.statment.setString(47, nfe_item.getCofins_cst());
            this.statment.setBigDecimal(48, nfe_item.getIpi_bc());
            this.statment.setBigDecimal(49, nfe_item.getIpi_perc());
            this.statment.setBigDecimal(50, nfe_item.getIpi_vlr());
            this.statment.setString(51, nfe_item.getIpi_cst());
            this.statment.setBigDecimal(52, nfe_item.getIi_bc());
            this.statment.setBigDecimal(53, nfe_item.getIi_vlr());
            this.statment.setBigDecimal(54, nfe_item.getIof_vlr());
            this.statment.setBigDecimal(55, nfe_item.getDespesas_aduaneiras());
            this.statment.setBigDecimal(56, nfe_item.getValor_adicional_frete());
            this.statment.setBigDecimal(57, nfe_item.getVtottrib());
            this.statment.setBigDecimal(58, nfe_item.getVtotibpt());
            // The key binds last, in WHERE order. For an item with codigo 10, empresa 1 and item
            // 3, positions 59, 60 and 61 get 10, 1 and 3.
            this.statment.setInt(59, nfe_item.getCodigo());
            this.statment.setInt(60, nfe_item.getCodigo_empresa().getCodigo());
            this.statment.setInt(61, nfe_item.getItem());
            this.statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(), Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }

        }
    }
    

    /**
     * Removes an item by CODIGO.
     */
    public boolean excluir(String codigo) {
        // The key arrives as a String and is bound with setString, as in the other lookups by code
        // in this class. True means the DELETE ran, not that a row existed: an unknown code
        // deletes nothing and still returns true.
        try {
            this.conexao = ConexaoBanco.conexao();
            String sql = "DELETE FROM NFE_ITEM WHERE (CODIGO = ?);";
            this.statment = this.conexao.prepareStatement(sql);

            this.statment.setString(1, codigo);
            this.statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(), Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }

        }
    }

    /**
     * Returns every row ordered by CODIGO, but each bean carries only codigo, item and the
     * product. All other fields keep whatever the NFE_ITEM constructor sets, so call get or
     * getListaItens when values or taxes are needed. No rows, or an error before the first row,
     * give an empty list.
     */
    public List<NFE_ITEM> listar() {
        List<NFE_ITEM> lista = new ArrayList<>();
        try {
            this.conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_ITEM ORDER BY CODIGO;";
            this.statment = this.conexao.prepareStatement(sql);
            ResultSet rs = this.statment.executeQuery();

            while (rs.next()) {
                NFE_ITEM item = new NFE_ITEM();
                // Column labels are lower-case here and upper-case elsewhere. JDBC column-label
                // lookup ignores case, so both reach the same columns.
                item.setCodigo(rs.getInt("codigo"));
                item.setItem(rs.getInt("item"));
                // Each row builds a new ProdutoDAO, with its own ProdutoEstoqueDAO, and resolves
                // the product code stored in the row into a full product bean.
                item.setCodigo_produto(new ProdutoDAO(new ProdutoEstoqueDAO()).get(rs.getString("codigo_produto")));
                lista.add(item);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Returned after finally, so an error partway through the loop yields the rows already
        // added rather than an empty list.
        return lista;
    }

    /**
     * Loads one fully populated item by CODIGO, resolving all four foreign keys through their
     * DAOs. Returns null when no row matches or when an SQL or driver error occurred; the caller
     * cannot tell these apart except by the dialog.
     */
    @Override
    public NFE_ITEM get(String codigo) {
        try {
            this.conexao = ConexaoBanco.conexao();
            // There is no ORDER BY, and only the first returned row is used.
            String sql = "SELECT * FROM NFE_ITEM " + "WHERE CODIGO = ?";
            this.statment = this.conexao.prepareStatement(sql);
            this.statment.setString(1, codigo);   
            ResultSet rs = this.statment.executeQuery();

            if (rs.next()) {          
                NFE_ITEM nfe_item = new NFE_ITEM();
                            
                NFeDAO nfeDAO = new NFeDAO();
                // The company is fetched at once by its code; the NFe, product and CFOP are
                // fetched below as their setters run. Each of these is a separate lookup through
                // its own DAO.
                Empresa empresa = new EmpresaDAO().get(rs.getString("CODIGO_EMPRESA"));
                ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO()); 
                CfopDAO cfopDAO = new CfopDAO();
                        
                nfe_item.setCodigo(rs.getInt("CODIGO"));
                nfe_item.setCodigo_nfe(nfeDAO.get(rs.getString("CODIGO_NFE")));
                nfe_item.setCodigo_interno(rs.getString("CODIGO_INTERNO"));
                nfe_item.setCodigo_empresa(empresa);
                nfe_item.setCodigo_produto(produtoDAO.get(rs.getString("CODIGO_PRODUTO")));
                nfe_item.setCodigo_cfop(cfopDAO.get(rs.getString("CODIGO_CFOP")));
                nfe_item.setItem(rs.getInt("ITEM"));
                nfe_item.setQuantidade(rs.getBigDecimal("QUANTIDADE"));  
                nfe_item.setPeso(rs.getBigDecimal("PESO"));
                nfe_item.setVlr_custo(rs.getBigDecimal("VLR_CUSTO"));               
                nfe_item.setVlr_unitario(rs.getBigDecimal("VLR_UNITARIO"));  
                nfe_item.setVlr_produto(rs.getBigDecimal("VLR_PRODUTO"));
                nfe_item.setVlr_desconto(rs.getBigDecimal("VLR_DESCONTO"));                
                nfe_item.setVlr_despesa(rs.getBigDecimal("VLR_DESPESA"));
                nfe_item.setVlr_total(rs.getBigDecimal("VLR_TOTAL"));                
                // STATUS must not be NULL: a NULL gives a NullPointerException here, which the
                // catch does not handle. Any value other than S reads as false.
                nfe_item.setStatus(rs.getString("STATUS").equals("S"));
                // A NULL DATA stays null. Otherwise only the first 19 characters are parsed, which
                // drops any trailing fraction such as ".0" that the driver adds when rendering a
                // timestamp as text. A value shorter than 19 characters makes substring throw
                // StringIndexOutOfBoundsException.
                nfe_item.setData(rs.getString("DATA") != null ? BibliotecaDatas.parse(rs.getString("DATA").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_item.setIcms_cst(rs.getString("ICMS_CST"));    
                nfe_item.setIcms_csosn(rs.getString("ICMS_CSOSN"));    
                nfe_item.setRedBase(rs.getBigDecimal("REDBASE"));  
                nfe_item.setDiferimento(rs.getBigDecimal("DIFERIMENTO"));
                nfe_item.setIcms_bc(rs.getBigDecimal("ICMS_BC"));                
                nfe_item.setIcms_perc(rs.getBigDecimal("ICMS_PERC"));
                nfe_item.setIcms_pred(rs.getBigDecimal("ICMS_PRED"));                
                nfe_item.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe_item.setFcp_bc(rs.getBigDecimal("FCP_BC"));                
                nfe_item.setFcp_perc(rs.getBigDecimal("FCP_PERC"));
                nfe_item.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));                
                nfe_item.setMva(rs.getBigDecimal("MVA"));
                nfe_item.setRedBaseST(rs.getBigDecimal("REDBASEST"));                
                nfe_item.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe_item.setIcms_st_perc(rs.getBigDecimal("ICMS_ST_PERC"));                
                nfe_item.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe_item.setFcp_st_bc(rs.getBigDecimal("FCP_ST_BC"));                
                nfe_item.setFcp_st_perc(rs.getBigDecimal("FCP_ST_PERC"));
                nfe_item.setFcp_st_vlr(rs.getBigDecimal("FCP_ST_VLR"));                
                nfe_item.setIcms_st_bc_ret(rs.getBigDecimal("ICMS_ST_BC_RET"));
                nfe_item.setIcms_st_perc_ret(rs.getBigDecimal("ICMS_ST_PERC_RET"));                
                nfe_item.setIcms_st_vlr_ret(rs.getBigDecimal("ICMS_ST_VLR_RET"));
                nfe_item.setFcp_st_bc_ret(rs.getBigDecimal("FCP_ST_BC_RET"));                
                nfe_item.setFcp_st_perc_ret(rs.getBigDecimal("FCP_ST_PERC_RET"));
                nfe_item.setFcp_st_vlr_ret(rs.getBigDecimal("FCP_ST_VLR_RET"));                
                nfe_item.setPis_bc(rs.getBigDecimal("PIS_BC"));
                nfe_item.setPis_perc(rs.getBigDecimal("PIS_PERC"));                
                nfe_item.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe_item.setPis_cst(rs.getString("PIS_CST"));
                nfe_item.setCofins_bc(rs.getBigDecimal("COFINS_BC"));                
                nfe_item.setCofins_perc(rs.getBigDecimal("COFINS_PERC"));
                nfe_item.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));                
                nfe_item.setCofins_cst(rs.getString("COFINS_CST"));
                nfe_item.setIpi_bc(rs.getBigDecimal("IPI_BC"));                
                nfe_item.setIpi_perc(rs.getBigDecimal("IPI_PERC"));
                nfe_item.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));                
                nfe_item.setIpi_cst(rs.getString("IPI_CST"));
                nfe_item.setIi_bc(rs.getBigDecimal("II_BC"));                
                nfe_item.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe_item.setIof_vlr(rs.getBigDecimal("IOF_VLR"));                
                nfe_item.setDespesas_aduaneiras(rs.getBigDecimal("DESPESAS_ADUANEIRAS"));
                nfe_item.setValor_adicional_frete(rs.getBigDecimal("VALOR_ADICIONAL_FRETE"));
                nfe_item.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe_item.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                // Returning inside try still runs the finally block, so the connection is closed
                // before the caller receives the bean.
                return nfe_item;
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Reached when no row matched or an exception was handled above.
        return null;
    }
    
    /**
     * Same shallow beans as listar (codigo, item, product) but restricted to rows whose CODIGO
     * equals the argument. One ProdutoDAO is created before the loop and reused for every row.
     * With an equality filter on CODIGO, the ORDER BY adds no ordering among the matched rows.
     */
    public List<NFE_ITEM> listarFiltro(String codigo) {
        List<NFE_ITEM> lista = new ArrayList<>();
        try {
            this.conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_ITEM WHERE CODIGO = ? ORDER BY CODIGO;";
            this.statment = this.conexao.prepareStatement(sql);
            ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
            
            this.statment.setString(1, codigo);
            
            // An unknown code returns an empty list rather than null, unlike get.
            ResultSet rs = this.statment.executeQuery();

            while (rs.next()) {
                NFE_ITEM item = new NFE_ITEM();
                item.setCodigo(rs.getInt("codigo"));
                item.setItem(rs.getInt("item"));
                item.setCodigo_produto(produtoDAO.get(rs.getString("codigo_produto")));
                lista.add(item);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }
    
    /**
     * Shallow beans (codigo, item, product) for all items of one NFe, ordered by CODIGO. The NFe
     * code is bound as text. For fully populated items of the same NFe, use getListaItens.
     */
    public List<NFE_ITEM> listarItensPorNFe(String codigo_nfe) {
        List<NFE_ITEM> lista = new ArrayList<>();
        try {
            this.conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_ITEM WHERE CODIGO_NFE = ? ORDER BY CODIGO;";
            this.statment = this.conexao.prepareStatement(sql);
            ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
            
            this.statment.setString(1, codigo_nfe);
            
            ResultSet rs = this.statment.executeQuery();

            // Each row costs one extra product lookup through the shared ProdutoDAO.
            while (rs.next()) {
                NFE_ITEM item = new NFE_ITEM();
                item.setCodigo(rs.getInt("codigo"));
                item.setItem(rs.getInt("item"));
                item.setCodigo_produto(produtoDAO.get(rs.getString("codigo_produto")));
                lista.add(item);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }
    
    /**
     * Fully populated items for one NFe, with the same per-column mapping as get but over all
     * matching rows. There is no ORDER BY, so the order is whatever the database returns. An NFe
     * with no items, or an error before the first row, gives an empty list.
     */
    public List<NFE_ITEM> getListaItens(String codigo_nfe) {
        List<NFE_ITEM> lista = new ArrayList<>();
        try {
            this.conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_ITEM WHERE CODIGO_NFE = ?";
            this.statment = this.conexao.prepareStatement(sql);
            this.statment.setString(1, codigo_nfe); 
            ResultSet rs = this.statment.executeQuery();
            NFE_ITEM nfe_item;

            // The four lookup DAOs are created once before the loop and reused for every row,
            // instead of being built per row.
            NFeDAO nfeDAO = new NFeDAO();
            EmpresaDAO empresaDAO = new EmpresaDAO();
            ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO()); 
            CfopDAO cfopDAO = new CfopDAO();

            while (rs.next()) {          
                nfe_item = new NFE_ITEM();
                        
                nfe_item.setCodigo(rs.getInt("CODIGO"));
                // Every row here has the CODIGO_NFE equal to the argument, so this lookup repeats
                // the same NFe key once per item. With 5 items, NFeDAO.get runs 5 times for one
                // NFe.
                nfe_item.setCodigo_nfe(nfeDAO.get(rs.getString("CODIGO_NFE")));
                nfe_item.setCodigo_interno(rs.getString("CODIGO_INTERNO"));
                // The company is resolved per row from the row's own CODIGO_EMPRESA, unlike get,
                // which fetches it once before its setters.
                nfe_item.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                nfe_item.setCodigo_produto(produtoDAO.get(rs.getString("CODIGO_PRODUTO")));
                nfe_item.setCodigo_cfop(cfopDAO.get(rs.getString("CODIGO_CFOP")));
                nfe_item.setItem(rs.getInt("ITEM"));
                nfe_item.setQuantidade(rs.getBigDecimal("QUANTIDADE")); 
                nfe_item.setPeso(rs.getBigDecimal("PESO"));
                nfe_item.setVlr_custo(rs.getBigDecimal("VLR_CUSTO"));            
                nfe_item.setVlr_unitario(rs.getBigDecimal("VLR_UNITARIO"));  
                nfe_item.setVlr_produto(rs.getBigDecimal("VLR_PRODUTO"));
                nfe_item.setVlr_desconto(rs.getBigDecimal("VLR_DESCONTO"));                
                nfe_item.setVlr_despesa(rs.getBigDecimal("VLR_DESPESA"));
                nfe_item.setVlr_total(rs.getBigDecimal("VLR_TOTAL"));                
                // Same decoding as get: a NULL STATUS throws NullPointerException, and any value
                // other than S reads as false.
                nfe_item.setStatus(rs.getString("STATUS").equals("S"));
                // DATA uses the same 19-character cut and pattern as get, so a NULL stays null and
                // a shorter value throws.
                nfe_item.setData(rs.getString("DATA") != null ? BibliotecaDatas.parse(rs.getString("DATA").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                nfe_item.setIcms_cst(rs.getString("ICMS_CST"));
                nfe_item.setIcms_csosn(rs.getString("ICMS_CSOSN"));  
                nfe_item.setRedBase(rs.getBigDecimal("REDBASE")); 
                nfe_item.setDiferimento(rs.getBigDecimal("DIFERIMENTO"));
                nfe_item.setIcms_bc(rs.getBigDecimal("ICMS_BC"));                
                nfe_item.setIcms_perc(rs.getBigDecimal("ICMS_PERC"));
                nfe_item.setIcms_pred(rs.getBigDecimal("ICMS_PRED"));                
                nfe_item.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe_item.setFcp_bc(rs.getBigDecimal("FCP_BC"));                
                nfe_item.setFcp_perc(rs.getBigDecimal("FCP_PERC"));
                nfe_item.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));                
                nfe_item.setMva(rs.getBigDecimal("MVA"));
                nfe_item.setRedBaseST(rs.getBigDecimal("REDBASEST"));                
                nfe_item.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe_item.setIcms_st_perc(rs.getBigDecimal("ICMS_ST_PERC"));                
                nfe_item.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe_item.setFcp_st_bc(rs.getBigDecimal("FCP_ST_BC"));                
                nfe_item.setFcp_st_perc(rs.getBigDecimal("FCP_ST_PERC"));
                nfe_item.setFcp_st_vlr(rs.getBigDecimal("FCP_ST_VLR"));                
                nfe_item.setIcms_st_bc_ret(rs.getBigDecimal("ICMS_ST_BC_RET"));
                nfe_item.setIcms_st_perc_ret(rs.getBigDecimal("ICMS_ST_PERC_RET"));                
                nfe_item.setIcms_st_vlr_ret(rs.getBigDecimal("ICMS_ST_VLR_RET"));
                nfe_item.setFcp_st_bc_ret(rs.getBigDecimal("FCP_ST_BC_RET"));                
                nfe_item.setFcp_st_perc_ret(rs.getBigDecimal("FCP_ST_PERC_RET"));
                nfe_item.setFcp_st_vlr_ret(rs.getBigDecimal("FCP_ST_VLR_RET"));                
                nfe_item.setPis_bc(rs.getBigDecimal("PIS_BC"));
                nfe_item.setPis_perc(rs.getBigDecimal("PIS_PERC"));                
                nfe_item.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe_item.setPis_cst(rs.getString("PIS_CST"));
                nfe_item.setCofins_bc(rs.getBigDecimal("COFINS_BC"));                
                nfe_item.setCofins_perc(rs.getBigDecimal("COFINS_PERC"));
                nfe_item.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));                
                nfe_item.setCofins_cst(rs.getString("COFINS_CST"));
                nfe_item.setIpi_bc(rs.getBigDecimal("IPI_BC"));                
                nfe_item.setIpi_perc(rs.getBigDecimal("IPI_PERC"));
                nfe_item.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));                
                nfe_item.setIpi_cst(rs.getString("IPI_CST"));
                nfe_item.setIi_bc(rs.getBigDecimal("II_BC"));                
                nfe_item.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe_item.setIof_vlr(rs.getBigDecimal("IOF_VLR"));                
                nfe_item.setDespesas_aduaneiras(rs.getBigDecimal("DESPESAS_ADUANEIRAS"));
                nfe_item.setValor_adicional_frete(rs.getBigDecimal("VALOR_ADICIONAL_FRETE"));
                nfe_item.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe_item.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                // A bean joins the list only after every column is read. If an exception stops a
                // row midway, that row is left out, and the rows before it are still returned.
                lista.add(nfe_item);
            }
        } catch (ClassNotFoundException | SQLException ex) {
           ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
              ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }
    
    /**
     * Deletes every item whose CODIGO_NFE equals the argument, whether there are zero, one or
     * many. Returns true whenever the DELETE runs, including when no item existed, and false after
     * the error dialog.
     */
    public boolean excluirItensPorNFe(String codigo) {
        try {
            this.conexao = ConexaoBanco.conexao();
            String sql = "DELETE FROM NFE_ITEM WHERE (CODIGO_NFE = ?);";
            this.statment = this.conexao.prepareStatement(sql);

            this.statment.setString(1, codigo);
            this.statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(), Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }

        }
    }
    
    /**
     * Returns the highest CODIGO in the table, for example to learn the key just assigned by
     * inserir. The result is 0 in three cases: an empty table (MAX gives SQL NULL, which getInt
     * turns into 0), an error, or the starting value of id.
     */
    public int getUltimoCodigo() {
        int id = 0;
        try {
            this.conexao = ConexaoBanco.conexao();
            // The aggregate has no alias, so the column is read by the label MAX below; the
            // database must name the unaliased column that way.
            String sql = "SELECT MAX(CODIGO) FROM NFE_ITEM;";
            this.statment = this.conexao.prepareStatement(sql);
            ResultSet rs = this.statment.executeQuery();

            // MAX without GROUP BY returns exactly one row, so this loop runs once and id ends up
            // with that row's value.
            while (rs.next()) {
                id = rs.getInt("MAX");
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                //fecha a conexão com o banco e libera o banco de dados
                if (this.conexao != null) this.conexao.close();
                // As in the other methods, the statement is closed after the connection, and each
                // close is null-checked.
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Callers cannot tell an empty table from a failed query here; both return 0, and only the
        // failure shows a dialog.
        return id;
    }
}
