/*
 * A model based on AbstractModel that adds a single hexadecimal string, stored and returned
 * exactly as given with no format check.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

import java.io.Serializable;

public class Cor extends AbstractModel implements Serializable {
	private static final long serialVersionUID = -6130487176453379406L;
	private String hexadecimal;

	public String getHexadecimal() {
		return hexadecimal;
	}

	public void setHexadecimal(String hexadecimal) {
		this.hexadecimal = hexadecimal;
	}
}
