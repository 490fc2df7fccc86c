/*
 * Runs the delivery home screen: it loads the rols still waiting to be launched from the device
 * database into a list, or shows a grid of station options when station mode is active. Taps on
 * list rows come back through onLancar and onCancel. Those callbacks either open DeliveryActivity
 * or build a selection in mCancelar, which the delete header confirms and persists in
 * cancelarDeliveries. Route optimization runs in a fixed order: roteiroClick opens
 * RoteiroActivity, onActivityResult calls otimizar, and its background callback writes the new
 * order and calls atualizar. When tipo is 1, contador makes atualizar start a second pass.
 * EventBus delivers lock and send events only between onStart and onStop, and the drawer menu
 * leads to the other screens.
 */
package br.com.tortavio.view.delivery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.MenuEstacaoAdapter;
import br.com.tortavio.adapter.RolAdapter;
import br.com.tortavio.adapter.RolRoteiroAdapter;
import br.com.tortavio.application.MobilavApplication;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.TempClienteDAO;
import br.com.tortavio.dao.lavanderia.DeliveryDAO;
import br.com.tortavio.dao.lavanderia.ImpressaoDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.dialog.CustomDialog;
import br.com.tortavio.dialog.SuporteDialog;
import br.com.tortavio.event.TravaEvent;
import br.com.tortavio.event.WsRolEvent;
import br.com.tortavio.fcm.ResgiterIntentService;
import br.com.tortavio.helper.DialogHelper;
import br.com.tortavio.helper.MenuEstacaoHelper;
import br.com.tortavio.helper.RoteiroHelper;
import br.com.tortavio.interfaces.OnCancelarListener;
import br.com.tortavio.interfaces.OnLancarListener;
import br.com.tortavio.interfaces.OnStartDragListener;
import br.com.tortavio.misc.GPSTracker;
import br.com.tortavio.misc.ItemToucherHelperCallback;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.Otimizador;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.ValidadorDeRol;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.Parametro;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.sync.SyncService;
import br.com.tortavio.tutorial.TutorialInicial;
import br.com.tortavio.util.GlobalVariables;
import br.com.tortavio.util.NetworkObserver;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.cadastros.CadastroClienteActivity;
import br.com.tortavio.view.gps.MapaRoteiroActivity;
import br.com.tortavio.view.gps.RoteiroActivity;
import br.com.tortavio.view.lancamento.LancamentoActivity;
import br.com.tortavio.view.lancamento.ListaClientesActivity;
import br.com.tortavio.view.menu.Configuracoes2;
import br.com.tortavio.view.menu.ConfiguracoesActivity;
import br.com.tortavio.view.menu.EncerramentoActivity;
import br.com.tortavio.view.menu.PrevisaoEntregaActivity;
import br.com.tortavio.view.menu.ReemissaoActivity;
import br.com.tortavio.view.menu.SincronizacoesActivity;
import br.com.tortavio.view.notification.Notificator;
import br.com.tortavio.view.printing.PrinterSettingsActivity;
import br.com.tortavio.ws.RegistraDispositivo;
import br.com.tortavio.ws.climobilav.ConsultaClienteMobilav;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tela de menu do Delivery.
 */
