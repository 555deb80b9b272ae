/*
 * Shows a modal dialog that creates or edits one pair of four-digit CFOP codes, a principal and a
 * contrapartida, for the owning ContrapartidaView. The constructor builds the widgets, then wires
 * keys and focus, then fills the fields from the record it was given. A null record means a new
 * entry. A click on Confirmar, Enter on that button or F3 anywhere in the dialog all reach
 * adicionar_alterar. That method checks the panel, copies the field text into a record, saves it
 * through the view's DAO, reloads the view's table and closes the dialog.
 */
package br.com.selvitec.view.gui.cfopcst;

import br.com.biblioteca.Biblioteca;
import br.com.biblioteca.BibliotecaComponents;
import br.com.selvitec.classes.beans.CFOPContrapartida;
import br.com.selvitec.classes.dao.CFOPContrapartidaDAO;
import br.com.ixtarex.classes.custom.MyOwnFocusTraversalPolicy;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Holds one editable record between construction and save; the instance is meant to be used once,
 * since every completed save or close ends with dispose.
 */
public class CfopContrapartidaGUI extends JDialog {

    /**
     * Null when the dialog creates a new entry; otherwise it is the record being edited, shown by
     * preencher and overwritten in place by buildCfop before alterar.
     */
    private CFOPContrapartida cfopc;
    /**
     * Taken from the owning view, so inserts and updates go through the same DAO object the view
     * holds.
     */
    private CFOPContrapartidaDAO contrapartidaDAO;
    /**
     * Owner of the dialog, and the target of carregarTabelaCFOP after each save attempt.
     */
    private ContrapartidaView contrapartidaView;
    
    
    /**
     * The order matters: initComponents creates the fields that setResources then binds keys to,
     * puts in focus order and fills through preencher.
     */
    CfopContrapartidaGUI(ContrapartidaView cView, CFOPContrapartida c) {
        // Passing true makes the dialog modal, so input to the owning view is blocked while it is
        // open.
        super(cView, true);
        this.cfopc = c;
        this.contrapartidaDAO = cView.getCfopContrapartidaDAO();
        this.contrapartidaView = cView;
        initComponents();
        setResources();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        painelCFOP = new JPanel();
        jLabel3 = new JLabel();
        jLabel5 = new JLabel();
        cfopPrincipal = new JFormattedTextField();
        cfopContrapartida = new JFormattedTextField();
        confirmar = new JButton();
        fechar = new JButton();

        // Closing the window by its frame releases it just as fechar does, with nothing saved.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro de CFOP");
        setResizable(false);

        painelCFOP.setBorder(BorderFactory.createTitledBorder("CFOP"));

        jLabel3.setText("CFOP Contrapartida");

        jLabel5.setText("CFOP Principal");

        // Each '#' slot accepts one digit, so the field holds exactly four positions, for example
        // 5102; if the mask cannot be parsed, the field keeps its default formatter and only a
        // stack trace is printed.
        try {
            cfopPrincipal.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        try {
            cfopContrapartida.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        GroupLayout painelCFOPLayout = new GroupLayout(painelCFOP);
        painelCFOP.setLayout(painelCFOPLayout);
        painelCFOPLayout.setHorizontalGroup(
            painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(painelCFOPLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(painelCFOPLayout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addGap(12, 12, 12)
                        .addComponent(cfopPrincipal, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                    .addGroup(painelCFOPLayout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addGap(12, 12, 12)
                        .addComponent(cfopContrapartida, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Linking the two labels to one width lines both code fields up in a single column.
        painelCFOPLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel3, jLabel5});

        painelCFOPLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cfopContrapartida, cfopPrincipal});

        painelCFOPLayout.setVerticalGroup(
            painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(painelCFOPLayout.createSequentialGroup()
                .addGroup(painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(cfopPrincipal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(cfopContrapartida, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        painelCFOPLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel3, jLabel5});

        painelCFOPLayout.linkSize(SwingConstants.VERTICAL, new Component[] {cfopContrapartida, cfopPrincipal});

        // The label names F3 because setF3 binds that key to the same save method this button
        // calls.
        confirmar.setText("Confirmar (F3)");
        confirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmarActionPerformed(evt);
            }
        });
        // Enter on the focused button also saves; this is needed because setResources leaves the
        // button out of the list handed to enterFromList.
        confirmar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                confirmarKeyPressed(evt);
            }
        });

        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fecharActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(painelCFOP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(confirmar)
                .addGap(18, 18, 18)
                .addComponent(fechar)
                .addGap(70, 70, 70))
        );
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {confirmar, fechar});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(painelCFOP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(confirmar)
                    .addComponent(fechar))
                .addContainerGap())
        );
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {confirmar, fechar});

        // pack sets the final size first, so centering on the screen with a null reference uses
        // the real dialog size.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Leaves without saving and without reloading the view's table.
     */
    private void fecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fecharActionPerformed
        dispose();
    }//GEN-LAST:event_fecharActionPerformed

    private void confirmarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_confirmarActionPerformed
        adicionar_alterar();
    }//GEN-LAST:event_confirmarActionPerformed

    private void confirmarKeyPressed(KeyEvent evt) {//GEN-FIRST:event_confirmarKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            adicionar_alterar();
        }
    }//GEN-LAST:event_confirmarKeyPressed

    /**
     * Runs after initComponents, because every component it touches must already exist.
     */
    private void setResources() {
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
        setF3(this);
        // Focus follows the visual order: principal, then contrapartida, then the confirm button.
        List<Component> order = new ArrayList<>();
        order.add(cfopPrincipal);
        order.add(cfopContrapartida);
        order.add(confirmar);
        setFocusTraversalPolicy(new MyOwnFocusTraversalPolicy(order));
        // TIRA O BOTÃO CONFIRMAR DA LISTA PARA QUE O ENTER DO TECLADO NAO SELECIONE O BOTAO CONFIRMAR, E SIM O PROXIMO CAMPO
        order.remove(confirmar);
        // The cast holds because order was created as an ArrayList just above.
        BibliotecaComponents.enterFromList((ArrayList<Component>) order);
        // Called last so the fields exist; a null cfopc leaves both fields empty for a new entry.
        preencher(cfopc);
    }

    /**
     * Binds F3 in the root pane's WHEN_IN_FOCUSED_WINDOW map, so the key works whichever field has
     * focus; getRootPane on a JRootPane returns that same pane, so the key and the action share
     * one pane.
     */
    private void setF3(CfopContrapartidaGUI cGUI) {
        // pega o root pane desta janela e associa a tecla F3
        // a uma acao que chama adicionar_alterar
        JRootPane meurootpane = cGUI.getRootPane();

        // Obtem o mapa de entrada
        meurootpane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
                KeyEvent.VK_F3, 0), "F3");

        // Obtem o RootPane e coloca a acao nele
        meurootpane.getRootPane().getActionMap().put("F3", new AbstractAction("F3") {
            public void actionPerformed(ActionEvent e) {
                adicionar_alterar();
            }
        });

    } // fim do setF3
    
    /**
     * Example: if editing record X and the fields read 5102 and 1202, X gets those codes and
     * alterar(X) runs; with cfopc null, a new object gets them and inserir runs instead.
     */
    public void adicionar_alterar() {
        // A true result from validaForm is treated as an incomplete form, so nothing is saved and
        // the dialog stays open for correction.
        if (BibliotecaComponents.validaForm(Arrays.asList(painelCFOP))) {
            JOptionPane.showMessageDialog(null, "Preencha os campos obrigatórios!", "Alerta", JOptionPane.WARNING_MESSAGE);
            return;
        } else if (cfopc != null) {
            // Only a true result from the DAO shows the success message; a false one stays silent.
            if (contrapartidaDAO.alterar(buildCfop(cfopc))) {
                JOptionPane.showMessageDialog(null, "Alteração efetuada com sucesso!");
            }
        } else if (contrapartidaDAO.inserir(buildCfop(new CFOPContrapartida()))) {
            JOptionPane.showMessageDialog(null, "Cadastro efetuado com sucesso!");
        }
        // Runs after a save attempt, a false DAO result included, so the table reloads and the
        // dialog closes; the validation warning returns above and keeps the dialog open.
        contrapartidaView.carregarTabelaCFOP();
        dispose();
    }
    
    /**
     * Copies the fields' displayed text, not a committed value, into the given object and returns
     * that same instance, so the caller's record is changed as well.
     */
    public CFOPContrapartida buildCfop(CFOPContrapartida cfop) {
        cfop.setPrincipal(this.cfopPrincipal.getText());
        cfop.setContrapartida(this.cfopContrapartida.getText());
        return cfop;
    }
    
    /**
     * Does nothing unless Biblioteca.verifica reports the record as present, so a null record
     * leaves the fields as they are.
     */
    public void preencher(CFOPContrapartida c) {
        if (Biblioteca.verifica(c).isPresent()) {
            cfopPrincipal.setText(c.getPrincipal());
            cfopContrapartida.setText(c.getContrapartida());
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JFormattedTextField cfopContrapartida;
    private JFormattedTextField cfopPrincipal;
    private JButton confirmar;
    private JButton fechar;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JPanel painelCFOP;
    // End of variables declaration//GEN-END:variables
}
