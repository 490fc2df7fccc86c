/*
 * Describes one weekday entry for a store and branch, with a limit and a current count. Gson
 * annotations map each field to a JSON key.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Fita extends AbstractModel implements Serializable {

    /**
     * These public fields redeclare the store and branch codes. The overridden accessors below
     * read and write these fields instead of whatever AbstractModel keeps, so getters and direct
     * field access see the same value.
     */
    @SerializedName("CodLoja")
    public String codigoLoja;
    @SerializedName("CodFilial")
    public String codigoFilial;
    @SerializedName("DiaSemana")
    private int diaSemana;
    @SerializedName("DescricaoSemana")
    private String descricao;
    @SerializedName("Limite")
    private int limite;
    @SerializedName("Atual")
    private int atual;
    /**
     * Kept beside diaSemana as a separate field; this class never derives one from the other, so
     * both must be set.
     */
    @SerializedName("IntDiaSemana")
    private int intDiaSemana;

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

    public int getDiaSemana() {
        return diaSemana;
    }

    public void setDiaSemana(int diaSemana) {
        this.diaSemana = diaSemana;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @Override
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getLimite() {
        return limite;
    }

    public void setLimite(int limite) {
        this.limite = limite;
    }

    public int getAtual() {
        return atual;
    }

    public void setAtual(int atual) {
        this.atual = atual;
    }

    public int getIntDiaSemana() {
        return intDiaSemana;
    }

    public void setIntDiaSemana(int intDiaSemana) {
        this.intDiaSemana = intDiaSemana;
    }
}
