package br.com.ixtarex.view.gui.clientefornecedor;

import br.com.biblioteca.BibliotecaComponents;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.view.gui.Main;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lista modal de clientes e fornecedores. Selecionar so fica disponivel depois de changeView;
 * entao o botao ou o duplo clique chamam selecionaCliente, que nesta classe nao faz nada e que as
 * telas de selecao sobrescrevem. A coluna 0 da tabela guarda o codigo do cliente.
 */
public class ClienteView extends JDialog {

	protected JTable tabela;
	/**
	 * O cliente escolhido pela subclasse em selecionaCliente.
	 */
	protected Cliente cliente;
	protected ClienteDAO clienteDAO;

	public ClienteView(Main main) {
		super(main, true);
		clienteDAO = new ClienteDAO();
		tabela = new JTable();
		selecionar = new JButton();
		BibliotecaComponents.montaLista(this, "Clientes / Fornecedores", 760, tabela, selecionar, this::selecionaCliente);
		carregarTabela();
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
	}

	private void carregarTabela() {
		DefaultTableModel modelo = new DefaultTableModel(new Object[][] {}, new String[] { "Código", "Nome", "CPF / CNPJ", "UF" }) {
			@Override
			public boolean isCellEditable(int linha, int coluna) {
				return false;
			}
		};
		for (Cliente c : clienteDAO.listarClientes()) {
			String documento = c.getCnpj() != null && !c.getCnpj().isEmpty() ? c.getCnpj() : c.getCpf();
			modelo.addRow(new Object[] { c.getCodigo(), c.getNome(), documento, c.getUf() });
		}
		tabela.setModel(modelo);
		BibliotecaComponents.shorterTable(modelo, tabela);
		tabela.getColumnModel().getColumn(0).setPreferredWidth(60);
		tabela.getColumnModel().getColumn(1).setPreferredWidth(420);
		tabela.getColumnModel().getColumn(2).setPreferredWidth(200);
		tabela.getColumnModel().getColumn(3).setPreferredWidth(40);
	}

	/**
	 * Coloca a janela no modo de selecao.
	 */
	public void changeView() {
		selecionar.setEnabled(true);
	}

	/**
	 * Chamado pela acao de selecionar. Nao faz nada nesta classe.
	 */
	public void selecionaCliente() {
		// do nothing
	}

	private JButton selecionar;
}
