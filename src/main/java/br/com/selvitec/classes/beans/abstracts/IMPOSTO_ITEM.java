/*
 * Holds one item's tax figures as plain mutable fields, grouped by tax: ICMS with its CST or
 * CSOSN, FCP, ST and retained ST, PIS, COFINS, IPI, II, IOF, customs expenses and totals. Lombok
 * @Data generates the getters, setters, equals, hashCode and toString, and no field has an
 * initializer, so each value stays null until set on a subclass instance.
 */
package br.com.selvitec.classes.beans.abstracts;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The generated equals compares the BigDecimal fields with equals, so amounts that differ only in
 * scale, such as 1.0 and 1.00, make two items unequal.
 */
@Data
public abstract class IMPOSTO_ITEM {

    private String icms_cst;
    private String icms_csosn;
    private BigDecimal redBase;
    private BigDecimal diferimento;

    private BigDecimal icms_bc;
    private BigDecimal icms_perc;
    private BigDecimal icms_pred;
    private BigDecimal icms_vlr;

    private BigDecimal fcp_bc;
    private BigDecimal fcp_perc;
    private BigDecimal fcp_vlr;

    private BigDecimal mva;
    private BigDecimal redBaseST;

    private BigDecimal icms_st_bc;
    private BigDecimal icms_st_perc;
    private BigDecimal icms_st_vlr;

    private BigDecimal fcp_st_bc;
    private BigDecimal fcp_st_perc;
    private BigDecimal fcp_st_vlr;

    private BigDecimal icms_st_bc_ret;
    private BigDecimal icms_st_perc_ret;
    private BigDecimal icms_st_vlr_ret;

    private BigDecimal fcp_st_bc_ret;
    private BigDecimal fcp_st_perc_ret;
    private BigDecimal fcp_st_vlr_ret;

    private BigDecimal pis_bc;
    private BigDecimal pis_perc;
    private BigDecimal pis_vlr;
    private String pis_cst;

    private BigDecimal cofins_bc;
    private BigDecimal cofins_perc;
    private BigDecimal cofins_vlr;
    private String cofins_cst;

    private BigDecimal ipi_bc;
    private BigDecimal ipi_perc;
    private BigDecimal ipi_vlr;
    private String ipi_cst;

    private BigDecimal ii_bc;
    private BigDecimal ii_vlr;
    private BigDecimal iof_vlr;

    private BigDecimal despesas_aduaneiras;
    private BigDecimal valor_adicional_frete;

    private BigDecimal vtottrib;
    private BigDecimal vtotibpt;

}
