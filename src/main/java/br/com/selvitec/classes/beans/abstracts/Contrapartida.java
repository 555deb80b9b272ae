/*
 * Abstract Lombok bean pairing two strings, principal and contrapartida, with generated accessors.
 */
package br.com.selvitec.classes.beans.abstracts;

import lombok.Data;

@Data
public abstract class Contrapartida {
    private String principal;
    private String contrapartida;
}
