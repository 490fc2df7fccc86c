/*
 * Shows the receipt screen that follows a recorded laundry order (rol) or package payment, and
 * offers ways to deliver the ticket: print, email, SMS, preview, open orders, WhatsApp, saving the
 * contact and sharing the signature image. onCreate reads the payment data and rols from the
 * intent and builds an in-memory rol for package sales when none was passed. It then fills the
 * options list that ComprovanteAdapter displays and saves the rendered ticket text through
 * ImpressaoDAO. Taps come back through onClickItem, which indexes that same list, renders the text
 * with PrintRol and dispatches it. Addresses typed into ContatoDialog come back through onResult.
 * The printer helper is created on create and released in onDestroy.
 */
package br.com.tortavio.view.lancamento;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.lcto.ComprovanteAdapter;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.lavanderia.ImpressaoDAO;
import br.com.tortavio.dialog.ContatoDialog;
import br.com.tortavio.dialog.WhatsAppBottomSheet;
import br.com.tortavio.email.EmailRol;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.interfaces.OnResult;
import br.com.tortavio.misc.EnvioTicketOption;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.PrinterPrefs;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Impressao;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.model.lavanderia.Pacote;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.printing.PrintRol;
import br.com.tortavio.printing.PrinterHelper;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.delivery.MenuDeliveryActivity;
import br.com.tortavio.view.menu.InformacoesActivity;
import br.com.tortavio.whatsapp.WhatsRol;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lavanderia.WsRolsEmAberto;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives adapter taps through OnClickItem and ContatoDialog answers through OnResult, since it
 * passes itself to both.
 */
public class ComprovanteActivity extends AppCompatActivity implements OnResult, OnClickItem, Serializable {

    private static final int SMS_CODE = 101;
    /**
     * Tags the READ_CONTACTS request so onRequestPermissionsResult can resume salvarContato once
     * it is granted.
     */
    private static final int CONTACT_CODE = 102;

    private FirebaseAnalytics analytics;

    /**
     * The rol every option acts on. It comes from the "rol" extra, is replaced by the first
     * element of rols when that list is non-empty, is built by criaRolPacote for package sales,
     * and is reassigned to rols.get(0) in the EMAIL case.
     */
    private Rol mRol;
    private double valor, valorCredito;
    private String formaPag;
    /**
     * Package whose total price, code, due date and branch feed criaRolPacote.
     */
    private Pacote pac;
    private boolean utilizarCred;
    /**
     * Installment count for the package payment; criaRolPacote records any value of 1 or less,
     * including 0 when the extra is absent, as 1.
     */
    private int parcelas;
    private double credito;
    private double mValorRestante;
    private boolean pagarVarios;
    private boolean pct;
    private String codFili;
    private String codLoja;
    private Cliente cli;

    /**
     * The empty list is overwritten in onCreate by the "rols" extra, which may be null.
     */
    private ArrayList<Rol> rols = new ArrayList<>();

    /**
     * Email subject built in the EMAIL case and reused by onResult when the address is typed into
     * the contact dialog afterwards.
     */
    private String assunto;

    /**
     * When true, every rendered text covers all of rols through montarVariosRols instead of mRol
     * alone.
     */
    private boolean variosrols;

    /**
     * Its order defines the positions the adapter shows and onClickItem looks up, so both must
     * work from this same list.
     */
    private ArrayList<EnvioTicketOption> options;
    /**
     * Background thread running the open-orders query; onError interrupts it.
     */
    private Thread mThreadConsulta;
    /**
     * Progress overlay, made visible once the query starts and hidden by each callback that ends
     * it.
     */
    private RelativeLayout form;

    /**
     * Printer connection made by conectarImpressora; onDestroy releases it.
     */
    private PrinterHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // Runs before the layout so helper exists for imprimirRol and onDestroy.
        conectarImpressora();

