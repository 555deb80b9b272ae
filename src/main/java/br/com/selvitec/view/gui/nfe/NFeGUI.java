/*
 * Builds a return invoice from purchase items passed in by the caller. setResources fills the
 * header from the purchase and turns each item into an NFE_ITEM with a return CFOP. Before saving,
 * the user may change the recipient, either in the auto-complete combo or through the
 * ClienteViewSelect picker, which receives this window through setNFe. A double-click opens
 * NFeItemGUI on the chosen item of the model. The destinatario field, set only by
 * selecionaPreencheDestinatario, is what salvar requires. It is also what isEstadual reads, both
 * for the item CFOPs here and for the XML at save time. salvar builds the XML first, then writes
 * the invoice, its items, the series counter and the file, in that order.
 */
package br.com.selvitec.view.gui.nfe;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.selvitec.classes.beans.FinalidadeNFe;
import br.com.selvitec.classes.beans.InfoFiscal;
import br.com.selvitec.classes.beans.NFE;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.beans.NFE_ITEM;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.beans.Transportador;
import br.com.selvitec.classes.comboboxmodel.FinalidadeNFeComboBoxModel;
import br.com.selvitec.classes.dao.NFeDAO;
import br.com.selvitec.classes.dao.NFeItemDAO;
import br.com.selvitec.classes.messages.NFeMessage;
import br.com.selvitec.classes.renders.GenericCellRenderer;
import br.com.selvitec.classes.tablemodel.NFeItemTableModel;
import br.com.selvitec.classes.utils.BuilderXMLNFe;
import br.com.selvitec.classes.utils.Constant;
import br.com.selvitec.envinfe.TNFe;
import br.com.selvitec.view.gui.DocumentoView;
import br.com.selvitec.view.gui.cliente.ClienteViewSelect;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.Ibpt;
import br.com.ixtarex.classes.beans.enuns.Mensagem;
import br.com.ixtarex.classes.dao.CfopDAO;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.classes.dao.IbptDAO;
import br.com.ixtarex.classes.dao.SerieDAO;
import br.com.ixtarex.classes.error.ErrorController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Tela da NF-e de saída, aqui a nota de devolução dos itens escolhidos de uma compra: o fornecedor
 * da compra é o destinatário, a finalidade é 4 (devolução) com a chave da compra como NF-e
 * referenciada. Salvar grava a nota e os itens e o XML montado pelo BuilderXMLNFe em
 * nfe/documentos/SALVO/; a nota não é assinada nem transmitida.
 */
public class NFeGUI extends JFrame {

	/**
	 * Série da NF-e: código em SERIE_DOCUMENTO_FISCAL, cuja SEQUENCIA guarda o último número usado.
	 */
	private static final String SERIE = "1";
	/**
	 * In-state return CFOP, used by criarItem when isEstadual is true.
	 */
	private static final String CFOP_DEVOLUCAO_ESTADUAL = "5202";
	/**
	 * Out-of-state return CFOP, used when the recipient's UF differs from the company's.
	 */
	private static final String CFOP_DEVOLUCAO_INTERESTADUAL = "6202";
	/**
	 * Índice da finalidade "Devolução de mercadoria" no FinalidadeNFeComboBoxModel.
	 */
	private static final int INDEX_DEVOLUCAO = 3;

	private DocumentoView documentoView;
	/**
	 * The purchase being returned; it supplies the referenced key, the supplier, the bank, the
	 * payment and document types, and the number stored as num_nfe_dev.
	 */
	private NFE_COMPRA compra;
	private Empresa empresa;
	/**
	 * Null until a combo entry past the placeholder is selected; salvar refuses to run while it is
	 * null.
	 */
	private Cliente destinatario;
	private ClienteDAO clienteDAO;
	private CfopDAO cfopDAO;
	private NFeDAO nfeDAO;
	private NFeItemDAO nfeItemDAO;
	private NFeItemTableModel itemTableModel;
	private FinalidadeNFeComboBoxModel finNFeComboBoxModel;

	/**
	 * The DAOs and models are created before initComponents and setResources, which use them.
	 */
	public NFeGUI(DocumentoView documentoView, NFE_COMPRA compra, List<NFE_ITEM_COMPRA> itensCompra) {
		this.documentoView = documentoView;
		this.compra = compra;
		this.empresa = documentoView.getMain().getEmpresaPrincipal();
		this.clienteDAO = new ClienteDAO();
		this.cfopDAO = new CfopDAO();
		this.nfeDAO = new NFeDAO();
		this.nfeItemDAO = new NFeItemDAO();
		this.itemTableModel = new NFeItemTableModel();
		this.finNFeComboBoxModel = new FinalidadeNFeComboBoxModel();
		initComponents();
		setResources(itensCompra);
	}

