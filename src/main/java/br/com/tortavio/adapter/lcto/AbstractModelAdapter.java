/*
 * Base for list adapters over AbstractModel rows. It holds the displayed list, a selection list
 * that subclasses consult when drawing rows, and a lazily built filter, and leaves only getView to
 * each subclass. The list passed in is kept by reference, and that same object is handed to the
 * filter and refilled by setModelList.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import br.com.tortavio.misc.AbstractModelFilter;
import br.com.tortavio.model.AbstractModel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModelAdapter extends BaseAdapter implements Filterable {

    protected List<AbstractModel> mModelList;
    protected List<AbstractModel> mSelecao;
    protected Context context;
    protected LayoutInflater mInflater;
    private Filter mFilter;

    public AbstractModelAdapter(Context context, List<? extends AbstractModel> models, List<? extends AbstractModel> selecao) {
        this.context = context;
        this.mModelList = (List<AbstractModel>) models;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null selection becomes an empty list, so subclasses can call mSelecao.contains without
        // a null check.
        if (selecao == null) {
            mSelecao = new ArrayList<>();
        } else {
            mSelecao = (List<AbstractModel>) selecao;
        }
    }

    /**
     * Replaces the contents in place rather than the reference. It does not notify observers, so
     * callers refresh the view themselves.
     */
    public void setModelList(List<? extends AbstractModel> models) {
        mModelList.clear();
        mModelList.addAll(models);
    }

    @Override
    public int getCount() {
        return mModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mModelList.get(position);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            //instanciamos nosso filtro
            mFilter = new AbstractModelFilter(mModelList, this);
        }
        return mFilter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
