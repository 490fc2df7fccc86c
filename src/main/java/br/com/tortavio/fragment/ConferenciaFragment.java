/*
 * Shows RolConferencia items in a RecyclerView grouped by Filial. Callers must pass the items and
 * selection through populaLista and the listener through setSelectListener before
 * onActivityCreated, where the adapter is built from them. There the branches are loaded from
 * FilialDAO, and each item whose filial and store codes match a branch is added under it.
 */
package br.com.tortavio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.tortavio.R;
import br.com.tortavio.adapter.ConferenciaAdapter;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.interfaces.OnSelectListener;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.RolConferencia;

import java.util.List;

public class ConferenciaFragment extends Fragment {

    private ConferenciaAdapter mAdapter;

    /**
     * Selection handed to the adapter; mRols holds all items to be placed under the branches.
     */
    private List<RolConferencia> mSelecao;
    private List<RolConferencia> mRols;
    private List<Filial> filials;

    public RecyclerView list;
    private View view;
    private OnSelectListener selectListener;

    public void populaLista(List<RolConferencia> rols, List<RolConferencia> selecao) {
        this.mRols = rols;
        this.mSelecao = selecao;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.conferencia_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view is assigned in onCreateView, which runs before onActivityCreated, so it is set by
        // this point.
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new ConferenciaAdapter(getContext(), mSelecao, selectListener);

        FilialDAO filialDAO = new FilialDAO(getContext());
        filials = filialDAO.listar();
        filialDAO.close();

        separaListaComDivisor();
        list.setAdapter(mAdapter);
    }

    private void separaListaComDivisor() {
        // With no items supplied, the adapter stays empty and no header rows are added either.
        if (mRols != null) {
            for (Filial filial : filials) {
                // With one branch, items are listed without a header; with two or more, each
                // branch's items follow a header row carrying that branch.
                if(filials.size() > 1) {
                    RolConferencia header = new RolConferencia();
                    header.setFilial(filial);
                    mAdapter.addSection(header);
                }

                for (RolConferencia itemNew : mRols) {
                    // Both filial code and store code must match, so an item whose codes match no
                    // listed branch is never shown.
                    if (itemNew.getCodigoFilial().equals(filial.getCodigoFilial()) &&
                            itemNew.getCodigoLoja().equals(filial.getCodigoLoja())) {

                        mAdapter.addItem(itemNew);
                    }
                }
            }
        }
    }

}
