/*
 * Feeds an expandable RecyclerView where each parent row is a lavanderia Item and its children are
 * ServicoItem entries. Parent rows show the product description, the quantity and, depending on
 * the product's control type, a weight or a measured length or area. Child rows show the service
 * description. Whether prices appear is decided once in the constructor and applies to parent and
 * child rows alike.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnLongClickItem;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Servico;
import br.com.tortavio.model.lavanderia.ServicoItem;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentObject;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class ExpandableItemAdapter extends ExpandableRecyclerAdapter<ParentItemViewHolder, ChildItemViewHolder> {

    private LayoutInflater inflater;
    private OnLongClickItem longClickItem;
    private NumberFormat mFormat;
    private boolean exibirValores;

    public ExpandableItemAdapter(Context context, List<ParentObject> response, OnLongClickItem longClickItem) {
        super(context, response);
        inflater = LayoutInflater.from(context);
        this.longClickItem = longClickItem;
        // Prices use the device's default-locale currency format.
        mFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // Price visibility comes from the first item's store and branch via
        // OpcaoLancto.imprimeValores. An empty list leaves exibirValores false, so prices stay
        // hidden.
        if (response.size() > 0) {
            Item item = (Item) response.get(0);
            exibirValores = OpcaoLancto.imprimeValores(context, item.getCodigoLoja(), item.getCodigoFilial());
        }
    }

    @Override
    public ParentItemViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = inflater.inflate(R.layout.row_item, parentViewGroup, false);
        // Each parent holder receives the long-click callback.
        return new ParentItemViewHolder(view, longClickItem);
    }

    @Override
    public ChildItemViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View service = inflater.inflate(R.layout.group_item_checkout, childViewGroup, false);
        return new ChildItemViewHolder(service);
    }

    @Override
    public void onBindParentViewHolder(ParentItemViewHolder parentViewHolder, int position, Object item) {
        Item product = (Item) item;
        if (product.getProduto(mContext) != null) {
            parentViewHolder.txtDescricao.setText(WordUtils.capitalizeFully(product.getProduto(mContext).getDescricao().trim()));
            // Both labels are made visible before the switch because recycled holders may have had
            // them hidden; cases that need no measurement hide them again.
            parentViewHolder.txtTitulo.setVisibility(View.VISIBLE);
            parentViewHolder.txtCaracte.setVisibility(View.VISIBLE);
            // The default label sits between cases but still catches only control types not
            // listed, showing the quantity alone.
            switch (product.getProduto(mContext).getTipoControle()) {
                case Taxas:
                    parentViewHolder.txtQuantidade.setText("");
                    parentViewHolder.txtTitulo.setVisibility(View.GONE);
                    parentViewHolder.txtCaracte.setVisibility(View.GONE);
                    break;
                default:
                    parentViewHolder.txtTitulo.setVisibility(View.GONE);
                    parentViewHolder.txtCaracte.setVisibility(View.GONE);
                    parentViewHolder.txtQuantidade.setText(String.valueOf(product.getQuantidade()));
                    break;
                case QDE_PESO:
                case Peso:
                    parentViewHolder.txtQuantidade.setText(String.valueOf(product.getQuantidade()));
                    parentViewHolder.txtTitulo.setText(R.string.peso);
                    // The weight goes through String.valueOf, so it keeps a dot: a weight of 2.5
                    // reads "2.5Kg".
                    parentViewHolder.txtCaracte.setText(String.valueOf(product.getPeso()).concat("Kg"));
                    break;
                case Metro:
                    parentViewHolder.txtQuantidade.setText(String.valueOf(product.getQuantidade()));
                    parentViewHolder.txtTitulo.setText(R.string.metros);
                    // The length is quantity times peso in Brazilian format, so 3 pieces at 1.5
                    // give "4,50m".
                    String metros = String.format(new Locale("pt", "BR"), "%.2f", product.getQuantidade() * product.getPeso());
                    parentViewHolder.txtCaracte.setText(metros.concat("m"));
                    break;
                case MetroQuadrado:
                    parentViewHolder.txtQuantidade.setText(String.valueOf(product.getQuantidade()));
                    parentViewHolder.txtTitulo.setText(R.string.metragem);
                    // The area uses the same product with the "m2" suffix, so 2 × 1.25 shows
                    // "2,50m2".
                    String metrosQuadrados = String.format(new Locale("pt", "BR"), "%.2f", product.getQuantidade() * product.getPeso());
                    parentViewHolder.txtCaracte.setText(metrosQuadrados.concat("m2"));
                    break;
            }

            // Both branches set visibility, so a recycled row does not keep the wrong price state.
            if (exibirValores) {
                parentViewHolder.txtPreco.setVisibility(View.VISIBLE);
                parentViewHolder.txtPreco.setText(mFormat.format(product.getPrecoFinal()));
            } else {
                parentViewHolder.txtPreco.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindChildViewHolder(ChildItemViewHolder childViewHolder, int position, Object item) {
        ServicoItem service = (ServicoItem) item;
        // The service may be missing. The description is then left as it was, while the price line
        // below is still applied.
        Servico srvc = service.getServico(mContext);
        if (srvc != null) {
            childViewHolder.txtDescricao.setText(WordUtils.capitalizeFully(srvc.getDescricao()));
        }

        if (exibirValores) {
            childViewHolder.txtPreco.setVisibility(View.VISIBLE);
            childViewHolder.txtPreco.setText(mFormat.format(service.getPrecoFinal()));
        } else {
            childViewHolder.txtPreco.setVisibility(View.GONE);
        }
    }
}
