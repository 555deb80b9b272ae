/*
 * Swing combo model over its own copy of the payment-type list. The constructor copies the
 * caller's list, so later changes to that list never reach the combo. The selected item is held
 * apart from the list.
 */
package br.com.selvitec.classes.comboboxmodel;

import br.com.selvitec.classes.beans.TipoPagamento;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo das formas de pagamento; comeca com a primeira selecionada (nenhuma, se a lista vier
 * vazia).
 */
public class TipoPagamentoComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {

	private List<TipoPagamento> listTipoPagamento = new ArrayList<>();
	private TipoPagamento selectedItem;

	public TipoPagamentoComboBoxModel(List<TipoPagamento> listTipoPagamento) {
		this.listTipoPagamento.addAll(listTipoPagamento);
		if (!this.listTipoPagamento.isEmpty())
			this.setSelectedItem(this.listTipoPagamento.get(0));
	}

	@Override
	public Object getElementAt(int index) {
		return this.listTipoPagamento.get(index);
	}

	@Override
	public int getSize() {
		return this.listTipoPagamento.size();
	}

	@Override
	public Object getSelectedItem() {
		return this.selectedItem;
	}

	@Override
	public void setSelectedItem(Object anItem) {
		// The cast throws ClassCastException for anything other than a TipoPagamento or null. An
		// item not in the list can still become the selection. The index pair -1, -1 tells
		// listeners that the selection changed, not the list.
		this.selectedItem = (TipoPagamento) anItem;
		fireContentsChanged(this, -1, -1);
	}
}
