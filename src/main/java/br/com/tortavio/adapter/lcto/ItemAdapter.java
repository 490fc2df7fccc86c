/*
 * Shows the items of a launch as RecyclerView rows, each with the product description, a quantity,
 * a second measure chosen by the product's control type, a price and a selection checkbox. The
 * constructors decide whether prices are shown from the store options of the first item only, so
 * the list is expected to hold a single store and branch. onCreateViewHolder inflates row_item
 * into an ItemHolder, and onBindViewHolder fills it by position. The holder passes taps and long
 * taps to the two listeners, using the row's adapter position at the moment of the tap.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.interfaces.OnLongClickItem;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.lavanderia.Item;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class ItemAdapter
        extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read by position. getItemCount treats null as empty, but both constructors call size() on
     * it, so it must be non-null.
     */
    private List<Item> mItemList;
    /**
     * Items shown as checked. They are matched with contains, so the match depends on Item's
     * equals. Null means no row is checked.
     */
    private List<Item> selecao;
    private OnClickItem onClickListener;
    private OnLongClickItem onLongClickListener;
    private NumberFormat mFormat;
    /**
     * Starts true, so an empty list leaves prices visible. Otherwise it is taken from the first
     * item's store and branch options.
     */
    private boolean exibirValores = true;
    /**
     * Only the value "S/P" makes the checkbox visible. The first constructor leaves this null.
     */
    private String situacaoRol;

    /**
     * For lists without selection: selecao and situacaoRol stay null, so every checkbox is
     * unchecked and keeps the layout's own visibility.
     */
    public ItemAdapter(Context context, List<Item> itemList, OnClickItem clickItem, OnLongClickItem longClickItem) {
        super();
        this.context = context;
        this.mItemList = itemList;
        this.mFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        this.onClickListener = clickItem;
        this.onLongClickListener = longClickItem;
        if (this.mItemList.size() > 0) {
            Item primeiro = this.mItemList.get(0);
            this.exibirValores = OpcaoLancto.imprimeValores(context, primeiro.getCodigoLoja(), primeiro.getCodigoFilial());
        }
    }

    /**
     * situacaoRanking is stored as situacaoRol. selecao is kept by reference, so later changes to
     * that list appear on the next bind.
     */
    public ItemAdapter(Context context, List<Item> itemList, List<Item> selecao, String situacaoRanking, OnClickItem clickItem, OnLongClickItem longClickItem) {
        super();
        this.context = context;
        this.mItemList = itemList;
        this.onClickListener = clickItem;
        this.onLongClickListener = longClickItem;
        this.selecao = selecao;
        this.situacaoRol = situacaoRanking;
        this.mFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        if (itemList.size() > 0) {
            Item primeiro = itemList.get(0);
            this.exibirValores = OpcaoLancto.imprimeValores(context, primeiro.getCodigoLoja(), primeiro.getCodigoFilial());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = mItemList.get(position);
        final ItemHolder itemHolder = (ItemHolder) holder;
        // When the product cannot be loaded, the holder is left as it was, whether freshly
        // inflated or showing a previous item.
        if (item.getProduto(context) != null) {
            itemHolder.txtDescricao.setText(WordUtils.capitalizeFully(item.getProduto(context).getDescricao().trim()));
            itemHolder.txtTitulo.setVisibility(View.VISIBLE);
            itemHolder.txtCaracte.setVisibility(View.VISIBLE);
            // Weight types show the quantity and the weight in kg. Metre and area types show
            // quantity times the stored weight with two decimals in Brazilian format: 2 pieces
            // with weight 1.5 give "3,00m". Fees clear the quantity and hide both measure views.
            // Any other type shows only the quantity.
            switch (item.getProduto(context).getTipoControle()) {
                case Peso:
                case QDE_PESO:
                    itemHolder.txtQuantidade.setText(String.valueOf(item.getQuantidade()));
                    itemHolder.txtTitulo.setText(R.string.peso);
                    itemHolder.txtCaracte.setText(String.valueOf(item.getPeso()).concat("Kg"));
                    break;
                case Metro: {
                    itemHolder.txtQuantidade.setText(String.valueOf(item.getQuantidade()));
                    itemHolder.txtTitulo.setText(R.string.metros);
                    Locale locale = new Locale("pt", "BR");
                    itemHolder.txtCaracte.setText(String.format(locale, "%.2f", item.getQuantidade() * item.getPeso()).concat("m"));
                    break;
                }
                case MetroQuadrado: {
                    itemHolder.txtQuantidade.setText(String.valueOf(item.getQuantidade()));
                    itemHolder.txtTitulo.setText(R.string.metragem);
                    Locale locale = new Locale("pt", "BR");
                    itemHolder.txtCaracte.setText(String.format(locale, "%.2f", item.getQuantidade() * item.getPeso()).concat("m2"));
                    break;
                }
                case Taxas:
                    itemHolder.txtQuantidade.setText("");
                    itemHolder.txtTitulo.setVisibility(View.GONE);
                    itemHolder.txtCaracte.setVisibility(View.GONE);
                    break;
                default:
                    itemHolder.txtTitulo.setVisibility(View.GONE);
                    itemHolder.txtCaracte.setVisibility(View.GONE);
                    itemHolder.txtQuantidade.setText(String.valueOf(item.getQuantidade()));
            }

            // When shown, the price is the item's final price formatted in the device locale's
            // currency.
            if (!this.exibirValores) {
                itemHolder.txtPreco.setVisibility(View.GONE);
            } else {
                itemHolder.txtPreco.setVisibility(View.VISIBLE);
                itemHolder.txtPreco.setText(mFormat.format(item.getPrecoFinal()));
            }

            // Visibility is only set here for "S/P"; in every other case the checkbox keeps
            // whatever visibility it already has.
            if (this.situacaoRol != null && this.situacaoRol.equals("S/P")) {
                itemHolder.check.setVisibility(View.VISIBLE);
            }
            // Set on every bind, so a recycled holder does not keep the check state of the item it
            // showed before.
            itemHolder.check.setChecked(this.selecao != null && this.selecao.contains(item));
        }

    }

    @Override
    public int getItemCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever its position does.
        return position;
    }

    /**
     * Caches the row's views. Its listeners are attached once and read getAdapterPosition when
     * clicked, so they refer to the item the holder shows at that time.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView txtQuantidade;
        TextView txtDescricao;
        TextView txtPreco;
        TextView txtTitulo;
        TextView txtCaracte;
        CheckBox check;

        ItemHolder(View itemView) {
            super(itemView);
            this.txtQuantidade = itemView.findViewById(R.id.txtQuantidade);
            this.txtDescricao = itemView.findViewById(R.id.txtDescricao);
            this.txtPreco = itemView.findViewById(R.id.txtPreco);
            this.txtTitulo = itemView.findViewById(R.id.txtTitulo);
            this.txtCaracte = itemView.findViewById(R.id.txtCarac);
            this.check = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClickItem(getAdapterPosition());

                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no plain click is delivered after
                    // it.
                    onLongClickListener.onLonClickItem(getAdapterPosition());
                    return true;
                }
            });
        }

    }

}
