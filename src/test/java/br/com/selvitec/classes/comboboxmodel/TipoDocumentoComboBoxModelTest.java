/*
 * Checks TipoDocumentoComboBoxModel behind a real JComboBox. Changing the selection in the model
 * must reach the combo's item listeners, and removing the entries must leave the combo empty with
 * no selection.
 */
package br.com.selvitec.classes.comboboxmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import br.com.selvitec.classes.beans.TipoDocumento;

/** O combo acompanha a selecao trocada no modelo; remover a unica entrada deixa o combo vazio. */
class TipoDocumentoComboBoxModelTest {

	@Test
	void comboAcompanhaOModelo() {
		TipoDocumentoComboBoxModel modelo = new TipoDocumentoComboBoxModel(List.of(tipo("AV"), tipo("PR")));
		JComboBox<Object> combo = new JComboBox<>(modelo);
		List<Object> selecionados = new ArrayList<>();
		// DESELECTED events are filtered out, so the list only records items that become selected.
		combo.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				selecionados.add(e.getItem());
			}
		});
		modelo.setSelectedIndex(1);
		assertEquals(List.of(tipo("PR")), selecionados);

		// There are two removals for the two entries; after them the combo must report zero items
		// and a null selection.
		modelo.removeTipoDocumento();
		modelo.removeTipoDocumento();
		assertEquals(0, combo.getItemCount());
		assertNull(combo.getSelectedItem());
	}

	private static TipoDocumento tipo(String codigo) {
		TipoDocumento tipo = new TipoDocumento();
		tipo.setCodigo(codigo);
		tipo.setDescricao(codigo);
		return tipo;
	}
}
