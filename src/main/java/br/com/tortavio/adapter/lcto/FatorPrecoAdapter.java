/*
 * Presents price factors as checkable rows, so the user can see which factors are in the current
 * selection list.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import br.com.tortavio.R;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.lavanderia.FatorPreco;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class FatorPrecoAdapter extends AbstractModelAdapter {

    public FatorPrecoAdapter(Context context, List<? extends AbstractModel> factors, List<? extends AbstractModel> selecao) {
        super(context, factors, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list must hold FatorPreco objects; any other model type fails this cast.
        FatorPreco item = (FatorPreco) mModelList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        CheckedTextView textView = convertView.findViewById(android.R.id.text1);
        // The text is the description, trimmed and recapitalized, so "DESCONTO fixo" becomes
        // "Desconto Fixo".
        textView.setText(WordUtils.capitalizeFully(item.getDescricao().trim()));

        // Checked rows also get the pressed background. Unchecked rows reset both, since
        // convertView may come from a previously checked item.
        if (mSelecao.contains(item)) {
            textView.setChecked(true);
            convertView.setBackgroundResource(R.drawable.row_lancamento_pressed);
        } else {
            textView.setChecked(false);
            convertView.setBackgroundResource(0);
        }

        return convertView;
    }
}
