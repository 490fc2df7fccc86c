/*
 * Shows RolEntrega records as rows with the customer name, rol number, status label, currency
 * value, launch date and piece count. The holder's bind copies each field into item_rol_entrega.
 * It uses getDate to parse the stored yyyy-MM-dd text and getStatus to turn the posicao code into
 * a label.
 */
package br.com.tortavio.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.tortavio.R
import br.com.tortavio.extensions.toDayMonthYearFormat
import br.com.tortavio.model.lavanderia.RolEntrega

import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RolEntregaAdapter(private val context: Context, private val list: ArrayList<RolEntrega>) : RecyclerView.Adapter<RolEntregaAdapter.RolEntregaHolder>() {

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RolEntregaHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RolEntregaHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_rol_entrega, parent, false)
        return RolEntregaHolder(itemView)
    }

    class RolEntregaHolder(view: View): RecyclerView.ViewHolder(view) {

        fun bind(rolEntrega: RolEntrega) {
            itemView.findViewById<TextView>(R.id.txt_nome).text = rolEntrega.nomeCliente
            itemView.findViewById<TextView>(R.id.txt_rol).text = "${rolEntrega.rol}"
            itemView.findViewById<TextView>(R.id.txt_status).text = getStatus(rolEntrega.posicao)
            // The currency symbol and separators follow the device's default locale.
            itemView.findViewById<TextView>(R.id.txt_valor).text = NumberFormat.getCurrencyInstance().format(rolEntrega.valorFinal)
            // A date that fails to parse becomes null, and the safe call then sets the text to
            // null, which leaves the field empty.
            itemView.findViewById<TextView>(R.id.txt_data).text = getDate(rolEntrega.dataLancamento)?.toDayMonthYearFormat()
            itemView.findViewById<TextView>(R.id.txt_pecas).text = "${rolEntrega.totalPecas}"
        }

        private fun getDate(data: String?): Date? {
            return try {
                // A new formatter is built on every call, and only ParseException is caught and
                // turned into null.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                dateFormat.parse(data)
            } catch (e: ParseException) {
                null
            }
        }

        private fun getStatus(position: String?): String {
            // Empty, P and L all map to PRODUÇÃO. A null or any other code falls through to else
            // and gives an empty label.
            return when (position) {
                "" -> "PRODUÇÃO"
                "P" -> "PRODUÇÃO"
                "L" -> "PRODUÇÃO"
                "S" -> "CONCLUIDO"
                "E" -> "ESTOQUE"
                else -> ""
            }
        }
    }
}
