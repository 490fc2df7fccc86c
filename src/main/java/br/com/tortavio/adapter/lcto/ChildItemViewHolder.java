/*
 * Holds the description and price text views of one child row, so ExpandableItemAdapter can fill
 * them on bind without repeated lookups.
 */
package br.com.tortavio.adapter.lcto;

import android.view.View;
import android.widget.TextView;

import br.com.tortavio.R;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

class ChildItemViewHolder extends ChildViewHolder {

    TextView txtDescricao;
    TextView txtPreco;

    ChildItemViewHolder(View itemView) {
        super(itemView);

        txtDescricao = itemView.findViewById(R.id.txt_descricao);
        txtPreco = itemView.findViewById(R.id.txt_preco);
    }
}
