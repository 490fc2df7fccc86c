/*
 * Lists the ways a receipt can be sent or handled as tappable icon-and-label rows for a
 * RecyclerView. Binding maps each EnvioTicketOption to a drawable and a string resource and
 * applies the application's Roboto Medium typeface. Clicks go back to the OnClickItem callback
 * with the row's adapter position, which is an index into the options list.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.application.MobilavApplication;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.misc.EnvioTicketOption;

import java.util.List;

public class ComprovanteAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    /**
     * The order of this list is the display order and the index space of click positions.
     */
    private List<EnvioTicketOption> mOptions;
    private OnClickItem item;
    private Context mContext;

    public ComprovanteAdapter(Context context, List<EnvioTicketOption> options, OnClickItem item) {
        mInflater = LayoutInflater.from(context);
        this.mOptions = options;
        this.item = item;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_comprovante, parent, false);
        return new ComprovanteHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The application context is cast to MobilavApplication to get the shared typeface, so the
        // adapter requires that application class.
        MobilavApplication mobilavApplication = (MobilavApplication) mContext.getApplicationContext();
        ComprovanteHolder comprovanteHolder = (ComprovanteHolder) holder;
        EnvioTicketOption option = mOptions.get(position);
        // These hold the resource ids chosen per option; each listed case sets both an icon and a
        // label, mixing drawable and mipmap icons.
        int icon = 0;
        int text = 0;
        switch (option) {
            case EMAIL:
                icon = R.drawable.ic_mail;
                text = R.string.enviar_email;
                break;
            case IMPRESSAO:
                icon = R.drawable.ic_printer;
                text = R.string.imprimir;
                break;
            case SMS:
                icon = R.mipmap.ic_action_send_sms;
                text = R.string.enviar_sms;
                break;
            case VISUALIZAR:
                icon = R.drawable.ic_visualizarimpressao;
                text = R.string.visualizarimpressao;
                break;
            case WHATSAPP:
                icon = R.mipmap.ic_menu_whatsapp;
                text = R.string.enviar_whatsapp;
                break;
            case SALVARCONTATO:
                icon = R.mipmap.ic_salvar_contatos;
                text = R.string.salvar_contatos;
                break;
            case ROLS_EM_ABERTO:
                icon = R.mipmap.ic_debito;
                text = R.string.rols_em_aberto;
                break;
            case COMPARTILHAR_ASSINATURA:
                icon = R.mipmap.ic_shared;
                text = R.string.compartilhar_assinatura;
                break;
        }
        // setText with an int treats it as a string resource id, not as a number to display.
        comprovanteHolder.text.setText(text);
        comprovanteHolder.text.setTypeface(mobilavApplication.getRobotoMedium());
        comprovanteHolder.imageView.setImageResource(icon);
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ComprovanteHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView imageView;

        ComprovanteHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.text);
            imageView = itemView.findViewById(R.id.imageView);

            // The listener is set once per holder and reads the current adapter position at click
            // time, so it stays correct when the holder is rebound to another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.onClickItem(getAdapterPosition());
                }
            });
        }
    }
}
