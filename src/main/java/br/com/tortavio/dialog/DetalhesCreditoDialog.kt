/*
 * Displays one Credito read-only in a DialogFragment: its value as currency in the default locale,
 * its credit and expiry dates as dd/MM/yyyy, and its note number. The observation text is shown
 * only for cancelled credits. Instances come from getInstance, which stores the credit before the
 * view is built.
 */
package br.com.tortavio.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.tortavio.R
import br.com.tortavio.model.lavanderia.Credito

import kotlinx.android.synthetic.main.dialog_detalhes_credito.view.*

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

class DetalhesCreditoDialog : DialogFragment() {

    /**
     * Every read below is null-safe, so a missing credit or field leaves the related view without
     * formatted text instead of throwing.
     */
    private var credito : Credito? = null

    companion object {
        fun getInstance(credito: Credito): DetalhesCreditoDialog {
            val dialog = DetalhesCreditoDialog()
            dialog.credito = credito
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_detalhes_credito, container, false)

        val fmt = NumberFormat.getCurrencyInstance()
        val dtFmt = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        view.edt_valor.text = credito?.valorCredito?.let { fmt.format(it) }
        view.edt_data.text  = credito?.dataCredito?.let { dtFmt.format(it) }
        // Credits saved without an expiry date have no dataValidade
        view.edt_vencimento.text    = credito?.dataValidade?.let { dtFmt.format(it) }
        view.edt_nota.text        = credito?.numeroNota.toString()

        // Only credits marked "S" as cancelled show their observation. Otherwise the field keeps
        // whatever the layout holds.
        if (credito?.cancelado == "S") {
            view.edt_obs.text = credito?.observacao
        }

        view.btn_close.setOnClickListener {
            dismiss()
        }

        return view
    }

}
