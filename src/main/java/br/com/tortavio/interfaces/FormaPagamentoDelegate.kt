/*
 * Single-method callback that passes a Double valor and an Int parcelas count to its implementer.
 */
package br.com.tortavio.interfaces

interface FormaPagamentoDelegate {
    fun onDelegate(valor: Double, parcelas: Int)
}
