/*
 * Lets the user pick a month and year, gathers that period's authorized, cancelled and downloaded
 * XML documents into a temporary staging folder, zips it, copies the staging folder to a directory
 * the user picks, and can e-mail the zip. The constructor builds the widgets, binds Esc and F3,
 * and pre-fills the address field from the owning DocumentoView's main company. Both the Gerar
 * button and F3 end in gerar(), which does all the file and e-mail work in one pass and sends any
 * failure to ErrorController. Staging lives in the system temp folder under XML_ENVIO and is
 * deleted before each run and again after the folder copy.
 */
package br.com.selvitec.view.gui.dowload;

import br.com.biblioteca.Biblioteca;
import br.com.biblioteca.BibliotecaArquivo;
import br.com.biblioteca.BibliotecaComponents;
import br.com.selvitec.classes.messages.DownloadXMLMessage;
import br.com.selvitec.view.gui.DocumentoView;
import br.com.ixtarex.classes.biblioteca.BibliotecaEmail;
import br.com.ixtarex.classes.biblioteca.BibliotecaProperties;
import br.com.ixtarex.classes.error.ErrorController;

import com.toedter.calendar.JMonthChooser;
import com.toedter.calendar.JYearChooser;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

import org.apache.commons.io.FileUtils;

public class DowloadXMLGUI extends JDialog {

    /**
     * Owner window, cast from the constructor's parent; gerar() reaches the main company, the
     * settings DAO and the company's name and CNPJ through it.
     */
    private DocumentoView documentoView;
    /**
     * Year chooser; its getYear() value is appended after the month to form the period folder
     * name.
     */
    private JYearChooser ano;
    /**
     * Comma-separated recipient list; when left empty no e-mail is sent and the dialog stays open
     * after the download.
     */
    private JTextField emails;
    private JButton fechar;
    private JButton gerar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    /**
     * Month chooser; JMonthChooser reports months from zero, which is why gerar() adds one before
     * formatting.
     */
    private JMonthChooser mes;

    /**
     * The parent must be a DocumentoView, or the cast throws ClassCastException before any widget
     * exists. initComponents() runs first because the Esc/icon helpers, the F3 binding and the
     * e-mail prefill all use the fields it creates.
     */
    public DowloadXMLGUI(Frame parent, boolean modal) {
        super(parent, modal);
        documentoView = (DocumentoView)parent;
        initComponents();
        BibliotecaComponents.setEscComponent(this);
        BibliotecaComponents.setIcon(this);
        setF3(this);
        // Pre-fills the recipient with the e-mail from the main company's getContabilista(); a
        // null anywhere in this getter chain throws NullPointerException out of the constructor.
        emails.setText(documentoView.getMain().getEmpresaPrincipal().getContabilista().getEmail());
        emails.requestFocus();
    }

    /**
     * Uses WHEN_IN_FOCUSED_WINDOW so F3 fires whichever child control has focus. The key "F3"
     * links the input-map entry to the action-map entry, so both strings must stay identical.
     */
    private void setF3(DowloadXMLGUI cGUI) {
        JRootPane meurootpane = cGUI.getRootPane();
        meurootpane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");

        // getRootPane() on a JRootPane returns that same pane, so the action lands in the map the
        // input-map key refers to.
        meurootpane.getRootPane().getActionMap().put("F3", new AbstractAction("F3") {
            public void actionPerformed(ActionEvent e) {
                gerar();
            }
        });
    }

