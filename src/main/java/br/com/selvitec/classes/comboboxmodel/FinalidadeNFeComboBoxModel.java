/*
 * Backs a Swing combo box with a list of NF-e purpose entries, seeded with four fixed entries, and
 * keeps one selected entry beside that list. Every change to the list or to the selection is
 * announced through AbstractListModel's fire methods so attached views redraw. Adding items moves
 * the selection to the last entry, and removing drops the selected entry and falls back to index
 * 0.
 */
package br.com.selvitec.classes.comboboxmodel;

import br.com.selvitec.classes.beans.FinalidadeNFe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class FinalidadeNFeComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {

    /**
     * Built in this order, so the four fixed entries always sit at indexes 0 to 3 and anything
     * passed in or added later follows them.
     */
    private List<FinalidadeNFe> lista = new ArrayList<>(Arrays.asList(new FinalidadeNFe("1", 1, "NF-e normal"), new FinalidadeNFe("2", 2, "NF-e complementar"), new FinalidadeNFe("3", 3, "NF-e de ajuste"), new FinalidadeNFe("4", 4, "Devolução de mercadoria")));
    private FinalidadeNFe selectedItem;
    /**
     * Index of the default selection; 0 picks the first fixed entry.
     */
    private static final int FIRSTINDEX = 0;

    /**
     * Construtor
     */
    public FinalidadeNFeComboBoxModel() {
        this.setSelectedItem(lista.get(FIRSTINDEX));
    }

    /**
     * Construtor
     *
     * @param listFinalidadeNFe
     */
    public FinalidadeNFeComboBoxModel(List<FinalidadeNFe> listFinalidadeNFe) {
        // The default constructor runs first, so the fixed entries and default selection exist
        // before the given list is appended; the list is never empty here, so index 0 is
        // reselected.
        this();
        this.lista.addAll(listFinalidadeNFe);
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
        // An object of another type throws ClassCastException; null is accepted and clears the
        // selection.
        selectedItem = (FinalidadeNFe) anItem;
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
     * Método para add um finalidadeNFe
     *
     * @param finalidadeNFe
     */
    public void add(FinalidadeNFe finalidadeNFe) {
        lista.add(finalidadeNFe);
        // After the append, size minus one is the new item's index, so the event covers only that
        // row; with the four fixed entries the first added item is row 4.
        fireIntervalAdded(this, this.getSize() - 1, this.getSize() - 1);
        this.setSelectedItem(lista.get(this.getSize() - 1));
    }

    /**
     * Método para add uma lista de finalidadeNFes
     *
     * @param finalidadeNFes
     */
    public void addList(List<FinalidadeNFe> finalidadeNFes) {
        int primeiraLinha = this.getSize();

        lista.addAll(finalidadeNFes);

        // The first new row is the old size; adding two items to the four fixed ones reports rows
        // 4 to 5, and the last of them becomes selected.
        fireIntervalAdded(this, primeiraLinha, primeiraLinha + finalidadeNFes.size() - 1);
        this.setSelectedItem(lista.get(this.getSize() - 1));
    }

    /**
     * Método para remover o item selecionado
     */
    public void remove() {
        // List.remove(Object) matches by equals and drops only the first match; the selection then
        // moves to index 0, or to null once the list is empty.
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
