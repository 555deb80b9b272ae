/*
 * Backs a Swing table of installments with two columns, due date and installment amount. Rows live
 * in one list; the row methods change that list and then fire a full data-changed event. Cell
 * values are read by reflection, using the field name at the same index as the column, and
 * BigDecimal and LocalDateTime fields are turned into display strings. getTotal adds up the
 * installment amounts of all rows.
 */
package br.com.selvitec.classes.tablemodel;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaDatas;
import br.com.selvitec.classes.beans.Fatura;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FaturaTableModel extends AbstractTableModel {

    /**
     * addList replaces this with the caller's list rather than a copy, so the caller and the model
     * share the same rows afterwards.
     */
    private List<Fatura> faturas = new ArrayList<>();

    /**
     * The length of this array sets getColumnCount, so nomeColunas and types must keep the same
     * length and order.
     */
    private String[] colunas = {"Data de Vencimento", "Valor da Parcela"};

    // Fatura field names read by reflection, one per column
    private String[] nomeColunas = {"data_vencimento", "valor_parcela"};
    Class[] types = new Class[]{String.class, BigDecimal.class};

    @Override
    public Class<?> getColumnClass(int coluna) {
        return this.types[coluna];
    }

    @Override
    public String getColumnName(int coluna) {
        return this.colunas[coluna];
    }

    @Override
    public int getRowCount() {
        return this.faturas.size();
    }

    @Override
    public int getColumnCount() {
        return this.colunas.length;
    }

    @Override
    public Object getValueAt(int linha, int coluna) {
        Fatura fatura = this.faturas.get(linha);
        return processRetornColumn(coluna, fatura);
    }

    private Object processRetornColumn(int coluna, Fatura fatura) throws IllegalArgumentException, SecurityException {
        try {
            // The field is looked up by name on every call; an unknown name falls into the catch
            // below and the cell shows null.
            Field field = Fatura.class.getDeclaredField(this.nomeColunas[coluna]);
            field.setAccessible(true);

            // Enum fields are returned as they are, before the type-name checks below run.
            if (field.getType().isEnum()) {
                return field.get(fatura);
            }

            // A Class's toString reads "class " followed by the qualified name, so contains
            // matches on that name.
            String type = field.getType().toString();
            if (type.contains("java.math.BigDecimal")) {
                return BibliotecaBigDecimal.bigDecimalToString((BigDecimal) field.get(fatura));
            }

            if (type.contains("java.time.LocalDateTime")) {
                // Dates are rendered with the pattern dd/MM/yyyy, so the time part is not shown.
                return BibliotecaDatas.format((LocalDateTime) field.get(fatura), "dd/MM/yyyy");
            }

            return field.get(fatura);
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            ex.printStackTrace();
            return null;
        }

    }

    public void addRow(Fatura fatura) {
        this.faturas.add(fatura);
        // Fires a full data-changed event, so the table redraws every row, not only the new one.
        fireTableDataChanged();
    }

    public void updateRow(int index, Fatura fatura) {
        this.faturas.set(index, fatura);
        fireTableDataChanged();
    }

    public void removeRow(int index) {
        this.faturas.remove(index);
        fireTableDataChanged();
    }

    public void addList(List<Fatura> faturaList) {
        this.faturas = faturaList;
        fireTableDataChanged();
    }

    public List<Fatura> getList() {
        return this.faturas;
    }

    /**
     * Starts from zero, so an empty list totals 0; a row whose installment amount is null makes
     * add throw a NullPointerException.
     */
    public BigDecimal getTotal() {
        return this.faturas.stream().reduce(BigDecimal.ZERO,
                (currentValue, fatura) -> currentValue.add(fatura.getValor_parcela()), BigDecimal::add);
    }
}
