/*
 * Backs a Swing table of purchase items where each row can be ticked. Column 0 is bound to the
 * item's status flag, and the other columns show product code, description and unit value. Only
 * column 0 is editable, and setValueAt writes the flag back into the item itself, so getList
 * returns the items with the ticks applied.
 */
package br.com.selvitec.classes.tablemodel;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ItemDevolucaoTableModel extends AbstractTableModel {

    private List<NFE_ITEM_COMPRA> pList = new ArrayList<>();
    private final String[] colunas = {"", "ID", "Descricao", "Custo"};
    /**
     * Declaring Boolean for column 0 makes JTable render and edit that column as a checkbox.
     */
    Class[] types = new Class[]{Boolean.class, Integer.class, String.class, BigDecimal.class};

    @Override
    public Class<?> getColumnClass(int coluna) {
        return this.types[coluna];
    }

    @Override
    public boolean isCellEditable(int linha, int coluna) {
        // Only the checkbox column accepts edits, which is what lets setValueAt handle column 0
        // alone.
        return coluna == 0 ? true : false;
    }

    @Override
    public String getColumnName(int coluna) {
        return this.colunas[coluna];
    }

    @Override
    public int getRowCount() {
        return this.pList.size();
    }

    @Override
    public int getColumnCount() {
        return this.colunas.length;
    }

    @Override
    public Object getValueAt(int linha, int coluna) {
        switch (coluna) {
            case 0:
                return this.pList.get(linha).isStatus();
            case 1:
                return this.pList.get(linha).getCodigo_produto().getCodigo();
            case 2:
                return this.pList.get(linha).getCodigo_produto().getDescricao();
            case 3:
                // Shows the item's unit value as text formatted by the library helper.
                return BibliotecaBigDecimal.bigDecimalToString(this.pList.get(linha).getVlr_unitario());
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int linha, int coluna) {
        switch (coluna) {
            case 0:
                // Only reached for column 0, where the checkbox editor hands in a Boolean, so the
                // cast holds.
                this.pList.get(linha).setStatus((Boolean) value);
                break;
        }
    }

    public void addRow(NFE_ITEM_COMPRA p) {
        this.pList.add(p);
        this.fireTableDataChanged();
    }

    public void addList(List<NFE_ITEM_COMPRA> pList) {
        // Keeps the given list itself, so ticks made later also change the caller's items.
        this.pList = pList;
        fireTableDataChanged();
    }

    public List<NFE_ITEM_COMPRA> getList() {
        return this.pList;
    }

}
