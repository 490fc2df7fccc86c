/*
 * Lists brand entries from AbstractModelAdapter as checkable rows. Entries contained in the
 * selection list get a checked box and the pressed background.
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

public class MarcaAdapter
        extends AbstractModelAdapter {

    public MarcaAdapter(Context context, List<? extends AbstractModel> modelList, List<? extends AbstractModel> selecao) {
        super(context, modelList, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reset in both branches below, so check state and background always
        // match the current entry. Background id 0 removes any background. The description is
        // trimmed and then capitalized word by word: "  LAVAGEM SECA " becomes "Lavagem Seca".
        AbstractModel tipoEntrada = mModelList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        CheckedTextView chkDescricao = convertView.findViewById(android.R.id.text1);
        chkDescricao.setText(WordUtils.capitalizeFully(tipoEntrada.getDescricao().trim()));
        if (mSelecao.contains(tipoEntrada)) {
            chkDescricao.setChecked(true);
            convertView.setBackgroundResource(R.drawable.row_lancamento_pressed);
        } else {
            chkDescricao.setChecked(false);
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }

}
