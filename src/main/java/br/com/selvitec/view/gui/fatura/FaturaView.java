/*
 * A modal dialog that edits the list of installments (Fatura rows) for one purchase note before
 * they are saved as a whole. The table starts with the rows stored under the note's key. "Obter
 * fatura" builds more rows from the duplicatas in the note XML or, when there are none, splits the
 * note total into parcels. Edits and removals change only the table model; confirmar then writes
 * the table and removes the older stored rows, titles and entries for that key. The DAOs come from
 * the parent NFeEntradaGUI, so they must be in place before setResources loads the table.
 */
package br.com.selvitec.view.gui.fatura;

import br.com.biblioteca.Biblioteca;
import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaComponents;
import br.com.biblioteca.BibliotecaDatas;
import br.com.biblioteca.BibliotecaKeyboardManager;
import br.com.biblioteca.beans.Keyboard;
import br.com.financeiro.infra.dao.LancamentoFinanceiroDAO;
import br.com.financeiro.infra.dao.TituloFinanceiroDAO;
import br.com.selvitec.classes.beans.Fatura;
import br.com.selvitec.classes.beans.NFE_COMPRA;
import br.com.selvitec.classes.beans.enums.TipoNota;
import br.com.selvitec.classes.dao.FaturaDAO;
import br.com.selvitec.classes.tablemodel.FaturaTableModel;
import br.com.selvitec.classes.utils.ReadXML;
import br.com.selvitec.envinfe.TNFe;
import br.com.selvitec.view.gui.nfe.NFeEntradaGUI;
import br.com.ixtarex.view.gui.Main;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Modal over Main (super(main, true)), so the parent window is blocked until this dialog is
 * disposed.
 */
public class FaturaView extends JDialog implements Keyboard {

    /**
     * Kept only to be returned by getMain.
     */
    private Main main;
    /**
     * The one model behind tabela; it holds the working rows that confirmar saves, and it is
     * created in init before any other step touches it.
     */
    private FaturaTableModel faturaTableModel;

    /**
     * The purchase note being edited: its chave_nfe keys every DAO lookup and delete here, and its
     * valor_total is the amount the parcels must add up to.
     */
    private final NFE_COMPRA compra;

    /**
     * This and the next two DAOs are taken from nfeView rather than created here, so the dialog
     * shares the parent's instances.
     */
    private FaturaDAO faturaDAO;
    private TituloFinanceiroDAO tituloFinanceiroDAO;
    private LancamentoFinanceiroDAO lancamentoFinanceiroDAO;
    /**
     * Replaced by each carregarTabela call, so a search filter applies only to the sorter that is
     * current at that moment.
     */
    private TableRowSorter<FaturaTableModel> sorter;
    /**
     * Supplies the DAOs and the parcel count used when the XML has no duplicatas.
     */
    private final NFeEntradaGUI nfeView;
    /**
     * Source of the duplicatas; obterFatura checks it with Biblioteca.verifica before use because
     * it may be absent.
     */
    private final ReadXML readXML;

    private JButton alterar;
    private JTextField campoPesquisa;
    private JButton confirmar;
    private JButton excluir;
    private JButton fechar;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JButton novo;
    private JButton obterFatura;
    private JButton pesquisar;
    protected JTable tabela;
    /**
     * Holds the model total as formatted text; getValorRestante parses this text back rather than
     * asking the model.
     */
    private JFormattedTextField valorTotalFatura;
    private JFormattedTextField valorTotalNota;

    /**
     * The order of the four calls matters: init creates the model, initComponentsDAO reads from
     * nfeView (assigned above), initComponents builds the widgets, and setResources needs both
     * widgets and DAOs because it loads stored rows and writes the note total.
     */
    public FaturaView(Main main, NFeEntradaGUI nfeView, NFE_COMPRA compra, ReadXML readXML) {
        super(main, true);
        this.compra = compra;
        this.nfeView = nfeView;
        this.readXML = readXML;

        init(main);
        initComponentsDAO();
        initComponents();
        setResources();
    }

