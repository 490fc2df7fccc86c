/*
 * Lists Rol records for payment, one row each with its number, OS text, launch date and balance
 * formatted as currency. The list is held by reference from the constructor, and a null list shows
 * as empty. A tap anywhere on a row passes that row's adapter position to the OnClickItem
 * callback.
 */
package br.com.tortavio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.model.lavanderia.Rol;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RolsPagamentoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Rol> rols;
    private List<Rol> selecao;
    private OnClickItem clickItem;

    public RolsPagamentoAdapter(Context context, List<Rol> rols, List<Rol> selecao, OnClickItem clickItem) {
        this.context = context;
        this.rols = rols;
        this.selecao = selecao;
        this.clickItem = clickItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.row_item_pagamento, parent, false);
        return new RolsPagamentoHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RolsPagamentoHolder itemHolder = (RolsPagamentoHolder) holder;

        Rol rol = rols.get(position);

        itemHolder.txtCodigo.setText(String.valueOf(rol.getNumRol()));
        itemHolder.txtOS.setText(rol.getNumOsGr());
        itemHolder.txtData.setText(formatData(rol.getDataLancamento()));
        // The balance is formatted as currency in the device's default locale.
        itemHolder.txtValor.setText(NumberFormat.getCurrencyInstance().format(rol.getSaldo()));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return rols != null ? rols.size() : 0;
    }

    private String formatData(Date date) {
        // Formats the date as a two-digit day, month and year separated by slashes, building a new
        // formatter on each call.
        return new SimpleDateFormat("dd/MM/yy", new Locale("pt-BR")).format(date);
    }

    private class RolsPagamentoHolder extends RecyclerView.ViewHolder {

        TextView txtCodigo;
        TextView txtData;
        TextView txtOS;
        TextView txtValor;

        ViewGroup container;

        RolsPagamentoHolder(View itemView) {
            super(itemView);

            txtCodigo = itemView.findViewById(R.id.numRol);
            txtData = itemView.findViewById(R.id.data_lancamento);
            txtOS = itemView.findViewById(R.id.numOs);
            txtValor = itemView.findViewById(R.id.valor_pagamento);
            container = itemView.findViewById(R.id.container);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it matches the adapter's current order
                    // rather than the one at binding.
                    clickItem.onClickItem(getAdapterPosition());
                }
            });
        }
    }
}
