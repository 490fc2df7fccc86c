/*
 * An order route model that adds only a cancellation flag, kept as a string, to AbstractModel.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

public class Roteiro extends AbstractModel {
	private String cancelado;

	public String getCancelado() {
		return cancelado;
	}
	public void setCancelado(String cancelado) {
		this.cancelado = cancelado;
	}
}
