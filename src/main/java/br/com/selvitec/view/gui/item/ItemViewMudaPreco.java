/*
 * Reprices the products of a list of NF-e items. Each row shows a product's current cost, markup
 * and sale price next to a new cost taken from the item's unit value, plus an editable new markup
 * and new sale. Pressing Enter in either editable cell recomputes the other from the new cost.
 * Three buttons fill both new columns for every row: keep the current sale, keep the current
 * markup, or apply a typed markup. Confirm writes new cost, markup and sale for each row through
 * the product DAO obtained from NFeEntradaGUI. All values live as strings in the table model, and
 * every calculation parses them and formats them back with BibliotecaBigDecimal.
 */
package br.com.selvitec.view.gui.item;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.view.gui.nfe.NFeEntradaGUI;
import br.com.ixtarex.classes.custom.JFormattedTextFieldHint;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class ItemViewMudaPreco extends JFrame {

    /**
     * Cell editor field for column 7 (new sale); its Enter handler recomputes column 6 from it.
     */
    private JTextField preco = new JTextField();
    /**
     * Cell editor field for column 6 (new markup); its Enter handler recomputes column 7 from it.
     */
    private JTextField markup = new JTextField();
    /**
     * Read only by carregarTabela; each item must have a non-null codigo_produto, since every row
     * reads cost, markup, sale and description from it.
     */
    private List<NFE_ITEM_COMPRA> ivList;
    /**
     * Used only in confirmar, to reach the product DAO.
     */
    private NFeEntradaGUI entradaGUI;

    /**
     * initComponents must come before carregarTabela, which needs tabela to exist and installs
     * preco and markup as the editors of columns 7 and 6.
     */
    public ItemViewMudaPreco(NFeEntradaGUI entradaGUI, List<NFE_ITEM_COMPRA> ivList){
        this.ivList = ivList;
        this.entradaGUI = entradaGUI;
        initComponents();
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
        preco.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                if(ke.getKeyCode() == KeyEvent.VK_TAB){
                    ke.consume();
                }
                else if(ke.getKeyCode() == KeyEvent.VK_ENTER){
                    if(preco.getText().isEmpty() == false){                    
                        // getSelectedRow is a view index: JTable.setValueAt takes view indexes
                        // directly, while the model read below has to convert it first.
                        int linhaSelecionada = tabela.getSelectedRow();
                        BigDecimal cem = new BigDecimal("100.00");
                        BigDecimal valorPreco = BibliotecaBigDecimal.stringToBigDecimal(preco.getText());
                        // Column 5 is the new cost, not the product's current cost in column 2.
                        BigDecimal valorCusto = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(linhaSelecionada), 5).toString());
                        // Markup from price is price * 100 / cost, rounded up to three decimals;
                        // 100 is taken off when it is stored. For example, price 15 and cost 10
                        // give 1500 / 10 = 150.000, so 50 is stored as the markup. A zero cost gives
                        // markup zero.
                        BigDecimal markup = valorCusto.signum() == 0 ? cem : (valorPreco.multiply(cem).divide(valorCusto,3,RoundingMode.UP));
                        // Writes the parsed price back in normalized form, so that this text is
                        // what the editor commits to column 7 when editing stops.
                        preco.setText(BibliotecaBigDecimal.bigDecimalToString(valorPreco));
                        tabela.setValueAt(BibliotecaBigDecimal.bigDecimalToString(markup.subtract(cem)), linhaSelecionada, 6);
                    }
                }
            }
        });
        markup.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                if(ke.getKeyCode() == KeyEvent.VK_TAB){
                    ke.consume();
                }
                else if(ke.getKeyCode() == KeyEvent.VK_ENTER){
                    if(markup.getText().isEmpty() == false){ 
                        int linhaSelecionada = tabela.getSelectedRow();
                        BigDecimal valorMarkup = BibliotecaBigDecimal.stringToBigDecimal(markup.getText());
                        BigDecimal valorCusto = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(linhaSelecionada), 5).toString());
                        // The new sale is cost plus cost times markup over 100, rounded half up at
                        // the product's scale. For example, cost 10 and markup 50 give 10 + 500 /
                        // 100 = 15.
                        BigDecimal novoPreco = valorCusto.add((valorCusto.multiply(valorMarkup).divide(new BigDecimal("100"), RoundingMode.HALF_UP)));
                        // Normalizes the typed markup, which the editor then commits to column 6;
                        // the computed sale goes to column 7.
                        markup.setText(BibliotecaBigDecimal.bigDecimalToString(valorMarkup));
                        tabela.setValueAt(BibliotecaBigDecimal.bigDecimalToString(novoPreco), linhaSelecionada, 7);
                    }
                }
            }
        });
        carregarTabela();
    }

    //Componentes do form
    private JButton confirmar;
    private JButton fechar;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JButton manterMarkup;
    private JButton manterPreco;
    private JFormattedTextField marckupManual;
    private JTable tabela;

    private void initComponents() {

        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        tabela = new JTable();
        manterPreco = new JButton();
        manterMarkup = new JButton();
        confirmar = new JButton();
        fechar = new JButton();
        marckupManual = new JFormattedTextFieldHint(new JFormattedTextField(), "Markup Manual");

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        jPanel1.setBorder(BorderFactory.createTitledBorder("Allteração de preço dos produtos"));
        tabela.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        // With auto-resize off, columns keep their preferred widths and the table scrolls sideways
        // inside the panel.
        tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tabela.setRowHeight(22);
        // Opens the current cell's editor as soon as the table gets focus; see tabelaFocusGained.
        tabela.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                tabelaFocusGained(evt);
            }
        });
        jScrollPane1.setViewportView(tabela);
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 726, Short.MAX_VALUE)
                        .addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12)));
        manterPreco.setText("Manter Preço (F1)");    
        manterPreco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                manterPrecoActionPerformed(evt);
            }
        });
        manterMarkup.setText("Manter Markup (F2)");
        manterMarkup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                manterMarkupActionPerformed(evt);
            }
        });
        confirmar.setText("Confirmar (F3)");
        confirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmarActionPerformed(evt);
            }
        });
        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fecharActionPerformed(evt);
            }
        });
        // The pattern shows two decimals with grouping. The Enter handler reads getText, the raw
        // text, not the formatter's value.
        marckupManual.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        marckupManual.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                marckupManualKeyPressed(evt);
            }
        });

        //Organisaçao dos componentes
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(manterPreco)
                                        .addGap(18, 18, 18)
                                        .addComponent(manterMarkup)
                                        .addGap(18, 18, 18)
                                        .addComponent(marckupManual, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(confirmar)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(fechar)))
                        .addContainerGap()));
        // All five controls get the width of the widest one; the vertical link below does the same
        // for height.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{confirmar, fechar, manterMarkup, manterPreco, marckupManual});
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(manterPreco)
                                .addComponent(manterMarkup)
                                .addComponent(marckupManual, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(confirmar)
                                .addComponent(fechar))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{confirmar, fechar, manterMarkup, manterPreco, marckupManual});
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Moves focus straight into a cell editor and selects its text, so typing replaces the value.
     * Only columns 6 and 7 are editable: on any other column editCellAt opens nothing and
     * getEditorComponent is null, so just the selection moves. Any exception is ignored, and focus
     * stays on the table without an editor.
     */
    private void tabelaFocusGained(FocusEvent evt) {
        try {
            int lin = tabela.getSelectedRow();
            int col = tabela.getSelectedColumn();
            // Falls back to the first cell only when neither a row nor a column is selected.
            if (lin == -1 && col == -1) {
                lin = 0;
                col = 0;
            }        
            tabela.changeSelection(lin, col, false, false);
            tabela.editCellAt(lin, col);
            Component celula = tabela.getEditorComponent();
            if (celula != null) {
                celula.requestFocus();
                if (celula instanceof JTextField) {
                    ((JTextField) celula).selectAll();
                }
            }
        } catch (Exception e) {}
    }
    private void fecharActionPerformed(ActionEvent evt) {
        dispose();
    }
    private void manterPrecoActionPerformed(ActionEvent evt) {
        manterPreco();
    }
    private void manterMarkupActionPerformed(ActionEvent evt) {
        manterMarkup();
    }
    private void confirmarActionPerformed(ActionEvent evt) {
        confirmar();
    }
    private void marckupManualKeyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER){
            // Applies one typed markup to every row. For example, markup 30 and new cost 20 give
            // 20 + 600 / 100 = 26 as the new sale. Focus then moves to the confirm button.
            if(marckupManual.getText() != null && marckupManual.getText().isEmpty() == false){
                // i is a view row: the model read converts it, and JTable.setValueAt takes it as
                // is, so both refer to the same row.
                for (int i = 0; i < tabela.getModel().getRowCount(); i++) {
                    BigDecimal valorMarkup = BibliotecaBigDecimal.stringToBigDecimal(marckupManual.getText());
                    BigDecimal valorCusto = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(i), 5).toString());
                    BigDecimal novoPreco = valorCusto.add((valorCusto.multiply(valorMarkup).divide(new BigDecimal("100"), RoundingMode.HALF_UP)));
                    tabela.setValueAt(BibliotecaBigDecimal.bigDecimalToString(valorMarkup), i, 6);
                    tabela.setValueAt(BibliotecaBigDecimal.bigDecimalToString(novoPreco), i, 7);
                }
                confirmar.requestFocus();
            }
        }
    }
    /**
     * Keeps each product's current sale price (column 4) as the new sale. The new markup is
     * derived from that price over the new cost, so the markup absorbs the cost change. For
     * example, sale 12 and new cost 10 give 1200 / 10 = 120.000, so the markup is 20. A zero new
     * cost gives markup zero.
     */
    private void manterPreco(){
        for (int i =0; i < tabela.getModel().getRowCount(); i++){
            BigDecimal cem = new BigDecimal("100.00");
            BigDecimal valorPreco = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(i), 4).toString());
            BigDecimal valorCusto = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(i), 5).toString());
            BigDecimal valorMarkup = valorCusto.signum() == 0 ? cem : (valorPreco.multiply(cem).divide(valorCusto,3,RoundingMode.UP));
            tabela.setValueAt(BibliotecaBigDecimal.bigDecimalToString(valorMarkup.subtract(cem)), i, 6);
            tabela.setValueAt(BibliotecaBigDecimal.bigDecimalToString(valorPreco), i, 7);
        }
    }
    /**
     * Copies each product's current markup (column 3) into the new markup and prices the new cost
     * with it. For example, markup 25 and new cost 8 give 8 + 200 / 100 = 10.
     */
    private void manterMarkup(){
        for(int i = 0; i < tabela.getModel().getRowCount(); i++){
            BigDecimal valorMarkup = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(i), 3).toString());
            BigDecimal valorCusto = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(i), 5).toString());
            BigDecimal novoPreco = valorCusto.add((valorCusto.multiply(valorMarkup).divide(new BigDecimal("100"), RoundingMode.HALF_UP)));
            tabela.setValueAt(BibliotecaBigDecimal.bigDecimalToString(valorMarkup), i, 6);
            tabela.setValueAt(BibliotecaBigDecimal.bigDecimalToString(novoPreco), i, 7);
        }
    }
    /**
     * Ends a cell edit still open, so its typed value counts, then writes new cost, markup and sale
     * to the product whose id is in column 0. On the first failed update it shows an error and
     * stops, so rows already written stay changed. The window closes in either case.
     */
    private void confirmar(){
        if (tabela.isEditing()) {
            tabela.getCellEditor().stopCellEditing();
        }
        for (int i = 0; i < tabela.getModel().getRowCount(); i++) {
            // The ID column is parsed as an int; text that is not a whole number throws
            // NumberFormatException here.
            int codigo = Integer.parseInt(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(i), 0).toString());
            BigDecimal novoCusto = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(i), 5).toString());
            BigDecimal novoMarkup = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(i), 6).toString());
            BigDecimal novoPreco = BibliotecaBigDecimal.stringToBigDecimal(tabela.getModel().getValueAt(tabela.convertRowIndexToModel(i), 7).toString());
            // A false return from alteraPrecoProduto counts as a failed update.
            if (entradaGUI.getProdutoDAO().alteraPrecoProduto(codigo, novoCusto, novoMarkup, novoPreco) == false) {
                JOptionPane.showMessageDialog(null, "Erro ao alterar valores!", "Erro", JOptionPane.ERROR_MESSAGE);
                break;
            }
        }
        dispose();
    }
    /**
     * Builds one string row per item in ivList order. Columns 0 to 4 come from the product as it
     * is now. New cost and new sale both start at the item's unit value, and new markup starts at
     * zero until one of the actions fills it.
     */
    private void carregarTabela() {
        String[] colunas = new String[]{"ID", "Descricao", "Custo", "Markup", "Venda", "Novo custo", "Novo markup", "Nova venda"};
        List<String[]> linha = new ArrayList<>();
        ivList.forEach(t -> {
            linha.add(new String[]{String.valueOf(t.getCodigo_produto().getCodigo()), t.getCodigo_produto().getDescricao(), BibliotecaBigDecimal.bigDecimalToString(t.getCodigo_produto().getPreco_compra()),
                BibliotecaBigDecimal.bigDecimalToString(t.getCodigo_produto().getMarkup_venda()), BibliotecaBigDecimal.bigDecimalToString(t.getCodigo_produto().getPreco_venda()),
                BibliotecaBigDecimal.bigDecimalToString(t.getVlr_unitario()), BibliotecaBigDecimal.bigDecimalToString(BigDecimal.ZERO), BibliotecaBigDecimal.bigDecimalToString(t.getVlr_unitario())});
        });
        tabela.setModel(new DefaultTableModel(linha.toArray(new String[linha.size()][]), colunas) {
            // One flag per column, so only the new markup and new sale cells can be edited.
            boolean[] canEdit = new boolean[]{false, false, false, false, false, false, true, true};
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Column 0 gets the shared renderer, and the description column is widened to 200.
        tabela.getColumnModel().getColumn(0).setCellRenderer(BibliotecaComponents.retornCellRendere());
        tabela.getColumnModel().getColumn(1).setPreferredWidth(200);
        tabela.setColumnSelectionAllowed(true);
        tabela.setRowSelectionAllowed(false);
        tabela.setCellSelectionEnabled(false);
        // Editors are set after setModel, which replaces the table's columns; this ties the preco
        // and markup Enter handlers to columns 7 and 6.
        tabela.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(preco));
        tabela.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(markup));
    }
}
