/*
 * Keeps three yes/no settings for a product group as strings, with boolean views on top. The
 * boolean setters store "S" or "N", while the String setters store any text unchanged.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

public class GrupoProduto extends AbstractModel {
    private static final long serialVersionUID = -7710555679180244800L;
    private String pedeTec;
    private String pedeFator;
    private String pedeTodCad;


    public boolean isPedeTec() {
        // Only null or exactly "N" reads as false; "S", "", "n" and any other text read as true.
        return (pedeTec != null) && (!pedeTec.equals("N"));
    }

    public void setPedeTec(String pedeTec) {
        this.pedeTec = pedeTec;
    }

    public void setPedeTec(boolean pedeTec) {
        if (pedeTec) {
            this.pedeTec = "S";
        } else {
            this.pedeTec = "N";
        }
    }

    public boolean isPedeFator() {
        return (pedeFator != null) && (!pedeFator.equals("N"));
    }

    public void setPedeFator(String pedeFator) {
        this.pedeFator = pedeFator;
    }

    public void setPedeFator(boolean pedeFator) {
        if (pedeFator) {
            this.pedeFator = "S";
        } else {
            this.pedeFator = "N";
        }
    }

    public boolean isPedeTodCad() {
        return (pedeTodCad != null) && (!pedeTodCad.equals("N"));
    }

    public void setPedeTodCad(String pedeTodCad) {
        this.pedeTodCad = pedeTodCad;
    }

    public void setPedeTodCad(boolean pedeTodCad) {
        if (pedeTodCad) {
            this.pedeTodCad = "S";
        } else {
            this.pedeTodCad = "N";
        }
    }

    /**
     * The raw getters return the stored text, which may be null even though the matching is-method
     * then reports false.
     */
    public String getPedeTec() {
        return pedeTec;
    }

    public String getPedeFator() {
        return pedeFator;
    }

    public String getPedeTodCad() {
        return pedeTodCad;
    }
}
