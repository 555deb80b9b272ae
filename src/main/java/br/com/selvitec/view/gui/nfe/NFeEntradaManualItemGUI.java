/*
 * A modal dialog for keying one purchase item of a hand-entered NF-e, with tabs for product data,
 * ICMS, ICMS ST, PIS/COFINS, IPI and II. A product is chosen from a combo, by barcode or through a
 * search window. Each choice fills the unit, CFOP, NCM and tax codes, and also the ICMS, PIS and
 * COFINS rates unless the company CRT is "1". Confirming with the button or F3 validates the form,
 * recomputes the total (and the tax bases and values when CRT is not "1"), and copies every field
 * into an NFE_ITEM_COMPRA. The item then replaces row indexItem of the parent's table model or is
 * appended to it, the parent's totals are recalculated and the dialog closes. The parent frame
 * must be an NFeEntradaManualGUI, which supplies the DAOs, the company, the CFOP lookup and the
 * table model.
 */
package br.com.selvitec.view.gui.nfe;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.selvitec.classes.beans.NFE_ITEM_COMPRA;
import br.com.selvitec.classes.dao.NFeItemCompraDAO;
import br.com.selvitec.view.gui.item.ItemViewCompraManual;
import br.com.ixtarex.classes.beans.Produto;
import br.com.ixtarex.classes.dao.CodigoBarrasDAO;
import br.com.ixtarex.classes.dao.ProdutoDAO;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Keyboard flow on the product tab: Enter on the combo moves to quantity, Enter on quantity moves
 * to unit price, and Enter on unit price computes the total and moves focus to Confirmar. F4 on
 * the combo and the magnifier button both open the product search window, and F3 anywhere in the
 * window confirms when it is bound.
 */
public class NFeEntradaManualItemGUI extends JDialog {

    /**
     * The owning window, cast from the constructor's frame. Every DAO, the company and its CRT,
     * the CFOP lookup, the item table model and the totals recalculation are reached through it,
     * so this dialog only works over that window type.
     */
    private NFeEntradaManualGUI nfeGUI;
    /**
     * The item being edited. The first constructor leaves it null, and adicionarAlterarItem uses
     * that null to choose between appending a new row and replacing row indexItem. A new object is
     * created only after validation passes, so closing without confirming leaves nothing behind.
     */
    private NFE_ITEM_COMPRA item;
    private ProdutoDAO produtoDAO;
    private NFeItemCompraDAO itemDAO;
    private CodigoBarrasDAO codigoBarrasDAO;
    /**
     * Zero-based row of the item in the parent's table model. On edit this is the row that gets
     * replaced, and completaPreechimentoItem stores indexItem + 1 as the item number, so row 0
     * becomes item 1.
     */
    private int indexItem;
    private boolean habilitaEdicao;
    /**
     * Full product record, loaded by code in completaPreechimentoItem at confirmation time. The
     * fill methods use separate summary lookups and never touch this field.
     */
    private Produto produto;

    /**
     * Opens the dialog for a new item. initComponents must run first because setResources wires up
     * and fills the widgets it creates. F3 is always bound here, and the item stays null until
     * confirmation creates it. If the parent is not an NFeEntradaManualGUI, the cast on the next
     * line throws ClassCastException.
     */
    public NFeEntradaManualItemGUI(java.awt.Frame parent, int indexItem, boolean modal) {
        super(parent, modal);

        this.nfeGUI = (NFeEntradaManualGUI) parent;
        this.indexItem = indexItem;
        this.item = null;
        this.produtoDAO = nfeGUI.getProdutoDAO();
        this.itemDAO = nfeGUI.getNfeItemCompraDAO();
        this.codigoBarrasDAO = nfeGUI.getCodigoBarrasDAO();

        initComponents();
        setResources();                
        setF3(this);        
    }

    /**
     * Opens the dialog over an existing item. setResources runs before preencherFormItem so the
     * product combo is already filled when setProdutoAoCombo searches it. When habilitaEdicao is
     * false, the panel contents are disabled and F3 is not bound. The Confirmar and Fechar buttons
     * sit outside the six panels, so they stay enabled in both modes.
     */
    public NFeEntradaManualItemGUI(java.awt.Frame parent, NFE_ITEM_COMPRA item, int indexItem, boolean modal, boolean habilitaEdicao) {
        super(parent, modal);

        this.nfeGUI = (NFeEntradaManualGUI) parent;
        this.indexItem = indexItem;
        this.item = item;
        this.produtoDAO = nfeGUI.getProdutoDAO();
        this.itemDAO = nfeGUI.getNfeItemCompraDAO();
        this.codigoBarrasDAO = nfeGUI.getCodigoBarrasDAO();
        
        initComponents();
        setResources();      
        if(habilitaEdicao){
            setF3(this);   
        }        
        // Must come after setResources. It selects the product in the combo, which fires
        // preencherFormPeloItem, and then overwrites those product defaults with the values stored
        // on the item.
        preencherFormItem(habilitaEdicao);
        
    }

    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jTabbedPane1 = new JTabbedPane();
        jpDadosProduto = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel8 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        produtoItem = new JComboBox<>();
        quantidadeItem = new JFormattedTextField();
        valorUnitarioItem = new JFormattedTextField();
        valorTotalItem = new JFormattedTextField();
        descontoItem = new JFormattedTextField();
        cfopItem = new JFormattedTextField();
        ncmItem = new JFormattedTextField();
        unidadeItem = new JTextField();
        jLabel49 = new JLabel();
        codigoBarrasItem = new JFormattedTextField();
        pesquisar = new JButton();
        jpDadosICMS = new JPanel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        redBaseItem = new JFormattedTextField();
        diferimentoItem = new JFormattedTextField();
        jLabel13 = new JLabel();
        despesasItem = new JFormattedTextField();
        jLabel14 = new JLabel();
        CSTItem = new JFormattedTextField();
        jLabel15 = new JLabel();
        valorICMSItem = new JFormattedTextField();
        jLabel16 = new JLabel();
        jLabel11 = new JLabel();
        baseICMSItem = new JFormattedTextField();
        aliquotaICMSItem = new JFormattedTextField();
        jLabel17 = new JLabel();
        valorFCPItem = new JFormattedTextField();
        jLabel18 = new JLabel();
        jLabel12 = new JLabel();
        baseFCPItem = new JFormattedTextField();
        aliquotaFCPItem = new JFormattedTextField();
        jLabel50 = new JLabel();
        CSOSNItem = new JFormattedTextField();
        jpDadosICMSST = new JPanel();
        jLabel19 = new JLabel();
        baseFCPSTItem = new JFormattedTextField();
        jLabel21 = new JLabel();
        aliquotaFCPSTItem = new JFormattedTextField();
        valorICMSSTItem = new JFormattedTextField();
        jLabel23 = new JLabel();
        jLabel24 = new JLabel();
        baseICMSSTItem = new JFormattedTextField();
        aliquotaICMSSTItem = new JFormattedTextField();
        jLabel26 = new JLabel();
        valorFCPSTItem = new JFormattedTextField();
        jLabel27 = new JLabel();
        jLabel28 = new JLabel();
        mvaItem = new JFormattedTextField();
        jLabel29 = new JLabel();
        redBaseSTItem = new JFormattedTextField();
        jLabel25 = new JLabel();
        jLabel30 = new JLabel();
        baseICMSSTRetItem = new JFormattedTextField();
        aliquotaICMSSTRetItem = new JFormattedTextField();
        jLabel22 = new JLabel();
        valorICMSSTRetItem = new JFormattedTextField();
        jLabel20 = new JLabel();
        baseFCPSTRetItem = new JFormattedTextField();
        jLabel31 = new JLabel();
        valorFCPSTRetItem = new JFormattedTextField();
        aliquotaFCPSTRetItem = new JFormattedTextField();
        jLabel32 = new JLabel();
        jpDadosPISCOFINS = new JPanel();
        jLabel33 = new JLabel();
        baseCOFINSItem = new JFormattedTextField();
        jLabel34 = new JLabel();
        aliquotaCOFINSItem = new JFormattedTextField();
        valorPISItem = new JFormattedTextField();
        jLabel35 = new JLabel();
        jLabel36 = new JLabel();
        CSTPISCOFINSItem = new JFormattedTextField();
        basePISItem = new JFormattedTextField();
        jLabel37 = new JLabel();
        aliquotaPISItem = new JFormattedTextField();
        jLabel38 = new JLabel();
        valorCOFINSItem = new JFormattedTextField();
        jLabel39 = new JLabel();
        jpDadosIPI = new JPanel();
        valorIPIItem = new JFormattedTextField();
        jLabel40 = new JLabel();
        jLabel41 = new JLabel();
        CSTIPIItem = new JFormattedTextField();
        baseIPIItem = new JFormattedTextField();
        jLabel42 = new JLabel();
        aliquotaIPIItem = new JFormattedTextField();
        jLabel43 = new JLabel();
        jpDadosII = new JPanel();
        valorIOFItem = new JFormattedTextField();
        jLabel44 = new JLabel();
        jLabel45 = new JLabel();
        baseIIItem = new JFormattedTextField();
        valorIIItem = new JFormattedTextField();
        jLabel46 = new JLabel();
        valorFreteIIItem = new JFormattedTextField();
        jLabel47 = new JLabel();
        despesasIIItem = new JFormattedTextField();
        jLabel48 = new JLabel();
        confirmar = new JButton();
        fechar = new JButton();

