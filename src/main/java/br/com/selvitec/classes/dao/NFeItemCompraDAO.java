/*
 * Reads and writes purchase-note item rows in the NFE_ITEM_COMPRA table through JDBC, and turns
 * them into beans or into NF-e item elements. Every public method opens its own connection from
 * ConexaoBanco into the shared conexao field, prepares one statement into statment, and closes
 * both in its finally block, so those fields only hold the resources of the call in progress.
 * Failures are not thrown to the caller. Each catch shows an error view through ErrorController,
 * and the method returns false, null or the list built so far. The full loaders resolve foreign
 * keys through other DAOs, while getAllProd builds JAXB NF-e Det elements and hands the ICMS group
 * to getICMS, which reads from the row the loop is on.
 */
package br.com.selvitec.classes.dao;

import br.com.biblioteca.BibliotecaDatas;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.envinfe.ObjectFactory;
import br.com.selvitec.envinfe.TIpi;
import br.com.selvitec.envinfe.TNFe;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.configuracao.ConexaoBanco;
import br.com.ixtarex.classes.dao.CfopDAO;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.classes.dao.EmpresaDAO;
import br.com.ixtarex.classes.dao.ProdutoDAO;
import br.com.ixtarex.classes.dao.ProdutoEstoqueDAO;
import br.com.ixtarex.classes.dao.UnidadeMedidaDAO;
import br.com.ixtarex.classes.error.ErrorController;
import br.com.ixtarex.classes.interfaces.DAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the DAO contract for NFE_ITEM_COMPRA. A row is keyed in alterar by supplier, note
 * number, series, company and item, while excluir, get and listarFiltro select by a separate
 * CODIGO column.
 */
public class NFeItemCompraDAO implements DAO<NFE_ITEM_COMPRA> {
    
    /**
     * Connection for the call in progress. Each method assigns it anew from ConexaoBanco and
     * closes it in finally, so it is never reused between calls.
     */
    private Connection conexao;
    /**
     * Statement of the call in progress, overwritten by each method and closed in finally together
     * with conexao.
     */
    private PreparedStatement statment;

