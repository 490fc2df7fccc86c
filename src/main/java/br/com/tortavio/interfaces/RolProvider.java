/*
 * Supplies a Rol on request to code that holds only this interface.
 */
package br.com.tortavio.interfaces;

import br.com.tortavio.model.lavanderia.Rol;

public interface RolProvider {
    Rol getRol();
}
