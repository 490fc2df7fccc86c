/*
 * Lists pending rols in a RecyclerView through RolsPagamentoAdapter and moves on to
 * PagamentoRolsPendentesFragment when the user picks one. setLists must be called before
 * onActivityCreated, because that is when the adapter receives the rols list. The selecao list is
 * shared by reference with the adapter, and it is posted on EventBus as a RolsEvent when state is
 * saved. Tapping a row replaces this fragment with a payment screen for that rol and keeps this
 * list on the back stack.
 */
package br.com.tortavio.view.lancamento;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.adapter.RolsPagamentoAdapter;
import br.com.tortavio.event.RolsEvent;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.model.lavanderia.Rol;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RolsPendentesFragment extends Fragment implements OnClickItem, View.OnClickListener {

    private RolsPagamentoAdapter adapter;

    private ArrayList<Rol> rols;
    /**
     * Rols the user has marked, held in the same list object the adapter works on. It is created
     * empty in onActivityCreated when setLists passed null.
     */
    private ArrayList<Rol> selecao;
    private MenuItem item;
    private FloatingActionButton btnPagar;
    private TextView txtTotal;

    /**
     * Stores the caller's lists as given, without copying them, so changes made here or in the
     * adapter are visible to the caller.
     */
    public void setLists(ArrayList<Rol> rols, ArrayList<Rol> selecao) {
        this.rols = rols;
        this.selecao = selecao;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        return inflater.inflate(R.layout.fragment_rols_pendentes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Selecione um Rol");

        // The list is found through the activity rather than this fragment's own view. This works
        // because the inflated layout is attached by the time onActivityCreated runs.
        RecyclerView lstRols = getActivity().findViewById(R.id.lstRols);
        lstRols.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (selecao == null)
            selecao = new ArrayList<>();
        adapter = new RolsPagamentoAdapter(getActivity(), rols, selecao, this);
        lstRols.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_nav_main, menu);
        item = menu.getItem(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selection is not written into outState. It is handed to EventBus subscribers
        // instead, and the event is posted before the superclass saves its state.
        EventBus.getDefault().post(new RolsEvent(selecao));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClickItem(int position) {
        // The position comes from the adapter, so it indexes the same rols list. The row is
        // redrawn before navigating so that any change in its state shows when the user comes
        // back.
        Rol mRol = rols.get(position);
        adapter.notifyItemChanged(position);
        if (mRol != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            PagamentoRolsPendentesFragment f = new PagamentoRolsPendentesFragment();
            f.setRols(mRol);
            // The back stack entry is named after this class, so back returns to the list.
            ft.addToBackStack(RolsPendentesFragment.class.getSimpleName());
            ft.replace(R.id.fragment, f, PagamentoRolsPendentesFragment.class.getSimpleName());
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnPagar.getId()){
            // With nothing selected, the pay button does nothing. The payment fragment opened here
            // gets no single rol, unlike the one opened in onClickItem.
            if (selecao.size() > 0) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                PagamentoRolsPendentesFragment f = new PagamentoRolsPendentesFragment();
                ft.addToBackStack(RolsPendentesFragment.class.getSimpleName());
                ft.replace(R.id.fragment, f, PagamentoRolsPendentesFragment.class.getSimpleName());
                ft.commit();
            }
        }
    }

}
