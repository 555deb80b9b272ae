/*
 * Backs a Swing combo box with a list of intermediary operation entries, seeded with seven fixed
 * entries, and keeps one selected entry beside that list. The selection defaults to index 1 rather
 * than 0, and that same index is the fallback after a removal. Every list or selection change is
 * reported through AbstractListModel's fire methods; adding moves the selection to the newest
 * entry.
 */
package br.com.selvitec.classes.comboboxmodel;

import br.com.selvitec.classes.beans.IntermediadorOperacao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class IntermediadorOperacaoComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {

    /**
     * Seven fixed entries at indexes 0 to 6; the codes jump from 5 straight to 9, so an entry's
     * index and code match only up to index 5.
     */
    private List<IntermediadorOperacao> lista = new ArrayList<>(Arrays.asList(new IntermediadorOperacao("0", 0, "Não se aplica"), new IntermediadorOperacao("1", 1, "Operação presencial"), new IntermediadorOperacao("2", 2, "Operação não presencial, pela Internet"), new IntermediadorOperacao("3", 3, "Operação não presencial, Teleatendimento"), new IntermediadorOperacao("4", 4, "NFC-e em operação com entrega a domicílio"), new IntermediadorOperacao("5", 5, "Operação presencial, fora do estabelecimento"), new IntermediadorOperacao("9", 9, "Operação não presencial, outros")));
    private IntermediadorOperacao selectedItem;
    /**
     * Index 1 makes "Operação presencial" the default selection instead of "Não se aplica" at
     * index 0.
     */
    private static final int FIRSTINDEX = 1;

    /**
     * Construtor
     */
    public IntermediadorOperacaoComboBoxModel() {
        this.setSelectedItem(lista.get(FIRSTINDEX));
    }

    /**
     * Construtor
     *
     * @param listIntermediadorOperacao
     */
    public IntermediadorOperacaoComboBoxModel(List<IntermediadorOperacao> listIntermediadorOperacao) {
        // The fixed entries come first, so after appending the given list index 1 still points at
        // the same fixed entry.
        this();
        this.lista.addAll(listIntermediadorOperacao);
        if (getSize() > 0) {
            this.setSelectedItem(lista.get(FIRSTINDEX));
        }
    }

    @Override
    public Object getElementAt(int index) {
        return lista.get(index);
    }

    @Override
    public int getSize() {
        return lista.size();
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void setSelectedItem(Object anItem) {
        // An object of another type throws ClassCastException; null clears the selection.
        selectedItem = (IntermediadorOperacao) anItem;
        // Tells the combo box to show the new selection.
        fireContentsChanged(this, -1, -1);
    }

    /**
     * Método para selecionada um index especifico
     *
     * @param index
     */
    public void setSelectedIndex(int index) {
        this.setSelectedItem(lista.get(index));
    }

    /**
     * Método para add um item
     *
     * @param intermediador
     */
    public void add(IntermediadorOperacao intermediador) {
        lista.add(intermediador);
        // With the seven fixed entries, the first added item lands at row 7, which is also what
        // size minus one gives after the append.
        fireIntervalAdded(this, this.getSize() - 1, this.getSize() - 1);
        this.setSelectedItem(lista.get(this.getSize() - 1));
    }

    /**
     * Método para add uma lista de itens
     *
     * @param intermediadores
     */
    public void addList(List<IntermediadorOperacao> intermediadores) {
        int primeiraLinha = this.getSize();

        lista.addAll(intermediadores);

        // The first new row is the old size; appending three items to seven reports rows 7 to 9,
        // and row 9 becomes selected.
        fireIntervalAdded(this, primeiraLinha, primeiraLinha + intermediadores.size() - 1);
        this.setSelectedItem(lista.get(this.getSize() - 1));
    }

    /**
     * Método para remover o item selecionado
     */
    public void remove() {
        // Drops the first entry equal to the selection, then reports rows from 1 to the new last
        // index as removed; the selection moves to index 1 when at least two entries remain,
        // otherwise to null.
        lista.remove(this.getSelectedItem());
        fireIntervalRemoved(this, FIRSTINDEX, this.getSize() - 1);
        this.setSelectedItem(this.getSize() > FIRSTINDEX ? lista.get(FIRSTINDEX) : null);
    }

    /**
     * Método para limpa o modelo
     */
    public void clear() {
        lista.clear();
        fireContentsChanged(this, FIRSTINDEX, this.getSize() - 1);
    }
}
