package br.com.selvitec.classes.tablemodel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Tabela das chaves de NF-e referenciadas, uma por linha. <br>
 */
public class ReferenciaTableModel extends AbstractTableModel {

	private final List<String> listaChavesReferenciadas = new ArrayList<>();

	public void addRow(String chave) {
		listaChavesReferenciadas.add(chave);
		fireTableRowsInserted(listaChavesReferenciadas.size() - 1, listaChavesReferenciadas.size() - 1);
	}

	/**
	 * Remove a linha; um indice fora da lista (como -1, sem selecao) nao faz nada.
	 */
	public void removeRow(int linha) {
		if (linha >= 0 && linha < listaChavesReferenciadas.size()) {
			listaChavesReferenciadas.remove(linha);
			fireTableRowsDeleted(linha, linha);
		}
	}

	public List<String> getListaChavesReferenciadas() {
		return listaChavesReferenciadas;
	}

	@Override
	public int getRowCount() {
		return listaChavesReferenciadas.size();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int coluna) {
		return "Chave de acesso";
	}

	@Override
	public Object getValueAt(int linha, int coluna) {
		return listaChavesReferenciadas.get(linha);
	}
}
