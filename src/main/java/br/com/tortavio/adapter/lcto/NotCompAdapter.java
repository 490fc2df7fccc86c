/*
 * Lists the payments of a launch as rows showing the payment method's name and the amount, each
 * row with a remove button. On every bind the method is looked up through FormaPagamentoDAO by
 * store, branch and raw method code. The name is then capitalized and shown in the application's
 * Roboto Black typeface. The remove button hands the NotComp at the holder's current position to
 * OnRemovePagamentoListener, which decides what happens next; the adapter itself never adds or
 * removes entries.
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
import br.com.tortavio.dao.FormaPagamentoDAO;
import br.com.tortavio.interfaces.OnRemovePagamentoListener;
import br.com.tortavio.model.FormaPagamento;
import br.com.tortavio.model.lavanderia.NotComp;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class NotCompAdapter
        extends RecyclerView.Adapter {

    /**
     * Read by position in both binding and the remove handler, and must be non-null because
     * getItemCount calls size() directly.
     */
    private List<NotComp> mNotCompList;
    private OnRemovePagamentoListener mListener;
    private NumberFormat mFormat;
    private Context mContext;
    private LayoutInflater mInflater;

    public NotCompAdapter(Context context, List<NotComp> list, OnRemovePagamentoListener listener) {
        super();
        mInflater = LayoutInflater.from(context);
        mNotCompList = list;
        mFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        mListener = listener;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_notcomp, parent, false);
        return new NotCompHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotCompHolder pHolder = (NotCompHolder) holder;
        NotComp mNot = mNotCompList.get(position);
        // The application object supplies the bold typeface used for the method name.
        MobilavApplication mApp = (MobilavApplication) mContext.getApplicationContext();
        // A DAO is opened and closed for each bound row, so each bind reads the current stored
        // payment method.
        FormaPagamentoDAO formaPagamentoDAO = new FormaPagamentoDAO(mContext);
        FormaPagamento formaPagamento = formaPagamentoDAO.carregar(mNot.getCodigoLoja(), mNot.getCodigoFilial(), mNot.getFormaPagamentoRaw());
        formaPagamentoDAO.close();
        // When no method is found both texts are left untouched, including the amount, so the row
        // keeps what it showed before.
        if (formaPagamento != null) {
            pHolder.txtDescricao.setText(WordUtils.capitalizeFully(formaPagamento.getDescricao().trim()));
            pHolder.txtDescricao.setTypeface(mApp.getRobotoBlack());
            pHolder.txtValor.setText(mFormat.format(mNot.getValor()));
        }
    }

    @Override
    public int getItemCount() {
        return mNotCompList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class NotCompHolder extends RecyclerView.ViewHolder {
        TextView txtDescricao;
        TextView txtValor;
        ImageView btnRemover;

        NotCompHolder(View itemView) {
            super(itemView);
            this.txtDescricao = itemView.findViewById(R.id.txtDescricao);
            this.txtValor = itemView.findViewById(R.id.txtValor);
            this.btnRemover = itemView.findViewById(R.id.btnRemover);
            this.btnRemover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the button is clicked, so the entry passed matches
                    // the row even after earlier rows have moved.
                    mListener.onRemovePagamento(mNotCompList.get(getAdapterPosition()));
                }
            });
        }
    }

}
