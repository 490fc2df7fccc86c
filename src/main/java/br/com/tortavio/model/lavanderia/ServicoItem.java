/*
 * Represents a service line on an item, storing the service code, weight, unit price and final
 * price next to the fields inherited from ItemBase. getServico resolves the stored code to a full
 * Servico through ServicoDAO, calculaPrecoFinal derives the final price, and clone copies the item
 * field by field.
 */
package br.com.tortavio.model.lavanderia;

import android.content.Context;

import br.com.tortavio.dao.lavanderia.ServicoDAO;

import java.io.Serializable;

public class ServicoItem extends ItemBase implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1391147332395410883L;
	private String servico;
	private double peso;
	private double precoUnitario;
	private double precoFinal;
	
	/**
	 * Looks the service up with the price table when one is set, otherwise by product alone; the
	 * product code comes from getProduto, and the DAO is closed before returning.
	 */
	public Servico getServico(Context context) {
		ServicoDAO servicoDAO = new ServicoDAO(context);
		Servico servico;
		if (tabelaPreco != null)
			servico = servicoDAO.carregar(getCodigoLoja(), getCodigoFilial(), 
					getTabelaPreco(), getProduto(context).getCodigo(), this.servico);
		else
			servico = servicoDAO.localizarProduto(getCodigoLoja(), getCodigoFilial(), getProduto(context).getCodigo(), this.servico); 
		servicoDAO.close();
		return servico;
	}
	
	public String getServicoRaw() {
		return servico;
	}
	
	public void setServico(String servico) {
		this.servico = servico;
	}
	public double getPeso() {
		return peso;
	}
	public void setPeso(double peso) {
		this.peso = peso;
	}
	public double getPrecoUnitario() {
		return precoUnitario;
	}
	public void setPrecoUnitario(double precoUnitario) {
		this.precoUnitario = precoUnitario;
	}
	public double getPrecoFinal() {
		return precoFinal;
	}
	public void setPrecoFinal(double precoFinal) {
		this.precoFinal = precoFinal;
	}
	
	/**
	 * Multiplies the unit price by weight and then by quantity, skipping any factor that is zero
	 * or negative: unit 10.00, weight 2.5 and quantity 3 give 75.00, while weight 0 and quantity 3
	 * give 30.00.
	 */
	void calculaPrecoFinal() {
		double preco = precoUnitario;
		if ( peso > 0 )
			preco = peso * preco;		
		if ( quantidade > 0 )
			preco = quantidade * preco;
		precoFinal = preco;
	}
	
	@Override
	public ServicoItem clone()
	{
		// Stays null and is returned as null if super.clone throws CloneNotSupportedException,
		// after the stack trace is printed.
		ServicoItem r = null;
        try {
        	r = (ServicoItem) super.clone();
        	r.setCodigoLoja(this.getCodigoLoja());
        	r.setCodigoFilial(this.getCodigoFilial());
        	r.setGerPor(this.getGerPor());
        	r.setOrigem(this.getOrigem());
        	r.numOs = this.numOs;
        	r.peso = this.peso;
        	r.precoFinal = this.precoFinal;
        	r.precoUnitario = this.precoUnitario;
        	r.produto = this.produto;
        	r.quantidade = this.quantidade;
        	r.sequencia = this.sequencia;
        	r.servico = this.servico;
        	r.tabelaPreco = this.tabelaPreco;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return r; 
	}
}
