/*
 * Event payload holding a list of Rol items; getRols returns the very list passed in.
 */
package br.com.tortavio.event;

import br.com.tortavio.model.lavanderia.Rol;

import java.util.ArrayList;

public class RolsEvent {

    private ArrayList<Rol> rols;

    public RolsEvent(ArrayList<Rol> rols) {
        this.rols = rols;
    }

    public ArrayList<Rol> getRols() {
        return rols;
    }
}
