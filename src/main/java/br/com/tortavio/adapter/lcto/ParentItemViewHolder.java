/*
 * Holds the views of a parent row in a bignerdranch expandable RecyclerView. It uses the same view
 * ids as ItemAdapter's rows and passes long presses, with the holder's adapter position, to the
 * given OnLongClickItem.
 */
package br.com.tortavio.adapter.lcto;

import android.view.View;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnLongClickItem;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

public class ParentItemViewHolder
        extends ParentViewHolder {

    TextView txtQuantidade;
    TextView txtDescricao;
    TextView txtPreco;
    TextView txtTitulo;
    TextView txtCaracte;

    ParentItemViewHolder(View itemView, final OnLongClickItem longClickItem) {
        super(itemView);
        txtQuantidade = itemView.findViewById(R.id.txtQuantidade);
        txtDescricao = itemView.findViewById(R.id.txtDescricao);
        txtPreco = itemView.findViewById(R.id.txtPreco);
        txtTitulo = itemView.findViewById(R.id.txtTitulo);
        txtCaracte = itemView.findViewById(R.id.txtCarac);
        // The listener is captured once at construction. Returning true consumes the long press,
        // so no plain click follows it.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickItem.onLonClickItem(getAdapterPosition());
                return true;
            }
        });

    }

}