	private void initComponents() {
		jpDestinatario = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		cbDestinatario = new JComboBox<>();
		cnpjCpf = new JTextField();
		inscricaoEstadual = new JTextField();
		buscarDestinatario = new JButton();
		jpDadosNota = new JPanel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		serie = new JTextField();
		numeracao = new JTextField();
		cbFinNFe = new JComboBox<>();
		chaveReferenciada = new JTextField();
		scroll = new JScrollPane();
		tabela = new JTable();
		jLabel8 = new JLabel();
		valorTotalNota = new JTextField();
		salvar = new JButton();
		fechar = new JButton();

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("Nota Fiscal Eletronica - Devolução");
		setResizable(false);

		jpDestinatario.setBorder(BorderFactory.createTitledBorder("Destinatário"));
		jLabel1.setText("Destinatário");
		jLabel2.setText("CNPJ/CPF");
		jLabel3.setText("IE");
		cnpjCpf.setEditable(false);
		inscricaoEstadual.setEditable(false);
		// The combo fires on every selection change, including setSelectedIndex from
		// setClienteAoCombo; that is how choosing the purchase supplier fills destinatario.
		cbDestinatario.addActionListener(evt -> selecionaPreencheDestinatario());
		buscarDestinatario.setText("Buscar");
		buscarDestinatario.addActionListener(this::buscarDestinatarioActionPerformed);

		GroupLayout jpDestinatarioLayout = new GroupLayout(jpDestinatario);
		jpDestinatario.setLayout(jpDestinatarioLayout);
		jpDestinatarioLayout.setHorizontalGroup(jpDestinatarioLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpDestinatarioLayout.createSequentialGroup().addContainerGap()
						.addComponent(jLabel1)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cbDestinatario, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(buscarDestinatario)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cnpjCpf, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel3)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(inscricaoEstadual, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jpDestinatarioLayout.setVerticalGroup(jpDestinatarioLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpDestinatarioLayout.createSequentialGroup()
						.addGroup(jpDestinatarioLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(cbDestinatario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(buscarDestinatario)
								.addComponent(jLabel2)
								.addComponent(cnpjCpf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel3)
								.addComponent(inscricaoEstadual, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		jpDadosNota.setBorder(BorderFactory.createTitledBorder("Dados da NF-e"));
		jLabel4.setText("Serie");
		jLabel5.setText("Numeração");
		jLabel6.setText("Finalidade");
		jLabel7.setText("Chave referenciada");
		serie.setEditable(false);
		numeracao.setEditable(false);
		chaveReferenciada.setEditable(false);

		GroupLayout jpDadosNotaLayout = new GroupLayout(jpDadosNota);
		jpDadosNota.setLayout(jpDadosNotaLayout);
		jpDadosNotaLayout.setHorizontalGroup(jpDadosNotaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpDadosNotaLayout.createSequentialGroup().addContainerGap()
						.addComponent(jLabel4)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(serie, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel5)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(numeracao, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel6)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cbFinNFe, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel7)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(chaveReferenciada, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jpDadosNotaLayout.setVerticalGroup(jpDadosNotaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpDadosNotaLayout.createSequentialGroup()
						.addGroup(jpDadosNotaLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel4)
								.addComponent(serie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel5)
								.addComponent(numeracao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel6)
								.addComponent(cbFinNFe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel7)
								.addComponent(chaveReferenciada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Fixed column order and no auto-resize keep the 250-pixel first column and let the wide
		// table scroll sideways.
		tabela.getTableHeader().setReorderingAllowed(false);
		tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Double-clicking a row opens that item for editing; single clicks only select it.
		tabela.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				tabelaMouseClicked(evt);
			}
		});
		scroll.setViewportView(tabela);

		jLabel8.setText("Valor total da nota");
		valorTotalNota.setEditable(false);
		valorTotalNota.setHorizontalAlignment(JTextField.RIGHT);

		salvar.setText("Salvar (F2)");
		salvar.addActionListener(this::salvarActionPerformed);
		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(this::fecharActionPerformed);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jpDestinatario, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jpDadosNota, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(scroll, GroupLayout.DEFAULT_SIZE, 960, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(salvar)
										.addGap(18, 18, 18)
										.addComponent(fechar)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jLabel8)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(valorTotalNota, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		// Salvar and Fechar share one width, and below, one height.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { salvar, fechar });
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(jpDestinatario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jpDadosNota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(scroll, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(salvar)
								.addComponent(fechar)
								.addComponent(jLabel8)
								.addComponent(valorTotalNota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		layout.linkSize(SwingConstants.VERTICAL, new Component[] { salvar, fechar });

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Preenche a tela a partir da compra: destinatário = fornecedor da compra, finalidade 4, chave
	 * da compra como referenciada, próximo número da série e os itens como NFE_ITEM.
	 */
	private void setResources(List<NFE_ITEM_COMPRA> itensCompra) {
		serie.setText(SERIE);
		// The next number is the series' last number plus one; for example, a stored 41 gives 42.
		// It is only stored back after a successful save.
		numeracao.setText(String.valueOf(nfeDAO.getUltimaNumeracao(SERIE) + 1));
		cbFinNFe.setModel(finNFeComboBoxModel);
		cbFinNFe.setRenderer(new GenericCellRenderer());
		// The purpose is preselected as return; the user can still change it in the combo.
		finNFeComboBoxModel.setSelectedIndex(INDEX_DEVOLUCAO);
		chaveReferenciada.setText(compra.getChave_nfe());
		// Clearing first puts the placeholder at index 0, which setClienteAoCombo and
		// selecionaPreencheDestinatario both skip.
		resetComboDestinatario();
		setComboDestinatario();
		// Selecting the purchase supplier sets destinatario before the items are built, so
		// criarItem picks the CFOP for that supplier's UF. A supplier missing from the combo
		// leaves destinatario null, which counts as in-state.
		setClienteAoCombo(clienteDAO.getClientePorID(compra.getCodigo_cliente_fornecedor().getCodigo()));
		List<NFE_ITEM> itens = new ArrayList<>();
		for (NFE_ITEM_COMPRA itemCompra : itensCompra) {
			// Items are numbered from 1 in the purchase order: the size before adding is 0, 1, 2,
			// so the numbers are 1, 2, 3.
			itens.add(criarItem(itemCompra, itens.size() + 1));
		}
		itemTableModel.addList(itens);
		// The model gets its rows before it is attached to the table, so the first paint already
		// shows all items.
		tabela.setModel(itemTableModel);
		tabela.getColumnModel().getColumn(0).setPreferredWidth(250);
		// The total is computed once, from the items as built.
		calculaTotal();
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F2, this::salvar);
		BibliotecaComponents.setIcon(this);
		BibliotecaComponents.setEscComponent(this);
	}

	/**
	 * O item de compra vira item da nota de saída com os mesmos valores e impostos; o CFOP é o de
	 * devolução de compra (5202 no estado, 6202 fora dele), que o usuário troca em NFeItemGUI.
	 */
	private NFE_ITEM criarItem(NFE_ITEM_COMPRA c, int numeroItem) {
		// Copies the purchase item's quantity, weight, values and every tax field one to one. Only
		// the CFOP, the item number, the status and the date are set here.
		NFE_ITEM i = new NFE_ITEM();
		i.setCodigo_empresa(empresa);
		i.setCodigo_produto(c.getCodigo_produto());
		// The internal code is the product code written as text.
		i.setCodigo_interno(String.valueOf(c.getCodigo_produto().getCodigo()));
		// The CFOP is fixed when the item is built; choosing another recipient later does not
		// change it.
		i.setCodigo_cfop(cfopDAO.getCfop(isEstadual() ? CFOP_DEVOLUCAO_ESTADUAL : CFOP_DEVOLUCAO_INTERESTADUAL));
		i.setItem(numeroItem);
		i.setQuantidade(c.getQuantidade());
		i.setPeso(c.getPeso());
		i.setVlr_custo(c.getVlr_custo());
		i.setVlr_unitario(c.getVlr_unitario());
		i.setVlr_produto(c.getVlr_produto());
		i.setVlr_desconto(c.getVlr_desconto());
		i.setVlr_despesa(c.getVlr_despesa());
		i.setVlr_total(c.getVlr_total());
		i.setStatus(true);
		// Each item's date is its creation time, not the save time.
		i.setData(LocalDateTime.now());
		i.setIcms_cst(c.getIcms_cst());
		i.setIcms_csosn(c.getIcms_csosn());
		i.setRedBase(c.getRedBase());
		i.setDiferimento(c.getDiferimento());
		i.setIcms_bc(c.getIcms_bc());
		i.setIcms_perc(c.getIcms_perc());
		i.setIcms_pred(c.getIcms_pred());
		i.setIcms_vlr(c.getIcms_vlr());
		i.setFcp_bc(c.getFcp_bc());
		i.setFcp_perc(c.getFcp_perc());
		i.setFcp_vlr(c.getFcp_vlr());
		i.setMva(c.getMva());
		i.setRedBaseST(c.getRedBaseST());
		i.setIcms_st_bc(c.getIcms_st_bc());
		i.setIcms_st_perc(c.getIcms_st_perc());
		i.setIcms_st_vlr(c.getIcms_st_vlr());
		i.setFcp_st_bc(c.getFcp_st_bc());
		i.setFcp_st_perc(c.getFcp_st_perc());
		i.setFcp_st_vlr(c.getFcp_st_vlr());
		i.setIcms_st_bc_ret(c.getIcms_st_bc_ret());
		i.setIcms_st_perc_ret(c.getIcms_st_perc_ret());
		i.setIcms_st_vlr_ret(c.getIcms_st_vlr_ret());
		i.setFcp_st_bc_ret(c.getFcp_st_bc_ret());
		i.setFcp_st_perc_ret(c.getFcp_st_perc_ret());
		i.setFcp_st_vlr_ret(c.getFcp_st_vlr_ret());
		i.setPis_bc(c.getPis_bc());
		i.setPis_perc(c.getPis_perc());
		i.setPis_vlr(c.getPis_vlr());
		i.setPis_cst(c.getPis_cst());
		i.setCofins_bc(c.getCofins_bc());
		i.setCofins_perc(c.getCofins_perc());
		i.setCofins_vlr(c.getCofins_vlr());
		i.setCofins_cst(c.getCofins_cst());
		i.setIpi_bc(c.getIpi_bc());
		i.setIpi_perc(c.getIpi_perc());
		i.setIpi_vlr(c.getIpi_vlr());
		i.setIpi_cst(c.getIpi_cst());
		i.setIi_bc(c.getIi_bc());
		i.setIi_vlr(c.getIi_vlr());
		i.setIof_vlr(c.getIof_vlr());
		i.setDespesas_aduaneiras(c.getDespesas_aduaneiras());
		i.setValor_adicional_frete(c.getValor_adicional_frete());
		return i;
	}

	private void tabelaMouseClicked(MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			// A double-click goes through the same selection check as any edit.
			alterarNFeItem();
		}
	}

	private void buscarDestinatarioActionPerformed(ActionEvent evt) {
		ClienteViewSelect cView = new ClienteViewSelect(documentoView.getMain());
		// changeView enables the picker's selection, and setNFe gives it this window.
		cView.changeView();
		cView.setNFe(this);
		cView.setVisible(true);
	}

	private void salvarActionPerformed(ActionEvent evt) {
		salvar();
	}

	private void fecharActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void alterarNFeItem() {
		if (tabela.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, NFeMessage.SELECIONE_ITEM);
		} else {
			// The model index is also passed to NFeItemGUI along with the item.
			int selectedRow = tabela.convertRowIndexToModel(tabela.getSelectedRow());
			new NFeItemGUI(this, itemTableModel.getList().get(selectedRow), selectedRow).setVisible(true);
		}
	}

	/**
	 * Grava NFE e os itens (o código da nota vem de getUltimoCodigo logo após a inclusão), avança a
	 * série e grava o XML em user.dir + SALVO com o nome da chave de acesso. Se algum item falha, a
	 * nota e os itens já gravados são apagados.
	 */
	private void salvar() {
		if (destinatario == null) {
			BibliotecaComponents.alert(this, "Selecione um destinatário!");
			// Focus moves to the recipient combo so the user can pick one.
			cbDestinatario.requestFocus();
			return;
		}
		// The recipient is reloaded by code, and that fresh record goes into the XML and the
		// invoice.
		Cliente cliente = clienteDAO.getClientePorID(destinatario.getCodigo());
		FinalidadeNFe finalidade = (FinalidadeNFe) finNFeComboBoxModel.getSelectedItem();
		// Company environment "H" maps to tpAmb 2, the NF-e homologation environment; any other
		// value maps to 1, production.
		String tpAmb = "H".equals(empresa.getAmbiente()) ? "2" : "1";
		List<NFE_ITEM> itens = itemTableModel.getList();

		InfoFiscal infoFiscal = new InfoFiscal(numeracao.getText(), Integer.parseInt(SERIE), "1", tpAmb,
				finalidade.getCodigo_auxiliar(), "90", isEstadual() ? "1" : "2", "900");
		TNFe.InfNFe.Ide.NFref nfRef = new TNFe.InfNFe.Ide.NFref();
		nfRef.setRefNFe(chaveReferenciada.getText());
		// One referenced NF-e only: the purchase key shown in the read-only field.
		infoFiscal.setNFRef(Collections.singletonList(nfRef));
		BuilderXMLNFe builder = new BuilderXMLNFe(cliente, empresa, new Transportador("9"), infoFiscal, itens, getListaIbpt(itens));
		String xml = builder.build();
		// The builder's key carries an "NFe" prefix; removing it leaves the 44-digit access key,
		// which is used as the stored key and the file name.
		String chave = builder.getChaveUtil().getChaveNF().replace("NFe", "");

		NFE nfe = new NFE();
		nfe.setModelonfe("55");
		nfe.setTpemis("1");
		nfe.setTpamb(tpAmb);
		nfe.setTpnfe("1");
		nfe.setFinNFe(finalidade.getCodigo_auxiliar());
		nfe.setRefnfe(chaveReferenciada.getText());
		nfe.setMotivo_nfe("Em digitacao");
		nfe.setMod_frete("9");
		nfe.setCodigo_empresa(empresa);
		nfe.setCodigo_cliente_fornecedor(cliente);
		nfe.setCodigo_transportador(cliente);
		nfe.setCodigo_banco(compra.getCodigo_banco());
		nfe.setCodigo_tipo_pagamento(compra.getCodigo_tipo_pagamento());
		nfe.setCodigo_tipo_documento(compra.getCodigo_tipo_documento());
		nfe.setData_digitacao(LocalDateTime.now());
		// Digitation, emission and return dates are the same instant.
		nfe.setData_emissao(nfe.getData_digitacao());
		nfe.setNumero_nfe(numeracao.getText());
		nfe.setNum_nfe_fat(new BigDecimal(numeracao.getText()));
		nfe.setSerie_nfe(SERIE);
		nfe.setChave_nfe(chave);
		// The purchase number is stored as the number of the returned invoice.
		nfe.setNum_nfe_dev(BibliotecaBigDecimal.stringToBigDecimal(compra.getNumero_nfe()));
		nfe.setData_devolucao(nfe.getData_digitacao());
		nfe.setStatus_nfe("Salva");
		nfe.setPeso_volume(BigDecimal.ZERO);
		// The stored totals are taken from the builder, so they match the XML, not the on-screen
		// total from calculaTotal.
		nfe.setIcms_bc(builder.getBaseICMS());
		nfe.setIcms_vlr(builder.getValorICMS());
		nfe.setIcms_st_bc(builder.getBaseST());
		nfe.setIcms_st_vlr(builder.getValorST());
		nfe.setValor_produtos(builder.getValorProd());
		nfe.setValor_descontos(builder.getValorDesconto());
		nfe.setOutro_vlr(builder.getValorAcrescimo());
		nfe.setPis_vlr(builder.getValorPis());
		nfe.setCofins_vlr(builder.getValorCofins());
		nfe.setValor_total(builder.getValorTotal());
		nfe.setVtottrib(builder.getvTotTrib());

		// If the invoice insert fails, the method stops with nothing written, no message and the
		// window still open.
		if (!nfeDAO.inserir(nfe)) {
			return;
		}
		// The new invoice's code is read right after the insert, and the items are linked to that
		// code.
		nfe.setCodigo(nfeDAO.getUltimoCodigo());
		boolean sucessoItensInseridos = true;
		// All items are tried even after a failure; the flag records whether any insert failed.
		for (NFE_ITEM item : itens) {
			item.setCodigo_nfe(nfe);
			if (!nfeItemDAO.inserir(item)) {
				sucessoItensInseridos = false;
			}
		}
		if (!sucessoItensInseridos) {
			// Items go first, then the invoice, by its code and the company's code.
			nfeItemDAO.excluirItensPorNFe(String.valueOf(nfe.getCodigo()));
			nfeDAO.excluir(nfe.getCodigo(), empresa.getCodigo());
			JOptionPane.showMessageDialog(this, "Erro ao cadastrar nota! Confira os dados cadastrados", "Erro",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// guarda na série o número usado, que getUltimaNumeracao devolve na próxima nota
		new SerieDAO().alterarSequencia(SERIE, Integer.parseInt(numeracao.getText()));
		try {
			// For example, key K is written to user.dir followed by Constant.PATH_DOCUMENT_SALVO,
			// then K and ".xml".
			Path arquivo = Paths.get(System.getProperty("user.dir") + Constant.PATH_DOCUMENT_SALVO + chave + ".xml");
			// The folder is created if it does not exist.
			Files.createDirectories(arquivo.getParent());
			Files.write(arquivo, xml.getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			// A write error shows the error window and keeps this window open; the invoice, items
			// and series number are already saved by then.
			ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
					Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), this).setVisible(true);
			return;
		}
		// Closes only after the database writes and the file write all succeeded.
		dispose();
	}

	/**
	 * Os percentuais do IBPT dos NCM dos itens; um NCM sem linha faz o BuilderXMLNFe avisar e deixar
	 * o item sem vTotTrib.
	 */
	private List<Ibpt> getListaIbpt(List<NFE_ITEM> itens) {
		// One NCM per item, in item order, so repeated NCMs appear more than once.
		List<String> ncms = new ArrayList<>();
		for (NFE_ITEM item : itens) {
			// The dots are removed: an NCM written as 8471.30.12 is looked up as 84713012.
			ncms.add(item.getCodigo_produto().getNcm().getCodigoNcm().replace(".", ""));
		}
		return new IbptDAO().listarPorNcm(ncms);
	}

	/**
	 * Operação estadual quando o destinatário está na UF da empresa.
	 */
	private boolean isEstadual() {
		// With no recipient chosen, the operation counts as in-state.
		return destinatario == null || empresa.getUf().equals(destinatario.getUf());
	}

	/**
	 * Adds up each item's total plus expenses minus discount. For example, total 100, expense 5
	 * and discount 10 add 95.
	 */
	private void calculaTotal() {
		BigDecimal total = BigDecimal.ZERO;
		for (NFE_ITEM item : itemTableModel.getList()) {
			total = total.add(item.getVlr_total()).add(item.getVlr_despesa()).subtract(item.getVlr_desconto());
		}
		valorTotalNota.setText(BibliotecaBigDecimal.bigDecimalToString(total));
	}

	/**
	 * Índice 0 ("(selecione)") deixa o destinatário como está.
	 */
	private void selecionaPreencheDestinatario() {
		// Only a Cliente entry changes the recipient fields; selecting the placeholder keeps the
		// previous recipient.
		if (cbDestinatario.getSelectedIndex() > 0) {
			destinatario = (Cliente) cbDestinatario.getSelectedItem();
			cnpjCpf.setText(destinatario.getCnpj() != null && !destinatario.getCnpj().isEmpty() ? destinatario.getCnpj()
					: destinatario.getCpf());
			inscricaoEstadual.setText(destinatario.getIe());
		}
	}

	/**
	 * Acrescenta os clientes ao combo; resetComboDestinatario é quem o limpa.
	 */
	public void setComboDestinatario() {
		// Appends to the current entries, so callers clear the combo first with
		// resetComboDestinatario, as setResources does.
		clienteDAO.listarClientes().forEach(c -> cbDestinatario.addItem(c));
		AutoCompleteDecorator.decorate(cbDestinatario);
	}

	public void resetComboDestinatario() {
		cbDestinatario.removeAllItems();
		cbDestinatario.addItem("(selecione)");
	}

	/**
	 * Seleciona no combo o cliente de mesmo código, o que preenche destinatário, CNPJ/CPF e IE.
	 */
	public void setClienteAoCombo(Cliente cliente) {
		// The loop starts at 1, past the placeholder, and selects the first client with the same
		// code. With no match, the selection and destinatario stay as they were.
		for (int i = 1; i < cbDestinatario.getItemCount(); i++) {
			if (((Cliente) cbDestinatario.getItemAt(i)).getCodigo() == cliente.getCodigo()) {
				cbDestinatario.setSelectedIndex(i);
				return;
			}
		}
	}

	public CfopDAO getCfopDAO() {
		return cfopDAO;
	}

	public NFeItemTableModel getItemTableModel() {
		return itemTableModel;
	}

	private JButton buscarDestinatario;
	private JComboBox<Object> cbDestinatario;
	private JComboBox<Object> cbFinNFe;
	private JTextField chaveReferenciada;
	private JTextField cnpjCpf;
	private JButton fechar;
	private JTextField inscricaoEstadual;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JPanel jpDadosNota;
	private JPanel jpDestinatario;
	private JTextField numeracao;
	private JButton salvar;
	private JScrollPane scroll;
	private JTextField serie;
	private JTable tabela;
	private JTextField valorTotalNota;
}
