/*
 * Serializable callback that receives a whole list of Rol objects in one call.
 */
package br.com.tortavio.interfaces;

import br.com.tortavio.model.lavanderia.Rol;

import java.io.Serializable;
import java.util.ArrayList;

public interface RolDelegate extends Serializable {
    void onReceive(ArrayList<Rol> rols);
}
