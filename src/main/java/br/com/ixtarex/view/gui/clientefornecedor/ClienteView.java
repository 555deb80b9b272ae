package br.com.ixtarex.view.gui.clientefornecedor;

import br.com.biblioteca.BibliotecaComponents;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.dao.ClienteDAO;
import br.com.ixtarex.view.gui.Main;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Lista modal de clientes e fornecedores. O campo de pesquisa filtra as linhas pelo nome enquanto
 * se digita. Selecionar so fica disponivel depois de changeView; entao o botao, Enter na tabela
 * ou o duplo clique chamam selecionaCliente, que nesta classe nao faz nada e que as telas de
 * selecao sobrescrevem. A coluna 0 da tabela guarda o codigo do cliente.
 */
public class ClienteView extends JDialog {

	protected JTable tabela;
	/**
	 * O cliente escolhido pela subclasse em selecionaCliente.
	 */
	protected Cliente cliente;
	protected ClienteDAO clienteDAO;
	private boolean modoSelecao;
	private TableRowSorter<TableModel> sorter;

	public ClienteView(Main main) {
		super(main, true);
		clienteDAO = new ClienteDAO();
		initComponents();
		carregarTabela();
		BibliotecaComponents.setEscComponent(this);
		BibliotecaComponents.setIcon(this);
	}

	private void initComponents() {
		jpPesquisa = new JPanel();
		campoPesquisa = new JTextField();
		jScrollPane1 = new JScrollPane();
		tabela = new JTable();
		selecionar = new JButton();
		fechar = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Clientes / Fornecedores");

		jpPesquisa.setBorder(BorderFactory.createTitledBorder("pesquisa"));
		campoPesquisa.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				filtrar();
			}

			public void removeUpdate(DocumentEvent e) {
				filtrar();
			}

			public void changedUpdate(DocumentEvent e) {
				filtrar();
			}
		});

		GroupLayout jpPesquisaLayout = new GroupLayout(jpPesquisa);
		jpPesquisa.setLayout(jpPesquisaLayout);
		jpPesquisaLayout.setHorizontalGroup(jpPesquisaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpPesquisaLayout.createSequentialGroup().addContainerGap().addComponent(campoPesquisa).addContainerGap()));
		jpPesquisaLayout.setVerticalGroup(jpPesquisaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jpPesquisaLayout.createSequentialGroup()
						.addComponent(campoPesquisa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 6, Short.MAX_VALUE)));

		tabela.getTableHeader().setReorderingAllowed(false);
		tabela.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					selecionar();
				}
			}
		});
		// Enter na tabela seleciona em vez de descer para a proxima linha.
		tabela.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selecionar");
		tabela.getActionMap().put("selecionar", new AbstractAction("selecionar") {
			@Override
			public void actionPerformed(ActionEvent e) {
				selecionar();
			}
		});
		jScrollPane1.setViewportView(tabela);

		selecionar.setText("Selecionar");
		// Fica desabilitado ate changeView.
		selecionar.setEnabled(false);
		selecionar.addActionListener(evt -> selecionar());

		fechar.setText("Fechar (Esc)");
		fechar.addActionListener(evt -> dispose());

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jpPesquisa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(selecionar)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(fechar)))
						.addContainerGap()));
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { selecionar, fechar });
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jpPesquisa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(selecionar)
								.addComponent(fechar))
						.addContainerGap()));

		pack();
		setLocationRelativeTo(null);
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
		sorter = new TableRowSorter<>(modelo);
		tabela.setRowSorter(sorter);
		tabela.getColumnModel().getColumn(0).setPreferredWidth(60);
		tabela.getColumnModel().getColumn(1).setPreferredWidth(420);
		tabela.getColumnModel().getColumn(2).setPreferredWidth(200);
		tabela.getColumnModel().getColumn(3).setPreferredWidth(40);
	}

	/**
	 * Filtra pelo nome (coluna 1), sem diferenciar maiusculas.
	 */
	private void filtrar() {
		String texto = campoPesquisa.getText().trim();
		sorter.setRowFilter(texto.isEmpty() ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(texto), 1));
	}

	private void selecionar() {
		if (modoSelecao) {
			selecionaCliente();
		}
	}

	/**
	 * Coloca a janela no modo de selecao.
	 */
	public void changeView() {
		modoSelecao = true;
		selecionar.setEnabled(true);
	}

	/**
	 * Chamado pela acao de selecionar. Nao faz nada nesta classe.
	 */
	public void selecionaCliente() {
		// do nothing
	}

	private JTextField campoPesquisa;
	private JButton fechar;
	private JPanel jpPesquisa;
	private JScrollPane jScrollPane1;
	private JButton selecionar;
}
