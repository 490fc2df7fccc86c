/*
 * Collects how many installments and what amount to charge for one payment method, shows the value
 * of each installment live, and hands the amount and count to the delegate on confirmation. The
 * two text watchers write the shared fields qtd and valor, then call calculaParcela to refresh the
 * installment field. retornaQuantidade validates those same fields when OK is pressed. The field
 * limits come from formaPagamento.parcelas and valorRestante.
 */
package br.com.tortavio.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import br.com.tortavio.R
import br.com.tortavio.extensions.toReal
import br.com.tortavio.interfaces.FormaPagamentoDelegate
import br.com.tortavio.model.FormaPagamento

class ParcelasDialog(context: Context, val formaPagamento: FormaPagamento, val valorRestante: Double, private val delegate: FormaPagamentoDelegate): Dialog(context) {

    /**
     * Parsed installment count. It is 0 whenever the quantity field is blank or not an integer,
     * and it can hold a value above the maximum after a rejected edit.
     */
    private var qtd: Int = 0
    /**
     * Starts at the full remaining balance, so the amount field opens pre-filled with it.
     */
    private var valor: Double = valorRestante

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_quantidade_parcelas)
        qtd = getQuantidade()
        findViewById<TextView>(R.id.txt_parcelas).text = formaPagamento.parcelas.toString()
        // Filled before the amount watcher is attached, so this initial text does not trigger
        // calculaParcela.
        findViewById<EditText>(R.id.edt_valor).setText(valor.toString())
        findViewById<EditText>(R.id.edt_quantidade).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Blank or non-numeric text, such as an empty field after deletion, becomes 0,
                // which calculaParcela treats as "clear the installment field".
                qtd = try {
                    p0.toString().toInt()
                } catch (nfe: NumberFormatException) {
                    0
                }
                // An over-limit count is still stored in qtd but leaves the installment field
                // unchanged. retornaQuantidade rejects it later.
                if (qtd > formaPagamento.parcelas) {
                    findViewById<EditText>(R.id.edt_quantidade).error = "O máximo de parcelas é ${formaPagamento.parcelas}"
                } else {
                    calculaParcela()
                }
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        findViewById<EditText>(R.id.edt_valor).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                valor = try {
                    editable.toString().toDouble()
                } catch (nfe: NumberFormatException) {
                    0.0
                }
                if (valor > valorRestante) {
                    findViewById<EditText>(R.id.edt_valor).error = "O valor não pode ser maior que o saldo"
                } else {
                    calculaParcela()
                }
            }
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })
        findViewById<Button>(R.id.btn_cancelar).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_ok).setOnClickListener { retornaQuantidade() }
    }

    /**
     * Any parse failure, including blank text, yields 0.
     */
    fun getQuantidade(): Int {
        val quantidade = try {
            findViewById<EditText>(R.id.edt_quantidade).text.toString().trim().toInt()
        } catch (e: Exception) {
            0
        }
        return quantidade
    }

    /**
     * Checks run in order and only the first failure is flagged, leaving the dialog open. Zero
     * values are reported before limit violations. The delegate receives (valor, qtd) only when
     * every check passes, and then the dialog closes.
     */
    fun retornaQuantidade() {
        if (qtd == 0) {
            findViewById<EditText>(R.id.edt_quantidade).error = "O número de parcelas não pode ser zero"
        } else if (valor == 0.0) {
            findViewById<EditText>(R.id.edt_valor).error = "O valor do pagamento não pode ser zero"
        } else if (qtd > formaPagamento.parcelas) {
            findViewById<EditText>(R.id.edt_quantidade).error = "O máximo de parcelas é ${formaPagamento.parcelas}"
        } else if (valor > valorRestante) {
            findViewById<EditText>(R.id.edt_valor).error = "O valor não pode ser maior que o saldo"
        } else {
            delegate.onDelegate(valor, qtd)
            dismiss()
        }
    }

    private fun calculaParcela() {
        // Guards against dividing by zero, which for doubles would produce Infinity or NaN rather
        // than an exception.
        if (qtd == 0) {
            findViewById<EditText>(R.id.edt_parcela).setText("")
            return
        }
        // For example, valor 300.0 with qtd 4 gives 75.0, which toReal then formats for display.
        findViewById<EditText>(R.id.edt_parcela).setText((valor / qtd.toDouble()).toReal())
    }

}
