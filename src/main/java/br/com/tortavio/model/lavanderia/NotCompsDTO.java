/*
 * Transfer form of a note installment, with fatura and duplicata held as strings; its store and
 * branch getters return the codLoja and codFil fields declared here rather than inherited ones.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

public class NotCompsDTO extends AbstractModel {

    private int numeroNota;
    private int sequencia;
    private String fatura;
    private String duplicata;
    private double valor;
    private String formaPagamento;
    private int codAp;
    private String numeroDocumento;
    private String codLoja, codFil;


    public double getValor() {
        return valor;
    }

    public String getCodigoFormaPagamento(){
        return formaPagamento;
    }

    @Override
    public String getCodigoLoja() {
        return codLoja;
    }
    @Override
    public String getCodigoFilial() {
        return codFil;
    }
}
