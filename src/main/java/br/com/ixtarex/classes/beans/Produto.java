/*
 * Holds a product's registration and tax data as a Lombok bean with generated getters, setters,
 * equals and hashCode. ProdutoDAO fills it from one PRODUTO row and always creates each nested
 * object, such as unit, CFOP and origin, even when its column is empty.
 */
package br.com.ixtarex.classes.beans;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Produto com seus dados fiscais <br>
 */
@Data
@NoArgsConstructor
public class Produto {

	private int codigo;
	private String descricao;
	private String codigo_barras;
	private UnidadeMedida unidade;
	private CFOP cfop;
	private Ncm ncm;
	private Cest cest;
	private ANP anp;
	private Origem origem;
	private CodigoTributario codigo_situacao_tributaria;
	private CodigoTributario codigo_CST_simples_nacional;
	private CodigoTributario codigo_situacao_pis;
	private CodigoTributario codigo_situacao_ipi;
	private BigDecimal preco_compra;
	private BigDecimal markup_venda;
	private BigDecimal preco_venda;
	private BigDecimal peso;
	private String infAdProd;
	private BigDecimal aliquota_percentual;
	private BigDecimal pis_percentual;
	private BigDecimal cofins_percentual;
	private BigDecimal mva_percentual;
	private BigDecimal fcp_percentual;
	private BigDecimal redBC;
	private BigDecimal redBCST;
	private BigDecimal diferimento;
	private BigDecimal aliquota_adrem_icms;
	private BigDecimal percentual_originario;

	/**
	 * Sets only the code; every other field stays null until set, as ProdutoDAO.montar does right
	 * after calling this.
	 */
	public Produto(int codigo) {
		this.codigo = codigo;
	}

	/**
	 * Descricao mostrada nos combos (que tambem localizam o produto por ela)
	 */
	@Override
	public String toString() {
		// Replaces the toString that Lombok would generate. It gives null for the empty Produto
		// that ProdutoDAO returns when no row matches, because that object's description is never
		// set.
		return descricao;
	}
}
