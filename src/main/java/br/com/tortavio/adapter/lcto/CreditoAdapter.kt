/*
 * Shows credits as rows with the amount, credit date and a colored status, and gives each row a
 * popup menu whose choices are passed back to the caller. onBindViewHolder hands the context, the
 * credit and the delegate to CreditoHolder.bind, which fills credito_item and installs the menu
 * listener. The delegate receives the row's adapter position and the chosen menu item, so the
 * caller must map that position back to its own creditos list.
 */
package br.com.tortavio.adapter.lcto

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import br.com.tortavio.R
import br.com.tortavio.interfaces.OnPopUpMenuItemClickDelegate
import br.com.tortavio.model.lavanderia.Credito

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

class CreditoAdapter(private val context: Context, private val creditos: ArrayList<Credito>, private val delegate: OnPopUpMenuItemClickDelegate) : RecyclerView.Adapter<CreditoAdapter.CreditoHolder>() {
    override fun onBindViewHolder(holder: CreditoHolder, position: Int) = holder.bind(context, creditos[position], delegate)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditoHolder = CreditoHolder(LayoutInflater.from(context).inflate(R.layout.credito_item, parent, false))
    override fun getItemCount() = creditos.size

    class CreditoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context, credito: Credito, delegate: OnPopUpMenuItemClickDelegate) {
            val nf = NumberFormat.getCurrencyInstance()
            itemView.findViewById<TextView>(R.id.txt_valor).text = nf.format(credito.valorCredito)
            // The credit date is shown as day/month/year, and the amount above uses default-locale
            // currency formatting.
            val fmt = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            itemView.findViewById<TextView>(R.id.txt_data_credito).text = fmt.format(credito.dataCredito)
            val status: String
            val drawable: Int
            val txtColor: Int
            // situacao sets the text, circle background and text color together. B is utilizado in
            // green, C is cancelado in red, and any other value is disponivel in blue.
            when (credito.situacao) {
                "B" -> {
                    status = context.getString(R.string.utilizado)
                    drawable = R.drawable.bg_circle_holo_green
                    txtColor = android.R.color.holo_green_light
                }
                "C" -> {
                    status = context.getString(R.string.cancelado)
                    drawable = R.drawable.bg_circle_holo_red
                    txtColor = android.R.color.holo_red_light
                }
                else -> {
                    status = context.getString(R.string.disponivel)
                    drawable = R.drawable.bg_circle_holo_blue
                    txtColor = android.R.color.holo_blue_light
                }
            }
            // The color is given as a resource id, so it is resolved through ContextCompat before
            // it is applied.
            itemView.findViewById<TextView>(R.id.txt_situacao).text = status
            itemView.findViewById<TextView>(R.id.txt_situacao).setTextColor(ContextCompat.getColor(context, txtColor))
            itemView.findViewById<View>(R.id.little_ball).setBackgroundResource(drawable)
            // The popup is built again on each tap, anchored to the more button and filled from
            // menu_popup_credito.
            itemView.findViewById<ImageButton>(R.id.more).setOnClickListener {
                val rootView = itemView.findViewById<ImageButton>(R.id.more)
                val popupMenu = PopupMenu(context, rootView)
                popupMenu.menuInflater.inflate(R.menu.menu_popup_credito, popupMenu.menu)
                // adapterPosition is read when the menu item is clicked, not at bind time, so it
                // gives the row's current place in the adapter. Returning true marks the click as
                // handled.
                popupMenu.setOnMenuItemClickListener { item ->
                    delegate.onClick(adapterPosition, item)
                    return@setOnMenuItemClickListener true
                }
                popupMenu.show()
            }
        }
    }
}
