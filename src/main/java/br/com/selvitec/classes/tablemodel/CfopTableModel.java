package br.com.selvitec.classes.tablemodel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import br.com.ixtarex.classes.beans.CFOP;

/**
 * Tabela de CFOP: codigo (coluna 0, o id do registro), CFOP (coluna 1) e descricao. <br>
 */
public class CfopTableModel extends AbstractTableModel {

	private final String[] colunas = { "Código", "CFOP", "Descrição" };
	private List<CFOP> lista = new ArrayList<>();

	/**
	 * Troca o conteudo da tabela pela lista informada.
	 */
	public void addList(List<CFOP> cfops) {
		lista = cfops == null ? new ArrayList<>() : new ArrayList<>(cfops);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return lista.size();
	}

	@Override
	public int getColumnCount() {
		return colunas.length;
	}

	@Override
	public String getColumnName(int coluna) {
		return colunas[coluna];
	}

	@Override
	public Object getValueAt(int linha, int coluna) {
		CFOP cfop = lista.get(linha);
		switch (coluna) {
			case 0:
				return cfop.getCodigo();
			case 1:
				return cfop.getCfop();
			default:
				return cfop.getDescricao();
		}
	}
}
