/*
 * Root of the model hierarchy, holding the store and branch codes. The fields are protected, so
 * subclasses can read them directly. AbstractModel equality depends on both codes.
 */
package br.com.tortavio.model;

import java.io.Serializable;

public abstract class FilialBase implements Serializable {

	private static final long serialVersionUID = -9189220692253935767L;

	protected String codigoLoja;
	protected String codigoFilial;

	public String getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(String codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

}
