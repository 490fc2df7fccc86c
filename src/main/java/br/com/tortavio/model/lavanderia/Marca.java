/*
 * Model with private obs and cancelado fields, no accessors.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModel;

public class Marca extends AbstractModel {

    private String obs;
    private String cancelado;

}
