/*
 * Holds one installment of a Fatura: number, due date and amount, linked to a note type, purchase
 * record and financial title.
 */
package br.com.selvitec.classes.beans;

import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.selvitec.classes.beans.enums.TipoNota;
import lombok.Data;

import java.math.BigDecimal;
import java.time.LocalDateTime;

@Data
public class Fatura {

    private int codigo;
    private TipoNota tipo_nota;
    /**
     * Stores the whole NFE_COMPRA object, not only its code.
     */
    private NFE_COMPRA codigo_nfe_compra;
    private TituloFinanceiro codigo_titulo_financeiro;
    private String numero;
    private LocalDateTime data_vencimento;
    private BigDecimal valor_parcela;

}
