/*
 * Backs a Swing combo box with a list of freight modality entries, seeded with six fixed entries,
 * and keeps one selected entry beside that list. The selection defaults to the last fixed entry,
 * index 5, which is also the fallback after a removal. Every list or selection change is reported
 * through AbstractListModel's fire methods; adding moves the selection to the newest entry.
 */
package br.com.selvitec.classes.comboboxmodel;

import br.com.selvitec.classes.beans.ModFrete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class ModFreteComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {

    /**
     * Six fixed entries at indexes 0 to 5; code 9 sits at index 5, so codes and indexes differ
     * only for that entry.
     */
    private List<ModFrete> lista = new ArrayList<>(Arrays.asList(new ModFrete("0", 0, "Contratação do Frete por conta do Remetente (CIF);"), new ModFrete("1", 1, "Contratação do Frete por conta do Destinatário (FOB);"), new ModFrete("2", 2, "Contratação do Frete por conta de Terceiros;"), new ModFrete("3", 3, "Transporte Próprio por conta do Remetente;"), new ModFrete("4", 4, "Transporte Próprio por conta do Destinatário"), new ModFrete("9", 9, "Sem Ocorrência de Transporte")));
    private ModFrete selectedItem;
    /**
     * Index 5 makes "Sem Ocorrência de Transporte" the default selection.
     */
    private static final int FIRSTINDEX = 5;

    /**
     * Construtor
     */
    public ModFreteComboBoxModel() {
        this.setSelectedItem(lista.get(FIRSTINDEX));
    }

    /**
     * Construtor
     *
     * @param listModFrete
     */
    public ModFreteComboBoxModel(List<ModFrete> listModFrete) {
        // Appended items follow the six fixed entries, so index 5 still selects the same fixed
        // entry.
        this();
        this.lista.addAll(listModFrete);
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
        selectedItem = (ModFrete) anItem;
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
     * @param modFrete
     */
    public void add(ModFrete modFrete) {
        lista.add(modFrete);
        // With the six fixed entries, the first added item lands at row 6.
        fireIntervalAdded(this, this.getSize() - 1, this.getSize() - 1);
        this.setSelectedItem(lista.get(this.getSize() - 1));
    }

    /**
     * Método para add uma lista de itens
     *
     * @param modFretes
     */
    public void addList(List<ModFrete> modFretes) {
        int primeiraLinha = this.getSize();

        lista.addAll(modFretes);

        // The first new row is the old size; appending two items to six reports rows 6 to 7, and
        // row 7 becomes selected.
        fireIntervalAdded(this, primeiraLinha, primeiraLinha + modFretes.size() - 1);
        this.setSelectedItem(lista.get(this.getSize() - 1));
    }

    /**
     * Método para remover o item selecionado
     */
    public void remove() {
        // Worked case: removing one of the six fixed entries leaves five, 5 > 5 fails, and the
        // selection becomes null; with one extra item added, six remain and index 5 is selected.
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
