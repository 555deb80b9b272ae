/*
 * Keeps the Portuguese texts used while editing and sending a note, as public string constants:
 * validation prompts, a delete confirmation, a success notice and the errors for saving and
 * transmitting.
 */
package br.com.selvitec.classes.messages;

public class NFeMessage {

    public static final String SELECIONE_DESTINATARIO = "Por favor, selecione o destinatário da nota no painel \"Dados do Destinatario\"";
    public static final String INFORME_ITENS = "Por favor, informe os itens da nota";
    public static final String SELECIONE_ITEM = "Por favor, selecione algum item";
    public static final String SALVAR_NOTA = "Nota salva com sucesso!";
    /**
     * Phrased as a question, so it fits a confirmation dialog before a deletion.
     */
    public static final String EXCLUIR_NOTA = "Deseja realmente EXCLUIR essa nota? (Essa ação não pode ser desfeita)";
    public static final String RASTREAR_DESPESAS = "Valor da despesa deve ser maior que zero!";
    /**
     * The embedded newline splits this message over two lines when it is shown.
     */
    public static final String DESCONTO_INVALIDO = "Valor do desconto deve ser maior que zero\ne menor que o valor da venda!";
    public static final String CFOP_NAO_ENCONTRADO = "CFOP não encontrado!";
    /**
     * The 44-digit length here is only message text; none of these constants checks a key.
     */
    public static final String CHAVE_INVALIDA = "Chave de acesso inválida. A chave de acesso deve ter 44 digitos.";
    /**
     * Starts with two newlines so it can be appended under a rejection message as a separate
     * paragraph.
     */
    public static final String SITE_CONSULTA_REJEICAO = "\n\nConsulte esse rejeição para mais detalhes no site: https://www.oobj.com.br";
    public static final String XML_INVALIDO = "Não foi possível montar a nota baseado no XML informado. Verifique o log.";
    public static final String ERROR_NOTA = "Erro ao transmitir nota";
    public static final String ERRO_SALVAR_NOTA = "Erro ao tentar salvar nota";
}
