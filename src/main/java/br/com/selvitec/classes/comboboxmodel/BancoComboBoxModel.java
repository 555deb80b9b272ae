package br.com.selvitec.classes.comboboxmodel;

import br.com.selvitec.classes.beans.Banco;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Holds its own copy of the list it is given. The selected item is kept apart from the list and is
 * not checked against it.
 */
public class BancoComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object>{
	
	private List<Banco> bancos = new ArrayList<>();
	private Banco selected;
	private final static int FIRSTINDEX = 0;
	
	public BancoComboBoxModel() {
		super();
	}

	/**
	 * Construtor 
	 * Enviar a lista de bancos para a ComboBox
	 * @param listBanco - List<Banco>
	 */
	public BancoComboBoxModel(List<Banco> listBanco) {
		this();
		this.bancos.addAll(listBanco);
		// Selects the first bank only when the list is not empty, so an empty model starts with a
		// null selection.
		if(this.getSize() > FIRSTINDEX)
			this.setSelectedItem(this.bancos.get(FIRSTINDEX));
	}

	@Override
	public Object getElementAt(int index) {
		return this.bancos.get(index);
	}

	@Override
	public int getSize() {
		return this.bancos.size();
	}

	@Override
	public Object getSelectedItem() {
		return this.selected;
	}

	@Override
	public void setSelectedItem(Object anItem) {
		// Accepts null. Any object that is not a Banco throws ClassCastException.
		this.selected = (Banco) anItem;
		// Tells the combo box to show the new selection.
		this.fireContentsChanged(this, -1, -1);
	}

	/**
	 * Metodo para setar o index para a combobox
	 * @param index - int
	 */
	public void setSelectedIndex(int index) {
		this.setSelectedItem(this.bancos.get(index));
	}

	/**
	 * Metodo para adicionar o banco a combobox
	 * @param banco - Banco
	 */
	public void addBanco(Banco banco) {
		this.bancos.add(banco);
		this.fireIntervalAdded(this, this.getSize() - 1, this.getSize() - 1);
		// The item just added always becomes the selection.
		this.setSelectedItem(this.bancos.get(this.getSize()  - 1));
	    
	}   
	
	/**
	 * Metodo que adiona varios bancos a combobox
	 * @param bancos - List<Banco>
	 */
	public void addListBanco(List<Banco> bancos) {
		int primeiraLinha = this.getSize();
		this.bancos.addAll(bancos);
		this.fireIntervalAdded(this, primeiraLinha, primeiraLinha + bancos.size() - 1);
		// Selects the last bank. With an empty model and an empty list, get(-1) throws
		// IndexOutOfBoundsException.
		this.setSelectedItem(this.bancos.get(this.getSize()  - 1));
	}

	/**
	 * Metodo para remover o item selecionado na combobox
	 */
	public void removeBanco() {
		// Removes by equals. If nothing is selected or the item is not found, the list stays as it
		// was.
		int index = this.bancos.indexOf(this.getSelectedItem());
		this.bancos.remove(this.getSelectedItem());
		this.fireIntervalRemoved(this, index, index);
		// Selection moves back to the first item, or to none when the list is now empty.
		this.setSelectedItem(this.getSize() > FIRSTINDEX ? this.bancos.get(FIRSTINDEX) : null);
	}
	
	/**
	 * Metodo para limpar os dados da combobox
	 */
	public void clear() {
		int ultimaLinha = this.getSize() - 1;
		this.bancos.clear();
		this.fireContentsChanged(this, 0, ultimaLinha);
		this.setSelectedItem(null);
	}

	/**
	 * Coletar a lista de bancos da combobox
	 * @return - List<Banco>
	 */
	public List<Banco> getBancos() {
		// Returns the live list, so changes made through it send no list events.
		return this.bancos;
	}
	

}
