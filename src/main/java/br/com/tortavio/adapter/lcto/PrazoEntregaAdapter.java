/*
 * Lists delivery deadlines as checkable rows with the description and the delivery date, formatted
 * with a short-date pattern from resources. At construction, entries whose date falls on Saturday
 * or Sunday are removed from the given list when the store options of the first deadline say to
 * disregard those days. getView then draws whatever remains, checked and highlighted when the
 * entry is in the selection list.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.lavanderia.PrazoEntrega;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class PrazoEntregaAdapter
        extends AbstractModelAdapter {

    /**
     * Built once from the localized pattern and the default locale, then reused for every row.
     */
    private SimpleDateFormat dateFormat;

    public PrazoEntregaAdapter(Context context, List<? extends AbstractModel> modelList, List<? extends AbstractModel> selecao) {
        super(context, modelList, selecao);
        dateFormat = new SimpleDateFormat(context.getString(R.string.pattern_short_date_text), Locale.getDefault());
        verificaPrazo(modelList);
    }

    /**
     * Removes entries from modelList in place, so the caller's list changes too. Store and branch
     * come from the first element alone.
     */
    private void verificaPrazo(List<? extends AbstractModel> modelList) {
        if (modelList != null && modelList.size() > 0) {
            PrazoEntrega prazo = (PrazoEntrega) modelList.get(0);
            if (OpcaoLancto.desconsideraSabado(context, prazo.getCodigoLoja(), prazo.getCodigoFilial())) {
                // The index steps back after each removal so the element that shifts into the
                // freed slot is also tested. With Sat, Sat, Mon, removing index 0 moves the second
                // Sat to index 0, and l-- makes the next pass test it.
                for (int l = 0; l < modelList.size(); l++) {
                    if (ajustaData((PrazoEntrega) modelList.get(l), Calendar.SATURDAY)) {
                        modelList.remove(l);
                        l--;
                    }
                }
            }
            // The Sunday pass runs separately after the Saturday one. If the Saturday pass emptied
            // the list, this loop simply runs zero times.
            if (OpcaoLancto.desconsideraDomingo(context, prazo.getCodigoLoja(), prazo.getCodigoFilial())) {
                for (int m = 0; m < modelList.size(); m++) {
                    if (ajustaData((PrazoEntrega) modelList.get(m), Calendar.SUNDAY)) {
                        modelList.remove(m);
                        m--;
                    }
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrazoEntrega prazoEntrega = (PrazoEntrega) mModelList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_twoitem_check, parent, false);
        }
        CheckedTextView chkDescricao = convertView.findViewById(android.R.id.text1);
        chkDescricao.setText(WordUtils.capitalizeFully(prazoEntrega.getDescricao().trim()));
        TextView txtData = convertView.findViewById(android.R.id.text2);
        // Each entry needs a delivery date for this line to format.
        txtData.setText(dateFormat.format(prazoEntrega.getDataEntrega()));
        if (mSelecao.contains(prazoEntrega)) {
            chkDescricao.setChecked(true);
            convertView.setBackgroundResource(R.drawable.row_lancamento_pressed);
        } else {
            chkDescricao.setChecked(false);
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }

    /**
     * Returns true when the delivery date's weekday, in the default time zone, equals dia, a
     * Calendar weekday constant such as Calendar.SATURDAY.
     */
    private boolean ajustaData(PrazoEntrega entrega, int dia) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(entrega.getDataEntrega());
        return calendar.get(Calendar.DAY_OF_WEEK) == dia;
    }
}
