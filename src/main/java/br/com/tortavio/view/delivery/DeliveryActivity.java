/*
 * Shows the details of one rol, a delivery or a pickup, and offers actions on it through floating
 * buttons. onCreate restores mRol and the bloqueado flag from saved state or from the launching
 * intent. It colours the toolbar and status bar green for deliveries and blue for pickups, and
 * hides buttons whose data is absent. onSaveInstanceState writes the same two keys back, so a
 * recreated screen shows the same rol. onClick routes each button to navigation, dialling, the
 * information screen, WhatsApp messaging or lançamento; the WhatsApp and lançamento paths finish
 * this activity once they hand off.
 */
package br.com.tortavio.view.delivery;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.application.MobilavApplication;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.dialog.WhatsAppBottomSheet;
import br.com.tortavio.helper.DialogHelper;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.lancamento.CheckoutActivity;
import br.com.tortavio.view.lancamento.LancamentoActivity;
import br.com.tortavio.view.menu.InformacoesActivity;
import br.com.tortavio.view.menu.SincronizacoesActivity;
import br.com.tortavio.whatsapp.WhatsRol;

import java.text.DateFormat;

import org.apache.commons.lang.WordUtils;

public class DeliveryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The rol shown here, read by every handler; it is set before any other use in onCreate
     * because the first visibility checks dereference it.
     */
    private Rol mRol;
    /**
     * When true, lancar shows the block dialog instead of opening any lançamento screen; it
     * defaults to false when the extra is absent.
     */
    private boolean bloqueado;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Short, locale-dependent formats used to build the txtData text at the end of onCreate.
        DateFormat formDate = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat formTime = DateFormat.getTimeInstance(DateFormat.SHORT);

        setContentView(R.layout.activity_delivery);

        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView numOsRol = findViewById(R.id.numOsRol);

        FloatingActionButton btnNavegar = findViewById(R.id.btnNavegar);
        FloatingActionButton btnLancar = findViewById(R.id.btnLancar);
        FloatingActionButton btnLanExpress = findViewById(R.id.btnLanExpress);
        FloatingActionButton btnChamar = findViewById(R.id.btnChamar);
        FloatingActionButton btnInfo = findViewById(R.id.btnInfo);
        FloatingActionButton btnCel = findViewById(R.id.btnCel);
        FloatingActionButton btnWhatsApp = findViewById(R.id.btnWhatsApp);

        TextView txtNome = findViewById(R.id.txtNome);
        TextView txtEndereco = findViewById(R.id.txtEndereco);
        TextView txtData = findViewById(R.id.txtData);
        TextView txtObservacao = findViewById(R.id.txtObservacao);
        TextView txtInfo = findViewById(R.id.txtinfo);
        TextView txtTel = findViewById(R.id.txttel);
        TextView txtCel = findViewById(R.id.txtcel);
        TextView txtExpress = findViewById(R.id.txtexpress);

        CardView cardObs = findViewById(R.id.card_obs);

        // Saved state takes precedence over the intent, so after recreation the rol and flag come
        // from onSaveInstanceState and not from the original extras; both sources use the keys
        // "rol" and "bloqueado".
        if (savedInstanceState != null) {

            mRol = (Rol) savedInstanceState.getSerializable("rol");
            bloqueado = savedInstanceState.getBoolean("bloqueado", false);

        } else {

            mRol = (Rol) getIntent().getSerializableExtra("rol");
            bloqueado = getIntent().getBooleanExtra("bloqueado", false);
        }

        // The info button and its label stay hidden when the client is missing or has no additional
        // information.
        boolean semCliente = mRol.getCliente(DeliveryActivity.this) == null;
        // Short-circuiting on semCliente keeps getInformAdic from being called on a null client.
        if (semCliente || mRol.getCliente(DeliveryActivity.this).getInformAdic().isEmpty()) {
            txtInfo.setVisibility(View.GONE);
            btnInfo.setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);

        String title;
        // isEntrega drives the title, the toolbar colour here, the status bar colour below and
        // which number is shown in numOsRol.
        if (mRol.isEntrega()) {
            title = getResources().getString(R.string.entrega);
            toolbar.setBackgroundColor(ContextCompat.getColor(DeliveryActivity.this, R.color.green_marker));
        } else {
            title = getResources().getString(R.string.retirada);
            toolbar.setBackgroundColor(ContextCompat.getColor(DeliveryActivity.this, R.color.blue_marker));
        }

        setTitle(title);

        Window window = getWindow();
        // setStatusBarColor exists only from API 21 on, and the colour is drawn only once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (mRol.isEntrega()) {
                window.setStatusBarColor(ContextCompat.getColor(DeliveryActivity.this, R.color.green_marker_status_bar));
            } else {
                window.setStatusBarColor(ContextCompat.getColor(DeliveryActivity.this, R.color.blue_marker_status_bar));
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up arrow is replaced by a close icon; pressing it reaches onOptionsItemSelected,
            // which finishes the activity.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        // All buttons share this activity as listener, and onClick tells them apart by view id.
        btnNavegar.setOnClickListener(this);
        btnLancar.setOnClickListener(this);
        btnLanExpress.setOnClickListener(this);
        btnChamar.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnCel.setOnClickListener(this);
        btnWhatsApp.setOnClickListener(this);

        txtObservacao.setText(mRol.getObservacao().trim());

        cardObs.setVisibility(StrUtil.isNullOrEmpty(mRol.getObservacao()) ? View.GONE : View.VISIBLE);

        // Each call button and its label are shown only when there is a client and a number to
        // dial.
        txtTel.setVisibility(semCliente || StrUtil.isNullOrEmpty(mRol.getCliente(DeliveryActivity.this).getAlgumTelefone()) ? View.GONE : View.VISIBLE);
        btnChamar.setVisibility(semCliente || StrUtil.isNullOrEmpty(mRol.getCliente(DeliveryActivity.this).getAlgumTelefone()) ? View.GONE : View.VISIBLE);
        // The mobile button and label follow getCelular on its own, separately from the
        // getAlgumTelefone test used for the call button above.
        btnCel.setVisibility(semCliente || StrUtil.isNullOrEmpty(mRol.getCliente(DeliveryActivity.this).getCelular()) ? View.GONE : View.VISIBLE);
        txtCel.setVisibility(semCliente || StrUtil.isNullOrEmpty(mRol.getCliente(DeliveryActivity.this).getCelular()) ? View.GONE : View.VISIBLE);

        // The express (one-tap) launch is offered only for pickups, and only when OpcaoLancto
        // enables it for this rol's store and branch codes.
        if (OpcaoLancto.isLancamentoUmToque(DeliveryActivity.this, mRol.getCodigoLoja(), mRol.getCodigoFilial()) && !mRol.isEntrega()) {
            btnLanExpress.setVisibility(View.VISIBLE);
            txtExpress.setVisibility(View.VISIBLE);
        } else {
            btnLanExpress.setVisibility(View.GONE);
            txtExpress.setVisibility(View.GONE);
        }

        MobilavApplication application = (MobilavApplication) getApplication();

        Cliente cliente = mRol.getCliente(DeliveryActivity.this);

        if (cliente != null) {
            txtNome.setText(WordUtils.capitalizeFully(cliente.getNome()));
            // The state is appended after " - " and the whole text is capitalized again; for
            // example "rua a, 10" with state "sp" becomes "Rua A, 10 - Sp".
            txtEndereco.setText(WordUtils.capitalizeFully(cliente.getEnderecoCompleto() + " - " + WordUtils.capitalizeFully(cliente.getEstado())));
        } else {
            // Without a client only the name shows the error string; the address view keeps its
            // layout text.
            txtNome.setText(R.string.erro);
        }

        numOsRol.setTypeface(application.getRobotoMedium());

        // Deliveries are identified by the rol number and pickups by the OS number, the same
        // choice the fallback WhatsApp messages make.
        if (mRol.isEntrega()) {
            numOsRol.setText("Nº ".concat(String.valueOf(mRol.getNumRol())));
        } else {
            numOsRol.setText("Nº ".concat(String.valueOf(mRol.getNumOs())));
        }

        // Without an end date the text is the short date, " ás " and the start time; with one it
        // is the date, " - ", the start time, " ás " and the end time.
        if (mRol.getDataEntregaFim() == null || mRol.getDataEntregaFim().toString() == "") {
            txtData.setText(formDate.format(mRol.getDataEntrega()).concat(" ás ").concat(formTime.format(mRol.getDataEntrega())));
        } else {
            txtData.setText(formDate.format(mRol.getDataEntrega()).concat(" - ").concat(formTime.format(mRol.getDataEntrega())).concat(" ás ").concat(formTime.format(mRol.getDataEntregaFim())));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys onCreate reads, so a recreated activity finds the rol and the flag
        // there.
        outState.putSerializable("rol", mRol);
        outState.putBoolean("bloqueado", bloqueado);
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {
            case R.id.btnNavegar:

                // Tries Waze first and falls back to Google navigation when it is not installed
                try {

                    // Only the address text before its first "-" is used, followed by the city;
                    // "Rua A, 10 - Centro" with city "Campinas" gives the query "Rua A, 10
                    // Campinas". The Waze query is not URI-encoded here, while the fallback
                    // encodes it with Uri.encode.
                    String url = "waze://?q=" + mRol.getCliente(DeliveryActivity.this).getEndereco().split("-")[0] + " " + mRol.getCliente(DeliveryActivity.this).getCidade();

                    Intent waze = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // startActivity throws ActivityNotFoundException when no app handles the waze
                    // scheme, which sends control to the google.navigation intent.
                    startActivity(waze);

                } catch (ActivityNotFoundException ex) {

                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(mRol.getCliente(DeliveryActivity.this).getEndereco().split("-")[0] + " " + mRol.getCliente(DeliveryActivity.this).getCidade()))));
                }

                break;
            case R.id.btnLancar:

                lancar(false);

                break;

            case R.id.btnLanExpress:

                lancar(true);


                break;
            case R.id.btnChamar:

                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is involved.
                String phoneNumber = "tel:" + mRol.getCliente(DeliveryActivity.this).getAlgumTelefone();
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse(phoneNumber));
                startActivity(dialIntent);

                break;
            case R.id.btnInfo:

                intent = new Intent();
                // The information screen receives the whole rol under the same "rol" key this
                // activity reads.
                intent.putExtra("rol", mRol);
                intent.setClass(DeliveryActivity.this, InformacoesActivity.class);
                startActivity(intent);

                break;

            case R.id.btnCel:

                phoneNumber = "tel: " + mRol.getCliente(DeliveryActivity.this).getCelular();
                Intent mobileIntent = new Intent(Intent.ACTION_DIAL);
                mobileIntent.setData(Uri.parse(phoneNumber));
                startActivity(mobileIntent);

                break;

            case R.id.btnWhatsApp:

                enviaNotificacaoWhatsApp();

                break;
            default:
                break;
        }
    }

    /**
     * Picks the message, then the way to send it. The text comes from OpcaoLancto for this store
     * and branch, falling back to a fixed text carrying the rol number for deliveries or the OS
     * number for pickups. With sharing disabled in SysPrefs the message goes straight to the
     * client's mobile, or to WhatsApp with no contact when there is none. With sharing enabled the
     * user picks a contact, and when WhatsApp Business is installed a bottom sheet first asks
     * which app to use. Each path finishes the activity, the bottom-sheet path only after an
     * option is chosen.
     */
    private void enviaNotificacaoWhatsApp() {

        String msgColeta = OpcaoLancto.mensagemColetaWhats(DeliveryActivity.this, mRol.getCodigoLoja(), mRol.getCodigoFilial());

        if (msgColeta == null || msgColeta.isEmpty()) {

            if (mRol.isEntrega())
                msgColeta = "Seu pedido de rol " + mRol.getNumRol() + " está sendo enviado";
            else
                msgColeta = "Seu pedido com a o.s " + mRol.getNumOs() + " está sendo enviado";
        }

        SysPrefs sysPrefs = new SysPrefs(DeliveryActivity.this);

        if (!sysPrefs.isCompartilhamentoWhatsAppHabilitado()) {

            String numero = mRol.getCliente(DeliveryActivity.this).getCelular();

            if (!StrUtil.isNullOrEmpty(numero)) {
                WhatsRol.enviarParaNumero(DeliveryActivity.this, msgColeta, numero);
            } else {
                WhatsRol.enviarSemContato(DeliveryActivity.this, msgColeta);
            }

            // The return keeps the contact-sharing branch below from also running.
            finish();
            return;
        }

        if (WhatsRol.temWhatsBusiness(DeliveryActivity.this)) {
            // msgColeta is reassigned above, so it is not effectively final; this copy lets the
            // anonymous listener capture it.
            String body = msgColeta;

            WhatsAppBottomSheet sheet = WhatsAppBottomSheet.Companion.getInstance(new WhatsAppBottomSheet.OnWhatsOptionClick() {
                @Override
                public void onWhatsChoosed(boolean business) {
                    // The boolean from the sheet is passed through to select the Business app when
                    // true.
                    if (business) {
                        WhatsRol.enviarParaContato(DeliveryActivity.this, body, true);
                    } else {
                        WhatsRol.enviarParaContato(DeliveryActivity.this, body, false);
                    }
                    DeliveryActivity.this.finish();
                }
            });

            // finish is deferred to onWhatsChoosed, so the activity stays open while the sheet
            // waits for a choice.
            sheet.show(getSupportFragmentManager(), null);
        } else {
            WhatsRol.enviarParaContato(DeliveryActivity.this, msgColeta, false);
            finish();
        }
    }


    /**
     * Opens the lançamento flow with a copy of the rol reloaded through RolDAO by store, branch,
     * OS number, gerPor and origin, not with mRol itself. The global lock in SysPrefs and the
     * bloqueado flag each stop it with the block dialog. Deliveries and express launches go to
     * CheckoutActivity with "acao"; pickups with items go to checkout only when Verificador
     * accepts them, otherwise a dialog offers SincronizacoesActivity; pickups without items open
     * LancamentoActivity.
     */
    private void lancar(boolean express) {

        DialogHelper dialogHelper = new DialogHelper();

        SysPrefs sysPrefs = new SysPrefs(DeliveryActivity.this);

        if (sysPrefs.getTravado()) {
            dialogHelper.createBloqueioDialog(DeliveryActivity.this);
        } else {

            if (bloqueado) {
                dialogHelper.createBloqueioDialog(DeliveryActivity.this);
            } else {

                RolDAO rolDAO = new RolDAO(DeliveryActivity.this);
                Rol rolClone = rolDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), Integer.toString(mRol.getNumOs()), mRol.getGerPor(), mRol.getOrigem());
                // The DAO is closed right after the single load it is used for.
                rolDAO.close();

                Intent intent = new Intent();
                intent.putExtra("rol", rolClone);

                // The non-short-circuit | evaluates both operands; either a delivery or an express
                // launch leads to checkout.
                if (rolClone.isEntrega() | express) {
                    intent.setClass(DeliveryActivity.this, CheckoutActivity.class);
                    intent.putExtra("acao", true);

                    // The "express" extra is added only for express launches; a plain delivery
                    // checkout carries only "acao".
                    if (express)
                        intent.putExtra("express", true);

                    startActivity(intent);
                    finish();
                } else {

                    if (rolClone.getItens().size() > 0) {

                        if (Verificador.verificaItensLancamento(DeliveryActivity.this, rolClone)){
                            intent.setClass(DeliveryActivity.this, CheckoutActivity.class);
                        }else{

                            dialogHelper.createCustomDialog(DeliveryActivity.this, getString(R.string.titleDialogSincronizar), getString(R.string.msgDialogSincronizar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent();
                                    intent.setClass(DeliveryActivity.this, SincronizacoesActivity.class);
                                    startActivity(intent);

                                    dialog.dismiss();
                                }
                            });

                            // Returning skips the startActivityForResult and finish below, so this
                            // screen stays open behind the sync dialog.
                            return;
                        }
                    } else {
                        intent.setClass(DeliveryActivity.this, LancamentoActivity.class);
                    }

                    startActivityForResult(intent, LancamentoActivity.REQUEST_CODE);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the close icon set as home indicator, finishes the activity
        // before default handling.
        finish();
        return super.onOptionsItemSelected(item);
    }

}
