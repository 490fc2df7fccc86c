/*
 * Lists defects as checkable rows, ticking and highlighting those contained in the selection list
 * given to the constructor.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import br.com.tortavio.R;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.lavanderia.Defeito;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class DefeitoAdapter extends AbstractModelAdapter {

    public DefeitoAdapter(Context context, List<? extends AbstractModel> lstDefeito, List<? extends AbstractModel> selecao) {
        super(context, lstDefeito, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Defeito item = (Defeito) mModelList.get(position);
        // A new row is inflated only when no recycled view is offered; otherwise the old row is
        // rewritten in full below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        final CheckedTextView textView = convertView.findViewById(android.R.id.text1);

        // Leading and trailing spaces are removed before capitalizing, so " rasgo NA manga" reads
        // "Rasgo Na Manga".
        textView.setText(WordUtils.capitalizeFully(item.getDescricao().trim()));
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
