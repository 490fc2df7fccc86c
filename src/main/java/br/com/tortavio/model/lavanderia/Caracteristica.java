/*
 * Adds no fields of its own beyond AbstractModel, only a fixed serialization ID.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

import java.io.Serializable;

public class Caracteristica extends AbstractModel implements Serializable {
	private static final long serialVersionUID = -4999219586727624659L;
}
