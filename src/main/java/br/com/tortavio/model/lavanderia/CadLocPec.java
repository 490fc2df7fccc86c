/*
 * Holds one record as a plain mutable bean on top of AbstractModel: an order number and sequence,
 * a rol number, delivery and stock dates and times, the seller, a quantity, a product and a
 * status. Every accessor reads or writes its field directly, with no checks or conversion.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

public class CadLocPec extends AbstractModel {

	private int numOS;
	private int sequencia;
	private int rol;
	private String gerpor;
	private String origem;
	/**
	 * Dates and times are kept as separate strings and are never parsed or validated here, so
	 * their format is whatever the caller sets.
	 */
	private String dataEntrega;
	private String horaEntrega;
	private String vendedor;
	private int quantidade;
	private String produto;
	private String situacao;
	private String dataEstoque;
	private String horaEstoque;


    public int getRol() {
        return rol;
    }

    public void setRol(int rol) {
        this.rol = rol;
    }

    public int getNumOS(){
		return numOS;
	}
	public void setNumOS(int numOS){
		this.numOS=numOS;
	}
	public int getSequencia(){
		return sequencia;
	}
	public void setSequencia(int sequencia){
		this.sequencia=sequencia;
	}
	public String getGerpor(){
		return gerpor;
	}
	public void setGerpor(String gerpor){
		this.gerpor=gerpor;
	}
	public String getOrigem(){
		return origem;
	}
	public void setOrigem(String origem){
		this.origem=origem;
	}

	public String getDataEntrega(){
		return dataEntrega;
	}
	public void setDataEntrega(String dataEntrega){
		this.dataEntrega=dataEntrega;
	}
	public String getVendedor(){
		return vendedor;
	}
	public void setVendedor(String vendedor){
		this.vendedor=vendedor;
	}
	public int getQuantidade(){
		return quantidade;
	}
	public void setQuantidade(int quantidade){
		this.quantidade=quantidade;
	}
	/**
	 * The product getter is named getProdutoRaw rather than getProduto, so JavaBeans-style
	 * introspection sees a write-only produto property and a separate read-only produtoRaw.
	 */
	public String getProdutoRaw(){
		return produto;
	}
	public void setProduto(String produto){
		this.produto=produto;
	}
	public String getHoraEntrega(){
		return horaEntrega;
	}
	public void setHoraEntrega(String horaEntrega){
		this.horaEntrega=horaEntrega;
	}

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getDataEstoque() {
        return dataEstoque;
    }

    public void setDataEstoque(String dataEstoque) {
        this.dataEstoque = dataEstoque;
    }

    public String getHoraEstoque() {
        return horaEstoque;
    }

    public void setHoraEstoque(String horaEstoque) {
        this.horaEstoque = horaEstoque;
    }
}