    /**
     * Creates every widget and two GroupLayouts: the titled inner panel holds the labels, the year
     * and month choosers and the address field, and the content pane stacks that panel above the
     * Gerar and Fechar buttons.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        ano = new JYearChooser();
        mes = new JMonthChooser();
        emails = new JTextField();
        gerar = new JButton();
        fechar = new JButton();

        // Closing through the window frame disposes the dialog instead of only hiding it, matching
        // what the Fechar button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setBorder(BorderFactory.createTitledBorder("Download de XML"));

        jLabel1.setText("Ano");

        jLabel2.setText("Mês");

        jLabel3.setText("Email (Opcional)");

        // The tooltip states the separator that gerar() splits the address text on.
        emails.setToolTipText("Use o caractere \",\" para enviar para vários emails");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(emails)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel1)
                                    .addComponent(jLabel2))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(mes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(ano, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addComponent(jLabel3))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel1)
                            .addComponent(ano, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(jLabel2))
                    .addComponent(mes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(emails, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(20, Short.MAX_VALUE))
        );

        // The shortcut shown in the button text matches the F3 binding made in the constructor.
        gerar.setText("Gerar (F3)");
        gerar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                gerarActionPerformed(evt);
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
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(107, 107, 107)
                .addComponent(gerar)
                .addGap(18, 18, 18)
                .addComponent(fechar)
                .addContainerGap(99, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(gerar)
                    .addComponent(fechar))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack() must come before setLocationRelativeTo(null) so the final size is known when the
        // dialog is centred on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    private void fecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void gerarActionPerformed(ActionEvent evt) {
        gerar();
    }

    /**
     * Runs the whole export: builds the period name, stages NFC-e and NF-e folders, checks that
     * something exists, zips, copies to the chosen folder, optionally opens it, clears staging,
     * and finally validates and e-mails the zip. Every exception thrown inside, including the ones
     * built from message text, ends in the error view with that message.
     */
    private void gerar() {
        try {

            String assunto = "Arquivos de XML disponíveis para download.";
            int anoValue = ano.getYear();
            // Month index 2 from the chooser becomes 3, formatted as "03"; with year yyyy the
            // folder name is "03yyyy" and the period text shown in the e-mail is "03/yyyy".
            int mesValue = mes.getMonth() + 1;
            String mesFormated = String.format("%02d", mesValue);
            String nomeDiretorioXML = mesFormated + anoValue;
            String periodo = mesFormated + "/" + anoValue;
            // Staging paths are made by appending "XML_ENVIO..." directly to this value, so it
            // ends in a separator.
            String tempDiretorio = new File(System.getProperty("java.io.tmpdir")) + File.separator;
            // A staging folder left by an earlier run that failed midway is cleared first.
            FileUtils.deleteDirectory(new File(tempDiretorio + "XML_ENVIO"));
            // NF-e sources sit under the working directory in AUTORIZADO, CANCELADO and BAIXADO,
            // each with a subfolder named by the month-year string.
            String pathAutorizada = System.getProperty("user.dir") + "/nfe/documentos/AUTORIZADO/" + nomeDiretorioXML;
            String pathCancelado = System.getProperty("user.dir") + "/nfe/documentos/CANCELADO/" + nomeDiretorioXML;
            String pathBaixado = System.getProperty("user.dir") + "/nfe/documentos/BAIXADO/" + nomeDiretorioXML;
            
            // The NFC-e root folder comes from the "op.pasta.nfce" setting; its AUTORIZADO and
            // CANCELADO subfolders use the same month-year name as the NF-e ones.
            String pastaNFCe = documentoView.getMain().getAjusteDAO().getStringValue("op.pasta.nfce");
            
            boolean hasPastaNFCe = Biblioteca.verifica(pastaNFCe).isPresent();
            
            // Without an NFC-e folder the user is asked whether to go on; any answer other than
            // Yes aborts with ERRO_GERAR_XML, while Yes continues with NF-e sources only.
            if(!hasPastaNFCe){
                int resposta = JOptionPane.showConfirmDialog(null, DownloadXMLMessage.ERRO_PASTA_XML, "Erro", JOptionPane.YES_NO_OPTION);

                if(resposta != JOptionPane.YES_OPTION){
                    throw new Exception(DownloadXMLMessage.ERRO_GERAR_XML);
                }                
            }
            
            // These flags start as hasPastaNFCe, so with no NFC-e folder they stay false and do
            // not count as existing sources in the emptiness check below.
            boolean checkPathNFCeAutorizadoOrContinue = hasPastaNFCe;
            boolean checkPathNFCeCanceladoOrContinue = hasPastaNFCe;
            
            if(hasPastaNFCe){
                String pathNFCeAutorizada = pastaNFCe + "/AUTORIZADO/" + nomeDiretorioXML;
                String pathNFCeCancelado = pastaNFCe + "/CANCELADO/" + nomeDiretorioXML;
                
                checkPathNFCeAutorizadoOrContinue = Files.exists(Paths.get(pathNFCeAutorizada));
                checkPathNFCeCanceladoOrContinue = Files.exists(Paths.get(pathNFCeCancelado));
                    
                // NFC-e documents are staged under NFCE/SAIDA, apart from the NF-e tree, so both
                // kinds can share one zip.
                if(checkPathNFCeAutorizadoOrContinue){
                    BibliotecaArquivo.copyDirectory(new File(pathNFCeAutorizada), new File(tempDiretorio + "XML_ENVIO/NFCE/SAIDA/AUTORIZADO"));
                }
                
                if(checkPathNFCeCanceladoOrContinue){
                    BibliotecaArquivo.copyDirectory(new File(pathNFCeCancelado), new File(tempDiretorio + "XML_ENVIO/NFCE/SAIDA/CANCELADO"));
                }                
            }
            
            boolean hasPathAutorizada = Files.exists(Paths.get(pathAutorizada));
            boolean hasPathCancelado = Files.exists(Paths.get(pathCancelado));
            boolean hasPathBaixado = Files.exists(Paths.get(pathBaixado));            
            
            // Aborts only when none of the five sources exist. The NFC-e copies above have already
            // run, but only for folders that exist, so staging is empty whenever this throws.
            if(!hasPathAutorizada && !hasPathCancelado && !hasPathBaixado && !checkPathNFCeAutorizadoOrContinue && !checkPathNFCeCanceladoOrContinue){
                throw new Exception(DownloadXMLMessage.ERRO_NAO_HA_XML);
            }
            
            // NF-e authorized and cancelled go under NFE/SAIDA and downloaded ones under
            // NFE/ENTRADA, giving the zip a fixed layout by document kind and direction.
            if(hasPathAutorizada){
                BibliotecaArquivo.copyDirectory(new File(pathAutorizada), new File(tempDiretorio + "XML_ENVIO/NFE/SAIDA/AUTORIZADO"));
            }
            
            if(hasPathCancelado){
                BibliotecaArquivo.copyDirectory(new File(pathCancelado), new File(tempDiretorio + "XML_ENVIO/NFE/SAIDA/CANCELADO"));
            }
            
            if(hasPathBaixado){
                BibliotecaArquivo.copyDirectory(new File(pathBaixado), new File(tempDiretorio + "XML_ENVIO/NFE/ENTRADA/BAIXADO"));
            }
            
            // The zip is written beside the staging folder, not inside it, so it survives the
            // staging deletion further down and can still be attached to the e-mail.
            Biblioteca.pack(tempDiretorio + "XML_ENVIO", tempDiretorio + "XML_ENVIO.zip");
            
            JFileChooser arquivo = new JFileChooser();
            // The chooser starts at C:\ and accepts only directories, since the staging folder is
            // copied into the chosen one.
            arquivo.setCurrentDirectory(new File("C:\\"));
            arquivo.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            String diretorio = "";
            
            // If the user cancels, diretorio stays empty: nothing is copied, the success prompt
            // still appears, and the isEmpty check below skips opening a folder.
            if(arquivo.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
                diretorio = arquivo.getSelectedFile().getAbsolutePath();
                //Copia o conteúdo da pasta temp para o diretório escolhido 
                BibliotecaArquivo.copyDirectory(new File(tempDiretorio + "XML_ENVIO"), new File(diretorio + "/XML_ENVIO" + nomeDiretorioXML));
            }
            
            int resposta = JOptionPane.showConfirmDialog(null, "Download concluido com sucesso!\nDeseja abrir a pasta escolhida?","Sucesso",JOptionPane.YES_NO_OPTION);

            if(resposta == JOptionPane.YES_OPTION && !diretorio.isEmpty()){
                String arquivosXML = diretorio + "/XML_ENVIO" + nomeDiretorioXML;
                System.out.println("explorer " + arquivosXML);
                // The path is passed as its own array element, so spaces in the chosen directory
                // are not split into several arguments.
                Runtime.getRuntime().exec(new String[]{"explorer", arquivosXML});
            }

            // Staging is removed here, before the e-mail step, which only needs the zip file next
            // to it.
            FileUtils.deleteDirectory(new File(tempDiretorio + "XML_ENVIO"));
            
            // An empty address field ends the method here without closing the dialog.
            if(!emails.getText().isEmpty()){
                
                String[] split = emails.getText().split(",");

                HashMap<String,String> emailsMap = new HashMap<>();

                for(String enderecoEmail: split){
                    // The first address that fails validation aborts before anything is sent;
                    // duplicates collapse because addresses are used as map keys.
                    if (!BibliotecaEmail.isValidEmailAddress(enderecoEmail)) {
                        throw new Exception("Endereço de email inválido. Por favor, verifique o email inserido: "+ enderecoEmail);
                    }
                    emailsMap.put(enderecoEmail, tempDiretorio);
                }

                // The single attachment is the zip built earlier in the temp folder.
                List<String> anexos = Arrays.asList(tempDiretorio + "XML_ENVIO.zip");

                // Settings are loaded from conf/config.properties under the working directory and
                // handed unchanged to the sender.
                Properties properties = BibliotecaProperties.getProp(System.getProperty("user.dir") + "/conf/config.properties");
                // A false result from the sender is turned into an exception, so failure reaches
                // the error view instead of passing silently.
                if(!BibliotecaEmail.sendEmailSimples(properties, emailsMap, assunto, 
                        montarContexto(periodo, 
                                documentoView.getMain().getEmpresaPrincipal().getNome_fantasia(),
                                documentoView.getMain().getEmpresaPrincipal().getCnpj()), anexos,"text/html")) {
                    throw new Exception("Erro ao enviar arquivos xml");
                }
                JOptionPane.showMessageDialog(null, "XML's enviados com sucesso");
                // The dialog closes only after a successful send.
                dispose();
            }
        } catch (IOException ex) {
            // Both handlers show the error view with the exception's own message as the text.
            ErrorController.getViewError(ex, DownloadXMLMessage.TITLE_ERROS, ex.getMessage(), null).setVisible(true);
        }catch (Exception ex) {
            ErrorController.getViewError(ex, DownloadXMLMessage.TITLE_ERROS, ex.getMessage(), null).setVisible(true);
        }
    }
    
