/*
 * Bundles the totals of a cash closing: rol counts and values, averages, discounts, new customers,
 * and the payment list with its total. The class offers only getters, so it never computes or
 * changes these numbers itself.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

import java.io.Serializable;
import java.util.List;

public class FechamentoDeCaixa extends AbstractModel implements Serializable {
    private static final long serialVersionUID = -465155511997915268L;

    private int rolsEmAberto;
    /**
     * Unlike the primitive fields, these Integer counts can be null, and unboxing a null one into
     * an int throws NullPointerException.
     */
    private Integer quantidadeRols;
    private Integer quantidadeItens;
    private double valorTotalDosRols;
    private double mediaPorRol;
    private double precoMedio;
    private double descontoEmPagamento;
    private double descontoEmRols;
    private Integer clientesNovos;
    /**
     * getPagamentos returns this list itself, so a caller that modifies the list changes the
     * closing's data.
     */
    private List<Pagamentos> pagamentos;
    private double totalPagamentos;


    public int getRolsEmAberto() {
        return rolsEmAberto;
    }

    public Integer getQuantidadeRols() {
        return quantidadeRols;
    }

    public Integer getQuantidadeItens() {
        return quantidadeItens;
    }

    public double getValorTotalDosRols() {
        return valorTotalDosRols;
    }

    public double getMediaPorRol() {
        return mediaPorRol;
    }

    public double getPrecoMedio() {
        return precoMedio;
    }

    public double getDescontoEmPagamento() {
        return descontoEmPagamento;
    }

    public double getDescontoEmRols() {
        return descontoEmRols;
    }

    public Integer getClientesNovos() {
        return clientesNovos;
    }

    public List<Pagamentos> getPagamentos() {
        return pagamentos;
    }

    public double getTotalPagamentos() {
        return totalPagamentos;
    }
}
