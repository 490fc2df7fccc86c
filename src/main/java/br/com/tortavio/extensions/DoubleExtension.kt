/*
 * Formats a Double as Brazilian real currency with the pt-BR locale, then puts a space after the
 * R$ symbol.
 */
package br.com.tortavio.extensions

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

fun Double.toReal(): String {
    val formatter: NumberFormat = DecimalFormat.getCurrencyInstance(Locale("pt", "br"))
    return formatter.format(this)
            .replace("R$", "R$ ")
}
