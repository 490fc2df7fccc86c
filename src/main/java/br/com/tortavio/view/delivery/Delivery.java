/*
 * Serializable bean holding a Cliente, the dataDeRetirada and horaDeRetirada strings, an
 * observacao, an OS number and a vendedor.
 */
package br.com.tortavio.view.delivery;

import br.com.tortavio.model.Cliente;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Delivery implements Serializable {

    private Cliente cliente;
    private String dataDeRetirada;
    private String horaDeRetirada;
    private String observacao;
    private int numOS;
    private String vendedor;

    /**
     * Returns "" for a null or empty vendedor, so callers never get null.
     */
    public String getVendedor() {
        if (vendedor != null && !vendedor.isEmpty()){
            return vendedor;
        } else {
            return "";
        }
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public String getDataDeRetirada() {
        return dataDeRetirada;
    }

    public void setDataDeRetirada(String dataDeRetirada) {
        this.dataDeRetirada = dataDeRetirada;
    }

    public String getHoraDeRetirada() {
        return horaDeRetirada;
    }

    public void setHoraDeRetirada(String horaDeRetirada) {
        this.horaDeRetirada = horaDeRetirada;
    }

    /**
     * Returns "" for a null or empty observacao, so callers never get null.
     */
    public String getObservacao() {
        if (observacao != null && !observacao.isEmpty()) {
            return observacao;
        } else {
            return "";
        }
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getNumOS() {
        return numOS;
    }

    public void setNumOS(int numOS) {
        this.numOS = numOS;
    }

    /**
     * Nothing is stored for this value: each call returns the current time, so two calls made at
     * different moments give different results.
     */
    public Date getDataLancamento() {
        return Calendar.getInstance().getTime();
    }

}
