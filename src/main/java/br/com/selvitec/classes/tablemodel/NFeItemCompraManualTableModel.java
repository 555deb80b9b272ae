/*
 * Read-only Swing table model for purchase items entered by hand, showing 24 columns of product
 * data, values and tax bases, rates and amounts. Each row is one item from a single list.
 * getValueAt maps the column index to a getter and formats BigDecimal amounts as text through the
 * library helper. addRow, setRow, removeRow and addList change the list and then fire a full
 * data-changed event. carregarMudancas fires that event alone, for use after items already in the
 * list were changed directly.
 */
package br.com.selvitec.classes.tablemodel;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class NFeItemCompraManualTableModel extends AbstractTableModel {

    private List<NFE_ITEM_COMPRA> listaItens = new ArrayList<>();

    /**
     * Each header's position is the case number that fills it in getValueAt; inserting a header
     * here without moving the cases shifts every later column onto the wrong getter.
     */
    private String[] colunas = {"Produtos", "Quantidade", "V. Unitário", "Valor Total", "Cod. Barras", "Desconto",
            "Despesa", "UN.", "CFOP", "NCM/SH", "CST", "Base ICMS", "ICMS (%)", "Valor ICMS", "Base ICMS ST",
            "ICMS ST(%)", "Valor ICMS ST", "PIS (%)", "Valor PIS", "COFINS (%)", "Valor COFINS", "IPI (%)", "Valor IPI",
            "Valor II"};

    @Override
    public Class<?> getColumnClass(int coluna) {
        return Integer.class;
    }

    @Override
    public boolean isCellEditable(int linha, int coluna) {
        // No cell can be edited in the table; changes reach it only through the row methods or
        // carregarMudancas.
        return false;
    }

    @Override
    public String getColumnName(int coluna) {
        return colunas[coluna];
    }

    @Override
    public int getRowCount() {
        return listaItens.size();
    }

    @Override
    public int getColumnCount() {
        return colunas.length;
    }

    @Override
    public Object getValueAt(int linha, int coluna) {
        NFE_ITEM_COMPRA item = listaItens.get(linha);
        switch (coluna) {
            case 0:
                // Reads through the linked product, so an item without a product throws a
                // NullPointerException here.
                return item.getCodigo_produto().getDescricao();
            case 1:
                return BibliotecaBigDecimal.bigDecimalToString(item.getQuantidade());
            case 2:
                return BibliotecaBigDecimal.bigDecimalToString(item.getVlr_unitario());
            case 3:
                return BibliotecaBigDecimal.bigDecimalToString(item.getVlr_total());
            case 4:
                // The barcode comes from the linked product, not from the item.
                return item.getCodigo_produto().getCodigo_barras();
            case 5:
                return BibliotecaBigDecimal.bigDecimalToString(item.getVlr_desconto());
            case 6:
                return BibliotecaBigDecimal.bigDecimalToString(item.getVlr_despesa());
            case 7:
                // The unit symbol is reached through the product and then its unit, so both must
                // be set.
                return item.getCodigo_produto().getUnidade().getSimbolo();
            case 8:
                // The CFOP comes from the item's own CFOP link, which must not be null.
                return item.getCodigo_cfop().getCfop();
            case 9:
                // The NCM code is read from the product's NCM record, not from the item.
                return item.getCodigo_produto().getNcm().getCodigoNcm();
            case 10:
                // CST is shown exactly as stored, with no formatting.
                return item.getIcms_cst();
            case 11:
                return BibliotecaBigDecimal.bigDecimalToString(item.getIcms_bc());
            case 12:
                return BibliotecaBigDecimal.bigDecimalToString(item.getIcms_perc());
            case 13:
                return BibliotecaBigDecimal.bigDecimalToString(item.getIcms_vlr());
            case 14:
                return BibliotecaBigDecimal.bigDecimalToString(item.getIcms_st_bc());
            case 15:
                return BibliotecaBigDecimal.bigDecimalToString(item.getIcms_st_perc());
            case 16:
                return BibliotecaBigDecimal.bigDecimalToString(item.getIcms_st_vlr());
            case 17:
                return BibliotecaBigDecimal.bigDecimalToString(item.getPis_perc());
            case 18:
                return BibliotecaBigDecimal.bigDecimalToString(item.getPis_vlr());
            case 19:
                return BibliotecaBigDecimal.bigDecimalToString(item.getCofins_perc());
            case 20:
                return BibliotecaBigDecimal.bigDecimalToString(item.getCofins_vlr());
            case 21:
                return BibliotecaBigDecimal.bigDecimalToString(item.getIpi_perc());
            case 22:
                return BibliotecaBigDecimal.bigDecimalToString(item.getIpi_vlr());
            case 23:
                return BibliotecaBigDecimal.bigDecimalToString(item.getIi_vlr());
            default:
                return null;
        }
    }

    public void addRow(NFE_ITEM_COMPRA p) {
        this.listaItens.add(p);
        fireTableDataChanged();
    }

    public void setRow(int indexItem, NFE_ITEM_COMPRA p) {
        // Replaces the item at an existing index; an index at or past the list size throws
        // IndexOutOfBoundsException.
        this.listaItens.set(indexItem, p);
        fireTableDataChanged();
    }

    public void addList(List<NFE_ITEM_COMPRA> listaItens) {
        // Stores the caller's list reference, so later edits made through that list show up after
        // carregarMudancas.
        this.listaItens = listaItens;
        fireTableDataChanged();
    }

    public void removeRow(int index) {
        // Removes by position, and the rows after it move up by one.
        this.listaItens.remove(index);
        fireTableDataChanged();
    }

    public List<NFE_ITEM_COMPRA> getList() {
        return this.listaItens;
    }

    /**
     * Fires a full refresh without touching the list, for use after items already in the list were
     * modified in place.
     */
    public void carregarMudancas() {
        fireTableDataChanged();
    }

}
