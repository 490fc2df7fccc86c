/*
 * A dialog for changing a Credito's expiry date. The field shows dataValidade as dd/MM/yyyy.
 * Tapping it opens a date picker starting at today, and a chosen date is written straight into
 * credito. OK forwards the click to the caller's listener, then shows progress and locks the
 * controls without dismissing.
 */
package br.com.tortavio.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import br.com.tortavio.R
import br.com.tortavio.model.lavanderia.Credito

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.dialog_atualizar_credito.*

class AtualizaDataCreditoDialog(context: Context, credito: Credito, click: View.OnClickListener): Dialog(context) {

    // This is the caller's own instance, changed in place, so a date picked before Cancel stays on
    // it.
    internal val credito = credito
    private val click = click

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_atualizar_credito)

        val format = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        edt_data.setText(format.format(credito.dataValidade))
        edt_data.setOnClickListener {
            val instance = Calendar.getInstance()
            val datePicker = DatePickerDialog(context, { datePicker, year, month, day ->
                instance.set(year, month, day)
                credito.dataValidade = instance.time
                edt_data.setText(format.format(instance.time))

            }, instance.get(Calendar.YEAR),
                instance.get(Calendar.MONTH),
                instance.get(Calendar.DATE))
            datePicker.show()
        }

        btn_cancelar.setOnClickListener{
            dismiss()
        }

        btn_ok.setOnClickListener{
            // The listener runs before the controls are hidden, and the dialog stays open for the
            // caller to close.
            click.onClick(it)
            progress.visibility = View.VISIBLE
            btn_ok.visibility = View.GONE
            btn_cancelar.visibility = View.GONE
            edt_data.isEnabled = false
        }
    }
}