    /**
     * Inserts one item row and returns true once executeUpdate finishes. On ClassNotFoundException
     * or SQLException it shows the insert error view and returns false. The related objects
     * (unidade, fornecedor, empresa, produto, cfop) must be non-null, because their getCodigo
     * values are read to fill the foreign-key columns.
     */
    @Override
    public boolean inserir(NFE_ITEM_COMPRA nfe_item_compra) {
        try {
            conexao = ConexaoBanco.conexao();
            // The 63 column names and the 63 placeholders must stay in the same order as the setX
            // calls below. Adding a column means adding a name, a "?" and a setter at the matching
            // index, or every later parameter shifts onto the wrong column.
            String sql = "INSERT INTO NFE_ITEM_COMPRA (CODIGO_UNIDADE, CODIGO_FORNECEDOR, NUMERO_NFE, SERIE_NFE, QUANTIDADE_CAIXA, "
                    + "CODIGO_EMPRESA, CODIGO_PRODUTO, CODIGO_CFOP, ITEM, QUANTIDADE, PESO, VLR_CUSTO, VLR_UNITARIO, VLR_PRODUTO, VLR_DESCONTO, "
                    + "VLR_DESPESA, VLR_TOTAL, STATUS, DATA, ICMS_CST, ICMS_CSOSN, REDBASE, DIFERIMENTO, ICMS_BC, ICMS_PERC, ICMS_PRED, ICMS_VLR, "
                    + "FCP_BC, FCP_PERC, FCP_VLR, MVA, REDBASEST, ICMS_ST_BC, ICMS_ST_PERC, ICMS_ST_VLR, FCP_ST_BC, FCP_ST_PERC, FCP_ST_VLR, "
                    + "ICMS_ST_BC_RET, ICMS_ST_PERC_RET, "
                    + "ICMS_ST_VLR_RET, FCP_ST_BC_RET, "
                    + "FCP_ST_PERC_RET, FCP_ST_VLR_RET, "
                    + "PIS_BC, PIS_PERC, PIS_VLR, PIS_CST, "
                    + "COFINS_BC, COFINS_PERC, COFINS_VLR, COFINS_CST, "
                    + "IPI_BC, IPI_PERC, IPI_VLR, IPI_CST, "
                    + "II_BC, II_VLR, IOF_VLR, DESPESAS_ADUANEIRAS, VALOR_ADICIONAL_FRETE, VTOTTRIB, VTOTIBPT) VALUES ("
                    
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, "
                    + "?, ?, ?, ?, "
                    + "?, ?, ?, ?, "
                    + "?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?);";
            
            // Parameters 1 to 9 carry the key and reference columns: unit, supplier, note number,
            // series, box quantity, company, product, CFOP and item position. The values and taxes
            // follow from 10 on.
            statment = conexao.prepareStatement(sql);
            statment.setInt(1, nfe_item_compra.getCodigo_unidade().getCodigo());
            statment.setInt(2, nfe_item_compra.getCodigo_fornecedor().getCodigo());
            // The note number is bound as a BigDecimal here. The list queries later in this class
            // bind NUMERO_NFE as a string instead.
            statment.setBigDecimal(3, nfe_item_compra.getNumero_nfe());            
            statment.setString(4, nfe_item_compra.getSerie_nfe());            
            
            statment.setBigDecimal(5, nfe_item_compra.getQuantidade_caixa());
            statment.setInt(6, nfe_item_compra.getCodigo_empresa().getCodigo());
            statment.setInt(7, nfe_item_compra.getCodigo_produto().getCodigo());
            statment.setInt(8, nfe_item_compra.getCodigo_cfop().getCodigo());
            statment.setInt(9, nfe_item_compra.getItem());
            statment.setBigDecimal(10, nfe_item_compra.getQuantidade());
            statment.setBigDecimal(11, nfe_item_compra.getPeso());
            statment.setBigDecimal(12, nfe_item_compra.getVlr_custo());
            statment.setBigDecimal(13, nfe_item_compra.getVlr_unitario());
            statment.setBigDecimal(14, nfe_item_compra.getVlr_produto());
            statment.setBigDecimal(15, nfe_item_compra.getVlr_desconto());
            statment.setBigDecimal(16, nfe_item_compra.getVlr_despesa());
            statment.setBigDecimal(17, nfe_item_compra.getVlr_total());
            // The boolean status is stored as a one-letter flag, "S" for true and "N" for false.
            // The loaders turn only "S" back into true.
            statment.setString(18, (nfe_item_compra.isStatus()) ? "S" : "N");
            // The date is written as text in the pattern yyyy-MM-dd HH:mm:ss. The loaders read
            // back exactly these first 19 characters with the same pattern, so both places must
            // change together.
            statment.setString(19, BibliotecaDatas.format(nfe_item_compra.getData(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(20, nfe_item_compra.getIcms_cst());
            statment.setString(21, nfe_item_compra.getIcms_csosn());
            statment.setBigDecimal(22, nfe_item_compra.getRedBase());
            statment.setBigDecimal(23, nfe_item_compra.getDiferimento());
            statment.setBigDecimal(24, nfe_item_compra.getIcms_bc());
            statment.setBigDecimal(25, nfe_item_compra.getIcms_perc());
            statment.setBigDecimal(26, nfe_item_compra.getIcms_pred());
            statment.setBigDecimal(27, nfe_item_compra.getIcms_vlr());
            statment.setBigDecimal(28, nfe_item_compra.getFcp_bc());
            statment.setBigDecimal(29, nfe_item_compra.getFcp_perc());
            statment.setBigDecimal(30, nfe_item_compra.getFcp_vlr());
            statment.setBigDecimal(31, nfe_item_compra.getMva());
            statment.setBigDecimal(32, nfe_item_compra.getRedBaseST());
            statment.setBigDecimal(33, nfe_item_compra.getIcms_st_bc());
            statment.setBigDecimal(34, nfe_item_compra.getIcms_st_perc());
            statment.setBigDecimal(35, nfe_item_compra.getIcms_st_vlr());
            statment.setBigDecimal(36, nfe_item_compra.getFcp_st_bc());
            statment.setBigDecimal(37, nfe_item_compra.getFcp_st_perc());
            statment.setBigDecimal(38, nfe_item_compra.getFcp_st_vlr());
            statment.setBigDecimal(39, nfe_item_compra.getIcms_st_bc_ret());
            statment.setBigDecimal(40, nfe_item_compra.getIcms_st_perc_ret());
            statment.setBigDecimal(41, nfe_item_compra.getIcms_st_vlr_ret());
            statment.setBigDecimal(42, nfe_item_compra.getFcp_st_bc_ret());
            statment.setBigDecimal(43, nfe_item_compra.getFcp_st_perc_ret());
            statment.setBigDecimal(44, nfe_item_compra.getFcp_st_vlr_ret());
            
            // Parameters 45 to 63 cover PIS, COFINS, IPI (base, rate, value, CST), import tax,
            // IOF, customs expenses, additional freight and the two total-tax fields, in the order
            // of the column list.
            statment.setBigDecimal(45, nfe_item_compra.getPis_bc());
            statment.setBigDecimal(46, nfe_item_compra.getPis_perc());
            statment.setBigDecimal(47, nfe_item_compra.getPis_vlr());
            statment.setString(48, nfe_item_compra.getPis_cst());
            statment.setBigDecimal(49, nfe_item_compra.getCofins_bc());
            statment.setBigDecimal(50, nfe_item_compra.getCofins_perc());
            statment.setBigDecimal(51, nfe_item_compra.getCofins_vlr());
            statment.setString(52, nfe_item_compra.getCofins_cst());
            statment.setBigDecimal(53, nfe_item_compra.getIpi_bc());
            statment.setBigDecimal(54, nfe_item_compra.getIpi_perc());
            statment.setBigDecimal(55, nfe_item_compra.getIpi_vlr());
            statment.setString(56, nfe_item_compra.getIpi_cst());
            statment.setBigDecimal(57, nfe_item_compra.getIi_bc());
            statment.setBigDecimal(58, nfe_item_compra.getIi_vlr());
            statment.setBigDecimal(59, nfe_item_compra.getIof_vlr());
            
            statment.setBigDecimal(60, nfe_item_compra.getDespesas_aduaneiras());
            statment.setBigDecimal(61, nfe_item_compra.getValor_adicional_frete());
            
            statment.setBigDecimal(62, nfe_item_compra.getVtottrib());
            statment.setBigDecimal(63, nfe_item_compra.getVtotibpt());
            
            // The affected-row count is not checked, so true means only that no exception was
            // raised.
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            // The driver message is appended to the fixed insert-error text, so the user sees the
            // database cause in the error view.
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(), Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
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

    /**
     * Updates every non-key column of one item row, found by supplier, note number, series,
     * company and item. Those five key columns are only bound in the WHERE clause, so this method
     * cannot move an item to another note or position. It returns true after executeUpdate even
     * when no row matched.
     */
    @Override
    public boolean alterar(NFE_ITEM_COMPRA nfe_item_compra) {
        try {
            conexao = ConexaoBanco.conexao();
            // The SET list has 58 placeholders and the WHERE clause 5 more. Their order must match
            // setter indices 1 to 58 for values and 59 to 63 for the key.
            String sql = "UPDATE NFE_ITEM_COMPRA SET CODIGO_UNIDADE = ?, QUANTIDADE_CAIXA = ?, CODIGO_PRODUTO = ?, CODIGO_CFOP = ?, QUANTIDADE = ?, "
                    + "PESO = ?, VLR_CUSTO = ?, VLR_UNITARIO = ?, VLR_PRODUTO = ?, "
                    + "VLR_DESCONTO = ?, VLR_DESPESA = ?, VLR_TOTAL = ?, STATUS = ?, DATA = ?, "
                    + "ICMS_CST = ?, ICMS_CSOSN = ?, REDBASE = ?, DIFERIMENTO = ?, ICMS_BC = ?, "
                    + "ICMS_PERC = ?, ICMS_PRED = ?, ICMS_VLR = ?, FCP_BC = ?, FCP_PERC = ?, FCP_VLR = ?, MVA = ?, "
                    + "REDBASEST = ?, ICMS_ST_BC = ?, ICMS_ST_PERC = ?, ICMS_ST_VLR = ?, FCP_ST_BC = ?, FCP_ST_PERC = ?, FCP_ST_VLR = ?, "
                    + "ICMS_ST_BC_RET = ?, ICMS_ST_PERC_RET = ?, "
                    + "ICMS_ST_VLR_RET = ?, FCP_ST_BC_RET = ?, FCP_ST_PERC_RET = ?, FCP_ST_VLR_RET = ?, "
                    + "PIS_BC = ?, PIS_PERC = ?, PIS_VLR = ?, PIS_CST = ?, "
                    + "COFINS_BC = ?, COFINS_PERC = ?, COFINS_VLR = ?, COFINS_CST = ?, "
                    + "IPI_BC = ?, IPI_PERC = ?, IPI_VLR = ?, IPI_CST = ?, "
                    + "II_BC = ?, II_VLR = ?, IOF_VLR = ?, DESPESAS_ADUANEIRAS = ?, "
                    + "VALOR_ADICIONAL_FRETE = ?, VTOTTRIB = ?, VTOTIBPT = ? WHERE (CODIGO_FORNECEDOR = ?) AND (NUMERO_NFE = ?)"
                    + " AND (SERIE_NFE = ?) AND (CODIGO_EMPRESA = ?) AND (ITEM = ?);";
            statment = conexao.prepareStatement(sql);
            
            // Unlike inserir, the update starts at the unit and skips supplier, number, series and
            // company. Index 2 is therefore the box quantity, not the supplier.
            statment.setInt(1, nfe_item_compra.getCodigo_unidade().getCodigo());            
            
            statment.setBigDecimal(2, nfe_item_compra.getQuantidade_caixa());            
            statment.setInt(3, nfe_item_compra.getCodigo_produto().getCodigo());
            statment.setInt(4, nfe_item_compra.getCodigo_cfop().getCodigo());            
            statment.setBigDecimal(5, nfe_item_compra.getQuantidade());
            statment.setBigDecimal(6, nfe_item_compra.getPeso());
            statment.setBigDecimal(7, nfe_item_compra.getVlr_custo());
            statment.setBigDecimal(8, nfe_item_compra.getVlr_unitario());
            statment.setBigDecimal(9, nfe_item_compra.getVlr_produto());
            statment.setBigDecimal(10, nfe_item_compra.getVlr_desconto());
            statment.setBigDecimal(11, nfe_item_compra.getVlr_despesa());
            statment.setBigDecimal(12, nfe_item_compra.getVlr_total());
            // The same "S"/"N" mapping as in inserir keeps the flag readable by the loaders.
            statment.setString(13, (nfe_item_compra.isStatus()) ? "S" : "N");
            // The same text date format as in inserir. get and listarPorNumeroNfe parse it back by
            // taking the first 19 characters.
            statment.setString(14, BibliotecaDatas.format(nfe_item_compra.getData(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(15, nfe_item_compra.getIcms_cst());
            statment.setString(16, nfe_item_compra.getIcms_csosn());
            statment.setBigDecimal(17, nfe_item_compra.getRedBase());
            statment.setBigDecimal(18, nfe_item_compra.getDiferimento());
            statment.setBigDecimal(19, nfe_item_compra.getIcms_bc());
            statment.setBigDecimal(20, nfe_item_compra.getIcms_perc());
            statment.setBigDecimal(21, nfe_item_compra.getIcms_pred());
            statment.setBigDecimal(22, nfe_item_compra.getIcms_vlr());
            statment.setBigDecimal(23, nfe_item_compra.getFcp_bc());
            statment.setBigDecimal(24, nfe_item_compra.getFcp_perc());
            statment.setBigDecimal(25, nfe_item_compra.getFcp_vlr());
            statment.setBigDecimal(26, nfe_item_compra.getMva());
            statment.setBigDecimal(27, nfe_item_compra.getRedBaseST());
            statment.setBigDecimal(28, nfe_item_compra.getIcms_st_bc());
            statment.setBigDecimal(29, nfe_item_compra.getIcms_st_perc());
            statment.setBigDecimal(30, nfe_item_compra.getIcms_st_vlr());
            statment.setBigDecimal(31, nfe_item_compra.getFcp_st_bc());
            statment.setBigDecimal(32, nfe_item_compra.getFcp_st_perc());
            statment.setBigDecimal(33, nfe_item_compra.getFcp_st_vlr());
            statment.setBigDecimal(34, nfe_item_compra.getIcms_st_bc_ret());
            statment.setBigDecimal(35, nfe_item_compra.getIcms_st_perc_ret());
            statment.setBigDecimal(36, nfe_item_compra.getIcms_st_vlr_ret());
            statment.setBigDecimal(37, nfe_item_compra.getFcp_st_bc_ret());
            statment.setBigDecimal(38, nfe_item_compra.getFcp_st_perc_ret());
            statment.setBigDecimal(39, nfe_item_compra.getFcp_st_vlr_ret());
            
            statment.setBigDecimal(40, nfe_item_compra.getPis_bc());
            statment.setBigDecimal(41, nfe_item_compra.getPis_perc());
            statment.setBigDecimal(42, nfe_item_compra.getPis_vlr());
            statment.setString(43, nfe_item_compra.getPis_cst());
            statment.setBigDecimal(44, nfe_item_compra.getCofins_bc());
            statment.setBigDecimal(45, nfe_item_compra.getCofins_perc());
            statment.setBigDecimal(46, nfe_item_compra.getCofins_vlr());
            statment.setString(47, nfe_item_compra.getCofins_cst());
            statment.setBigDecimal(48, nfe_item_compra.getIpi_bc());
            statment.setBigDecimal(49, nfe_item_compra.getIpi_perc());
            statment.setBigDecimal(50, nfe_item_compra.getIpi_vlr());
            statment.setString(51, nfe_item_compra.getIpi_cst());
            statment.setBigDecimal(52, nfe_item_compra.getIi_bc());
            statment.setBigDecimal(53, nfe_item_compra.getIi_vlr());
            statment.setBigDecimal(54, nfe_item_compra.getIof_vlr());
            
            statment.setBigDecimal(55, nfe_item_compra.getDespesas_aduaneiras());
            statment.setBigDecimal(56, nfe_item_compra.getValor_adicional_frete());
            
            statment.setBigDecimal(57, nfe_item_compra.getVtottrib());
            statment.setBigDecimal(58, nfe_item_compra.getVtotibpt());
            
            // The key values go last because the WHERE clause comes after the SET list in the SQL.
            // Here a supplier, number, series, company and item that match no row yield zero
            // updated rows with no error.
            statment.setInt(59, nfe_item_compra.getCodigo_fornecedor().getCodigo());
            statment.setBigDecimal(60, nfe_item_compra.getNumero_nfe());
            statment.setString(61, nfe_item_compra.getSerie_nfe());
            statment.setInt(62, nfe_item_compra.getCodigo_empresa().getCodigo());
            statment.setInt(63, nfe_item_compra.getItem());
            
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

    /**
     * Deletes by the CODIGO column, binding the code as a string. The affected-row count is
     * ignored, so an unknown code still returns true. Only a driver or SQL failure returns false.
     */
    public boolean excluir(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "DELETE FROM NFE_ITEM_COMPRA WHERE (CODIGO = ?);";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);            
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(), Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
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

    /**
     * Loads every row ordered by CODIGO, but fills only the item position and the product, looked
     * up through ProdutoDAO for each row. All other bean fields stay at their defaults.
     */
    public List<NFE_ITEM_COMPRA> listar() {
        List<NFE_ITEM_COMPRA> lista = new ArrayList();
        try {
            conexao = ConexaoBanco.conexao();
            // ProdutoDAO is built once before the loop and reused for every row. It is given its
            // own ProdutoEstoqueDAO, as in the other loaders.
            ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
            String sql = "SELECT * FROM NFE_ITEM_COMPRA ORDER BY CODIGO;";
            statment = conexao.prepareStatement(sql);
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                NFE_ITEM_COMPRA item = new NFE_ITEM_COMPRA();
                item.setItem(rs.getInt("item"));
                // The product code is read as a string and passed to ProdutoDAO.get, which opens
                // its own lookup per row.
                item.setCodigo_produto(produtoDAO.get(rs.getString("codigo_produto")));
                lista.add(item);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // After an error the list holds whatever rows were added before the failure, or is empty
        // if the query itself failed.
        return lista;
    }

    /**
     * Loads one full item by its CODIGO column, resolving company, unit, supplier, product and
     * CFOP through their DAOs. It returns null when no row matches and also when a driver or SQL
     * error occurs. The return inside the if still passes through finally, so the connection is
     * closed before the bean reaches the caller.
     */
    @Override
    public NFE_ITEM_COMPRA get(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_ITEM_COMPRA WHERE CODIGO = ? ORDER BY CODIGO;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            
            // Only the first row is used. With ORDER BY CODIGO and an equality filter, any
            // duplicate codes would all sort alike, and only one is read.
            if(rs.next())
            {
                // The lookup DAOs are created only when a row exists, so a miss costs no extra
                // objects.
                EmpresaDAO empresaDAO = new EmpresaDAO();
                Empresa empresa = empresaDAO.get(rs.getString("CODIGO_EMPRESA"));
                UnidadeMedidaDAO unidadeMedidaDAO = new UnidadeMedidaDAO();
                ClienteDAO clienteDAO = new ClienteDAO();
                ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
                CfopDAO cfopDAO = new CfopDAO();
                
                NFE_ITEM_COMPRA nfe_item_compra = new NFE_ITEM_COMPRA();
                nfe_item_compra.setCodigo_unidade(unidadeMedidaDAO.get(rs.getString("CODIGO_UNIDADE")));
                // The supplier is read as an int and resolved through the client DAO's supplier
                // lookup, unlike the other references, which are passed as strings.
                nfe_item_compra.setCodigo_fornecedor(clienteDAO.getClienteFornecedorPorID(rs.getInt("CODIGO_FORNECEDOR")));
                nfe_item_compra.setNumero_nfe(rs.getBigDecimal("NUMERO_NFE"));
                nfe_item_compra.setSerie_nfe(rs.getString("SERIE_NFE"));
                nfe_item_compra.setQuantidade_caixa(rs.getBigDecimal("QUANTIDADE_CAIXA"));
                nfe_item_compra.setCodigo_empresa(empresa);
                nfe_item_compra.setCodigo_produto(produtoDAO.get(rs.getString("CODIGO_PRODUTO")));
                // The description and NCM are copied from the resolved product, so the product
                // must exist and have an NCM. A missing one would raise a NullPointerException,
                // which the catch below does not handle.
                nfe_item_compra.setProduto_descricao_nota(nfe_item_compra.getCodigo_produto().getDescricao());
                nfe_item_compra.setNCM(nfe_item_compra.getCodigo_produto().getNcm().getCodigoNcm());
                nfe_item_compra.setCodigo_cfop(cfopDAO.get(rs.getString("CODIGO_CFOP")));
                nfe_item_compra.setItem(rs.getInt("ITEM"));
                nfe_item_compra.setQuantidade(rs.getBigDecimal("QUANTIDADE"));
                nfe_item_compra.setPeso(rs.getBigDecimal("PESO"));
                nfe_item_compra.setVlr_custo(rs.getBigDecimal("VLR_CUSTO"));
                nfe_item_compra.setVlr_unitario(rs.getBigDecimal("VLR_UNITARIO"));
                nfe_item_compra.setVlr_produto(rs.getBigDecimal("VLR_PRODUTO"));
                nfe_item_compra.setVlr_desconto(rs.getBigDecimal("VLR_DESCONTO"));
                nfe_item_compra.setVlr_despesa(rs.getBigDecimal("VLR_DESPESA"));
                nfe_item_compra.setVlr_total(rs.getBigDecimal("VLR_TOTAL"));
                // STATUS must be non-null. Only "S" becomes true, and any other value, including
                // "N", becomes false.
                nfe_item_compra.setStatus(rs.getString("STATUS").equals("S"));
                // A null DATA gives a null date. Otherwise the first 19 characters are parsed with
                // the same pattern used for writing, so fractional seconds or a zone suffix
                // returned by the database are dropped. A stored text shorter than 19 characters
                // would throw StringIndexOutOfBoundsException.
                nfe_item_compra.setData((rs.getString("DATA")!=null)?BibliotecaDatas.parse(rs.getString("DATA").substring(0, 19), "yyyy-MM-dd HH:mm:ss"):null); 
                nfe_item_compra.setIcms_cst(rs.getString("ICMS_CST"));
                nfe_item_compra.setIcms_csosn(rs.getString("ICMS_CSOSN"));
                nfe_item_compra.setRedBase(rs.getBigDecimal("REDBASE"));
                nfe_item_compra.setDiferimento(rs.getBigDecimal("DIFERIMENTO"));
                nfe_item_compra.setIcms_bc(rs.getBigDecimal("ICMS_BC"));
                nfe_item_compra.setIcms_perc(rs.getBigDecimal("ICMS_PERC"));
                nfe_item_compra.setIcms_pred(rs.getBigDecimal("ICMS_PRED"));
                nfe_item_compra.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe_item_compra.setFcp_bc(rs.getBigDecimal("FCP_BC"));
                nfe_item_compra.setFcp_perc(rs.getBigDecimal("FCP_PERC"));
                nfe_item_compra.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));
                nfe_item_compra.setMva(rs.getBigDecimal("MVA"));
                nfe_item_compra.setRedBaseST(rs.getBigDecimal("REDBASEST"));
                nfe_item_compra.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe_item_compra.setIcms_st_perc(rs.getBigDecimal("ICMS_ST_PERC"));
                nfe_item_compra.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe_item_compra.setFcp_st_bc(rs.getBigDecimal("FCP_ST_BC"));
                nfe_item_compra.setFcp_st_perc(rs.getBigDecimal("FCP_ST_PERC"));
                nfe_item_compra.setFcp_st_vlr(rs.getBigDecimal("FCP_ST_VLR"));
                nfe_item_compra.setIcms_st_bc_ret(rs.getBigDecimal("ICMS_ST_BC_RET"));
                nfe_item_compra.setIcms_st_perc_ret(rs.getBigDecimal("ICMS_ST_PERC_RET"));
                nfe_item_compra.setIcms_st_vlr_ret(rs.getBigDecimal("ICMS_ST_VLR_RET"));
                nfe_item_compra.setFcp_st_bc_ret(rs.getBigDecimal("FCP_ST_BC_RET"));
                nfe_item_compra.setFcp_st_perc_ret(rs.getBigDecimal("FCP_ST_PERC_RET"));
                nfe_item_compra.setFcp_st_vlr_ret(rs.getBigDecimal("FCP_ST_VLR_RET"));
                
                nfe_item_compra.setPis_bc(rs.getBigDecimal("PIS_BC"));
                nfe_item_compra.setPis_perc(rs.getBigDecimal("PIS_PERC"));
                nfe_item_compra.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe_item_compra.setPis_cst(rs.getString("PIS_CST"));
                nfe_item_compra.setCofins_bc(rs.getBigDecimal("COFINS_BC"));
                nfe_item_compra.setCofins_perc(rs.getBigDecimal("COFINS_PERC"));
                nfe_item_compra.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));
                nfe_item_compra.setCofins_cst(rs.getString("COFINS_CST"));
                nfe_item_compra.setIpi_bc(rs.getBigDecimal("IPI_BC"));
                nfe_item_compra.setIpi_perc(rs.getBigDecimal("IPI_PERC"));
                nfe_item_compra.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));
                nfe_item_compra.setIpi_cst(rs.getString("IPI_CST"));
                nfe_item_compra.setIi_bc(rs.getBigDecimal("II_BC"));
                nfe_item_compra.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe_item_compra.setIof_vlr(rs.getBigDecimal("IOF_VLR"));
                
                nfe_item_compra.setDespesas_aduaneiras(rs.getBigDecimal("DESPESAS_ADUANEIRAS"));
                nfe_item_compra.setValor_adicional_frete(rs.getBigDecimal("VALOR_ADICIONAL_FRETE"));
                
                nfe_item_compra.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe_item_compra.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                
                return nfe_item_compra;
            }
            else
            {
                return null;
            }            
        } catch (ClassNotFoundException | SQLException ex) {
            // Reached only on driver or SQL failure. After the finally block closes the resources,
            // control falls to the final return null.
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
     * Runs the same CODIGO filter as get, but returns a list of light beans holding only the item
     * position and product, built the same way as in listar.
     */
    public List<NFE_ITEM_COMPRA> listarFiltro(String codigo) {
        List<NFE_ITEM_COMPRA> lista = new ArrayList();
        try {
            conexao = ConexaoBanco.conexao();
            ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
            String sql = "SELECT * FROM NFE_ITEM_COMPRA WHERE CODIGO = ? ORDER BY CODIGO;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                NFE_ITEM_COMPRA item = new NFE_ITEM_COMPRA();
                // Column lookups by name are case-insensitive in JDBC, so the lowercase "item"
                // here reads the same ITEM column used elsewhere.
                item.setItem(rs.getInt("item"));
                item.setCodigo_produto(produtoDAO.get(rs.getString("codigo_produto")));
                lista.add(item);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // The list is empty when the code matches nothing or the query fails before any row.
        return lista;
    }
    
    /**
     * The lines of one note (number, series, supplier and company), ordered by ITEM. The number is
     * bound as a string.
     */
    public List<NFE_ITEM_COMPRA> listarPorNumeroNfe(String numero_nfe, String serie_nfe, int codigo_fornecedor, int codigo_empresa) {
        // The note number is bound with setString, so the database converts it when comparing with
        // NUMERO_NFE.
        List<NFE_ITEM_COMPRA> lista = new ArrayList();
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_ITEM_COMPRA WHERE NUMERO_NFE = ? AND SERIE_NFE = ? AND CODIGO_FORNECEDOR = ? AND CODIGO_EMPRESA = ? ORDER BY ITEM;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, numero_nfe);
            statment.setString(2, serie_nfe);
            statment.setInt(3, codigo_fornecedor);
            statment.setInt(4, codigo_empresa);
            ResultSet rs = statment.executeQuery();
            // The lookup DAOs are created once and reused for every row, instead of once per row
            // as in get.
            EmpresaDAO empresaDAO = new EmpresaDAO();
            UnidadeMedidaDAO unidadeMedidaDAO = new UnidadeMedidaDAO();
            ClienteDAO clienteDAO = new ClienteDAO();
            ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
            CfopDAO cfopDAO = new CfopDAO();
            
            // Each row is mapped with the same column reads as get, plus the product code copied
            // as a string. The beans are added in ITEM order.
            while(rs.next())
            {                
                NFE_ITEM_COMPRA nfe_item_compra = new NFE_ITEM_COMPRA();
                nfe_item_compra.setCodigo_unidade(unidadeMedidaDAO.get(rs.getString("CODIGO_UNIDADE")));
                nfe_item_compra.setCodigo_fornecedor(clienteDAO.getClienteFornecedorPorID(rs.getInt("CODIGO_FORNECEDOR")));
                nfe_item_compra.setNumero_nfe(rs.getBigDecimal("NUMERO_NFE"));
                nfe_item_compra.setSerie_nfe(rs.getString("SERIE_NFE"));
                nfe_item_compra.setQuantidade_caixa(rs.getBigDecimal("QUANTIDADE_CAIXA"));
                // The company is resolved once per row here, even though the WHERE clause fixes
                // CODIGO_EMPRESA for the whole result.
                nfe_item_compra.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                nfe_item_compra.setCodigo_produto(produtoDAO.get(rs.getString("CODIGO_PRODUTO")));
                nfe_item_compra.setProduto_descricao_nota(nfe_item_compra.getCodigo_produto().getDescricao());
                // This loader also fills the note's product code from the resolved product's
                // numeric code, which get does not set.
                nfe_item_compra.setProduto_codigo_nota(String.valueOf(nfe_item_compra.getCodigo_produto().getCodigo()));
                nfe_item_compra.setNCM(nfe_item_compra.getCodigo_produto().getNcm().getCodigoNcm());
                nfe_item_compra.setCodigo_cfop(cfopDAO.get(rs.getString("CODIGO_CFOP")));
                nfe_item_compra.setItem(rs.getInt("ITEM"));
                nfe_item_compra.setQuantidade(rs.getBigDecimal("QUANTIDADE"));
                nfe_item_compra.setPeso(rs.getBigDecimal("PESO"));
                nfe_item_compra.setVlr_custo(rs.getBigDecimal("VLR_CUSTO"));
                nfe_item_compra.setVlr_unitario(rs.getBigDecimal("VLR_UNITARIO"));
                nfe_item_compra.setVlr_produto(rs.getBigDecimal("VLR_PRODUTO"));
                nfe_item_compra.setVlr_desconto(rs.getBigDecimal("VLR_DESCONTO"));
                nfe_item_compra.setVlr_despesa(rs.getBigDecimal("VLR_DESPESA"));
                nfe_item_compra.setVlr_total(rs.getBigDecimal("VLR_TOTAL"));
                // The same rules as in get apply: STATUS must be non-null, and DATA is cut to 19
                // characters before parsing.
                nfe_item_compra.setStatus(rs.getString("STATUS").equals("S"));
                nfe_item_compra.setData((rs.getString("DATA")!=null)?BibliotecaDatas.parse(rs.getString("DATA").substring(0, 19), "yyyy-MM-dd HH:mm:ss"):null); 
                nfe_item_compra.setIcms_cst(rs.getString("ICMS_CST"));
                nfe_item_compra.setIcms_csosn(rs.getString("ICMS_CSOSN"));
                nfe_item_compra.setRedBase(rs.getBigDecimal("REDBASE"));
                nfe_item_compra.setDiferimento(rs.getBigDecimal("DIFERIMENTO"));
                nfe_item_compra.setIcms_bc(rs.getBigDecimal("ICMS_BC"));
                nfe_item_compra.setIcms_perc(rs.getBigDecimal("ICMS_PERC"));
                nfe_item_compra.setIcms_pred(rs.getBigDecimal("ICMS_PRED"));
                nfe_item_compra.setIcms_vlr(rs.getBigDecimal("ICMS_VLR"));
                nfe_item_compra.setFcp_bc(rs.getBigDecimal("FCP_BC"));
                nfe_item_compra.setFcp_perc(rs.getBigDecimal("FCP_PERC"));
                nfe_item_compra.setFcp_vlr(rs.getBigDecimal("FCP_VLR"));
                nfe_item_compra.setMva(rs.getBigDecimal("MVA"));
                nfe_item_compra.setRedBaseST(rs.getBigDecimal("REDBASEST"));
                nfe_item_compra.setIcms_st_bc(rs.getBigDecimal("ICMS_ST_BC"));
                nfe_item_compra.setIcms_st_perc(rs.getBigDecimal("ICMS_ST_PERC"));
                nfe_item_compra.setIcms_st_vlr(rs.getBigDecimal("ICMS_ST_VLR"));
                nfe_item_compra.setFcp_st_bc(rs.getBigDecimal("FCP_ST_BC"));
                nfe_item_compra.setFcp_st_perc(rs.getBigDecimal("FCP_ST_PERC"));
                nfe_item_compra.setFcp_st_vlr(rs.getBigDecimal("FCP_ST_VLR"));
                nfe_item_compra.setIcms_st_bc_ret(rs.getBigDecimal("ICMS_ST_BC_RET"));
                nfe_item_compra.setIcms_st_perc_ret(rs.getBigDecimal("ICMS_ST_PERC_RET"));
                nfe_item_compra.setIcms_st_vlr_ret(rs.getBigDecimal("ICMS_ST_VLR_RET"));
                nfe_item_compra.setFcp_st_bc_ret(rs.getBigDecimal("FCP_ST_BC_RET"));
                nfe_item_compra.setFcp_st_perc_ret(rs.getBigDecimal("FCP_ST_PERC_RET"));
                nfe_item_compra.setFcp_st_vlr_ret(rs.getBigDecimal("FCP_ST_VLR_RET"));
                
                nfe_item_compra.setPis_bc(rs.getBigDecimal("PIS_BC"));
                nfe_item_compra.setPis_perc(rs.getBigDecimal("PIS_PERC"));
                nfe_item_compra.setPis_vlr(rs.getBigDecimal("PIS_VLR"));
                nfe_item_compra.setPis_cst(rs.getString("PIS_CST"));
                nfe_item_compra.setCofins_bc(rs.getBigDecimal("COFINS_BC"));
                nfe_item_compra.setCofins_perc(rs.getBigDecimal("COFINS_PERC"));
                nfe_item_compra.setCofins_vlr(rs.getBigDecimal("COFINS_VLR"));
                nfe_item_compra.setCofins_cst(rs.getString("COFINS_CST"));
                nfe_item_compra.setIpi_bc(rs.getBigDecimal("IPI_BC"));
                nfe_item_compra.setIpi_perc(rs.getBigDecimal("IPI_PERC"));
                nfe_item_compra.setIpi_vlr(rs.getBigDecimal("IPI_VLR"));
                nfe_item_compra.setIpi_cst(rs.getString("IPI_CST"));
                nfe_item_compra.setIi_bc(rs.getBigDecimal("II_BC"));
                nfe_item_compra.setIi_vlr(rs.getBigDecimal("II_VLR"));
                nfe_item_compra.setIof_vlr(rs.getBigDecimal("IOF_VLR"));
                
                nfe_item_compra.setDespesas_aduaneiras(rs.getBigDecimal("DESPESAS_ADUANEIRAS"));
                nfe_item_compra.setValor_adicional_frete(rs.getBigDecimal("VALOR_ADICIONAL_FRETE"));
                
                nfe_item_compra.setVtottrib(rs.getBigDecimal("VTOTTRIB"));
                nfe_item_compra.setVtotibpt(rs.getBigDecimal("VTOTIBPT"));
                
                lista.add(nfe_item_compra);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            // If a lookup or parse fails mid-loop, the rows mapped so far are still returned.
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
    
    /**
     * Returns one bean per item of every note with this number and series, whatever the supplier
     * or company. Each bean holds only a product built from its code and a quantity in units.
     */
    public List<NFE_ITEM_COMPRA> listarPorNumeroNfeSerie(String numero_nfe, String serie_nfe) {
        List<NFE_ITEM_COMPRA> lista = new ArrayList();
        try {
            conexao = ConexaoBanco.conexao();
            String sql = "SELECT * FROM NFE_ITEM_COMPRA WHERE NUMERO_NFE = ? AND SERIE_NFE = ? ORDER BY ITEM;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, numero_nfe);
            statment.setString(2, serie_nfe);
            ResultSet rs = statment.executeQuery();
            
            while(rs.next())
            {
                NFE_ITEM_COMPRA nfe_item_compra = new NFE_ITEM_COMPRA();
                // The product is a bare Produto carrying only its code. It is not loaded through
                // ProdutoDAO, so description and other fields are empty.
                nfe_item_compra.setCodigo_produto(new Produto(rs.getInt("CODIGO_PRODUTO")));
                // Quantity is QUANTIDADE multiplied by QUANTIDADE_CAIXA. For example, 3 boxes of
                // 12 give 36. Both columns must be non-null, or multiply raises a
                // NullPointerException outside the caught types.
                nfe_item_compra.setQuantidade(rs.getBigDecimal("QUANTIDADE").multiply(rs.getBigDecimal("QUANTIDADE_CAIXA")));
                lista.add(nfe_item_compra);
            }
        } catch (ClassNotFoundException | SQLException ex) {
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
    
    /**
     * Builds NF-e item elements for every line of one note (number, series, supplier and company),
     * in the order the database returns them, since there is no ORDER BY.
     */
    public List<TNFe.InfNFe.Det> getAllProd(String numero, String serie, int codigo_fornecedor, int codigo_empresa) {
        // Each returned Det carries a product block and an ICMS, PIS and COFINS tax block taken
        // from one row.
        List<TNFe.InfNFe.Det> lista = new ArrayList();
        try {
            conexao = ConexaoBanco.conexao();
            ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
            CfopDAO cfopDAO = new CfopDAO();
            
            /**MONTANDO PIS*/
            TNFe.InfNFe.Det.Imposto.PIS.PISOutr pisOutr = new TNFe.InfNFe.Det.Imposto.PIS.PISOutr();
            pisOutr.setCST("49");
            pisOutr.setVBC("0.00");
            pisOutr.setPPIS("0.00");
            pisOutr.setVPIS("0.00");
            TNFe.InfNFe.Det.Imposto.PIS pis = new TNFe.InfNFe.Det.Imposto.PIS();
            pis.setPISOutr(pisOutr);

            /**MONTANDO COFINS*/
            TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr cofinsOutr = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr();
            cofinsOutr.setCST("49");
            cofinsOutr.setVBC("0.00");
            cofinsOutr.setPCOFINS("0.00");
            cofinsOutr.setVCOFINS("0.00");
            TNFe.InfNFe.Det.Imposto.COFINS cofins = new TNFe.InfNFe.Det.Imposto.COFINS();
            cofins.setCOFINSOutr(cofinsOutr);

            /**MONTANDO IPI*/
            TIpi.IPITrib iPITrib = new TIpi.IPITrib();
            iPITrib.setCST("99");
            iPITrib.setQUnid("0.0000");
            iPITrib.setVUnid("0.0000");
            iPITrib.setVIPI("0.00");
            TNFe.InfNFe.Det.ImpostoDevol.IPI ipi = new TNFe.InfNFe.Det.ImpostoDevol.IPI();
            ipi.setVIPIDevol("999");
            
            /**EXECUTANDO CONSULTA*/
            String sql = "SELECT * FROM NFE_ITEM_COMPRA WHERE NUMERO_NFE = ? AND SERIE_NFE = ? AND CODIGO_FORNECEDOR = ? AND CODIGO_EMPRESA = ?;";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, numero);
            statment.setString(2, serie);
            statment.setInt(3, codigo_fornecedor);
            statment.setInt(4, codigo_empresa);
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                
                /**MONTANDO PRODUTO*/
                TNFe.InfNFe.Det.Prod p = new TNFe.InfNFe.Det.Prod();
                // Each row's product is resolved through ProdutoDAO. Its NCM, CEST and unit must
                // be present, because their getters are chained directly.
                Produto produto = produtoDAO.get(rs.getString("codigo_produto"));
                // The product code is turned into text by concatenating it with an empty string,
                // since the JAXB setter takes a String.
                p.setCProd(""+produto.getCodigo());
                p.setCEAN("");
                p.setXProd(produto.getDescricao());
                p.setNCM(produto.getNcm().getCodigoNcm());
                p.setCEST(produto.getCest().getCest());
                // The CFOP column holds a key into CfopDAO. The element receives the CFOP number
                // of the record it resolves to.
                p.setCFOP(cfopDAO.get(rs.getString("codigo_cfop")).getCfop());
                p.setUCom(produto.getUnidade().getSimbolo());
                // Quantities and amounts are passed as the database's own string form of each
                // column, so their decimal places depend on the column definition, not on any
                // formatting here.
                p.setQCom(rs.getString("quantidade"));            
                p.setVUnCom(rs.getString("vlr_unitario"));
                // VProd is filled from VLR_TOTAL, and the discount and other-expense columns are
                // set separately in VDesc and VOutro.
                p.setVProd(rs.getString("vlr_total"));
                p.setVDesc(rs.getString("vlr_desconto"));
                p.setVOutro(rs.getString("vlr_despesa"));                
                
                /**ADICIONAR ICMS*/
                TNFe.InfNFe.Det.Imposto.ICMS icms = getICMS(rs.getString("icms_cst"), rs);
                
                /**ADICIONAR IMPOSTO*/
                TNFe.InfNFe.Det.Imposto imposto = new TNFe.InfNFe.Det.Imposto();
                // The tax parts are wrapped as JAXB elements through ObjectFactory and appended in
                // ICMS, PIS, COFINS order, which is the order they are held in the content list.
                imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoICMS(icms));
                imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoPIS(pis));
                imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoCOFINS(cofins));
                
                /**CRIAR ITEM*/
                TNFe.InfNFe.Det det = new TNFe.InfNFe.Det();
                // The item number is the ITEM column as text. Because the query has no ORDER BY,
                // the list order can differ from the nItem sequence.
                det.setNItem(rs.getString("item"));                
                det.setProd(p);
                det.setImposto(imposto);
                
                /**ADICIONAR ITEM*/
                lista.add(det);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            // A failure leaves the items built before it in the list.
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
    
    /**
     * Builds the ICMS group for the row rs is positioned on, choosing the subtype by the stored
     * ICMS CST. cst must be non-null, because a switch on a null String throws
     * NullPointerException. On SQLException it shows the retrieval error view and returns null,
     * which the caller then wraps.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS getICMS(String cst, ResultSet rs)
    {
        TNFe.InfNFe.Det.Imposto.ICMS icms;
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms00;
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms60;
        try {
            icms = new TNFe.InfNFe.Det.Imposto.ICMS();
            switch (cst) {
                // A stored CST of "0" is mapped to the ICMS00 group written with CST "00". Its
                // base, value and rate come as raw strings from the row, and the origin is fixed
                // to "0".
                case "0":
                    icms00 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS00();
                    icms00.setOrig("0");
                    icms00.setCST("00");
                    icms00.setVBC(rs.getString("icms_bc"));
                    icms00.setVICMS(rs.getString("icms_vlr"));
                    icms00.setPICMS(rs.getString("icms_perc"));                    
                    icms.setICMS00(icms00);
                    break;
                case "10":
                    break;
                case "20":
                    break;
                case "30":
                    break;
                case "40":
                    break;
                case "51":
                    break;
                case "60":
                    // CST "60" produces an ICMS60 group with only origin "0" and CST "60" set. No
                    // value columns are read for it.
                    icms60 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS60();
                    icms60.setOrig("0");
                    icms60.setCST("60");
                    icms.setICMS60(icms60);
                    break;
                case "70":
                    break;
                case "90":
                    break;
                case "101":
                    break;
                case "102":
                    break;
                case "201":
                    break;
                case "202":
                    break;
                case "500":
                    break;
                case "900":
                    break;
                default:                    
            }
            // The returned ICMS holds whichever group the matching case set.
            return icms;            
        } catch (SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);            
        }
        return null;
    }
}
