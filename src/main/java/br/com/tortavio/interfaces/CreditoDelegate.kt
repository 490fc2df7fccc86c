/*
 * Callback interface whose implementer receives a Credito together with the chosen FormaPagamento
 * and the number of parcelas.
 */
package br.com.tortavio.interfaces

import br.com.tortavio.model.FormaPagamento
import br.com.tortavio.model.lavanderia.Credito

interface CreditoDelegate {
    fun onSave(
        credito: Credito,
        formaPagamento: FormaPagamento,
        parcelas: Int
    )
}
