/*
 * Immutable holder of an item's COFINS values as text; the BCOFINS constructor argument is stored
 * in VBC, and Lombok supplies the getters.
 */
package br.com.selvitec.classes.models;

import lombok.Data;

@Data
public class CofinsModel {
   private final String CST;
   private final String VBC;
   private final String PCOFINS;
   private final String VCOFINS;

    public CofinsModel(String CST, String BCOFINS, String PCOFINS, String VCOFINS) {
        this.CST = CST;
        this.VBC = BCOFINS;
        this.PCOFINS = PCOFINS;
        this.VCOFINS = VCOFINS;
    }
}
