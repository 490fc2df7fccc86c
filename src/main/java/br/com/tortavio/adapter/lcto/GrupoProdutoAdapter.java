/*
 * Renders product groups as checkable rows, marking each group found in the selection list with a
 * tick and a highlighted background.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import br.com.tortavio.R;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.lavanderia.GrupoProduto;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class GrupoProdutoAdapter extends AbstractModelAdapter {

    public GrupoProdutoAdapter(Context context, List<? extends AbstractModel> lstGrupoProduto, List<? extends AbstractModel> selecao) {
        super(context, lstGrupoProduto, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrupoProduto item = (GrupoProduto) mModelList.get(position);
        // Rows from row_item_check are inflated only when nothing can be recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        CheckedTextView textView = convertView.findViewById(android.R.id.text1);
        // The text is trimmed and fully capitalized, so "  CAMA mesa e banho" gives "Cama Mesa E
        // Banho".
        textView.setText(WordUtils.capitalizeFully(item.getDescricao().trim()));

        // The state is rewritten in both branches because a reused row may still show another
        // group's tick or background.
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
