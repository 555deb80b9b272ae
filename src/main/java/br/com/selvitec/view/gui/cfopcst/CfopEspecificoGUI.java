/*
 * Shows a modal dialog that creates or edits a CFOPEspecifico. That record pairs a principal and
 * contrapartida CFOP code (four digits) with a principal and contrapartida CST code (three
 * digits). The dialog works like the plain CFOP dialog: it builds the widgets, binds Esc, F3 and
 * Enter, and fills the four fields from the given record, where null means a new entry.
 * adicionar_alterar then checks the panel and builds nested CFOP and CST objects from the field
 * text. It inserts or updates through the view's CFOP/CST DAO, reloads the view's CFOP/CST table
 * and closes.
 */
package br.com.selvitec.view.gui.cfopcst;

import br.com.biblioteca.Biblioteca;
import br.com.biblioteca.BibliotecaComponents;
import br.com.selvitec.classes.beans.CFOPContrapartida;
import br.com.selvitec.classes.beans.CFOPEspecifico;
import br.com.selvitec.classes.beans.CSTContrapartida;
import br.com.selvitec.classes.dao.CFOPCSTEspecificoDAO;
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
 * Edits a single CFOPEspecifico for one open of the dialog; each completed save or close ends with
 * dispose, so a new instance is needed for the next record.
 */
public class CfopEspecificoGUI extends JDialog {

    /**
     * Null for a new entry; otherwise it is the record being edited, and buildCfop replaces its
     * nested CFOP and CST objects in place before alterar.
     */
    private CFOPEspecifico cfopc;
    /**
     * Taken from the owning view, so the CFOP/CST saves share the view's DAO object.
     */
    private CFOPCSTEspecificoDAO contrapartidaDAO;
    /**
     * Owner of the modal dialog and the target of carregarTabelaCFOPCST after each save attempt.
     */
    private ContrapartidaView contrapartidaView;
    
