/*
 * Delivery term from a table, pairing a number of days with a factor; getDataEntrega turns the
 * days into a date.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModelTabela;

import java.util.Calendar;
import java.util.Date;

public class PrazoEntrega extends AbstractModelTabela {

	private static final long serialVersionUID = -4741462206529431596L;
	
	private int dias;
	private double fator;
	
	public int getDias() {
		return dias;
	}
	public void setDias(int dias) {
		this.dias = dias;
	}
	public double getFator() {
		return fator;
	}
	public void setFator(double fator) {
		this.fator = fator;
	}

	/**
	 * Equal to any AbstractModelTabela, not only PrazoEntrega, with the same store, branch and
	 * code; the argument's three keys must be non-null.
	 */
	@Override
	public boolean equals(Object object) {
        if (object != null && object instanceof AbstractModelTabela)
        {
            AbstractModelTabela pg = (AbstractModelTabela)object;
            return ((pg.getCodigoLoja().equals(this.getCodigoLoja()) 
					&& pg.getCodigoFilial().equals(this.getCodigoFilial())
					&& pg.getCodigo().equals(this.getCodigo())));
        }
        else
            return false;
    }

	/**
	 * Adds dias to today and sets the time to 00:00:00, so dias 3 gives midnight three days ahead;
	 * Calendar carries month and year over.
	 */
	public Date getDataEntrega(){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, this.dias);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTime();
	}
}
