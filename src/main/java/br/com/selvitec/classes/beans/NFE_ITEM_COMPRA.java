/*
 * Extends ITEM with supplier-side purchase data (unit, supplier, note number and series, box
 * quantity, note product code, description and NCM).
 */
package br.com.selvitec.classes.beans;

import br.com.selvitec.classes.beans.abstracts.ITEM;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.UnidadeMedida;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * equals and hashCode compare only the fields declared here, ignoring ITEM's.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class NFE_ITEM_COMPRA extends ITEM {

    private UnidadeMedida codigo_unidade;
    private Cliente codigo_fornecedor;
    private BigDecimal numero_nfe;
    private String serie_nfe;
    private BigDecimal quantidade_caixa;
    private String produto_codigo_nota;
    private String produto_descricao_nota;
    private String NCM;

    /**
     * Returns the inherited product's code as text; fails with NullPointerException if
     * codigo_produto is null.
     */
    public String getCodigoKey() {
        return String.valueOf(super.getCodigo_produto().getCodigo());
    }

}
