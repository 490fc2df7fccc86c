/*
 * Lists products as checkable rows. When the store options of the first product allow prices, rows
 * use a two-line layout with the product value in the device currency; otherwise they use a
 * one-line layout. The choice is fixed at construction, so every row of one adapter shares the
 * same layout, and selected products get a checked box and the pressed background.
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
import br.com.tortavio.model.lavanderia.Produto;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class ProdutoAdapter
        extends AbstractModelAdapter {

    private boolean exibirValores = true;
    private NumberFormat mFormat;

    public ProdutoAdapter(Context context, List<? extends AbstractModel> modelList, List<? extends AbstractModel> selecao) {
        super(context, modelList, selecao);
        mFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // An empty list keeps prices shown. The list must be non-null, and its first element must
        // be a Produto.
        if (modelList.size() > 0) {
            Produto produto = (Produto) modelList.get(0);
            exibirValores = OpcaoLancto.imprimeValores(context, produto.getCodigoLoja(), produto.getCodigoFilial());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Produto produto = (Produto) mModelList.get(position);
        if (convertView == null) {
            if (exibirValores)
                convertView = mInflater.inflate(R.layout.row_twoitem_check, parent, false);
            else
                convertView = mInflater.inflate(R.layout.row_item_check, parent, false);
        }
        CheckedTextView chkDescricao = convertView.findViewById(android.R.id.text1);
        // text2 is only used when prices are shown, which is exactly the case where the two-line
        // layout was inflated. Recycled views always come from this same adapter.
        TextView txtValor = convertView.findViewById(android.R.id.text2);
        chkDescricao.setText(WordUtils.capitalizeFully(produto.getDescricao().trim()));
        if (exibirValores)
            txtValor.setText(mFormat.format(produto.getValor()));
        // Matched with contains, so the selection depends on Produto's equals. Both branches reset
        // the look of recycled rows.
        if (mSelecao.contains(produto)) {
            chkDescricao.setChecked(true);
            convertView.setBackgroundResource(R.drawable.row_lancamento_pressed);
        } else {
            chkDescricao.setChecked(false);
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }

}
