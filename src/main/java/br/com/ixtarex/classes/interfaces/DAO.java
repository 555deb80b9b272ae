package br.com.ixtarex.classes.interfaces;

/**
 * Operacoes comuns dos objetos de acesso a dados <br>
 */
public interface DAO<T> {

	boolean inserir(T t);

	boolean alterar(T t);

	T get(String codigo);
}
