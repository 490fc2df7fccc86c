/*
 * Lists services as checkable rows, with each service's unit price in the device currency when the
 * store options of the first service allow it. That choice, made once at construction, selects the
 * two-line or one-line row layout, and getView fills the price line only in the two-line case.
 * Services in the selection get a checked box and the pressed background.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.lavanderia.Servico;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class ServicoAdapter
        extends AbstractModelAdapter {

    private boolean exibirValores = true;
    private NumberFormat mFormat;

    public ServicoAdapter(Context context, List<? extends AbstractModel> modelList, List<? extends AbstractModel> selecao) {
        super(context, modelList, selecao);
        mFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // An empty list leaves prices shown. Otherwise the first element must be a Servico, and
        // its store and branch decide for the whole list.
        if (mModelList.size() > 0) {
            Servico servico = (Servico) modelList.get(0);
            exibirValores = OpcaoLancto.imprimeValores(context, servico.getCodigoLoja(), servico.getCodigoFilial());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Servico servico = (Servico) mModelList.get(position);
        if (convertView == null) {
            if (exibirValores)
                convertView = mInflater.inflate(R.layout.row_twoitem_check, parent, false);
            else
                convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        CheckedTextView chkDescricao = convertView.findViewById(android.R.id.text1);
        chkDescricao.setText(WordUtils.capitalizeFully(servico.getDescricao().trim()));
        // text2 is looked up only inside this branch, where the two-line layout was inflated and
        // so contains it.
        if (exibirValores) {
            TextView txtValor = convertView.findViewById(android.R.id.text2);
            txtValor.setText(mFormat.format(servico.getPrecoUnitario()));
        }
        // Matched with contains, so the selection depends on Servico's equals. Both branches reset
        // the check state and background of recycled rows.
        if (mSelecao.contains(servico)) {
            chkDescricao.setChecked(true);
            convertView.setBackgroundResource(R.drawable.row_lancamento_pressed);
        } else {
            chkDescricao.setChecked(false);
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }
}
