/*
 * Holds one purchase-invoice item line as 26 immutable String values. The constructor stores each
 * one exactly as passed, with no parsing, trimming or validation, so numbers and codes keep
 * whatever text format the caller used. Lombok's @Data generates a getter for every field, plus
 * equals, hashCode and toString over all of them. Because every field is final, it generates no
 * setters, so an instance never changes after construction.
 */
package br.com.selvitec.classes.models;

import lombok.Data;

/**
 * equals and hashCode compare all 26 strings exactly, so two items that differ only in number
 * format, such as "1.0" against "1.00", are not equal.
 */
@Data
public class NFeItemCompraModel {


    private final String codigo;
    private final String cfop;
    private final String produto_nota;
    private final String produto;
    private final String un;
    private final String qtd_caixa;
    private final String qtd_unidade;
    private final String qtd_total;
    /**
     * This field name has no accent, unlike its constructor parameter, so the generated getter is
     * getValor_unitario.
     */
    private final String valor_unitario;
    private final String valor_total;
    private final String cod_barras;
    private final String desconto;
    private final String despesa;
    private final String ncm_sh;
    private final String cst;
    private final String base_icms;
    private final String icms_percentual;
    private final String valor_icms;
    private final String valor_icms_st;
    private final String pis_percentual;
    private final String valor_pis;
    private final String cofins_percentual;
    private final String valor_cofins;
    private final String ipi_percentual;
    private final String valor_ipi;
    private final String valor_ii;



    /**
     * Every argument is a String and taken by position, so swapping two neighbouring values still
     * compiles and goes unnoticed; null arguments are stored as null.
     */
    public NFeItemCompraModel(String codigo,
                              String cfop,
                              String produto_nota,
                              String produto,
                              String un,
                              String qtd_caixa,
                              String qtd_unidade,
                              String qtd_total,
                              String valor_unitário,
                              String valor_total,
                              String cod_barras,
                              String desconto,
                              String despesa,
                              String ncm_sh,
                              String cst,
                              String base_icms,
                              String icms_percentual,
                              String valor_icms,
                              String valor_icms_st,
                              String pis_percentual,
                              String valor_pis,
                              String cofins_percentual,
                              String valor_cofins,
                              String ipi_percentual,
                              String valor_ipi,
                              String valor_ii) {
        this.codigo = codigo;
        this.cfop = cfop;
        this.produto_nota = produto_nota;
        this.produto = produto;
        this.un = un;
        this.qtd_caixa = qtd_caixa;
        this.qtd_unidade = qtd_unidade;
        this.qtd_total = qtd_total;
        // The accented parameter valor_unitário is copied into the unaccented field; this is the
        // only place where a parameter name and its field name differ.
        this.valor_unitario = valor_unitário;
        this.valor_total = valor_total;
        this.cod_barras = cod_barras;
        this.desconto = desconto;
        this.despesa = despesa;
        this.ncm_sh = ncm_sh;
        this.cst = cst;
        this.base_icms = base_icms;
        this.icms_percentual = icms_percentual;
        this.valor_icms = valor_icms;
        this.valor_icms_st = valor_icms_st;
        this.pis_percentual = pis_percentual;
        this.valor_pis = valor_pis;
        this.cofins_percentual = cofins_percentual;
        this.valor_cofins = valor_cofins;
        this.ipi_percentual = ipi_percentual;
        this.valor_ipi = valor_ipi;
        this.valor_ii = valor_ii;
    }
}
