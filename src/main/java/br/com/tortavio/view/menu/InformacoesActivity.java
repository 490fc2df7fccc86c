/*
 * Shows the text of a laundry order (rol), a cash closing, a list of open orders, a delivery or a
 * delivery forecast, and lets the user print it or send it by e-mail, WhatsApp or SMS. onCreate
 * reads the intent extras, picks a TypeInfo from whichever extra is present, and preencheTexto
 * builds the text into text1, which the print and send actions read back. The printer helper is
 * connected at creation when printing is enabled and disconnected in onDestroy. The phone number
 * for SMS and WhatsApp comes from the client or from pegarNumero, and a number the user types
 * comes back through onResult.
 */
package br.com.tortavio.view.menu;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.dao.TempClienteDAO;
import br.com.tortavio.dao.lavanderia.ImpressaoDAO;
import br.com.tortavio.dialog.ContatoDialog;
import br.com.tortavio.dialog.TextoDialog;
import br.com.tortavio.dialog.WhatsAppBottomSheet;
import br.com.tortavio.email.EmailRol;
import br.com.tortavio.interfaces.OnResult;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.PrinterPrefs;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.TypeInfo;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.ClientePendencias;
import br.com.tortavio.model.lavanderia.FechamentoDeCaixa;
import br.com.tortavio.model.lavanderia.Impressao;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.RolEntrega;
import br.com.tortavio.printing.PadroesImpressao;
import br.com.tortavio.printing.PrintRol;
import br.com.tortavio.printing.PrinterHelper;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.delivery.Delivery;
import br.com.tortavio.view.printing.PrinterSettingsActivity;
import br.com.tortavio.whatsapp.WhatsRol;

import com.crashlytics.android.Crashlytics;

import java.util.List;

public class InformacoesActivity extends AppCompatActivity implements OnResult, View.OnClickListener {

    /**
     * Its value is the same key that onCreate reads as a literal string; ReemissaoActivity sets it
     * to true when opening this screen for a reissue.
     */
    public static final String REEIMPRESSAO = "reeimpressao";
    public static final String CAIXA = "caixa";
    public static final String ROLS_EM_ABERTO = "rols_em_aberto";
    public static final String DELIVERY = "delivery";
    public static final String PREVISAO_ENTREGA = "previsao_entrega";
    public static final String DATA_PREV = "data_prev";
    /**
     * Vibration length, in milliseconds, played before each e-mail, WhatsApp or SMS action.
     */
    private static final long TIME_VIBRATE = 100L;
    public static final String CLIENTE = "cliente";
    private Rol mRol;
    private TextView text1;
    /**
     * Destination for SMS. It starts empty, is filled from the client in onCreate, and is replaced
     * by the number typed into the dialog in onResult; sendSms asks for a number while it stays
     * null or empty.
     */
    private String mCelular;
    private Vibrator vibrator;
    /**
     * Chosen once in onCreate and read by preencheTexto, print and sendSms; it stays null when the
     * extras hold none of the recognised payloads.
     */
    private TypeInfo typeInfo;
    private PrinterHelper helper;
    private FechamentoDeCaixa mCaixa;
    private String dataInicial;
    private String dataFinal;
    private String vendedor;
    /**
     * When true, preencheTexto ignores typeInfo and shows the stored pre-print text for mRol, so
     * mRol must be present whenever this flag is set.
     */
    private boolean reemissao;
    private List<ClientePendencias> mRolsEmAberto;
    private Delivery mDelivery;
    private List<RolEntrega> mPrevisaoEntrega;
    private Object mDataPrev;
    private Cliente cliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates the printer helper before the layout is inflated, so print and onDestroy always
        // find a non-null helper.
        conectar();

