/*
 * Event carrying one boolean, enviado, set at construction and read through isEnviado.
 */
package br.com.tortavio.event;

public class WsRolEvent {

    private boolean enviado;

    public WsRolEvent(boolean enviado) {
        this.enviado = enviado;
    }

    public boolean isEnviado() {
        return enviado;
    }
}
