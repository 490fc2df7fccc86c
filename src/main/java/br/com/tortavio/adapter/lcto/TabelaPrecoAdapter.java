/*
 * Lists price tables as checkable one-line rows with the capitalized description. A table is
 * checked and highlighted when it is in the selection list held by AbstractModelAdapter.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import br.com.tortavio.R;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.lavanderia.TabelaPreco;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class TabelaPrecoAdapter
        extends AbstractModelAdapter {

    public TabelaPrecoAdapter(Context context, List<? extends AbstractModel> modelList, List<? extends AbstractModel> selecao) {
        super(context, modelList, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires every model to be a TabelaPreco. The two branches below both reset the
        // check and background, so recycled rows always match the current table.
        TabelaPreco tabelaPreco = (TabelaPreco) mModelList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        CheckedTextView chkDescricao = convertView.findViewById(android.R.id.text1);
        chkDescricao.setText(WordUtils.capitalizeFully(tabelaPreco.getDescricao().trim()));
        if (mSelecao.contains(tabelaPreco)) {
            chkDescricao.setChecked(true);
            convertView.setBackgroundResource(R.drawable.row_lancamento_pressed);
        } else {
            chkDescricao.setChecked(false);
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }
}
