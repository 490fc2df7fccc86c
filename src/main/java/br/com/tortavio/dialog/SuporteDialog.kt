/*
 * Shows a loading dialog, fetches the team contact list off the main thread with an RxJava Single,
 * and on success opens WhatsApp for a matching support contact before closing. On failure it
 * closes, logs the error and shows a toast. The subscription is stored in disposable so onStop can
 * cancel it, keeping the callbacks from touching the dialog after it has stopped. popularContatos
 * holds the list-display state that is the opposite of the loading state set here.
 */
package br.com.tortavio.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import br.com.tortavio.R
import br.com.tortavio.adapter.ContatoEquipeAdapter
import br.com.tortavio.model.now.ContatoEquipe
import br.com.tortavio.whatsapp.WhatsRol
import br.com.tortavio.ws.WsAPINow

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SuporteDialog(private val context: Activity) : Dialog(context) {

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_suporte)
        // Back press cannot close the dialog. With the cancel button hidden during loading, the
        // dialog closes only when the request finishes or the dialog is stopped.
        setCancelable(false)
        findViewById<Button>(R.id.cancelar).setOnClickListener {
            dismiss()
        }
        carregarContatos()
    }

    override fun onStop() {
        super.onStop()
        // Disposing here drops any pending result so that neither the success nor the error
        // callback runs against a stopped dialog.
        disposable?.dispose()
    }

    private fun carregarContatos() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.list_contatos).visibility = View.GONE
        findViewById<Button>(R.id.cancelar).visibility = View.GONE
        findViewById<TextView>(R.id.descricao).text = context.getString(R.string.msg_carregando_contatos)
        disposable = Single.create<List<ContatoEquipe>> { emitter ->
                try {
                    // listarContatos runs synchronously on the new thread, and any exception it
                    // throws is routed to the error callback.
                    emitter.onSuccess(WsAPINow().listarContatos())
                } catch (e: java.lang.Exception) {
                    emitter.onError(e)
                }
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ contatos ->
                // Opens WhatsApp with the first support team contact of type 4
                val listSuporte = contatos.filter { equipe -> equipe.setor.contains("Suporte") && equipe.contatos.count {c -> c.tipo == 4} > 0 }
                // A team qualifies when its setor contains "Suporte" (case-sensitive) and it has
                // at least one contact of tipo 4. The first qualifying team in list order wins.
                // The first() below cannot throw, because the filter already guaranteed such a
                // contact exists.
                if (!listSuporte.isEmpty()) {
                    val dados = listSuporte[0].contatos.filter { c -> c.tipo == 4}.first()
                    WhatsRol.enviarParaNumero(context, "", dados.identificacao)
                }
                // The dialog closes even when no qualifying contact was found, without any
                // message.
                dismiss()
            }, { error ->
                dismiss()
                // Falls back to toString when the exception has no message.
                Log.e(SuporteDialog::class.java.name, error.message ?: error.toString())
                Toast.makeText(context, context.getString(R.string.msg_erro_carregar_contatos), Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * Switches from the loading state to the list state: it hides the progress bar, shows the list
     * and the cancel button, and binds contatos to a vertical list through ContatoEquipeAdapter.
     */
    private fun popularContatos(contatos: List<ContatoEquipe>) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        findViewById<RecyclerView>(R.id.list_contatos).visibility = View.VISIBLE
        findViewById<Button>(R.id.cancelar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.descricao).text = context.getString(R.string.msg_selecionar_contato)
        findViewById<RecyclerView>(R.id.list_contatos).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ContatoEquipeAdapter(context, contatos)
        }
    }
}
