/*
 * Shows a list of Pacote objects as rows in an Android AdapterView. Each row gets the package
 * description and its total value, written as "R$ " plus the number with its decimal point swapped
 * for a comma.
 */
package br.com.tortavio.adapter.pacote

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import br.com.tortavio.R
import br.com.tortavio.model.lavanderia.Pacote

class ListaPacotesAdapter(private val context: Context, listaPacotes: List<Pacote>) : BaseAdapter() {
    private val pacotes = listaPacotes

    override fun getCount(): Int {
        return pacotes.size
    }

    override fun getItem(position: Int): Any {
        return pacotes[position]
    }

    override fun getItemId(position: Int): Long {
        // Row ids are just list positions, so they carry no identity once the list changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Each call inflates a fresh row and ignores convertView, so no state from an earlier row
        // carries over.
        val view = LayoutInflater.from(context).inflate(R.layout.item_lista_pacotes, parent, false)
        val tvPacote = view.findViewById<View>(R.id.item_compra_pacotes) as TextView
        tvPacote.text = pacotes[position].descricao
        val tvPacoteValor = view.findViewById<View>(R.id.item_compra_pacotes_valor) as TextView
        // Only the point is swapped, with no padding or grouping: a value printed as 12.5 shows as
        // "R$ 12,5".
        tvPacoteValor.text = "R$ " + pacotes[position].valorTotalPacote.toString().replace('.', ',')
        return view
    }
}
