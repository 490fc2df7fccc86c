/*
 * Shows the weekday tapes received from the settings screen in a RecyclerView. Selecting an item
 * sends it to WsAtualizarFitaDoDia on a background thread. The activity is both the adapter's
 * selection listener and the web service callback. When a result arrives, list entries with the
 * same weekday are replaced and the list is redrawn on the UI thread.
 */
package br.com.tortavio.view.menu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.FitasAdapter;
import br.com.tortavio.interfaces.OnSelectListener;
import br.com.tortavio.model.FilialBase;
import br.com.tortavio.model.lavanderia.Fita;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lavanderia.WsAtualizarFitaDoDia;

import java.util.ArrayList;
import java.util.List;

public class FitasPorDiaActivity extends AppCompatActivity implements WsInformationEvent,OnSelectListener {

    private ArrayList<Fita> mFitas;
    private FitasAdapter adapter;
    private ViewGroup form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitas);
        setSupportActionBar( findViewById(R.id.toolbar) );
        final ActionBar actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        setTitle(R.string.fitas_por_dia_semana);
        // Reads the list that ConfiguracoesActivity stored under "Fitas" inside the "Bundle"
        // extra. The same list is given to the adapter, so replacing entries in onResult changes
        // what the list shows.
        mFitas = (ArrayList<Fita>) getIntent().getBundleExtra("Bundle").getSerializable("Fitas");

        form = findViewById(R.id.container);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FitasAdapter(this,mFitas,this);
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, goes back.
        onBackPressed();
        return true;
    }

    @Override
    public void onTotalItems(int max) {

    }

    @Override
    public void onCurrentItem(int current) {

    }

    @Override
    public void onStatus(String status) {
        form.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(status);
        builder.show();
    }

    @Override
    public <T> void onResult(List<T> list) {

        // Uses only the first returned tape, so the result is expected to contain at least one
        // item.
        final Fita fita = (Fita)list.get(0);

        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // Replaces every entry whose weekday equals the returned tape's weekday; the
                // adapter is then told to redraw.
                for (int i=0;i<mFitas.size();i++){
                    if (mFitas.get(i).getDiaSemana() == fita.getDiaSemana()){
                        mFitas.set(i,fita);
                    }
                }
                Toast.makeText(FitasPorDiaActivity.this,"Atualizado!",Toast.LENGTH_SHORT).show();
                form.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onError(Exception e, boolean isSocket) {
        form.setVisibility(View.GONE);
        Log.e("FITAS POR DIA DA SEMANA",String.valueOf(e.getLocalizedMessage()));
        createDialog(getString(R.string.erro_conectar_servidor));
    }

    @Override
    public void onConnecting(Class<?> clazz) {

    }

    private void createDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titleDialogRolNaoEncontrado);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override
    public void OnSelect(FilialBase filial) {
        // Items in this list are Fita objects, so the selected FilialBase is cast back to a Fita.
        // A new request thread is started for each selection, and form stays visible until a
        // callback hides it.
        Fita fitaDoDia = (Fita)filial;
        WsAtualizarFitaDoDia atualizarFitaDoDia = new WsAtualizarFitaDoDia(this,this,fitaDoDia);
        WsAccess access = new WsAccess();
        access.addOperation(atualizarFitaDoDia);
        Thread thread = new Thread(access);
        thread.start();
        form.setVisibility(View.VISIBLE);
    }
}
