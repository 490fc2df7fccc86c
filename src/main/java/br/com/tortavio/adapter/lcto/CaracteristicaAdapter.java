/*
 * Draws each characteristic as a checkable row whose tick and highlighted background follow
 * membership in the selection list.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import br.com.tortavio.R;
import br.com.tortavio.model.AbstractModel;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class CaracteristicaAdapter extends AbstractModelAdapter {

    public CaracteristicaAdapter(Context context, List<? extends AbstractModel> lstCaracteristica, List<? extends AbstractModel> selecao) {
        super(context, lstCaracteristica, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are used as plain AbstractModel, so any model with getDescricao can be listed
        // without a cast.
        final AbstractModel item = mModelList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        final CheckedTextView textView = convertView.findViewById(android.R.id.text1);

        // The description is trimmed, then capitalized word by word, so "  gola ALTA " shows as
        // "Gola Alta".
        textView.setText(WordUtils.capitalizeFully(item.getDescricao().trim()));
        // Both branches set the check and the background because a recycled row may still carry
        // the previous item's state; resource 0 removes the highlight.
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
