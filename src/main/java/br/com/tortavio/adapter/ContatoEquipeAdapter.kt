/*
 * Lists support team entries as numbered rows; tapping a row passes a contact's identificacao to
 * WhatsRol.enviarParaNumero. onCreateViewHolder inflates item_contato_suporte, and
 * onBindViewHolder passes the item and its position to the holder's bind, which labels the row and
 * sets up its click.
 */
package br.com.tortavio.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.tortavio.R
import br.com.tortavio.model.now.ContatoEquipe
import br.com.tortavio.whatsapp.WhatsRol

class ContatoEquipeAdapter(
        private val context: Context,
        private val contatos: List<ContatoEquipe>
) : RecyclerView.Adapter<ContatoEquipeAdapter.ContatoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContatoViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_contato_suporte, parent, false)
        return ContatoViewHolder(v)
    }

    override fun getItemCount() = contatos.size

    override fun onBindViewHolder(holder: ContatoViewHolder, position: Int) {
        val contato = contatos[position]
        holder.bind(contato, position)
    }

    inner class ContatoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Runs on every bind, so the click listener is replaced each time and a recycled view
         * never keeps the previous row's contact. When no entry has tipo 4, find returns null and
         * the tap does nothing.
         */
        fun bind(contato: ContatoEquipe, position: Int) {
            // The label comes from the adapter position, not from contact data. Position 0 shows
            // the suporte string followed by " 1", so labels shift if the list is reordered.
            val suporteNome = context.getString(R.string.suporte) + " ${position + 1}"
            itemView.findViewById<TextView>(R.id.opcao_suporte).text = suporteNome
            // Sends to the first contact entry of type 4
            itemView.setOnClickListener { contato.contatos.find { it.tipo == 4 }?.let { c -> WhatsRol.enviarParaNumero(context, "", c.identificacao) } }
        }
    }

}
