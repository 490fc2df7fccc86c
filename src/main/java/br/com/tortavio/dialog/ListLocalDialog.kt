/*
 * Shows a full-screen list of Local entries with the description as the title and the code beneath
 * it. A tap reports the row position to the OnClickItem callback and then closes the dialog. The
 * layout's confirm and cancel buttons are hidden, so tapping an item is the only selection path.
 */
package br.com.tortavio.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.TextView

import br.com.tortavio.R
import br.com.tortavio.interfaces.OnClickItem
import br.com.tortavio.model.lavanderia.Local

import kotlinx.android.synthetic.main.list_custom_dialog.*

class ListLocalDialog(context: Context, private val list : ArrayList<Local>, private val click: OnClickItem) : Dialog(context) {

    // Each getView call inflates a new two-line row. Item ids are simply positions, so callers map
    // a position back to the list themselves.
    class ListAdapter(private val context: Context, private val list: ArrayList<Local>) : BaseAdapter() {
        override fun getItem(position: Int): Local {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)

            val model = list[position]

            val title : TextView = view.findViewById(android.R.id.text1)
            val desc : TextView = view.findViewById(android.R.id.text2)

            title.text = model.descricao
            desc.text = model.codigo

            return view
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before content is set, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.list_custom_dialog)
        // The attributes are read, changed and written back so the dialog fills the screen in both
        // directions.
        this.window.let {
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }

        btn_Cancelar.visibility = View.GONE
        btn_Confirmar.visibility = View.GONE

        custom_list.adapter = ListAdapter(this.context, list)
        // The position indexes the list passed in, since the adapter shows it in order. The
        // callback gets only the index, and the dialog closes after it returns.
        custom_list.setOnItemClickListener { _, _, i, _ ->
            click.onClickItem(i)
            dismiss()
        }

    }
}
