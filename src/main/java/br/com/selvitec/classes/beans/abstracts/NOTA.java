/*
 * Abstract data holder that adds party, bank, payment, document-type, date, volume and NF-e
 * identification fields to IMPOSTO_NOTA, with Lombok generating every accessor.
 */
package br.com.selvitec.classes.beans.abstracts;

import br.com.selvitec.classes.beans.Banco;
import br.com.selvitec.classes.beans.TipoDocumento;
import br.com.selvitec.classes.beans.TipoPagamento;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Empresa;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public abstract class NOTA extends IMPOSTO_NOTA {

    private Empresa codigo_empresa;
    private Cliente codigo_cliente_fornecedor;
    private Cliente codigo_transportador;
    private Banco codigo_banco;
    private TipoPagamento codigo_tipo_pagamento;
    private TipoDocumento codigo_tipo_documento;
    private LocalDateTime data_digitacao;
    private String dados_adicionais;
    /**
     * Primitive int, so an unset quantity reads as 0 rather than null, unlike every other field
     * here.
     */
    private int qtde_volume;
    private BigDecimal peso_volume;
    private String placa_veiculo;
    private String uf_placa;
    private String numero_nfe;
    private String serie_nfe;
    private LocalDateTime data_emissao;
    private String chave_nfe;
    private BigDecimal num_nfe_fat;
    private LocalDateTime data_cancelamento;
    private BigDecimal num_nfe_dev;
    private LocalDateTime data_devolucao;
    private String status_nfe;

}
