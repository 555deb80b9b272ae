/*
 * Holds one payable or receivable title: its type and status, the company, customer or supplier,
 * plan account, nature, source and destination accounts and user as related objects, the issue and
 * due dates, the gross amount with each addition and deduction, the net and settled amounts, and
 * three flags. Lombok generates the accessors, equals, hashCode and toString. The int constructor
 * sets only codigo and leaves every other field null or false.
 */
package br.com.financeiro.infra.beans;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import br.com.financeiro.infra.beans.enums.StatusFinanceiro;
import br.com.financeiro.infra.beans.enums.TipoFinanceiro;
import br.com.ixtarex.classes.beans.Cliente;
import br.com.ixtarex.classes.beans.Empresa;
import br.com.ixtarex.classes.beans.Usuario;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Titulo a pagar ou a receber <br>
 */
@Data
@NoArgsConstructor
public class TituloFinanceiro {

	private int codigo;
	private TipoFinanceiro tipo_financeiro;
	private StatusFinanceiro status_financeiro;
	private Empresa codigo_empresa;
	private Cliente codigo_cliente_fornecedor;
	private PlanoConta codigo_plano_conta;
	private Natureza codigo_natureza;
	private Conta codigo_conta_origem;
	private Conta codigo_conta_destino;
	private Usuario codigo_usuario;
	private LocalDateTime data_emissao;
	private LocalDateTime data_vencimento;
	private BigDecimal valor_total_bruto;
	private BigDecimal acrescimo;
	private BigDecimal desconto;
	private BigDecimal juros;
	private BigDecimal multa;
	private BigDecimal imposto;
	private BigDecimal taxa;
	private BigDecimal valor_total_liquido;
	private BigDecimal valor_quitacao;
	private boolean titulo_automatico;
	private boolean titulo_protegido;
	private boolean titulo_caixa;

	public TituloFinanceiro(int codigo) {
		this.codigo = codigo;
	}
}
