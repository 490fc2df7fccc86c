/*
 * Lists branches in the platform's two-line list item, with the name on the first line and the
 * address on the second. Unlike the checkable adapters, it ignores the selection list and shows no
 * check state.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.Filial;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class FilialAdapter extends AbstractModelAdapter {

    public FilialAdapter(Context context, List<? extends AbstractModel> lstFiliais, List<? extends AbstractModel> selecao) {
        super(context, lstFiliais, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Filial item = (Filial) mModelList.get(position);
        // Recycled rows keep their two text views, so only their text is replaced.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        TextView textView2 = convertView.findViewById(android.R.id.text2);

        // Both lines are trimmed and capitalized word by word.
        textView.setText(WordUtils.capitalizeFully(item.getNome().trim()));
        textView2.setText(WordUtils.capitalizeFully(item.getEndereco().trim()));

        return convertView;
    }
}
