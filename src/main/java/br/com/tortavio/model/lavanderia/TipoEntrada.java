/*
 * An entry type model adding a numeric factor to AbstractModel; PrintRol loads one to print on
 * receipts.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

public class TipoEntrada extends AbstractModel {

	private static final long serialVersionUID = 1L;
	private double fator;
	
	public double getFator() {
		return fator;
	}
	
	public void setFator(double fator) {
		this.fator = fator;
	}
}
