/*
 * Holds the directory paths under /nfe/documentos/ where NF-e documents are kept, one static
 * string constant per folder.
 */
package br.com.selvitec.classes.utils;

public class Constant {

    /**
     * Each path begins and ends with a slash, so a file name can be appended directly.
     */
    public final static String PATH_DOCUMENT_AUTORIZADO = "/nfe/documentos/AUTORIZADO/";
    public final static String PATH_DOCUMENT_BAIXADO = "/nfe/documentos/BAIXADO/";
    public final static String PATH_DOCUMENT_PDF = "/nfe/documentos/PDF/";
    public final static String PATH_DOCUMENT_CANCELADO = "/nfe/documentos/CANCELADO/";
    public final static String PATH_DOCUMENT_CARTACORRECAO = "/nfe/documentos/CARTACORRECAO/";
    public final static String PATH_DOCUMENT_INUTILIZACAO = "/nfe/documentos/INUTILIZACAO/";
    public final static String PATH_DOCUMENT_SALVO = "/nfe/documentos/SALVO/";

}
