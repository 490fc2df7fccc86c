/*
 * Event object that exposes the constructor's enviado flag only through the read-only isEnviado
 * getter.
 */
package br.com.tortavio.event

class WsPacoteEvent(private var enviado: Boolean) {
    val isEnviado: Boolean
        get() = enviado
}
