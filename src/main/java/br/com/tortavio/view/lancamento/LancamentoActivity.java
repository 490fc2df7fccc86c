/*
 * Runs a multi-step wizard that builds a Rol and its Items, one EtapaRol step at a time. onCreate
 * takes the Rol from saved state, intent extras, the local database or a fresh instance.
 * preparaEtapas then builds the ordered step list mEtapasRol from branch options, and iniciarEtapa
 * loads the current step's choices from the DAOs into EtapaFragment or opens a ValorDialog.
 * Choices come back through onModelSelected and onResult, which write into mRol or the in-progress
 * mItem, work out the next step and call iniciarEtapa again, so these methods loop around the
 * shared fields mRol, mItem, mGrupoProduto and mEtapaAtual. A failure inside any step is caught
 * and sent as a LogMobilav entry through WsAccess on its own thread, and the wizard carries on.
 */
package br.com.tortavio.view.lancamento;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.lavanderia.CaracteristicaDAO;
import br.com.tortavio.dao.lavanderia.CorDAO;
import br.com.tortavio.dao.lavanderia.DefeitoDAO;
import br.com.tortavio.dao.lavanderia.FatorPrecoDAO;
import br.com.tortavio.dao.lavanderia.GrupoProdutoDAO;
import br.com.tortavio.dao.lavanderia.MarcaDAO;
import br.com.tortavio.dao.lavanderia.PacotesDAO;
import br.com.tortavio.dao.lavanderia.PrazoEntregaDAO;
import br.com.tortavio.dao.lavanderia.ProdutoDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.dao.lavanderia.ServicoDAO;
import br.com.tortavio.dao.lavanderia.TabelaPrecoDAO;
import br.com.tortavio.dao.lavanderia.TipoEntradaDAO;
import br.com.tortavio.dao.lavanderia.TipoFlexivelDAO;
import br.com.tortavio.dialog.ValorDialog;
import br.com.tortavio.event.ActivityResultEvent;
import br.com.tortavio.helper.EtapaRolHelper;
import br.com.tortavio.misc.AcaoRol;
import br.com.tortavio.misc.EtapaRol;
import br.com.tortavio.misc.GPSLocalizador;
import br.com.tortavio.misc.LogMobilav;
import br.com.tortavio.misc.LogMobilav.RotinaMobilav;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.Parametro;
import br.com.tortavio.model.lavanderia.Caracteristica;
import br.com.tortavio.model.lavanderia.Cor;
import br.com.tortavio.model.lavanderia.Defeito;
import br.com.tortavio.model.lavanderia.FatorPreco;
import br.com.tortavio.model.lavanderia.GrupoProduto;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Marca;
import br.com.tortavio.model.lavanderia.Pacote;
import br.com.tortavio.model.lavanderia.PrazoEntrega;
import br.com.tortavio.model.lavanderia.Produto;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.Servico;
import br.com.tortavio.model.lavanderia.ServicoItem;
import br.com.tortavio.model.lavanderia.TabelaPreco;
import br.com.tortavio.model.lavanderia.TipoControle;
import br.com.tortavio.model.lavanderia.TipoEntrada;
import br.com.tortavio.model.lavanderia.TipoFlexivel;
import br.com.tortavio.sync.SyncPacotes;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.cadastros.CadastroClienteActivity;
import br.com.tortavio.view.menu.SincronizacoesActivity;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.logs.WsLogMobilav;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as both the EtapaFragment listener and the ValorDialog result receiver, so list picks and
 * dialog values both arrive here and both end up in onModelSelected.
 */
