/*
 * Groups a vendor code, notes, NotCompsDTO rows, note value, numbers and type; only notComps has
 * an accessor.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

import java.util.List;

public class Pagamentos extends AbstractModel {

    private String codigoVendedor;
    private List<Nota> notas;
    private List<NotCompsDTO> notComps;
    private float valorDaNota;
    private long numNot;
    private int numRol;
    private String tipo;


    public List<NotCompsDTO> getNotComps() {
        return notComps;
    }
}