    /**
     * Builds and lays out the widgets and binds each button, key and mouse event to the matching
     * handler method below.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        jPanel1 = new JPanel();
        campoPesquisa = new JTextField();
        pesquisar = new JButton();
        fechar = new JButton();
        novo = new JButton();
        alterar = new JButton();
        jScrollPane1 = new JScrollPane();
        tabela = new JTable();
        excluir = new JButton();
        confirmar = new JButton();
        obterFatura = new JButton();
        jPanel2 = new JPanel();
        jLabel6 = new JLabel();
        valorTotalNota = new JFormattedTextField();
        jLabel7 = new JLabel();
        valorTotalFatura = new JFormattedTextField();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The dialog cannot be resized, so this minimum together with pack() fixes its size.
        setMinimumSize(new Dimension(666, 389));
        setResizable(false);

        jPanel1.setBorder(BorderFactory.createTitledBorder("pesquisa"));

        campoPesquisa.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        // Key release triggers filtering on every keystroke, with the text uppercased first.
        campoPesquisa.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                campoPesquisaKeyReleased(evt);
            }
        });

        pesquisar.setIcon(new ImageIcon(getClass().getResource("/icons/loupe.png"))); // NOI18N
        pesquisar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pesquisarActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(campoPesquisa)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(pesquisar)
                    .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(1, 1, 1)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(pesquisar, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addComponent(campoPesquisa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        fechar.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        fechar.setText("Fechar (Esc)");
        fechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fecharActionPerformed(evt);
            }
        });

        novo.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        novo.setText("Novo");
        novo.setMaximumSize(new Dimension(110, 23));
        novo.setMinimumSize(new Dimension(110, 23));
        novo.setPreferredSize(new Dimension(110, 23));
        novo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                novoActionPerformed(evt);
            }
        });

        alterar.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        alterar.setText("Alterar");
        alterar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                alterarActionPerformed(evt);
            }
        });

        tabela.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        // A placeholder model with no columns; carregarTabela replaces it with faturaTableModel.
        tabela.setModel(new DefaultTableModel(
            new Object[][] {},
            new String [] {

            }
        ));
        // Only a double click opens the editor; see tabelaMouseClicked.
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

        excluir.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        excluir.setText("Excluir");
        excluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                excluirActionPerformed(evt);
            }
        });

        confirmar.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        confirmar.setText("Confirmar (F3)");
        confirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmarActionPerformed(evt);
            }
        });

        obterFatura.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        obterFatura.setText("Obter fatura");
        obterFatura.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                obterFaturaActionPerformed(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createTitledBorder("Totalizadores"));

        jLabel6.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        jLabel6.setText("Valor total da nota");

        // Pattern "#,##0.00" shows two decimals with grouping, e.g. 1234.5 as 1,234.50; both total
        // fields are disabled so they only display values.
        valorTotalNota.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        valorTotalNota.setToolTipText("");
        valorTotalNota.setEnabled(false);
        valorTotalNota.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N

        jLabel7.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        jLabel7.setText("Valor total das faturas");

        valorTotalFatura.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        valorTotalFatura.setEnabled(false);
        valorTotalFatura.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabel6)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(valorTotalNota, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(jLabel7)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(valorTotalFatura, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel7)
                            .addComponent(valorTotalFatura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel6)
                            .addComponent(valorTotalNota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGap(12, 12, 12))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addContainerGap())
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(novo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(alterar)
                                    .addGap(10, 10, 10)
                                    .addComponent(excluir)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(obterFatura, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                    .addGap(0, 170, Short.MAX_VALUE))
                                .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 632, GroupLayout.PREFERRED_SIZE))
                            .addGap(12, 12, 12))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(confirmar)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(fechar, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                            .addContainerGap())))
        );

        // Gives the six action buttons a common width; the call after the vertical group gives
        // them a common height.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {alterar, confirmar, excluir, fechar, novo, obterFatura});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(17, 17, 17)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(12, 12, 12)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)
                    .addGap(12, 12, 12)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(novo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(alterar)
                        .addComponent(excluir)
                        .addComponent(obterFatura))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(12, 12, 12)
                            .addComponent(confirmar))
                        .addGroup(layout.createSequentialGroup()
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(fechar)))
                    .addContainerGap())
        );

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {alterar, confirmar, excluir, fechar, novo, obterFatura});

        pack();
        // A null argument centres the dialog on the screen rather than on the parent.
        setLocationRelativeTo(null);
    }

    /**
     * Passes the text as typed; the key-release path uppercases it first, and the regex filter is
     * case-sensitive, so the two can match different rows.
     */
    private void pesquisarActionPerformed(ActionEvent evt) {
        carregarTabelaFiltro(campoPesquisa.getText());
    }

    private void fecharActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    private void novoActionPerformed(ActionEvent evt) {
        novo();
    }

