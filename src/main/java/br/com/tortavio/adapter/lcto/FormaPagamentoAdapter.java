/*
 * Shows payment methods as single-line text rows with the platform's simple_list_item_1 layout,
 * without check marks or selection state.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.FormaPagamento;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class FormaPagamentoAdapter extends AbstractModelAdapter {

    public FormaPagamentoAdapter(Context context, List<? extends AbstractModel> lstFormas, List<? extends AbstractModel> selecao) {
        super(context, lstFormas, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every entry must be a FormaPagamento for this cast to succeed.
        FormaPagamento item = (FormaPagamento) mModelList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);

        // The description is trimmed and capitalized word by word, so "CARTAO credito" shows as
        // "Cartao Credito".
        textView.setText(WordUtils.capitalizeFully(item.getDescricao().trim()));
        return convertView;
    }
}
