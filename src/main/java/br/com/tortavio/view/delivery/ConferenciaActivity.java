/*
 * Lists RolConferencia records for three date ranges in a three-tab pager, lets the user pick some
 * of them and sends the picked ones to the DownloadConferencia web-service operation. Each fetch
 * runs RequisitarConferencia on a new thread through WsAccess. Its callback sorts the result,
 * preselects rols whose codAp matches this device or a code typed in TextoDialog, regroups them by
 * branch with ordenaLista and fills the fragment of the tab that asked. mRols, mSelecao, position
 * and the date range are shared by the tabs, the header checkbox, the sort button and download().
 * They are carried across configuration changes through onRetainCustomNonConfigurationInstance.
 * Tab 0 covers the year up to yesterday, tab 1 today and tab 2 the year from tomorrow, and every
 * onTabSelected call starts a fresh fetch for that tab.
 */
package br.com.tortavio.view.delivery;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.ViewPagerAdapter;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dialog.TextoDialog;
import br.com.tortavio.fragment.ConferenciaFragment;
import br.com.tortavio.interfaces.OnResult;
import br.com.tortavio.interfaces.OnSelectListener;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.FilialBase;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.RolConferencia;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lancamento.DownloadConferencia;
import br.com.tortavio.ws.lancamento.RequisitarConferencia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConferenciaActivity extends FragmentActivity implements View.OnClickListener, OnResult, OnSelectListener, TabLayout.OnTabSelectedListener {

    public static final int REQUEST_CODE = 9284;
    /**
     * Rols of the tab last fetched, replaced by each fetch result and by ordenaLista, which builds
     * a new list.
     */
    private List<RolConferencia> mRols;
    private ViewPagerAdapter mAdapter;
    /**
     * Subset of mRols chosen for download; it is cleared and rebuilt on every fetch result and
     * toggled by OnSelect and selecionaVarios.
     */
    private List<RolConferencia> mSelecao;
    private FloatingActionButton btnDownload;
    private ImageButton btnAtualizar;
    private ImageButton btnBack;
    private ImageButton btnCheckBox;
    private ImageButton btnOrdenar;
    private String deviceId;
    private ImageButton btnTrocaDispositivo;
    /**
     * Device code typed in TextoDialog; when non-empty, rols with this codAp are preselected as
     * well as this device's own.
     */
    protected String mCodAP;
    /**
     * State of the header checkbox, read through isChecked and written only through setChecked so
     * the icon stays in step.
     */
    private boolean mStatus;
    private SysPrefs prefs;
    private ConferenciaFragment fragmentAtual;
    private ConferenciaFragment fragmentAtrasados;
    private ConferenciaFragment fragmentProximos;
    /**
     * Fetch-on-select flags: onTabSelected fetches only while the flag is set and clears it, and
     * onTabUnselected sets it again.
     */
    private boolean buscarAtrasados;
    private boolean buscarAtuais;
    private boolean buscarProximos;
    /**
     * Range of tabs 0 and 2, written by getTimeAfterOrBefore; tab 1 never stores its range here
     * because buscarDados computes today's range in locals.
     */
    private String dataInicio;
    private String dataFinal;
    /**
     * Current tab index, null until onCreate defaults it to 1 or restores it from the retained
     * cache.
     */
    private Integer position;
    /**
     * Last fetch thread, retained across a configuration change so the new instance can tell
     * whether that fetch is still running.
     */
    private Thread mThreadConsulta;
    /**
     * Overlay shown while a request runs; it is made visible after the thread starts and hidden by
     * the callbacks.
     */
    private RelativeLayout form;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conferencia);

        mSelecao = new ArrayList<>();
        mRols = new ArrayList<>();
        buscarAtrasados = true;
        buscarAtuais = true;
        buscarProximos = true;
        btnTrocaDispositivo = findViewById(R.id.btnTrocaAparelho);
        btnAtualizar = findViewById(android.R.id.button2);
        btnDownload = findViewById(android.R.id.button1);
        btnCheckBox = findViewById(R.id.checkAll);
        btnOrdenar = findViewById(R.id.btnOrdenar);
        btnBack = findViewById(R.id.btn_back);
        form = findViewById(R.id.form);
        ProgressBar progressBar = findViewById(R.id.pgWait);

        // Below API 21 the indeterminate drawable is wrapped, tinted with R.color.material_laranja
        // and unwrapped back onto the progress bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.material_laranja));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        }

        btnTrocaDispositivo.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnAtualizar.setOnClickListener(this);
        // Kept hidden until a fetch result or a user pick leaves something selected.
        btnDownload.setVisibility(View.GONE);
        btnCheckBox.setOnClickListener(this);
        btnOrdenar.setOnClickListener(this);
        btnBack.setOnClickListener(this);


        ViewPager viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tabs);

        prefs = new SysPrefs(this);
        deviceId = prefs.getDeviceId();

        // The three fragments are restored or created before any fetch, because the fetch callback
        // fills them.
        fragmentAtual = restaurarFragment(savedInstanceState, "fragmentAtual");
        fragmentAtrasados = restaurarFragment(savedInstanceState, "fragmentAtrasados");
        fragmentProximos = restaurarFragment(savedInstanceState, "fragmentProximos");

        fragmentAtual.setSelectListener(this);
        fragmentAtrasados.setSelectListener(this);
        fragmentProximos.setSelectListener(this);

        // A non-null retained object means a configuration change; otherwise this is a fresh start
        // and today's range is fetched for tab 1, both dates being still null.
        if (getLastCustomNonConfigurationInstance() == null) {
            buscarDados(dataInicio, dataFinal, 1);
        } else {
            Map<String, Object> cache = (Map<String, Object>) getLastCustomNonConfigurationInstance();
            if (cache != null) {
                mRols = (List<RolConferencia>) cache.get("mRols");
                mSelecao = (List<RolConferencia>) cache.get("mSelecao");
                mThreadConsulta = (Thread) cache.get("mThreadConsulta");
                position = (Integer) cache.get("position");
                dataInicio = (String) cache.get("dataInicio");
                dataFinal = (String) cache.get("dataFinal");
                // A fetch still running delivers its result to the callbacks of the old instance,
                // so a new fetch is started for this one; otherwise the cached list fills the
                // fragment of the saved tab.
                if (mThreadConsulta.getState() == Thread.State.RUNNABLE) {
                    // Tab 1 passes nulls so today's range is recomputed, while tabs 0 and 2 reuse
                    // their cached range.
                    buscarDados(position == 1 ? null : dataInicio, position == 1 ? null : dataFinal, position);
                } else {

                    if (position == 0) {
                        fragmentAtrasados.populaLista(mRols, mSelecao);
                    } else if (position == 1) {
                        fragmentAtual.populaLista(mRols, mSelecao);
                    } else {
                        fragmentProximos.populaLista(mRols, mSelecao);
                    }

                }
            }
        }

        // The adapter is built from the three fragments, so they must already have been restored
        // and given their select listener.
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager, true);

        if (position == null) {
            position = 1;
        }

        // This select runs before the listener is added below, so it does not trigger
        // onTabSelected and a second fetch.
        TabLayout.Tab tab = tabLayout.getTabAt(position);

        if (tab != null) {
            tab.select();
        }

        tabLayout.addOnTabSelectedListener(this);

        // Uses the same icon choice that onClick sets for each ordering preference, so the button
        // looks the same after a restart.
        if (prefs.getOrdernarPorData()) {
            btnOrdenar.setImageResource(R.mipmap.ic_order_alph);
        } else {
            btnOrdenar.setImageResource(R.mipmap.ic_order_date);
        }
    }

    /**
     * The order of addFragment calls sets the tab indexes 0, 1 and 2 that position and every
     * switch on it rely on.
     */
    private void setupViewPager(ViewPager viewPager) {

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mAdapter.addFragment(fragmentAtrasados, "Atrasados");
        mAdapter.addFragment(fragmentAtual, "Atual");
        mAdapter.addFragment(fragmentProximos, "Proximos");

        viewPager.setAdapter(mAdapter);
    }

    /**
     * Reuses the fragment instance the fragment manager saved under the key, so the adapter holds
     * the same instances the manager restores; without saved state a new fragment is made.
     */
    private ConferenciaFragment restaurarFragment(Bundle savedInstanceState, String chave) {
        ConferenciaFragment fragment = null;
        if (savedInstanceState != null) {
            fragment = (ConferenciaFragment) getSupportFragmentManager().getFragment(savedInstanceState, chave);
        }
        return fragment != null ? fragment : new ConferenciaFragment();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Map<String, Object> cache = new HashMap<>();
        cache.put("mRols", mRols);
        cache.put("mSelecao", mSelecao);
        cache.put("mThreadConsulta", mThreadConsulta);
        cache.put("position", position);
        cache.put("dataInicio", dataInicio);
        cache.put("dataFinal", dataFinal);
        return cache;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putFragment only accepts fragments this manager holds (added or detached), so tabs never
        // shown are skipped.
        if (fragmentAtual.getFragmentManager() != null)
            getSupportFragmentManager().putFragment(outState, "fragmentAtual", fragmentAtual);
        if (fragmentAtrasados.getFragmentManager() != null)
            getSupportFragmentManager().putFragment(outState, "fragmentAtrasados", fragmentAtrasados);
        if (fragmentProximos.getFragmentManager() != null)
            getSupportFragmentManager().putFragment(outState, "fragmentProximos", fragmentProximos);
        super.onSaveInstanceState(outState);
    }

    /**
     * The date parameters shadow the fields, and null falls back to today's start or end. The
     * final position chooses which fragment the result fills, whatever tab is showing when the
     * answer arrives.
     */
    private void buscarDados(String dataInicio, String dataFinal, final int position) {

        if (dataInicio == null) {
            dataInicio = getData(true);
        }

        if (dataFinal == null) {
            dataFinal = getData(false);
        }

        RequisitarConferencia requisitarConferencia = new RequisitarConferencia(this, new WsInformationEvent() {

            @Override
            public <T> void onResult(List<T> list) {
                form.setVisibility(View.GONE);
                btnAtualizar.setVisibility(View.VISIBLE);
                mSelecao.clear();
                // A null list skips everything below, so the selection stays empty and the
                // download button keeps its last visibility.
                mRols = (List<RolConferencia>) list;

                if (mRols != null) {

                    // Sorts by RolConferencia's own ordering when ordering by date, or by client
                    // name otherwise.
                    if (prefs.getOrdernarPorData()) {
                        Collections.sort(mRols);
                    } else {
                        sortByAlphabetical(mRols);
                    }

                    // Preselects rols with a non-empty codAp equal to this device's id or to the
                    // code typed in the dialog.
                    for (RolConferencia f : mRols) {
                        if (!StrUtil.isNullOrEmpty(f.getCodAp())) {
                            if (f.getCodAp().equals(deviceId) || trocaResponsaveldoRol(f)) {
                                mSelecao.add(f);
                            }
                        }
                    }

                    int visibilidade = View.GONE;

                    if (mSelecao.size() > 0) {
                        visibilidade = View.VISIBLE;
                    }

                    btnDownload.setVisibility(visibilidade);

                    // Runs after sorting, so within each branch the chosen order is kept. Rols of
                    // branches it leaves out are not downloaded either.
                    ordenaLista();
                    mSelecao.retainAll(mRols);

                    if (position == 0) {
                        fragmentAtrasados.populaLista(mRols, mSelecao);
                    } else if (position == 1) {
                        fragmentAtual.populaLista(mRols, mSelecao);
                    } else {
                        fragmentProximos.populaLista(mRols, mSelecao);
                    }

                    // Posts the adapter refresh to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });


                }
            }

            @Override
            public void onConnecting(final Class<?> classe) {

            }

            @Override
            public void onError(Exception e, boolean b) {
                form.setVisibility(View.GONE);
                btnAtualizar.setVisibility(View.VISIBLE);
                // Falls back to a fixed text because Log.e would be given a null message
                // otherwise.
                Log.e("Erro:", e.getMessage() == null ? "Erro na conferencia " : e.getMessage());
                Toast.makeText(ConferenciaActivity.this, getString(R.string.impossivelConectarServidor), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTotalItems(int totalItems) {
                // Shows the download button only while the service reports at least one item.
                if (totalItems > 0) {
                    btnDownload.setVisibility(View.VISIBLE);
                } else {
                    btnDownload.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStatus(String status) {
                form.setVisibility(View.GONE);
                btnAtualizar.setVisibility(View.VISIBLE);
                // Shows the status text the service sends in a plain alert dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(ConferenciaActivity.this);
                dialog.setMessage(status);
                dialog.show();
            }

            @Override
            public void onCurrentItem(int currentItem) {

            }
        }, dataInicio, dataFinal);

        WsAccess access = new WsAccess();
        access.addOperation(requisitarConferencia);
        // Stored in a field so onRetainCustomNonConfigurationInstance can hand it to the next
        // instance.
        mThreadConsulta = new Thread(access);
        mThreadConsulta.start();
        form.setVisibility(View.VISIBLE);
    }

    private void download() {

        StringBuilder lojas = new StringBuilder();
        StringBuilder filiais = new StringBuilder();
        StringBuilder ordens = new StringBuilder();
        StringBuilder gerPors = new StringBuilder();
        StringBuilder origens = new StringBuilder();

        // Builds five parallel strings with each value followed by '$', so the nth field of every
        // string belongs to the same rol; with two rols of numOs 10 and 12, ordens becomes
        // "10$12$". An empty selection sends five empty strings.
        for (Rol rol : mSelecao) {

            lojas.append(rol.getCodigoLoja());
            lojas.append('$');

            filiais.append(rol.getCodigoFilial());
            filiais.append('$');

            ordens.append(String.valueOf(rol.getNumOs()));
            ordens.append('$');

            gerPors.append(rol.getGerPor());
            gerPors.append('$');

            origens.append(rol.getOrigem());
            origens.append('$');

        }

        DownloadConferencia downloadConferencia = new DownloadConferencia(this, new WsInformationEvent() {

            @Override
            public <T> void onResult(List<T> list) {
                form.setVisibility(View.GONE);
                Toast.makeText(ConferenciaActivity.this, "Finalizado", Toast.LENGTH_SHORT).show();
                // Closes the screen once the service reports the download finished.
                finish();
            }

            @Override
            public void onConnecting(final Class<?> classe) {

            }

            @Override
            public void onError(Exception e, boolean b) {
                form.setVisibility(View.GONE);
                Toast.makeText(ConferenciaActivity.this, getString(R.string.impossivelConectarServidor), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTotalItems(int totalItems) {

            }

            @Override
            public void onStatus(String status) {

            }

            @Override
            public void onCurrentItem(int currentItem) {

            }
        }, lojas.toString(), filiais.toString(), ordens.toString(), gerPors.toString(), origens.toString());

        WsAccess access = new WsAccess();
        access.addOperation(downloadConferencia);
        Thread task = new Thread(access);
        task.start();
        form.setVisibility(View.VISIBLE);

        // Stores the count of rols not selected, for example 10 rols with 7 selected stores 3. It
        // is written as soon as the request starts, without waiting for its result.
        if (mRols != null) {
            SysPrefs prefs = new SysPrefs(this);
            if (mSelecao != null) {
                prefs.setQuantidadeConferencia(mRols.size() - mSelecao.size());
            } else {
                prefs.setQuantidadeConferencia(mRols.size());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnAtualizar.getId()) {
            btnDownload.setVisibility(View.GONE);
            // Tab 1 recomputes today's range; other tabs reuse the range computed when they were
            // selected.
            if (position == 1) {
                buscarDados(null, null, position);
            } else {
                buscarDados(dataInicio, dataFinal, position);
            }
        } else if (v.getId() == btnDownload.getId()) {
            download();
        } else if (v.getId() == btnTrocaDispositivo.getId()) {
            Bundle bundle = new Bundle();
            // The dialog starts with empty text, and what the user types comes back through
            // onResult(Bundle) under "texto".
            bundle.putString("texto", "");
            TextoDialog textoDialog = new TextoDialog(bundle, this, getString(R.string.informe_aparelho_ser_trocado));
            textoDialog.show(getSupportFragmentManager(), null);
        } else if (v.getId() == btnCheckBox.getId()) {
            // Flips the header checkbox, then applies its new state to every rol.
            if (isChecked()) {
                setChecked(false);
            } else {
                setChecked(true);
            }
            selecionaVarios();

        } else if (v.getId() == btnOrdenar.getId()) {
            // Switches the stored ordering and re-sorts mRols in place. ordenaLista is not run
            // again, so after this the rols are no longer grouped by branch.
            if (prefs.getOrdernarPorData()) {
                prefs.setOrdenarPorData(false);
                btnOrdenar.setImageResource(R.mipmap.ic_order_date);
                sortByAlphabetical(mRols);
                mAdapter.notifyDataSetChanged();
            } else {
                prefs.setOrdenarPorData(true);
                btnOrdenar.setImageResource(R.mipmap.ic_order_alph);
                Collections.sort(mRols);
                mAdapter.notifyDataSetChanged();
            }

            // Applies the header checkbox state to every rol, so with the checkbox unchecked a
            // change of ordering clears the selection.
            selecionaVarios();

        } else if (v.getId() == btnBack.getId()) {
            this.onBackPressed();
        }
    }

    /**
     * Adds every rol to the selection when the header checkbox is checked, or removes every rol
     * when it is not. The current tab's list and the download button are refreshed once per rol,
     * so on an empty mRols neither is touched.
     */
    private void selecionaVarios() {

        for (int i = 0; i < mRols.size(); i++) {
            RolConferencia rol = mRols.get(i);
            if (isChecked()) {
                if (!mSelecao.contains(rol)) {
                    mSelecao.add(rol);
                }
            } else {
                if (mSelecao.contains(rol)) {
                    mSelecao.remove(rol);
                }
            }
            switch (position) {
                case 0:
                    fragmentAtrasados.list.getAdapter().notifyDataSetChanged();
                    break;
                case 1:
                    fragmentAtual.list.getAdapter().notifyDataSetChanged();
                    break;
                case 2:
                    fragmentProximos.list.getAdapter().notifyDataSetChanged();
                    break;
            }

            btnDownload.setVisibility(mSelecao.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void setChecked(boolean status) {
        mStatus = status;
        if (status) {
            btnCheckBox.setImageResource(R.drawable.ic_checked);
        } else {
            btnCheckBox.setImageResource(R.drawable.ic_unchecked);
        }
    }

    private boolean isChecked() {
        return mStatus;
    }

    /**
     * True only when a device code was typed and it equals the rol's codAp; the caller has already
     * checked that codAp is non-empty.
     */
    private boolean trocaResponsaveldoRol(RolConferencia rol) {
        if (mCodAP != null && !mCodAP.equals("")) {
            return rol.getCodAp().equals(mCodAP);
        } else {
            return false;
        }
    }

    @Override
    public void onResult(Bundle bundle) {
        // Refetches so rols of the typed device are preselected as well; the today tab recomputes
        // today's range, as the refresh button does.
        mCodAP = bundle.getString("texto");
        buscarDados(position == 1 ? null : dataInicio, position == 1 ? null : dataFinal, position);
    }

    @Override
    public void OnSelect(FilialBase filialBase) {
        // Only RolConferencia items arrive here. A rol whose getCliente returns null cannot be
        // toggled.
        RolConferencia rol = (RolConferencia) filialBase;
        if (rol.getCliente(this) != null) {
            if (mSelecao.contains(rol)) {
                mSelecao.remove(rol);
            } else {
                mSelecao.add(rol);
            }
            btnDownload.setVisibility(mSelecao.size() > 0 ? View.VISIBLE : View.GONE);
            // Keeps the header checkbox checked only while every rol is selected; with 3 rols,
            // selecting the third makes 3 == 3 and checks it.
            setChecked(mSelecao.size() == mRols.size());
        }
    }

    /**
     * Returns today's date at 00:00:00 when inicio is true and at 23:59:59 otherwise, formatted as
     * yyyy-MM-dd'T'HH:mm:ss.
     */
    public String getData(boolean inicio) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("pt-BR"));
        if (inicio == true) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
        }
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Writes dataInicio and dataFinal instead of returning them. With isAfter true the range runs
     * from tomorrow at 00:00:00 to the same moment a year later; otherwise it runs from yesterday
     * at 23:59:59 a year back up to yesterday at 23:59:59. Calendar is lenient by default, so day
     * 31 plus one rolls over to the first of the next month.
     */
    public void getTimeAfterOrBefore(boolean isAfter) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("pt-BR"));
        Calendar calendar = Calendar.getInstance();
        int dia = calendar.get(Calendar.DAY_OF_MONTH);
        int ano = calendar.get(Calendar.YEAR);
        if (isAfter == true) {
            calendar.set(Calendar.DAY_OF_MONTH, dia + 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            dataInicio = df.format(calendar.getTime());
            calendar.set(Calendar.YEAR, ano + 1);
            dataFinal = df.format(calendar.getTime());
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, dia - 1);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            dataFinal = df.format(calendar.getTime());
            calendar.set(Calendar.YEAR, ano - 1);
            dataInicio = df.format(calendar.getTime());
        }
    }

    /**
     * Resets the header checkbox, starts a fetch for the tab whose flag is set, then records the
     * tab as current.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        setChecked(false);
        switch (tab.getPosition()) {
            case 0:
                if (buscarAtrasados) {
                    getTimeAfterOrBefore(false);
                    buscarDados(dataInicio, dataFinal, 0);
                    buscarAtrasados = false;
                }
                position = 0;
                break;
            case 1:
                if (buscarAtuais) {
                    buscarDados(null, null, 1);
                    buscarAtuais = false;
                }
                position = 1;
                break;
            case 2:
                if (buscarProximos) {
                    getTimeAfterOrBefore(true);
                    buscarDados(dataInicio, dataFinal, 2);
                    buscarProximos = false;
                }
                position = 2;
                break;
        }

    }

    /**
     * Sets the flag of the tab being left, so returning to it fetches again.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                buscarAtrasados = true;
                break;
            case 1:
                buscarAtuais = true;
                break;
            case 2:
                buscarProximos = true;
                break;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Rebuilds mRols in the branch order read from FilialDAO, closing the DAO before the loops.
     * Within each branch the order from the earlier sort is kept. Rols whose branch and store
     * codes match no listed Filial are dropped, and a Filial listed twice would add its rols
     * twice.
     */
    private void ordenaLista() {
        FilialDAO filialDAO = new FilialDAO(this);
        List<Filial> filiais = filialDAO.listar();
        filialDAO.close();
        List<RolConferencia> rolsOrdenados = new ArrayList<>();
        for (Filial f : filiais) {
            for (RolConferencia rol : mRols) {
                if (rol.getCodigoFilial().equals(f.getCodigoFilial())) {
                    if (rol.getCodigoLoja().equals(f.getCodigoLoja())) {
                        rolsOrdenados.add(rol);
                    }
                }
            }
        }
        mRols = rolsOrdenados;
    }

    /**
     * Sorts in place by client name, ignoring case. Ties are broken by case-sensitive compareTo,
     * so "Ana" comes before "ana". Each comparison calls getCliente on both rols.
     */
    public void sortByAlphabetical(List<RolConferencia> rols) {
        Collections.sort(rols, new Comparator<RolConferencia>() {
            @Override
            public int compare(RolConferencia rol1, RolConferencia rol2) {

                String nome1 = rol1.getCliente(ConferenciaActivity.this).getNome();
                String nome2 = rol2.getCliente(ConferenciaActivity.this).getNome();

                int sComp = String.CASE_INSENSITIVE_ORDER.compare(nome1, nome2);

                if (sComp != 0) {
                    return sComp;
                } else {
                    return nome1.compareTo(nome2);
                }
            }
        });
    }
}
