/*
 * Declares a concrete subtype of Contrapartida that adds no fields or behaviour.
 */
package br.com.selvitec.classes.beans;

import br.com.selvitec.classes.beans.abstracts.Contrapartida;

public class CFOPContrapartida extends Contrapartida {
}
