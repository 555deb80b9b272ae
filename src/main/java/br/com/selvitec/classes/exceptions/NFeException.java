/*
 * Checked exception that carries only a message string, which it passes straight to Exception.
 */
package br.com.selvitec.classes.exceptions;

public class NFeException extends Exception {

    public NFeException(String message) {
        super(message);
    }

}
