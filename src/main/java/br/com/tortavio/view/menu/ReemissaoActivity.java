package br.com.tortavio.view.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.tortavio.R;
import br.com.tortavio.adapter.ListaRolAdapter;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Rol;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists rols already sent by every branch; tapping one reopens its stored print text for reissue.
 */
public class ReemissaoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private List<Rol> rols = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_rols);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        ListView listaRols = findViewById(R.id.lista_rols);
        ArrayList<Filial> filiais;
        FilialDAO filialDao = new FilialDAO(this);
        filiais = filialDao.listar();
        // The branch DAO is closed before the rol DAO is opened.
        filialDao.close();

        RolDAO dao = new RolDAO(this);
        // Rols are gathered branch by branch, so the list follows the order of the branches.
        for(Filial filial : filiais){
            rols.addAll(dao.getEnviadosPor(filial));
        }
        dao.close();

        ListaRolAdapter adapter = new ListaRolAdapter(this, (ArrayList)rols, true);
        listaRols.setAdapter(adapter);
        listaRols.setOnItemClickListener(this);

        setTitle(R.string.reemisao_de_rols);
    }

    /**
     * <p>Must be capable to go up.</p>
     * @param item - O ítem clicado.
     * @return <code>true</code>.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        // Every menu item closes the screen and is reported as handled.
        return true;
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes rols directly, so the adapter must keep the same order and
        // have no header rows.
        Rol rol = rols.get(position);

        Intent it = new Intent();
        it.putExtra("rol", rol);
        // The "rol" and "reeimpressao" keys must match what InformacoesActivity reads. true makes
        // it show the saved print text.
        it.putExtra("reeimpressao", true);
        it.setClass(this, InformacoesActivity.class);
        startActivity(it);
    }

}