        setContentView(R.layout.activity_comprovante);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.comprovante));

        form = findViewById(R.id.layout_form);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Below API 21 the spinner's indeterminate drawable is wrapped, tinted with verde_header
        // and unwrapped back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.verde_header));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        }

        // Absent numeric and boolean keys read as 0 or false, the Bundle defaults.
        Bundle params = getIntent().getExtras();
        cli = (Cliente) params.getSerializable("cliente");
        pac = (Pacote) params.getSerializable("pacote");
        pct = params.getBoolean("pct", false);
        codFili = params.getString("codFili");
        codLoja = params.getString("codLoja");
        formaPag = params.getString("formapagamento");
        valor = params.getDouble("valor");
        utilizarCred = params.getBoolean("utilizadoCredito");
        valorCredito = params.getDouble("valorCredito");
        parcelas = params.getInt("parcelas");
        credito = params.getDouble("credito");
        mValorRestante = params.getDouble("valorrestante");
        pagarVarios = params.getBoolean("pagarvarios");
        mRol = (Rol) getIntent().getSerializableExtra("rol");

        RecyclerView mRecyclerView = findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        rols = (ArrayList<Rol>) getIntent().getSerializableExtra("rols");
        variosrols = getIntent().getBooleanExtra("variosrols", false);

        // The first rol of a non-empty list takes precedence over the "rol" extra; an empty or
        // null list leaves it as it was.
        if (rols != null) {
            if (rols.size() > 0) {
                mRol = rols.get(0);
            }
        }
        // For a package sale with no rol, one is synthesised; criaRolPacote returns without
        // setting mRol when the store or branch code is missing.
        if (pct) {
            if (mRol == null) {
                criaRolPacote();;
            }
        }

        // Worked order: for a multi-rol flow, a customer with no cell number and no stored
        // signature, the list is IMPRESSAO, EMAIL, VISUALIZAR, WHATSAPP, SALVARCONTATO, so a tap
        // at position 2 opens the preview.
        options = new ArrayList<>();
        options.add(EnvioTicketOption.IMPRESSAO);
        options.add(EnvioTicketOption.EMAIL);
        // SMS is offered only when the customer has a cell number.
        if (!StrUtil.isNullOrEmpty(mRol.getCliente(this).getCelular())) {
            options.add(EnvioTicketOption.SMS);
        }
        options.add(EnvioTicketOption.VISUALIZAR);
        // Open orders are listed only when the store and branch are set to print values and a
        // single rol is shown.
        if (OpcaoLancto.imprimeValores(this, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
            if (!variosrols) {
                options.add(EnvioTicketOption.ROLS_EM_ABERTO);
            }
        }
        options.add(EnvioTicketOption.WHATSAPP);
        options.add(EnvioTicketOption.SALVARCONTATO);
        // The signature can be shared only when a device path for it is stored.
        if (mRol != null && mRol.getCaminhoDevice() != null) {
            options.add(EnvioTicketOption.COMPARTILHAR_ASSINATURA);
        }

        mRecyclerView.setAdapter(new ComprovanteAdapter(this, options, this));
        // Keeps a copy of the ticket text: delivery rols are rendered with montarEntrega, the
        // others with montarRol.
        if (mRol != null) {
            PrintRol printRol = new PrintRol(mRol, this);
            ImpressaoDAO dao = new ImpressaoDAO(this);
            Impressao impressao = new Impressao();
            impressao.setCodigoLoja(mRol.getCodigoLoja());
            impressao.setCodigoFilial(mRol.getCodigoFilial());
            impressao.setNumos(String.valueOf(mRol.getNumOs()));
            impressao.setNome(mRol.getCliente(this).getDescricao());
            impressao.setEndereco(mRol.getCliente(this).getEndereco());
            boolean entrega = mRol.isEntrega();
            if (entrega) {
                impressao.setImpressao(printRol.montarEntrega());
            } else {
                impressao.setImpressao(printRol.montarRol());
            }
            dao.salvar(impressao);
        } else {
            if (rols != null) {
                if (variosrols) {
                    PrintRol printRol = new PrintRol(this);
                    ImpressaoDAO dao = new ImpressaoDAO(this);
                    Impressao impressao = new Impressao();
                    impressao.setCodigoLoja(mRol.getCodigoLoja());
                    impressao.setCodigoFilial(mRol.getCodigoFilial());
                    impressao.setNumos(String.valueOf(mRol.getNumOs()));
                    impressao.setNome(mRol.getCliente(this).getDescricao());
                    impressao.setEndereco(mRol.getCliente(this).getEndereco());
                    impressao.setImpressao(printRol.montarVariosRols(rols));
                    dao.salvar(impressao);
                }
            }
        }
    }

    /**
     * Builds in memory a rol for a package sale. It has one item priced at the package total, an
     * advance equal to the amount paid and a balance of total minus paid. For example, total 200
     * and valor 50 give precoFinal 200 and saldo 150. A Nota with a single installment records the
     * payment. Only mRol keeps the result.
     */
    private void criaRolPacote() {
        // Both codes are required, because the rol, its item and the installment are all keyed by
        // them.
        if (codLoja == null || codFili == null) {
            return;
        }
        Rol rol = new Rol();
        rol.setCliente(cli.getCodigo());
        rol.setCodigoLoja(codLoja);
        rol.setCodigoFilial(codFili);
        rol.setFilial(codLoja, codFili);
        rol.setDataEntrega(Calendar.getInstance().getTime());
        rol.setCodPacote(pac.getCodPacote());
        rol.setDataVencimentoPacote(pac.getVencimento());

        ArrayList<Item> itens = new ArrayList<>();
        Item item = new Item();
        item.setCodigoFilial(codFili);
        item.setCodigoLoja(codLoja);
        item.setPrecoUnitario(pac.getValorTotalPacote());
        item.setQuantidade(1);
        item.setPrecoFinal(pac.getValorTotalPacote() * item.getQuantidade());

        // Adds the "PACOTE " prefix unless the description already contains "pacote" in any case:
        // "Mensal" becomes "PACOTE Mensal", while "Pacote Mensal" stays as it is.
        if (pac.getDescricao().toLowerCase().contains("pacote"))
            item.setProduto(pac.getDescricao());
        else
            item.setProduto("PACOTE " + pac.getDescricao());

        itens.add(item);
        rol.setItens(itens);

        // The item count, so always 1 here.
        rol.setTotalPecas(itens.size());
        rol.setValorTotal(item.getPrecoFinal());
        rol.setValorAdiantado(valor);
        rol.setPrecoFinal(rol.getValorTotal());
        rol.setSaldo(rol.getPrecoFinal() - rol.getValorAdiantado());


        Nota nota = new Nota(pac);
        nota.setCliente(cli.getCodigo());
        nota.setCodigoFilial(pac.getCodigoFilial());
        nota.setCodigoLoja(pac.getCodigoLoja());

        // addParcela returns the new installment entry, which is filled in place with method,
        // amount and codes.
        NotComp notComp = nota.addParcela();
        notComp.setFormaPagamento(formaPag);
        notComp.setValor(valor);
        notComp.setCodigoFilial(codFili);
        notComp.setCodigoLoja(codLoja);

        if (parcelas > 1) {
            notComp.setQtdParcelas(parcelas);
        } else {
            notComp.setQtdParcelas(1);
        }

        rol.setNotaAdiantamento(nota);
        rol.setOrigem("WEB");
        rol.setGerPor("NOV");
        rol.setTabelaPreco("");
        rol.setPosicao("E");
        rol.setDataLancamento(Calendar.getInstance().getTime());

        mRol = rol;
    }

    /**
     * Creates a fresh helper on each call and connects only when automatic printing is enabled in
     * PrinterPrefs. imprimirRol calls it again when not connected, replacing the previous helper.
     */
    private void conectarImpressora() {
        helper = new PrinterHelper(this);
        boolean isAutomaticPrinting = new PrinterPrefs(this).isPrintingEnabled();
        if (isAutomaticPrinting) {
            helper.conectar();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the printer before the activity is torn down.
        helper.desconectar();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns to MenuDeliveryActivity with CLEAR_TOP, which removes activities above it in the
        // task. Since onBackPressed does nothing, this menu item is the way to leave the screen.
        if (item.getItemId() == R.id.btnSair) {
            Intent intent = new Intent(this, MenuDeliveryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the contacts insert screen prefilled with the customer's phones, name, email and
     * address; the user confirms the save there. Reached directly or after READ_CONTACTS is
     * granted.
     */
    private void salvarContato() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        Cliente cliente = mRol.getCliente(this);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.PHONE, cliente.getCelular())
                .putExtra(ContactsContract.Intents.Insert.NAME, cliente.getNome())
                .putExtra(ContactsContract.Intents.Insert.EMAIL, cliente.getEmail())
                .putExtra(ContactsContract.Intents.Insert.POSTAL, cliente.getEndereco())
                .putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, cliente.getTelefone());
        startActivity(intent);
    }


    private void enviarEmail(String assunto, String para, String mensagem) {
        EmailRol email = new EmailRol(this);
        email.enviarRolEmail(assunto, para, mensagem);
    }

    /**
     * Runs WsRolsEmAberto for the customer of mRol through WsAccess on a new thread and shows the
     * progress overlay. The callbacks hide it and then either show a status message, open
     * InformacoesActivity with the list returned, or log the error and show a dialog.
     */
    void geraRolsEmAberto() {
        WsInformationEvent informationEvent = new WsInformationEvent() {

            @Override
            public void onStatus(String status) {
                form.setVisibility(View.GONE);
                AlertDialog.Builder alert = new AlertDialog.Builder(ComprovanteActivity.this);
                alert.setMessage(status);
                alert.show();
            }

            @Override
            public <T> void onResult(List<T> result) {
                form.setVisibility(View.GONE);
                // Raw cast so the result can travel as a parcelable list extra; its elements must
                // be Parcelable for the intent to carry them.
                ArrayList rols = (ArrayList) result;
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("rols_em_aberto", rols);
                intent.putExtra("cliente", mRol.getCliente(ComprovanteActivity.this));
                intent.setClass(ComprovanteActivity.this, InformacoesActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(Exception ex, boolean status) {
                form.setVisibility(View.GONE);
                // Stops the query thread before reporting the failure.
                mThreadConsulta.interrupt();
                Crashlytics.log(ex.getMessage());
                createDialog(getResources().getString(R.string.erro_conectar_servidor));
            }

            @Override
            public void onConnecting(Class<?> cls) {

            }

            @Override
            public void onCurrentItem(int item) {

            }

            @Override
            public void onTotalItems(int totalItems) {

            }
        };

        WsRolsEmAberto dados = new WsRolsEmAberto(this, informationEvent, mRol.getCodigoLoja(), mRol.getCodigoFilial(),
                mRol.getCliente(this).getCodigo());

        WsAccess executar = new WsAccess();
        executar.addOperation(dados);
        mThreadConsulta = new Thread(executar);
        mThreadConsulta.start();
        // The overlay is shown after the thread starts, so a callback that fires very quickly
        // could hide it before this line runs.
        form.setVisibility(View.VISIBLE);
    }

    /**
     * Shows an alert with a fixed title. Showing a dialog on a finishing activity can fail, so the
     * alert is skipped then.
     */
    private void createDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.titleDialogRolNaoEncontrado);
        alert.setMessage(message);
        alert.setPositiveButton(R.string.ok, null);
        if (!isFinishing())
            alert.show();
    }

    /**
     * Receives the answer from ContatoDialog. "contato" holds the address or number, and "email"
     * (true when absent) picks the channel. After sending, the customer's status becomes 2 unless
     * it is 1, and the customer is saved.
     */
    @Override
    public void onResult(Bundle extras) {
        PrintRol printRol = new PrintRol(mRol, this);
        String contact = extras.getString("contato");
        boolean email = extras.getBoolean("email", true);
        Cliente cliente = mRol.getCliente(this);
        ClienteDAO dao = new ClienteDAO(this);
        if (email) {
            // assunto was set by the EMAIL case in onClickItem, the only place that opens the
            // dialog in email mode.
            enviarEmail(assunto, contact, variosrols ? printRol.montarVariosRols(rols) : printRol.montarRol());
        } else {
            // The WhatsApp path also sends the combined text for several rols.
            WhatsRol.enviarParaNumero(this, variosrols ? printRol.montarVariosRols(rols) : printRol.montarRol(), contact);
        }
        // A status of 1 is kept; any other value is overwritten with 2.
        if (cliente.getStatus() != 1) {
            cliente.setStatus(2);
        }
        dao.salvar(cliente);
        dao.close();
    }

    /**
     * The empty body skips super, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Renders the default text once, then dispatches on the option at the tapped position. An
     * analytics event is logged after the switch except on early returns: the EMAIL case with an
     * empty rols list and the WhatsApp bottom sheet.
     */
    @Override
    public void onClickItem(int position) {
        PrintRol printRol = new PrintRol(mRol, this);
        String content = variosrols ? printRol.montarVariosRols(rols) : printRol.montarRol();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tela_comprovante");

        switch (options.get(position)) {
            case EMAIL: //Email
                if (variosrols) {
                    // With no rols there is nothing to address, so the method returns without
                    // logging.
                    if (rols.size() ==0) {
                        return;
                    }
                    mRol = rols.get(0);
                }
                // The branch name heads the subject, for example "<branch name> - <delivery
                // label>" for a delivery rol.
                FilialDAO dao = new FilialDAO(this);
                Filial filial = dao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
                dao.close();
                if (mRol.isEntrega()){
                    assunto = String.format("%s - %s", filial.getNome(), getString(R.string.entrega));
                } else {
                    assunto = String.format("%s - %s", filial.getNome(), getString(R.string.retirada));
                }

                // A stored email is used directly; otherwise the contact dialog asks for one and
                // onResult sends the message.
                if (!StrUtil.isNullOrEmpty(mRol.getCliente(this).getEmail())) {
                    enviarEmail(assunto, mRol.getCliente(this).getEmail(), content);
                } else {
                    criarContatoDialog(true, null);
                }
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "email");
                break;
            case SMS: //SMS

                enviarSms();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "sms");
                break;
            case IMPRESSAO: //Impressao
                // Any printing exception, including ones from helper.imprimir, becomes a short
                // toast.
                try {
                    imprimirRol();
                } catch (Exception e) {
                    Toast.makeText(this, R.string.impossivel_imprimir, Toast.LENGTH_SHORT).show();
                }
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "impressao");
                break;
            case ROLS_EM_ABERTO: //Rols em aberto
                geraRolsEmAberto();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rols_em_aberto");
                break;
            case WHATSAPP: //WhatsApp
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "whatsapp");
                SysPrefs sysPrefs = new SysPrefs(this);
                // With WhatsApp sharing enabled, the app lets the user pick the recipient, first
                // offering a choice between WhatsApp and WhatsApp Business when Business is
                // installed. With it disabled, the text goes straight to the customer's cell
                // number, or the dialog asks for one.
                if (sysPrefs.isCompartilhamentoWhatsAppHabilitado()) {
                    if (WhatsRol.temWhatsBusiness(this)) {
                        // Copied into an effectively final local so the anonymous listener can
                        // capture it.
                        String body = content;
                        WhatsAppBottomSheet whatsAppBottomSheet = WhatsAppBottomSheet.Companion.getInstance(new WhatsAppBottomSheet.OnWhatsOptionClick() {
                            @Override
                            public void onWhatsChoosed(boolean isBusiness) {
                                if (isBusiness) {
                                    WhatsRol.enviarParaContato(ComprovanteActivity.this, body, true);
                                } else {
                                    WhatsRol.enviarParaContato(ComprovanteActivity.this, body, false);
                                }
                            }
                        });
                        whatsAppBottomSheet.show(getSupportFragmentManager(), null);
                        // Returns before the analytics log; the send happens later, when the user
                        // picks an app in the sheet.
                        return;
                    } else {
                        WhatsRol.enviarParaContato(this, content, false);
                    }
                } else {
                    String num = mRol.getCliente(this).getCelular();
                    if (!StrUtil.isNullOrEmpty(num)) {
                        WhatsRol.enviarParaNumero(this, content, num);
                    } else {
                        criarContatoDialog(false, num);
                    }
                }
                break;
            case SALVARCONTATO: //Salvar Contato

                // On API 23 and up a missing permission is requested and the result resumes
                // salvarContato; below 23 a denied check does nothing further.
                if (Verificador.verificaPermissao(this, Manifest.permission.READ_CONTACTS)) {
                    salvarContato();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_CODE);
                    }
                }

                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "salvar_contato");
                break;
            case VISUALIZAR: //Visualizar
                // The preview receives either the single rol or the whole list with the multi-rol
                // flag.
                Intent intent = new Intent(this, PrevisaoTicketActivity.class);
                if (!variosrols) {
                    intent.putExtra("rol", mRol);
                } else {
                    intent.putExtra("rols", rols);
                    intent.putExtra("variosrols", variosrols);
                }
                startActivity(intent);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "visualizar");
                break;
            // No ITEM_ID is put for this case, so the event is logged with the content type only.
            case COMPARTILHAR_ASSINATURA:
                compartilhaImagemAssinatura();
                break;
        }

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Shares the signature file from getCaminhoDevice as a JPEG through a chooser, as a content
     * URI that the receiving app may read. Any failure shows a toast.
     */
    public void compartilhaImagemAssinatura() {
        try {
            File foto = new File(mRol.getCaminhoDevice());
            Intent share = new Intent();
            // The authority must match a FileProvider declared by the app, otherwise getUriForFile
            // throws and the catch shows the toast.
            Uri uri = FileProvider.getUriForFile(this, "br.com.tortavio.fileprovider", foto);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("image/jpeg");
            startActivity(Intent.createChooser(share, "Enviar imagem da assinatura?"));
        } catch (Exception e) {
            Toast.makeText(this, "Erro ao enviar assinatura!", Toast.LENGTH_SHORT).show();
            Log.e("Erro-Assinatura", String.valueOf(e.getMessage()));
        }
    }

    /**
     * When connected, prints the same text onCreate saved: the combined text for several rols,
     * otherwise the delivery or pickup layout. When not connected, shows a toast and reconnects,
     * which only connects if automatic printing is on. Exceptions reach the catch in onClickItem.
     */
    public void imprimirRol() {
        if (helper.conectado()) {
            PrintRol printRol = new PrintRol(mRol, this);
            String content = !variosrols ? (mRol.isEntrega() ? printRol.montarEntrega() : printRol.montarRol()) : printRol.montarVariosRols(rols);
            helper.imprimir(content);
        } else {
            Toast.makeText(this, "Nenhum tipo de Impressoa selecionada", Toast.LENGTH_SHORT).show();
            conectarImpressora();
        }
    }

    /**
     * Opens the SMS app with the number from pegarNumero. Several rols send the combined text. A
     * single rol sends the configured message when enviarMensagemSMS allows it, and the compact
     * rol otherwise.
     */
    private void enviarSms() {
        PrintRol printRol = new PrintRol(mRol, this);
        Intent sms = new Intent(Intent.ACTION_SENDTO);
        // An empty number yields "sms:" with no recipient, leaving the user to pick one.
        sms.setData(Uri.parse("sms:" + pegarNumero()));
        sms.putExtra("sms_body", variosrols ? printRol.montarVariosRols(rols) : (enviarMensagemSMS(mRol) ? printRol.montarMensagemSMS()
                : printRol.montarRolCompactoSMS()));
        startActivity(sms);
    }

    /**
     * Tries the cell phone, then the landline, then the customer code without its first character.
     * Each must match validaCelular and pass validaNum, and the first to pass is returned
     * unchanged. For example, "(11) 98888-7777" matches, its digits reduce to "88887777", and it
     * is returned. With none valid the result is "".
     */
    private String pegarNumero() {
        Cliente c = mRol.getCliente(this);
        String codCli = c.getCodigo();
        codCli = codCli.substring(1);
        String fone = validaCelular(c.getCelular()) ? c.getCelular() : null;
        String foneFixo = validaCelular(c.getTelefone()) ? c.getTelefone() : null;
        String codigoFone = validaCelular(codCli) ? codCli : null;

        String celular = validaNum(fone);
        String telefone = validaNum(foneFixo);
        String codigo = validaNum(codigoFone);

        if (celular != null) {
            return celular;
        } else if (telefone != null) {
            return telefone;
        } else if (codigo != null) {
            return codigo;
        } else {
            return "";
        }
    }

    // Rejeita números cujos oito últimos dígitos são todos iguais
    private String validaNum(String fone) {
        if (fone != null) {
            // Digits only: 11 digits keep the last eight, 9 digits drop the first. Any other
            // length falls back to the original string, which then only matches if it is exactly
            // eight repeated digits.
            String numero = fone.replaceAll("\\D", "");
            if (numero.length() == 11) {
                numero = numero.substring(3);
            } else if (numero.length() == 9) {
                numero = numero.substring(1);
            } else {
                numero = fone;
            }
            boolean isValido = true;
            // Walks '9' down to '0' and builds each eight-character repeat, so "11 99999-9999"
            // reduces to "99999999" and is rejected.
            for (char i = '9'; i >= '0'; i--) {
                if (numero.equals("" + i + i + i + i + i + i + i + i)) {
                    isValido = false;
                    break;
                }
            }
            // Returns the original formatted string, not the stripped digits.
            return isValido ? fone : null;
        }
        return null;
    }

    /**
     * A rol without items uses the configured express message when one exists; a rol with items
     * uses the regular SMS message when one exists. For example, three items and an empty regular
     * message give false, so the compact text is sent.
     */
    private boolean enviarMensagemSMS(Rol rol) {
        // The variable is true when the express message is empty, so its negation below means one
        // is configured.
        boolean mensagemSMSExpress = StrUtil.isNullOrEmpty(OpcaoLancto.getMensagemSMSExpress(this, rol.getCodigoLoja(), rol.getCodigoFilial()));
        boolean mensagemSMS = !StrUtil.isNullOrEmpty(OpcaoLancto.getMensagemSMS(this, rol.getCodigoLoja(), rol.getCodigoFilial()));
        return (rol.getItens().size() == 0 && !mensagemSMSExpress) || (rol.getItens().size() > 0 && mensagemSMS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant resumes the action that asked for it; a denial or an empty result, as when the
        // request is cancelled, shows the explanation toast.
        if (requestCode == SMS_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enviarSms();
            } else {
                Toast.makeText(this, R.string.explicacao_permissao, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CONTACT_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                salvarContato();
            } else {
                Toast.makeText(this, R.string.explicacao_permissao, Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The whole string must match: an optional two-digit area code with optional parentheses, dash
     * or space, then a 9, four digits, an optional dash or space and four digits. "(11)
     * 98888-7777" passes; "1133334444" fails because no 9 follows the area code. Null is rejected
     * before matching.
     */
    private boolean validaCelular(String number) {
        String PATTERN = "((\\(?\\d{2}\\)?-?\\s?)?([9]-?\\s?)\\d{4}-?\\s?\\d{4})";
        if (number == null) {
            return false;
        }
        return number.matches(PATTERN);

    }

    /**
     * The activity is passed both as context and as the OnResult receiver, so the dialog's answer
     * arrives in onResult with the email or WhatsApp mode given here.
     */
    private void criarContatoDialog(boolean isEmail, String phone) {
        ContatoDialog contatoDialog = new ContatoDialog(this, this, isEmail, phone);
        contatoDialog.show();
    }
}