public class MenuDeliveryActivity extends AppCompatActivity implements View.OnClickListener,
        NetworkObserver.OnNetworkAvailableListener, OnStartDragListener, OnCancelarListener, OnLancarListener, NavigationView.OnNavigationItemSelectedListener,
        RegistraDispositivo.OnResult {
    // Codigos para distinguir os pedidos de permissao
    private static final int MAPA_REQUEST = 200;
    /**
     * Request code for the location-permission prompt made before route optimization. The
     * RoteiroActivity result itself comes back under 150, which onActivityResult matches with its
     * own local constant.
     */
    private static final int ROTEIRO_REQUEST = 300;

    /**
     * Shows the lock dialog used whenever travado, bloqueio or the daily route limit stops an
     * action, and the simple message dialogs of the drawer.
     */
    private final DialogHelper helper = new DialogHelper();
    /**
     * Built with this activity and used by criaEstacao to generate the station grid items and to
     * handle their clicks.
     */
    private final MenuEstacaoHelper menuEstacaoHelper = new MenuEstacaoHelper(this);
    /**
     * Bound in onResume and unbound in onPause, so connectivity changes reach onNetworkAvailable
     * and onNetworkUnavailable only while the screen is in the foreground.
     */
    public NetworkObserver mNetObserver;
    private ArrayList<String> cliMobilav;
    /**
     * Filial returned by RoteiroActivity as "Destino" and handed to each Otimizador built in
     * otimizar.
     */
    private Filial destino;
    /**
     * Route type returned by RoteiroActivity as "Tipo". When it is 1, the first optimizer answer
     * is reversed, a second pass follows, and the daily request counter goes up by 2 instead of 1.
     */
    private int tipo;
    /**
     * Pass counter for route optimization. It is 0 for a normal run and set to 1 after the first
     * pass when tipo is 1, which makes atualizar start the second pass. The response handler skips
     * rolDAO.alterarOrdem when it equals 2.
     */
    private int contador;
    /**
     * Positions parsed from the optimizer response, in the order the rols of mSelecao should take.
     */
    private List<Integer> ordem;
    // Lista de Rols (Agenda do dia)
    private List<Rol> mRols;
    /**
     * One RecyclerView serves three layouts: a grid for station mode, a linear list with
     * RolAdapter, or a linear list grouped by route with RolRoteiroAdapter.
     */
    private RecyclerView mList;
    private TextView txtSemInternet;
    /**
     * Summary of rols and deliveries still waiting to be sent; tapping it recomputes the text.
     */
    private TextView txtRolsPendetes;
    private TextView txtDelivery;
    /**
     * Empty-list message, shown only outside station mode when mRols has no items.
     */
    private ViewGroup content;
    /**
     * headerPadrao and headerDelete swap places when the screen enters or leaves cancel mode.
     */
    private ViewGroup headerPadrao;
    private ViewGroup headerDelete;
    private TextView txtQuantidade;
    private ImageButton btnOrdenar;
    private ImageButton btnVoltar;
    private ImageButton btnDeletar;
    /**
     * Select-all toggle in the delete header; its icon mirrors the checked field.
     */
    private ImageButton checkBox;
    private TextView txtqtde;
    // Botão flutuante de novo delivery
    private FloatingActionButton btnNovo;
    private ImageButton btnConferencia;
    private ImageButton btnMapa;
    private ImageButton btnOtimizar;
    private Button btnNovaVersao;
    private ImageButton imgMenuDrawer;
    // Adapter para popular a lista de Rols dessa tela
    private RolAdapter mAdapter;
    /**
     * Built only when the first rol's loja and filial ask for separation by route; otherwise
     * mAdapter is used.
     */
    private RolRoteiroAdapter roteiroAdapter;
    /**
     * Location helper recreated before each map or route action; otimizar starts from its
     * getLocation result.
     */
    private GPSTracker local;
    // Retorno do webservice ao otimizar rotas
    private String retorno;
    /**
     * Shared field that each method reassigns to a fresh RolDAO and closes after use, so no open
     * instance is expected to outlive one call.
     */
    private RolDAO rolDAO;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private SysPrefs mPrefs;
    private FirebaseAnalytics analytics;
    /**
     * Set to true when 300 or more rols are pending send, and back to false only when both the rol
     * and delivery counts are zero. While true, new launches and conference are refused and
     * DeliveryActivity receives it as "bloqueado".
     */
    private boolean bloqueio;
    /**
     * True while the delete header is shown; onResume then skips atualizar so the current
     * selection is not rebuilt.
     */
    private boolean telaCancelar = false;
    /**
     * Set to true only for the atualizar call made by the sort button, so that call sorts by
     * client name.
     */
    private boolean ordenar = false;
    /**
     * TextView in the drawer header that shows the device code, or the device code plus its
     * abbreviation after registration.
     */
    private TextView codigo;

    // Tela de progresso
    private ViewGroup form;

    // Touch helper para "arrastar" itens da lista
    private ItemTouchHelper touchHelper;

    // Lista de Rols a serem cancelados
    private ArrayList<Rol> mCancelar;

    /**
     * Lock flag read from preferences in onCreate and replaced by each TravaEvent; while true,
     * most actions show the lock dialog.
     */
    private boolean travado;

    /**
     * Rols marked as optimized in the database; reloaded before each optimization and passed to
     * Otimizador, then re-marked with the new order.
     */
    private ArrayList<Rol> mSelecao;
    /**
     * Select-all state of the delete header, set from isAllChecked and flipped by the checkBox
     * click.
     */
    private boolean checked;
    /**
     * Rol restored from the saved instance state, which onCreate reopens in DeliveryActivity.
     */
    private Rol rol;
    /**
     * Created and shown by SyncCliMobilav; onDestroy dismisses it if the task has not finished
     * yet.
     */
    private ProgressDialog progressDialog;


    /**
     * When true, escondeViewCliMobilav and onPrepareOptionsMenu hide the conference badge and six
     * drawer items, and settings open Configuracoes2.
     */
    public boolean habilitaCliMobilav;
    /**
     * Code from the remote query or from preferences; sent to LancamentoActivity under the extra
     * "habilitaCliMobilav".
     */
    private String codigoClienteMobilav;
    /**
     * Set by gerarCodigos from the filial picked in the drawer dialog and read by redirecionar.
     */
    private String codLoja;
    private String codFilial;

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop keep TravaEvent and WsRolEvent delivery
        // limited to while the screen is visible.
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
        // Starts the send service before any view is built, so pending rols are sent as soon as
        // the screen opens.
        startEnvioService();
        ResgiterIntentService.enqueueWork(getApplicationContext(), new Intent());
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mPrefs = new SysPrefs(this);
        // Device registration answers through onResult, which stores the device code and last OS
        // number and updates the drawer header.
        RegistraDispositivo r = new RegistraDispositivo(this);
        r.invoke();
        r.setOnResult(this);
        // The layout must be set before any findViewById below, including those in viewPadrao.
        setContentView(R.layout.activity_drawerprincipal);

        MobilavApplication app = (MobilavApplication) getApplication();

        form = findViewById(R.id.form);

        // Seta a cor da progressbar no android antigo
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        // Before Lollipop the indeterminate drawable is wrapped, tinted with the primary colour
        // and unwrapped, because those versions do not tint it from the theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.primary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        }

        txtDelivery = findViewById(android.R.id.text1);
        txtDelivery.setTypeface(app.getRobotoMedium());
        mList = findViewById(android.R.id.list);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Toggle links the drawer to the title bar; syncState aligns its indicator with the
        // drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout, R.string.abre_menu_lateral, R.string.fecha_menu_lateral);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(toggle);
        }
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // viewPadrao has to run first: it looks up the buttons and headers that criaEstacao,
        // atualizar and escondeViewsPadrao use, and it starts mRols as an empty list.
        viewPadrao();
        // Station mode replaces the rol list with the station grid; the first-use tutorial is only
        // offered outside it.
        if (isEstacao()) {
            criaEstacao();
        } else {
            // atualizar builds the adapter first, and then mRols is sorted by client name in
            // place.
            atualizar();
            //Ordena rols pelo nome do cliente
            if (mRols != null && mRols.size() > 0)
                sortByAlphabetical(mRols);

            if (mPrefs.getAbrirTutorialInicial()) {
                TutorialInicial tutorialInicial = new TutorialInicial(this, navigationView, drawerLayout);
                tutorialInicial.abrirTutorial();
            }
        }

        // The news dialog appears on every start until OK is pressed, which clears the flag in
        // preferences.
        if (mPrefs.getNovidades()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_novidades, null);
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPrefs.desabilitarNovidades();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // After a recreation with "numOs" saved, the rol is reloaded by its five saved keys and
        // DeliveryActivity is reopened for it.
        if (savedInstanceState != null && !StrUtil.isNullOrEmpty(savedInstanceState.getString("numOs"))) {
            carregaRol(savedInstanceState);
            openDelivery(rol);
        }
        travado = mPrefs.getTravado();

        // Runs the daily cleanup when Verificador reports the first access of the day. It resets
        // the route request counter, stores today as dd/MM/yyyy, and deletes sent rols, temporary
        // clients and all print records.
        if (Verificador.verificaAcessoDiario(this)) {
            // Counter compared with the route request limit in roteiroClick and raised in
            // onActivityResult.
            mPrefs.setContadorDiario(0);
            SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt-BR"));
            Date data = new Date();
            String data1 = dateformat.format(data);
            mPrefs.setUltimoAcessoDiario(data1);

            rolDAO = new RolDAO(this);
            List<Rol> enviados = rolDAO.getEnviados();
            for (Rol rol : enviados) {
                rolDAO.excluir(rol);
            }
            rolDAO.close();
            TempClienteDAO tempClienteDAO = new TempClienteDAO(this);
            tempClienteDAO.excluirClientes();
            tempClienteDAO.close();

            ImpressaoDAO dao = new ImpressaoDAO(this);
            dao.apagarTodas();
            dao.close();
        }

        // Expiry check runs only when the preference asks for it; a lock result comes back as a
        // TravaEvent.
        if (mPrefs.getVerificaTrava()) {
            Verificador.verificarVencimento(this);
        }

        checked = false;
        mCancelar = new ArrayList<>();

        // The device code TextView sits in the first header of the navigation view.
        codigo = (TextView) navigationView.getHeaderView(0).findViewById(R.id.codigo);
        if (!mPrefs.getDeviceId().equals("")) codigo.setText(mPrefs.getDeviceId());

        // Queries the remote client code in the background behind a non-cancellable progress
        // dialog. Its onPostExecute may turn on habilitaCliMobilav after this method returns.
        MenuDeliveryActivity.SyncCliMobilav syncCliMobilav1 = new MenuDeliveryActivity.SyncCliMobilav(this, this);
        syncCliMobilav1.execute();
        // Until that query finishes, a false local flag shows the default items and clears the
        // client code.
        if (!mPrefs.getCliMobilavLocal())
        {
            codigoClienteMobilav = "";
            habilitaCliMobilav = false;
            exibeItensMenu();
        }

        // Stores in GlobalVariables.vendedor the seller-switch option of the first filial.
        ParamVendedor();

    }
    /**
     * Replaces travado with the event's value and shows the lock dialog at once when the device
     * became locked.
     */
    @Subscribe
    public void onResulTravaDelegate(TravaEvent travaEvent){
        this.travado = travaEvent.isTravado();

        if (travado) {
            helper.createBloqueioDialog(this);
        }

    }

    /**
     * Registration callback. With no "erro" key it saves "codigo", "ultimaOs" and "descabr" to
     * preferences and shows "codigo descabr", or only codigo when either part is null. With "erro"
     * set it shows the error text. A finishing activity ignores the result.
     */
    @Override
    public void onResult(Bundle result) {
        if (!isFinishing()) {
            if(result.getString("erro") == null) {
                SysPrefs sysPrefs = new SysPrefs(this);
                String codigo = result.getString("codigo");
                String descabr = result.getString("descabr");
                sysPrefs.setDeviceId(result.getString("codigo"));
                sysPrefs.setUltimaOS(result.getInt("ultimaOs"));
                sysPrefs.setAbrevAp(result.getString("descabr"));

                if(this.codigo != null && sysPrefs.getAbrevAp() != null) {
                    if(codigo != null && descabr != null){
                        this.codigo.setText(codigo.concat(" ").concat(descabr));
                    }else {
                        this.codigo.setText(codigo);
                    }
                }



            }else{
                // Inside this branch codigo refers to the header TextView field, because the local
                // String codigo exists only in the success branch.
                if(codigo != null) {
                    codigo.setText(getString(R.string.erro));
                }
            }
        }
    }
    /**
     * Loads the rol by loja, filial, OS number, "gerPor" and "origem", all read from the saved
     * state.
     */
    private void carregaRol(Bundle savedInstanceState) {
        rolDAO = new RolDAO(this);
        rol = rolDAO.carregar(savedInstanceState.getString("codigoLoja"),
                savedInstanceState.getString("codigoFilial"), savedInstanceState.getString("numOs"),
                savedInstanceState.getString("gerPor"), savedInstanceState.getString("origem"));
        rolDAO.close();
    }

    /**
     * Hides the list controls, badge, empty message and headers for station mode.
     */
    private void escondeViewsPadrao() {
        btnNovo.setVisibility(View.GONE);
        btnConferencia.setVisibility(View.GONE);
        btnMapa.setVisibility(View.GONE);
        btnOtimizar.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        txtQuantidade.setVisibility(View.GONE);
        headerDelete.setVisibility(View.GONE);
        btnOrdenar.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the space of the conference button and badge in the layout.
     * onPrepareOptionsMenu is called directly with the drawer menu so its items follow
     * habilitaCliMobilav.
     */
    private void escondeViewCliMobilav(){
        btnConferencia.setVisibility(View.INVISIBLE);
        txtQuantidade.setVisibility(View.INVISIBLE);

        this.onPrepareOptionsMenu(navigationView.getMenu());
    }

    /**
     * Shows the conference button again and reapplies drawer item visibility for the current
     * habilitaCliMobilav.
     */
    private void exibeItensMenu(){
        btnConferencia.setVisibility(View.VISIBLE);
        this.onPrepareOptionsMenu(navigationView.getMenu());
    }

    /**
     * Monta a view da tela
     */
    private void viewPadrao() {
        btnNovo = findViewById(R.id.btn_novo);

        btnConferencia = findViewById(android.R.id.button1);
        btnMapa = findViewById(R.id.btnMapa);
        btnOtimizar = findViewById(R.id.btnOtimizar);

        txtQuantidade = findViewById(R.id.txtQuantidade);
        content = findViewById(android.support.design.R.id.content);
        txtSemInternet = findViewById(R.id.txtSemInternet);
        txtRolsPendetes = findViewById(R.id.txtRolsPendetes);
        btnNovaVersao = findViewById(R.id.btnNovaVersao);
        imgMenuDrawer = findViewById(R.id.menu_drawerlayout);
        headerPadrao = findViewById(R.id.header_padrao);
        headerDelete = findViewById(R.id.header_delete);
        btnOrdenar = findViewById(R.id.btnOrdenar);
        // The delete header starts hidden; onCancel and onLancar show it when a selection starts.
        headerDelete.setVisibility(View.GONE);

        mNetObserver = new NetworkObserver(this);
        mNetObserver.setOnNetworkAvailableListener(this);

        // The offline notice starts from the current connection state; later changes come through
        // the NetworkObserver callbacks.
        txtSemInternet.setVisibility(!mNetObserver.hasConnection() ? View.VISIBLE : View.GONE);

        btnNovo.setOnClickListener(this);
        btnConferencia.setOnClickListener(this);
        btnMapa.setOnClickListener(this);
        btnOtimizar.setOnClickListener(this);
        btnNovaVersao.setOnClickListener(this);
        imgMenuDrawer.setOnClickListener(this);
        txtDelivery.setOnClickListener(this);
        txtRolsPendetes.setOnClickListener(this);
        btnOrdenar.setOnClickListener(this);

        // An empty list here means later isEmpty checks work even before atualizar has run.
        mRols = new ArrayList<>();
        txtDelivery.setText(getString(R.string.delivery));
    }

    /**
     * Cria a view da tela de cancelamento
     */
    private void criaDeleteHeader() {
        btnVoltar = findViewById(R.id.btn_back);
        txtqtde = findViewById(R.id.txt_qtd);
        btnDeletar = findViewById(R.id.btn_delete);
        checkBox = findViewById(R.id.btn_check);
        btnVoltar.setOnClickListener(this);
        btnDeletar.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        telaCancelar = true;

        txtqtde.setText(String.valueOf(mCancelar.size()));
        if (isAllChecked()) {
            checkBox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_checked));
            checked = true;
        } else {
            checkBox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_unchecked));
            checked = false;
        }
    }

    /**
     * Cria a view com o menu da estacao
     */
    private void criaEstacao() {
        // Hides the list controls and shows a grid of station options with 4 columns in landscape
        // and 2 in portrait, with no list padding.
        escondeViewsPadrao();
        txtDelivery.setText(getString(R.string.estacao));
        int columnCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        mList.setPadding(0, 0, 0, 0);
        mList.setLayoutManager(layoutManager);
        MenuEstacaoAdapter adapter = new MenuEstacaoAdapter(menuEstacaoHelper.geraMenuEstacao(), menuEstacaoHelper);
        mList.setAdapter(adapter);
    }

    /**
     * Atualiza a TextView de delivery pendente
     *
     * @return true caso exista delivery pendente
     */
    private boolean verificarRolPendenteEnvio() {
        rolDAO = new RolDAO(this);
        long pendentesEnvioCount = rolDAO.getPendentesEnvioCount();
        rolDAO.close();

        DeliveryDAO deliveryDAO = new DeliveryDAO(this);
        int totalDeliveries = deliveryDAO.getPendentesEnvio().size();
        deliveryDAO.close();

        if (pendentesEnvioCount == 1) {
            txtRolsPendetes.setText(String.valueOf(pendentesEnvioCount).concat(" ").concat(getResources().getString(R.string.rol_pendente_envio)));
            if (totalDeliveries == 1) {
                txtRolsPendetes.setText(txtRolsPendetes.getText().toString().concat(" e ").concat(String.valueOf(totalDeliveries).concat(" ").concat(getResources().getString(R.string.delivery_pendente_envio))));
            } else if (totalDeliveries > 1) {
                txtRolsPendetes.setText(txtRolsPendetes.getText().toString().concat(" e ").concat(String.valueOf(totalDeliveries).concat(" ").concat(getResources().getString(R.string.deliveries_pendente_envio))));
            }
        } else if (pendentesEnvioCount > 1) {
            txtRolsPendetes.setText(String.valueOf(pendentesEnvioCount).concat(" ").concat(getResources().getString(R.string.rols_pendente_envio)));
            if (totalDeliveries == 1) {
                txtRolsPendetes.setText(txtRolsPendetes.getText().toString().concat(" e ").concat(String.valueOf(totalDeliveries).concat(" ").concat(getResources().getString(R.string.delivery_pendente_envio))));
            } else if (totalDeliveries > 1) {
                txtRolsPendetes.setText(txtRolsPendetes.getText().toString().concat(" e ").concat(String.valueOf(totalDeliveries).concat(" ").concat(getResources().getString(R.string.deliveries_pendente_envio))));
            }
        } else if (totalDeliveries == 1) {
            txtRolsPendetes.setText(String.valueOf(totalDeliveries).concat(" ").concat(getResources().getString(R.string.delivery_pendente_envio)));
        } else if (totalDeliveries > 1) {
            txtRolsPendetes.setText(String.valueOf(totalDeliveries).concat(" ").concat(getResources().getString(R.string.deliveries_pendente_envio)));
        }

        if (pendentesEnvioCount <= 0 && totalDeliveries <= 0) {
            txtRolsPendetes.setVisibility(View.GONE);
            bloqueio = false;
            return false;
        } else {
            txtRolsPendetes.setVisibility(View.VISIBLE);
            if (pendentesEnvioCount >= 300) {
                bloqueio = true;
            }
            return true;
        }
    }

    /**
     * Inicia sincronizacao de delivery
     */
    private void startEnvioService() {
        // Starts SyncService, which sends pending rols and deliveries; called on create, on resume
        // when something is pending, and when the network comes back.
        Intent intent = new Intent(this, SyncService.class);
        startService(intent);
    }

    /**
     * Abre a tela do app na PlayStore
     */
    private void irParaPlayStore() {
        // Opens the Play Store app through a market URI and falls back to the web page when no
        // activity handles that URI.
        String packageName = getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Verifica se a estacao esta ativa
     */
    private boolean isEstacao() {
        // Station mode needs both the first filial's station parameter and the preference enabling
        // the station on the phone.
        Filial filial = FilialDAO.getFirstFilial(this);
        return SysPrefs.getAtivaEstacao(this, filial) && mPrefs.getEstacaoNoCelular();
    }

    /**
     * Atualiza o menu para mostrar se tem Delivery pra conferer
     */
    private void atualizaNotificacaoQuantidade() {
        // Preferences are reloaded because another screen may have changed the conference count. A
        // positive count shows the badge and button and posts a notification. Zero makes the badge
        // INVISIBLE and cancels the notification.
        mPrefs = new SysPrefs(this);
        Notificator notificator = new Notificator(this);
        if (isEstacao()) {
            txtQuantidade.setVisibility(View.GONE);
        } else {
            if (mPrefs.getQuantidadeConferencia() > 0) {
                txtQuantidade.setVisibility(View.VISIBLE);
                btnConferencia.setVisibility(View.VISIBLE);
                txtQuantidade.setText(String.valueOf(mPrefs.getQuantidadeConferencia()));
                notificator.showQuantidadeConferenciaNotification(mPrefs.getQuantidadeConferencia());
            } else {
                txtQuantidade.setVisibility(View.INVISIBLE);
                notificator.cancelQuantidadeConferenciaNotification();
            }
        }
    }

    /**
     * Ordena a agenda por ordem alfabetica
     *
     * @param pedidos lista a ser ordenada
     */
    public void sortByAlphabetical(List<Rol> pedidos) {
        // Compares client names ignoring case, then breaks ties with case-sensitive compareTo.
        // This gives equal-ignoring-case names a fixed order: "Ana" comes before "ana" because
        // uppercase letters have lower code points.
        Collections.sort(pedidos, new Comparator<Rol>() {
            @Override
            public int compare(Rol pedido1, Rol pedido2) {
                String alfabetica1 = pedido1.getCliente(MenuDeliveryActivity.this).getNome();
                String alfabetica2 = pedido2.getCliente(MenuDeliveryActivity.this).getNome();
                int ret = String.CASE_INSENSITIVE_ORDER.compare(alfabetica1, alfabetica2);
                if (ret == 0) {
                    ret = alfabetica1.compareTo(alfabetica2);
                }
                return ret;
            }
        });
    }

    /**
     * Popula a lista de acordo com o status/origem do pedido, lidas do banco do dispositivo
     */
    public void atualizar() {
        // Reloads rols pending launch and rebuilds the list. Whenever rols exist, each call flips
        // the order preference: when it is true the database order is kept and the date icon is
        // shown. When it is false the list is sorted by name only if ordenar is set and the
        // alphabetical icon is shown. Ends by starting the second optimization pass when contador
        // is 1.
        rolDAO = new RolDAO(this);
        mRols = rolDAO.getPendentesLancto();
        if (mRols != null && mRols.size() > 0) {
            btnOrdenar.setVisibility(View.VISIBLE);
            if (mPrefs.getOrdernarPorData()) {
                mRols = rolDAO.getPendentesLancto();
                btnOrdenar.setImageResource(R.mipmap.ic_order_date);
                mPrefs.setOrdenarPorData(false);
            } else {
                if (ordenar) {
                    sortByAlphabetical(mRols);
                }
                btnOrdenar.setImageResource(R.mipmap.ic_order_alph);
                mPrefs.setOrdenarPorData(true);
            }
        }
        // Also refreshes the optimized selection that the next otimizar call will send.
        mSelecao = (ArrayList<Rol>) rolDAO.buscaOtimizados();
        rolDAO.close();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mList.setLayoutManager(layoutManager);
        // The old adapter is removed first, so an empty result leaves the list empty instead of
        // showing stale rows.
        mList.setAdapter(null);
        if (mRols != null && mRols.size() > 0) {
            btnMapa.setVisibility(View.VISIBLE);
            // Whether to group by route is decided only by the first rol's loja and filial.
            if (OpcaoLancto.separarPorRoteiro(this, mRols.get(0).getCodigoLoja(), mRols.get(0).getCodigoFilial())) {
                separaPorRoteiro();
            } else {
                mAdapter = new RolAdapter(this, this, mRols);
                mAdapter.setCancelarListener(this);
                mAdapter.setLancarListener(this);

                // Cria o callback para mover os itens na lista
                ItemToucherHelperCallback callback = new ItemToucherHelperCallback(mAdapter);
                touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(mList);

                mList.setAdapter(mAdapter);
            }
        }

        // Verifica se esta ativo o modo estacao
        if (!isEstacao()) {
            // Verifica se existem rols na lista. Se nao houver nada, exibe mensagem de 'Lista vazia'
            int visible = mRols.isEmpty() ? View.VISIBLE : View.GONE;
            content.setVisibility(visible);
        }

        // Segunda etapa da otimizacao do roteiro
        if (contador == 1) {
            local = new GPSTracker(this);
            otimizar(local.getLocation());
        }
    }

    /**
     * Verifica se ha parametro de novo lancamento habilitado em qualquer loja
     *
     * @return visible/gone de acordo com o resultado
     */
    private int verificarParametroLancamentoNovo() {
        // Returns VISIBLE only when every filial enables the new launch option, or when there are
        // no filiais. The loop stops at the first filial that returns false.
        FilialDAO filialDAO = new FilialDAO(this);
        ArrayList<Filial> filiais = filialDAO.listar();
        filialDAO.close();

        boolean b = true;
        for (int i = 0; i < filiais.size() && b; i++) {
            Filial filial = filiais.get(i);
            b = OpcaoLancto.habilitaLancamentoNovo(this, filial.getCodigoLoja(), filial.getCodigoFilial());
        }
        return b ? View.VISIBLE : View.GONE;
    }

    /**
     * Atualiza o aviso de pendentes apos um pedido enviado
     *
     * @param event informacoes se o pedido foi enviado ou nao
     */
    @Subscribe
    public void onRolEnviadoEvent(WsRolEvent event) {
        // Only successful sends refresh the text, and the refresh is posted to the UI thread
        // because it changes views.
        if (event.isEnviado())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    verificarRolPendenteEnvio();
                }
            });

    }

    /**
     * Separa por roteiros, com base nos parametros
     */
    private void separaPorRoteiro() {
        // Gives the route adapter both listeners, fills it with mRols grouped by RoteiroHelper,
        // and shows it even when the list is empty.
        roteiroAdapter = new RolRoteiroAdapter(this);
        roteiroAdapter.setLancarListener(this);
        roteiroAdapter.setCancelarListener(this);
        if (mRols != null && mRols.size() > 0) {
            RoteiroHelper.Companion.popularLista(this, roteiroAdapter, mRols);
        }
        mList.setAdapter(roteiroAdapter);
    }

    /**
     * Inicia a atividade de delivery
     *
     * @param rol rol selecionado
     */
    private void openDelivery(Rol rol) {
        // DeliveryActivity also receives the current bloqueio so it can apply the pending-send
        // limit.
        Intent intent = new Intent(this, DeliveryActivity.class);
        intent.putExtra("rol", rol);
        intent.putExtra("bloqueado", bloqueio);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        try {
            // Unbinding errors are only printed so that super.onPause still runs.
            mNetObserver.unbind(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog still shown by SyncCliMobilav from outliving the
        // activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filiais are checked first because the station mode and new-launch checks below read
        // filial parameters.
        Verificador.verificaFiliais(this);
        if (isEstacao()) {
            escondeViewsPadrao();
            criaEstacao();
        } else {
            // Shows the new-launch button only when verificarParametroLancamentoNovo allows it for
            // all filiais.
            btnNovo.setVisibility(verificarParametroLancamentoNovo());
            // In cancel mode the list is left as is, so the checked rows and mCancelar stay
            // consistent.
            if (!telaCancelar) {
                atualizar();
            }
        }
        atualizaNotificacaoQuantidade();
        btnNovaVersao.setVisibility(mPrefs.isUltimaVersao() ? View.GONE : View.VISIBLE);
        // A true result means rols or deliveries are still pending, so the send service is started
        // again.
        if (verificarRolPendenteEnvio()) {
            startEnvioService();
        }
        try {
            mNetObserver.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Preferences decide the client mode on each resume; the code comes from preferences when
        // the local flag is set.
        if (!mPrefs.getCliMobilavLocal())
        {
            codigoClienteMobilav = "";
            habilitaCliMobilav = false;
            exibeItensMenu();
        }
        else {
            habilitaCliMobilav = true;
            codigoClienteMobilav = mPrefs.getCodCliMobilav();
        }

        if (this.habilitaCliMobilav) escondeViewCliMobilav();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 150 is the request code roteiroClick uses for RoteiroActivity.
        final int ROTEIRO_REQUEST = 150;
        if (requestCode == ROTEIRO_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                // Only a confirmed result with data reads the destination and type, reloads the
                // optimized selection and starts optimizing from the current location.
                destino = (Filial) data.getSerializableExtra("Destino");
                tipo = data.getIntExtra("Tipo", 0);
                rolDAO = new RolDAO(this);
                mSelecao = (ArrayList<Rol>) rolDAO.buscaOtimizados();
                rolDAO.close();
                local = new GPSTracker(this);
                otimizar(local.getLocation());
                // A tipo 1 route costs two requests against the daily limit because it makes two
                // optimizer calls. With a limit of 10 and a counter of 8, it brings the counter to
                // 10 and the next roteiroClick is refused.
                if (tipo == 1) {
                    mPrefs.setContadorDiario(mPrefs.getContadorDiario() + 2);
                } else {
                    mPrefs.setContadorDiario(mPrefs.getContadorDiario() + 1);
                }
            }
            // Runs right away, even when the result is cancelled, while the optimizer response is
            // still on its way.
            atualizar();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Every click logs one SELECT_CONTENT event; the item id is added by the branch that
        // matched the view.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tela_inicial");
        // Conference is refused while locked or while 300 or more rols are pending send.
        if (view.getId() == btnConferencia.getId()) {
            if (travado) {
                helper.createBloqueioDialog(this);
            } else {
                if (bloqueio) {
                    helper.createBloqueioDialog(this);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ConferenciaActivity.class);
                    startActivityForResult(intent, ConferenciaActivity.REQUEST_CODE);
                }
            }
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnConferencia");
        } else if (view.getId() == btnOrdenar.getId()) {
            // ordenar is true only during this atualizar call, which then sorts by client name;
            // the adapter is told to redraw afterwards.
            btnOrdenar.setImageResource(R.mipmap.ic_order_date);
            ordenar = true;
            atualizar();
            ordenar = false;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (view.getId() == btnMapa.getId()) {
            // The map needs a connection, both location permissions and an active GPS. A missing
            // permission on Android M or later triggers a request answered in
            // onRequestPermissionsResult. Older versions make no request.
            if (mNetObserver.hasConnection()) {
                if (travado) {
                    helper.createBloqueioDialog(this);
                } else {
                    if (Verificador.verificaPermissao(this, Manifest.permission.ACCESS_FINE_LOCATION) && Verificador.verificaPermissao(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        local = new GPSTracker(this);
                        if (Verificador.verificaGPS(local, this)) {
                            mapaClick();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MAPA_REQUEST);
                        }
                    }
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.atencao));
                builder.setMessage(getString(R.string.verifiqueConexao));
                builder.setPositiveButton(R.string.ok, null);
                if (!isFinishing()) {
                    builder.show();
                }
            }
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnMapa");
        } else if (view.getId() == btnNovo.getId()) {
            // New launch follows the same lock rules as conference and passes the client code on
            // to LancamentoActivity.
            if (travado) {
                helper.createBloqueioDialog(this);
            } else {
                if (bloqueio) {
                    helper.createBloqueioDialog(this);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, LancamentoActivity.class);
                    intent.putExtra("habilitaCliMobilav",codigoClienteMobilav);
                    startActivityForResult(intent, LancamentoActivity.REQUEST_CODE);
                }
            }
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "fabNovo");
        } else if (view.getId() == btnNovaVersao.getId()) {
            irParaPlayStore();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnNovaVersao");
        } else if (view.getId() == imgMenuDrawer.getId()) {
            drawerLayout.openDrawer(Gravity.START);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "imgMenuDrawer");
        } else if (view.getId() == txtDelivery.getId()) {
            drawerLayout.openDrawer(Gravity.START);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "txtDelivery");
        } else if (view.getId() == txtRolsPendetes.getId()) {
            // Tapping the pending text recomputes the counts and may update bloqueio.
            verificarRolPendenteEnvio();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "txtRolsPendentes");
        } else if (view.getId() == btnOtimizar.getId()) {
            // Optimizing requires the check in verificaSincronizar, then the same lock, permission
            // and GPS checks as the map, before roteiroClick applies the daily limit.
            if (Verificador.verificaSincronizar(this)) {
                if (travado) {
                    helper.createBloqueioDialog(this);
                } else {
                    if (Verificador.verificaPermissao(this, Manifest.permission.ACCESS_FINE_LOCATION) && Verificador.verificaPermissao(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        local = new GPSTracker(this);
                        if (Verificador.verificaGPS(local, this)) {
                            roteiroClick();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ROTEIRO_REQUEST);
                        }
                    }
                }
            } else {
                CustomDialog customDialog = new CustomDialog();
                if (!isFinishing()) {
                    customDialog.show(getFragmentManager(), null);
                }
            }
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnOtimizar");
        } else if (view.getId() == btnVoltar.getId()) {
            // Leaves cancel mode, drops the selection and reloads the list.
            headerDelete.setVisibility(View.GONE);
            headerPadrao.setVisibility(View.VISIBLE);
            mCancelar = new ArrayList<>();
            atualizar();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnVoltar");
            telaCancelar = false;
        } else if (view.getId() == checkBox.getId()) {
            // Select-all adds every rol that is not a delivery, without duplicates, and gives the
            // selection to whichever adapter the first rol's route setting chose. Unselecting
            // clears the selection and reloads the list.
            if (!checked) {
                for (Rol rol : mRols) {
                    if (!rol.isEntrega()) {
                        if (!mCancelar.contains(rol)) {
                            mCancelar.add(rol);
                        }
                    }
                    if (OpcaoLancto.separarPorRoteiro(this, mRols.get(0).getCodigoLoja(), mRols.get(0).getCodigoFilial())) {
                        roteiroAdapter.setmSelecao(mCancelar);
                    } else {
                        mAdapter.setmSelecao(mCancelar);
                    }
                }
                checkBox.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_checked));

                checked = true;
            } else {
                checkBox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_unchecked));
                mCancelar = new ArrayList<>();
                atualizar();
                checked = false;
            }
            txtqtde.setText(String.valueOf(mCancelar.size()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "checkBox");
        } else if (view.getId() == btnDeletar.getId()) {
            // Two dialogs confirm the cancel: a yes/no question, then a reason prompt. A blank
            // reason only shows a toast and keeps the selection. A filled reason is trimmed, set
            // on each selected rol, and then cancelarDeliveries runs.
            if (mCancelar.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (mCancelar.size() == 1) {
                    builder.setMessage(R.string.cancelar_delivery);
                } else {
                    builder.setMessage(R.string.cancelar_deliveries);
                }
                builder.setTitle(R.string.cancelar);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final EditText inputMotivo = (EditText) View.inflate(MenuDeliveryActivity.this, R.layout.input_cancel_delivery, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(MenuDeliveryActivity.this);
                        builder.setTitle(getString(R.string.cancelar)).setMessage("Digite o motivo do cancelamento").setView(inputMotivo).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (inputMotivo.getText().toString().trim().isEmpty()) {
                                    Toast.makeText(MenuDeliveryActivity.this, "O motivo não pode ser vazio", Toast.LENGTH_SHORT).show();
                                } else {
                                    for (Rol rol : mCancelar) {
                                        rol.setMotivoCancelado(inputMotivo.getText().toString().trim());
                                    }
                                    cancelarDeliveries();
                                }
                            }
                        }).setNegativeButton(android.R.string.no, null).create().show();
                    }
                });
                builder.setNegativeButton(android.R.string.no, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnDeletar");
        }
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Chama a tela com o mapa de rotas dos pedidos
     */
    private void mapaClick() {
        // Passes the last optimizer response in "RETORNO"; it stays null until an optimization has
        // returned.
        Intent intent = new Intent();
        intent.putExtra("RETORNO", retorno);
        intent.setClass(this, MapaRoteiroActivity.class);
        startActivity(intent);
    }

    /**
     * Chama a tela para escolher os parametros do roteiro otimizado
     */
    private void roteiroClick() {
        // Opens RoteiroActivity only while today's counter is below the first filial's request
        // limit; with no filial, or at the limit, the lock dialog is shown.
        Filial firstFilial = FilialDAO.getFirstFilial(this);
        if (firstFilial != null) {
            if (mPrefs.getContadorDiario() < OpcaoLancto.limiteRequisicaoRoteiro(this, firstFilial.getCodigoLoja(), firstFilial.getCodigoFilial())) {
                Intent intent = new Intent();
                intent.setClass(this, RoteiroActivity.class);
                startActivityForResult(intent, 150);
            } else {
                helper.createBloqueioDialog(this);
            }
        } else {
            helper.createBloqueioDialog(this);
        }
    }

    /**
     * Cancela as Rols selecionadas na lista
     */
    private void cancelarDeliveries() {
        // Each selected rol is cancelled in memory, saved as cancelled, then converted to web
        // origin. The method then leaves cancel mode and calls onResume directly to reload the
        // list and pending counts.
        RolDAO dao = new RolDAO(this);
        for (Rol rol : mCancelar) {
            rol.cancelar();
            dao.cancelar(rol);
            rol.converteParaOrigemWeb(this);
        }
        headerDelete.setVisibility(View.GONE);
        headerPadrao.setVisibility(View.VISIBLE);
        mCancelar = new ArrayList<>();
        telaCancelar = false;
        dao.close();
        onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu key opens the drawer instead; returning false means no options menu is
        // shown.
        drawerLayout.openDrawer(Gravity.START);
        return false;
    }

    @Override
    public void onNetworkAvailable() {
        // When starting the service throws, the pending text is refreshed instead.
        txtSemInternet.setVisibility(View.GONE);
        try {
            startEnvioService();
        } catch (Exception e) {
            verificarRolPendenteEnvio();
        }
    }

    /**
     * Sets Txt_SemInternet Visivel caso não encontre Conexão
     */
    @Override
    public void onNetworkUnavailable() {
        // Recounts pending items so the user sees what is waiting while offline.
        txtSemInternet.setVisibility(View.VISIBLE);
        verificarRolPendenteEnvio();
    }

    /**
     * Começa a roteirizar os pedidos
     *
     * @param location localizacao inicial para roteirizar
     */
    private void otimizar(final Location location) {
        // The progress form stays visible until the callback hides it.
        form.setVisibility(View.VISIBLE);

        // The Otimizador takes destino, tipo, contador and mSelecao as they are now; the callback
        // reads the fields again when it runs.
        final Otimizador otimizador = new Otimizador(destino, tipo, contador, mSelecao);

        // Comeca uma nova thread para rodar no segundo plano
        new Thread(new Runnable() {
            public void run() {
                // The request runs off the UI thread, and both callbacks post back to it because
                // they touch views and state.
                otimizador.otimizar(MenuDeliveryActivity.this, location, new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MenuDeliveryActivity.this, R.string.erro_ao_otimizar, Toast.LENGTH_SHORT).show();
                                Log.e("ERRO", String.valueOf(e.getMessage()));
                                form.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                form.setVisibility(View.GONE);
                                try {
                                    // If reading the body throws, retorno keeps its previous
                                    // value, which mapaClick passes on. Nothing is applied in
                                    // that case.
                                    retorno = response.body().string();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // A null order means the optimizer returned no usable route, so
                                // the address message is shown and contador is left unchanged.
                                JSONArray array = otimizador.getOrder(retorno);
                                if (array != null) {
                                    ordem = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            // Entries that fail to read are skipped, so ordem can
                                            // be shorter than the response array.
                                            ordem.add(Integer.parseInt(array.get(i).toString()));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // On the first pass of a tipo 1 route the order is reversed. A
                                    // response of [2, 0, 1] is stored as [1, 0, 2].
                                    if (tipo == 1 && contador == 0) {
                                        Collections.reverse(ordem);
                                    }
                                    rolDAO = new RolDAO(MenuDeliveryActivity.this);
                                    if (contador != 2) {
                                        rolDAO.alterarOrdem(ordem, mSelecao);
                                    }
                                    // Optimized flags are cleared and then set again for each rol
                                    // of mSelecao.
                                    rolDAO.clearOtimizado();
                                    for (int i = 0; i < mSelecao.size(); i++) {
                                        rolDAO.setOtimizado(mSelecao.get(i));
                                    }
                                    rolDAO.close();
                                    // After the first tipo 1 pass contador becomes 1, and the
                                    // atualizar call below starts the second pass. Any other pass
                                    // resets contador to 0 and reports success.
                                    if (tipo == 1 && contador == 0) {
                                        contador = 1;
                                    } else {
                                        contador = 0;
                                        Toast.makeText(MenuDeliveryActivity.this, "Otimizado", Toast.LENGTH_SHORT).show();
                                    }
                                    atualizar();
                                } else {
                                    Toast.makeText(MenuDeliveryActivity.this, "Por favor verifique os endereços cadastrados", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // In cancel mode Back only swaps the headers and reloads the list; otherwise it closes the
        // screen as usual.
        if (headerDelete.getVisibility() == View.VISIBLE) {
            headerDelete.setVisibility(View.GONE);
            headerPadrao.setVisibility(View.VISIBLE);
            atualizar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is created only when the list uses RolAdapter.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onCancel(Rol rol) {
        if (travado) {
            helper.createBloqueioDialog(this);
        } else {
            // A long press on a rol that is not a delivery, when it is not selected yet, adds it
            // and switches to the delete header.
            if (!rol.isEntrega() && !mCancelar.contains(rol)) {
                mCancelar.add(rol);
                headerPadrao.setVisibility(View.GONE);
                headerDelete.setVisibility(View.VISIBLE);
                criaDeleteHeader();
            }
        }
    }

    /**
     * Envia para a tela de delivery o clicado
     *
     * @param lancar se foi clicado em baixar ou lancar
     * @param rol rol clicado
     */
    @Override
    public void onLancar(boolean lancar, Rol rol) {
        // lancar true opens the rol unless the device is locked. A rol with status "E" opens only
        // when ValidadorDeRol accepts it; otherwise CustomDialog is shown. lancar false toggles
        // the rol in the selection, and leaving it empty returns to the default header.
        if (lancar) {
            if (travado) {
                helper.createBloqueioDialog(this);
            } else {
                ValidadorDeRol validadorDeRol = new ValidadorDeRol(this, rol);
                if (!rol.getStatus().equals("E") || validadorDeRol.isValidRol(false)) {
                    openDelivery(rol);
                } else {
                    CustomDialog customDialog = new CustomDialog();
                    if (!isFinishing()) {
                        customDialog.show(getFragmentManager(), null);
                    }
                }
            }
        } else {
            if (mCancelar.contains(rol)) {
                mCancelar.remove(rol);
            } else {
                mCancelar.add(rol);
            }

            headerDelete.setVisibility(View.VISIBLE);
            headerPadrao.setVisibility(View.GONE);
            criaDeleteHeader();
            if (mCancelar.size() == 0) {
                mCancelar = new ArrayList<>();
                headerDelete.setVisibility(View.GONE);
                headerPadrao.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Verifica se todos os itens da lista estao checados ou nao
     *
     * @return true se todos os itens estiverem checados
     */
    private boolean isAllChecked() {
        // Compares sizes only: with 5 rols of which 2 are deliveries, the select-all icon shows
        // checked once mCancelar holds 3 rols.
        List<Rol> rolList = new ArrayList<>();
        for (Rol rol : mRols) {
            if (!rol.isEntrega()) {
                rolList.add(rol);
            }
        }
        return rolList.size() == mCancelar.size();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent intent;
        Bundle bundle = new Bundle();
        // filiais keeps every filial. filiaisNovoMobilav keeps only those whose NOVOMOBILAV
        // parameter exists and is not "n" in any case. The two client items depend on that
        // filtered list.
        FilialDAO filialDAO = new FilialDAO(this);
        ArrayList<Filial> filiais = filialDAO.listar();
        final ArrayList<Filial> filiaisNovoMobilav = filialDAO.listar();
        filialDAO.close();
        ArrayList<Filial> filiaisRemover = new ArrayList<>();
        for (Filial filial : filiaisNovoMobilav) {
            Parametro parametro = OpcaoLancto.carregarParametro(this, filial.getCodigoLoja(), filial.getCodigoFilial(), "NOVOMOBILAV");
            if (parametro == null || parametro.getValor().toLowerCase().equals("n")) {
                filiaisRemover.add(filial);
            }
        }
        filiaisNovoMobilav.removeAll(filiaisRemover);

        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "menu_lateral");

        switch (menuItem.getItemId()) {

            case R.id.nav_comprar_pacote:
                intent = new Intent();
                intent.setClass(this, ListaClientesActivity.class);
                intent.putExtra("isPacote", true);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "comprar_pacote");

                // With exactly one filial it is passed along so ListaClientesActivity does not
                // have to ask for it.
                if (filiais.size() == 1) {
                    intent.putExtra("filial", filiais.get(0));
                    startActivity(intent);
                } else {
                    startActivity(intent);
                }

                break;
            case R.id.nav_novoCli:
                // With no eligible filial the client items only explain that the option is not
                // enabled.
                if (filiaisNovoMobilav.size() == 0)
                    helper.createSimplesDialog(this, "Filiais indisponíveis", "Essa opção não está habilitada para nenhuma de suas filiais.");
                else {
                    helper.createFilialNovoMobilavDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes filiaisNovoMobilav, so the dialog must list the filiais
                            // in the same order. gerarCodigos must run before redirecionar, which
                            // reads codLoja and codFilial.
                            gerarCodigos(filiaisNovoMobilav.get(which));
                            redirecionar("CADASTRAR");
                            dialog.dismiss();
                        }
                    });
                }
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "novo_cliente");

                break;
            case R.id.nav_alteraCli:
                if (filiaisNovoMobilav.size() == 0)
                    helper.createSimplesDialog(this, "Filiais indisponíveis", "Essa opção não está habilitada para nenhuma de suas filiais.");
                else {
                    helper.createFilialNovoMobilavDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gerarCodigos(filiaisNovoMobilav.get(which));
                            redirecionar("ALTERAR");
                            dialog.dismiss();
                        }
                    });
                }
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "altera_cliente");

                break;
            case R.id.nav_otimizar:
                // Same checks as the btnOtimizar click, but this branch adds no item id to the
                // analytics bundle.
                if (Verificador.verificaSincronizar(this)) {
                    if (travado) {
                        helper.createBloqueioDialog(this);
                    } else {
                        if (Verificador.verificaPermissao(this, Manifest.permission.ACCESS_FINE_LOCATION) && Verificador.verificaPermissao(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            local = new GPSTracker(this);
                            if (Verificador.verificaGPS(local, this)) {
                                roteiroClick();
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ROTEIRO_REQUEST);
                            }
                        }
                    }
                } else {
                    new CustomDialog().show(getFragmentManager(), null);
                }
                break;
            case R.id.nav_mapa:
                // Same checks as the btnMapa click, including the offline dialog.
                if (mNetObserver.hasConnection()) {
                    if (travado) {
                        helper.createBloqueioDialog(this);
                    } else {
                        if (Verificador.verificaPermissao(this, Manifest.permission.ACCESS_FINE_LOCATION) && Verificador.verificaPermissao(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            local = new GPSTracker(this);
                            if (Verificador.verificaGPS(local, this)) {
                                mapaClick();
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MAPA_REQUEST);
                            }
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.atencao));
                    builder.setMessage(getString(R.string.verifiqueConexao));
                    builder.setPositiveButton(R.string.ok, null);
                    if (!isFinishing()) {
                        builder.show();
                    }
                }
                break;
            case R.id.nav_entregas:
                intent = new Intent(this, PrevisaoEntregaActivity.class);
                startActivity(intent);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "previsao_entrega");
                break;
            case R.id.nav_configuracoes:
                // With client mode enabled, settings open Configuracoes2 and no item id is logged.
                if(this.habilitaCliMobilav){
                    intent = new Intent(this, Configuracoes2.class);
                    startActivity(intent);
                }
                else {
                    intent = new Intent(this, ConfiguracoesActivity.class);
                    startActivity(intent);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "configuracoes");
                }
                break;
            case R.id.nav_encerramento:
                intent = new Intent();
                intent.setClass(this, EncerramentoActivity.class);
                startActivity(intent);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "encerramento");
                break;
            case R.id.nav_reemissao:
                intent = new Intent(this, ReemissaoActivity.class);
                startActivity(intent);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "reemissao");
                break;
            case R.id.nav_sincronizar:
                intent = new Intent();
                intent.setClass(this, SincronizacoesActivity.class);
                startActivity(intent);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sincronizar");
                break;
            case R.id.nav_sobre:
                intent = new Intent();
                intent.setClass(this, SobreActivity.class);
                startActivity(intent);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sobre");
                break;
            case R.id.nav_impressora:
                intent = new Intent();
                intent.setClass(this, PrinterSettingsActivity.class);
                startActivity(intent);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "impressora");
                break;
            case R.id.nav_suporte:
                SuporteDialog suporteDialog = new SuporteDialog(this);
                suporteDialog.show();
                break;
            default:
                break;
        }
        // Every choice closes the drawer and logs an event, even when a branch added no item id.
        drawerLayout.closeDrawer(Gravity.START);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        return true;
    }

    /**
     * The two screens read the same codes under different extra keys:
     * "codigo_filial"/"codigo_loja" for CadastroClienteActivity and "codiFili"/"codiLoja" for
     * LancamentoActivity. Unknown values start nothing.
     */
    private void redirecionar(String o) {
        Intent intent1;
        switch (o) {
            case "CADASTRAR":
                intent1 = new Intent();
                intent1.putExtra("codigo_filial", codFilial);
                intent1.putExtra("codigo_loja", codLoja);
                intent1.putExtra("cadastraCliente", true);
                intent1.setClass(this, CadastroClienteActivity.class);
                startActivity(intent1);
                break;
            case "ALTERAR":
                intent1 = new Intent();
                intent1.setClass(this, LancamentoActivity.class);
                intent1.putExtra("codiFili", codFilial);
                intent1.putExtra("codiLoja", codLoja);
                intent1.putExtra("alteraCliente", true);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Copies the picked filial's loja and filial codes into the fields that redirecionar sends on.
     */
    private void gerarCodigos(Filial filiais) {
        codLoja = filiais.getCodigoLoja();
        codFilial = filiais.getCodigoFilial();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MAPA_REQUEST) {
            // Only the first result, for fine location, is checked before the map or route screen
            // is opened.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapaClick();
            } else {
                Toast.makeText(this, "É preciso permitir o uso da localização", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == ROTEIRO_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                roteiroClick();
            } else {
                Toast.makeText(this, "É preciso permitir o uso da localização", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called directly with the drawer menu. It hides the package, client, map, optimize and
        // delivery-forecast items while habilitaCliMobilav is true and shows them otherwise.
        // Returning false keeps the options menu from showing.
        ArrayList<MenuItem> optlista = new ArrayList<>();
        optlista.add(menu.findItem(R.id.nav_comprar_pacote));
        optlista.add(menu.findItem(R.id.nav_novoCli));
        optlista.add(menu.findItem(R.id.nav_alteraCli));
        optlista.add(menu.findItem(R.id.nav_mapa));
        optlista.add(menu.findItem(R.id.nav_otimizar));
        optlista.add(menu.findItem(R.id.nav_entregas));
        if(this.habilitaCliMobilav){
            for (MenuItem l: optlista) {
                l.setVisible(false);
            }
        } else{
            for (MenuItem l: optlista) {
                l.setVisible(true);
            }
        }
        return false;

    }

    private void ParamVendedor(){
        // With no filial stored, GlobalVariables.vendedor is left as it was.
        Filial firstFilial = FilialDAO.getFirstFilial(this);
        if(firstFilial != null) {
            GlobalVariables.vendedor = OpcaoLancto.trocaVendedor(this, firstFilial.getCodigoLoja(), firstFilial.getCodigoFilial());
        }

    }

    /**
     * Fetches the client code off the UI thread and applies it to the activity's fields and
     * preferences on completion.
     */
    private class SyncCliMobilav extends AsyncTask<String, Void, ArrayList<String>> {
        Context context;
        Activity activity;

        SyncCliMobilav(Context context, Activity myActivity){
            this.context = context;
            this.activity = myActivity;
        }

        @Override
        protected ArrayList<String> doInBackground(String ... params) {
            // Reads the device id through the outer activity's preferences at the time the task
            // runs.
            return new ConsultaClienteMobilav(activity, mPrefs.getDeviceId(), null).consultaCliMobilav();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancellable, so the screen waits for the parameters; onDestroy dismisses it if
            // the activity goes first.
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Carregando parâmetros  ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ArrayList<String> cliMobilavCodigo) {
            super.onPostExecute(cliMobilavCodigo);
            progressDialog.dismiss();
            // An empty list leaves codigoClienteMobilav as it was, which may be the value loaded
            // from preferences in onResume.
            if(cliMobilavCodigo.size()>0){
                codigoClienteMobilav = cliMobilavCodigo.get(0);
            }

            // A non-empty code turns client mode on, hides its views and saves the code. Otherwise
            // client mode is turned off and the stored code is cleared.
            if(codigoClienteMobilav != null && !codigoClienteMobilav.equals("")){
                habilitaCliMobilav = true;
                escondeViewCliMobilav();
                mPrefs.setCliMobilavLocal(true);
                mPrefs.setCodCliMobilav(codigoClienteMobilav);
            } else {
                habilitaCliMobilav = false;
                mPrefs.setCliMobilavLocal(false);
                mPrefs.setCodCliMobilav("");
            }
        }
    }
}
