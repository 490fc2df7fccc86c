/*
 * Renders each flexible-type model of the inherited list as a checkable row, showing its trimmed
 * description in capitalized form. A row is checked and gets the pressed background only when the
 * inherited selection list contains that model, so membership in the selection drives both the
 * check mark and the highlight.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import br.com.tortavio.R;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.lavanderia.TipoFlexivel;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class TipoFlexivelAdapter extends AbstractModelAdapter {

    public TipoFlexivelAdapter(Context context, List<? extends AbstractModel> modelList, List<? extends AbstractModel> selecao) {
        super(context, modelList, selecao);
    }

    @Override
    public View getView(int posicao, View convertView, ViewGroup viewGroup) {

        TipoFlexivel tf = (TipoFlexivel) this.mModelList.get(posicao);

        // Rows are recycled, so inflation happens only when the list has no old view to hand back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_check, viewGroup, false);
        }

        CheckedTextView text1 = convertView.findViewById(android.R.id.text1);
        text1.setText(WordUtils.capitalizeFully(tf.getDescricao().trim()));

        if (mSelecao.contains(tf)) {
            text1.setChecked(true);
            convertView.setBackgroundResource(R.drawable.row_lancamento_pressed);
        } else {
            text1.setChecked(false);
            // Resource 0 clears the pressed drawable that a recycled row may still carry from a
            // selected item.
            convertView.setBackgroundResource(0);
        }

        return convertView;

    }
}
