/*
 * Represents a customer credit as a Serializable bean keyed by store, branch and customer codes,
 * which the only constructor requires. All other fields keep Java defaults until their setters are
 * called: null for the dates and strings, and zero for the value, note number and rol. No accessor
 * validates or converts its input.
 */
package br.com.tortavio.model.lavanderia;

import java.io.Serializable;
import java.util.Date;

public class Credito implements Serializable {

    /**
     * These three code fields form the key passed to the constructor, but the setters can still
     * replace them afterwards.
     */
    private String codigoLoja;
    private String codigoFilial;
    private String codigoCliente;
    /**
     * Held as mutable java.util.Date objects, and the getters and setters hand over the same
     * reference, so changing a returned Date changes this credit.
     */
    private Date dataCredito;
    private Date dataValidade;
    /**
     * A double amount, so adding many credits together can pick up binary rounding error.
     */
    private double valorCredito;
    private int numeroNota;
    private String observacao;
    /**
     * These status fields are free strings; this class gives their values no meaning and accepts
     * anything, including null.
     */
    private String cancelado;
    private String situacao;
    private String verificaValidade;
    private int rol;
    private String codigoPacote;

    public Credito(String codigoLoja, String codigoFilial, String codigoCliente) {
        // Calls Object's constructor, since Credito extends no other class.
        super();
        this.codigoLoja = codigoLoja;
        this.codigoFilial = codigoFilial;
        this.codigoCliente = codigoCliente;
    }

    public String getCodigoLoja() {
        return codigoLoja;
    }

    public void setCodigoLoja(String codigoLoja) {
        this.codigoLoja = codigoLoja;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public Date getDataCredito() {
        return dataCredito;
    }

    public void setDataCredito(Date dataCredito) {
        this.dataCredito = dataCredito;
    }

    public Date getDataValidade() {
        return dataValidade;
    }

    public void setDataValidade(Date dataValidade) {
        this.dataValidade = dataValidade;
    }

    public double getValorCredito() {
        return valorCredito;
    }

    public void setValorCredito(double valorCredito) {
        this.valorCredito = valorCredito;
    }

    public int getNumeroNota() {
        return numeroNota;
    }

    public void setNumeroNota(int numeroNota) {
        this.numeroNota = numeroNota;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getCancelado() {
        return cancelado;
    }

    public void setCancelado(String cancelado) {
        this.cancelado = cancelado;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getVerificaValidade() {
        return verificaValidade;
    }

    public void setVerificaValidade(String verificaValidade) {
        this.verificaValidade = verificaValidade;
    }

    public int getRol() {
        return rol;
    }

    public void setRol(int rol) {
        this.rol = rol;
    }

    public String getCodigoPacote() {
        return codigoPacote;
    }

    public void setCodigoPacote(String codigoPacote) {
        this.codigoPacote = codigoPacote;
    }
}
