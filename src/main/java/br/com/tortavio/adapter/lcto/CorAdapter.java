/*
 * Shows colours as checkable rows; an entry present in the selection list gets a tick and the
 * pressed-row background.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import br.com.tortavio.R;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.lavanderia.Cor;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class CorAdapter extends AbstractModelAdapter {

    public CorAdapter(Context context, List<? extends AbstractModel> lstCor, List<? extends AbstractModel> selecao) {
        super(context, lstCor, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each list entry must be a Cor, or this cast throws ClassCastException.
        final Cor item = (Cor) mModelList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        final CheckedTextView textView = convertView.findViewById(android.R.id.text1);

        // The text is trimmed and fully capitalized, so "  AZUL marinho" becomes "Azul Marinho".
        textView.setText(WordUtils.capitalizeFully(item.getDescricao().trim()));
        // Selection is tested with contains, so it depends on how the model defines equals; the
        // else branch clears state left on a recycled row.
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
