package br.com.ixtarex.view.gui;

import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.dao.AjusteDAO;
import br.com.ixtarex.classes.dao.EmpresaDAO;
import br.com.selvitec.view.gui.DocumentoView;
import br.com.selvitec.view.gui.cfopcst.CfopView;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

/**
 * Janela principal do sistema. Guarda a empresa principal (codigo 1) e o acesso aos ajustes, e
 * abre a janela de documentos fiscais e o cadastro de CFOP. Nao ha login: o usuario do sistema e o
 * usuario fixo 1, que a DocumentoView entrega as telas.
 */
public class Main extends JFrame {

	private EmpresaDAO empresaDAO;
	private AjusteDAO ajusteDAO;
	private Empresa empresaPrincipal;

	/**
	 * Monta a janela sem mostra-la. A empresa principal e lida uma vez aqui; se o banco falhar ela
	 * fica null e o erro ja foi mostrado pelo DAO.
	 */
	public Main() {
		empresaDAO = new EmpresaDAO();
		ajusteDAO = new AjusteDAO();
		empresaPrincipal = empresaDAO.get("1");
		initComponents();
		setResources();
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(() -> new Main().setVisible(true));
	}

	private void initComponents() {
		documentos = new JButton();
		cfop = new JButton();

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle(empresaPrincipal != null ? "NF-e - " + empresaPrincipal.getNome_fantasia() : "NF-e");
		setResizable(false);

		documentos.setText("Documentos Fiscais (F1)");
		documentos.addActionListener(evt -> abrirDocumentos());

		cfop.setText("CFOP (F2)");
		cfop.addActionListener(evt -> abrirCfop());

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(24, 24, 24)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(documentos, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
								.addComponent(cfop))
						.addContainerGap(24, Short.MAX_VALUE)));
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { documentos, cfop });
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(24, 24, 24)
						.addComponent(documentos, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
						.addGap(12, 12, 12)
						.addComponent(cfop)
						.addContainerGap(24, Short.MAX_VALUE)));
		layout.linkSize(SwingConstants.VERTICAL, new Component[] { documentos, cfop });

		pack();
		setLocationRelativeTo(null);
	}

	private void setResources() {
		BibliotecaComponents.setIcon(this);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F1, this::abrirDocumentos);
		BibliotecaKeyboardManager.liga(this, KeyEvent.VK_F2, this::abrirCfop);
	}

	private void abrirDocumentos() {
		new DocumentoView(this).setVisible(true);
	}

	/**
	 * O cadastro de CFOP e modal sobre esta janela.
	 */
	private void abrirCfop() {
		new CfopView(this).setVisible(true);
	}

	public Empresa getEmpresaPrincipal() {
		return empresaPrincipal;
	}

	public EmpresaDAO getEmpresaDAO() {
		return empresaDAO;
	}

	public AjusteDAO getAjusteDAO() {
		return ajusteDAO;
	}

	private JButton documentos;
	private JButton cfop;
}
