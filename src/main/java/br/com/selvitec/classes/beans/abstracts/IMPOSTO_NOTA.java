/*
 * Abstract Lombok bean holding BigDecimal amounts for a nota, from tax bases and tax values
 * through freight, insurance and discount amounts to an overall total; @Data generates getters,
 * setters, equals, hashCode and toString over every field.
 */
package br.com.selvitec.classes.beans.abstracts;

import java.math.BigDecimal;

import lombok.Data;

@Data
public abstract class IMPOSTO_NOTA {
    /**
     * No field has an initializer, so each one starts null, and code reading these amounts must
     * handle null before doing BigDecimal arithmetic.
     */
    private BigDecimal icms_bc;
    private BigDecimal icms_vlr;
    private BigDecimal icms_vlr_deson;
    private BigDecimal fcp_uf_vlr_dest;
    private BigDecimal icms_uf_vlr_dest;
    private BigDecimal icms_uf_vlr_remet;
    private BigDecimal fcp_vlr;
    private BigDecimal icms_st_bc;
    private BigDecimal icms_st_vlr;
    private BigDecimal fcp_st_vlr;
    private BigDecimal fcp_st_vlr_ret;
    private BigDecimal valor_produtos;
    private BigDecimal valor_frete;
    private BigDecimal valor_seguro;
    private BigDecimal valor_descontos;
    private BigDecimal ii_vlr;
    private BigDecimal ipi_vlr;
    private BigDecimal ipi_vlr_devol;
    private BigDecimal pis_vlr;
    private BigDecimal cofins_vlr;
    private BigDecimal outro_vlr;
    private BigDecimal valor_total;
    private BigDecimal vtottrib;
    private BigDecimal vtotibpt;
}
