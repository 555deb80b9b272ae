/*
 * Declares a concrete subtype of NOTA that adds no fields or behaviour.
 */
package br.com.selvitec.classes.beans;

import br.com.selvitec.classes.beans.abstracts.NOTA;

public class NFE_COMPRA extends NOTA {
}
