/*
 * Event carrying one boolean, fixed at construction and read through isTravado.
 */
package br.com.tortavio.event;

public class TravaEvent {
    private final boolean mTravado;

    public TravaEvent(boolean travado) {
        mTravado = travado;
    }

    public boolean isTravado() {
        return mTravado;
    }
}
