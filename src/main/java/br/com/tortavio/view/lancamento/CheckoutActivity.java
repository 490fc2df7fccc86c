/*
 * Drives the checkout of a laundry order (`Rol`), received from the launch screen through the
 * intent and shown in tabs for items or express data, options and, when values are printed,
 * payment. Fragments read and change the same `mRol` through `getRol` and `onRemove`. The floating
 * button starts a chain: `onClick` (optional seller password), `preparaGravacaoDoRol`,
 * `salvarRolTab` (confirmation), `salvarRol` (optional tag request or signature) and `finalizar`.
 * `finalizar` persists the order, its notes, items and package balances through the DAOs, sends
 * log entries to a web service on background threads, and opens `ComprovanteActivity`. Credit and
 * tag queries run on their own threads through `WsAccess` callbacks.
 */
package br.com.tortavio.view.lancamento;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.ViewPagerAdapter;
import br.com.tortavio.assinatura.AssinaturaActivity;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.FormaPagamentoDAO;
import br.com.tortavio.dao.VendedorDAO;
import br.com.tortavio.dao.lavanderia.PacotesDAO;
import br.com.tortavio.dao.lavanderia.PrazoEntregaDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.interfaces.OnRemoveItem;
import br.com.tortavio.interfaces.RolProvider;
import br.com.tortavio.misc.AcaoRol;
import br.com.tortavio.misc.GPSLocalizador;
import br.com.tortavio.misc.LogMobilav;
import br.com.tortavio.misc.TortavioUtil;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.CadLocPec;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.model.lavanderia.Pacote;
import br.com.tortavio.model.lavanderia.PrazoEntrega;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.util.DateUtil;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.util.GlobalVariables;
import br.com.tortavio.util.NetworkObserver;
import br.com.tortavio.view.pacote.ListaPacotesActivity;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lancamento.ConsultaCreditoAbertoNuvem;
import br.com.tortavio.ws.lancamento.RequisitaFitasDiasSemana;
import br.com.tortavio.ws.logs.WsLogMobilav;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class CheckoutActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, RolProvider, OnRemoveItem {

    private TabLayout tabLayout;
    private ViewPagerAdapter mAdapter;
    /**
     * The order being checked out, shared with the fragments through `getRol`; every calculation
     * and save below reads and mutates this one object.
     */
    private Rol mRol;
    private SysPrefs mPrefs;
    private CheckoutItensFragment itensFragment;
    private CheckoutOptionsFragment optionsFragment;
    private ExpressFragment expressFragment;
    private TotaisFragment totaisFragment;
    /**
     * Thread running the tag request started in `exibeFitas`; its error callback interrupts it.
     */
    private Thread mThreadConsulta;
    private RelativeLayout form;
    /**
     * `express` selects the express tab layout; `acao` comes from the intent and only affects
     * where the back button returns.
     */
    private boolean express, acao;
    /**
     * Request code matched in `onActivityResult` to resume saving once a signature has been
     * captured.
     */
    private final int REQUEST_ASSINATURA = 100;
    private Pacote pac;
    /**
     * Situation code from the intent, or "" when absent. "S", "S/P" and "E" select the seller
     * field, the item-selection check and the branches in `finalizar`.
     */
    private String mSituacao;
    private String cliMobilav;
    private Cliente cli;
    /**
     * True once the advance-payment question has been shown, whatever the answer; it makes
     * `enviaLogAdiantamento` send an extra log entry.
     */
    private boolean pedeAdiantamento = false;
    /**
     * When true, only the package purchase is saved: the order header and items are skipped and no
     * last-launched order is recorded.
     */
    private boolean comprarPacoteSomente = false;
    private AcaoRol acaoRol;
    /**
     * Base for numbering items whose sequence is 0. It stays 0 unless an ALTERAR run of
     * `lancamento` raises it to the highest existing sequence.
     */
    private int maxSeq;
    /**
     * Request code forwarded to every fragment in `onActivityResult` rather than handled here.
     */
    private static final int FORMAPAGAMENTO_RC = 7647;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checkout);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Read once here and never restored from saved state. A non-empty client code limits the
        // non-express tabs to items only.
        mPrefs = new SysPrefs(this);
        cliMobilav = mPrefs.getCodCliMobilav();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        form = findViewById(R.id.form);

        ProgressBar progressBar = findViewById(R.id.progress);

        // Older platforms do not tint the indeterminate progress drawable from the theme, so it is
        // wrapped and tinted by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable mDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(mDrawable, ContextCompat.getColor(this, R.color.verde_header));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(mDrawable));
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        FloatingActionButton fabCheckout = findViewById(R.id.btnAvancar);
        fabCheckout.setOnClickListener(this);

        // On a fresh start, all values come from the intent and the totals are computed. On
        // recreation, the already computed order comes back from the bundle and is not
        // recalculated. `comprarPacoteSomente`, `cli` and `pac` are read from the intent again
        // because they are not saved.
        if (savedInstanceState == null) {
            mRol = (Rol) getIntent().getSerializableExtra("rol");
            express = getIntent().getBooleanExtra("express", false);
            comprarPacoteSomente = getIntent().getBooleanExtra("comprarPacoteSomente", false);
            acao = getIntent().getBooleanExtra("acao", false);
            acaoRol = (AcaoRol) getIntent().getSerializableExtra("acaorol");
            cli = (Cliente) getIntent().getSerializableExtra("cli");
            pac = (Pacote) getIntent().getSerializableExtra("pac");

            mSituacao = getIntent().getStringExtra("situacao");

            // Replacing null with "" lets the later `equals` calls on `mSituacao` run without a
            // null check. A real situation is also copied into the order's position.
            if (mSituacao == null) {
                mSituacao = "";
            } else {
                mRol.setPosicao(mSituacao);
            }
            // Preenchimento e calculo de variáveis
            if (!mRol.isEntrega()) {
                // Only a non-delivery order gets the client's discount and a fresh total. A
                // delivery keeps the values it was loaded with.
                mRol.setDescontoRol(mRol.getCliente(this).getDesconto());
                mRol.calculaValorTotal(this);
            }

            // For a delivery, the advance is the part already paid. For example, a final price of
            // 100 with a balance of 30 gives an advance of 70. With a zero balance in situation
            // "S", the full price counts as advanced. `calculaSaldo` then recomputes the balance
            // from these values.
            mRol.calculaPrecoFinal();
            if (mRol.isEntrega()) {
                if ((mRol.getSaldo() == 0) && (mSituacao.equals("S"))) {
                    mRol.setValorAdiantado(mRol.getPrecoFinal());
                } else {
                    mRol.setValorAdiantado(mRol.getPrecoFinal() - mRol.getSaldo());
                }
            }
            mRol.calculaSaldo();
        } else {
            mRol = (Rol) savedInstanceState.getSerializable("rol");
            comprarPacoteSomente = getIntent().getBooleanExtra("comprarPacoteSomente", false);
            express = savedInstanceState.getBoolean("express");
            acao = savedInstanceState.getBoolean("acao");
            mSituacao = savedInstanceState.getString("mSituacao");
            cli = (Cliente) getIntent().getSerializableExtra("cli");
            pac = (Pacote) getIntent().getSerializableExtra("pac");
            acaoRol = (AcaoRol) savedInstanceState.getSerializable("acaorol");
        }

        // An edit of an existing order starts with no advance and recomputes balance, final price
        // and total in that order. This runs after both the fresh and the restored paths.
        if (acaoRol == AcaoRol.ALTERAR) {
            mRol.setValorAdiantado(0);
            mRol.calculaSaldo();
            mRol.calculaPrecoFinal();
            mRol.calculaValorTotal(this);
        }

        NetworkObserver networkObserver = new NetworkObserver(this);

        // The single `&` evaluates all three option checks even when there is no connection.
        // Credit is queried only when all three are true.
        if (networkObserver.hasConnection() & OpcaoLancto.baixarTabelaNuvem(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) & OpcaoLancto.habilitaCredito(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
            consultaCredito();
        }

        // `totaisFragment` exists only for a non-express checkout with value printing enabled. The
        // payment-tab conditions in `setupViewPager` and in the advance dialog both require value
        // printing, so they never add a null fragment.
        if (express) {
            expressFragment = new ExpressFragment();
            setTitle(getString(R.string.lancamento_express));
        } else {
            itensFragment = new CheckoutItensFragment();
            setTitle(getString(R.string.checkout));
            if (OpcaoLancto.imprimeValores(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
                totaisFragment = new TotaisFragment();
            }
        }

        optionsFragment = new CheckoutOptionsFragment();

        // Must run after the fragments above are created, because the adapter receives them
        // directly.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);

        // Runs after the listener is attached, so selecting the first tab also sets its
        // highlighted icon and the title.
        setupIcons();

        // && binds tighter than ||, so the second alternative (values printed and a package
        // launch) shows the dialog regardless of acaoRol and saldo. The first alternative needs
        // all of: not ALTERAR, the advance option, nothing paid yet, and a price table without
        // "pac".
        // Express mode and the per-client mode have no payment tab (totaisFragment); express may
        // have no price table.
        if (!express && tabLayout.getTabAt(2) != null && (acaoRol != AcaoRol.ALTERAR) && (OpcaoLancto.pedeAdiantamento(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && (mRol.getSaldo() == mRol.getValorTotal()) && (OpcaoLancto.imprimeValores(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && !mRol.getTabelaPreco().contains("pac"))
                || (OpcaoLancto.imprimeValores(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && mRol.isCompraLancPacote()))) {
            AlertDialog.Builder alerta = new AlertDialog.Builder(CheckoutActivity.this);
            alerta.setTitle("Adiantamento");
            alerta.setMessage("Deseja informar o adiantamento?");
            alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Bundle b = new Bundle();
                    b.putBoolean("pedeAdiantamento", true);
                    // Hands the advance flag to the payment fragment and jumps to tab 2.
                    // `onTabReselected` is called by hand so the tab shows its highlighted icon
                    // even if it was already current.
                    totaisFragment.setArguments(b);
                    tabLayout.getTabAt(2).select();
                    onTabReselected(tabLayout.getTabAt(2));
                }
            });

            alerta.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            // Set when the dialog is shown, before any answer, so the log records that the
            // question was asked.
            pedeAdiantamento = true;
            alerta.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these values survive recreation; `onCreate` rereads the remaining extras from the
        // intent.
        outState.putSerializable("rol", mRol);
        outState.putBoolean("express", express);
        outState.putBoolean("acao", acao);
        outState.putString("mSituacao", mSituacao);
        outState.putSerializable("acaorol", acaoRol);
    }

    /**
     * Also called after each item removal. Selecting tab 0 lets the tab listener apply its
     * highlighted icon, while tabs 1 and 2 get the dark versions. Missing tabs are skipped.
     */
    private void setupIcons() {
        TabLayout.Tab tabItens = tabLayout.getTabAt(0);
        TabLayout.Tab tabOpcoes = tabLayout.getTabAt(1);
        TabLayout.Tab tabPagamento = tabLayout.getTabAt(2);

        if (tabItens != null)
            tabItens.select();

        if (tabOpcoes != null)
            tabOpcoes.setIcon(R.drawable.ic_settings_black_24dp);

        if (tabPagamento != null)
            tabPagamento.setIcon(R.drawable.ic_dollar_black);
    }

    /**
     * Tab titles stay empty on small screens, leaving icons only. The order fragments are added in
     * fixes the positions 0, 1 and 2 that the tab listeners switch on.
     */
    private void setupViewPager(ViewPager viewPager) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        String titleExpress = "", titleOption = "", titleItens = "", titlePayment = "";

        if (new DeviceUtil().isLargeDisplay(this)) {
            titleExpress = "Express";
            titleOption = "Opções";
            titleItens = "Itens";
            titlePayment = "Pagamento";
        }

        // With any action other than ALTERAR, only the options tab is added. An express order then
        // gets no express tab either.
        if (acaoRol != null) {
            if (acaoRol.equals(AcaoRol.ALTERAR)) {
                mAdapter.addFragment(itensFragment, titleItens);
            }
            mAdapter.addFragment(optionsFragment, titleOption);
        } else {
            if (express) {
                mAdapter.addFragment(expressFragment, titleExpress);
                mAdapter.addFragment(optionsFragment, titleOption);
            } else {
                mAdapter.addFragment(itensFragment, titleItens);
                // A per-client installation shows only the items tab. Otherwise options follow,
                // and payment is added when values are printed and the price table is not a "pac"
                // table, or when this is a package purchase.
                if (cliMobilav == null || cliMobilav.isEmpty()) {
                    mAdapter.addFragment(optionsFragment, titleOption);
                    if (OpcaoLancto.imprimeValores(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && !mRol.getTabelaPreco().contains("pac")
                            || (OpcaoLancto.imprimeValores(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && mRol.isCompraLancPacote())) {
                        mAdapter.addFragment(totaisFragment, titlePayment);
                    }
                }
            }
        }

        viewPager.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through `onBackPressed`, so it takes the same navigation
        // routes. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Asks the web service for the client's open credit on a new thread. An empty or null result
     * and any error both give the payment tab a credit of 0. Express mode has no payment tab, so
     * nothing is set there.
     */
    private void consultaCredito() {
        WsAccess wsAccess = new WsAccess();
        wsAccess.addOperation(new ConsultaCreditoAbertoNuvem(this, new WsInformationEvent() {
            @Override
            public void onConnecting(Class<?> aClass) {

            }

            @Override
            public void onCurrentItem(int i) {

            }

            @Override
            public void onTotalItems(int i) {

            }

            @Override
            public <T> void onResult(List<T> list) {
                double credito = 0.0;
                if (list != null && list.size() > 0) {
                    // The first element is cast straight to `double`, so the service must return a
                    // `Double` in position 0.
                    credito = (double) list.get(0);
                }

                if (totaisFragment != null) {
                    totaisFragment.setValorCredito(credito);
                }
            }

            @Override
            public void onError(Exception e, boolean b) {
                if (totaisFragment != null) {
                    totaisFragment.setValorCredito(0);
                }
            }

            @Override
            public void onStatus(String s) {

            }
        }, mRol.getCliente(this)));

        Thread threadCreditoAberto = new Thread(wsAccess);
        threadCreditoAberto.start();
    }

    private void atualizarValores() {
        mAdapter.notifyDataSetChanged(); // Avisa ao ViewPager um dataset foi alterado, forçando uma redesenhada no ViewPager
    }

    @Override
    public void onBackPressed() {
        // Back from checkout reopens the screen that built the order and passes the current
        // `mRol`, so edits are kept. A package order (first item has a package, not a package
        // purchase) returns to the package list. An edit returns to the launch screen with its
        // action, and a plain launch returns to the launch screen. Express or `acao` launches just
        // close.
        if (mRol.getItens().size() > 0 && !mRol.isCompraLancPacote() && mRol.getItens().get(0).getPacote() != null) {
            Intent i = new Intent();
            i.setClass(this, ListaPacotesActivity.class);
            i.putExtra("rol", mRol);
            i.putExtra("cliente", mRol.getCliente(this));
            startActivity(i);

            super.onBackPressed();
        } else if ((acaoRol == AcaoRol.ALTERAR)) {
            Intent i = new Intent();
            i.setClass(this, LancamentoActivity.class);
            i.putExtra("acao", acaoRol);
            i.putExtra("rol", mRol);
            startActivity(i);
            super.onBackPressed();
        } else {
            if (!express && !acao && acaoRol != AcaoRol.ALTERAR) {
                Intent i = new Intent();
                i.setClass(this, LancamentoActivity.class);
                i.putExtra("rol", mRol);
                startActivity(i);

                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Positions follow the adapter order built in `setupViewPager`. The selected tab gets a white
     * icon and the matching toolbar title.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                if (express) {
                    tab.setIcon(R.drawable.ic_local_shipping_white_24dp);
                    setTitle(getString(R.string.lancamento_express));
                } else {
                    tab.setIcon(R.drawable.ic_shopping_basket_white_24dp);
                    setTitle(getString(R.string.checkout));
                }
                break;

            case 1:
                tab.setIcon(R.drawable.ic_settings_white_24dp);
                setTitle(getString(R.string.opcoes));
                break;

            case 2:
                tab.setIcon(R.drawable.ic_dollar_white);
                setTitle(getString(R.string.pagamento));
                break;
        }
    }

    /**
     * Returns the tab that lost focus to its dark icon, matching `setupIcons`.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                if (express) {
                    tab.setIcon(R.drawable.ic_local_shipping_black_24dp);
                } else {
                    tab.setIcon(R.drawable.ic_shopping_basket_black_24dp);
                }
                break;

            case 1:
                tab.setIcon(R.drawable.ic_settings_black_24dp);
                break;

            case 2:
                tab.setIcon(R.drawable.ic_dollar_black);
                break;
        }
    }

    /**
     * Reapplies the white icon without changing the title; `onCreate` also calls this by hand
     * after switching to the payment tab.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                if (express) {
                    tab.setIcon(R.drawable.ic_local_shipping_white_24dp);
                } else {
                    tab.setIcon(R.drawable.ic_shopping_basket_white_24dp);
                }
                break;

            case 1:
                tab.setIcon(R.drawable.ic_settings_white_24dp);
                break;

            case 2:
                tab.setIcon(R.drawable.ic_dollar_white);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // In situation "S/P", at least one item must have a location record in situation "S". The
        // flag turns true at the first match and later items are not checked again. With no match,
        // an alert is shown and nothing is saved.
        if (mSituacao.equals("S/P")) {
            ArrayList<Item> itens = mRol.getItens();
            boolean verificaSelecaoTodosItens = false;
            for (Item i : itens) {
                if (!verificaSelecaoTodosItens && i.getCadLocPec() != null) {
                    if (i.getCadLocPec().getSituacao().equals("S")) {
                        verificaSelecaoTodosItens = true;
                    }
                }
            }
            if (!verificaSelecaoTodosItens) {
                AlertDialog.Builder alert = new AlertDialog.Builder(CheckoutActivity.this);
                alert.setTitle(R.string.atencao);
                alert.setMessage(R.string.msg_nenhum_item_selecionado);
                alert.setPositiveButton(R.string.ok, null);
                alert.show();
                return;
            }
        }

        // When the branch requires a password, saving waits for the dialog and runs only after a
        // valid password; an invalid one shows a toast and saves nothing.
        if (OpcaoLancto.pedeSenha(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.informeSenhaVendedor) + " " + GlobalVariables.vendedor);
            final EditText input = new EditText(this);
            input.setMaxEms(5);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            alert.setView(input);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    VendedorDAO vendedorDao = new VendedorDAO(CheckoutActivity.this);
                    FilialDAO daoFilial = new FilialDAO(CheckoutActivity.this);

                    Filial filial = daoFilial.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
                    daoFilial.close();

                    // The seller found for the password is stored according to the situation: on
                    // each item's location record for "S/P", as delivery seller for "S", and as
                    // the order's seller otherwise.
                    if (vendedorDao.senhaValida(filial, input.getText().toString())) {
                        if (mSituacao.equals("S/P")) {
                            for (Item i : mRol.getItens()) {
                                if (i.getCadLocPec() != null) {
                                    i.getCadLocPec().setVendedor(vendedorDao.consultaVendedor(filial, input.getText().toString()));
                                }
                            }
                        } else {
                            if (mSituacao.equals("S")) {
                                mRol.setVendedorEntrega(vendedorDao.consultaVendedor(filial, input.getText().toString()));
                            } else {
                                mRol.setVendedor(vendedorDao.consultaVendedor(filial, input.getText().toString()));
                            }
                        }
                        preparaGravacaoDoRol();
                    } else {
                        Toast.makeText(CheckoutActivity.this, getString(R.string.senhaInvalida), Toast.LENGTH_LONG).show();
                    }
                    vendedorDao.close();
                }
            });

            alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alert.show();

        } else {
            preparaGravacaoDoRol();
        }
    }

    /**
     * Stops a package purchase whose only item is the package itself; any other order goes on to
     * the confirmation dialog.
     */
    protected void preparaGravacaoDoRol() {
        if (mRol.isCompraLancPacote() && (mRol.getItens().get(0).getPacote() != null) && (mRol.getItens().size() == 1)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Erro");
            alert.setMessage("Não é possível finalizar apenas com o pacote no rol");

            alert.setNeutralButton("Voltar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alert.show();

        } else {
            salvarRolTab();
        }
    }

    /**
     * With automatic identification, a new order first fetches one tag per piece, and `exibeFitas`
     * then calls `finalizar` without asking for a signature. Otherwise a signature is asked for
     * when the signature option is enabled and the delivery or launch option requires it; in every
     * other case the order goes straight to `finalizar`.
     */
    private void salvarRol() {
        new GPSLocalizador(this, mRol);
        if (OpcaoLancto.pedeGeraIdentificacaoAutomatica(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
            if (mRol.isNovo()) {
                // Counts tags, not items. For example, two items whose products need 1 and 3 tags
                // give "4".
                int pecas = 0;
                for (Item item : mRol.getItens()) {
                    for (int f = 0; f < item.getProduto(this).getQtdeFitas(); f++) {
                        pecas += 1;
                    }
                }
                exibeFitas(String.valueOf(pecas));
            } else if (mRol.isEntrega() && OpcaoLancto.pedeAssinaturaEnt(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && OpcaoLancto.habilitaAssinatura(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
                pedeAssinatura();
            } else {
                if (OpcaoLancto.pedeAssinatura(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && OpcaoLancto.habilitaAssinatura(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
                    pedeAssinatura();
                } else {
                    finalizar();
                }
            }
        } else if (mRol.isEntrega() && OpcaoLancto.pedeAssinaturaEnt(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && OpcaoLancto.habilitaAssinatura(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
            pedeAssinatura();
        } else {
            if (OpcaoLancto.pedeAssinatura(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && OpcaoLancto.habilitaAssinatura(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
                pedeAssinatura();
            } else {
                finalizar();
            }
        }
    }

    /**
     * Settles position and situation, then persists everything and moves to the receipt. The save
     * steps below run even if the situation block throws, because the exception is only reported
     * as a remote log.
     */
    private void finalizar() {
        SysPrefs sysPrefs = new SysPrefs(this);
        try {
            // A delivery arriving without a situation is treated as "S", except during an edit,
            // where it stays "".
            if (mSituacao.equals("") && mRol.isEntrega() && acaoRol != null) {
                if (acaoRol.equals(AcaoRol.ALTERAR)) {
                    mSituacao = "";
                } else {
                    mSituacao = "S";
                }
            }

            // Situation "E" or a production order only records the position. A fully paid "E" is
            // marked situation "P", and every other case is given launch data by `lancamento`.
            if (mSituacao.equals("E") || mRol.isProducao()) {
                mRol.setPosicao(mSituacao);
                if (mRol.getSaldo() == 0 && mSituacao.equals("E")) {
                    mRol.setSituacao("P");
                } else {
                    lancamento(mSituacao);
                }
            } else if (mRol.isEntrega()) {
                // In partial delivery, only items with a location record get today's date and
                // time. A full delivery sets position "S" and the delivery date, and a zero
                // balance marks the order situation "P".
                if (mSituacao.equals("S/P")) {
                    for (Item i : mRol.getItens()) {
                        if (i.getCadLocPec() != null) {
                            CadLocPec cadLoc = i.getCadLocPec();
                            cadLoc.setDataEntrega(DateUtil.getDate());
                            cadLoc.setHoraEntrega(DateUtil.getHour());
                        }
                    }
                } else {
                    mRol.setPosicao("S");
                    mRol.setDataEntregaRol(Calendar.getInstance().getTime());
                    if (mRol.getSaldo() == 0) {
                        mRol.setSituacao("P");
                    }
                }
            } else {
                lancamento(mSituacao);
            }
        } catch (Exception e) {
            // The log is sent on its own thread so a failure here does not block the save that
            // follows.
            LogMobilav log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), mPrefs.getDeviceId(), LogMobilav.RotinaMobilav.LANCAMENTO, String.format("ESTOQUE / ENTREGA ROL: %s SITUACAO: %s - ERRO: %s", mRol.getNumRol(), mSituacao, e.getMessage()), mRol.getUsuario());
            WsAccess wsAccess = new WsAccess();
            WsLogMobilav wsLog = new WsLogMobilav(log, log.wsInformationEvent);
            Thread t = new Thread(wsAccess);
            wsAccess.addOperation(wsLog);
            t.start();
        }

        mRol.setDataOpercao(Calendar.getInstance().getTime());

        // Grava o ultimo ROL novo lançado pelo usuario para comparação com a tela de listas
        // de rols. Caso o ultimo rol seja igual ao rol da lista ele é destacado com outra cor

        if (mRol.getGerPor().equals("NOV") && !comprarPacoteSomente) {
            // Only a new order ("NOV") is recorded as last launched; the package sequence is kept
            // as well when the price table is a "pac" table.
            sysPrefs.setLastRolLancado(mRol.getNumOs());
            if (!express && mRol.getTabelaPreco().contains("pac")) {
                sysPrefs.setLastSeqPacoteLancado(mRol.getSeq());
            }
        }

        // An order from origin "PC" is converted before any DAO sees it.
        if (mRol.getOrigem().equals("PC")) {
            mRol.converteParaOrigemWeb(this);
        }

        // Without a client code nothing is saved: a warning dialog is shown and the screen stays
        // open.
        if (mRol.getCliente(this).getCodigo() != null) {

            RolDAO rolDao = new RolDAO(this);
            PacotesDAO pacoteDao = new PacotesDAO(this);

            // In a package purchase, each item carrying a package gets its own note, with one
            // parcel of the package's total value and a base value computed from that parcel. The
            // note is handed to `mRol.setNota`, and the package is saved with the order's OS
            // number as its note number. Otherwise, only the package on the first item is saved.
            if (mRol.isCompraLancPacote()) {
                Pacote pacote;
                for (Item item : mRol.getItens()) {
                    if (item.getPacote() != null) {
                        Nota notaPac = new Nota(item.getPacote());
                        notaPac.addParcela().setValor(item.getPacote().getValorTotalPacote());
                        notaPac.setValorBase(notaPac.calculaValor());
                        notaPac.setCodigoFilial(mRol.getCodigoFilial());
                        notaPac.setCliente(mRol.getClienteRaw());

                        mRol.setNota(notaPac);
                        pacote = item.getPacote();
                        pacote.setNumeroNota(mRol.getNumOs());

                        pacoteDao.salvarCompraPacote(pacote, mRol.getClienteRaw());
                    }
                }
            } else {
                if (mRol.contemPacote()) {
                    Pacote pacote = mRol.getItens().get(0).getPacote();
                    pacote.setNumeroNota(mRol.getNumOs());
                    pacoteDao.salvarCompraPacote(pacote, mRol.getClienteRaw());
                }
            }

            // An edit marks status and situation "A" and updates the status before the full save
            // below.
            if (acaoRol == AcaoRol.ALTERAR) {
                mRol.setStatus("A");
                mRol.setSituacao("A");
                rolDao.updateStatus(mRol);
                Toast.makeText(this, R.string.altConcluida, Toast.LENGTH_SHORT).show();
            } else if (mRol.contemPacote()) {
                Toast.makeText(this, R.string.compra_pacotes_concluida, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.lanctoconcluido, Toast.LENGTH_SHORT).show();
            }

            // The notes are saved in every case, with the delivery seller when a password was
            // asked for and the situation is "S". The order header is skipped for a package-only
            // purchase, and the items are skipped both for that and for an order containing a
            // package.
            if (!comprarPacoteSomente) {
                rolDao.salvar(mRol);
            }
            if (OpcaoLancto.pedeSenha(this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && mSituacao.equals("S")) {
                rolDao.salvarNotasRolVendedor(mRol, mRol.getVendedorEntrega());
            } else {
                rolDao.salvarNotasRol(mRol);
            }
            if (!comprarPacoteSomente && !mRol.contemPacote()) {
                rolDao.salvarItensRol(mRol);
            }

            rolDao.close();

            if (!express) {
                if (mRol.getTabelaPreco().contains("pac")) {
                    // The launched balance is first set to this order's quantity for the per-order
                    // package record, then set to the running total. For example, a previous
                    // balance of 5 and a quantity of 3 give 3 in `salvar` and 8 in `salvarSaldo`.
                    int saldoLcp = mRol.getSaldoLancado();
                    mRol.setSaldoLancado(mRol.getQuantidadeTotal());
                    boolean compraLancPacote = mRol.isCompraLancPacote();
                    pacoteDao.salvar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getNumOs(), mRol.getSeq(), mRol.getSaldoLancado(), mRol.getGruPro(), mRol.getCodPacote(), compraLancPacote);
                    mRol.setSaldoLancado(saldoLcp + mRol.getQuantidadeTotal());
                    pacoteDao.salvarSaldo(mRol);
                }
            }

            enviaLogAdiantamento(sysPrefs);

            pacoteDao.close();

            // The receipt screen gets the saved order. `finish` removes this screen from the
            // stack, so back does not return to it.
            Intent i = new Intent(this, ComprovanteActivity.class);
            i.putExtra("rol", mRol);
            i.putExtra("comprarPacoteSomente", comprarPacoteSomente);
            startActivity(i);
            finish();
        } else {
            new android.app.AlertDialog.Builder(this).setTitle("Aviso!").setMessage("Não foi possível confirmar, o cliente não foi encontrado. Entre em contato com o suporte.").setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    private void pedeAssinatura() {
        // Without storage permission, the platform dialog is requested on M and later, and nothing
        // happens on older versions. `onRequestPermissionsResult` only calls super, so saving
        // resumes only when the user presses the button again.
        if (Verificador.verificaPermissao(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), AssinaturaActivity.class);

            intent.putExtra(AssinaturaActivity.CLIENTE, WordUtils.capitalizeFully(mRol.getCliente(getApplicationContext()).getNome()));

            // File name pattern: client code, "-", the value of `getCodAp` joined to the OS
            // number, "-", `getGerPor`, "-", origin. For example, client "123", value "A", OS 45,
            // "NOV" and "PC" give "123-A45-NOV-PC".
            String nomeArquivo = mRol.getCliente(getApplicationContext()).getCodigo().concat("-").concat(TortavioUtil.getCodAp(this)).concat(String.valueOf(mRol.getNumOs())).concat("-").concat(mRol.getGerPor()).concat("-").concat(mRol.getOrigem());
            intent.putExtra(AssinaturaActivity.NOMEARQUIVO, nomeArquivo);

            // The signature screen labels a delivery with its rol number and a launch with its OS
            // number.
            if (mRol.isEntrega()) {
                intent.putExtra(AssinaturaActivity.TIPO, "Rol: ");
                intent.putExtra(AssinaturaActivity.NUMOSROL, String.valueOf(mRol.getNumRol()));
            } else {
                intent.putExtra(AssinaturaActivity.TIPO, "OS: ");
                intent.putExtra(AssinaturaActivity.NUMOSROL, String.valueOf(mRol.getNumOs()));
            }
            startActivityForResult(intent, REQUEST_ASSINATURA);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed signature resumes saving: it stores the device path and the remote key
        // "Assinatura/<loja>/<filial>/<Nome>" and then calls `finalizar`. A cancelled signature
        // leaves the order unsaved.
        if (requestCode == REQUEST_ASSINATURA) {
            if (resultCode == Activity.RESULT_OK) {
                String caminhoDevice = data.getStringExtra("Assinatura");
                String caminhoAWS = "Assinatura/" + mRol.getCodigoLoja() + "/" + mRol.getCodigoFilial() + "/" + data.getStringExtra("Nome");
                mRol.setCaminhoDevice(caminhoDevice);
                mRol.setCaminhoAWS(caminhoAWS);
                finalizar();
            }
        } else if (requestCode == FORMAPAGAMENTO_RC) {
            // The payment-form result is forwarded to every attached fragment, so whichever one
            // started that screen receives it.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Does nothing for situation "E". Otherwise it stamps the launch date, applies the delivery
     * date and recounts the items.
     */
    private void lancamento(String situacao) {
        if (!situacao.equals("E")) {
            mRol.setDataLancamento(Calendar.getInstance().getTime());
            gravaDataDeEntrega(mRol);
            mRol.calculaTotalItens();
            // During an edit, removed items are put back into the list so the DAO receives them,
            // and `maxSeq` becomes the highest sequence among all items. This reads item 0 first,
            // so the list must not be empty; `salvarRolTab` checks this before calling
            // `finalizar`.
            if (acaoRol != null && acaoRol.equals(AcaoRol.ALTERAR)) {
                for (Item item : mRol.getItensRemovidos()) {
                    mRol.addItem(item);
                }
                maxSeq = mRol.getItens().get(0).getSequencia();
                for (int i = 1; i < mRol.getItens().size(); i++) {
                    if (mRol.getItens().get(i).getSequencia() > maxSeq) {
                        maxSeq = mRol.getItens().get(i).getSequencia();
                    }
                }
            }
            // New items (sequence 0) are numbered from `maxSeq` by list position. For example,
            // with `maxSeq` 4, a new item at index 5 gets 10; on a new order `maxSeq` is 0, so
            // index 2 gets 3.
            for (int i = 0; i < mRol.getItens().size(); i++) {
                if (mRol.getItens().get(i).getSequencia() == 0) {
                    mRol.getItens().get(i).setSequencia(maxSeq + (i + 1), true);
                }
            }
        }
    }

    /**
     * Requests `pecas` identifiers from the web service on `mThreadConsulta` and shows the
     * progress form while it waits. Each callback hides the form again.
     */
    private void exibeFitas(String pecas) {
        RequisitaFitasDiasSemana wsFita = new RequisitaFitasDiasSemana(this, new WsInformationEvent() {
            @Override
            public void onConnecting(Class<?> aClass) {

            }

            @Override
            public void onCurrentItem(int i) {

            }

            @Override
            public void onTotalItems(int i) {

            }

            @Override
            public <T> void onResult(List<T> list) {
                form.setVisibility(View.GONE);

                // Identifiers are used in item order, one per tag the product needs, so the result
                // must hold at least as many entries as were requested.
                int fita = 0;
                for (Item item : mRol.getItens()) {
                    for (int f = 0; f < item.getProduto(CheckoutActivity.this).getQtdeFitas(); f++) {
                        item.setIdentificacao(list.get(fita).toString());
                        fita++;
                    }
                }

                finalizar();
            }

            @Override
            public void onError(Exception e, boolean b) {
                form.setVisibility(View.GONE);
                // Errors stop the thread, go to Crashlytics, and show a toast through the UI
                // thread; the order is not saved.
                mThreadConsulta.interrupt();
                Crashlytics.log(e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.erroRecuperaFitas, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onStatus(String s) {
                form.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                builder.setMessage(s);
                builder.show();
            }
        }, mRol.getCodigoLoja(), mRol.getCodigoFilial(), pecas);

        WsAccess wsAccess = new WsAccess();
        wsAccess.addOperation(wsFita);

        mThreadConsulta = new Thread(wsAccess);
        mThreadConsulta.start();

        form.setVisibility(View.VISIBLE);
    }

    /**
     * The delivery date comes from the delivery-term record for this store, branch, price table
     * and term. It is skipped when the user changed the time by hand or no record exists. Without
     * a term, the date is set to the epoch (`Date(0)`).
     */
    private void gravaDataDeEntrega(Rol rol) {
        if (rol.getPrazoEntrega() != null) {
            PrazoEntregaDAO prazoEntregaDAO = new PrazoEntregaDAO(this);
            PrazoEntrega prazoEntrega = prazoEntregaDAO.carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getTabelaPreco(), rol.getPrazoEntrega());
            prazoEntregaDAO.close();

            if (!rol.getHorarioDeEntregaAlterado() && prazoEntrega != null) {
                rol.setDataEntrega(prazoEntrega.getDataEntrega());
            }
        } else {
            rol.setDataEntrega(new Date(0));
        }
    }

    @Override
    public Rol getRol() {
        // Fragments read and modify the order through this, so their changes reach the save in
        // `finalizar`.
        return mRol;
    }

    @Override
    public void onRemove(Item item) {
        // Only items with status "R" are kept in the removed list that `lancamento` adds back
        // during an edit. The item's quantity is subtracted before removal. Afterwards the pager
        // is refreshed and the totals are recomputed in the order total, final price, balance and
        // piece count.
        if (item.getStatus().equals("R")) {
            mRol.getItensRemovidos().add(item);
        }
        mRol.setQuantidadeTotal(mRol.getQuantidadeTotal() - item.getQuantidade());
        mRol.getItens().remove(item);
        atualizarValores();
        setupIcons();
        mRol.calculaValorTotal(this);
        mRol.calculaPrecoFinal();
        mRol.calculaSaldo();
        mRol.setTotalPecas(mRol.contaSemRemovidos());
        mRol.calculaTotalItens();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Last confirmation before saving, titled by mode. An edit with a non-empty list and at least
     * one change, as judged by `verificaMudancas`, goes straight to `finalizar` and skips tags and
     * signature. Any other mode goes through `salvarRol`.
     */
    public void salvarRolTab() {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        if (acaoRol == AcaoRol.ALTERAR) {
            alerta.setTitle("Alteração do rol");
            alerta.setMessage("Confirmar alteração do rol?");
        } else if (!comprarPacoteSomente) {
            alerta.setTitle("Gravação do rol");
            alerta.setMessage("Confirmar gravação do rol?");
        } else {
            alerta.setTitle("Compra de pacote");
            alerta.setMessage("Confirmar compra de pacote?");
        }

        alerta.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (acaoRol == AcaoRol.ALTERAR) {
                    if (mRol.getItens().size() == 0) {
                        Toast.makeText(getApplication(), "Rol não pode estar vazio", Toast.LENGTH_SHORT).show();
                    } else if (!mRol.verificaMudancas(mRol.getItensRemovidos())) {
                        Toast.makeText(getApplication(), "Rol não possui nenhuma alteração, não é possível finalizar", Toast.LENGTH_SHORT).show();
                    } else {
                        finalizar();
                    }
                } else {
                    salvarRol();
                }
            }
        });

        alerta.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alerta.show();
    }

    /**
     * Sends one log entry describing the order's value and advance. An extra entry first records
     * the advance question when that dialog was shown. Each entry goes out on its own thread.
     */
    private void enviaLogAdiantamento(SysPrefs sysPrefs) {
        LogMobilav.RotinaMobilav logRotina = LogMobilav.RotinaMobilav.ADIANTAMENTO;
        String descricaoLog, adiantamento, pagamento = "";
        Integer roOs = 0;

        // The order is identified by its rol number when that is non-zero, otherwise by its OS
        // number.
        if (mRol.getNumRol() != 0) {
            roOs = mRol.getNumRol();
        } else {
            roOs = mRol.getNumOs();
        }

        // The payment text lists one description per parcel, each prefixed by " - ". Parcels come
        // from the advance note, or from the order's note when there is no advance note.
        if (mRol.getValorPago(this) > 0) {
            Nota nota = mRol.getNotaAdiantamento(this);
            if (nota == null) {
                nota = mRol.getNota(this);
            }
            if (nota != null) {
                FormaPagamentoDAO formaPagamentoDao = new FormaPagamentoDAO(this);
                for (NotComp notComp : nota.getParcelas()) {
                    pagamento += (" - " + formaPagamentoDao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), notComp.getFormaPagamentoRaw()).getDescricao());
                }
                formaPagamentoDao.close();
            }
        }

        // Example description: "INCLUSÃO ROL: 12 - VALOR: R$50.0 - SEM ADIANTAMENTO".
        adiantamento = (mRol.getValorPago(this) > 0) ? ("ADIANTAMENTO: R$" + mRol.getValorPago(this) + " - PAGAMENTO: " + pagamento) : ("SEM ADIANTAMENTO");
        descricaoLog = ((acaoRol == AcaoRol.ALTERAR) ? "ALTERAÇÃO ROL: " : "INCLUSÃO ROL: ") + roOs + " - VALOR: R$" + mRol.getValorTotal() + " - " + adiantamento;
        // The log user is the delivery seller when one is set and non-empty, otherwise the order's
        // seller.
        String usuario = ((mRol.getVendedorEntrega() != null && !mRol.getVendedorEntrega().isEmpty()) ? mRol.getVendedorEntrega() : mRol.getVendedor());
        LogMobilav log = new LogMobilav(this, mRol.getCodigoLoja(), mRol.getCodigoFilial(), sysPrefs.getDeviceId(), logRotina, descricaoLog, usuario);

        ArrayList<LogMobilav> logs = new ArrayList<>();

        if (pedeAdiantamento) {
            // The clone keeps store, branch, device and user, and only its description is replaced
            // with the question text.
            LogMobilav log2 = log.clone();
            log2.descricao = "ROL:" + roOs + " - PERGUNTA SE DESEJA INFORMAR ADIANTAMENTO";
            logs.add(log2);
        }

        logs.add(log);

        for (LogMobilav l : logs) {
            WsAccess wsAccess = new WsAccess();
            WsLogMobilav wsLog = new WsLogMobilav(l, l.wsInformationEvent);
            Thread t = new Thread(wsAccess);
            wsAccess.addOperation(wsLog);
            t.start();
        }
    }
}
