/*
 * Swing helpers shared by the screens: Esc closes the window, Enter moves focus through a given
 * list, the system icon, warning and error dialogs, centred cells, sortable tables, the layout of
 * list dialogs and form validation. validaForm walks each panel recursively through
 * validaContainer. It judges text fields with vazio and marks each field with marca. marca keeps
 * the field's own border in a client property while the red border is on, so a later pass can put
 * it back.
 */
package br.com.biblioteca;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

/**
 * Utilitarios das telas Swing <br>
 */
public class BibliotecaComponents {

	/** Icone das janelas do sistema. */
	public static final String ICONE = "/icons/icone.png";

	/**
	 * Client property key under which marca keeps a field's border before putting on the red one;
	 * while it is set, the field counts as marked.
	 */
	private static final String BORDA_ORIGINAL = "bibliotecaComponents.bordaOriginal";
	/**
	 * One shared border instance for every missing field.
	 */
	private static final Border BORDA_ERRO = BorderFactory.createLineBorder(Color.RED, 2);

	/**
	 * A tecla Esc fecha a janela, qualquer que seja o componente com foco.
	 */
	public static void setEscComponent(RootPaneContainer janela) {
		// WHEN_IN_FOCUSED_WINDOW on the root pane makes Esc work from any child, unless the
		// focused component has its own Esc binding, which Swing checks first.
		JRootPane rootPane = janela.getRootPane();
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESC");
		rootPane.getActionMap().put("ESC", new AbstractAction("ESC") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only a Window is disposed; a RootPaneContainer that is not a Window, such as a
				// JInternalFrame, gets the binding, but Esc does nothing there.
				if (janela instanceof Window) {
					((Window) janela).dispose();
				}
			}
		});
	}

	/**
	 * Coloca o icone do sistema na janela.
	 */
	public static void setIcon(Window janela) {
		// The leading slash looks the icon up from the classpath root; if the resource is absent,
		// the window keeps its default icon instead of failing.
		URL url = BibliotecaComponents.class.getResource(ICONE);
		if (url != null) {
			janela.setIconImage(new ImageIcon(url).getImage());
		}
	}

	/**
	 * Modal dialog over pai; a null pai centres it on the screen.
	 */
	public static void alert(Component pai, String mensagem) {
		JOptionPane.showMessageDialog(pai, mensagem, "Alerta", JOptionPane.WARNING_MESSAGE);
	}

	public static void error(Component pai, String mensagem) {
		JOptionPane.showMessageDialog(pai, mensagem, "Erro", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Enter em cada componente da lista passa o foco ao seguinte; no ultimo, ao proximo da ordem de
	 * foco da janela.
	 */
	public static void enterFromList(ArrayList<Component> componentes) {
		// Each listener captures its own successor, so the list order, not the window's focus
		// order, decides where Enter goes: with three components, Enter on the first focuses the
		// second, on the second the third, and on the third falls back to transferFocus.
		for (int i = 0; i < componentes.size(); i++) {
			Component atual = componentes.get(i);
			Component proximo = i + 1 < componentes.size() ? componentes.get(i + 1) : null;
			KeyAdapter enter = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						if (proximo != null) {
							proximo.requestFocus();
						} else {
							atual.transferFocus();
						}
					}
				}
			};
			atual.addKeyListener(enter);
			// An editable combo gets its keys in the editor component, not in the combo, so the
			// same listener is added there; without it, Enter typed in the combo's text would not
			// move the focus.
			if (atual instanceof JComboBox && ((JComboBox<?>) atual).isEditable()) {
				((JComboBox<?>) atual).getEditor().getEditorComponent().addKeyListener(enter);
			}
		}
	}

	/**
	 * Renderizador de celula com o texto centralizado.
	 */
	public static TableCellRenderer retornCellRendere() {
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		return renderer;
	}

	/**
	 * Ordenacao das linhas da tabela pelo clique no cabecalho.
	 */
	public static void shorterTable(TableModel modelo, JTable tabela) {
		// modelo must be the table's own model. Once sorted, view rows differ from model rows, so
		// code reading the selected row has to go through convertRowIndexToModel.
		tabela.setRowSorter(new TableRowSorter<>(modelo));
	}

	/**
	 * Monta a janela de lista: a tabela, Selecionar (desabilitado ate a janela entrar no modo de
	 * selecao) e Fechar. O botao e o duplo clique, com Selecionar habilitado, chamam seleciona.
	 */
	public static void montaLista(JDialog janela, String titulo, int largura, JTable tabela, JButton selecionar,
			Runnable seleciona) {
		JScrollPane rolagem = new JScrollPane(tabela);
		JButton fechar = new JButton("Fechar (Esc)");
		janela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		janela.setTitle(titulo);

		// With reordering off, view column indexes stay equal to model column indexes.
		tabela.getTableHeader().setReorderingAllowed(false);
		tabela.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// While Selecionar is disabled, a double click does nothing.
				if (evt.getClickCount() == 2 && selecionar.isEnabled()) {
					seleciona.run();
				}
			}
		});
		selecionar.setText("Selecionar");
		// The caller switches the dialog into selection mode by enabling this button.
		selecionar.setEnabled(false);
		// Listeners add up: running montaLista twice with the same button makes each click run
		// seleciona twice.
		selecionar.addActionListener(evt -> seleciona.run());
		fechar.addActionListener(evt -> janela.dispose());

		// The scroll pane grows from largura pixels wide and 280 high; the two buttons sit
		// right-aligned below it.
		GroupLayout layout = new GroupLayout(janela.getContentPane());
		janela.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(rolagem, GroupLayout.DEFAULT_SIZE, largura, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(selecionar)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(fechar)))
						.addContainerGap()));
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { selecionar, fechar });
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(rolagem, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(selecionar)
								.addComponent(fechar))
						.addContainerGap()));

		// pack must follow the layout, since it sizes the dialog from it; a null argument centres
		// the dialog on the screen.
		janela.pack();
		janela.setLocationRelativeTo(null);
	}

	/**
	 * Confere os paineis: todo campo de texto habilitado e editavel precisa estar preenchido (numa
	 * mascara, ao menos um digito ou letra) e todo combo habilitado precisa de uma selecao. Os que
	 * faltam ficam com borda vermelha; os preenchidos voltam a borda original. Devolve true quando
	 * algum campo falta.
	 */
	public static boolean validaForm(List<JPanel> paineis) {
		boolean faltaCampo = false;
		for (JPanel painel : paineis) {
			// |= instead of || keeps checking after the first missing field, so every field's
			// border is updated in the same pass.
			faltaCampo |= validaContainer(painel);
		}
		return faltaCampo;
	}

	private static boolean validaContainer(Container container) {
		boolean faltaCampo = false;
		// Containers that are neither text fields nor combos are searched recursively, which
		// reaches nested panels and scroll panes; a JComboBox is handled as a combo, so its inner
		// editor is never checked as a text field.
		for (Component c : container.getComponents()) {
			if (c instanceof JTextComponent) {
				JTextComponent campo = (JTextComponent) c;
				// A hidden, disabled or read-only field never counts as missing, and marca then
				// restores its border if an earlier pass marked it.
				faltaCampo |= marca(campo, campo.isVisible() && campo.isEnabled() && campo.isEditable() && vazio(campo));
			} else if (c instanceof JComboBox) {
				JComboBox<?> combo = (JComboBox<?>) c;
				// Any selection counts, even a blank item.
				faltaCampo |= marca(combo, combo.isVisible() && combo.isEnabled() && combo.getSelectedItem() == null);
			} else if (c instanceof Container) {
				faltaCampo |= validaContainer((Container) c);
			}
		}
		return faltaCampo;
	}

	private static boolean vazio(JTextComponent campo) {
		String texto = campo.getText() == null ? "" : campo.getText();
		if (campo instanceof JFormattedTextField
				&& ((JFormattedTextField) campo).getFormatter() instanceof MaskFormatter) {
			// A masked field always shows its placeholders and literals, so only a letter or digit
			// makes it filled: a date mask showing "  /  /    " is empty, while "01/  /    " is
			// filled.
			return texto.chars().noneMatch(Character::isLetterOrDigit);
		}
		return texto.trim().isEmpty();
	}

	private static boolean marca(JComponent campo, boolean falta) {
		if (falta) {
			// The border is saved only on the first miss, so marking the field again does not save
			// the red border over it. A null border is kept as an empty border, because a null
			// property means unmarked.
			if (campo.getClientProperty(BORDA_ORIGINAL) == null) {
				campo.putClientProperty(BORDA_ORIGINAL, campo.getBorder() == null ? BorderFactory.createEmptyBorder() : campo.getBorder());
			}
			campo.setBorder(BORDA_ERRO);
		} else if (campo.getClientProperty(BORDA_ORIGINAL) != null) {
			campo.setBorder((Border) campo.getClientProperty(BORDA_ORIGINAL));
			// Clearing the key means that the next miss saves the field's current border again.
			campo.putClientProperty(BORDA_ORIGINAL, null);
		}
		return falta;
	}
}
