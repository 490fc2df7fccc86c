/*
 * Model with a single private rol field and no accessors.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

public class Local extends AbstractModel {
    private String rol;

}
