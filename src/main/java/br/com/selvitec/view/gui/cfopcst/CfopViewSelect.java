/*
 * Selection variant of the CFOP list: selecionaCfop reads column 1 of the chosen row, converted
 * from view to model order, hands it to the NFeItemGUI editor and closes.
 */
package br.com.selvitec.view.gui.cfopcst;

import br.com.selvitec.view.gui.nfe.NFeItemGUI;

import javax.swing.JFrame;

public class CfopViewSelect extends CfopView {

	private NFeItemGUI nfeItemGUI;

	public CfopViewSelect(JFrame f) {
		super(f);
	}

	public CfopViewSelect(NFeItemGUI nfeItemGUI) {
		super(nfeItemGUI);
		this.nfeItemGUI = nfeItemGUI;
	}

	@Override
	public void selecionaCfop() {
		String cfop = tabela.getModel().getValueAt(
				tabela.convertRowIndexToModel(tabela.getSelectedRow()), 1)
				.toString();
		nfeItemGUI.setCfopItem(cfop);
		dispose();
	}
}
