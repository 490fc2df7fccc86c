/*
 * Pairs a product code with its unit price on top of AbstractModelTabela, as a plain holder with
 * no logic of its own.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModelTabela;

/**
 * Servico de lavanderia de um produto numa tabela de preco.
 */
public class Servico extends AbstractModelTabela {

	private static final long serialVersionUID = 1L;

	private String produto;
	private double precoUnitario;

	public String getProduto() {
		return produto;
	}

	public void setProduto(String produto) {
		this.produto = produto;
	}

	public double getPrecoUnitario() {
		return precoUnitario;
	}

	public void setPrecoUnitario(double precoUnitario) {
		this.precoUnitario = precoUnitario;
	}
}
