/*
 * Lists entry types as checkable one-line rows. Any AbstractModel works because only its
 * description is read; entries in the selection get a checked box and the pressed background.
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

public class TipoEntradaAdapter
        extends AbstractModelAdapter {

    public TipoEntradaAdapter(Context context, List<? extends AbstractModel> modelList, List<? extends AbstractModel> selecao) {
        super(context, modelList, selecao);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractModel tipoEntrada = mModelList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        CheckedTextView chkDescricao = convertView.findViewById(android.R.id.text1);
        // Trimmed, then capitalized word by word, so "  ENTRADA BALCAO " shows as "Entrada
        // Balcao". A null description throws here.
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
