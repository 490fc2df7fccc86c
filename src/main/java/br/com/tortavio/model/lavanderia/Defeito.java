/*
 * Adds nothing beyond AbstractModel except a fixed serialVersionUID for Java serialization.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

import java.io.Serializable;

public class Defeito extends AbstractModel implements Serializable {
	private static final long serialVersionUID = -6439820738743111321L;

}
