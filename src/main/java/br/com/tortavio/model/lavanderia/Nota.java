/*
 * Holds a note header and its list of NotComp installments, with Gson names mapping each field to
 * its JSON key. A note is built empty, from a Rol (copying store, branch, order number, gerPor and
 * origem) or from a Pacote (today's date, type "C", origem "WEB" and gerPor "NOV"). addParcela
 * appends installments that copy the header's identity, and calculaValor sums their values into
 * valorNota, so installments should be added after the header fields they copy are set.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.util.StrUtil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Nota extends LancamentotoBase implements Serializable {

    private static final long serialVersionUID = 1919884279770151439L;
    @SerializedName("rolPrincip")
    private int rolPrincipal;
    @SerializedName("tipNota")
    private String tipo;
    @SerializedName("codUsuario")
    private String usuario;
    @SerializedName("codVen")
    private String vendedor;
    @SerializedName("numNot")
    private int numero;
    @SerializedName("codCli")
    private String cliente;
    @SerializedName("datEmi")
    private Date dataEmissao;
    @SerializedName("valNot")
    private double valorNota;
    @SerializedName("valBasNot")
    private double valorBase;
    @SerializedName("obs")
    private String observacao;
    @SerializedName("codFil")
    private String codigoFilial;
    @SerializedName("codLoja")
    private String codigoLoja;

    /**
     * The order number becomes numero, which installments created later carry as their note
     * number.
     */
    public Nota(Rol rol) {
        this.setCodigoLoja(rol.getCodigoLoja());
        this.setCodigoFilial(rol.getCodigoFilial());
        this.setNumero(rol.getNumOs());
        this.setGerPor(rol.getGerPor());
        this.setOrigem(rol.getOrigem());

        parcelas = new ArrayList<>();
    }

    public Nota() {
        parcelas = new ArrayList<>();
    }

    /**
     * Leaves numero at 0; Pacote.getNota looks notes up with the same "NOV" and "WEB" codes set
     * here.
     */
    public Nota(Pacote pacote) {

        this.setCodigoLoja(pacote.getCodigoLoja());
        this.setCodigoFilial(pacote.getCodigoFilial());
        this.setDataEmissao(new Date());
        this.setTipo("C");

        this.setOrigem("WEB");
        this.setGerPor("NOV");
        parcelas = new ArrayList<>();
    }

    /**
     * As in Fita, these overrides point the inherited accessors at this class's own fields, the
     * ones Gson writes and reads as codLoja and codFil.
     */
    @Override
    public String getCodigoLoja() {
        return codigoLoja;
    }

    @Override
    public void setCodigoLoja(String codigoLoja) {
        this.codigoLoja = codigoLoja;
    }

    @Override
    public String getCodigoFilial() {
        return codigoFilial;
    }

    @Override
    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public double getValorNota() {
        return valorNota;
    }

    public void setValorNota(double valorNota) {
        this.valorNota = valorNota;
    }

    public double getValorBase() {
        return valorBase;
    }

    public void setValorBase(double valorBase) {
        this.valorBase = valorBase;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public int getRolPrincipal() {
        return rolPrincipal;
    }

    public void setRolPrincipal(int rolPrincipal) {
        this.rolPrincipal = rolPrincipal;
    }

    public String getObservacao() {
        // Null and empty observations both come back as an empty string.
        return StrUtil.isNullOrEmpty(observacao) ? "" : observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    /**
     * Installments, set to an empty list by every constructor; addParcela appends to it and
     * calculaValor reads it.
     */
    @SerializedName("listNotComp")
    private List<NotComp> parcelas;

    public List<NotComp> getParcelas() {
        return parcelas;
    }

    /**
     * The new installment takes sequence size + 1, so with two present it gets 3, and copies the
     * current store, branch, numero, gerPor and origem; changing the header afterwards does not
     * update installments already created.
     */
    public NotComp addParcela() {
        NotComp parcela = new NotComp();
        parcela.setCodigoLoja(this.getCodigoLoja());
        parcela.setCodigoFilial(this.getCodigoFilial());
        parcela.setNumeroNota(this.getNumero());
        parcela.setSequencia(parcelas.size() + 1);
        parcela.setGerPor(this.getGerPor());
        parcela.setOrigem(this.getOrigem());
        parcelas.add(parcela);

        return parcela;
    }

    /**
     * Sums installment values and overwrites valorNota: values 30 and 20.5 give 50.5, and an empty
     * list resets valorNota to 0.
     */
    public double calculaValor() {
        double valor = 0;
        for (NotComp parcela : parcelas) {
            valor += parcela.getValor();
        }

        valorNota = valor;
        return valor;
    }
}
