package br.com.selvitec.classes.comboboxmodel;

import br.com.selvitec.classes.beans.TipoDocumento;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Same contract as BancoComboBoxModel, for TipoDocumento: it copies the given list, and the
 * selection is not checked against the list.
 */
public class TipoDocumentoComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object>{
	private List<TipoDocumento> listTipoDocumento = new ArrayList<>();
	private TipoDocumento selectedItem;
	private final static int FIRSTINDEX = 0;
	
	public TipoDocumentoComboBoxModel() {
		super();
	}

	/**
	 * Construtor 
	 * Enviar a lista de tipos de documento para a ComboBox
	 * @param listTipoDocumento - List<TipoDocumento>
	 */
	public TipoDocumentoComboBoxModel(List<TipoDocumento> listTipoDocumento) {
		this();
		this.listTipoDocumento.addAll(listTipoDocumento);
		// The first entry is selected only when the list is not empty. Otherwise the selection
		// stays null.
		if(this.getSize() > FIRSTINDEX)
			this.setSelectedItem(this.listTipoDocumento.get(FIRSTINDEX));
	}

	@Override
	public Object getElementAt(int index) {
		return this.listTipoDocumento.get(index);
	}

	@Override
	public int getSize() {
		return this.listTipoDocumento.size();
	}

	@Override
	public Object getSelectedItem() {
		return this.selectedItem;
	}

	@Override
	public void setSelectedItem(Object anItem) {
		// Null is allowed. Anything that is not a TipoDocumento throws ClassCastException.
		this.selectedItem = (TipoDocumento) anItem;
		// Tells the combo box to show the new selection.
		this.fireContentsChanged(this, -1, -1);
	}

	/**
	 * Metodo para setar o index para a combobox
	 * @param index - int
	 */
	public void setSelectedIndex(int index) {
		this.setSelectedItem(this.listTipoDocumento.get(index));
	}

	/**
	 * Metodo para adicionar o tipo de documento a combobox
	 * @param tipoDocumento - TipoDocumento
	 */
	public void addTipoDocumento(TipoDocumento tipoDocumento) {
		this.listTipoDocumento.add(tipoDocumento);
		this.fireIntervalAdded(this, this.getSize() - 1, this.getSize() - 1);
		// The newly added entry always becomes the selection.
		this.setSelectedItem(this.listTipoDocumento.get(this.getSize()  - 1));
	    
	}

	/**
	 * Metodo que adiona varios tipos de documento a combobox
	 * @param tiposDocumento - List<TipoDocumento>
	 */
	public void addListTipoDocumento(List<TipoDocumento> tiposDocumento) {
		int primeiraLinha = this.getSize();
		this.listTipoDocumento.addAll(tiposDocumento);
		this.fireIntervalAdded(this, primeiraLinha, primeiraLinha + tiposDocumento.size() - 1);
		// The selection moves to the last entry. If the model and the argument are both empty,
		// get(-1) throws.
		this.setSelectedItem(this.listTipoDocumento.get(this.getSize()  - 1));
	}

	/**
	 * Metodo para remover o item selecionado na combobox
	 */
	public void removeTipoDocumento() {
		// Removal uses equals. If the selection is null or missing, nothing is removed.
		int index = this.listTipoDocumento.indexOf(this.getSelectedItem());
		this.listTipoDocumento.remove(this.getSelectedItem());
		this.fireIntervalRemoved(this, index, index);
		// Resets the selection to the first entry, or to none when the list is now empty.
		this.setSelectedItem(this.getSize() > FIRSTINDEX ? this.listTipoDocumento.get(FIRSTINDEX) : null);
	}
	
	/**
	 * Metodo para limpar os dados da combobox
	 */
	public void clear() {
		int ultimaLinha = this.getSize() - 1;
		this.listTipoDocumento.clear();
		this.fireContentsChanged(this, 0, ultimaLinha);
		this.setSelectedItem(null);
	}

	/**
	 * Coletar a lista de tipos de documento da combobox
	 * @return - List<TipoDocumento>
	 */
	public List<TipoDocumento> getListTipoDocumento() {
		// Returns the live list. Edits made through it fire no list events.
		return listTipoDocumento;
	}
}
