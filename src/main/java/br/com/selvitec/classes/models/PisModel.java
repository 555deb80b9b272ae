/*
 * Holds four immutable Strings with Lombok-generated getters, equals, hashCode and toString; the
 * constructor stores argument BPIS in field VBC.
 */
package br.com.selvitec.classes.models;

import lombok.Data;

@Data
public class PisModel {
   private final String CST;
   private final String VBC;
   private final String PPIS;
   private final String VPIS;

    public PisModel(String CST, String BPIS, String PPIS, String VPIS) {
        this.CST = CST;
        this.VBC = BPIS;
        this.PPIS = PPIS;
        this.VPIS = VPIS;
    }
}
