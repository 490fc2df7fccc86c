/*
 * Loads a customer's open rols from a web service on a background thread and shows them in a
 * RolsPendentesFragment. It keeps the loaded list and the user's selection across configuration
 * changes. onCreate either starts the query through preparaConsulta or restores both lists from
 * the map that onRetainCustomNonConfigurationInstance returned. The service answers through the
 * WsInformationEvent callbacks: onResult builds the fragment on the UI thread, while onStatus and
 * onError hide the progress views and show a dialog. While the activity is started it is
 * registered on the EventBus, and each RolsEvent replaces the selection list.
 */
package br.com.tortavio.view.lancamento;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.tortavio.R;
import br.com.tortavio.event.RolsEvent;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lavanderia.WsRolsEmAbertoCompleto;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PagaVariosActivity extends AppCompatActivity implements WsInformationEvent {

	private static String TAG = "RolEmAbertoCompleto";
	private FragmentManager manager;
	private RolsPendentesFragment rolsPendentesFragment;
	private ProgressBar progress;
	private RelativeLayout form;
	/**
	 * Worker thread running the WsAccess query; onError interrupts it.
	 */
	private Thread consulta;

	/**
	 * List delivered by onResult, handed to the fragment through setLists and retained across
	 * configuration changes.
	 */
	private ArrayList<Rol> rols;

	/**
	 * Starts empty for each new result and is replaced by every RolsEvent; retained together with
	 * rols.
	 */
	private ArrayList<Rol> selecao;

	/**
	 * Registration here and unregistration in onStop mean RolsEvent is received only while the
	 * activity is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagamento);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		progress = findViewById(R.id.progress);
		form = findViewById(R.id.form);
		
		manager = getSupportFragmentManager();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		Intent intent = getIntent();
		Cliente cliente = (Cliente) intent.getSerializableExtra("cliente");
		
		// The query runs on a fresh start or when no lists were retained. After a configuration
		// change, the map from onRetainCustomNonConfigurationInstance restores the lists instead of
		// querying again. The "cliente" extra is required on the query path.
		if (savedInstanceState == null && getLastCustomNonConfigurationInstance() == null)
			preparaConsulta(cliente.getCodigoLoja(), cliente.getCodigoFilial(), cliente.getCodigo());
		
		else {
			HashMap<String, ArrayList<?>> map = (HashMap<String, ArrayList<?>>) getLastCustomNonConfigurationInstance();
			// The map is null when the activity is rebuilt from saved state without a retained
			// instance. In that case the query runs again.
			if (map != null) {
				rols = (ArrayList<Rol>) map.get("rols");
				selecao = (ArrayList<Rol>) map.get("selecao");
				// Fragments are looked up by the simple-class-name tag used in onResult, and the
				// reattached list fragment gets the restored lists.
				rolsPendentesFragment = (RolsPendentesFragment) manager.findFragmentByTag(RolsPendentesFragment.class.getSimpleName());
				PagamentoRolsPendentesFragment pagamentoRolPendenteFragment = (PagamentoRolsPendentesFragment) manager.findFragmentByTag(PagamentoRolsPendentesFragment.class.getSimpleName());
				if (rolsPendentesFragment != null)
					rolsPendentesFragment.setLists(rols, selecao);
			}
			// rols is still null when no map was retained, or when the map held no list yet, for
			// example after a rotation before onResult ran; both cases query again.
			if (rols == null)
				preparaConsulta(cliente.getCodigoLoja(), cliente.getCodigoFilial(), cliente.getCodigo());
		}
		
	}
	
	@Subscribe
    public void onReceiveEvent(RolsEvent event){
		// The event's list replaces the selection as a whole; nothing is merged.
		selecao = event.getRols();
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (manager.findFragmentByTag(RolsPendentesFragment.class.getSimpleName()) != null)
			manager.getFragment(savedInstanceState, RolsPendentesFragment.class.getSimpleName());
		else if (manager.findFragmentByTag(PagamentoRolsPendentesFragment.class.getSimpleName()) != null)
			manager.getFragment(savedInstanceState, PagamentoRolsPendentesFragment.class.getSimpleName());
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Keys "rols" and "selecao" are the ones onCreate reads back; the values are null if no
		// result has arrived yet.
		HashMap<String, ArrayList<?>> map = new HashMap<String, ArrayList<?>>();
		map.put("rols", rols);
		map.put("selecao", selecao);
		return map;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		// The Up arrow acts like Back.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return false;
	}
	
	private void preparaConsulta(String codigoLoja, String codigoFilial, String codigoCliente) {
		// This activity is both the context and the listener of a single-operation WsAccess. The
		// form and progress views stay visible until a callback hides them.
		WsRolsEmAbertoCompleto wsRolsEmAberto = new WsRolsEmAbertoCompleto(this, this, codigoLoja, codigoFilial, codigoCliente);
		WsAccess wsAccess = new WsAccess();
		wsAccess.addOperation(wsRolsEmAberto);
		consulta = new Thread(wsAccess);
		consulta.start();
		form.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
	}
	

	@Override
	public void onStatus(String status) {
		// Oculta progress realizando o download com erro
		form.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(status);
		// The dialog is only shown while the activity is not finishing, so no window is attached
		// to an activity being torn down.
		if (!isFinishing()) {
			builder.show();
		}
	}

	@Override
	public <T> void onResult(final List<T> lista) {
		// The fragment transaction and view changes are posted to the UI thread. The generic list
		// is cast to ArrayList<Rol>.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				rols = (ArrayList<Rol>) lista;
				rolsPendentesFragment = new RolsPendentesFragment();
				// Each new result starts with an empty selection.
				selecao = new ArrayList<>();
				rolsPendentesFragment.setLists(rols, selecao);
				FragmentTransaction ft = manager.beginTransaction();
				ft.replace(R.id.fragment, rolsPendentesFragment, RolsPendentesFragment.class.getSimpleName());
				// commitAllowingStateLoss lets a result that arrives after the state was saved
				// still commit, at the cost of the transaction not being part of that saved state.
				ft.commitAllowingStateLoss();
				form.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onError(Exception e, boolean erroJson) {
		// Oculta progress realizando o download com erro
		form.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		consulta.interrupt();
		Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
		// Tapping OK in this dialog finishes the activity.
		createRolNaoEncontradoDialog();
	}
	

	private void createRolNaoEncontradoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.titleDialogRolNaoEncontrado);
		builder.setMessage(R.string.msgDialogRolNaoEncontrado);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		});
		if (!isFinishing()) {
			builder.show();
		}
	}
	
	@Override
	public void onConnecting(Class<?> cls) {
		Log.i(TAG, cls.toString());
	}

	@Override
	public void onCurrentItem(int currentItem) {
		
	}

	@Override
	public void onTotalItems(int totalItems) {
		
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation pops the fragment back stack instead of finishing.
		getSupportFragmentManager().popBackStack();
		return true;
	}
	
}
