/*
 * A read-only Swing table model that shows a list of NFE records. The column keys in colunas are
 * NFE field names, and each cell is read from that field by reflection, searching NFE and its
 * superclasses. The keys line up by index with descricaoColunas (the headers) and types (the
 * column classes). BigDecimal fields become text, LocalDateTime fields become dd/MM/yyyy, and
 * enums and other values are returned as they are. Rows can be appended one at a time or replaced
 * as a whole list, and each change fires a full table refresh.
 */
package br.com.selvitec.classes.tablemodel;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaDatas;
import br.com.selvitec.classes.beans.NFE;
import br.com.ixtarex.classes.beans.Cliente;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import javax.swing.table.AbstractTableModel;

public class NFeTableModel extends AbstractTableModel {

    private List<NFE> notas = new ArrayList<>();

    /**
     * Each key must match an NFE field name exactly, because processRetornColumn looks the field
     * up by this string. Its position must match descricaoColunas and types.
     */
    private String[] colunas = {
        "codigo",
        "numero_nfe",
        "serie_nfe",
        "codigo_cliente_fornecedor",
        "data_emissao",
        "data_digitacao",
        "valor_total",
        "status_nfe",
        "chave_nfe"
    };

    private String[] descricaoColunas = {
        "Código",
        "Número",
        "Série",
        "Cliente / Fornecedor",
        "Emissão",
        "Saída / Entrada",
        "Valor total",
        "Status",
        "Chave de acesso"
    };

    /**
     * Built once in the constructor by pairing the two arrays index by index.
     */
    private final Map<String, String> colunaParaDescricao = new HashMap<>();

    Class types[] = {
        Integer.class,
        String.class,
        String.class,
        Cliente.class,
        String.class,
        String.class,
        BigDecimal.class,
        String.class,
        String.class
    };

    public NFeTableModel() {
        // The loop is bounded by colunas.length, so descricaoColunas must have at least as many
        // entries.
        for (int i = 0; i < colunas.length; i++) {
            colunaParaDescricao.put(colunas[i], descricaoColunas[i]);
        }
    }

    @Override
    public Class<?> getColumnClass(int i) {
        return types[i];
    }

    @Override
    public boolean isCellEditable(int linha, int coluna) {
        return false;
    }

    @Override
    public String getColumnName(int i) {
        return descricaoColunas[i];
    }

    @Override
    public int getRowCount() {
        return notas.size();
    }

    @Override
    public int getColumnCount() {
        return descricaoColunas.length;
    }

    @Override
    public Object getValueAt(int linha, int coluna) {
        NFE registro = notas.get(linha);
        return processRetornColumn(coluna, registro);

    }

    /**
     * The field is found again on every call, and setAccessible lets private fields be read. The
     * type is checked in this order: enum first, then BigDecimal, then LocalDateTime, and anything
     * else is returned raw.
     */
    private Object processRetornColumn(int coluna, NFE registro) throws IllegalArgumentException, SecurityException {
        try {
            Field field = getFieldFromClassHierarchy(NFE.class, colunas[coluna]);
            field.setAccessible(true);

            if (field.getType().isEnum()) {
                return field.get(registro);
            }

            // Class.toString gives text such as "class java.math.BigDecimal", which is why the
            // checks below use contains rather than equals.
            String type = field.getType().toString();

            if (type.contains("java.math.BigDecimal")) {
                return (BibliotecaBigDecimal.bigDecimalToString((BigDecimal) field.get(registro)));
            } else if (type.contains("java.time.LocalDateTime")) {
                return (BibliotecaDatas.format((LocalDateTime) field.get(registro), "dd/MM/yyyy"));
            } else {
                return field.get(registro);
            }

        } catch (NoSuchFieldException | IllegalAccessException e) {
            // An unknown key or an unreadable field gives a null cell instead of an exception.
            return null;
        }
    }

    /**
     * getDeclaredField only sees fields declared by one class, so the search climbs superclasses
     * until Object's parent, which is null, ends the loop.
     */
    private Field getFieldFromClassHierarchy(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        Class<?> currentClass = clazz;
        while (currentClass != null) {
            try {
                return currentClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                currentClass = currentClass.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in class hierarchy");
    }

    /**
     * For example, "serie_nfe" gives 2 and a name not in colunas gives -1.
     */
    public int getColumnIndex(String columnName) {
        OptionalInt indexOptional = IntStream.range(0, colunas.length)
                .filter(i -> colunas[i].equals(columnName))
                .findFirst();

        return indexOptional.orElse(-1);
    }

    /**
     * Returns the model's own map, so a caller's changes alter it.
     */
    public Map<String, String> getColunaParaDescricao() {
        return colunaParaDescricao;
    }

    public void addRow(NFE nota) {
        this.notas.add(nota);
        this.fireTableDataChanged();
    }

    public void addList(List<NFE> lista) {
        // Keeps the caller's list itself, so later addRow calls append into that list.
        this.notas = lista;
        fireTableDataChanged();
    }

    public List<NFE> getList() {
        return notas;
    }
}
