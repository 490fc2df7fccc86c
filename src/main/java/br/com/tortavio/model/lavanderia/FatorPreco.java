/*
 * A price factor built on AbstractModelTabela, holding a numeric factor and a type code whose
 * getter falls back to "P" when no type is set. Equality depends only on the store, branch and
 * code keys.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModelTabela;
import br.com.tortavio.util.StrUtil;

import java.io.Serializable;

public class FatorPreco extends AbstractModelTabela implements Serializable {
    private static final long serialVersionUID = -8331207562884590841L;
    private double fator;
    private String tipo;


    public double getFator() {
        return fator;
    }

    public void setFator(double fator) {
        this.fator = fator;
    }

    public String getTipo() {
        // Example: a new instance, whose tipo is null, reports "P", while after setTipo("X") it
        // reports "X".
        if (StrUtil.isNullOrEmpty(tipo)) return "P";
        
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Verifica se objeto é igual ao atual e
     * se não nulo
     *
     * @param obj objeto.
     * @return boolean.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof AbstractModelTabela) {
                AbstractModelTabela objeto = (AbstractModelTabela) obj;
                // Any AbstractModelTabela subclass with the same three keys counts as equal,
                // whatever its fator and tipo. The key getters of obj must return non-null values,
                // or calling equals on them throws.
                if (objeto.getCodigoLoja().equals(this.getCodigoLoja()) && objeto.getCodigoFilial().equals(this.getCodigoFilial())) {
                    return objeto.getCodigo().equals(this.getCodigo());
                }
            }
        }
        return false;
    }
}
