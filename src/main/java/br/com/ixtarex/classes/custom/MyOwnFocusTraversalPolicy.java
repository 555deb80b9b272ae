package br.com.ixtarex.classes.custom;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordem de foco dada por uma lista de componentes, em ciclo <br>
 * A lista e copiada: mudancas posteriores nela nao mudam a ordem.
 */
public class MyOwnFocusTraversalPolicy extends FocusTraversalPolicy {

	private final List<Component> ordem;

	public MyOwnFocusTraversalPolicy(List<Component> ordem) {
		this.ordem = new ArrayList<>(ordem);
	}

	@Override
	public Component getComponentAfter(Container raiz, Component atual) {
		return ordem.get((ordem.indexOf(atual) + 1) % ordem.size());
	}

	@Override
	public Component getComponentBefore(Container raiz, Component atual) {
		int i = ordem.indexOf(atual) - 1;
		return ordem.get(i < 0 ? ordem.size() - 1 : i);
	}

	@Override
	public Component getFirstComponent(Container raiz) {
		return ordem.get(0);
	}

	@Override
	public Component getLastComponent(Container raiz) {
		return ordem.get(ordem.size() - 1);
	}

	@Override
	public Component getDefaultComponent(Container raiz) {
		return ordem.get(0);
	}
}