    /**
     * Returns a fixed HTML e-mail body for the send call in gerar(). The period, company name and
     * CNPJ are concatenated verbatim into the markup, so the text appears in the message exactly
     * as passed in.
     */
    private String montarContexto(String periodo, String nomeEmpresa, String cnpjEmpresa) {
            return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
                            + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> "
                            + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" "
                            + "content=\"text/html;\" charset=\"UTF-8\" /><title>Orvalho Email</title>"
                            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" /> </head>"
                            + "<body style=\"margin: 0; padding: 0;\">"
                            + "<div "
                            + "style=\"background: rgb(255, 255, 255);"
                            + "margin: 0px; padding: 0px; color: rgb(45, 105, 145);\"><center> <div style=\"height: 716px; width: 100%;\" has-hovered=\"true\">"
                            + "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\""
                            + "style=\"background-color: rgb(45, 105, 145); width: 600px; transform: scale(0.978333, 0.978333); transform-origin: left top;\""
                            + "min-scale=\"0.9783333333333334\"><tbody> <tr><td style=\"padding:15px\"><table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" "
                            + "style=\"background-color:#FFFFFF; padding:40px\"> <tbody><tr><td> <p style=\"font-size:24px; line-height:1.5; font-weight:600; margin:0\">Oi, tudo bem?</p> "
                            + "<p style=\"font-size:16px; line-height:1.5\">Existem arquivos de XML para download. Verifique nos anexos.</p></td></tr>"
                            + "<tr><td> <table cellpadding=\"0\" cellspacing=\"0\""
                            + "style=\"background-color:#FFFFFF; padding:20px; border:1px solid #2D6991; border-radius:2px; width:100%; color:#2D6991; font-size:16px\"><tbody><tr> "
                            + "<td><p style=\"font-size:18px; line-height:1.5; color:#2D6991; margin-top:0\"><strong>Data: </strong>" + periodo + "</p> "
                            + "</td></tr><tr> <td><table cellpadding=\"0\" cellspacing=\"0\" style=\"background-color:#FFFFFF; width:100%\"><thead> "
                            + "<tr><th colspan=\"2\" style=\"width:300px; text-align:left; color:#2D6991\">Empresa</th> "
                            + "</tr></thead><tbody style=\"vertical-align:top\"> "
                            + "<tr><td style=\"width:310px; padding-top:15px; font-weight:600; font-size:14px\">" + nomeEmpresa + "</td> "
                            + "</tr> <tr><td style=\"width:310px; padding-top:5px; font-size:14px\">CNPJ: " + cnpjEmpresa + "</td> </tr> <tr><td colspan=\"3\" style=\"padding-top:5px\">"
                            + "<hr style=\"height:1px; border:0; border-top:2px solid #DDDDDD\"></td> "
                            + "</tr></tbody></table> </td></tr></tbody> </table></td></tr><tr><td style=\"padding:10px 0px\"> "
                            + "<hr "
                            + "style=\"display:block; height:1px; border:0; border-top:1px solid #2D6991; margin:1em 0; padding:0\"></td></tr><tr><td> <table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\"><tbody><tr> "
                            + "<td colspan=\"5\" >© 2019 <span "
                            + "style=\"color: black;\">Orvalho</span>. Todos os direitos reservados.</td></tr></tbody> "
                            + "</table></td></tr> </tbody></table></td> </tr></tbody></table> </div></center></div> </body></html>";
        }

}
