/*
 * Editable Swing table model for the items of a purchase invoice, pairing the code and description
 * stated on the note with the product it is linked to in the system. getValueAt maps each of 27
 * columns to a getter, formats BigDecimal amounts as text and works out a total quantity from
 * quantity and box quantity. setValueAt parses edited text back into the item for columns 10 to
 * 26; edits in other columns are not stored. Row changes go to one list and fire a full refresh,
 * and getRow and getList hand out the stored items themselves.
 */
package br.com.selvitec.classes.tablemodel;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class NFeItemCompraTableModel extends AbstractTableModel {

    private List<NFE_ITEM_COMPRA> listaItens = new ArrayList<>();
    /**
     * Column positions here must stay aligned with the case numbers in both getValueAt and
     * setValueAt.
     */
    private String[] colunas = {"Codigo", "CFOP", "Produto Nota", "Produto", "UN", "Qtd. caixa", "Qtd. unidade",
            "Qtd. total", "Valor unitário", "Valor total", "Desconto", "Despesa", "NCM/SH", "CST", "Base ICMS",
            "ICMS (%)", "Valor ICMS", "Base ICMS ST", "ICMS ST(%)", "Valor ICMS ST", "PIS (%)", "Valor PIS",
            "COFINS (%)", "Valor COFINS", "IPI (%)", "Valor IPI", "Valor II"};

    @Override
    public Class<?> getColumnClass(int coluna) {
        // All columns report String, which matches the text getValueAt returns and the text the
        // default editor passes to setValueAt.
        return String.class;
    }

    @Override
    public boolean isCellEditable(int linha, int coluna) {
        // Every cell opens an editor, but setValueAt stores only columns 10 to 26, so an edit in
        // columns 0 to 9 is dropped.
        return true;
    }

    @Override
    public String getColumnName(int coluna) {
        return this.colunas[coluna];
    }

    @Override
    public int getRowCount() {
        return this.listaItens.size();
    }

    @Override
    public int getColumnCount() {
        return this.colunas.length;
    }

    @Override
    public Object getValueAt(int linha, int coluna) {
        NFE_ITEM_COMPRA itemModel = listaItens.get(linha);
        switch (coluna) {
            case 0:
                return itemModel.getProduto_codigo_nota();
            case 1:
                // Reads the item's CFOP link, which must not be null.
                return itemModel.getCodigo_cfop().getCfop();
            case 2:
                return itemModel.getProduto_descricao_nota();
            case 3:
                // An item may not be linked to a product yet; the cell is then empty instead of
                // throwing.
                return itemModel.getCodigo_produto() == null ? "" : itemModel.getCodigo_produto().getDescricao();
            case 4:
                // The unit comes from the item itself, not from the product, and must be set.
                return itemModel.getCodigo_unidade().getSimbolo();
            case 5:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getQuantidade_caixa());
            case 6:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getQuantidade());
            case 7:
                // Total quantity is quantity times box quantity, with 1 passed as the default for
                // a missing box quantity; for example quantity 2 with box quantity 12 shows 24. A
                // null quantity throws a NullPointerException.
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getQuantidade().multiply(
                        BibliotecaBigDecimal.getBigDecimalOrDefault(itemModel.getQuantidade_caixa(), BigDecimal.ONE)));
            case 8:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getVlr_unitario());
            case 9:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getVlr_total());
            case 10:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getVlr_desconto());
            case 11:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getVlr_despesa());
            case 12:
                // NCM is read from the item's own field, the same one column 12 writes in
                // setValueAt, so an edit shows at once.
                return itemModel.getNCM();
            case 13:
                return itemModel.getIcms_cst();
            case 14:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getIcms_bc());
            case 15:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getIcms_perc());
            case 16:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getIcms_vlr());
            case 17:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getIcms_st_bc());
            case 18:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getIcms_st_perc());
            case 19:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getIcms_st_vlr());
            case 20:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getPis_perc());
            case 21:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getPis_vlr());
            case 22:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getCofins_perc());
            case 23:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getCofins_vlr());
            case 24:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getIpi_perc());
            case 25:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getIpi_vlr());
            case 26:
                return BibliotecaBigDecimal.bigDecimalToString(itemModel.getIi_vlr());
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int linha, int coluna) {
        // Fetched before the switch, so an invalid row index throws even for a column that is not
        // stored.
        NFE_ITEM_COMPRA itemModel = listaItens.get(linha);
        switch (coluna) {
            case 10:
                // Parses the cell text with the library helper; value must not be null, since
                // toString is called on it.
                itemModel.setVlr_desconto(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 11:
                itemModel.setVlr_despesa(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 12:
                // Stored as typed, with no formatting.
                itemModel.setNCM(value.toString());
                break;
            case 13:
                // CST is left-padded with zeros to three digits
                String cst = String.format("%3s", value.toString()).replace(" ", "0");
                itemModel.setIcms_cst(cst);
                break;
            case 14:
                itemModel.setIcms_bc(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 15:
                itemModel.setIcms_perc(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 16:
                itemModel.setIcms_vlr(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 17:
                itemModel.setIcms_st_bc(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 18:
                itemModel.setIcms_st_perc(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 19:
                itemModel.setIcms_st_vlr(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 20:
                itemModel.setPis_perc(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 21:
                itemModel.setPis_vlr(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 22:
                itemModel.setCofins_perc(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 23:
                itemModel.setCofins_vlr(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 24:
                itemModel.setIpi_perc(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 25:
                itemModel.setIpi_vlr(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
            case 26:
                itemModel.setIi_vlr(BibliotecaBigDecimal.stringToBigDecimal(value.toString()));
                break;
        }
    }

    public void addRow(NFE_ITEM_COMPRA p) {
        this.listaItens.add(p);
        fireTableDataChanged();
    }

    public void setRow(int indexItem, NFE_ITEM_COMPRA p) {
        this.listaItens.set(indexItem, p);
        // Replaces the item at an existing index; an index at or past the list size throws
        // IndexOutOfBoundsException.
        fireTableDataChanged();
    }

    public void addList(List<NFE_ITEM_COMPRA> listaItens) {
        // Adopts the passed list itself, so the caller and the model share the same rows.
        this.listaItens = listaItens;
        fireTableDataChanged();
    }

    public void removeRow(int index) {
        this.listaItens.remove(index);
        fireTableDataChanged();
    }

    public NFE_ITEM_COMPRA getRow(int index) {
        // Returns the stored item itself, so a caller can change it and then call carregarMudancas
        // to redraw.
        return this.listaItens.get(index);
    }

    public List<NFE_ITEM_COMPRA> getList() {
        return this.listaItens;
    }

    /**
     * Fires a refresh only; use it after changing items obtained from getRow or getList.
     */
    public void carregarMudancas() {
        fireTableDataChanged();
    }
}
