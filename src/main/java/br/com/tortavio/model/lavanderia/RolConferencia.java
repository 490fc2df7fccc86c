/*
 * A Rol that also carries a codAp string and keeps the parent's delivery-date ordering.
 */
package br.com.tortavio.model.lavanderia;

import java.io.Serializable;
import java.util.Date;

public class RolConferencia extends Rol implements Serializable {
	private static final long serialVersionUID = -2916554480934769048L;
	String codAp;
	
	public String getCodAp() {
		return codAp;
	}

	public void setCodAp(String codAp) {
		this.codAp = codAp;
	}

	@Override
    public int compareTo(Rol r2) {
    	// This cast requires the other object to be a RolConferencia; any other Rol throws
    	// ClassCastException.
    	RolConferencia c2 = (RolConferencia) r2;
        Date rolEnt = this.getDataEntrega();
        Date r2RolEnt = c2.getDataEntrega();
        if (rolEnt.after(r2RolEnt))
            return 1;
        if (rolEnt.before(r2RolEnt))
            return -1;
        else
            return 0;

    }

}
