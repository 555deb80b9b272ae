/*
 * Loads the items of the NF-e passed to the constructor into a table backed by an
 * ItemDevolucaoTableModel, and lets the user mark rows through each item's status flag. The
 * constructor builds the widgets first and then fills the table. On confirm, the marked items, the
 * same NF-e and the DocumentoView it was given are handed to a new NFeGUI, and this window closes;
 * with no marked rows it shows an alert and stays open.
 */
package br.com.selvitec.view.gui.item;

import br.com.biblioteca.BibliotecaComponents;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.dao.NFeItemCompraDAO;
import br.com.selvitec.classes.tablemodel.ItemDevolucaoTableModel;
import br.com.selvitec.view.gui.DocumentoView;
import br.com.selvitec.view.gui.nfe.NFeGUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class ItemViewDevolucao extends JFrame {

    /**
     * Used only by carregarTabela, once, to fetch the rows.
     */
    private NFeItemCompraDAO itemCompraDAO = new NFeItemCompraDAO();
    /**
     * Becomes the table's model in carregarTabela; confirmar later reads its list back to pick the
     * rows whose status flag is set.
     */
    private ItemDevolucaoTableModel tdModel = new ItemDevolucaoTableModel();
    /**
     * Supplies the lookup keys in carregarTabela and is passed unchanged to NFeGUI on confirm, as
     * is documentoView.
     */
    private NFE_COMPRA nfe;
    private DocumentoView documentoView;

    /**
     * initComponents must run before carregarTabela, because carregarTabela sets the model,
     * renderer and widths on tabela, which initComponents creates.
     */
    public ItemViewDevolucao(DocumentoView documentoView, NFE_COMPRA nfe){
        this.nfe = nfe;
        this.documentoView = documentoView;
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
        initComponents();
        carregarTabela();
    }

    //Componentes do form
    private JButton confirmar;
    private JButton fechar;
    private JScrollPane jScrollPane1;
    protected JTable tabela;

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        tabela = new JTable();
        fechar = new JButton();
        confirmar = new JButton();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Seleção de itens para devolução");
        // A placeholder with no columns, replaced by tdModel in carregarTabela.
        tabela.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        // With reordering off, view columns stay in model order, so the column indexes set in
        // carregarTabela keep pointing at the same data.
        tabela.getTableHeader().setReorderingAllowed(false);
        tabela.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tabelaMouseClicked(evt);
            }
        });
        tabela.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabelaKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tabela);
        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fecharActionPerformed(evt);
            }
        });
        confirmar.setText("Confirmar (F3)");
        confirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmarActionPerformed(evt);
            }
        });

        //Organisaçao dos componentes
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane starts at a preferred width of 656 and grows without limit; the button
        // row starts 216 px in, with 18 px between the two buttons.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 656, Short.MAX_VALUE)
                        .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                        .addGap(216, 216, 216)
                        .addComponent(confirmar)
                        .addGap(18, 18, 18)
                        .addComponent(fechar)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Gives both buttons the width of the wider one.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{confirmar, fechar});
        // Minimum and maximum set to PREFERRED_SIZE fix the table area at 207 px high.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(fechar)
                                .addComponent(confirmar))
                        .addContainerGap()));
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{confirmar, fechar});
        // pack sets the size first so that setLocationRelativeTo(null) can center the finished
        // window on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    private void tabelaMouseClicked(MouseEvent evt) {
        if(evt.getClickCount() == 2){

        }
    }
    private void tabelaKeyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER){

        }
    }
    private void confirmarActionPerformed(ActionEvent evt) {
        confirmar();
    }
    private void fecharActionPerformed(ActionEvent evt) {
        // Closes only this window; no items are passed on.
        dispose();
    }
    private void confirmar(){
        // Only rows whose status flag is true are passed on. If none are ticked, nothing opens.
        List<NFE_ITEM_COMPRA> lista = tdModel.getList().stream().filter(t -> t.isStatus()).collect(Collectors.toList());
        if (lista.isEmpty()) {
            BibliotecaComponents.alert(this, "Nenhum item selecionado para a devolução.");
            return;
        }
        // The new window gets only the marked rows, in table-model order; this window is then
        // disposed.
        new NFeGUI(documentoView, nfe, lista).setVisible(true);
        dispose();
    }
    private void carregarTabela() {
        // Items are looked up by the number, series, supplier and company of the NF-e given to the
        // constructor, so nfe must be non-null with these set.
        tdModel.addList(itemCompraDAO.listarPorNumeroNfe(nfe.getNumero_nfe(), nfe.getSerie_nfe(),
                nfe.getCodigo_cliente_fornecedor().getCodigo(), nfe.getCodigo_empresa().getCodigo()));
        tabela.setModel(tdModel);
        // getColumn throws if the model has fewer than four columns, so these indexes depend on
        // ItemDevolucaoTableModel's column count.
        tabela.getColumnModel().getColumn(1).setCellRenderer(BibliotecaComponents.retornCellRendere());
        tabela.getColumnModel().getColumn(2).setPreferredWidth(500);
        tabela.getColumnModel().getColumn(3).setPreferredWidth(200);
    }

}