        setContentView(R.layout.activity_informacoes);
        // findViews
        text1 = findViewById(android.R.id.text1);
        ImageButton btnEnviarEmail = findViewById(R.id.btn_action_send_email);
        ImageButton btnImprimir = findViewById(R.id.btn_action_print);
        ImageButton btnEnviarSMS = findViewById(R.id.btn_action_send_sms);
        ImageButton btnEnviarWhatsapp = findViewById(R.id.btn_action_send_whatsapp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // listeners
        btnEnviarEmail.setOnClickListener(this);
        btnImprimir.setOnClickListener(this);
        btnEnviarSMS.setOnClickListener(this);
        btnEnviarWhatsapp.setOnClickListener(this);
        // Only a long press sends the SMS; a short press goes through onClick to clickSendSms,
        // which only shows a hint.
        btnEnviarSMS.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {
                longClickSendSms();
                return true;
            }
        });

        // toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        setTitle(R.string.info_adicionais);
        // diversos
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Starts empty so that sendSms asks for a number when no client phone is found.
        mCelular = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRol = (Rol) bundle.getSerializable("rol");
            cliente = (Cliente) bundle.getSerializable(CLIENTE);
            // Both flags come from the same extra, so ePreImpressao and reemissao always hold the
            // same value.
            boolean ePreImpressao = bundle.getBoolean("reeimpressao");
            reemissao = bundle.getBoolean("reeimpressao");
            mCaixa = (FechamentoDeCaixa) bundle.getSerializable(CAIXA);
            mRolsEmAberto = bundle.getParcelableArrayList(ROLS_EM_ABERTO);
            mDelivery = (Delivery) bundle.getSerializable(DELIVERY);
            mPrevisaoEntrega = (List<RolEntrega>) bundle.getSerializable(PREVISAO_ENTREGA);
            mDataPrev = bundle.get(DATA_PREV);
            dataInicial = bundle.getString("dataInicial");
            dataFinal = bundle.getString("dataFinal");
            vendedor = bundle.getString("vendedor");
            // With an order, a reissue loads the client from the temporary client table and shows
            // the full order; otherwise the client comes from the order itself and only its
            // additional information is shown.
            if (mRol != null) {
                if (ePreImpressao) {
                    TempClienteDAO clienteDao = new TempClienteDAO(this);
                    Cliente cliente = clienteDao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getClienteRaw());
                    if (cliente != null) {
                        mCelular = cliente.getCelular();
                    }
                    clienteDao.close();
                    typeInfo = TypeInfo.ROL_COMPLETO;
                } else {
                    mCelular = mRol.getCliente(this).getCelular();
                    typeInfo = TypeInfo.INFORMACOES_ADICIONAIS;
                }
            } else {
                // Without an order, the first extra present wins in this order: cash closing, open
                // orders, delivery, delivery forecast.
                if (mCaixa != null) {
                    typeInfo = TypeInfo.FECHAMENTO_DE_CAIXA;
                } else if (mRolsEmAberto != null) {
                    typeInfo = TypeInfo.ROLS_EM_ABERTO;
                } else if (mDelivery != null) {
                    typeInfo = TypeInfo.DELIVERY;
                } else if (mPrevisaoEntrega != null) {
                    typeInfo = TypeInfo.PREVISAO_ENTREGA;
                }
            }
            // preencher texto
            preencheTexto(typeInfo);
        }

    }

    /**
     * Connects only when printing is enabled in the printer preferences; otherwise the helper
     * exists but stays disconnected, and imprimirConteudo will call this again.
     */
    private void conectar() {
        helper = new PrinterHelper(this);
        PrinterPrefs printerPrefs = new PrinterPrefs(this);
        if (printerPrefs.isPrintingEnabled()) {
            helper.conectar();
        }
    }

    /**
     * <p>Must be capable to go up.</p>
     *
     * @param item - O ítem clicado.
     * @return o resultado da Super Classe.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the home arrow, closes the screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the builder from the chosen source; the last line always shows the raw builder
     * contents, which is what the send and print actions read back.
     */
    private void preencheTexto(TypeInfo typeInfo) {
        StringBuilder sb = new StringBuilder();
        if (reemissao) {
            // Reemissao - So pega detalhes de pre-impressao
            ImpressaoDAO dao = new ImpressaoDAO(this);
            // The stored print is looked up by store, branch and order number; when none exists
            // the screen stays empty.
            Impressao impressao = dao.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), String.valueOf(mRol.getNumOs()));
            dao.close();
            if (impressao != null) {
                sb.append(impressao.getImpressao());
            }
        } else {
            switch (typeInfo) {
                case INFORMACOES_ADICIONAIS:
                    sb.append(mRol.getCliente(this).getInformAdic());
                    text1.setText(StrUtil.replaceNonASCII(sb));
                    break;
                case ROL_COMPLETO:
                    PrintRol printRol = new PrintRol(mRol, this);
                    // An order flagged as delivery uses the delivery layout; any other order uses
                    // the standard order layout.
                    sb.append(mRol.isEntrega() ? printRol.montarEntrega() : printRol.montarRol());
                    break;
                case FECHAMENTO_DE_CAIXA:
                    PadroesImpressao padroesImpressao = new PadroesImpressao(this);
                    sb.append(padroesImpressao.formatFechamentoCaixa(mCaixa, dataInicial, dataFinal, vendedor));
                    text1.setText(StrUtil.replaceNonASCII(sb));
                    break;
                case ROLS_EM_ABERTO:
                    // Only the first entry of the open-order list is formatted, together with the
                    // client passed in the extras; an empty list leaves the text empty.
                    padroesImpressao = new PadroesImpressao(this, 33);
                    if (mRolsEmAberto.size() > 0) {
                        sb.append(padroesImpressao.formatRolsEmAberto(mRolsEmAberto.get(0), cliente));
                    }
                    text1.setText(StrUtil.replaceNonASCII(sb));
                    setTitle(R.string.rols_em_aberto);
                    break;
                case DELIVERY:
                    printRol = new PrintRol(this);
                    sb.append(printRol.montarDelivery(mDelivery));
                    text1.setText(StrUtil.replaceNonASCII(sb));
                    // Large screens get a 16sp font for the delivery text.
                    if(new DeviceUtil().isLargeDisplay(this)) {
                        text1.setTextSize(16f);
                    }
                    break;
                case PREVISAO_ENTREGA:
                    padroesImpressao = new PadroesImpressao(this);
                    sb.append(padroesImpressao.formatPrevisaoEntrega(mPrevisaoEntrega, mDataPrev.toString()));
                    text1.setText(StrUtil.replaceNonASCII(sb));
                    break;
            }
        }
        // This runs for every branch, including reissue and full order, which set no text before.
        text1.setText(sb.toString());
    }

    public void print() {
        try {
            String texto = text1.getText().toString();
            // Additional information is printed straight from the client record rather than from
            // the text on screen.
            if(typeInfo != null && typeInfo.equals(TypeInfo.INFORMACOES_ADICIONAIS)) {
                Cliente cliente = mRol.getCliente(this);
                imprimirConteudo(cliente.getInformAdic());
            } else {
                imprimirConteudo(texto);
            }
        } catch (Exception ex) {
            Toast.makeText(this, R.string.impressora_nao_configurada, Toast.LENGTH_SHORT).show();
            startActivity(new Intent()
                    .setClass(this, PrinterSettingsActivity.class));
        }
    }

    public void imprimirConteudo(String content){
        StringBuilder sb = new StringBuilder();
        sb.append(content);
        // Four line separators are added after the content before it is sent to the printer.
        final int MAX_LINES_BEFORE_CUT = 4;
        for (int i = 0; i < MAX_LINES_BEFORE_CUT; i++) {
            sb.append(System.getProperty("line.separator"));
        }
        // When the helper is not connected, nothing is printed on this click; a reconnection is
        // started and the user has to press print again.
        if (helper.conectado()) {
            helper.imprimir(sb.toString());
        } else {
            Toast.makeText(this, "Nenhum tipo de Impressoa selecionada", Toast.LENGTH_SHORT).show();
            conectar();
        }
    }

    public void sendEmail() {
        vibrator.vibrate(TIME_VIBRATE);
        // Sends the displayed text as the body, with the first two arguments left empty.
        new EmailRol(this).enviarRolEmail("", "", text1.getText().toString());
    }

    public void sendWhatsApp() {
        final String mensagem = text1.getText().toString();
        vibrator.vibrate(TIME_VIBRATE);
        String destino;
        // The typed or derived number is used only to prefill the contact dialog in the branch
        // where WhatsApp sharing is disabled.
        if(mCelular != null && !mCelular.isEmpty())
            destino = mCelular;
        else
            destino = pegarNumero();
        SysPrefs prefs = new SysPrefs(this);
        // With sharing enabled, a chooser between WhatsApp Business and WhatsApp appears only when
        // the business app is installed; otherwise the regular app opens directly.
        if(prefs.isCompartilhamentoWhatsAppHabilitado()) {
            if(WhatsRol.temWhatsBusiness(this)) {
                WhatsAppBottomSheet confirmation = WhatsAppBottomSheet.Companion.getInstance(new WhatsAppBottomSheet.OnWhatsOptionClick() {
                    @Override
                    public void onWhatsChoosed(boolean whatsbus) {
                        if (whatsbus) {
                            WhatsRol.enviarParaContato(InformacoesActivity.this, mensagem, true);
                        } else {
                            WhatsRol.enviarParaContato(InformacoesActivity.this, mensagem, false);
                        }
                    }
                });
                confirmation.show(getSupportFragmentManager(), null);
            } else {
                WhatsRol.enviarParaContato(this, mensagem, false);
            }
        } else {
            // The dialog returns the number under the key "contato", and the message is sent to
            // that number.
            ContatoDialog dialog = new ContatoDialog(this, new OnResult() {
                @Override
                public void onResult(Bundle bundle) {
                    String celular = bundle.getString("contato");
                    WhatsRol.enviarParaNumero(InformacoesActivity.this, mensagem, celular);
                }
            }, false, destino);
            dialog.show();
        }
    }

    public void clickSendSms(){
        // Tells the user to hold the button; the actual send is in longClickSendSms.
        Toast.makeText(this, R.string.segurar_confirmacao, Toast.LENGTH_LONG).show();
    }

    public void longClickSendSms() {
        sendSms();
    }

    private void sendSms(){
        vibrator.vibrate(TIME_VIBRATE);
        // Without a number, a phone-type text dialog opens prefilled with pegarNumero; its result
        // comes back through onResult, which stores the number and calls this method again.
        if (mCelular == null || mCelular.isEmpty()) {
            Bundle args = new Bundle();
            args.putString("texto", pegarNumero());
            args.putInt("input_type", InputType.TYPE_CLASS_PHONE);

            TextoDialog dialog = new TextoDialog(args, this, getString(R.string.informe_numero_celular));
            try {
                // The dialog is not shown while the activity is finishing, and any failure to show
                // it is only logged.
                if (!isFinishing()) {
                    dialog.show(getSupportFragmentManager(), null);
                }
            } catch (Exception e) {
                Crashlytics.log(e.getMessage());
            }
        } else {
            String mensagem = text1.getText().toString();
            // For a full order or its additional information, the configured default SMS text
            // replaces the displayed text when enviarMensagemSMS allows it.
            if (typeInfo == TypeInfo.ROL_COMPLETO || typeInfo == TypeInfo.INFORMACOES_ADICIONAIS) {
                // ao enviar rol completo ou informacoes adicionais,
                // envia a mensagem padrao, se configurada.
                PrintRol printRol = new PrintRol(mRol, this);
                if(enviarMensagemSMS(mRol)) {
                    mensagem = printRol.montarMensagemSMS();
                }
            }
            // ACTION_SENDTO with an sms: URI opens the messaging app with the number and body
            // already filled in.
            Intent it = new Intent(Intent.ACTION_SENDTO);
            it.setData(Uri.parse("sms:" + mCelular));
            it.putExtra("sms_body", mensagem);
            startActivity(it);
        }
    }

    private String pegarNumero() {
        String numero = "";
        // Returns an empty string for a cash closing, and also when there is neither a client
        // extra nor an order to take a client from.
        if(mCaixa == null) {
            String cel = null;
            String tel = null;
            String codigo = null;
            Cliente cliente = this.cliente;
            if (cliente == null) {
                if (mRol == null)
                    return numero;
                cliente = mRol.getCliente(this);
            }
            // The client code without its first character is also treated as a possible phone
            // number.
            if(cliente.getCodigo() != null)
                codigo = cliente.getCodigo().substring(1);
            // Each candidate is kept only when it looks like a mobile number and is not a repeated
            // digit; the mobile number wins over the phone, and the phone over the code.
            if (validaCelular(cliente.getCelular()))
                cel = cliente.getCelular();
            if (validaCelular(cliente.getTelefone()))
                tel = cliente.getTelefone();
            if (!validaCelular(codigo))
                codigo = null;
            cel = validaNum(cel);
            tel = validaNum(tel);
            codigo = validaNum(codigo);
            if (cel != null) {
                numero = cel;
            } else if (tel != null) {
                numero = tel;
            } else if (codigo != null)
                numero = codigo;
        }
        return numero;
    }

    // Descarta numeros formados por um unico digito repetido (ex.: 99999999).
    private String validaNum(String num) {
        // Example: "(11) 99999-9999" has 11 digits, "11999999999", and dropping three leaves
        // "99999999", which matches the nines and yields null. Nine digits lose one. Any other
        // length compares the original string, so a formatted number of another length is never
        // discarded. A kept number is returned as given, not as digits only.
        if (num != null) {
            String currentVal = num.replaceAll("\\D", "");
            if (currentVal.length() == 11) {
                currentVal = currentVal.substring(3);
            } else if(currentVal.length() == 9) {
                currentVal = currentVal.substring(1);
            } else {
                currentVal = num;
            }
            for(int i = 9; i >= 0; i--) {
                if(currentVal.equals("" + i + i + i + i + i + i + i + i)) {
                    num = null;
                    break;
                }
            }
            return num;
        }
        return num;
    }

    private boolean validaCelular(String cel) {
        // The whole string must match: an optional two-digit area code with optional parentheses,
        // hyphen or space, then a 9, then four digits and four more, each group optionally
        // separated by a hyphen or space. "(11) 91234-5678" passes; "1234-5678" fails for lacking
        // the leading 9.
        if(cel != null)
            return cel.matches("((\\(?\\d{2}\\)?-?\\s?)?([9]-?\\s?)\\d{4}-?\\s?\\d{4})");
        else return false;
    }

    /**
     * @param rol O Rol em questão.
     *
     * @return Se DEVE enviar uma mensagem SMS despachadora ou não.
     */
    private boolean enviarMensagemSMS(Rol rol) {
        // pegar mensagens da lavanderia desta filial.
        String mensagemParcial = OpcaoLancto.getMensagemSMSExpress(this, rol.getCodigoLoja(), rol.getCodigoFilial());
        String mensagemCompleta = OpcaoLancto.getMensagemSMS(this, rol.getCodigoLoja(), rol.getCodigoFilial());
        // An empty or missing message counts as not configured.
        boolean ePadraoOuCompra = StrUtil.isNullOrEmpty(mensagemParcial);
        boolean ePadraoOuCartao = StrUtil.isNullOrEmpty(mensagemCompleta);
        // rol sem itens: enviar se houver mensagem express.
        boolean deliveryParcial = rol.getItens().size() == 0 && !ePadraoOuCompra;
        // caso haja mensagem em Delivery Completo, enviar, senão, não enviar.
        boolean deliveryCompleto = rol.getItens().size() > 0 && !ePadraoOuCartao;
        // Example: an order with no items is sent the default text only when the express message
        // exists; an order with three items only when the full message exists.
        return deliveryParcial || deliveryCompleto;
    }

    @Override
    protected void onDestroy() {
        // Releases the printer connection that was opened in onCreate.
        helper.desconectar();
        super.onDestroy();
    }

    @Override
    public void onResult(Bundle bundle) {
        // The number typed into the TextoDialog arrives under "texto"; if it is empty, sendSms
        // opens the dialog again.
        mCelular = bundle.getString("texto");
        sendSms();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 200 retries sendSms when the first permission was granted; otherwise an
        // explanation is shown.
        if (requestCode == 200) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               sendSms();
            } else {
                Toast.makeText(this, R.string.explicacao_permissao, Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the SMS button also has a long-click listener; its short click here just shows the
        // hint.
        int viewId = v.getId();
        if(viewId == R.id.btn_action_print){
            print();
        } else if(viewId == R.id.btn_action_send_whatsapp){
            sendWhatsApp();
        } else if(viewId == R.id.btn_action_send_email){
            sendEmail();
        } else if(viewId == R.id.btn_action_send_sms) {
            clickSendSms();
        }
    }
}
