/*
 * Actions that can be applied to a rol. Each one prints as the fixed text given to its
 * constructor, for example ENTREGAR_PARCIALMENTE as "EntregarParcialmente".
 */
package br.com.tortavio.misc;

import java.io.Serializable;

public enum AcaoRol implements Serializable {

	ESTOCAR("Estocar"),
	ENTREGAR("Entregar"),
	ENTREGAR_PARCIALMENTE("EntregarParcialmente"),
	CANCELAR("Cancelar"),
	ALTERAR("Alterar");

	private String value;

	AcaoRol(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}
}