    private void alterarActionPerformed(ActionEvent evt) {
        alterar();
    }

    /**
     * A single click only selects; two clicks open the selected row for editing.
     */
    private void tabelaMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            alterar();
        }
    }

    private void excluirActionPerformed(ActionEvent evt) {
        excluir();
    }

    private void confirmarActionPerformed(ActionEvent evt) {
        confirmar();
    }

    /**
     * Enter on the table edits the selected row, the same as a double click.
     */
    private void tabelaKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            alterar();
        }
    }

    /**
     * Prefers the duplicatas in the note XML; if readXML or its duplicata list is missing, it
     * falls back to equal parcels from the current time. Rows built from the XML get only type,
     * value and due date; number and note link are set in confirmar.
     */
    private void obterFaturaActionPerformed(ActionEvent evt) {
        LocalDateTime dataVencimento = LocalDateTime.now();

        if (!Biblioteca.verifica(readXML).isPresent()) {
            gerarFaturaPorParcelas(dataVencimento);
            return;
        }

        List<TNFe.InfNFe.Cobr.Dup> duplicatas = readXML.getDuplicatas();

        if (!Biblioteca.verifica(duplicatas).isPresent()) {
            gerarFaturaPorParcelas(dataVencimento);
            return;
        }

        List<Fatura> faturas = duplicatas.stream()
                .map(duplicata -> {
                    Fatura fatura = new Fatura();
                    fatura.setTipo_nota(TipoNota.COMPRA);
                    // vDup is text parsed by the BigDecimal constructor, so "150.00" keeps scale 2
                    // and non-numeric text throws NumberFormatException.
                    fatura.setValor_parcela(new BigDecimal(duplicata.getVDup()));
                    // dVenc is read with the pattern yyyy-MM-dd.
                    fatura.setData_vencimento(BibliotecaDatas.parse(duplicata.getDVenc(), "yyyy-MM-dd"));
                    return fatura;
                })
                .collect(Collectors.toList());

        carregarTabela(faturas);
    }

    /**
     * Splits the note total into parcels so the sum always equals valor_total: all but the last
     * get the rounded share, and the last gets what is left. Example with 100.00 and 3 parcels:
     * share 33.33, first two total 66.66, last gets 33.34. Each due date is derived from the
     * previous one with BibliotecaDatas.getDateByDueDate and 30, starting from the time passed in.
     */
    private void gerarFaturaPorParcelas(LocalDateTime dataVencimento) {
        // A count of zero or less becomes 1, so the division below never divides by zero; with one
        // parcel the loop is skipped and the single parcel is the whole total.
        int parcelasFatura = nfeView.getParcelasFatura() <= 0 ? 1 : nfeView.getParcelasFatura();
        List<Fatura> faturas = new ArrayList<>();
        
        BigDecimal valor_total = compra.getValor_total();
        // divide with only a RoundingMode keeps valor_total's scale, so 100.00 / 3 gives 33.33,
        // not a long fraction.
        BigDecimal valor_parcela = valor_total.divide(new BigDecimal(parcelasFatura), RoundingMode.HALF_UP);

        // Creates parcelasFatura - 1 equal parcels; the last one is added after the loop.
        for (int i = 0; i < parcelasFatura - 1; i++) {
            dataVencimento = BibliotecaDatas.getDateByDueDate(dataVencimento, 30);
            Fatura fatura = new Fatura();
            fatura.setTipo_nota(TipoNota.COMPRA);
            fatura.setValor_parcela(valor_parcela);
            fatura.setData_vencimento(dataVencimento);
            faturas.add(fatura);
        }
        
        // Adds up the equal parcels; BigDecimal::add is the combiner, used only if the stream runs
        // in parallel.
        BigDecimal valor_fatura_total = faturas.stream()
                .reduce(BigDecimal.ZERO, 
                (currentValue, fatura) -> currentValue.add(fatura.getValor_parcela()), 
                BigDecimal::add);
        
        // Moves the date one more step so the last parcel falls after all the others.
        dataVencimento = BibliotecaDatas.getDateByDueDate(dataVencimento, 30);
        
        // A última parcela recebe o restante, para fechar o valor total da nota
        Fatura fatura = new Fatura();
        fatura.setTipo_nota(TipoNota.COMPRA);
        fatura.setValor_parcela(valor_total.subtract(valor_fatura_total));
        fatura.setData_vencimento(dataVencimento);
        
        faturas.add(fatura);

        carregarTabela(faturas);
    }

    /**
     * Uppercased before filtering, unlike the search button, which passes the text as typed.
     */
    private void campoPesquisaKeyReleased(KeyEvent evt) {
        carregarTabelaFiltro(campoPesquisa.getText().toUpperCase());
    }

    /**
     * Enables the confirm button again; called from outside this class.
     */
    public void changeView() {
        confirmar.setEnabled(true);
    }

    /**
     * Replaces every stored fatura of this note with the rows in the table, in this order: insert
     * the rows, then close the old faturas' titles, delete their financial entries and delete the
     * old faturas. A failed insert removes the rows just inserted and leaves the stored ones as
     * they were.
     */
    public void confirmar() {
        // Stops the save when the table is empty, which would otherwise delete the stored rows and
        // write none in their place.
        if (faturaTableModel.getList().isEmpty()) {
            BibliotecaComponents.error(this, "Por favor, informe pelo menos uma fatura!");
            return;
        }

        // As faturas já gravadas da compra, excluídas só depois que as da tabela forem gravadas
        List<Fatura> antigas = faturaDAO.listarByCompra(compra.getChave_nfe());
        
        boolean isSuccess = true;
        // Sorting before numbering makes numero follow due-date order, so the earliest parcel is
        // 001.
        List<Fatura> faturas = faturaTableModel.getList();
        ordenarFaturasPorDataVencimento(faturas);

        for (int i = 0; i < faturas.size(); i++) {
            Fatura fatura = faturas.get(i);
            // Three-digit zero-padded sequence: index 0 gives "001" and index 11 gives "012"; past
            // 999 it grows to four digits.
            fatura.setNumero(String.format("%03d", i + 1));
            // Links each row to this note, which is what listarByCompra finds it by later.
            fatura.setCodigo_nfe_compra(compra);

            // A failed insert does not stop the loop. The remaining rows are still inserted, and
            // all of them are removed again below.
            if (!faturaDAO.inserir(fatura)) {
                isSuccess = false;
            }
        }

        if (!isSuccess) {
            // Exclui as faturas gravadas agora; as antigas, seus títulos e lançamentos ficam, e a
            // janela segue aberta com a tabela
            List<Integer> codigosAntigos = antigas.stream().map(Fatura::getCodigo).collect(Collectors.toList());
            faturaDAO.listarByCompra(compra.getChave_nfe()).stream().filter(fatura -> !codigosAntigos.contains(fatura.getCodigo()))
                    .forEach(fatura -> faturaDAO.excluir(String.valueOf(fatura.getCodigo())));
            BibliotecaComponents.error(this, "Erro ao inserir faturas!");
            return;
        }

        // Fecha os títulos da fatura desta nota (as faturas novas ainda não têm título)
        tituloFinanceiroDAO.fecharTituloFatura(compra.getChave_nfe());
        
        // Exclui os lançamentos financeiros da fatura desta nota
        lancamentoFinanceiroDAO.excluirLancamentoPorFinanceiroFatura(compra.getChave_nfe());

        // Exclui as faturas gravadas da compra antes destas
        antigas.forEach(fatura -> faturaDAO.excluir(String.valueOf(fatura.getCodigo())));

        // Reached only when every insert succeeded; on failure the method returns above and the
        // dialog stays open.
        this.dispose();
    }

    /**
     * Creates the model before initComponents and setResources, which both use it.
     */
    private void init(Main main) {
        this.main = main;
        faturaTableModel = new FaturaTableModel();
    }

    /**
     * Needs nfeView, which the constructor assigns before calling this.
     */
    private void initComponentsDAO() {
        faturaDAO = nfeView.getFaturaDAO();
        tituloFinanceiroDAO = nfeView.getTituloFinanceiroDAO();
        lancamentoFinanceiroDAO = nfeView.getLancamentoFinanceiroDAO();
    }

    /**
     * Sets up keys and the Esc close, loads the stored rows for the note, and shows the note total
     * beside the parcel total.
     */
    private void setResources() {
        BibliotecaKeyboardManager.apply(this);
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
        carregarTabela();
        
        valorTotalNota.setText(BibliotecaBigDecimal.bigDecimalToStringOrZero(compra.getValor_total()));
    }

    /**
     * Opens FaturaGUI with null in place of a fatura.
     */
    public void novo() {
        new FaturaGUI(this, null, 0, true).setVisible(true);
    }

    /**
     * The view row is converted to a model index because filtering and sorting can make the two
     * differ; FaturaGUI receives both the row object and that index.
     */
    public void alterar() {
        if (tabela.getSelectedRow() != -1) {
            int index = tabela.convertRowIndexToModel(tabela.getSelectedRow());
            Fatura fatura = faturaTableModel.getList().get(index);
            new FaturaGUI(this, fatura, index, true).setVisible(true);
        } else {
            BibliotecaComponents.alert(this, "Por favor selecione um registro!");
        }
    }

    /**
     * Removes the row only from the table model and refreshes the total; the stored row is deleted
     * only when confirmar deletes the old faturas. The confirm dialog has a null parent, so it
     * opens centred on the screen.
     */
    public void excluir() {
        if (tabela.getSelectedRow() != -1) {
            int resposta = JOptionPane.showConfirmDialog(null, "Deseja realmente excluir esse registro?", "Alerta", JOptionPane.YES_NO_OPTION);

            if (resposta == JOptionPane.YES_OPTION) {
                int index = tabela.convertRowIndexToModel(tabela.getSelectedRow());
                faturaTableModel.removeRow(index);
                recarregarTotais();
            }

        } else {
            BibliotecaComponents.alert(this, "Por favor selecione um registro!");
        }
    }

    public void visualizar() {
        BibliotecaComponents.alert(this, "Visualização não suportada ainda.");
    }

    public void duplicar() {
        BibliotecaComponents.alert(this, "Duplicação não suportada ainda.");
    }

    /**
     * Empty text clears the filter. Otherwise the text is a regular expression tested against
     * every column; an invalid one such as "(" is caught and the previous filter stays in place.
     */
    private void carregarTabelaFiltro(String nome) {
        if (nome.length() == 0) {
            sorter.setRowFilter(null);
        } else {
            try {
                sorter.setRowFilter(RowFilter.regexFilter(nome));
            } catch (PatternSyntaxException pse) {
                System.err.println("Erro");
            }
        }
    }

    /**
     * Loads the rows stored for the note's key into the model, then builds a new sorter over the
     * same model, so any earlier search filter is dropped; the totals are refreshed last.
     */
    public void carregarTabela() {
        faturaTableModel.addList(faturaDAO.listarByCompra(compra.getChave_nfe()));
        sorter = new TableRowSorter<>(faturaTableModel);
        tabela.setRowSorter(sorter);
        tabela.setModel(faturaTableModel);
        recarregarTotais();
    }

    /**
     * Same steps as carregarTabela() but with the given rows, as produced by obterFatura or
     * gerarFaturaPorParcelas.
     */
    public void carregarTabela(List<Fatura> faturaList) {
        faturaTableModel.addList(faturaList);
        sorter = new TableRowSorter<>(faturaTableModel);
        tabela.setRowSorter(sorter);
        tabela.setModel(faturaTableModel);
        recarregarTotais();
    }

    public Main getMain() {
        return main;
    }

    public JTable getTabela() {
        return tabela;
    }

    /**
     * Takes a view row, converts it to the model row, and returns the cell as text.
     */
    private String getTableValue(int row, int column) {
        return tabela.getModel().getValueAt(tabela.convertRowIndexToModel(row), column).toString();
    }

    public FaturaDAO getFaturaDAO() {
        return faturaDAO;
    }

    public FaturaTableModel getFaturaTableModel() {
        return faturaTableModel;
    }

    /**
     * Sorts the given list in place by data_vencimento; a row with no due date makes
     * Comparator.comparing throw NullPointerException.
     */
    public static void ordenarFaturasPorDataVencimento(List<Fatura> faturas) {
        Comparator<Fatura> comparador = Comparator.comparing(Fatura::getData_vencimento);
        Collections.sort(faturas, comparador);
    }
    
    /**
     * Shows the model's current total; called after every change to the rows.
     */
    public void recarregarTotais() {
        valorTotalFatura.setText(BibliotecaBigDecimal.bigDecimalToStringOrZero(faturaTableModel.getTotal()));
    }
    
    /**
     * Absolute difference between the two displayed totals, so the sign is lost: with a note of
     * 100.00, parcels of 66.66 and of 133.34 both give 33.34.
     */
    public BigDecimal getValorRestante() {
        return BibliotecaBigDecimal.stringToBigDecimalOrZero(valorTotalFatura.getText())
                .subtract(BibliotecaBigDecimal.stringToBigDecimalOrZero(valorTotalNota.getText())).abs();
    }
    
}
