/*
 * Callback telling a listener that the given Rol was cancelled.
 */
package br.com.tortavio.interfaces;

import br.com.tortavio.model.lavanderia.Rol;

public interface OnCancelarListener {
    void onCancel(Rol rol);
}
