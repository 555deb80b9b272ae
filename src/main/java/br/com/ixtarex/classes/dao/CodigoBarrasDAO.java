package br.com.ixtarex.classes.dao;

/**
 * Codigos de barras adicionais dos produtos. O modulo NF-e so o repassa entre as telas de
 * entrada <br>
 */
public class CodigoBarrasDAO {

}
