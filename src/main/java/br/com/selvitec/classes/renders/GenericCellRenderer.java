package br.com.selvitec.classes.renders;

import java.awt.Component;
import java.lang.reflect.Method;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Mostra num combo a descricao do objeto (getDescricao(), como nos beans de CaracteristicasP e em
 * TipoDocumento); sem descricao, o toString. <br>
 */
public class GenericCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		return super.getListCellRendererComponent(list, texto(value), index, isSelected, cellHasFocus);
	}

	private static String texto(Object value) {
		if (value == null) {
			return "";
		}
		try {
			Method getDescricao = value.getClass().getMethod("getDescricao");
			Object descricao = getDescricao.invoke(value);
			if (descricao != null) {
				return descricao.toString();
			}
		} catch (ReflectiveOperationException ex) {
			// sem getDescricao: usa o toString
		}
		return value.toString();
	}
}
