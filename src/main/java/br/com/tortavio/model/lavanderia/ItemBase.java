/*
 * Abstract base for order items holding product code, quantity, price table, order number,
 * sequence and identification; getProduto resolves the product code through a ProdutoDAO opened
 * and closed on each call.
 */
package br.com.tortavio.model.lavanderia;

import android.content.Context;

import br.com.tortavio.dao.lavanderia.ProdutoDAO;

public abstract class ItemBase extends LancamentotoBase {

	private static final long serialVersionUID = 3124402461192020671L;
	
	protected String produto;
	protected int quantidade;
	protected String tabelaPreco;
	protected int numOs;
	protected int sequencia;
	protected String identificacao;
	
	public int getQuantidade() {
		return this.quantidade;
	}
	
	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}
	
	/**
	 * With a price table set, loads the product priced for that table; otherwise looks it up
	 * through localizaProduto by code alone.
	 */
	public Produto getProduto(Context context) {
		ProdutoDAO dao = new ProdutoDAO(context);
		
		Produto prod;
		if (this.tabelaPreco != null) {
			prod = dao.carregar(getCodigoLoja(), getCodigoFilial(), this.tabelaPreco, this.produto);
		} else {
			prod = dao.localizaProduto(getCodigoLoja(), getCodigoFilial(), this.produto);
		}
		dao.close();
		return prod;
	}
	
	/**
	 * Looks the product up by code alone, ignoring any price table.
	 */
	public Produto getProdutoGenerico(Context context) {
		ProdutoDAO dao = new ProdutoDAO(context);
		Produto prod = dao.localizaProduto(getCodigoLoja(), getCodigoFilial(), this.produto);
		dao.close();
		return prod;
	}
	
	public String getProdutoRaw() {
		return produto;
	}

	public void setProduto(String produto) {
		this.produto = produto;
	}

	public int getNumOs() {
		return numOs;
	}

	public void setNumOs(int numOs) {
		this.numOs = numOs;
	}

	public int getSequencia() {
		return sequencia;
	}

	public void setSequencia(int sequencia) {
		this.sequencia = sequencia;
	}
	
	/**
	 * The flag is ignored here; Item overrides this to also renumber its services.
	 */
	public void setSequencia(int sequencia, boolean recalcular) {
		this.sequencia = sequencia;
	}

	public String getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(String tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}
	
	public String getIdentificacao() {
		// A null identification is read as an empty string.
		return identificacao == null? "": identificacao;
	}
	
	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}
}
