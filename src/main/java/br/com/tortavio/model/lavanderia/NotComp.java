/*
 * Holds one installment of a Nota: note number, sequence, amount, payment method, document data,
 * installment count, credit code and expiry date. Nota.addParcela creates these with store,
 * branch, note number, a 1-based sequence, gerPor and origem already filled in, and
 * Nota.calculaValor sums their valor fields into the note total.
 */
package br.com.tortavio.model.lavanderia;

import java.io.Serializable;
import java.util.Date;

public class NotComp extends LancamentotoBase implements Serializable{

	private static final long serialVersionUID = 1134842170378173049L;
	
	private int numeroNota;
	/**
	 * Position within the note; addParcela numbers installments 1, 2, 3 in order of creation.
	 */
	private int sequencia;
	private int fatura;
	private int duplicata;
	/**
	 * Amount of this installment, the only field Nota.calculaValor reads.
	 */
	private double valor;
	/**
	 * Payment method code, returned unchanged by getFormaPagamentoRaw.
	 */
	private String formaPagamento;
	private String numeroDocumento;
	private String complementoDocumento;
	private int qtdParcelas;		
	private String credito;
	private Date dataValidade;
	
	
	public int getNumeroNota() {
		return numeroNota;
	}
	public void setNumeroNota(int numeroNota) {
		this.numeroNota = numeroNota;
	}
	public int getSequencia() {
		return sequencia;
	}
	public void setSequencia(int sequencia) {
		this.sequencia = sequencia;
	}
	public int getFatura() {
		return fatura;
	}
	public void setFatura(int fatura) {
		this.fatura = fatura;
	}
	public int getDuplicata() {
		return duplicata;
	}
	public void setDuplicata(int duplicata) {
		this.duplicata = duplicata;
	}
	public double getValor() {
		return valor;
	}
	public void setValor(double valor) {
		this.valor = valor;
	}	
	public String getFormaPagamentoRaw() {
		return formaPagamento;
	}
	
	public void setFormaPagamento(String formaPagamento) {
		this.formaPagamento = formaPagamento;
	}
	public String getNumeroDocumento() {
		return numeroDocumento;
	}
	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}
	public String getComplementoDocumento() {
		return complementoDocumento;
	}
	public void setComplementoDocumento(String complementoDocumento) {
		this.complementoDocumento = complementoDocumento;
	}	
	
	public int getQtdParcelas() {
		return qtdParcelas;
	}
	public void setQtdParcelas(int qtdParcelas) {
		this.qtdParcelas = qtdParcelas;
	}
	public String getCredito(){
		// A null credit is read as an empty string.
		return credito != null? credito: "";
	}
	public void setCredito(String credito){
		this.credito = credito;
	}
	
	public Date getDataValidade() {
		return dataValidade;
	}
	
	public void setDataValidade(Date dataValidade) {
		this.dataValidade = dataValidade;
	}
}