@SuppressWarnings("ConstantConditions")
public class LancamentoActivity extends AppCompatActivity implements View.OnClickListener,
		EtapaFragment.ModelSelection, ValorDialog.ValorResult {

	public static final int REQUEST_CODE = 8714;
	/**
	 * Extra keys for CadastroClienteActivity, filled by btn_Cadastro and btn_CadastroAltera with
	 * the store and branch codes of the Rol or of the client being edited.
	 */
	public static final String CODIGO_LOJA = "codigo_loja";
	public static final String CODIGO_FILIAL = "codigo_filial";
	public static final String CODIGO_CLIENTE = "codigo_cliente";
	/**
	 * Lets onRequestPermissionsResult tell the location request made in onCreate apart from
	 * request code 101, which starts the scanner.
	 */
	private static final int LOCATION_REQUEST_CODE = 300;
	/**
	 * Static, so it outlives this instance; set from the Rol's raw client code when a price table
	 * is chosen, and read by the package lookups in onModelSelected and by compraPacote.
	 */
	public static String cli;
	/**
	 * The Rol being built; saved and restored across recreation and handed to CheckoutActivity
	 * when the summary is opened.
	 */
	private Rol mRol;

	/**
	 * Tag used to find the step fragment after recreation, so onCreate reuses it instead of adding
	 * a second one.
	 */
	private static final String FRAGMENT_TAG = "FRAGMENT_ETAPA";
	/**
	 * Action passed by the caller, null for a normal launch. Any non-null action drops
	 * PrazoEntrega and TipoEntrada from the step list; ALTERAR also drops TabelaPreco and
	 * GrupoProduto and starts at Produto.
	 */
	private AcaoRol ac;
	private EtapaFragment fragment;
	private TextView txtTitulo;
	private Button btnVoltar;
	private Button btnProximo;
	private FloatingActionButton btnCadastrar;
	private FloatingActionButton btnResumo;
	/**
	 * Ordered steps for this Rol; next and back move by index in this list, so preparaEtapas must
	 * rebuild it whenever the branch changes.
	 */
	private ArrayList<EtapaRol> mEtapasRol;
	/**
	 * Steps shown as dialogs instead of lists; iniciarEtapa neither refreshes the fragment nor
	 * animates for them.
	 */
	private ArrayList<EtapaRol> mEtapasSemAnimacao;
	/**
	 * Steps that accept several choices; their Proximo button confirms the fragment's current
	 * selection through btnProximo_Click.
	 */
	private ArrayList<EtapaRol> mEtapasMultiSelect;
	/**
	 * Current step. Its ordinal is saved in onSaveInstanceState, so it must not be null by then.
	 */
	private EtapaRol mEtapaAtual;

	/**
	 * Static flag reset to false in every onCreate and set true only when the activity opens to
	 * change a client without a stored Rol.
	 */
	public static boolean ALTERA = false;
	/**
	 * Client-change mode from the "alteraCliente" extra. The step list gains Cliente,
	 * onModelSelected stores the pick without advancing, and the bottom buttons are left as they
	 * are.
	 */
	private boolean altera;
	/**
	 * Item being filled. It is created when the Produto step starts with none pending, and set to
	 * null once it has been added to the Rol.
	 */
	private Item mItem;
	/**
	 * Chosen product group. Null means all products of the table; when set, it can make
	 * pularProximaEtapa skip detail steps.
	 */
	private GrupoProduto mGrupoProduto;
	/**
	 * Packages offered to the client, filled by ListaPacotesTask. The Pacotes step lists price
	 * tables for these, and compraPacote looks up the bought package here.
	 */
	private List<Pacote> pacotesDisp;
	/**
	 * Tables named on the client's record, loaded in the TabelaPreco step; when the restriction
	 * option is on, only tables in this list are offered.
	 */
	private List<TabelaPreco> tabelasCliente;
	/**
	 * Client code passed by the caller under "habilitaCliMobilav". A non-empty value means the
	 * client is preset, so the Cliente step is left out and the Rol starts with that client.
	 */
	private String cliMobilav;
	/**
	 * Set by the Pacotes selection: true moves on to PrazoEntrega, while false keeps the wizard on
	 * Pacotes while a purchase or swap dialog is open.
	 */
	private boolean compraPac;
	/**
	 * Local package adopted for the Rol in the Pacotes step; its balance, expiry and group are
	 * copied onto the Rol.
	 */
	private Pacote pacNovo;
	private Boolean limiteExcedido = false;
	/**
	 * Receives the reply of PacoteTask.
	 */
	SoapObject temPacote = new SoapObject();

	private ValorDialog valorDialog;
	private ValorDialog valorDialogObs;

	/**
	 * Table whose package is offered for purchase, kept in a field so compraPacote's dialog
	 * listener can read it when the user answers.
	 */
	TabelaPreco novaTabPreco = new TabelaPreco();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read first because preparaEtapas and the choice of the starting step both depend on it.
		cliMobilav =
				(String) getIntent().getSerializableExtra("habilitaCliMobilav");
		super.onCreate(savedInstanceState);

		// Registered so onActivityEvent receives scanner results; onDestroy unregisters it.
		EventBus bus = EventBus.getDefault();
		bus.register(this);

		setContentView(R.layout.activity_lancamento);
		FragmentManager fm = getSupportFragmentManager();
		txtTitulo = findViewById(android.R.id.title);
		btnVoltar = findViewById(android.R.id.button1);
		btnProximo = findViewById(android.R.id.button2);
		btnCadastrar = findViewById(R.id.btn_cadastrar);
		// The register and summary buttons start hidden; iniciarEtapa shows them depending on the
		// step and the item count.
		btnCadastrar.setVisibility(View.GONE);
		btnResumo = findViewById(android.R.id.button3);
		btnResumo.setVisibility(View.GONE);
		btnVoltar.setOnClickListener(this);
		btnProximo.setOnClickListener(this);
		btnCadastrar.setOnClickListener(this);
		btnResumo.setOnClickListener(this);
		// A restored Rol wins, and the intent extras below, apart from the action, are read only
		// when nothing was restored.
		restoreData(savedInstanceState);

		// Read on every creation, including after a restore, because preparaEtapas and
		// onModelSelected both use it.
		altera = getIntent().getBooleanExtra("alteraCliente", false);
		ALTERA = false;
		// Also read on every creation; the extras branch below reads the same key again only when
		// no Rol was restored.
		ac = (AcaoRol) getIntent().getSerializableExtra("acao");
		if (mRol == null) {
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				if (extras.getSerializable("acao") != null) {
					ac = (AcaoRol) extras.getSerializable("acao");
				}
				String codigoLoja;
				String codigoFilial;

				// Three sources when nothing was restored: a serialized Rol from the caller; an
				// empty Rol carrying only store and branch, in client-change mode; or a Rol loaded
				// from RolDAO by store, branch, number, generator and origin.
				if (extras.getSerializable("rol") != null) {
					mRol = (Rol) extras.getSerializable("rol");
				} else if (altera) {
					mRol = new Rol();
					mRol.setCodigoLoja(extras.getString("codiLoja"));
					mRol.setCodigoFilial(extras.getString("codiFili"));
					ALTERA = true;
				} else {
					codigoLoja = extras.getString("codigoloja");
					codigoFilial = extras.getString("codigofilial");
					String numos = extras.getString("numos");
					String gerpor = extras.getString("gerpor");
					String origem = extras.getString("origem");
					RolDAO dao = new RolDAO(this);
					mRol = dao.carregar(codigoLoja, codigoFilial, numos, gerpor, origem);
					dao.close();
				}
			}
		}

		// Fallback when there were no extras or the DAO found nothing: a new Rol numbered from the
		// SysPrefs counters and marked NOV and WEB.
		if (mRol == null) {
			mRol = new Rol();
			mRol.setGerPor("NOV");
			mRol.setOrigem("WEB");

			SysPrefs prefs = new SysPrefs(this);
			mRol.setNumOs(prefs.getNextRol());
			mRol.setSeq(prefs.getNextSeqPacote());

			FilialDAO dao = new FilialDAO(this);
			List<Filial> list = dao.listar();
			dao.close();
			// A branch is set only when exactly one exists; otherwise preparaEtapas finds no
			// branch and puts the Filial step first.
			if (list.size() == 1) {
				mRol.setFilial(list.get(0));
			}
		}

		// Must run before the starting step is chosen, because the choices below index into
		// mEtapasRol.
		preparaEtapas();

		// Skipped after a restore, which already set the step. ALTERAR starts at Produto with
		// totals recomputed, and a Rol with a table starts at TabelaPreco. Otherwise index 0 is
		// used when the client is unknown or preset, and index 1 when it is known; for a list
		// [Cliente, TabelaPreco, ...], a known client starts at TabelaPreco.
		if (mEtapaAtual == null) {
			if (ac != null) {
				if (ac.equals(AcaoRol.ALTERAR)) {
					mEtapaAtual = EtapaRol.Produto;
					if (mRol.getItens()
						.size() > 0) {
						mRol.calculaValorTotal(this);
						mRol.calculaPrecoFinal();
						statusItens(mRol);
					}
				}
			} else if (mRol.getTabelaPreco() != null) {
				mEtapaAtual = EtapaRol.TabelaPreco;
				if (mRol.getItens()
					.size() > 0) {
					mRol.calculaValorTotal(this);
					mRol.calculaPrecoFinal();
				}
			} else {
				if (cliMobilav != null) {
					if (!cliMobilav.isEmpty()) {
						mRol.setCliente(cliMobilav);
						mEtapaAtual = mEtapasRol.get(0);
					} else if (mRol.getCliente(this) == null) {
						mEtapaAtual = mEtapasRol.get(0);
					} else {
						mEtapaAtual = mEtapasRol.get(1);
					}
				} else if (mRol.getCliente(this) == null) {
					mEtapaAtual = mEtapasRol.get(0);
				} else {
					mEtapaAtual = mEtapasRol.get(1);
				}
			}
		}

		// GPSLocalizador starts now only if both fine and coarse location are already granted.
		// Otherwise only fine location is requested, and only on Android 6 or later, with the
		// grant handled in onRequestPermissionsResult.
		if (!(Verificador.verificaPermissao(this, Manifest.permission.ACCESS_FINE_LOCATION) && Verificador.verificaPermissao(this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
			}
		} else {
			GPSLocalizador localizador = new GPSLocalizador(this, mRol);
		}

		// After recreation the fragment manager already holds the fragment under FRAGMENT_TAG, so
		// a new one is committed only the first time.
		fragment = (EtapaFragment) fm.findFragmentByTag(FRAGMENT_TAG);

		if (fragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			fragment = new EtapaFragment();
			ft.replace(R.id.conteudo, fragment, FRAGMENT_TAG);
			ft.commit();
		}
		// Set on both a new and a reused fragment, so selections always reach this instance.
		fragment.setOnModelSelection(this);
		iniciarEtapa(true);
	}

	/**
	 * Passes each item's status back through its own setter, leaving the value unchanged.
	 */
	private void statusItens(Rol rol) {

		List<Item> list = rol.getItens();
		for (Item item : list) {
			item.setStatus(item.getStatus());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus bus = EventBus.getDefault();
		bus.unregister(this);
	}

	/**
	 * The step ordinal defaults to -1, which means no step was saved; mEtapaAtual then stays null
	 * for onCreate to choose.
	 */
	private void restoreData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mRol = (Rol) savedInstanceState.getSerializable("mRol");
			mItem = (Item) savedInstanceState.getSerializable("mItem");
			mGrupoProduto =
					(GrupoProduto) savedInstanceState.getSerializable("mGrupoProduto");
			int etapaAtual = savedInstanceState.getInt("mEtapaAtual", -1);
			if (etapaAtual >= 0) {
				mEtapaAtual = EtapaRol.values()[etapaAtual];
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Cleared first, so only these four entries plus whatever the superclass adds are kept.
		outState.clear();
		outState.putInt("mEtapaAtual", mEtapaAtual.ordinal());
		outState.putSerializable("mRol", mRol);
		outState.putSerializable("mItem", mItem);
		outState.putSerializable("mGrupoProduto", mGrupoProduto);
		super.onSaveInstanceState(outState);
	}

	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_cadastrar:
				// Creating a client depends on a branch option; when it is off, a dialog says so
				// instead.
				if (OpcaoLancto.habilitaNovoCliente(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
					btn_Cadastro();
				} else {

					createDialogCadastroDesativado();
				}
				break;
			case android.R.id.button2:
				btnProximo_Click();
				break;
			case android.R.id.button1:
				btnVoltar_Click();
				break;
			case android.R.id.button3:
				btn_ResumoClick();
				break;

		}
	}

	private void createDialogCadastroDesativado() {

		AlertDialog.Builder dialogErro = new AlertDialog.Builder(this);

		dialogErro.setTitle(R.string.titleDialogCadastroDesativado);
		dialogErro.setMessage(R.string.msgDialogCadastroDestivado);
		dialogErro.setPositiveButton(R.string.ok, null);

		dialogErro.show();
	}

	/**
	 * Request code 1 brings the new client back through onActivityResult, which saves it and
	 * selects it.
	 */
	public void btn_Cadastro() {
		Intent i = new Intent();
		i.putExtra(CODIGO_LOJA, mRol.getCodigoLoja());
		i.putExtra(CODIGO_FILIAL, mRol.getCodigoFilial());
		i.setClass(this, CadastroClienteActivity.class);
		startActivityForResult(i, 1);
	}

	/**
	 * Ends the wizard and hands the Rol to CheckoutActivity; in ALTERAR mode the action is
	 * forwarded too. REORDER_TO_FRONT brings an existing checkout instance forward instead of
	 * stacking another.
	 */
	private void btn_ResumoClick() {
		Intent intent = new Intent();

		intent.setClass(this, CheckoutActivity.class);
		intent.putExtra("rol", mRol);
		if (ac == AcaoRol.ALTERAR) {
			intent.putExtra("acaorol", ac);
			intent.putExtra("acao", true);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);
		finish();
	}

	/**
	 * Only multi-select steps and GrupoProduto use this button. Multi-select steps pass what the
	 * fragment has checked; GrupoProduto passes null, which clears the group so the Produto step
	 * lists all products.
	 */
	private void btnProximo_Click() {
		switch (mEtapaAtual) {
			case Cor:
			case Defeito:
			case Servico:
				@SuppressWarnings("unchecked") List selected = fragment.getSelectedItems();
				onModelSelected(mEtapaAtual, selected, new Bundle());
				break;
			case GrupoProduto:
				onModelSelected(mEtapaAtual, null, new Bundle());
				break;
		}
	}

	/**
	 * Back navigation mirrors the jumps in onModelSelected: Pacotes returns to TabelaPreco, and
	 * PrazoEntrega under a package table returns to Pacotes.
	 */
	private void btnVoltar_Click() {
		switch (mEtapaAtual) {
			case Pacotes: {
				int indice = mEtapasRol.indexOf(EtapaRol.TabelaPreco);
				mEtapaAtual = mEtapasRol.get(indice);
				iniciarEtapa(false);
				break;
			}
			case PrazoEntrega: {
				if (mRol.getTabelaPreco().contains("pac")) {
					int indice = mEtapasRol.indexOf(EtapaRol.Pacotes);
					mEtapaAtual = mEtapasRol.get(indice);
					iniciarEtapa(false);
					break;
				} else {
					// Without a package table, a preset client triggers onBackPressed. Because
					// this branch has no break, control then falls into default and also steps
					// back one position.
					if (cliMobilav != null) {
						if (!cliMobilav.isEmpty()) {
							onBackPressed();
						}
					}
				}
			}
			default: {
				// Steps back one index, skipping steps pularProximaEtapa would skip, and stops at
				// 0. Example: from Cor in [Cliente, TabelaPreco, GrupoProduto, Produto,
				// TipoFlexivel, Cor] with TipoFlexivel skipped, the result is Produto. A step
				// missing from the list gives -1 - 1 = -2, which is clamped to 0.
				int indice = mEtapasRol.indexOf(mEtapaAtual) - 1;
				while (indice >= 0 && pularProximaEtapa(indice)) {
					indice--;
				}
				if (indice < 0) {
					indice = 0;
				}
				mEtapaAtual = mEtapasRol.get(indice);
				iniciarEtapa(false);
				break;
			}
		}
	}

	/**
	 * First stores the selection for the given step in mItem or mRol. Then, unless in
	 * client-change mode, it works out the next index, closes the item when its last step is done,
	 * and calls iniciarEtapa. It returns early when a confirmation dialog or the price dialog
	 * takes over.
	 */
	@Override
	public void onModelSelected(EtapaRol etapa, Object selection, final Bundle bundle) {
		int indice;
		boolean pacote = false;

		SysPrefs prefs;
		LogMobilav log;
		WsAccess wsAccess;
		WsLogMobilav ws;
		Thread t;

		switch (etapa) {
			case TipoFlexivel:
				if (selection != null) {
					// A null selection leaves the item's value unchanged.
					try {
						mItem.setTipoFlexivel(((TipoFlexivel) selection).getCodigo());
					} catch (Exception e) {

						// Every catch in this method builds the same kind of log entry and sends
						// it through WsAccess on a new thread, keeping the send off the UI thread;
						// the flow then continues to the advance below.
						prefs = new SysPrefs(this);
						log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO TIPO FLEXIVEL - ERRO: %s", e.getMessage()), "");

						wsAccess = new WsAccess();
						ws = new WsLogMobilav(log, log.wsInformationEvent);
						t = new Thread(wsAccess);
						wsAccess.addOperation(ws);

						t.start();

					}
				}
				break;
			case FatorPreco:
				try {
					// Cast without a null check; a failure is logged like the other cases and the
					// wizard still advances.
					mItem.setFatorPreco(((FatorPreco) selection).getCodigo());
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO FATOR PRECO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Caracteristica:
				if (selection != null) {
					try {
						mItem.setCaracteristica(((Caracteristica) selection).getCodigo());
					} catch (Exception e) {

						prefs = new SysPrefs(this);
						log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO CARACTERISTICA - ERRO: %s", e.getMessage()), "");

						wsAccess = new WsAccess();
						ws = new WsLogMobilav(log, log.wsInformationEvent);
						t = new Thread(wsAccess);
						wsAccess.addOperation(ws);

						t.start();

					}
				}
				break;
			case Marca:
				if (selection != null) {
					try {
						mItem.setMarca(((Marca) selection).getCodigo());
					} catch (Exception e) {

						prefs = new SysPrefs(this);
						log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO MARCA - ERRO: %s", e.getMessage()), "");

						wsAccess = new WsAccess();
						ws = new WsLogMobilav(log, log.wsInformationEvent);
						t = new Thread(wsAccess);
						wsAccess.addOperation(ws);

						t.start();

					}
				}
				break;
			case Cor:
				try {
					// The colour list is replaced, not merged, so a null selection leaves the item
					// with no colours.
					mItem.getCores().clear();
					if (selection != null) {
						for (Cor c : (ArrayList<Cor>) selection) {
							mItem.addCor(c);
						}
					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO COR - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Defeito:
				try {
					mItem.getDefeitos().clear();
					if (selection != null) {
						for (Defeito c : (ArrayList<Defeito>) selection) {
							mItem.addDefeito(c);
						}
					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO DEFEITO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Servico:
				try {
					// Each chosen service becomes a ServicoItem with quantity 1, weight 0, and
					// both unit and final price set to the service's price. For two services
					// priced 10 and 15, the item holds two entries priced 10 and 15.
					mItem.getServicos().clear();
					if (selection != null) {
						mItem.getServicos().clear();
						for (Servico c : (ArrayList<Servico>) selection) {
							ServicoItem servico = mItem.novoServico();
							servico.setServico(c.getCodigo());
							servico.setPeso(0);
							servico.setPrecoUnitario(c.getPrecoUnitario());
							servico.setPrecoFinal(c.getPrecoUnitario());
							servico.setQuantidade(1);
							mItem.addServico(servico);
						}
					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO SERVICO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case TipoEntrada:
				try {
					mRol.setTipoEntrada(((TipoEntrada) selection).getCodigo());
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO TIPO ENTRADA - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Cliente:
				try {
					// In client-change mode the user is also offered the chance to edit the chosen
					// client's record.
					mRol.setCliente(((Cliente) selection).getCodigo());

					if (altera) {
						alterarCliente((Cliente) selection);
					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO CLIENTE - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Filial:
				// Not guarded by a try. The step list is rebuilt because most steps are added only
				// once a branch is known.
				mRol.setFilial((Filial) selection);
				preparaEtapas();
				break;
			case GrupoProduto:
				try {
					if (selection != null) {
						// Null means all products; see btnProximo_Click.
						mGrupoProduto = (GrupoProduto) selection;
					} else {
						mGrupoProduto = null;
					}
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(),
							prefs.getDeviceId(), RotinaMobilav.LANCAMENTO,
							String.format("LANCAMENTO GRUPO PRODUTO - ERRO: %s", e.getMessage()), "");
					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);

					wsAccess.addOperation(ws);
					t.start();
				}
				break;
			case Pacotes: {
				try {
					// Looks up in the local database the packages with the chosen table's package
					// code, for the client saved in cli at the TabelaPreco step.
					TabelaPreco tprc = (TabelaPreco) selection;

					PacotesDAO pacDao = new PacotesDAO(this);
					ArrayList<Pacote> pacotesLocalTab = pacDao.listarPacotesTbPreco(mRol.getCodigoLoja(),
							mRol.getCodigoFilial(),
							tprc.getCodPacote(), cli);
					pacDao.close();
					pacNovo = new Pacote();

					// The Rol has no package yet. With no matching local package, the purchase
					// dialog opens and compraPac false keeps the wizard on Pacotes. With a match,
					// the first one is adopted: its balance, expiry, launched balance and group
					// are copied, and the product table and per-group piece count are read for the
					// package.
					if (mRol.getCodPacote().equals("")) {
						if (pacotesLocalTab.size() == 0) {

							if (mRol.getCodPacote().equals("")) {
								compraPacote(tprc);
								compraPac = false;
								break;
							}
							compraPac = true;
							break;
						}
						pacNovo = pacotesLocalTab.get(0);
						compraPac = true;

						mRol.setSaldoPacote(pacNovo.getSaldo());
						mRol.setDataVencimentoPacote(pacNovo.getVencimento());
						mRol.setSaldoLancado(pacNovo.getSaldoLancado());
						mRol.setGruPro(pacNovo.getGruPro());
						mRol.setCodPacote(tprc.getCodPacote());
						ProdutoDAO prodDao = new ProdutoDAO(this);
						mRol.setCodTab(prodDao.getCodTab(tprc.getCodPacote(), tprc.getCodigoLoja(), tprc.getCodigoFilial()));
						prodDao.close();
						PacotesDAO qtdDao = new PacotesDAO(this);
						mRol.setQtdPecaGruPro(qtdDao.getQtdPecaGruPro(tprc.getCodPacote()));
						qtdDao.close();
						break;
					} else if (!mRol.getCodPacote().equals(tprc.getCodPacote())) {
						compraPac = false;

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Troca de pacotes");
						builder.setMessage("É possível apenas um pacote por Rol. Deseja substituir pelo selecionado?");

						builder.setPositiveButton("Trocar", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Swapping clears all items and repeats the lookup. No local
								// package leads to the purchase dialog; otherwise the local
								// package is adopted as in the branch above.
								PacotesDAO pacDao = new PacotesDAO(getApplicationContext());
								ArrayList<Pacote> pacotesLocalTab2 = pacDao.listarPacotesTbPreco(mRol.getCodigoLoja(),
										mRol.getCodigoFilial(),
										tprc.getCodPacote(), cli);


								if (pacotesLocalTab2.size() == 0) {
									mRol.getItens().clear();
									compraPacote(tprc);
									compraPac = false;
								} else {
									mRol.getItens().clear();
									pacNovo = pacotesLocalTab2.get(0);
									compraPac = true;
									mRol.setSaldoPacote(pacNovo.getSaldo());
									mRol.setDataVencimentoPacote(pacNovo.getVencimento());
									mRol.setSaldoLancado(pacNovo.getSaldoLancado());
									mRol.setGruPro(pacNovo.getGruPro());
									mRol.setCodPacote(tprc.getCodPacote());
									ProdutoDAO prodDao = new ProdutoDAO(getApplicationContext());
									mRol.setCodTab(prodDao.getCodTab(tprc.getCodPacote(), tprc.getCodigoLoja(), tprc.getCodigoFilial()));
									prodDao.close();
									mRol.setQtdPecaGruPro(pacDao.getQtdPecaGruPro(tprc.getCodPacote()));
								}
								pacDao.close();
							}
						});

						builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								compraPac = false;
								dialog.dismiss();
							}
						});
						builder.show();
						break;
					}
					// The chosen package is the one the Rol already has, so the wizard moves on.
					compraPac = true;
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO PACOTE - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);
					t.start();

				}
			}
			break;
			case Produto:
				try {
					// Under a package table, items are priced with the product table stored on the
					// Rol instead of the package table code.
					mItem.setTabelaPreco(mRol.getTabelaPreco());
					if (mRol.getTabelaPreco().contains("pac")) {
						mItem.setTabelaPreco(mRol.getCodTab());
					}
					mItem.setProduto(((Produto) selection).getCodigo());
					mItem.setPrecoUnitario(((Produto) selection).getValor());
					if (ac != null) {
						if (ac.equals(AcaoRol.ALTERAR)) {
							mItem.setStatus("A");
						}
					}
					// & binds tighter than |, so this reads as (ask when zero and the price is 0)
					// or the bundle flag. With price 0 and the option on it is true; with price
					// 12.5 it is true only if the bundle asks for a price.
					boolean pedePreco =
							OpcaoLancto.pedeValorQuandoZerado(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())
									& mItem.getPrecoUnitario() == 0
									| bundle.getBoolean("ask_for_preco");
					// The price dialog opens only when the branch prints values and the table is
					// not a package table. Returning here skips the advance, which happens later
					// when onResult reports the price.
					if (OpcaoLancto.imprimeValores(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())
							&& pedePreco && !mRol.getTabelaPreco()
							.contains("pac")) {
						mEtapaAtual = EtapaRol.PrecoUnitario;
						iniciarEtapa(true);
						return;
					}
					break;
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO PRODUTO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case PrecoUnitario:
				// With the step reset to Produto, the generic branch below moves to the step after
				// Produto, as if the price had been set there.
				mEtapaAtual = EtapaRol.Produto;
				break;
			case TabelaPreco:

				TabelaPreco preco = (TabelaPreco) selection;
				// Saved in the static field for the package lookups that follow.
				cli = mRol.getClienteRaw();
				pacote = false;
				try {
					// A table code containing "pac" sends the wizard to the Pacotes step next.
					if (preco.getCodigo()
							.contains("pac")) {
						pacote = true;
					} else {
						pacote = false;
					}
					// The table is stored directly when none was set, when it is the same one, or
					// when the Rol has no items. Changing the table of a Rol that has items goes
					// through alteraTabelaDePreco, which asks for confirmation and re-enters this
					// method.
					if (mRol.getTabelaPreco() == null || mRol.getTabelaPreco()
							.equals(preco.getCodigo())) {
						mRol.setTabelaPreco(preco.getCodigo());
					} else if (mRol.getItens()
							.size() > 0) {
						alteraTabelaDePreco(preco);
						return;
					} else {
						mRol.setTabelaPreco(preco.getCodigo());
					}

				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO TABELA PRECO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case PrazoEntrega:
				try {
					mRol.setPrazoEntrega(((PrazoEntrega) selection).getCodigo());
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("LANCAMENTO PRAZO ENTREGA - ERRO: %s", e.getMessage()), "");
					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);

					wsAccess.addOperation(ws);
					t.start();
				}
				break;

		}

		// Client-change mode stores the client and stops; nothing advances.
		if (altera) {
			return;
		}

		// Next index: after the price step, the step after Produto; Pacotes when a package table
		// was just chosen; from Pacotes, PrazoEntrega once a package is settled, or Pacotes again
		// while a dialog is open; from Quantidade, Obs_Lan if present, else Produto; from Obs_Lan,
		// Produto; otherwise the step after the current one.
		if (mEtapaAtual == EtapaRol.PrecoUnitario) {
			indice = mEtapasRol.indexOf(EtapaRol.Produto);
			indice++;
		} else if (pacote) {
			indice = mEtapasRol.indexOf(EtapaRol.Pacotes);

		} else if (mEtapaAtual == EtapaRol.Pacotes) {
			if (compraPac) {
				indice = mEtapasRol.indexOf(EtapaRol.PrazoEntrega);

			} else {
				indice = mEtapasRol.indexOf(EtapaRol.Pacotes);

			}
		} else if (mEtapaAtual == EtapaRol.Quantidade) {
			if (mEtapasRol.indexOf(EtapaRol.Obs_Lan) != -1) {
				indice = mEtapasRol.indexOf(EtapaRol.Obs_Lan);
			} else {
				indice = mEtapasRol.indexOf(EtapaRol.Produto);
			}
		} else if (mEtapaAtual == EtapaRol.Obs_Lan) {
			indice = mEtapasRol.indexOf(EtapaRol.Produto);
		} else {
			indice = mEtapasRol.indexOf(mEtapaAtual);
			indice++;
		}

		// Moves past steps the chosen group does not ask for.
		while (indice < mEtapasRol.size() && pularProximaEtapa(indice)) {
			indice++;
		}
		// When Obs_Lan is in the list, Obs_Lan closes the item rather than Quantidade; from any
		// other step the computed step is simply taken.
		if (mEtapasRol.indexOf(EtapaRol.Obs_Lan) != -1) {
			if (mEtapaAtual != EtapaRol.Obs_Lan) {
				mEtapaAtual = mEtapasRol.get(indice);
			} else {
				// The indexOf check keeps an item already in the Rol from being added twice. With
				// split-by-quantity on, an item of quantity 3 becomes three clones of quantity 1;
				// otherwise it is added once with quantity 3.
				if (mRol.getItens()
						.indexOf(mItem) < 0) {

					if (criarProdutoPorQuantidade(mItem)) {
						for (int i = 0; i < mItem.getQuantidade(); i++) {
							Item item = mItem.clone();
							item.setQuantidade(1);
							mRol.addItem(item);
						}
					} else {
						mRol.addItem(mItem);
					}
					mRol.calculaValorTotal(this);
				}
				// Once the item is closed, the in-progress item and group are dropped and the
				// wizard returns to GrupoProduto for the next piece.
				exibeToastCesta();
				mItem = null;
				mGrupoProduto = null;
				mEtapaAtual = EtapaRol.GrupoProduto;

			}

		} else if (mEtapaAtual == EtapaRol.Quantidade) {
			if (mRol.getItens()
					.indexOf(mItem) < 0) {

				if (criarProdutoPorQuantidade(mItem)) {
					for (int i = 0; i < mItem.getQuantidade(); i++) {
						Item item = mItem.clone();
						item.setQuantidade(1);
						mRol.addItem(item);
					}
				} else {
					mRol.addItem(mItem);
				}
				mRol.calculaValorTotal(this);
			}
			exibeToastCesta();
			mItem = null;
			mGrupoProduto = null;
			mEtapaAtual = EtapaRol.GrupoProduto;
		} else {
			mEtapaAtual = mEtapasRol.get(indice);
		}

		iniciarEtapa(true);
	}

	/**
	 * Asks before opening the edit screen; declining leaves only the client code stored.
	 */
	public void alterarCliente(final AbstractModel dado) {
		AlertDialog.Builder dialogErro = new AlertDialog.Builder(this);
		dialogErro.setMessage(R.string.alterar_cadastro);
		dialogErro.setTitle(R.string.titleAlterar);
		dialogErro.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				btn_CadastroAltera(dado);
			}

		});

		dialogErro.setNegativeButton(R.string.nao, null);

		dialogErro.create()
				.show();
	}

	/**
	 * Uses request code 1, like btn_Cadastro, so the edited client comes back through
	 * onActivityResult.
	 */
	public void btn_CadastroAltera(AbstractModel dado) {
		Intent i = new Intent();
		i.putExtra(CODIGO_LOJA, dado.getCodigoLoja());
		i.putExtra(CODIGO_FILIAL, dado.getCodigoFilial());
		i.putExtra(CODIGO_CLIENTE, dado.getCodigo());
		i.putExtra("alteraCli", true);
		i.setClass(this, CadastroClienteActivity.class);
		startActivityForResult(i, 1);
	}

	/**
	 * Offers to buy the missing package. The answer arrives after onModelSelected has already kept
	 * the wizard on Pacotes.
	 */
	private void compraPacote(AbstractModel dado) {
		novaTabPreco = (TabelaPreco) dado;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"O cliente específico não possui o " + dado.getDescricao()
						.toLowerCase() + ". Deseja realizar a compra dele? O valor será adicionado " +
						"ao seu pedido.");
		builder.setCancelable(true);
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Searches the packages fetched by ListaPacotesTask for one with this package code
				// that belongs to the Rol's client; without a match nothing changes. Each match
				// overwrites the Rol's package fields and restarts the step.
				for (Pacote p : pacotesDisp) {
					if (p.getCodPacote()
							.equals(novaTabPreco.getCodPacote()) && mRol.getClienteRaw()
							.equals(p.getCliente())) {
						mRol.setSaldoPacote(p.getSaldo());
						mRol.setDataVencimentoPacote(p.getVencimento());
						mRol.setSaldoLancado(p.getSaldoLancado());
						mRol.setGruPro(p.getGruPro());
						mRol.setCodPacote(novaTabPreco.getCodPacote());
						ProdutoDAO prodDao = new ProdutoDAO(getApplicationContext());
						mRol.setCodTab(prodDao.getCodTab(novaTabPreco.getCodPacote(), novaTabPreco.getCodigoLoja(),
								novaTabPreco.getCodigoFilial()));
						prodDao.close();
						PacotesDAO qtdDao = new PacotesDAO(getApplicationContext());
						mRol.setQtdPecaGruPro(qtdDao.getQtdPecaGruPro(novaTabPreco.getCodPacote()));
						qtdDao.close();
						mEtapaAtual = EtapaRol.PrazoEntrega;
						mRol.setGerPor("NOV");
						mRol.setOrigem("WEB");
						// The Rol total becomes the package price, and the item list is replaced
						// by one purchase item priced at that total. For a package of 150.00, the
						// Rol holds one item with quantity 1 and unit and final price 150.00.
						mRol.setValorTotal(p.getValorTotalPacote());
						ArrayList<Item> listaItens = new ArrayList<>();
						Item item = new Item();
						Pacote pacLancPeca = new Pacote();

						pacLancPeca.setCliente(cli);
						pacLancPeca.setCodigoLoja(mRol.getCodigoLoja());
						pacLancPeca.setCodigoFilial(mRol.getCodigoFilial());
						pacLancPeca.setCodPacote(mRol.getCodPacote());
						pacLancPeca.setDescricao(p.getDescricao());
						pacLancPeca.setGruPro(p.getGruPro());
						pacLancPeca.setPrazoVal(p.getPrazoVal());
						pacLancPeca.setQTotal(p.getQTotal());
						pacLancPeca.setVencimento(p.getVencimento());
						pacLancPeca.setCodTab(mRol.getCodTab());
						pacLancPeca.setValorTotalPacote(p.getValorTotalPacote());
						pacLancPeca.setSaldo(p.getSaldo());

						mRol.setCompraLancPacote(true);
						item.setQuantidade(1);
						item.setCodigoFilial(mRol.getCodigoFilial());
						item.setCodigoLoja(mRol.getCodigoLoja());
						item.setPrecoUnitario(p.getValorTotalPacote());
						item.setPrecoFinal(p.getValorTotalPacote());
						item.setPacote(pacLancPeca);
						// Set to false here, whereas pieces launched under a package table get
						// setSaldo(true) in onResult.
						item.setSaldo(false);
						listaItens.add(item);
						mRol.setItens(listaItens);
						// Moves straight to PrazoEntrega, which was set just above.
						iniciarEtapa(true);
					}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert11 = builder.create();
		alert11.show();
	}

	private void exibeToastCesta() {

		Toast toast = new Toast(this);
		// The throwaway LinearLayout only supplies layout parameters; the view is not attached to
		// it.
		View v = LayoutInflater.from(this)
				.inflate(R.layout.toast_cesta, new LinearLayout(this), false);
		toast.setView(v);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Rebuilds the steps from the Rol and the branch options. A new Rol starts with Filial if its
	 * branch is not found, and with Cliente unless a client was preset. TabelaPreco follows except
	 * under ALTERAR. Item steps are added only when the branch exists. With all options on and no
	 * action, a new Rol gives [Cliente, TabelaPreco, PrazoEntrega, TipoEntrada, GrupoProduto,
	 * Produto, TipoFlexivel, FatorPreco, Cor, Caracteristica, Marca, Defeito, Servico, Quantidade,
	 * Obs_Lan, Pacotes].
	 */
	private void preparaEtapas() {
		mEtapasRol = new ArrayList<>();
		FilialDAO dao = new FilialDAO(this);
		Filial filial = dao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
		dao.close();
		if (mRol.isNovo()) {
			if (filial == null) {
				mEtapasRol.add(EtapaRol.Filial);
			}

			if (cliMobilav == null) {
				mEtapasRol.add(EtapaRol.Cliente);
			} else if (cliMobilav.isEmpty()) {
				mEtapasRol.add(EtapaRol.Cliente);
			}
		}

		// Client-change mode adds Cliente whether or not the Rol is new.
		if (altera) {
			mEtapasRol.add(EtapaRol.Cliente);
		} else if (ac != null) {
			if (!ac.equals(AcaoRol.ALTERAR)) {
				mEtapasRol.add(EtapaRol.TabelaPreco);
			}
		} else {
			mEtapasRol.add(EtapaRol.TabelaPreco);
		}

		if (filial != null) {
			// Delivery time and entry type are asked only for a normal launch with no action.
			if (OpcaoLancto.pedePrazo(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && ac == null) {
				mEtapasRol.add(EtapaRol.PrazoEntrega);
			}
			if (OpcaoLancto.pedeTipoEntrada(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && ac == null) {
				mEtapasRol.add(EtapaRol.TipoEntrada);
			}
			if (ac == null) {
				mEtapasRol.add(EtapaRol.GrupoProduto);
			} else if (!ac.equals(AcaoRol.ALTERAR)) {
				mEtapasRol.add(EtapaRol.GrupoProduto);
			}
			mEtapasRol.add(EtapaRol.Produto);
			if (OpcaoLancto.pedeTipoFlexivel(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				mEtapasRol.add(EtapaRol.TipoFlexivel);
			}
			if (OpcaoLancto.pedeFatorPreco(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				mEtapasRol.add(EtapaRol.FatorPreco);
			}
			if (OpcaoLancto.pedeCor(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				mEtapasRol.add(EtapaRol.Cor);
			}
			if (OpcaoLancto.pedeCaracteristica(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				mEtapasRol.add(EtapaRol.Caracteristica);
			}
			if (OpcaoLancto.pedeMarca(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				mEtapasRol.add(EtapaRol.Marca);
			}

			if (OpcaoLancto.pedeDefeito(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				mEtapasRol.add(EtapaRol.Defeito);
			}
			mEtapasRol.add(EtapaRol.Servico);
			mEtapasRol.add(EtapaRol.Quantidade);
			if (OpcaoLancto.pedeObsLan(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				mEtapasRol.add(EtapaRol.Obs_Lan);
			}
			// Kept last. The generic advance never lands here, so the step is reached only through
			// the package jumps in onModelSelected and btnVoltar_Click.
			mEtapasRol.add(EtapaRol.Pacotes);
		}

		// Obs_Lan counts as a dialog step only when the branch asks for it, the same test that
		// adds it to the list.
		mEtapasSemAnimacao = new ArrayList<>();
		mEtapasSemAnimacao.add(EtapaRol.PrecoUnitario);
		mEtapasSemAnimacao.add(EtapaRol.Quantidade);
		if (OpcaoLancto.pedeObsLan(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
			mEtapasSemAnimacao.add(EtapaRol.Obs_Lan);
		}

		mEtapasMultiSelect = new ArrayList<>();
		mEtapasMultiSelect.add(EtapaRol.Cor);
		mEtapasMultiSelect.add(EtapaRol.Defeito);
		mEtapasMultiSelect.add(EtapaRol.Servico);
	}

	/**
	 * Loads the current step's choices into dados and its current value into selecao, updates
	 * titles and buttons, answers steps with too few choices automatically, and finally shows the
	 * list. next says whether the user is moving forward, so auto-answered steps continue in the
	 * same direction.
	 */
	@SuppressWarnings("unchecked")
	private void iniciarEtapa(boolean next) {

		List<AbstractModel> dados = new ArrayList<>();
		List<AbstractModel> selecao = new ArrayList<>();

		SysPrefs prefs;
		LogMobilav log;
		WsAccess wsAccess;
		WsLogMobilav ws;
		Thread t;

		// Entering Produto with no pending item starts a new one, which the detail steps then
		// fill.
		if (mEtapaAtual == EtapaRol.Produto && mItem == null) {
			mItem = mRol.novoItem();
		}

		switch (mEtapaAtual) {
			case TipoFlexivel:
				try {
					TipoFlexivelDAO dao = new TipoFlexivelDAO(this);
					dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
					if (mItem != null) {
						// Preselects the item's current value so the list shows it checked.
						TipoFlexivel t_flex =
								dao.carregar(mItem.getCodigoLoja(), mItem.getCodigoFilial(),
										mItem.getTipoFlexivel());
						if (t_flex != null) {
							selecao.add(t_flex);
						}
					}
					dao.close();
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(),
							prefs.getDeviceId(), RotinaMobilav.LANCAMENTO,
							String.format("INICIA TIPO FLEXIVEL - ERRO: %s", e.getMessage()), "");
					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);

					wsAccess.addOperation(ws);
					t.start();
				}
				break;
			case FatorPreco:
				try {
					FatorPrecoDAO dao = new FatorPrecoDAO(this);
					// Factors are listed for the Rol's table, but the preselection reads the
					// item's table, which differs under package tables.
					dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(),
							mRol.getTabelaPreco(), null));
					if (mItem != null) {
						if (mItem.getFatorPreco() != null) {
							selecao.add(dao.carregar(mItem.getCodigoLoja(), mItem.getCodigoFilial(),
									mItem.getTabelaPreco(), mItem.getFatorPreco()));
						}
					}
					dao.close();
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(),
							prefs.getDeviceId(), RotinaMobilav.LANCAMENTO,
							String.format("INICIA FATOR PRECO - ERRO: %s", e.getMessage()), "");
					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);

					wsAccess.addOperation(ws);
					t.start();
				}
				break;
			case Caracteristica:
				try {
					CaracteristicaDAO dao = new CaracteristicaDAO(this);
					dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
					if (mItem != null) {
						if (mItem.getCaracteristica() != null) {
							selecao.add(dao.carregar(mItem.getCodigoLoja(), mItem.getCodigoFilial(),
									mItem.getCaracteristica()));
						}
					}
					dao.close();
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(),
							prefs.getDeviceId(), RotinaMobilav.LANCAMENTO,
							String.format("INICIA CARACTERISCTICA - ERRO: %s", e.getMessage()), "");
					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);

					wsAccess.addOperation(ws);
					t.start();
				}
				break;
			case Marca:
				try {
					MarcaDAO dao = new MarcaDAO(this);
					dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
					if (mItem != null) {
						if (mItem.getMarca() != null) {
							selecao.add(dao.carregar(mItem.getCodigoLoja(), mItem.getCodigoFilial(),
									mItem.getMarca()));
						}
					}
					dao.close();
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(),
							prefs.getDeviceId(), RotinaMobilav.LANCAMENTO,
							String.format("INICIA MARCA - ERRO: %s", e.getMessage()), "");
					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);

					wsAccess.addOperation(ws);
					t.start();
				}
				break;
			case Cor:
				try {
					CorDAO dao = new CorDAO(this);
					dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), null));
					dao.close();
					// Reads mItem without a null check; in the step list these detail steps come
					// after Produto, which creates the item.
					selecao.addAll(mItem.getCores());
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(),
							prefs.getDeviceId(), RotinaMobilav.LANCAMENTO,
							String.format("INICIA CORES - ERRO: %s", e.getMessage()), "");
					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);

					wsAccess.addOperation(ws);
					t.start();
				}
				break;
			case Defeito:
				try {
					DefeitoDAO dao = new DefeitoDAO(this);
					dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
					dao.close();
					selecao.addAll(mItem.getDefeitos());

				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA DEFEITO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);
					t.start();
				}
				break;
			case Servico:
				try {
					ServicoDAO dao = new ServicoDAO(this);
					// Services depend on the table and the product. Nothing is preselected, so
					// Proximo appears only once the fragment reports a pick.
					dados.addAll(
							dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getTabelaPreco(),
									mItem.getProdutoRaw()));
					dao.close();
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA SERVICOS - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case GrupoProduto:
				try {
					GrupoProdutoDAO dao = new GrupoProdutoDAO(this);
					// With dynamic groups, groups are first listed without a table, falling back
					// to the table's groups when none exist. A package table also adds the groups
					// of the product table stored on the Rol.
					if (OpcaoLancto.isGrupoDinamico(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
						dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), null));
						if (dados.isEmpty()) {
							dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(),
									mRol.getTabelaPreco(), null));
						}
					} else {
						dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(),
								mRol.getTabelaPreco(), null));
					}
					if (mRol.getTabelaPreco().contains("pac")) {
						dados.addAll(
								dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getCodTab(),
										null));
					}
					dao.close();
					if (mGrupoProduto != null) {
						selecao.add(mGrupoProduto);
					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA GRUPO PRODUTO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Pacotes: {
				try {
					// For each package fetched by ListaPacotesTask, the price tables bound to its
					// code are listed; before any fetch, the list stays empty.
					if (pacotesDisp != null) {

						ArrayList<TabelaPreco> temPacote = null;
						TabelaPrecoDAO dao = new TabelaPrecoDAO(this);

						for (int pos = 0; pos < pacotesDisp.size(); pos++) {
							temPacote =
									dao.listarPacotes(mRol.getCodigoLoja(), mRol.getCodigoFilial(), pacotesDisp.get(pos)
											.getCodPacote());
							if (!temPacote.isEmpty()) {
								dados.addAll(temPacote);
							}
						}
						dao.close();
					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA PACOTE - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);
					t.start();

				}
			}
			break;
			case PrazoEntrega:
				try {
					PrazoEntregaDAO dao = new PrazoEntregaDAO(this);
					dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getTabelaPreco()));
					if (mRol.getPrazoEntrega() != null) {
						selecao.add(dao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(),
								mRol.getTabelaPreco(), mRol.getPrazoEntrega()));
					}
					dao.close();
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA PRAZO ENTREGA - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);
					t.start();

				}
				break;
			case TipoEntrada:
				try {
					TipoEntradaDAO dao = new TipoEntradaDAO(this);
					dados.addAll(dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
					if (mRol.getTipoEntrada() != null) {
						selecao.add(dao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(),
								mRol.getTipoEntrada()));
					}
					dao.close();
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA TIPO ENTRADA - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Filial:
				try {
					FilialDAO dao = new FilialDAO(this);
					dados.addAll(dao.listar());
					if (mRol.getCodigoFilial() != null) {
						selecao.add(dao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
					}
					dao.close();
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA FILIAL - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Cliente:
				try {
					ClienteDAO dao = new ClienteDAO(this);
					// Above 2000 clients, only the first indexed page is loaded instead of the
					// whole list; with 2500 clients, the fragment starts with the page at index 0.
					int cont = (int) dao.count(mRol.getCodigoLoja(), mRol.getCodigoFilial());
					if (cont > 2000) {
						dados.addAll(
								dao.listaClienteSimplesPeloIndex(mRol.getCodigoLoja(), mRol.getCodigoFilial(), 0));
					} else {
						dados.addAll(
								dao.listarClientesSimples(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
					}

					dao.close();
					if (mRol.getCliente(this) != null) {
						selecao.add(mRol.getCliente(this));
					}
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA CLIENTE - ERRO: %s", e.getMessage()), "");
					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Produto:
				try {
					ProdutoDAO dao = new ProdutoDAO(this);
					// Four sources. No group lists all products of the table, or of the Rol's
					// product table under a package table. A dynamic group filters by the group's
					// description. A package table with a group uses the Rol's product table. Any
					// other case uses the Rol's table and the group's code.
					if (mGrupoProduto == null) {
						if (!mRol.getTabelaPreco()
								.contains("pac")) {
							dados.addAll(
									dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getTabelaPreco(),
											"", true));
						} else {
							dados.addAll(
									dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getCodTab(), "",
											true));
						}
					} else if (OpcaoLancto.isGrupoDinamico(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
						String codigoGrupo = mGrupoProduto.getDescricao();
						dados.addAll(
								dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getTabelaPreco(),
										codigoGrupo, true));
					} else if (mRol.getTabelaPreco()
							.contains("pac")) {
						dados.addAll(
								dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getCodTab(),
										mGrupoProduto.getCodigo(), null));
					} else {
						dados.addAll(
								dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getTabelaPreco(),
										mGrupoProduto.getCodigo(), null));
					}
					dao.close();
					if (mItem != null) {
						if (mItem.getProduto(this) != null) {
							selecao.add(mItem.getProduto(this));
						}
					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA TIPO ENTRADA - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case TabelaPreco:
				try {
					TabelaPrecoDAO dao = new TabelaPrecoDAO(this);
					// All tables of the branch, plus those named on the client's record.
					List<TabelaPreco> a = dao.listar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
					ClienteDAO cDao = new ClienteDAO(this);
					// This local shadows the static field cli, which is left untouched here.
					Cliente cli =
							cDao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getClienteRaw());
					cDao.close();

					tabelasCliente = new ArrayList<>();

					for (String cod : cli.getTabelasPreco()) {
						tabelasCliente.add(dao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), cod));
					}
					// When the client has tables and the branch restricts to them, only those are
					// offered; the rest of the flow matches the unrestricted branch below.
					if (!tabelasCliente.isEmpty() && OpcaoLancto.somenteTabelaCliente(this,
							mRol.getCodigoLoja(),
							mRol.getCodigoFilial())) {
						for (TabelaPreco tprc : a) {
							if (tabelasCliente.contains(tprc)) {
								dados.add(tprc);
							}
						}
						ListaPacotesTask tarefa = new ListaPacotesTask(dados, next, selecao, this);
						Parametro param = OpcaoLancto.carregarParametro(this, mRol.getCodigoLoja(),
								mRol.getCodigoFilial(), "NOVOMOBILAV");
						// If the NOVOMOBILAV parameter exists and is not "n" in any case, the
						// client's packages are fetched first and ListaPacotesTask shows the list.
						// Otherwise the list is shown here when moving forward, or the wizard
						// keeps stepping back.
						if (param != null && !param.getValor()
								.toLowerCase()
								.equals("n")) {
							tarefa.execute(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getClienteRaw());
						} else {
							if (next) {

								fragment.setNextListing(mEtapaAtual, dados, selecao);
								animarTransicao();
							} else if (mEtapasRol.indexOf(mEtapaAtual) > 0) {
								btnVoltar_Click();
							}
						}
					} else {
						dados.addAll(a);
						// No tables means nothing has been synchronised, so the user is sent to
						// SincronizacoesActivity and this screen finishes. The break skips the
						// cleanup below.
						if (dados.isEmpty()) {
							AlertDialog.Builder alerta = new AlertDialog.Builder(this);
							alerta.setTitle("Aviso");
							alerta.setMessage(
									"Para fazer um lançamento é necessário sincronizar antes, pressione OK");
							alerta.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											Intent it = new Intent();
											it.setClass(LancamentoActivity.this, SincronizacoesActivity.class);
											startActivity(it);
											finish();
										}
									})
									.show();
							break;
						} else {
							ListaPacotesTask tarefa = new ListaPacotesTask(dados, next, selecao, this);
							Parametro param = OpcaoLancto.carregarParametro(this, mRol.getCodigoLoja(),
									mRol.getCodigoFilial(), "NOVOMOBILAV");
							if (param != null && !param.getValor()
									.toLowerCase()
									.equals("n")) {
								tarefa.execute(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getClienteRaw());
							} else {
								if (next) {

									fragment.setNextListing(mEtapaAtual, dados, selecao);
									animarTransicao();
								} else if (mEtapasRol.indexOf(mEtapaAtual) > 0) {
									btnVoltar_Click();
								}
							}
						}
					}
					// These run after the listing was handed over. In the async branch they also
					// run before ListaPacotesTask.onPostExecute, which receives the same dados and
					// selecao lists.
					limpaCamposVazios(dados);
					if (mRol.getTabelaPreco() != null) {
						// Package tables are not looked up by code for preselection.
						if (!mRol.getTabelaPreco()
								.contains("pac")) {
							selecao.add(dao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(),
									mRol.getTabelaPreco()));
						}
					}
					dao.close();
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA TABELA PRECO - ERRO: %s", e.getMessage()), "");
					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);

					wsAccess.addOperation(ws);
					t.start();

				}

				break;
			case PrecoUnitario:
				try {
					// A zero or negative price leaves the dialog empty instead of showing 0.
					valorDialog = ValorDialog.CreateValorUnitarioDialog(this, this);
					if (mItem.getPrecoUnitario() > 0) {
						valorDialog.setValor(mItem.getPrecoUnitario());
					}
					// No dialog is shown while the activity is finishing.
					if (!isFinishing()) {
						valorDialog.show();
					}
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA PRECO UNITARIO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Quantidade:
				try {
					createQuantidadeDialog();
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA QUANTIDADE - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Obs_Lan:
				try {
					createObservacaoDialog();
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("INICIA OBSERVACAO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
		}
		ajustarTitulos();

		// On GrupoProduto, Proximo means all groups. On multi-select steps it shows when something
		// is preselected; otherwise onAtLeastOneSelected shows it once the user checks something.
		if (mEtapaAtual.equals(EtapaRol.GrupoProduto)) {
			btnProximo.setVisibility(View.VISIBLE);
		} else {
			if (mEtapasMultiSelect.contains(mEtapaAtual) & selecao.size() > 0) {
				btnProximo.setVisibility(View.VISIBLE);
			} else {
				btnProximo.setVisibility(View.GONE);
			}
		}

		// Hidden on the first step, since there is nothing before it.
		btnVoltar.setVisibility(mEtapasRol.indexOf(mEtapaAtual) > 0 ? View.VISIBLE : View.GONE);
		Cliente cli = mRol.getCliente(this);

		if (cli != null) {
			// For a client with status 1, back is hidden at the price-table step; onBackPressed
			// deletes such a client if the launch is cancelled.
			if (cli.getStatus() == 1 && mEtapaAtual.equals(EtapaRol.TabelaPreco)) {

				btnVoltar.setVisibility(View.GONE);
			}
		}

		if (!altera) {
			if (mEtapaAtual.equals(EtapaRol.Cliente)) {
				btnCadastrar.setVisibility(View.VISIBLE);
				btnProximo.setVisibility(View.GONE);
			} else {
				btnCadastrar.setVisibility(View.GONE);
				// The summary button shows only once the Rol holds at least one item.
				btnResumo.setVisibility(mRol.getItens()
						.size() > 0 ? View.VISIBLE : View.GONE);
			}
		}

		// Seleção automática conforme a quantidade de opções disponíveis na etapa
		switch (mEtapaAtual) {

			case Filial:
			case FatorPreco:
				try {
					// A single branch or price factor is picked automatically when moving forward.
					// When moving back the step is passed over too, so the user never lands on a
					// one-choice step.
					if (dados.size() == 1) {
						if (next) {
							onModelSelected(mEtapaAtual, dados.get(0), new Bundle());
							return;
						}
						if (mEtapasRol.indexOf(mEtapaAtual) > 0) {
							btnVoltar_Click();
							return;
						}
					}
				} catch (Exception e) {
					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("SELECAO AUTOMATICA FATOR PRECO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case TipoFlexivel:
			case Cor:
			case Caracteristica:
			case Marca:
			case Defeito:

				try {
					if (mItem.getProduto(this) != null) {
						TipoControle tc = mItem.getProduto(this)
								.getTipoControle();
						// For products whose control type is anything but SemControle, Metro or
						// MetroQuadrado, these detail steps are passed with a null selection in
						// either direction, and the list is never shown.
						if (!tc.equals(TipoControle.SemControle) && !tc.equals(TipoControle.Metro) && !tc.equals(TipoControle.MetroQuadrado)) {
							if (next) {
								onModelSelected(mEtapaAtual, null, new Bundle());
							} else {
								btnVoltar_Click();

							}
							return;
						}
					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("SELECAO AUTOMATICA DEFEITO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case GrupoProduto:
				try {
					// With no group or one group, the step answers itself going forward, null
					// meaning all products, and is passed over going back.
					if (dados.size() < 2) {
						if (next) {
							if (dados.size() == 1) {
								onModelSelected(mEtapaAtual, dados.get(0), new Bundle());
							} else {
								onModelSelected(mEtapaAtual, null, new Bundle());
							}
						} else {
							btnVoltar_Click();
						}
						return;
					}

				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("SELECAO AUTOMATICA GRUPO PRODUTO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);
					t.start();
				}
				break;
			case TipoEntrada:
				try {
					// With no entry types, a forward move passes the step with a null selection,
					// and the method then continues below.
					if (dados.size() == 0 && next) {
						onModelSelected(mEtapaAtual, null, new Bundle());
					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("SELECAO AUTOMATICA TIPO ENTRADA - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;
			case Servico:
				try {
					// A product with no services passes the step in the current direction.
					if (dados.size() == 0) {
						if (next) {
							onModelSelected(mEtapaAtual, null, new Bundle());
						} else {
							btnVoltar_Click();
						}

					}
				} catch (Exception e) {

					prefs = new SysPrefs(this);
					log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), prefs.getDeviceId(), RotinaMobilav.LANCAMENTO, String.format("SELECAO AUTOMATICA SERVICO - ERRO: %s", e.getMessage()), "");

					wsAccess = new WsAccess();
					ws = new WsLogMobilav(log, log.wsInformationEvent);
					t = new Thread(wsAccess);
					wsAccess.addOperation(ws);

					t.start();

				}
				break;

		}
		// TabelaPreco shows its list inside its own case, either directly or through ListaPacotesTask,
		// so it is excluded here along with the dialog steps.
		if (mEtapaAtual != EtapaRol.TabelaPreco && !mEtapasSemAnimacao.contains(mEtapaAtual)) {
			// Puts the current choices at the top before the list is shown.
			organizeListing(selecao, dados);
			if (fragment != null) {
				fragment.setNextListing(mEtapaAtual, dados, selecao);
				animarTransicao();
			}
		}
	}

	private void ajustarTitulos() {

		if (mEtapasRol.indexOf(mEtapaAtual) < (mEtapasRol.size() - 1)) {
			if (mEtapaAtual.equals(EtapaRol.GrupoProduto)) {
				btnProximo.setText(R.string.todos);
			} else if (mEtapasRol.get(mEtapasRol.indexOf(mEtapaAtual) + 1)
					.ordinal() == EtapaRol.Servico.ordinal() && mItem.getProduto(this) != null) {
				ServicoDAO dao = new ServicoDAO(this);
				boolean temServicos = dao.getServicosProdutoCount(mItem.getProduto(this)) > 0;
				dao.close();
				if (temServicos) {
					btnProximo.setText(
							EtapaRolHelper.EtapaTitle.getEtapaResourceTitle(
									mEtapasRol.get(mEtapasRol.indexOf(mEtapaAtual) + 1), 0));
				} else {
					if (mEtapasRol.size() >= mEtapasRol.indexOf(mEtapaAtual) + 2) {
						btnProximo.setText(
								EtapaRolHelper.EtapaTitle.getEtapaResourceTitle(
										mEtapasRol.get(mEtapasRol.indexOf(mEtapaAtual) + 2), 0));
					}
				}
			} else {
				btnProximo.setText(
						EtapaRolHelper.EtapaTitle.getEtapaResourceTitle(
								mEtapasRol.get(mEtapasRol.indexOf(mEtapaAtual) + 1), 0));
			}
		}
		// The Voltar labels follow the same jumps as btnVoltar_Click.
		if (mEtapaAtual == EtapaRol.Pacotes) {
			btnVoltar.setText(
					EtapaRolHelper.EtapaTitle.getEtapaResourceTitle(mEtapasRol.get(
							mEtapasRol.indexOf(EtapaRol.TabelaPreco)), 0));
		} else if (mEtapaAtual == EtapaRol.PrazoEntrega && mRol.getTabelaPreco()
				.contains("pac")) {
			btnVoltar.setText(
					EtapaRolHelper.EtapaTitle.getEtapaResourceTitle(mEtapasRol.get(
							mEtapasRol.indexOf(EtapaRol.Pacotes)), 0));
		} else {
			if (mEtapasRol.indexOf(mEtapaAtual) > 0) {
				btnVoltar.setText(
						EtapaRolHelper.EtapaTitle.getEtapaResourceTitle(
								mEtapasRol.get(mEtapasRol.indexOf(mEtapaAtual) - 1), 0));
			}
		}
		switch (mEtapaAtual) {
			case PrecoUnitario:
			case Quantidade:
				break;
			default:
				txtTitulo.setText(EtapaRolHelper.EtapaTitle.getEtapaResourceTitle(mEtapaAtual));
		}

	}

	/**
	 * Moves each selected element found in dados to the front. Selected elements are handled in
	 * order, so a selection [A, B] leaves the list starting B, A.
	 */
	private <T> void organizeListing(List<T> selection, List<T> dados) {

		if (dados != null) {
			if (selection != null) {
				if (selection.size() > 0) {

					for (T t : selection) {

						if (dados.contains(t)) {
							// The element equal to the selection is taken from dados, so the
							// object moved is the one the fragment listed.
							t = dados.get(dados.indexOf(t));
							dados.remove(t);
							dados.add(0, t);
						}
					}

				}
			}
		}
	}

	private void animarTransicao() {

		Animation AnimaTxtTituloEtapa = new AlphaAnimation(0f, 1f);
		// The title fades in over 250 ms, while a visible back button slides in from 20 percent of
		// its own width.
		Animation AnimaBtnVoltar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.2f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		AnimaTxtTituloEtapa.setDuration(250L);
		AnimaBtnVoltar.setDuration(250L);

		txtTitulo.startAnimation(AnimaTxtTituloEtapa);
		if (btnVoltar.getVisibility() == View.VISIBLE) {
			btnVoltar.startAnimation(AnimaBtnVoltar);
		}
	}

	/**
	 * Called by the fragment as the user checks or unchecks items on multi-select steps.
	 */
	@Override
	public void onAtLeastOneSelected(boolean oneSelected) {
		btnProximo.setVisibility(oneSelected ? View.VISIBLE : View.GONE);
	}

	/**
	 * Receives ValorDialog results and turns each into the same call to onModelSelected that a
	 * list pick makes, or steps back.
	 */
	@Override
	public void onResult(EtapaRol etapaRol, int resultCode, Bundle data) {
		switch (etapaRol) {
			case Quantidade:
				if (resultCode == RESULT_OK) {
					// A value of 0 is rejected: the wizard steps back and an alert asks for
					// another amount.
					if (mItem != null && data.getInt("valor") != 0) {
						mItem.setPeso(data.getDouble("pesoMetro"));
						if (mItem.getProduto(this) != null) {
							// Weight-controlled products derive their quantity from the stored
							// weight through calculaQuantidade; other products take the typed
							// value.
							if (mItem.getProduto(this)
									.getTipoControle()
									.equals(TipoControle.QDE_PESO)) {
								mItem.setQuantidade(mItem.calculaQuantidade(this));
							} else {
								mItem.setQuantidade(data.getInt("valor"));
							}
						} else {
							mItem.setQuantidade(data.getInt("valor"));
						}
						// Under a package table, the quantity is added to the Rol's running total
						// and the item is flagged with setSaldo(true).
						if (mRol.getTabelaPreco()
								.contains("pac")) {
							mRol.setQuantidadeTotal(mItem.getQuantidade() + mRol.getQuantidadeTotal());
							mItem.setSaldo(true);
						}
						// Observation, identification and measurement overwrite the item only when
						// non-empty, so earlier values survive a blank field.
						if (!StrUtil.isNullOrEmpty(data.getString("obs"))) {
							mItem.setObservacao(data.getString("obs"));
						}
						if (!StrUtil.isNullOrEmpty(data.getString("identificacao"))) {
							mItem.setIdentificacao(data.getString("identificacao"));
						}
						if (!StrUtil.isNullOrEmpty(data.getString("metragem"))) {
							mItem.setMetragem(data.getString("metragem"));
						}
						// Quantidade and Obs_Lan both feed onModelSelected, which decides whether
						// this result closes the item.
						animateCesta();
						onModelSelected(etapaRol, null, new Bundle());

					} else if (mItem != null && data.getInt("valor") == 0) {
						btnVoltar_Click();
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setTitle("Quantidade 0");
						alertDialog.setMessage("Selecione alguma quantidade diferente de 0");
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.show();
					}
				} else {
					// Cancelling the quantity dialog steps back.
					btnVoltar_Click();
				}
				break;

			case Obs_Lan:
				if (resultCode == RESULT_OK) {
					// Only an OK result stores the observation and advances.
					mItem.setObservacao(data.getString("obs"));
					animateCesta();
					onModelSelected(etapaRol, null, new Bundle());
				}
				break;

			case PrecoUnitario:
				if (resultCode == RESULT_OK) {
					if (mItem != null) {
						mItem.setPrecoUnitario(data.getDouble("valor"));
					}
				}
				// Advances even when the dialog is cancelled, keeping the product's list price.
				onModelSelected(etapaRol, null, new Bundle());
				break;
			case Servico:
				// Stores a price without advancing.
				if (resultCode == RESULT_OK) {
					if (mItem != null) {
						mItem.setPrecoUnitario(data.getDouble("valor"));
					}
				}
				break;
		}
	}

	/**
	 * Shows the summary button and shakes it with a one-second shrink from 1.5x plus a 100 ms
	 * rotation between -8 and 8 degrees, repeated forever until a timer stops it after 1500 ms.
	 */
	private void animateCesta() {
		btnResumo.setVisibility(View.VISIBLE);

		AnimationSet totalAnimation = new AnimationSet(false);
		// The pivot is given in pixels at the button's width and height, which is its bottom-right
		// corner.
		Animation cestaAnimationScale = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, btnResumo.getWidth(),
				btnResumo.getHeight());
		cestaAnimationScale.setDuration(1000);
		cestaAnimationScale.setRepeatMode(ScaleAnimation.REVERSE);
		totalAnimation.addAnimation(cestaAnimationScale);

		Animation cestaAnimationRotate = new RotateAnimation(-8, 8,
				Math.round(btnResumo.getWidth() / 2), Math.round(btnResumo.getHeight() / 2));
		cestaAnimationRotate.setDuration(100);
		cestaAnimationRotate.setRepeatCount(Animation.INFINITE);
		cestaAnimationRotate.setRepeatMode(Animation.REVERSE);
		totalAnimation.addAnimation(cestaAnimationRotate);

		btnResumo.setBackgroundResource(R.drawable.button_cesta_background_move);
		btnResumo.startAnimation(totalAnimation);

		Calendar c = Calendar.getInstance();
		// The end time is now plus 1500 ms.
		c.add(Calendar.MILLISECOND, 1500);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Views may only be changed on the UI thread, and the timer task runs on the
				// timer's own thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						btnResumo.setBackgroundResource(R.drawable.button_cesta_background);
						btnResumo.clearAnimation();
					}
				});
				// Cancels the timer so its thread ends after this one run.
				timer.cancel();
			}
		}, c.getTime());
	}

	/**
	 * Removes entries whose description is empty; stepping i back after a removal re-checks the
	 * element that moved into its place. For [A, "", B], at i=1 the blank is removed, i becomes 0
	 * and then 1, and B is checked.
	 */
	private void limpaCamposVazios(List<AbstractModel> dados) {
		int i = 0;
		while (i < dados.size()) {
			if (dados.get(i)
					.getDescricao()
					.isEmpty()) {
				dados.remove(i);
				i--;
			}
			i++;
		}
	}

	/**
	 * With no table set, the table is stored directly. When a different table is chosen for a Rol
	 * with items, the user must confirm, because all items are removed.
	 */
	private void alteraTabelaDePreco(final TabelaPreco tabOst) {
		if (mRol.getTabelaPreco() == null) {
			mRol.setTabelaPreco(tabOst.getCodigo());
		} else if (!mRol.getTabelaPreco()
				.equals(tabOst.getCodigo()) && mRol.getItens()
				.size() > 0) {
			AlertDialog.Builder dialogErro2 = new AlertDialog.Builder(this);
			dialogErro2.setTitle(R.string.alterartabelapreco);
			dialogErro2.setMessage(R.string.alterartabelapreco_mensagem);

			// Declining keeps the old table, and the wizard stays on the price-table step.
			dialogErro2.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});

			dialogErro2.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Resets the piece total, clears the items and recomputes the total, then
					// re-enters onModelSelected with the same table; with no items left, the table
					// is stored and the wizard advances.
					mRol.setQuantidadeTotal(0);
					mRol.getItens()
							.clear();
					mRol.calculaValorTotal(LancamentoActivity.this);
					onModelSelected(EtapaRol.TabelaPreco, tabOst, new Bundle());
				}
			});
			dialogErro2.show();
		}
	}

	/**
	 * Asks for confirmation only when the Rol's branch can be loaded; the title and message depend
	 * on the mode.
	 */
	@Override
	public void onBackPressed() {
		FilialDAO dao = new FilialDAO(this);
		Filial filial = dao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
		dao.close();

		if (filial != null) {
			AlertDialog.Builder alerta = new AlertDialog.Builder(this);
			if (ac == AcaoRol.ALTERAR) {
				alerta.setTitle(R.string.cancelarAlt);
				alerta.setMessage(R.string.cancelarAltMensagem);
			} else if (altera) {
				alerta.setTitle(R.string.voltar);
				alerta.setMessage(R.string.voltar_principal_alterar);
			} else {
				alerta.setTitle(R.string.cancelarlancto);
				// With no preset-client extra, the preset-client message is used; with an empty
				// one, the standard message; with a preset client, no message is set.
				if (cliMobilav != null) {
					if (cliMobilav.isEmpty()) {
						alerta.setMessage(R.string.cancelarlancto_mensagem);
					}
				} else {
					alerta.setMessage(R.string.cancelarlancto_mensagemclimobilav);
				}
			}
			alerta.setNegativeButton(R.string.nao, null);
			alerta.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling with a status-1 client deletes that client and the packages saved
					// before the launch, then leaves normally.
					if (mRol.getCliente(LancamentoActivity.this) != null) {
						if (mRol.getCliente(LancamentoActivity.this)
								.getStatus() == 1) {
							ClienteDAO cDao = new ClienteDAO(LancamentoActivity.this);
							PacotesDAO pacDao = new PacotesDAO(LancamentoActivity.this);
							cDao.excluir(mRol.getCliente(LancamentoActivity.this));
							pacDao.excluirPacoteAntesLancamento(mRol.getCodigoLoja(), mRol.getCodigoFilial());
							cDao.close();
							pacDao.close();
						}
					}

					LancamentoActivity.super.onBackPressed();
				}
			});
			alerta.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Prefills the dialog with the product's control type, when there is a product, plus the
	 * item's current weight and quantity.
	 */
	public void createQuantidadeDialog() {
		Bundle b = new Bundle();
		if (mItem.getProduto(this) != null) {
			b.putInt("tipoControle",
					mItem.getProduto(this)
							.getTipoControle()
							.ordinal());
		}
		b.putDouble("pesometro", mItem.getPeso());
		b.putInt("quantidade", mItem.getQuantidade());
		valorDialog = ValorDialog.CreateQuantidadeDialog(this, b, this, mRol);
		if (!isFinishing()) {
			valorDialog.show();
		}
	}

	public void createObservacaoDialog() {
		Bundle b = new Bundle();
		b.putString("obs", mItem.getObservacao());
		valorDialogObs = ValorDialog.CreateObs_Lan(this, b, this);
		if (!isFinishing()) {
			valorDialogObs.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used by both client creation and editing. Any result with data saves
		// the returned client locally, sets it on the Rol and advances through the Cliente step;
		// the null bundle is not read by the Cliente case.
		if ((data != null) && (requestCode == 1)) {
			Cliente cliNovo = (Cliente) data.getSerializableExtra("cliente novo");
			ClienteDAO cDao = new ClienteDAO(this);
			cDao.salvar(cliNovo);
			cDao.close();
			mRol.setCliente(cliNovo.getCodigo());
			onModelSelected(EtapaRol.Cliente, cliNovo, null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scanner results arrive through the event bus, and the code is written into the most recently
	 * created valorDialog.
	 */
	@Subscribe
	public void onActivityEvent(ActivityResultEvent evento) {
		if (evento.getRequestCode() == ScannerActivity.REQUEST_SCANNER) {
			if (evento.getResultCode() == RESULT_OK) {
				Bundle data = evento.getData();
				String identificacao = data.getString("identificacao");
				if (valorDialog != null) {
					valorDialog.inserirNoDialog(identificacao);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		// Request code 101 is handled as the camera request and starts the scanner once granted.
		// In both branches only the first grant result is checked.
		if (requestCode == 101) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(this, ScannerActivity.class);
				startActivityForResult(intent, ScannerActivity.REQUEST_SCANNER);
			} else {
				Toast.makeText(this, R.string.msg_permissao_camera, Toast.LENGTH_SHORT)
						.show();
			}

		} else if (requestCode == LOCATION_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				GPSLocalizador localizador = new GPSLocalizador(this, mRol);
			} else {
				Toast.makeText(this, R.string.msg_permissao_localizacao, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Steps are skipped only when a group is chosen and the cloud-table option is on. The group's
	 * flags then decide TipoFlexivel, FatorPreco, and the trio Cor, Caracteristica and Defeito;
	 * for a group whose fator flag is false, FatorPreco is skipped. Every other step is kept.
	 */
	private boolean pularProximaEtapa(int indice) {
		EtapaRol etapaRol = mEtapasRol.get(indice);

		if (mGrupoProduto != null) {
			if (OpcaoLancto.baixarTabelaNuvem(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				boolean pular = false;

				if (etapaRol == EtapaRol.TipoFlexivel) {
					pular = !mGrupoProduto.isPedeTec();
				}
				if (etapaRol == EtapaRol.FatorPreco) {
					pular = !mGrupoProduto.isPedeFator();
				}
				if (etapaRol == EtapaRol.Cor || etapaRol == EtapaRol.Caracteristica || etapaRol == EtapaRol.Defeito) {
					pular = !mGrupoProduto.isPedeTodCad();
				}
				return pular;
			}
		}
		return false;
	}

	/**
	 * With the cloud-table option on, the product's flag decides: "S" splits, "P" defers to the
	 * branch option, and anything else keeps one item. Without that option, the branch option
	 * alone decides.
	 */
	private boolean criarProdutoPorQuantidade(Item item) {
		if (OpcaoLancto.baixarTabelaNuvem(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
			if (item.getProduto(this)
					.getCriaProdutoQuantidade()
					.equals("P")) {
				return OpcaoLancto.criaProdutoPorQuantidade(this, mRol.getCodigoLoja(), mRol.getCodigoFilial());
			}
			return item.getProduto(this)
					.getCriaProdutoQuantidade()
					.equals("S");
		} else {
			return OpcaoLancto.criaProdutoPorQuantidade(this, mRol.getCodigoLoja(), mRol.getCodigoFilial());
		}
	}

	/**
	 * Fetches the packages available for a store, branch and client through SyncPacotes off the UI
	 * thread, behind a non-cancelable progress dialog, and stores the reply in temPacote.
	 */
	public class PacoteTask extends AsyncTask<String, Void, SoapObject> {
		private ProgressDialog progressDialog;
		private AppCompatActivity context;

		public PacoteTask(AppCompatActivity context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("Carregando ...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected SoapObject doInBackground(String... params) {
			SyncPacotes sc = new SyncPacotes();

			return sc.getPacotesDisponiveis(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			temPacote = result;
			progressDialog.dismiss();

			super.onPostExecute(temPacote);
		}
	}

	/**
	 * Runs when the price-table step asks for packages. It removes the locally saved pre-launch
	 * packages, fetches the client's available packages in the background, then shows the
	 * price-table list, adding a "pac" entry when any packages exist.
	 */
	private class ListaPacotesTask extends AsyncTask<String, Void, ArrayList<Pacote>> {
		private ProgressDialog progressDialog;
		private List<AbstractModel> dados;
		private boolean next;
		private List<AbstractModel> selecao;
		private Context ctx;

		ListaPacotesTask(List<AbstractModel> dados, boolean next, List<AbstractModel> selecao, Context ctx) {
			this.dados = dados;
			this.next = next;
			this.selecao = selecao;
			this.ctx = ctx;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setTitle("Buscando pacotes ...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Runs on the UI thread before the fetch, so stale packages are gone before the new
			// ones are saved.
			PacotesDAO dao = new PacotesDAO(ctx);
			dao.excluirPacoteAntesLancamento(mRol.getCodigoLoja(), mRol.getCodigoFilial());
			dao.close();
		}

		@Override
		protected ArrayList<Pacote> doInBackground(String... params) {

			SyncPacotes sc = new SyncPacotes();
			ArrayList<Pacote> result = sc.listaPacotesDisponiveis(params[0], params[1], params[2]);
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Pacote> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result != null && result.size() > 0) {
				// Synthetic table whose code "pac" makes onModelSelected route to the Pacotes
				// step.
				TabelaPreco dataKit = new TabelaPreco();
				dataKit.setCodigo("pac");
				dataKit.setDescricao("Pacotes");
				dataKit.setCodigoFilial(mRol.getCodigoFilial());
				dataKit.setCodigoLoja(mRol.getCodigoLoja());
				dados.add(dataKit);

				// Replaces the previous packages; the Pacotes step and compraPacote read this
				// list.
				pacotesDisp = new ArrayList<>();
				pacotesDisp.clear();
				pacotesDisp.addAll(result);

				PacotesDAO dao = new PacotesDAO(getApplicationContext());
				dao.salvarPacotesDisponiveis(result);
				dao.close();

				// The list is shown whether moving forward or back, unlike the empty case below.
				if (!mEtapasSemAnimacao.contains(mEtapaAtual)) {
					organizeListing(selecao, dados);
					if (fragment != null) {
						fragment.setNextListing(mEtapaAtual, dados, selecao);
						animarTransicao();
					}
				}

			} else {
				// With no packages, the list is shown only when moving forward; moving back keeps
				// stepping backward.
				if (next) {
					fragment.setNextListing(mEtapaAtual, dados, selecao);
					animarTransicao();
				} else if (mEtapasRol.indexOf(mEtapaAtual) > 0) {
					btnVoltar_Click();
				}
			}
		}
	}


}