    /**
     * initComponents must run before setResources, which binds keys to the created fields, orders
     * their focus and fills them through preencher.
     */
    CfopEspecificoGUI(ContrapartidaView cView, CFOPEspecifico c) {
        // Modal, so the owning view takes no input until this dialog is disposed.
        super(cView, true);
        this.cfopc = c;
        this.contrapartidaDAO = cView.getCfopcstEspecificoDAO();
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
        jLabel6 = new JLabel();
        jLabel4 = new JLabel();
        cstPrincipal = new JFormattedTextField();
        cstContrapartida = new JFormattedTextField();
        confirmar = new JButton();
        fechar = new JButton();

        // Closing through the window frame disposes without saving, the same as fechar.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro de CFOP/CST");
        setResizable(false);

        painelCFOP.setBorder(BorderFactory.createTitledBorder("CFOP/CST"));

        jLabel3.setText("CFOP Contrapartida");

        jLabel5.setText("CFOP Principal");

        try {
            // Four digit slots for a CFOP code, for example 5102; if the mask fails to parse, only
            // a stack trace is printed and the field stays unmasked.
            cfopPrincipal.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        try {
            cfopContrapartida.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("####")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        jLabel6.setText("CST Principal");

        jLabel4.setText("CST Contrapartida");

        try {
            // CST fields get three digit slots, for example 060, one fewer than the CFOP fields.
            cstPrincipal.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("###")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        try {
            cstContrapartida.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("###")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        GroupLayout painelCFOPLayout = new GroupLayout(painelCFOP);
        painelCFOP.setLayout(painelCFOPLayout);
        // Two columns side by side: CFOP principal over CFOP contrapartida on the left, CST
        // principal over CST contrapartida on the right.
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
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(painelCFOPLayout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addGap(12, 12, 12)
                        .addComponent(cstPrincipal, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                    .addGroup(painelCFOPLayout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addGap(12, 12, 12)
                        .addComponent(cstContrapartida, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // All four labels share one width, so the fields in both columns start at the same offset
        // from their labels.
        painelCFOPLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel3, jLabel4, jLabel5, jLabel6});

        painelCFOPLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cfopContrapartida, cfopPrincipal});

        painelCFOPLayout.setVerticalGroup(
            painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(painelCFOPLayout.createSequentialGroup()
                .addGroup(painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(painelCFOPLayout.createSequentialGroup()
                        .addGroup(painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel5)
                            .addComponent(cfopPrincipal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel3)
                            .addComponent(cfopContrapartida, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(painelCFOPLayout.createSequentialGroup()
                        .addGroup(painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel6)
                            .addComponent(cstPrincipal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(painelCFOPLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(cstContrapartida, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(13, Short.MAX_VALUE))
        );
        painelCFOPLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel3, jLabel4, jLabel5, jLabel6});

        painelCFOPLayout.linkSize(SwingConstants.VERTICAL, new Component[] {cfopContrapartida, cfopPrincipal});

        // F3 in the label matches the binding made in setF3, which calls the same save method as
        // this button.
        confirmar.setText("Confirmar (F3)");
        confirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmarActionPerformed(evt);
            }
        });
        // Enter on the focused confirm button saves; this is needed because setResources drops the
        // button from the list given to enterFromList.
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
                .addGap(90, 90, 90))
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

        // Packing before centering means the dialog is centered on the screen at its final size.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Discards the typed values; no DAO call and no table reload happen.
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
     * Must follow initComponents, since all the components it registers are created there.
     */
    private void setResources() {
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
        setF3(this);
        // The focus order runs row by row across the two columns, CFOP principal, CST principal,
        // CFOP contrapartida, CST contrapartida, not down each column.
        List<Component> order = new ArrayList<>();
        order.add(cfopPrincipal);
        order.add(cstPrincipal);
        order.add(cfopContrapartida);
        order.add(cstContrapartida);
        order.add(confirmar);
        setFocusTraversalPolicy(new MyOwnFocusTraversalPolicy(order));
        // TIRA O BOTÃO CONFIRMAR DA LISTA PARA QUE O ENTER DO TECLADO NAO SELECIONE O BOTAO CONFIRMAR, E SIM O PROXIMO CAMPO
        order.remove(confirmar);
        // Cast is sound because order is the ArrayList built a few lines above.
        BibliotecaComponents.enterFromList((ArrayList<Component>) order);
        // Filling happens last so all four fields exist; a null cfopc leaves them blank.
        preencher(cfopc);
    }

    /**
     * Maps F3 in the root pane's WHEN_IN_FOCUSED_WINDOW input map, so it fires from any field in
     * the dialog; the action goes into that same root pane's action map, because getRootPane on a
     * JRootPane returns itself.
     */
    private void setF3(CfopEspecificoGUI cGUI) {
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
     * Example: while editing record Y with fields 5102, 060, 1202 and 000, Y gets new nested CFOP
     * and CST objects holding those codes and alterar(Y) runs; with cfopc null, a fresh
     * CFOPEspecifico is built and inserir runs.
     */
    public void adicionar_alterar() {
        // validaForm returning true is read as a form with required fields left empty; the method
        // returns before any save and keeps the dialog open.
        if (BibliotecaComponents.validaForm(Arrays.asList(painelCFOP))) {
            JOptionPane.showMessageDialog(null, "Preencha os campos obrigatórios!", "Alerta", JOptionPane.WARNING_MESSAGE);
            return;
        } else if (cfopc != null) {
            // The success message depends on a true DAO result; a false result shows nothing.
            if (contrapartidaDAO.alterar(buildCfop(cfopc))) {
                JOptionPane.showMessageDialog(null, "Alteração efetuada com sucesso!");
            }
        } else if (contrapartidaDAO.inserir(buildCfop(new CFOPEspecifico()))) {
            JOptionPane.showMessageDialog(null, "Cadastro efetuado com sucesso!");
        }
        // Runs after a save attempt, a false DAO result included, so the CFOP/CST table reloads
        // and the dialog closes; the validation warning returns above and keeps the dialog open.
        contrapartidaView.carregarTabelaCFOPCST();
        dispose();
    }
    
    /**
     * Creates new CFOPContrapartida and CSTContrapartida objects on every call, so only the four
     * displayed field texts reach the saved record, and any other values held by the old nested
     * objects are not carried over; the given instance itself is returned.
     */
    public CFOPEspecifico buildCfop(CFOPEspecifico contrapartida) {
        CFOPContrapartida cfop = new CFOPContrapartida();
        CSTContrapartida cst = new CSTContrapartida();
        cfop.setPrincipal(this.cfopPrincipal.getText());
        cfop.setContrapartida(this.cfopContrapartida.getText());
        cst.setPrincipal(this.cstPrincipal.getText());
        cst.setContrapartida(this.cstContrapartida.getText());
        contrapartida.setCfopContrapartida(cfop);
        contrapartida.setCstContrapartida(cst);
        return contrapartida;
    }
    
    /**
     * Fills nothing unless Biblioteca.verifica reports the record as present; when it is, both
     * nested objects must be non-null, or the getter calls throw NullPointerException.
     */
    public void preencher(CFOPEspecifico c) {
        if (Biblioteca.verifica(c).isPresent()) {
            cfopPrincipal.setText(c.getCfopContrapartida().getPrincipal());
            cfopContrapartida.setText(c.getCfopContrapartida().getContrapartida());
            cstPrincipal.setText(c.getCstContrapartida().getPrincipal());
            cstContrapartida.setText(c.getCstContrapartida().getContrapartida());
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JFormattedTextField cfopContrapartida;
    private JFormattedTextField cfopPrincipal;
    private JButton confirmar;
    private JFormattedTextField cstContrapartida;
    private JFormattedTextField cstPrincipal;
    private JButton fechar;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel painelCFOP;
    // End of variables declaration//GEN-END:variables
}
