/*
 * Holds fixed Portuguese message texts, as public string constants, for the errors and prompts
 * shown around generating and downloading fiscal document XML files.
 */
package br.com.selvitec.classes.messages;

public class DownloadXMLMessage {

    public static final String TITLE_ERROS = "Erro ao gerar XML";
    /**
     * Worded as a yes/no question, so it suits a confirmation prompt rather than a plain error
     * notice.
     */
    public static final String ERRO_PASTA_XML = "Configuração de pasta para os XML da nfce não localizada. Deseja prosseguir com o download dos XML's?";
    public static final String ERRO_NAO_HA_XML = "Na data informada não existe nenhum documento fiscal registrado.";
    public static final String ERRO_GERAR_XML = "Não foi possível gerar os XML's. Verifique suas configurações.";
}
