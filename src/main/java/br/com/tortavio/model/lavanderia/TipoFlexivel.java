/*
 * A flexible type model holding a factor, the kind of that factor as a string, and an
 * abbreviation, on top of AbstractModel. It only stores values through getters and setters and has
 * no logic of its own.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

public class TipoFlexivel extends AbstractModel {
	
	private static final long serialVersionUID = 7324911273387504441L;
	
	private String tipoFator;
	private String abreviacao;
	private double fator;

	public String getTipoFator() {
		return tipoFator;
	}
	
	public void setTipoFator(String tipoFator) {
		this.tipoFator = tipoFator;
	}

	public String getAbreviacao() {
		return abreviacao;
	}

	public void setAbreviacao(String abreviacao) {
		this.abreviacao = abreviacao;
	}

	public double getFator() {
		return fator;
	}

	public void setFator(double fator) {
		this.fator = fator;
	}
	
}