        // Closing from the window frame releases the dialog just like Fechar. Nothing reaches the
        // parent table except through a successful adicionarAlterarItem.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        jTabbedPane1.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N

        jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel1.setText("Produto (F4)");

        jLabel2.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel2.setText("Quantidade");

        jLabel3.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel3.setText("Valor unitário");

        jLabel4.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel4.setText("Valor total");

        jLabel5.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel5.setText("Desconto");

        jLabel8.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel8.setText("Unidade");

        jLabel6.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel6.setText("CFOP");

        jLabel7.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel7.setText("NCM");

        // The action listener fires on every selection in the combo, including programmatic ones
        // from setProdutoAoCombo, so each selection refills the product-derived fields through
        // preencherFormPeloItem.
        produtoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                produtoItemActionPerformed(evt);
            }
        });
        // Enter and F4 on the combo are handled in produtoItemKeyPressed: Enter advances to the
        // quantity field and F4 opens the product search.
        produtoItem.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                produtoItemKeyPressed(evt);
            }
        });

        // Numeric fields start as comma-decimal text such as "0,00". BibliotecaBigDecimal parses
        // and produces text of this kind throughout the class, and a field never typed in is read
        // back as this starting value.
        quantidadeItem.setText("0,00");
        quantidadeItem.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                quantidadeItemKeyPressed(evt);
            }
        });

        valorUnitarioItem.setText("0,00");
        valorUnitarioItem.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                valorUnitarioItemKeyPressed(evt);
            }
        });

        valorTotalItem.setText("0,00");

        descontoItem.setText("0,00");

        ncmItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ncmItemActionPerformed(evt);
            }
        });

        jLabel49.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel49.setText("Codigo de Barras");

        // Pressing Enter in the barcode field runs the lookup in preencherFormPeloCodigoBarras.
        // Nothing else triggers it, so a barcode typed without Enter is not looked up.
        codigoBarrasItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                codigoBarrasItemActionPerformed(evt);
            }
        });

        // getResource returns null when the icon is missing from the classpath, and ImageIcon then
        // throws NullPointerException. The icon therefore has to be packaged for the dialog to
        // open at all.
        pesquisar.setIcon(new ImageIcon(getClass().getResource("/icons/loupe.png"))); // NOI18N
        pesquisar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pesquisarActionPerformed(evt);
            }
        });

        GroupLayout jpDadosProdutoLayout = new GroupLayout(jpDadosProduto);
        jpDadosProduto.setLayout(jpDadosProdutoLayout);
        jpDadosProdutoLayout.setHorizontalGroup(
            jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(descontoItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                        .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(produtoItem, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(pesquisar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(quantidadeItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(valorUnitarioItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                                .addComponent(jLabel4)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(valorTotalItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(18, 18, 18)
                        .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                                .addComponent(jLabel7)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(ncmItem, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                                .addComponent(jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cfopItem, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                                .addComponent(jLabel8)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(unidadeItem, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                                .addComponent(jLabel49)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(codigoBarrasItem, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)))
                        .addGap(191, 191, 191))))
        );

        // Linking horizontal sizes gives every label in the group the same width so the fields
        // line up in columns. The later vertical links do the same for heights.
        jpDadosProdutoLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel1, jLabel2, jLabel3, jLabel4, jLabel49, jLabel5, jLabel6, jLabel7, jLabel8});

        jpDadosProdutoLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {descontoItem, ncmItem, quantidadeItem, valorTotalItem, valorUnitarioItem});

        jpDadosProdutoLayout.setVerticalGroup(
            jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                        .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel49)
                            .addComponent(codigoBarrasItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(20, 20, 20)
                        .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                                .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabel8)
                                    .addComponent(unidadeItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabel6)
                                    .addComponent(cfopItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(jLabel7))
                            .addComponent(ncmItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpDadosProdutoLayout.createSequentialGroup()
                        .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(produtoItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(pesquisar, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                        .addGap(20, 20, 20)
                        .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(quantidadeItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel3)
                            .addComponent(valorUnitarioItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(valorTotalItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpDadosProdutoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel5)
                            .addComponent(descontoItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(32, Short.MAX_VALUE))
        );

        jpDadosProdutoLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel1, jLabel2, jLabel3, jLabel4, jLabel5, jLabel6, jLabel7, jLabel8});

        jpDadosProdutoLayout.linkSize(SwingConstants.VERTICAL, new Component[] {descontoItem, ncmItem, quantidadeItem, valorTotalItem, valorUnitarioItem});

        jpDadosProdutoLayout.linkSize(SwingConstants.VERTICAL, new Component[] {cfopItem, unidadeItem});

        // Tabs are added in this order: product, ICMS, ICMS ST, PIS/COFINS, IPI, II. The same six
        // panels are handed in this order to the validation, enabling and select-all helpers, so a
        // field placed outside these panels escapes all three.
        jTabbedPane1.addTab("Dados do Produto", jpDadosProduto);

        jLabel9.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel9.setText("CST");

        jLabel10.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel10.setText("Redução da base (%)");

        redBaseItem.setText("0,00");
        redBaseItem.setPreferredSize(new Dimension(120, 20));

        diferimentoItem.setText("0,00");
        diferimentoItem.setPreferredSize(new Dimension(120, 20));

        jLabel13.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel13.setText("Diferimento (%)");

        despesasItem.setText("0,00");
        despesasItem.setPreferredSize(new Dimension(120, 20));

        jLabel14.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel14.setText("Despesas");

        // The "##" mask limits the CST field to two digits. MaskFormatter throws ParseException
        // only for a malformed mask, so this catch only prints the trace.
        try {
            CSTItem.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("##")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        jLabel15.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel15.setText("Alíquota de ICMS");

        valorICMSItem.setText("0,00");
        valorICMSItem.setPreferredSize(new Dimension(120, 20));

        jLabel16.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel16.setText("Valor do ICMS");

        jLabel11.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel11.setText("Base de cálculo");

        baseICMSItem.setText("0,00");
        baseICMSItem.setPreferredSize(new Dimension(120, 20));

        aliquotaICMSItem.setText("0,00");
        aliquotaICMSItem.setPreferredSize(new Dimension(120, 20));

        jLabel17.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel17.setText("Alíquota de FCP");

        valorFCPItem.setText("0,00");
        valorFCPItem.setPreferredSize(new Dimension(120, 20));

        jLabel18.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel18.setText("Valor do FCP");

        jLabel12.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel12.setText("Base de cálculo FCP");

        baseFCPItem.setText("0,00");
        baseFCPItem.setPreferredSize(new Dimension(120, 20));

        aliquotaFCPItem.setText("0,00");
        aliquotaFCPItem.setPreferredSize(new Dimension(120, 20));

        jLabel50.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel50.setText("CSOSN");

        // CSOSN takes a three-digit mask, one more digit than the CST fields. This matches the
        // "%03d" padding applied when a product is chosen.
        try {
            CSOSNItem.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("###")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        GroupLayout jpDadosICMSLayout = new GroupLayout(jpDadosICMS);
        jpDadosICMS.setLayout(jpDadosICMSLayout);
        jpDadosICMSLayout.setHorizontalGroup(
            jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosICMSLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpDadosICMSLayout.createSequentialGroup()
                        .addGroup(jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel10)
                            .addComponent(jLabel9))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpDadosICMSLayout.createSequentialGroup()
                                .addComponent(redBaseItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel13)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(diferimentoItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel14)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(despesasItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpDadosICMSLayout.createSequentialGroup()
                                .addComponent(CSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel50)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(CSOSNItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(jpDadosICMSLayout.createSequentialGroup()
                        .addComponent(jLabel11)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(baseICMSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel15)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(aliquotaICMSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel16)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valorICMSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpDadosICMSLayout.createSequentialGroup()
                        .addComponent(jLabel12)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(baseFCPItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel17)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(aliquotaFCPItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel18)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valorFCPItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(114, Short.MAX_VALUE))
        );

        jpDadosICMSLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {CSOSNItem, CSTItem, despesasItem, diferimentoItem, redBaseItem});

        jpDadosICMSLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel10, jLabel11, jLabel12, jLabel13, jLabel14, jLabel15, jLabel16, jLabel17, jLabel18, jLabel50, jLabel9});

        jpDadosICMSLayout.setVerticalGroup(
            jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosICMSLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel50)
                        .addComponent(CSOSNItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel9)
                        .addComponent(CSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addGroup(jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel10)
                    .addComponent(redBaseItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel13)
                    .addComponent(diferimentoItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel14)
                    .addComponent(despesasItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel11)
                    .addComponent(baseICMSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel15)
                    .addComponent(aliquotaICMSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel16)
                    .addComponent(valorICMSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosICMSLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(baseFCPItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel17)
                    .addComponent(aliquotaFCPItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel18)
                    .addComponent(valorFCPItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(74, Short.MAX_VALUE))
        );

        jpDadosICMSLayout.linkSize(SwingConstants.VERTICAL, new Component[] {CSTItem, despesasItem, diferimentoItem, redBaseItem});

        jpDadosICMSLayout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel10, jLabel13, jLabel14, jLabel9});

        jTabbedPane1.addTab("ICMS", jpDadosICMS);

        jLabel19.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel19.setText("Base de cálculo FCP ST");

        baseFCPSTItem.setText("0,00");
        baseFCPSTItem.setPreferredSize(new Dimension(120, 20));

        jLabel21.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel21.setText("Alíquota de ICMS ST");

        aliquotaFCPSTItem.setText("0,00");
        aliquotaFCPSTItem.setPreferredSize(new Dimension(120, 20));

        valorICMSSTItem.setText("0,00");
        valorICMSSTItem.setPreferredSize(new Dimension(120, 20));

        jLabel23.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel23.setText("Valor do ICMS ST");

        jLabel24.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel24.setText("Base de cálculo de ICMS ST");

        baseICMSSTItem.setText("0,00");
        baseICMSSTItem.setPreferredSize(new Dimension(120, 20));

        aliquotaICMSSTItem.setText("0,00");
        aliquotaICMSSTItem.setPreferredSize(new Dimension(120, 20));

        jLabel26.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel26.setText("Alíquota de FCP ST");

        valorFCPSTItem.setText("0,00");
        valorFCPSTItem.setPreferredSize(new Dimension(120, 20));

        jLabel27.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel27.setText("Valor do FCP ST");

        jLabel28.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel28.setText("MVA (%)");

        mvaItem.setText("0,00");
        mvaItem.setPreferredSize(new Dimension(120, 20));

        jLabel29.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel29.setText("Redução de base ST (%)");

        redBaseSTItem.setText("0,00");
        redBaseSTItem.setPreferredSize(new Dimension(120, 20));

        jLabel25.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel25.setText("Valor do ICMS ST Ret");

        jLabel30.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel30.setText("Base de cálculo de ICMS ST Ret");

        baseICMSSTRetItem.setText("0,00");
        baseICMSSTRetItem.setPreferredSize(new Dimension(120, 20));

        aliquotaICMSSTRetItem.setText("0,00");
        aliquotaICMSSTRetItem.setPreferredSize(new Dimension(120, 20));

        jLabel22.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel22.setText("Alíquota de ICMS ST Ret");

        valorICMSSTRetItem.setText("0,00");
        valorICMSSTRetItem.setPreferredSize(new Dimension(120, 20));

        jLabel20.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel20.setText("Base de cálculo FCP ST Ret");

        baseFCPSTRetItem.setText("0,00");
        baseFCPSTRetItem.setPreferredSize(new Dimension(120, 20));

        jLabel31.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel31.setText("Alíquota de FCP ST Ret");

        valorFCPSTRetItem.setText("0,00");
        valorFCPSTRetItem.setPreferredSize(new Dimension(120, 20));

        aliquotaFCPSTRetItem.setText("0,00");
        aliquotaFCPSTRetItem.setPreferredSize(new Dimension(120, 20));

        jLabel32.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel32.setText("Valor do FCP ST Ret");

        GroupLayout jpDadosICMSSTLayout = new GroupLayout(jpDadosICMSST);
        jpDadosICMSST.setLayout(jpDadosICMSSTLayout);
        jpDadosICMSSTLayout.setHorizontalGroup(
            jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosICMSSTLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpDadosICMSSTLayout.createSequentialGroup()
                        .addComponent(jLabel24)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(baseICMSSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel21)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(aliquotaICMSSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel23)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valorICMSSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpDadosICMSSTLayout.createSequentialGroup()
                        .addComponent(jLabel28)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(mvaItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel29)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(redBaseSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpDadosICMSSTLayout.createSequentialGroup()
                        .addGroup(jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(GroupLayout.Alignment.LEADING, jpDadosICMSSTLayout.createSequentialGroup()
                                .addComponent(jLabel30)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(baseICMSSTRetItem, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE))
                            .addGroup(GroupLayout.Alignment.LEADING, jpDadosICMSSTLayout.createSequentialGroup()
                                .addComponent(jLabel19)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(baseFCPSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(jpDadosICMSSTLayout.createSequentialGroup()
                                .addComponent(jLabel26)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(aliquotaFCPSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel27)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(valorFCPSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpDadosICMSSTLayout.createSequentialGroup()
                                .addComponent(jLabel22)
                                .addGap(21, 21, 21)
                                .addComponent(aliquotaICMSSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel25)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(valorICMSSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(jpDadosICMSSTLayout.createSequentialGroup()
                        .addComponent(jLabel20)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(baseFCPSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel31)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(aliquotaFCPSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel32)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valorFCPSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jpDadosICMSSTLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel19, jLabel20, jLabel21, jLabel23, jLabel24, jLabel26, jLabel27, jLabel28, jLabel29, jLabel31, jLabel32});

        jpDadosICMSSTLayout.setVerticalGroup(
            jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosICMSSTLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel28)
                    .addComponent(mvaItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel29)
                    .addComponent(redBaseSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel24)
                    .addComponent(baseICMSSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel21)
                    .addComponent(aliquotaICMSSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel23)
                    .addComponent(valorICMSSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel19)
                    .addComponent(baseFCPSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel26)
                    .addComponent(aliquotaFCPSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel27)
                    .addComponent(valorFCPSTItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel30)
                    .addComponent(baseICMSSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel22)
                    .addComponent(aliquotaICMSSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel25)
                    .addComponent(valorICMSSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosICMSSTLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel20)
                    .addComponent(baseFCPSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel31)
                    .addComponent(aliquotaFCPSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel32)
                    .addComponent(valorFCPSTRetItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(36, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("ICMS ST", jpDadosICMSST);

        jLabel33.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel33.setText("Base de cálculo COFINS");

        baseCOFINSItem.setText("0,00");
        baseCOFINSItem.setPreferredSize(new Dimension(120, 20));

        jLabel34.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel34.setText("Alíquota de PIS");

        aliquotaCOFINSItem.setText("0,00");
        aliquotaCOFINSItem.setPreferredSize(new Dimension(120, 20));

        valorPISItem.setText("0,00");
        valorPISItem.setPreferredSize(new Dimension(120, 20));

        jLabel35.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel35.setText("Valor do PIS");

        jLabel36.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel36.setText("Base de cálculo PIS");

        try {
            // This single CST field serves both PIS and COFINS. completaPreechimentoItem stores
            // its trimmed text as both codes.
            CSTPISCOFINSItem.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("##")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        basePISItem.setText("0,00");
        basePISItem.setPreferredSize(new Dimension(120, 20));

        jLabel37.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel37.setText("CST (PIS / COFINS)");

        aliquotaPISItem.setText("0,00");
        aliquotaPISItem.setPreferredSize(new Dimension(120, 20));

        jLabel38.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel38.setText("Alíquota de COFINS");

        valorCOFINSItem.setText("0,00");
        valorCOFINSItem.setPreferredSize(new Dimension(120, 20));

        jLabel39.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel39.setText("Valor do COFINS");

        GroupLayout jpDadosPISCOFINSLayout = new GroupLayout(jpDadosPISCOFINS);
        jpDadosPISCOFINS.setLayout(jpDadosPISCOFINSLayout);
        jpDadosPISCOFINSLayout.setHorizontalGroup(
            jpDadosPISCOFINSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosPISCOFINSLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosPISCOFINSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpDadosPISCOFINSLayout.createSequentialGroup()
                        .addComponent(jLabel37)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(CSTPISCOFINSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpDadosPISCOFINSLayout.createSequentialGroup()
                        .addComponent(jLabel36)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(basePISItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel34)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(aliquotaPISItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel35)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valorPISItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpDadosPISCOFINSLayout.createSequentialGroup()
                        .addComponent(jLabel33)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(baseCOFINSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel38)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(aliquotaCOFINSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel39)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valorCOFINSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(84, Short.MAX_VALUE))
        );

        jpDadosPISCOFINSLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel33, jLabel34, jLabel35, jLabel36, jLabel37, jLabel38, jLabel39});

        jpDadosPISCOFINSLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {CSTPISCOFINSItem, basePISItem});

        jpDadosPISCOFINSLayout.setVerticalGroup(
            jpDadosPISCOFINSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosPISCOFINSLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosPISCOFINSLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel37)
                    .addComponent(CSTPISCOFINSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosPISCOFINSLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel36)
                    .addComponent(basePISItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel34)
                    .addComponent(aliquotaPISItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel35)
                    .addComponent(valorPISItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosPISCOFINSLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel33)
                    .addComponent(baseCOFINSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel38)
                    .addComponent(aliquotaCOFINSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel39)
                    .addComponent(valorCOFINSItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(112, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("PIS / COFINS", jpDadosPISCOFINS);

        valorIPIItem.setText("0,00");
        valorIPIItem.setPreferredSize(new Dimension(120, 20));

        jLabel40.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel40.setText("Valor do IPI");

        jLabel41.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel41.setText("Base de cálculo IPI");

        try {
            CSTIPIItem.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("##")));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        baseIPIItem.setText("0,00");
        baseIPIItem.setPreferredSize(new Dimension(120, 20));

        jLabel42.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel42.setText("CST IPI");

        aliquotaIPIItem.setText("0,00");
        aliquotaIPIItem.setPreferredSize(new Dimension(120, 20));

        jLabel43.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel43.setText("Alíquota de IPI");

        GroupLayout jpDadosIPILayout = new GroupLayout(jpDadosIPI);
        jpDadosIPI.setLayout(jpDadosIPILayout);
        jpDadosIPILayout.setHorizontalGroup(
            jpDadosIPILayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosIPILayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosIPILayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpDadosIPILayout.createSequentialGroup()
                        .addComponent(jLabel42)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(CSTIPIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpDadosIPILayout.createSequentialGroup()
                        .addComponent(jLabel41)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(baseIPIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel43, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(aliquotaIPIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel40, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(valorIPIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(239, 239, 239))
        );

        jpDadosIPILayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel40, jLabel41, jLabel42, jLabel43});

        jpDadosIPILayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {CSTIPIItem, baseIPIItem});

        jpDadosIPILayout.setVerticalGroup(
            jpDadosIPILayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosIPILayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosIPILayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel42)
                    .addComponent(CSTIPIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosIPILayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel41)
                    .addComponent(baseIPIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel43)
                    .addComponent(aliquotaIPIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel40)
                    .addComponent(valorIPIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(150, Short.MAX_VALUE))
        );

        jpDadosIPILayout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel40, jLabel41, jLabel42, jLabel43});

        jTabbedPane1.addTab("IPI", jpDadosIPI);

        valorIOFItem.setText("0,00");
        valorIOFItem.setPreferredSize(new Dimension(120, 20));

        jLabel44.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel44.setText("Valor do IOF");

        jLabel45.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel45.setText("Base de cálculo II");

        baseIIItem.setText("0,00");
        baseIIItem.setPreferredSize(new Dimension(120, 20));

        valorIIItem.setText("0,00");
        valorIIItem.setPreferredSize(new Dimension(120, 20));

        jLabel46.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel46.setText("Valor II");

        valorFreteIIItem.setText("0,00");
        valorFreteIIItem.setPreferredSize(new Dimension(120, 20));

        jLabel47.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel47.setText("Valor adicional ao frete");

        despesasIIItem.setText("0,00");
        despesasIIItem.setPreferredSize(new Dimension(120, 20));

        jLabel48.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jLabel48.setText("Despesas");

        GroupLayout jpDadosIILayout = new GroupLayout(jpDadosII);
        jpDadosII.setLayout(jpDadosIILayout);
        jpDadosIILayout.setHorizontalGroup(
            jpDadosIILayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosIILayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosIILayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpDadosIILayout.createSequentialGroup()
                        .addComponent(jLabel45)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(baseIIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel46, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valorIIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel44, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(valorIOFItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(239, 239, 239))
                    .addGroup(jpDadosIILayout.createSequentialGroup()
                        .addComponent(jLabel48, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(despesasIIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel47)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valorFreteIIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );

        jpDadosIILayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel44, jLabel45, jLabel46, jLabel47, jLabel48});

        jpDadosIILayout.setVerticalGroup(
            jpDadosIILayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpDadosIILayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDadosIILayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel45)
                    .addComponent(baseIIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel46)
                    .addComponent(valorIIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel44)
                    .addComponent(valorIOFItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jpDadosIILayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel48)
                    .addComponent(despesasIIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel47)
                    .addComponent(valorFreteIIItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(150, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("II", jpDadosII);

        // The Confirmar button and the F3 binding from setF3 both end in adicionarAlterarItem, so
        // the two paths always validate and save the same way.
        confirmar.setText("Confirmar (F3)");
        confirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmarActionPerformed(evt);
            }
        });

        // Fechar only disposes the dialog, discarding any edits. The parent table changes only
        // through adicionarAlterarItem.
        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fecharActionPerformed(evt);
            }
        });
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The tab pane has a fixed size of 920 by 250, and the buttons are offset 311 pixels from
        // the left. pack() derives the dialog's size from these fixed values plus the button row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 920, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(311, 311, 311)
                        .addComponent(confirmar)
                        .addGap(18, 18, 18)
                        .addComponent(fechar)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {confirmar, fechar});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(confirmar)
                    .addComponent(fechar))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {confirmar, fechar});

        // pack must come first so the dialog has its final size. setLocationRelativeTo(null) then
        // centres that size on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    
    private void ncmItemActionPerformed(ActionEvent evt) {
        
    }

    /**
     * Runs on Enter in the barcode field. It is the only entry point to the barcode lookup.
     */
    private void codigoBarrasItemActionPerformed(ActionEvent evt) {
        preencherFormPeloCodigoBarras();
    }

    private void confirmarActionPerformed(ActionEvent evt) {
        adicionarAlterarItem();
    }

    /**
     * Runs for every combo selection change, whether the user or code made it. The placeholder at
     * index 0 is filtered out inside preencherFormPeloItem.
     */
    private void produtoItemActionPerformed(ActionEvent evt) {
        preencherFormPeloItem();
    }

    /**
     * Enter in the unit price field sets the total to price × quantity with no rounding; for
     * example, 2,00 and 10,50 give 21. Focus then moves to the Confirmar button.
     * verificarValorTotalItem recomputes the same product at confirmation, so a total typed by
     * hand is never what gets saved.
     */
    private void valorUnitarioItemKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {

            BigDecimal precoProd = BibliotecaBigDecimal.stringToBigDecimal(valorUnitarioItem.getText());
            BigDecimal quantItem = BibliotecaBigDecimal.stringToBigDecimal(quantidadeItem.getText());

            BigDecimal total = precoProd.multiply(quantItem);

            valorTotalItem.setText(BibliotecaBigDecimal.bigDecimalToString(total));
            confirmar.requestFocus();
        }
    }

    
    /**
     * Enter moves to quantity with its text selected, so typing replaces the starting value rather
     * than appending to it. F4 opens the same product search as the magnifier button. Both checks
     * run on every key, but a key code matches at most one of them.
     */
    private void produtoItemKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {            
            quantidadeItem.requestFocus();
            quantidadeItem.selectAll();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F4) {            
            localizarItem();
        }  
    }

    
    /**
     * Second step of the Enter chain: quantity moves to unit price, again selecting the text so
     * the next keystrokes overwrite it.
     */
    private void quantidadeItemKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            valorUnitarioItem.requestFocus();
            valorUnitarioItem.selectAll();
        }
    }

    private void pesquisarActionPerformed(ActionEvent evt) {
        localizarItem();
    }

    private void fecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Fetches a summary product by the typed barcode and does nothing for empty text. On a hit it
     * sets quantity to 1,00 and price to preco_venda, fills unit, CFOP, NCM and the four tax
     * codes, and fills the rates only when CRT is not "1". Under CRT "1" the rate fields keep
     * their earlier text. Finally it selects the product in the combo, which fires
     * preencherFormPeloItem and reloads the same fields by product code.
     */
    private void preencherFormPeloCodigoBarras(){
        if (!codigoBarrasItem.getText().isEmpty()) {

            // The DAO must return an object even for an unknown barcode, because getDescricao is
            // called on the result directly. A null description on that object is what marks a
            // miss.
            Produto produtoLocal = produtoDAO.getProdutoResumoPorBarras(codigoBarrasItem.getText());

            if (produtoLocal.getDescricao() != null) {
                
                quantidadeItem.setText("1,00");
                valorUnitarioItem.setText(BibliotecaBigDecimal.bigDecimalToString(produtoLocal.getPreco_venda()));
                // Writes back the barcode stored on the product, replacing the text the user
                // typed.
                codigoBarrasItem.setText(produtoLocal.getCodigo_barras());
                unidadeItem.setText(produtoLocal.getUnidade().getSimbolo());
                cfopItem.setText(produtoLocal.getCfop().getCfop());
                ncmItem.setText(produtoLocal.getNcm().getCodigoNcm());

                // The padding matches the field masks: the CST, PIS/COFINS and IPI fields take two
                // digits and the CSOSN field takes three. A code of 0 becomes "00", and 101 fills
                // the CSOSN mask as is.
                CSTItem.setText(String.format("%02d", produtoLocal.getCodigo_situacao_tributaria().getCodigo()));
                CSOSNItem.setText(String.format("%03d", produtoLocal.getCodigo_CST_simples_nacional().getCodigo()));
                CSTPISCOFINSItem.setText(String.format("%02d", produtoLocal.getCodigo_situacao_pis().getCodigo()));
                CSTIPIItem.setText(String.format("%02d", produtoLocal.getCodigo_situacao_ipi().getCodigo()));

                // CRT is compared as the string "1". Only that exact value skips the rates, and
                // any other value, including blanks, copies them from the product.
                if (!nfeGUI.getEmpresa().getCrt().equals("1")) {
                    aliquotaICMSItem.setText(BibliotecaBigDecimal.bigDecimalToString(produtoLocal.getAliquota_percentual()));
                    aliquotaPISItem.setText(BibliotecaBigDecimal.bigDecimalToString(produtoLocal.getPis_percentual()));
                    aliquotaCOFINSItem.setText(BibliotecaBigDecimal.bigDecimalToString(produtoLocal.getCofins_percentual()));
                }  
                
                // Selecting the entry fires the combo's action listener. preencherFormPeloItem
                // then reloads the fields by product code, which repeats the assignments above
                // from that lookup.
                setProdutoAoCombo(produtoLocal);
                
            } else {
                // On a miss the user is warned and the barcode field is cleared. Every other field
                // keeps its previous content, including any product already selected.
                JOptionPane.showMessageDialog(null, "Codigo de barras não cadastrado!", "Alerta", JOptionPane.WARNING_MESSAGE);
                codigoBarrasItem.setText("");
            }

        }
    }
    
    /**
     * Runs on each combo action event. Index 0 holds the "(selecione)" string that
     * setComboProdutos adds first, so every other index holds a Produto and the cast succeeds for
     * those entries. The method fetches a summary record by the entry's code, turned into a
     * string, instead of reading the combo object. It then fills the same fields as the barcode
     * path, including the barcode itself.
     */
    private void preencherFormPeloItem() {
        if (produtoItem.getSelectedIndex() != 0) {
            int codigo = ((Produto) produtoItem.getItemAt(produtoItem.getSelectedIndex())).getCodigo();
            
            Produto produtoLocal = produtoDAO.getProdutoResumoPorCodigo(String.valueOf(codigo));
            
            // Every selection resets quantity to 1,00 and unit price to the product's sale price,
            // discarding anything typed before the product was chosen. This is why
            // preencherFormItem restores the stored values only after selecting the product.
            quantidadeItem.setText("1,00");
            valorUnitarioItem.setText(BibliotecaBigDecimal.bigDecimalToString(produtoLocal.getPreco_venda()));
            codigoBarrasItem.setText(produtoLocal.getCodigo_barras());
            unidadeItem.setText(produtoLocal.getUnidade().getSimbolo());
            cfopItem.setText(produtoLocal.getCfop().getCfop());
            ncmItem.setText(produtoLocal.getNcm().getCodigoNcm());

            CSTItem.setText(String.format("%02d", produtoLocal.getCodigo_situacao_tributaria().getCodigo()));
            CSOSNItem.setText(String.format("%03d", produtoLocal.getCodigo_CST_simples_nacional().getCodigo()));
            CSTPISCOFINSItem.setText(String.format("%02d", produtoLocal.getCodigo_situacao_pis().getCodigo()));
            CSTIPIItem.setText(String.format("%02d", produtoLocal.getCodigo_situacao_ipi().getCodigo()));

            // CRT "1" leaves the ICMS, PIS and COFINS rate fields untouched. With any other CRT
            // they are replaced by the product's registered percentages.
            if (!nfeGUI.getEmpresa().getCrt().equals("1")) {
                aliquotaICMSItem.setText(BibliotecaBigDecimal.bigDecimalToString(produtoLocal.getAliquota_percentual()));
                aliquotaPISItem.setText(BibliotecaBigDecimal.bigDecimalToString(produtoLocal.getPis_percentual()));
                aliquotaCOFINSItem.setText(BibliotecaBigDecimal.bigDecimalToString(produtoLocal.getCofins_percentual()));
            }
        }
    }
    
    /**
     * The combo is filled before anything can select a product, and the mouse listeners are added
     * only after initComponents has put the fields into their panels. Nine base/rate/value triples
     * get an Enter listener: ICMS, FCP, ICMS ST, FCP ST, the two retained ST pairs, PIS, COFINS
     * and IPI. The II tab gets none, so its values are only ever typed.
     */
    private void setResources() {
        produtoItem.requestFocus();
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
        setComboProdutos();
        
        selectAllComponents(Arrays.asList(jpDadosProduto, jpDadosICMS, jpDadosICMSST, jpDadosPISCOFINS, jpDadosIPI,jpDadosII));
        
        // Each call links three fields: Enter in the rate field (second argument) recomputes the
        // value field (third) from the base field (first). For example, a base of 21,00 and a rate
        // of 18,00 give 21.00 × 0.18 = 3.78. Pressing Enter in the base or the value field
        // recomputes nothing.
        addListenerFromAliquota(baseICMSItem, aliquotaICMSItem, valorICMSItem);
        addListenerFromAliquota(baseFCPItem, aliquotaFCPItem, valorFCPItem);
        
        addListenerFromAliquota(baseICMSSTItem, aliquotaICMSSTItem, valorICMSSTItem);
        addListenerFromAliquota(baseFCPSTItem, aliquotaFCPSTItem, valorFCPSTItem);
        addListenerFromAliquota(baseICMSSTRetItem, aliquotaICMSSTRetItem, valorICMSSTRetItem);
        addListenerFromAliquota(baseFCPSTRetItem, aliquotaFCPSTRetItem, valorFCPSTRetItem);
        
        addListenerFromAliquota(basePISItem, aliquotaPISItem, valorPISItem);
        addListenerFromAliquota(baseCOFINSItem, aliquotaCOFINSItem, valorCOFINSItem);
        
        addListenerFromAliquota(baseIPIItem, aliquotaIPIItem, valorIPIItem);
    }

    /**
     * Loads a stored item into the form and needs a non-null item. The item's product, CFOP, NCM
     * and unit must be present because they are dereferenced without checks. The product is
     * selected first because the combo listener overwrites fields, and every later setText
     * restores the stored value. CFOP comes from the item, while NCM and unit come from the item's
     * product. The barcode field is not restored and keeps what the combo listener wrote.
     */
    private void preencherFormItem(boolean habilitaEdicaoItem) {
        
        // Disabling reaches only the direct children of each of the six panels, labels included.
        // Passing true leaves every field editable.
        setEnableComponents(Arrays.asList(jpDadosProduto, jpDadosICMS, jpDadosICMSST, jpDadosPISCOFINS, jpDadosIPI,jpDadosII), habilitaEdicaoItem);
        
        // The combo match is made on the description of the item's product, so the product must
        // also be in the list loaded by setComboProdutos.
        setProdutoAoCombo(item.getCodigo_produto());
        quantidadeItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getQuantidade()));
        valorUnitarioItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getVlr_unitario()));
        valorTotalItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getVlr_total()));
        descontoItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getVlr_desconto()));
        
        cfopItem.setText(item.getCodigo_cfop().getCfop());
        ncmItem.setText(item.getCodigo_produto().getNcm().getCodigoNcm());
        unidadeItem.setText(item.getCodigo_produto().getUnidade().getSimbolo());
        
        despesasItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getVlr_despesa()));
        redBaseItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getRedBase()));
        diferimentoItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getDiferimento()));
        
        // CST and CSOSN are restored as the stored strings, replacing the zero-padded codes that
        // the combo listener had just written.
        CSTItem.setText(item.getIcms_cst());
        CSOSNItem.setText(item.getIcms_csosn());
        
        baseICMSItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIcms_bc()));
        aliquotaICMSItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIcms_perc()));
        valorICMSItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIcms_vlr()));
        
        baseFCPItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getFcp_bc()));
        aliquotaFCPItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getFcp_perc()));
        valorFCPItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getFcp_vlr()));
        
        mvaItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getMva()));
        redBaseSTItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getRedBaseST()));        
        
        baseICMSSTItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIcms_st_bc()));
        aliquotaICMSSTItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIcms_st_perc()));
        valorICMSSTItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIcms_st_vlr()));
        
        baseFCPSTItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getFcp_st_bc()));
        aliquotaFCPSTItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getFcp_st_perc()));
        valorFCPSTItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getFcp_st_vlr()));
        
        baseICMSSTRetItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIcms_st_bc_ret()));
        aliquotaICMSSTRetItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIcms_st_perc_ret()));
        valorICMSSTRetItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIcms_st_vlr_ret()));
        
        baseFCPSTRetItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getFcp_st_bc_ret()));
        valorFCPSTRetItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getFcp_st_vlr_ret()));
        aliquotaFCPSTRetItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getFcp_st_perc_ret()));
        
        basePISItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getPis_bc()));
        aliquotaPISItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getPis_perc()));
        valorPISItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getPis_vlr()));
        
        baseCOFINSItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getCofins_bc()));
        aliquotaCOFINSItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getCofins_perc()));
        valorCOFINSItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getCofins_vlr()));
        
        // The shared CST field shows the PIS code. The COFINS code stored on the item is not
        // displayed, and on save the text of this field is written to both codes.
        CSTPISCOFINSItem.setText(item.getPis_cst());
        
        baseIPIItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIpi_bc()));
        aliquotaIPIItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIpi_perc()));
        valorIPIItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIpi_vlr()));
        
        CSTIPIItem.setText(item.getIpi_cst());
        
        baseIIItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIi_bc()));
        valorIIItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIi_vlr()));
        valorIOFItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getIof_vlr()));
        despesasIIItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getDespesas_aduaneiras()));
        valorFreteIIItem.setText(BibliotecaBigDecimal.bigDecimalToString(item.getValor_adicional_frete()));
    }
    
    /**
     * Selects the combo entry whose toString equals the product's description. The loop does not
     * stop at a match, so with duplicate descriptions the last one wins, and with no match the
     * selection and focus stay as they were. Each setSelectedIndex fires the combo's action
     * listener, which runs preencherFormPeloItem. The method is public, so windows holding this
     * dialog can drive the selection.
     */
    public void setProdutoAoCombo(Produto produto) {
        for (int i = 0; i < produtoItem.getItemCount(); i++) {
            if (produtoItem.getItemAt(i).toString().equals(produto.getDescricao())) {
                produtoItem.setSelectedIndex(i);
                produtoItem.requestFocus();
            }
        }
    }
    
    /**
     * Public setter for the CFOP text. completaPreechimentoItem later resolves whatever this field
     * holds through the parent's CFOP DAO.
     */
    public void setCfopItem(String cfopItem) {
        this.cfopItem.setText(cfopItem);
    }
    
    /**
     * Opens ItemViewCompraManual over the application's main window and hands it this dialog
     * through setNFe. The search window can then reach public methods here, such as
     * setProdutoAoCombo and setCfopItem.
     */
    private void localizarItem() {
        ItemViewCompraManual iView = new ItemViewCompraManual(nfeGUI.getDocumentoView().getMain());
        iView.setNFe(this);
        iView.changeView();
        iView.setVisible(true);
    }

    /**
     * Sets the enabled state of every direct child of each listed panel. Components nested deeper
     * inside a child container would not be reached.
     */
    private void setEnableComponents(List<JPanel> list, boolean habilitaEdicao) {
        list.forEach(jPanel -> {
            for(Component component : jPanel.getComponents()){
                component.setEnabled(habilitaEdicao);
            }
        });            
    }
    
    /**
     * Copies the form into item, which must already exist. The selected combo entry is cast to
     * Produto, so the placeholder must not be selected when this runs. The full product is loaded
     * by code for unit, weight and purchase cost, and numeric fields are parsed with
     * stringToBigDecimal. It runs only after verificarValorTotalItem has rewritten the total and,
     * outside CRT "1", the tax bases and values, so the item receives those recomputed figures.
     */
    private void completaPreechimentoItem() {

        int codigo = ((Produto) produtoItem.getItemAt(produtoItem.getSelectedIndex())).getCodigo();
        produto = produtoDAO.get(String.valueOf(codigo));

        // The item number is the one-based position: index 0 becomes item 1 and index 4 becomes
        // item 5.
        item.setItem(indexItem + 1);
        
        // The unit comes from the product record, not from the unit field, so editing that field
        // changes nothing that is stored.
        item.setCodigo_unidade(produto.getUnidade());
        item.setCodigo_empresa(nfeGUI.getEmpresa());
        item.setCodigo_produto(produto);
        // The CFOP is looked up from the field's text at save time through the parent's DAO. The
        // text has to match a CFOP that DAO can resolve.
        item.setCodigo_cfop(nfeGUI.getCfopDAO().getCfop(cfopItem.getText()));
        item.setPeso(produto.getPeso());
        // The cost is the purchase price of the product loaded just above, not a value from the
        // form.
        item.setVlr_custo(item.getCodigo_produto().getPreco_compra());
        item.setVlr_desconto(BibliotecaBigDecimal.stringToBigDecimal(descontoItem.getText()));
        item.setVlr_despesa(BibliotecaBigDecimal.stringToBigDecimal(despesasItem.getText()));
        item.setQuantidade(BibliotecaBigDecimal.stringToBigDecimal(quantidadeItem.getText()));
        // Product value and total are both the quantity × price text set by
        // verificarValorTotalItem. Discount and expenses are stored separately and are not netted
        // into either, so 2 × 10,50 with a 1,00 discount still stores 21 in both.
        item.setVlr_produto(BibliotecaBigDecimal.stringToBigDecimal(valorTotalItem.getText()));
        item.setVlr_total(BibliotecaBigDecimal.stringToBigDecimal(valorTotalItem.getText()));
        item.setVlr_unitario(BibliotecaBigDecimal.stringToBigDecimal(valorUnitarioItem.getText()));
        
        
        // Every save marks the item active and stamps the current time, edits included, so an
        // edited item carries its last save time.
        item.setStatus(true);        
        item.setData(LocalDateTime.now());
        
        /*PREENCHER ICMS*/
        item.setRedBase(BibliotecaBigDecimal.stringToBigDecimal(redBaseItem.getText()));
        item.setDiferimento(BibliotecaBigDecimal.stringToBigDecimal(diferimentoItem.getText()));
        
        item.setIcms_bc(BibliotecaBigDecimal.stringToBigDecimal(baseICMSItem.getText()));
        item.setIcms_perc(BibliotecaBigDecimal.stringToBigDecimal(aliquotaICMSItem.getText()));
        // icms_pred is always stored as zero. The base reduction typed on the ICMS tab goes into
        // redBase instead.
        item.setIcms_pred(BigDecimal.ZERO);
        item.setIcms_vlr(BibliotecaBigDecimal.stringToBigDecimal(valorICMSItem.getText()));
        // The ICMS CST and CSOSN are stored untrimmed, unlike the PIS/COFINS code below. A mask
        // position left empty keeps MaskFormatter's placeholder space in the stored text.
        item.setIcms_cst(CSTItem.getText());
        item.setIcms_csosn(CSOSNItem.getText());
        
        item.setFcp_bc(BibliotecaBigDecimal.stringToBigDecimal(baseFCPItem.getText()));
        item.setFcp_perc(BibliotecaBigDecimal.stringToBigDecimal(aliquotaFCPItem.getText()));
        item.setFcp_vlr(BibliotecaBigDecimal.stringToBigDecimal(valorFCPItem.getText()));
        
        /*PREENCHER ICMS ST*/
        item.setMva(BibliotecaBigDecimal.stringToBigDecimal(mvaItem.getText()));
        item.setRedBaseST(BibliotecaBigDecimal.stringToBigDecimal(redBaseSTItem.getText()));
        
        item.setIcms_st_bc(BibliotecaBigDecimal.stringToBigDecimal(baseICMSSTItem.getText()));
        item.setIcms_st_perc(BibliotecaBigDecimal.stringToBigDecimal(aliquotaICMSSTItem.getText()));
        item.setIcms_st_vlr(BibliotecaBigDecimal.stringToBigDecimal(valorICMSSTItem.getText()));
        
        item.setFcp_st_bc(BibliotecaBigDecimal.stringToBigDecimal(baseFCPSTItem.getText()));
        item.setFcp_st_perc(BibliotecaBigDecimal.stringToBigDecimal(aliquotaFCPSTItem.getText()));
        item.setFcp_st_vlr(BibliotecaBigDecimal.stringToBigDecimal(valorFCPSTItem.getText()));
        
        item.setIcms_st_bc_ret(BibliotecaBigDecimal.stringToBigDecimal(baseICMSSTRetItem.getText()));
        item.setIcms_st_perc_ret(BibliotecaBigDecimal.stringToBigDecimal(aliquotaICMSSTRetItem.getText()));
        item.setIcms_st_vlr_ret(BibliotecaBigDecimal.stringToBigDecimal(valorICMSSTRetItem.getText()));
        
        item.setFcp_st_bc_ret(BibliotecaBigDecimal.stringToBigDecimal(baseFCPSTRetItem.getText()));
        item.setFcp_st_perc_ret(BibliotecaBigDecimal.stringToBigDecimal(aliquotaFCPSTRetItem.getText()));
        item.setFcp_st_vlr_ret(BibliotecaBigDecimal.stringToBigDecimal(valorFCPSTRetItem.getText()));
        
        /*PIS*/
        item.setPis_bc(BibliotecaBigDecimal.stringToBigDecimal(basePISItem.getText()));
        item.setPis_perc(BibliotecaBigDecimal.stringToBigDecimal(aliquotaPISItem.getText()));
        item.setPis_vlr(BibliotecaBigDecimal.stringToBigDecimal(valorPISItem.getText()));
        // trim strips the placeholder spaces of an incompletely filled mask. The same trimmed text
        // becomes both the PIS code and, further down, the COFINS code.
        item.setPis_cst(CSTPISCOFINSItem.getText().trim());
        
        /*COFINS*/
        item.setCofins_bc(BibliotecaBigDecimal.stringToBigDecimal(baseCOFINSItem.getText()));
        item.setCofins_perc(BibliotecaBigDecimal.stringToBigDecimal(aliquotaCOFINSItem.getText()));
        item.setCofins_vlr(BibliotecaBigDecimal.stringToBigDecimal(valorCOFINSItem.getText()));
        item.setCofins_cst(CSTPISCOFINSItem.getText().trim());        
       
        /*IPI*/
        item.setIpi_bc(BibliotecaBigDecimal.stringToBigDecimal(baseIPIItem.getText()));
        item.setIpi_perc(BibliotecaBigDecimal.stringToBigDecimal(aliquotaIPIItem.getText()));
        item.setIpi_vlr(BibliotecaBigDecimal.stringToBigDecimal(valorIPIItem.getText()));
        item.setIpi_cst(CSTIPIItem.getText());
        
        /*II*/
        item.setIi_bc(BibliotecaBigDecimal.stringToBigDecimal(baseIIItem.getText()));
        item.setIi_vlr(BibliotecaBigDecimal.stringToBigDecimal(valorIIItem.getText()));
        item.setIof_vlr(BibliotecaBigDecimal.stringToBigDecimal(valorIOFItem.getText()));
        item.setDespesas_aduaneiras(BibliotecaBigDecimal.stringToBigDecimal(despesasIIItem.getText()));
        item.setValor_adicional_frete(BibliotecaBigDecimal.stringToBigDecimal(valorFreteIIItem.getText()));
        
        /*Impostos Totais*/
        item.setVtottrib(item.getIcms_vlr().add(item.getIpi_vlr()).add(item.getPis_vlr()).add(item.getCofins_vlr()));
        // The IBPT total is always stored as zero.
        item.setVtotibpt(BigDecimal.ZERO);
    }

    /**
     * Runs the two checks in order and saves only if both pass. A true result from validaForm
     * means some field is flagged and blocks the save with the red-fields message.
     * verificarValorTotalItem rejects a total that is not positive and otherwise rewrites the
     * computed fields. On any failure the dialog stays open with the input intact; on success the
     * parent row is written, totals are recalculated and the dialog closes.
     */
    private void adicionarAlterarItem() {        
        
        if (BibliotecaComponents.validaForm(Arrays.asList(jpDadosProduto, jpDadosICMS, jpDadosICMSST, jpDadosPISCOFINS, jpDadosIPI, jpDadosII))) {
            JOptionPane.showMessageDialog(null, "Por favor preencha os campos em vermelho!", "Erro no formulário", JOptionPane.ERROR_MESSAGE);            
        } else {
            if (verificarValorTotalItem()) {
                if (item != null) {
                    completaPreechimentoItem();
                    // An edit replaces row indexItem in place, so the row keeps its position in
                    // the table.
                    nfeGUI.getItemCompraTableModel().setRow(indexItem, item);
                } else {
                    // A new item object is created only after both checks pass, and it is appended
                    // as the last row.
                    item = new NFE_ITEM_COMPRA();  
                    completaPreechimentoItem();
                    nfeGUI.getItemCompraTableModel().addRow(item);
                }
                // Totals are recomputed over the whole list after the change, so the parent's
                // totals include this item's new values.
                nfeGUI.calculaTotalizadores(nfeGUI.getItemCompraTableModel().getList());
                dispose();
            }
        }
    }
    
    /**
     * Sets the total to quantity × unit price, whatever text the total field holds. When CRT is
     * not "1", it also writes the ICMS, PIS and COFINS bases and values and, for CST "10", the ST
     * base and value. It returns false with a message when the total is zero or negative, and in
     * that case writes nothing.
     */
    private boolean verificarValorTotalItem() {
        
        BigDecimal quantidade = BibliotecaBigDecimal.stringToBigDecimal(quantidadeItem.getText());
        BigDecimal valorUnitario = BibliotecaBigDecimal.stringToBigDecimal(valorUnitarioItem.getText());

        BigDecimal valorTotal = quantidade.multiply(valorUnitario);

        // A quantity of 0 or any negative factor gives a total with signum ≤ 0, which leads to the
        // error branch below, so such an item can never be saved.
        if (valorTotal.signum() > 0) {
            
            valorTotalItem.setText(BibliotecaBigDecimal.bigDecimalToString(valorTotal));
                        
            if (!nfeGUI.getEmpresa().getCrt().equals("1")) {
                
                // "100.00" has scale 2. Every value division below gives an explicit scale and
                // rounding mode; the MVA and reduction percentages are divided exactly, so the ST
                // base is rounded only once.
                final BigDecimal cem = new BigDecimal("100.00");
                
                BigDecimal aliquota = BibliotecaBigDecimal.stringToBigDecimal(aliquotaICMSItem.getText());
                BigDecimal pis = BibliotecaBigDecimal.stringToBigDecimal(aliquotaPISItem.getText());
                BigDecimal cofins = BibliotecaBigDecimal.stringToBigDecimal(aliquotaCOFINSItem.getText());
                
                // ICMS, PIS and COFINS share one base: the total rounded half-up to cents, with no
                // discount or expenses applied (2 × 10.555 = 21.11). Each value is base × rate /
                // 100, rounded half-up. With a base of 21.00: ICMS at 18 gives 3.78, PIS at 1.65
                // gives 0.3465, rounded to 0.35, and COFINS at 7.60 gives 1.596, rounded to 1.60.
                BigDecimal baseIcms = valorTotal.setScale(2, RoundingMode.HALF_UP);
                BigDecimal valorIcms = baseIcms.multiply(aliquota).divide(cem, 2, RoundingMode.HALF_UP);                
                
                BigDecimal valorPis = baseIcms.multiply(pis).divide(cem, 2, RoundingMode.HALF_UP);
                BigDecimal valorCofins = baseIcms.multiply(cofins).divide(cem, 2, RoundingMode.HALF_UP);
                
                baseICMSItem.setText(BibliotecaBigDecimal.bigDecimalToString(baseIcms));
                basePISItem.setText(BibliotecaBigDecimal.bigDecimalToString(baseIcms));
                baseCOFINSItem.setText(BibliotecaBigDecimal.bigDecimalToString(baseIcms));
                                
                valorICMSItem.setText(BibliotecaBigDecimal.bigDecimalToString(valorIcms));
                valorPISItem.setText(BibliotecaBigDecimal.bigDecimalToString(valorPis));
                valorCOFINSItem.setText(BibliotecaBigDecimal.bigDecimalToString(valorCofins));
                
                // ST is computed only when the CST text is exactly "10". For other codes the ST
                // fields keep what was typed. The ST value uses the ICMS rate read above; the ST
                // rate field is not read here, and the FCP ST fields are not touched.
                if(CSTItem.getText().equals("10")){
                    
                    BigDecimal mva = BibliotecaBigDecimal.stringToBigDecimal(mvaItem.getText());
                    BigDecimal redBC = BibliotecaBigDecimal.stringToBigDecimal(redBaseSTItem.getText());
                    // The ST base is base × (1 + MVA/100) × (1 − reduction/100), rounded once. For
                    // example, 21.00 with MVA 40 and reduction 0 gives 29.40, so the ST value is
                    // 29.40 × 18 / 100 = 5.292, rounded to 5.29. With reduction 20 the base
                    // becomes 21.00 × 1.40 × 0.80 = 23.52.
                    BigDecimal baseIcmsSubsTrib = baseIcms.multiply((mva.divide(cem)).add(BigDecimal.ONE)).multiply((BigDecimal.ONE.subtract(redBC.divide(cem)))).setScale(2, RoundingMode.HALF_UP);
                    BigDecimal valorIcmsSubsTrib = baseIcmsSubsTrib.multiply(aliquota).divide(cem, 2, RoundingMode.HALF_UP);
                    
                    baseICMSSTItem.setText(BibliotecaBigDecimal.bigDecimalToString(baseIcmsSubsTrib));
                    valorICMSSTItem.setText(BibliotecaBigDecimal.bigDecimalToString(valorIcmsSubsTrib));
                }             
            }            
            
            return true;
        } else {
            JOptionPane.showMessageDialog(null, "O valor total do produto precisa ser maior que zero!", "Erro no formulário", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * The "(selecione)" string goes first so it always sits at index 0. preencherFormPeloItem
     * relies on that position, and completaPreechimentoItem's cast requires something other than
     * it to be selected. Each call appends, so a second call would list every product twice. When
     * the setting "op.permitir.autocomplete.produtos" is true, the combo also completes typed text
     * against entry texts.
     */
    public void setComboProdutos() {
        produtoItem.addItem("(selecione)");
        produtoDAO.listar().forEach(p -> produtoItem.addItem(p));
        if(nfeGUI.getDocumentoView().getMain().getAjusteDAO().getBooleanValue("op.permitir.autocomplete.produtos"))
            AutoCompleteDecorator.decorate(produtoItem);
    }

    /**
     * WHEN_IN_FOCUSED_WINDOW makes F3 fire whichever component inside the dialog has focus.
     * getRootPane on a JRootPane returns that same pane, so the input map and the action map
     * linked by the "F3" key both live on one root pane.
     */
    private void setF3(NFeEntradaManualItemGUI formGUI) {
        JRootPane meurootpane = formGUI.getRootPane();
        meurootpane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
        meurootpane.getRootPane().getActionMap().put("F3", new AbstractAction("F3") {
            @Override
            public void actionPerformed(ActionEvent e) {
                adicionarAlterarItem();
            }
        });
    }
    
    /**
     * Adds a click listener to every JFormattedTextField that is a direct child of the listed
     * panels, so a click selects the whole text and typing replaces it. The unit field is a plain
     * JTextField and the product control is a combo, so neither gets this behaviour.
     */
    private void selectAllComponents(List<JPanel> list) {
        list.forEach(jPanel -> {
            for(Component component : jPanel.getComponents()){
                if(component instanceof JFormattedTextField){
                    JFormattedTextField jFormattedTextField = (JFormattedTextField)component;
                    jFormattedTextField.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent me) {
                            super.mouseClicked(me);
                            jFormattedTextField.selectAll();
                        }
                    });
                }                
            }
        });
    }
    
    /**
     * Pressing Enter in the rate field parses base and rate, writes both back as freshly formatted
     * text, and fills the value field through calcularValorBase. Only the rate field listens, so
     * changing the base alone leaves the value stale until Enter is pressed in the rate field
     * again or verificarValorTotalItem recomputes it on confirm.
     */
    private void addListenerFromAliquota(JFormattedTextField jBase, JFormattedTextField jAliquota, JFormattedTextField jValor){
        jAliquota.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                super.keyPressed(ke);

                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    BigDecimal base = BibliotecaBigDecimal.stringToBigDecimal(jBase.getText());
                    BigDecimal percentual = BibliotecaBigDecimal.stringToBigDecimal(jAliquota.getText());
                    // Writing the parsed numbers back means the displayed text is exactly what
                    // stringToBigDecimal produced, which is what will be parsed again when the
                    // item is saved.
                    jBase.setText(BibliotecaBigDecimal.bigDecimalToString(base));
                    jAliquota.setText(BibliotecaBigDecimal.bigDecimalToString(percentual));
                    jValor.setText(BibliotecaBigDecimal.bigDecimalToString(calcularValorBase(base, percentual)));
                }
            }
        });
    }
    
    /**
     * Returns base × percent / 100 with no rounding, unlike verificarValorTotalItem. Dividing by
     * 100.00 always gives a terminating decimal, so divide without a scale cannot throw here. With
     * base 21.00 and rate 18.00 the result is 21.00 × 0.18 = 3.7800, and the field shows whatever
     * bigDecimalToString makes of that.
     */
    private BigDecimal calcularValorBase(BigDecimal base, BigDecimal percentual){
        final BigDecimal cem = new BigDecimal("100.00");
        return base.multiply(percentual.divide(cem));        
    }

    private JFormattedTextField CSOSNItem;
    private JFormattedTextField CSTIPIItem;
    private JFormattedTextField CSTItem;
    /**
     * One CST field for both PIS and COFINS. It shows the stored PIS code, and on save its trimmed
     * text is written to both.
     */
    private JFormattedTextField CSTPISCOFINSItem;
    private JFormattedTextField aliquotaCOFINSItem;
    private JFormattedTextField aliquotaFCPItem;
    private JFormattedTextField aliquotaFCPSTItem;
    private JFormattedTextField aliquotaFCPSTRetItem;
    private JFormattedTextField aliquotaICMSItem;
    private JFormattedTextField aliquotaICMSSTItem;
    private JFormattedTextField aliquotaICMSSTRetItem;
    private JFormattedTextField aliquotaIPIItem;
    private JFormattedTextField aliquotaPISItem;
    private JFormattedTextField baseCOFINSItem;
    private JFormattedTextField baseFCPItem;
    private JFormattedTextField baseFCPSTItem;
    private JFormattedTextField baseFCPSTRetItem;
    private JFormattedTextField baseICMSItem;
    private JFormattedTextField baseICMSSTItem;
    private JFormattedTextField baseICMSSTRetItem;
    private JFormattedTextField baseIIItem;
    private JFormattedTextField baseIPIItem;
    private JFormattedTextField basePISItem;
    private JFormattedTextField cfopItem;
    private JFormattedTextField codigoBarrasItem;
    private JButton confirmar;
    private JFormattedTextField descontoItem;
    private JFormattedTextField despesasIIItem;
    private JFormattedTextField despesasItem;
    private JFormattedTextField diferimentoItem;
    private JButton fechar;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel3;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel33;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JLabel jLabel36;
    private JLabel jLabel37;
    private JLabel jLabel38;
    private JLabel jLabel39;
    private JLabel jLabel4;
    private JLabel jLabel40;
    private JLabel jLabel41;
    private JLabel jLabel42;
    private JLabel jLabel43;
    private JLabel jLabel44;
    private JLabel jLabel45;
    private JLabel jLabel46;
    private JLabel jLabel47;
    private JLabel jLabel48;
    private JLabel jLabel49;
    private JLabel jLabel5;
    private JLabel jLabel50;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JTabbedPane jTabbedPane1;
    private JPanel jpDadosICMS;
    private JPanel jpDadosICMSST;
    private JPanel jpDadosII;
    private JPanel jpDadosIPI;
    private JPanel jpDadosPISCOFINS;
    private JPanel jpDadosProduto;
    private JFormattedTextField mvaItem;
    private JFormattedTextField ncmItem;
    private JButton pesquisar;
    /**
     * Typed as Object because index 0 holds the placeholder string and every later entry holds a
     * Produto. Entries are matched and shown by their toString.
     */
    private JComboBox<Object> produtoItem;
    private JFormattedTextField quantidadeItem;
    private JFormattedTextField redBaseItem;
    private JFormattedTextField redBaseSTItem;
    /**
     * The unit is displayed here but never read back on save; completaPreechimentoItem takes the
     * unit from the product record.
     */
    private JTextField unidadeItem;
    private JFormattedTextField valorCOFINSItem;
    private JFormattedTextField valorFCPItem;
    private JFormattedTextField valorFCPSTItem;
    private JFormattedTextField valorFCPSTRetItem;
    private JFormattedTextField valorFreteIIItem;
    private JFormattedTextField valorICMSItem;
    private JFormattedTextField valorICMSSTItem;
    private JFormattedTextField valorICMSSTRetItem;
    private JFormattedTextField valorIIItem;
    private JFormattedTextField valorIOFItem;
    private JFormattedTextField valorIPIItem;
    private JFormattedTextField valorPISItem;
    /**
     * Overwritten by Enter in the unit price field and again by verificarValorTotalItem at
     * confirmation, so the saved total always equals quantity × unit price.
     */
    private JFormattedTextField valorTotalItem;
    private JFormattedTextField valorUnitarioItem;    
}
