/*
 * Binds package items into RecyclerView rows built from the row_item layout and reports row taps
 * and long presses to the two listener interfaces passed in. Normal items show quantity, package
 * description and total package value. A balance item instead shows its quantity as a piece count
 * under a fixed label. ItemHolder wires the click handlers once per created view, and
 * onBindViewHolder only refills the text fields, so the listeners always receive the holder's
 * current adapter position.
 */
package br.com.tortavio.adapter.pacote;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.interfaces.OnLongClickItem;
import br.com.tortavio.model.lavanderia.Item;

import java.util.List;

public class ItensPacoteAdapter extends RecyclerView.Adapter {

    private List<Item> itens;
    private Context context;
    private OnClickItem onClickListener;
    private OnLongClickItem onLongClickListener;

    public ItensPacoteAdapter(Context context, List<Item> itens, OnClickItem onClickItem, OnLongClickItem onLongClickItem) {
        this.context = context;
        this.onClickListener = onClickItem;
        this.onLongClickListener = onLongClickItem;
        this.itens = itens;
    }

    /**
     * Unlike getItemCount, this reads the list size directly, so it expects a non-null list.
     */
    public int getCount() {
        return this.itens.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_item, parent, false);
        return new ItemHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Item item = this.itens.get(position);

        ItemHolder itemHolder = ((ItemHolder) holder);

        // Balance items carry no package data to show, so they take a separate branch that never
        // touches getPacote.
        if (!item.isSaldo()) {

            itemHolder.txtQuantidade.setText(String.valueOf(this.itens.get(position).getQuantidade()));
            itemHolder.txtDescricao.setText(String.valueOf(item.getPacote().getDescricao()));
            itemHolder.txtPreco.setText(String.valueOf(item.getPacote().getValorTotalPacote()));

        } else {
            itemHolder.txtQuantidade.setText("");
            // The quantity goes in the price column with a suffix, so a quantity of 3 shows as "3
            // Peças".
            itemHolder.txtPreco.setText(String.valueOf(item.getQuantidade() + " Peças"));
            itemHolder.txtDescricao.setText("Peças lançadas");
        }

    }

    @Override
    public int getItemCount() {
        return (itens != null) ? itens.size() : 0;
    }


    class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * txtTitulo, txtCaracte and check are looked up here, but onBindViewHolder never sets
         * them, so they keep whatever the layout defines.
         */
        TextView txtQuantidade, txtDescricao, txtPreco, txtTitulo, txtCaracte;
        CheckBox check;

        ItemHolder(View view) {
            super(view);

            this.txtQuantidade = view.findViewById(R.id.txtQuantidade);
            this.txtDescricao = view.findViewById(R.id.txtDescricao);
            this.txtPreco = view.findViewById(R.id.txtPreco);
            this.txtTitulo = view.findViewById(R.id.txtTitulo);
            this.txtCaracte = view.findViewById(R.id.txtCarac);
            this.check = view.findViewById(R.id.check);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time. It can
                    // be RecyclerView.NO_POSITION when the row is being removed.
                    ItensPacoteAdapter.this.onClickListener.onClickItem(getAdapterPosition());
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ItensPacoteAdapter.this.onLongClickListener.onLonClickItem(getAdapterPosition());
                    // Returning true consumes the long press, so the regular click listener does
                    // not also fire for the same gesture.
                    return true;
                }
            });
        }

    }
}
