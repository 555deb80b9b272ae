package br.com.selvitec.classes.beans.abstracts;

import br.com.ixtarex.classes.beans.CFOP;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.Produto;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * equals and hashCode use only the fields declared here, not those inherited from IMPOSTO_ITEM, so
 * items differing only in inherited values count as equal. All fields have setters, so changing
 * one after adding the item to a hash set breaks lookups.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public abstract class ITEM extends IMPOSTO_ITEM{

    /**
     * codigo empresa
     */
    private Empresa codigo_empresa;

    /**
     * codigo do produto
     */
    private Produto codigo_produto;

    /**
     * cfop
     */
    private CFOP codigo_cfop;

    /**
     * item da nota
     */
    private int item;

    /**
     * quantidade
     */
    private BigDecimal quantidade;

    /**
     * peso
     */
    private BigDecimal peso;

    /**
     * valor de custo
     */
    private BigDecimal vlr_custo;

    /**
     * valor unitario
     */
    private BigDecimal vlr_unitario;

    /**
     * valor do produto
     */
    private BigDecimal vlr_produto;

    /**
     * valor de desconto
     */
    private BigDecimal vlr_desconto;

    /**
     * valor despesa acessoria
     */
    private BigDecimal vlr_despesa;

    /**
     * valor total
     */
    private BigDecimal vlr_total;

    /**
     * status
     */
    private boolean status;

    /**
     * data
     */
    private LocalDateTime data;
}
