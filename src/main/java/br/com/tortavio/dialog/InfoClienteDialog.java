/*
 * Shows one customer's details in a dialog fragment and offers actions on that customer:
 * navigation, dialing, starting a new rol, listing open rols, paying several rols and listing
 * credits. The customer comes from setCliente, is saved in onSaveInstanceState and is restored in
 * onCreateView before the text views are filled. Which buttons appear depends on the customer's
 * fields, the altera flag and per-store options from OpcaoLancto. Each of the two remote queries
 * builds an operation with a WsInformationEvent callback and hands it to a WsAccess that runs on a
 * new Thread kept in mThreadConsulta. The progress bar stays visible until a callback hides it.
 */
package br.com.tortavio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.ClientePendencias;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.lancamento.CheckoutActivity;
import br.com.tortavio.view.lancamento.LancamentoActivity;
import br.com.tortavio.view.lancamento.ListaCreditosActivity;
import br.com.tortavio.view.lancamento.PagaVariosActivity;
import br.com.tortavio.view.menu.InformacoesActivity;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lancamento.ConsultaCreditoNuvem;
import br.com.tortavio.ws.lavanderia.WsRolsEmAberto;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class InfoClienteDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Set by setCliente before the dialog is shown, or restored from the saved state; onCreateView
	 * and several click handlers dereference it without a null check.
	 */
	private Cliente cliente;
	/**
	 * Thread running the most recent remote query; each onError interrupts it, and starting a new
	 * query replaces the reference.
	 */
	private Thread mThreadConsulta;
	private TextView txtEmail;
	private TextView txtLetra;
	private TextView txtNomeCliente;
	private TextView txtEnderecoCliente;
	private TextView txtTelCliente;
	private TextView txtCPF;
	private TextView txt_express;
    private TextView txt_lancar;
	private ProgressBar progressBar;
	/**
	 * Host activity captured in onAttach, used for intents, alerts, resources and preferences.
	 */
	private Activity context;
    /**
     * Read once when the fragment instance is constructed, so later changes to
     * LancamentoActivity.ALTERA do not affect this instance.
     */
    private boolean altera = LancamentoActivity.ALTERA;

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an Activity; onCreateView further casts it to AppCompatActivity, so any
		// other host throws ClassCastException there.
		this.context = (Activity) context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the DialogFragment attaches the returned view itself.
		View mView = inflater.inflate(R.layout.dialog_infocliente, container, false);
        progressBar = mView.findViewById(R.id.progress);

		FloatingActionButton mNavegar = mView.findViewById(R.id.btnNavegar);
		FloatingActionButton mLancar = mView.findViewById(R.id.btnLancar);
		FloatingActionButton mLanExpress = mView.findViewById(R.id.btnLanExpress);
		FloatingActionButton mChamar = mView.findViewById(R.id.btnChamar);
		FloatingActionButton mPendencias = mView.findViewById(R.id.btn_action_pendencias);
		FloatingActionButton mCelular = mView.findViewById(R.id.btnCel);
		FloatingActionButton mPagamento = mView.findViewById(R.id.btnPagamento);
		FloatingActionButton mCredito = mView.findViewById(R.id.btnCredito);
		Toolbar mToolbar = mView.findViewById(R.id.toolbar);
		TextView txtCredito = mView.findViewById(R.id.txt_credito);
		TextView txtPagarVarios = mView.findViewById(R.id.txt_pagar_varios);
		TextView txtPendentes = mView.findViewById(R.id.txt_pendentes);
		TextView txtMapa = mView.findViewById(R.id.txt_mapa);
		TextView txtTel = mView.findViewById(R.id.txt_tel);
		TextView txtCel = mView.findViewById(R.id.txt_cel);
		txtLetra = mView.findViewById(R.id.txtLetra);
		txtNomeCliente = mView.findViewById(R.id.txtNome);
		txtEnderecoCliente = mView.findViewById(R.id.txtEndereco);
		txtTelCliente = mView.findViewById(R.id.txtTel);
		txtCPF = mView.findViewById(R.id.txtCPF);
		txt_express = mView.findViewById(R.id.txt_express);
		txt_lancar = mView.findViewById(R.id.txt_lancar);
		txtEmail = mView.findViewById(R.id.txtEmail);

		((AppCompatActivity) context).setSupportActionBar(mToolbar);
		// setSupportActionBar makes this dialog's toolbar the host activity's action bar; the home
		// arrow, drawn as a close icon, is handled in onOptionsItemSelected.
		ActionBar ab = ((AppCompatActivity) context).getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_close_white);
		}
		
		// Without this, onOptionsItemSelected would not receive the home item.
		setHasOptionsMenu(true);

		final Window window = getDialog().getWindow();
		// The status bar colour can only be set from Lollipop on, and it needs
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
		if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.primary_dark));
		}
		
		// After recreation the fragment is rebuilt without setCliente being called, so the
		// customer comes back from the bundle that onSaveInstanceState wrote under the same key.
		if (savedInstanceState != null) {
			cliente = (Cliente) savedInstanceState.getSerializable("cliente");
		}
		
		// Runs after the restore so the views show the restored customer.
		setTextViewContents();
		
		mNavegar.setOnClickListener(this);
		mLancar.setOnClickListener(this);
		mLanExpress.setOnClickListener(this);
		mChamar.setOnClickListener(this);
		mPendencias.setOnClickListener(this);
		mCelular.setOnClickListener(this);
		mPagamento.setOnClickListener(this);
		mCredito.setOnClickListener(this);

		// Always hidden; no code in this class makes them visible again.
		txtCredito.setVisibility(View.GONE);
		mCredito.setVisibility(View.GONE);

		// Each action and its label are shown only when the field it needs is non-empty; an empty
		// address, for example, hides the map button and its label.
		txtMapa.setVisibility(StrUtil.isNullOrEmpty(cliente.getEndereco()) ? View.GONE : View.VISIBLE);
		mNavegar.setVisibility(StrUtil.isNullOrEmpty(cliente.getEndereco()) ? View.GONE : View.VISIBLE);

		txtTel.setVisibility(StrUtil.isNullOrEmpty(cliente.getAlgumTelefone()) ? View.GONE : View.VISIBLE);
		mChamar.setVisibility(StrUtil.isNullOrEmpty(cliente.getAlgumTelefone()) ? View.GONE : View.VISIBLE);
		
		txtCel.setVisibility(StrUtil.isNullOrEmpty(cliente.getCelular()) ? View.GONE : View.VISIBLE);
		mCelular.setVisibility(StrUtil.isNullOrEmpty(cliente.getCelular()) ? View.GONE : View.VISIBLE);

        // In altera mode no new rol can be started, so both launch buttons and their labels are
        // hidden.
        if(altera){
            txt_express.setVisibility(View.GONE);
            mLanExpress.setVisibility(View.GONE);
            mLancar.setVisibility(View.GONE);
            txt_lancar.setVisibility(View.GONE);
        }

        // Consulta se o pagamento de vários róis está habilitado para a loja e filial do cliente
		if(!OpcaoLancto.habilitaPagamentoVariosRols(context, cliente.getCodigoLoja(), cliente.getCodigoFilial()) || altera){
			// Also hidden in altera mode, whatever the store option says.
			mPagamento.setVisibility(View.GONE);
			txtPagarVarios.setVisibility(View.GONE);
		}

        if(!OpcaoLancto.imprimeValores(context, cliente.getCodigoLoja(), cliente.getCodigoFilial())){
            // Open rols are offered only when the store's imprimeValores option is on.
            mPendencias.setVisibility(View.GONE);
            txtPendentes.setVisibility(View.GONE);
        }

		return mView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cliente", cliente);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature must run before the dialog's content is set, which is why it is
        // called here and not in onCreateView.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		final Window window = dialog.getWindow();
		if (window != null) {
			final WindowManager.LayoutParams wlp = window.getAttributes();
			// Only the window animation style is set here; the status bar colour is handled in
			// onCreateView.
			wlp.windowAnimations = R.style.InfoClienteDialogCustomTheme;
		}
		
        return dialog;
    }
	
	private void setTextViewContents() {
		
		if (cliente != null) {
			// The initial is the first character after trimming; a one-character name leaves the
			// initial view blank.
			if (cliente.getNome().length() > 1) {
				txtLetra.setText(cliente.getNome().trim().substring(0, 1));
			}
			txtNomeCliente.setText(WordUtils.capitalizeFully(cliente.getNome()));
			// Parts are appended only when present, e.g. "rua a", "centro", "recife", "pe" become
			// "Rua A - Centro, Recife - Pe"; with no street the text starts with " - ".
			String end = "";
			if (!StrUtil.isNullOrEmpty(cliente.getEndereco()))
				end = end.concat(WordUtils.capitalizeFully(cliente.getEndereco()));
			if (!StrUtil.isNullOrEmpty(cliente.getBairro()))
				end = end.concat(" - ").concat(WordUtils.capitalizeFully(cliente.getBairro()));
			if (!StrUtil.isNullOrEmpty(cliente.getCidade()))
				end = end.concat(", ").concat(WordUtils.capitalizeFully(cliente.getCidade()));
			if (!StrUtil.isNullOrEmpty(cliente.getEstado()))
				end = end.concat(" - ").concat(WordUtils.capitalizeFully(cliente.getEstado()));
			
			txtEnderecoCliente.setText(end);

			// Falls back to the mobile number when the landline is empty.
			if(!StrUtil.isNullOrEmpty(cliente.getTelefone()))
				txtTelCliente.setText(WordUtils.capitalizeFully(cliente.getTelefone()));
			else
				txtTelCliente.setText(WordUtils.capitalizeFully(cliente.getCelular()));

			txtCPF.setText(cliente.getCpfcnpj());
			txtEmail.setText(cliente.getEmail());
		} else {
			txtNomeCliente.setText(R.string.erro);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the home item dismisses, but the method returns true for every item, so all of them
	    // count as handled.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            dismiss();
	    }
	    return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNavegar:
			try	{
				// Tries Waze first, using the address text before its first hyphen plus the city;
				// "Rua A, 10 - Centro" with "Recife" gives "Rua A, 10  Recife". This query is not
				// URI-encoded.
				String chamada = "waze://?q=" + cliente.getEndereco().split("-")[0] + " " + cliente.getCidade();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chamada));
				context.startActivity(intent);
			} catch(ActivityNotFoundException ex){
				// If no app handles the waze scheme, falls back to the google.navigation scheme
				// with the same query, encoded; if that fails too, the error is only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(cliente.getEndereco().split("-")[0] + " " + cliente.getCidade())));
				try{
					context.startActivity(intent);
				}catch(ActivityNotFoundException innerEx){
					Log.e(InfoClienteDialog.class.getSimpleName(), String.valueOf(innerEx.getMessage()));
				}
			}
			break;
		case R.id.btnLancar:
			lancar(false);
			break;
		case R.id.btnLanExpress:
			lancar(true);
			break;
		case R.id.btnChamar:
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed; this button uses getAlgumTelefone, while btnCel uses the mobile number.
			String uri = "tel:" + cliente.getAlgumTelefone();
			Intent intentDial = new Intent(Intent.ACTION_DIAL);
			intentDial.setData(Uri.parse(uri));
			this.context.startActivity(intentDial);
			break;
		case R.id.btnCel:
			String uriCel = "tel: " + cliente.getCelular();
			Intent intentDialCelular = new Intent(Intent.ACTION_DIAL);
			intentDialCelular.setData(Uri.parse(uriCel));
			this.context.startActivity(intentDialCelular);
			break;
		case R.id.btn_action_pendencias:
			geraRolsEmAberto();
			break;
		case R.id.btnPagamento:
			// PagaVariosActivity receives the customer under the key "cliente".
			Intent pagarVarios = new Intent(context, PagaVariosActivity.class);
			pagarVarios.putExtra("cliente", cliente);
			context.startActivity(pagarVarios);
			break;
		case R.id.btnCredito:
			carregaCreditos();
			break;
		}
	}

	/**
	 * Queries the customer's open rols by store, branch and customer code, then opens
	 * InformacoesActivity with them on success; status messages and errors are shown as alerts.
	 */
	private void geraRolsEmAberto() {

		WsRolsEmAberto em = new WsRolsEmAberto(context, new WsInformationEvent() {
			
			@Override
			public void onTotalItems(int size) {}
			
			@Override
			public void onStatus(String mensagem) {
				// A status message ends the wait, so the spinner is hidden first; the alert is
				// skipped if the host activity is finishing.
				progressBar.setVisibility(View.GONE);
				AlertDialog.Builder simpleAlert = new AlertDialog.Builder(context);
				simpleAlert.setMessage(mensagem);
				if (!context.isFinishing()) {
					simpleAlert.show();
				}
			
			}
			
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onResult(List mRols) {
				progressBar.setVisibility(View.GONE);
				// The query's list holds ClientePendencias, which is Parcelable.
				ArrayList<ClientePendencias> rolsEmAberto = (ArrayList) mRols;
				
				// The list and the customer travel as extras under "rols_em_aberto" and "cliente".
				Intent itHome = new Intent();     
				itHome.putParcelableArrayListExtra("rols_em_aberto", rolsEmAberto);
				itHome.putExtra("cliente", cliente);
				itHome.setClass(context, InformacoesActivity.class);
				context.startActivity(itHome);
			}

			@Override
			public void onError(Exception e, boolean msgErro) {
				progressBar.setVisibility(View.GONE);
				// Stops the query thread before the failure is reported.
				mThreadConsulta.interrupt();
				createDialog(context.getResources().getString(R.string.erro_conectar_servidor));
			}

			@Override
			public void onConnecting(Class<?> classWs) {	
			}

			@Override
			public void onCurrentItem(int size) {
			}

		}, cliente.getCodigoLoja(), cliente.getCodigoFilial(), cliente.getCodigo());
	
		final WsAccess mWsAccess = new WsAccess();
		mWsAccess.addOperation(em);
		
		// The query runs off the UI thread; the progress bar is shown right after the start and
		// hidden by whichever callback ends the query.
		mThreadConsulta = new Thread(mWsAccess);
		mThreadConsulta.start();
		
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Alert with the not-found title and one OK button that only closes it; it is not shown while
	 * the host activity is finishing.
	 */
	private void createDialog(String mensagem) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.titleDialogRolNaoEncontrado);
		builder.setMessage(mensagem);
		builder.setPositiveButton(R.string.ok, null);
		if (!context.isFinishing()) {
			builder.show();
		}
	}
	
	/**
	 * Starts a new rol for this customer: the Rol gets fixed origin markers, the customer, store
	 * and branch, and its number from SysPrefs.getNextRol. Normal mode opens LancamentoActivity
	 * with CLEAR_TOP, so an instance already on the back stack is brought forward; express mode
	 * opens CheckoutActivity with the express flag and finishes the host activity.
	 */
	private void lancar(boolean express) {

		Rol rol = new Rol();
		rol.setGerPor("NOV");
		rol.setOrigem("WEB");

		rol.setCliente(cliente.getCodigo());
		rol.setCodigoLoja(cliente.getCodigoLoja());
		// setFilial takes both the store code and the branch code.
		rol.setFilial(cliente.getCodigoLoja(), cliente.getCodigoFilial());
		rol.setNumOs(new SysPrefs(context).getNextRol());
		
		Intent intent = new Intent();
		intent.putExtra("rol", rol);
		if (!express){
			intent.setClass(context, LancamentoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else {
			intent.setClass(context, CheckoutActivity.class);
			intent.putExtra("express", true);
			context.startActivity(intent);
			context.finish();
		}
	}

	/**
	 * Fetches the customer's credits and opens ListaCreditosActivity with them; a null result
	 * opens nothing, and only the spinner is hidden.
	 */
	private void carregaCreditos(){

		ConsultaCreditoNuvem em = new ConsultaCreditoNuvem(context, new WsInformationEvent() {

			@Override
			public void onTotalItems(int size) {}

			@Override
			public void onStatus(String mensagem) {}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onResult(List mRols) {
				progressBar.setVisibility(View.GONE);
				ArrayList creditos = (ArrayList) mRols;

				if(creditos != null) {
					Intent listaCreditos = new Intent(context, ListaCreditosActivity.class);
					listaCreditos.putExtra("lista", creditos);
					listaCreditos.putExtra("cliente", cliente);
					// Started through the fragment rather than the host activity, unlike the other
					// actions.
					startActivity(listaCreditos);
				}
			}

			@Override
			public void onError(Exception e, boolean msgErro) {
				progressBar.setVisibility(View.GONE);
				mThreadConsulta.interrupt();
				// The error message is also logged to Crashlytics before the alert is shown.
				Crashlytics.log(e.getMessage());
				createDialog(context.getResources().getString(R.string.erro_conectar_servidor));
			}

			@Override
			public void onConnecting(Class<?> classWs) {
			}

			@Override
			public void onCurrentItem(int size) {}

		}, cliente);

		final WsAccess mWsAccess = new WsAccess();
		mWsAccess.addOperation(em);

		mThreadConsulta = new Thread(mWsAccess);
		mThreadConsulta.start();

		progressBar.setVisibility(View.VISIBLE);
	}
}
