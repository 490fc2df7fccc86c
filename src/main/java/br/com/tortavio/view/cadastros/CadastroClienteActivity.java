/*
 * Shows a form that creates or edits a customer, checks its fields and either returns the customer
 * to the calling screen or sends it to a web service. onCreate reads the store, branch and mode
 * flags from the Intent, loads the customer from ClienteDAO when editing, fills the price-table
 * and route spinners from local DAOs and attaches input masks. On save, verificaCaposVazios
 * validates the form, infCliente copies the views into the shared dadoscli object, and the result
 * goes back through setResult or through enviarClienteNuvem on a background thread. Confirming the
 * CEP field can fetch an address asynchronously and fill street, district, city and state.
 */
package br.com.tortavio.view.cadastros;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.lavanderia.RoteiroDAO;
import br.com.tortavio.dao.lavanderia.TabelaPrecoDAO;
import br.com.tortavio.misc.LogMobilav;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Endereco;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.Roteiro;
import br.com.tortavio.model.lavanderia.TabelaPreco;
import br.com.tortavio.util.DateUtil;
import br.com.tortavio.util.Mask;
import br.com.tortavio.util.NetworkObserver;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.component.MultiSelectionSpinner;
import br.com.tortavio.ws.WsAPINow;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.cliente.WsCadastrarCliente;
import br.com.tortavio.ws.logs.WsLogMobilav;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Listens for focus changes itself, to open the birth-date picker and to format the CPF/CNPJ field
 * on exit, and for editor actions on the CEP field to start an address lookup.
 */
public class CadastroClienteActivity extends AppCompatActivity
        implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * Keys of the Intent extras that carry the Cliente back to the caller, one for a new record
     * and one for an edited record.
     */
    public static final String CLIENTE_NOVO = "cliente novo";
    public static final String CLIENTE_ALTERADO = "cliente alterado";

    private TextWatcher insertCnpj;
    /**
     * Created once in criaMascaras and swapped on mCliCpfCnpj by mudarTipoPessoa, so the document
     * field is formatted for the chosen person type.
     */
    private TextWatcher cnpjMask;
    private TextWatcher cpfMask;
    private TextWatcher insertCpf;

    /**
     * Checked means pessoa física (CPF, surname in the contact field). Unchecked means pessoa
     * jurídica (CNPJ, razão social in the contact field). Validation, filling and saving all
     * branch on it.
     */
    private Switch mCliPessoa;
    private TextView mCPF_CNPJ;
    /**
     * Written only by setDateAniversario. It stays null until a date is picked or parsed, and
     * infCliente stores it as the birth date.
     */
    private Date dateAniversario;
    private EditText mCliNome;
    public Rol mRol;
    private EditText mCliCpfCnpj;
    private EditText mCliTelefone;
    private EditText mCliCelular;
    private MultiSelectionSpinner mCliTabelaPreco;
    private EditText mCliEstado;
    private EditText mCliAniverario;
    private Spinner mCliRoteiro;
    private EditText mCliDesconto;
    private EditText mCliObservacao;
    private EditText mCliContato;
    private TextView mSobrenome;
    private EditText mCliEndereco;
    private EditText mCliEnderecoNumero;
    private EditText mCliComplemento;
    private EditText mCliUnidade;
    private EditText mCliBairro;
    private EditText mCliCidade;
    /**
     * The single Cliente that every method reads and writes. Status 1 marks a new record and
     * status 2 an edit. infCliente copies the form into it just before it is returned or sent.
     */
    private Cliente dadoscli;
    /**
     * Set from the "codigo_cliente" extra only in edit mode.
     */
    private String mCodigoCliente;
    private EditText mCliCEP;
    private LinearLayout layoutDataNascimento;
    private LinearLayout layoutObservacao;
    /**
     * Tells whether a connection exists, which decides if the CEP key offers a search action.
     */
    private NetworkObserver observer;
    private ProgressBar progressBar;
    private SysPrefs mPrefs;
    private EditText mCliEmail;
    /**
     * Raised by preencheCamposCli. In edit mode mudarTipoPessoa attaches the CNPJ mask only once
     * this is above zero.
     */
    private int count;
    /**
     * From the "alteraCli" extra. It selects edit behaviour: load from the DAO, hide birth date
     * and notes, keep the stored phones.
     */
    private boolean mAlterar;
    /**
     * From the "cadastraCliente" extra. Together with the status, it decides whether a new
     * customer is sent to the web service or only handed back to the caller.
     */
    private boolean mCadastrar;
    private EditText mCliObsCli4;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cadastrocliente);
        final Toolbar toolbar = findViewById(R.id.toolbar_cadastrar);

        layoutDataNascimento = findViewById(R.id.layoutDataNascimento);
        layoutObservacao = findViewById(R.id.layoutObservacao);
        progressBar = findViewById(R.id.progress_bar);
        mCliTabelaPreco = findViewById(R.id.cliTabelapreco);
        mCliRoteiro = findViewById(R.id.cliRoteiro);
        mCPF_CNPJ = findViewById(R.id.titleCPF_CPNJ);
        mSobrenome = findViewById(R.id.titleContato);
        mCliPessoa = findViewById(R.id.cliPessoa);
        mCliNome = findViewById(R.id.cliNome);
        mCliContato = findViewById(R.id.cliContato);
        mCliCEP = findViewById(R.id.cliCEP);
        mCliEstado = findViewById(R.id.cliEstado);
        mCliEndereco = findViewById(R.id.cliEndereco);
        mCliEnderecoNumero = findViewById(R.id.cliEnderecoNumero);
        mCliComplemento = findViewById(R.id.cliComplemento);
        mCliUnidade = findViewById(R.id.cliUnidade);
        mCliBairro = findViewById(R.id.cliBairro);
        mCliCidade = findViewById(R.id.cliCidade);
        mCliTelefone = findViewById(R.id.cliTelefone);
        mCliCelular = findViewById(R.id.cliCelular);
        mCliCpfCnpj = findViewById(R.id.cliCPF_CNPJ);
        mCliEmail = findViewById(R.id.cliEmail);
        mCliAniverario = findViewById(R.id.cliAniversario);
        mCliDesconto = findViewById(R.id.cliDesconto);
        mCliObservacao = findViewById(R.id.cliObservacao);
        mCliObsCli4 = findViewById(R.id.cliObsCli4);

        setTitle(R.string.cadastroCliente);

        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        if (savedInstanceState == null) {
            dadoscli = new Cliente();
            mPrefs = new SysPrefs(this);
        } else {
            dadoscli = new Cliente();
            mPrefs = new SysPrefs(this);
        }

        // Below API 21 the indeterminate progress drawable is tinted by hand with the primary
        // color through DrawableCompat. Newer versions keep the theme's drawing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.primary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        }

        // Store and branch codes scope every DAO query in this screen and are stamped on dadoscli
        // below.
        String lojaCodigo = getIntent().getStringExtra("codigo_loja");
        String filialCodigo = getIntent().getStringExtra("codigo_filial");

        // flags de controle
        mAlterar = getIntent().getBooleanExtra("alteraCli", false);
        mCadastrar = getIntent().getBooleanExtra("cadastraCliente", false);

        // inicializa o contador
        count = 0;

        // se a opcao for alterar o cliente mCodigoCliente sera o codigo do cliente
        if (mAlterar) {
            mCodigoCliente = getIntent().getStringExtra("codigo_cliente");
            // Loads the saved customer for this store, branch and code. Status 2 then steers every
            // later save decision to the edit path.
            ClienteDAO dao = new ClienteDAO(this);
            dadoscli = dao.carregar(lojaCodigo, filialCodigo, mCodigoCliente);
            dadoscli.setStatus(2);
            setTitle(R.string.titulo_alterar);
            dao.close();
        } else {
            // mCodigoCliente is still unset for a new customer. infCliente gives status-1 records
            // a code from the preferences counter.
            dadoscli.setCodigo(mCodigoCliente);
            dadoscli.setStatus(1);
        }

        // Must run before the spinner setup below, because both spinners query their DAOs with the
        // store and branch read back from dadoscli.
        dadoscli.setCodigoFilial(filialCodigo);
        dadoscli.setCodigoLoja(lojaCodigo);

        // click datepicker dialog
        mCliAniverario.setOnFocusChangeListener(this);

        // inseri mascara cpf ou cnpj
        mCliCpfCnpj.setOnFocusChangeListener(this);
        observer = new NetworkObserver(this);
        mCliCEP.setOnEditorActionListener(this);
        // With a connection the CEP keyboard shows a search key, which onEditorAction turns into
        // an address lookup. Offline it only moves to the next field.
        if (observer.hasConnection()) {
            mCliCEP.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else {
            mCliCEP.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        // configura spinner tabela de precos
        configuraSpinnerTabelaPreco();
        // configura spinner roteiro
        configuraSpinnerRoteiro();
        //configurar tipo pessoa cadastro do cliente
        mCliPessoa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mudarTipoPessoa(isChecked);
            }
        });

        // preencheCamposCli runs after the switch listener is attached, so when its setChecked
        // call changes the switch, mudarTipoPessoa also updates the labels and the document mask.
        if (mAlterar) {
            visibilidadeDataNascimento(false);
            visibilidadeObservacao(false);
            preencheCamposCli();
        } else {
            visibilidadeObservacao(true);
            visibilidadeDataNascimento(true);
        }

        // Runs after the fields are filled. It attaches the phone and CEP masks and picks the CPF
        // or CNPJ mask by the same name versus razão social rule that preencheCamposCli used.
        criaMascaras();

        // Runs after criaMascaras, so the DDD goes through the phone masks. A field holding only
        // this DDD is later cleared by verificaCaposVazios. An altered client keeps its phones.
        int dddPadrao = mPrefs.getDDDPadrao();
        if (dddPadrao != 0 && !mAlterar) {
            mCliTelefone.setText(String.valueOf(dddPadrao));
            mCliCelular.setText(String.valueOf(dddPadrao));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialog is null unless enviarClienteNuvem ran. Dismissing it here keeps the progress
        // window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * GONE also removes the layout's space, so the fields below move up.
     */
    private void visibilidadeDataNascimento(boolean visibilidade) {
        if (visibilidade) {
            layoutDataNascimento.setVisibility(View.VISIBLE);
        } else {
            layoutDataNascimento.setVisibility(View.GONE);
        }
    }

    private void visibilidadeObservacao(boolean visibilidade) {
        if (visibilidade) {
            layoutObservacao.setVisibility(View.VISIBLE);
        } else {
            layoutObservacao.setVisibility(View.GONE);
        }
    }

    /**
     * Relabels the form for the chosen person type. It clears the document field so text formatted
     * for one document type is not kept under the other.
     */
    private void mudarTipoPessoa(boolean isChecked) {

        if (isChecked) {
            mCliPessoa.setText(R.string.pessoa_fisica);
            mCPF_CNPJ.setText(R.string.titleCPF);
            mSobrenome.setText(R.string.titleSobrenome);
            mCliContato.setHint(R.string.hintSobrenome);

            // configura hint CPF
            mCliCpfCnpj.setHint(R.string.hintCPF);
            mCliCpfCnpj.setText("");

            // Both masks are removed before cpfMask is added, so repeated toggles never leave the
            // same watcher attached twice.
            mCliCpfCnpj.removeTextChangedListener(cnpjMask);
            mCliCpfCnpj.removeTextChangedListener(cpfMask);
            mCliCpfCnpj.addTextChangedListener(cpfMask);
        } else {
            mCliPessoa.setText(R.string.pessoa_juridica);
            mCPF_CNPJ.setText(R.string.titleCNPJ);
            mSobrenome.setText(R.string.titleRazaoSocial);
            mCliContato.setHint(R.string.hintRazaosocial);

            // configura hint CNPJ
            mCliCpfCnpj.setHint(R.string.hintCNPJ);
            mCliCpfCnpj.setText("");

            // While preencheCamposCli sets the switch, count is still zero and nothing is attached
            // here. criaMascaras adds the mask afterwards, and later toggles by the user do the
            // swap.
            if (mAlterar) {
                if (count > 0) {
                    mCliCpfCnpj.removeTextChangedListener(cpfMask);
                    mCliCpfCnpj.addTextChangedListener(cnpjMask);
                }
            } else {
                mCliCpfCnpj.removeTextChangedListener(cpfMask);
                mCliCpfCnpj.removeTextChangedListener(cnpjMask);
                mCliCpfCnpj.addTextChangedListener(cnpjMask);
            }
        }
    }

    //Popula o spinner tabela de precos
    private void configuraSpinnerTabelaPreco() {

        // Loads the price tables without a package code for this store and branch. They are copied
        // into a new list before being handed to the multi-selection spinner.
        TabelaPrecoDAO dao = new TabelaPrecoDAO(this);
        List<TabelaPreco> dados = dao.carregarTabelasSemCodPacote(dadoscli.getCodigoLoja(), dadoscli.getCodigoFilial());
        dao.close();
        List<TabelaPreco> tabela = new ArrayList<>(dados);

        if (!mAlterar) {
            // For a new customer each selection blanks the spinner's displayed TextView.
            // verificaCaposVazios writes its error message into that same view.
            mCliTabelaPreco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    final TextView view = (TextView) mCliTabelaPreco.getSelectedView();
                    view.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    final TextView view = (TextView) mCliTabelaPreco.getSelectedView();
                }

            });
        }

        mCliTabelaPreco.setItems(tabela);
        if (tabela.size() > 0) {
            mCliTabelaPreco.isSelected();
        }

    }

    //Popula o spinner roteiro
    private void configuraSpinnerRoteiro() {
        // The adapter shows descriptions in DAO order. infCliente reloads the same list and maps
        // the selected position back to a Roteiro by index, so both loads must keep that order.
        RoteiroDAO dao = new RoteiroDAO(this);
        List<Roteiro> roteiros = dao.listar(dadoscli.getCodigoLoja(), dadoscli.getCodigoFilial());
        dao.close();
        final List<String> data = new ArrayList<>();
        for (Roteiro r : roteiros) {
            data.add(r.getDescricao());
        }
        // Cria um ArrayAdapter usando um padrão de layout da classe R do android, passando o ArrayList data
        ArrayAdapter<String> arrayAdapterrolpricipal = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, data);
        // Aplica o adaptador no spinner de roteiro
        mCliRoteiro.setAdapter(arrayAdapterrolpricipal);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu_salvar item, whose salvar id starts validation and saving in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_salvar, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Copies the loaded dadoscli into the views for editing and decides the person type from the
     * stored names.
     */
    private void preencheCamposCli() {

        mCliNome.setText(dadoscli.getNome());
        //Limpa o campo da mascara para nao pegar lixo
        mCliCpfCnpj.setText("");

        // PRIMARY strength ignores case and accents, so "José" and "jose" compare equal. Equal
        // name and razão social, or no razão social, mean pessoa física, with the contact field
        // holding the surname.
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        if (collator.compare(dadoscli.getNome(), dadoscli.getRazaoSocial()) == 0 ||
                (StrUtil.isNullOrEmpty(dadoscli.getRazaoSocial()))) {
            mCliPessoa.setChecked(true);
            mCliContato.setText(dadoscli.getContato());
        } else {
            mCliPessoa.setChecked(false);
            mCliContato.setText(dadoscli.getRazaoSocial());
        }

        count++;

        // Digits only. More than 8 digits means the area code is included: "1134567890" becomes
        // "(11)3456-7890". Otherwise "(11) " is prefixed: "34567890" becomes "(11) 3456-7890". Too
        // few digits for a slice makes substring throw, and the raw digits are shown instead.
        String telefone = StrUtil.limpaEspacos(dadoscli.getTelefone());

        if (!telefone.isEmpty()) {
            telefone = telefone.replaceAll("\\D", "");

            try {
                if (telefone.length() > 8) {
                    mCliTelefone.setText("(".
                            concat(telefone.substring(0, 2)).
                            concat(")").
                            concat(telefone.substring(2, 6)).
                            concat("-").
                            concat(telefone.substring(6, 10)));
                } else {
                    mCliTelefone.setText("(11) ".
                            concat(telefone.substring(0, 4)).
                            concat("-").
                            concat(telefone.substring(4, 8)));
                }

            } catch (StringIndexOutOfBoundsException se) {
                mCliTelefone.setText(telefone.replaceAll("\\D", ""));
            }
        }

        // More than 9 digits includes the area code: "11987654321" becomes "(11)98765-4321".
        // Otherwise "987654321" becomes "98765-4321". A shorter value makes substring throw and
        // falls back to the raw digits.
        String celular = telefone;
        try {
            celular = StrUtil.limpaEspacos(dadoscli.getCelular());

            if (!celular.isEmpty()) {

                celular = celular.replaceAll("\\D", "");

                if (celular.length() > 9) {

                    mCliCelular.setText("(".
                            concat(celular.substring(0, 2)).
                            concat(")").
                            concat(celular.substring(2, 7)).
                            concat("-").
                            concat(celular.substring(7, 11)));
                } else {

                    mCliCelular.setText(celular.substring(0, 5).
                            concat("-").
                            concat(celular.substring(5, 9)));
                }

            }
        } catch (StringIndexOutOfBoundsException se) {
            mCliCelular.setText(celular.replaceAll("\\D", ""));
        }

        // Hyphens are dropped and the digits go through Mask.mask with the CPF or CNPJ pattern.
        // The pattern follows the person type set on the switch just above.
        String cpfCnpj = dadoscli.getCpfcnpj();

        if (mCliPessoa.isChecked()) {
            if (!cpfCnpj.isEmpty()) {
                // Setando primeiro a mascara do cpf e logo apos escrevendo no campo
                mCliCpfCnpj.setText(Mask.mask("###.###.###-##", cpfCnpj.replaceAll(Pattern.quote("-"), "")));
            }
        } else {
            if (!cpfCnpj.isEmpty()) {
                mCliCpfCnpj.setText(Mask.mask("##.###.###/####-##", cpfCnpj.replaceAll(Pattern.quote("-"), "")));
            }
        }

        mCliEmail.setText(dadoscli.getEmail());

        // A stored 8-digit CEP "01310100" is shown as "01310-100". A 9-character value is shown
        // unchanged, and lengths too short to slice clear the field.
        String cep = StrUtil.limpaEspacos(dadoscli.getCep());

        if (cep.length() != 9 && cep.length() > 0) {
            try {
                mCliCEP.setText(cep.substring(0, 5).concat("-").concat(cep.substring(5, 8)));
            } catch (Exception e) {
                mCliCEP.setText("");
            }
        } else {
            mCliCEP.setText(cep);
        }

        dadoscli.getEnderecoSimples().substring(dadoscli.getEnderecoSimples().length());

        if (dadoscli.getEnderecoSimples().length() > 0) {
            dadoscli.getEnderecoSimples().substring(dadoscli.getEnderecoSimples().length() - 1);
        }

        // Street and number come from splitting enderecoSimples on commas: "Rua A, 123" gives "Rua
        // A" and " 123". With no comma both stay empty. "Rua A," has no second element, so the
        // index throws and both fields are cleared.
        try {
            mCliEndereco.setText(dadoscli.getEnderecoSimples().contains(",") ?
                    dadoscli.getEnderecoSimples().split(",")[0] :
                    "");

            mCliEnderecoNumero.setText(dadoscli.getEnderecoSimples().contains(",") ?
                    dadoscli.getEnderecoSimples().split(",")[1] :
                    "");
        } catch (Exception ex) {
            mCliEndereco.setText("");
            mCliEnderecoNumero.setText("");
        }

        mCliComplemento.setText(dadoscli.getComplemento());
        mCliUnidade.setText(dadoscli.getUnidade());
        mCliBairro.setText(dadoscli.getBairro());
        mCliCidade.setText(dadoscli.getCidade());
        mCliEstado.setText(dadoscli.getEstado());

        // Shown as dd-MM-yyyy, the dash format that infCliente later splits to rebuild the date in
        // edit mode.
        if (dadoscli.getDataNascimento() != null) {
            mCliAniverario.setText(getconvertdate(dadoscli.getDataNascimento()));
        }

        // Marks the price tables already linked to this customer in the multi-selection spinner.
        mCliTabelaPreco.setSelection(dadoscli.getTabelasDoCliente());

        // The double is shown as text, for example 0.0 becomes "0.0". infCliente parses it back
        // with Double.parseDouble.
        mCliDesconto.setText(String.valueOf(dadoscli.getDesconto()));
        mCliObservacao.setText(dadoscli.getObservacao());
        mCliObsCli4.setText(dadoscli.getObsCli4());

    }

    /**
     * Formats with the device locale, for example 5 March 1990 becomes "05-03-1990".
     */
    private String getconvertdate(Date date) {
        SimpleDateFormat getConvertDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        return getConvertDate.format(date);
    }

    /**
     * Each Mask.insert result is a TextWatcher bound to its field. The full masked lengths are 13
     * for "(11)3456-7890", 14 for "(11)98765-4321" and 9 for "01310-100", and verificaCaposVazios
     * checks exactly these lengths.
     */
    private void criaMascaras() {

        cpfMask = Mask.insert("###.###.###-##", mCliCpfCnpj);
        cnpjMask = Mask.insert("##.###.###/####-##", mCliCpfCnpj);
        // Funcoes para inserir mascara nos campos
        mCliTelefone.addTextChangedListener(Mask.insert("(##)####-####", mCliTelefone));
        mCliCelular.addTextChangedListener(Mask.insert("(##)#####-####", mCliCelular));
        mCliCEP.addTextChangedListener(Mask.insert("#####-###", mCliCEP));

        // Uses the same rule as preencheCamposCli, so the initial document mask matches the person
        // type shown on the switch.
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        if (collator.compare(dadoscli.getNome(), dadoscli.getRazaoSocial()) ==
                0 || (StrUtil.isNullOrEmpty(dadoscli.getRazaoSocial()))) {
            mCliCpfCnpj.addTextChangedListener(cpfMask);
        } else {
            mCliCpfCnpj.addTextChangedListener(cnpjMask);
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, focusing that field and
     * setting its error. It returns true only when every check passes. It also clears phones that
     * hold only an area code and, for new customers, stores the typed birth date.
     */
    public boolean verificaCaposVazios() {
        // VERIFICA SE O NOME DO CLIENTE ESTA VAZIO
        if (mCliNome.getText().toString().trim().length() == 0) {
            mCliNome.requestFocus();
            mCliNome.setError(getString(R.string.errorCampoVazio));
            return false;
        }

        // LIMPA O TELEFONE QUE CONTEM APENAS O DDD
        if (mCliTelefone.getText().toString().trim().length() <= 4) {
            mCliTelefone.setText("");
        }

        if (mCliCelular.getText().toString().trim().length() <= 4) {
            mCliCelular.setText("");
        }

        //VERIFICA SE O CEP ESTA COMPLETO
        if (mCliCEP.getText().toString().trim().length() > 0 && mCliCEP.getText().toString().trim().length() < 9) {
            mCliCEP.requestFocus();
            mCliCEP.setError(getString(R.string.errorCEP));
            return false;
        }

        //VERIFICA SE O ESTADO ESTA CORRETO
        if (mCliEstado.getText().toString().trim().length() > 0 && mCliEstado.getText().toString().trim().length() < 2) {
            mCliEstado.requestFocus();
            mCliEstado.setError(getString(R.string.errorEstado));
            return false;
        }

        //VERIFICA SE O ENDERECO E NR ESTA VAZIO
        if (mCliEndereco.getText().toString().trim().length() > 0) {
            if (mCliEnderecoNumero.getText().toString().trim().length() <= 0) {
                mCliEnderecoNumero.requestFocus();
                mCliEnderecoNumero.setError(getString(R.string.errorEnderecoNumero));
                return false;
            } else if (mCliCEP.getText().toString().trim().length() <= 0) {
                mCliCEP.requestFocus();
                mCliCEP.setError(getString(R.string.errorCEPBranco));
                return false;
            } else if (mCliEstado.getText().toString().trim().length() <= 0) {
                mCliEstado.requestFocus();
                mCliEstado.setError(getString(R.string.errorEstado));
                return false;
            }
        }

        //VERIFICA SE O ENDERECO E NR ESTA VAZIO
        if (mCliEnderecoNumero.getText().toString().trim().length() > 0 &&
                mCliEndereco.getText().toString().trim().length() <= 0) {
            mCliEndereco.requestFocus();
            mCliEndereco.setError(getString(R.string.errorEndereco));
            return false;
        }

        // VERIFICA SE O TELEFONE ESTA VAZIO OU POSSUI ALGUM VALOR
        if (mCliTelefone.getText().toString().trim().length() == 0 &&
                mCliCelular.getText().toString().length() == 0) {
            mCliTelefone.requestFocus();
            mCliTelefone.setError(getString(R.string.errorTelefone));
            return false;
        }

        // A phone must reach the full 13-character masked form "(11)3456-7890", and a mobile the
        // 14-character form "(11)98765-4321".
        if (mCliTelefone.getText().toString().trim().length() > 0 &&
                mCliTelefone.getText().toString().trim().length() < 13) {
            mCliTelefone.requestFocus();
            mCliTelefone.setError(getString(R.string.errorPreenchaCorretamenteTelefone));
            return false;
        }

        if (mCliCelular.getText().toString().trim().length() > 0 &&
                mCliCelular.getText().toString().trim().length() < 14) {
            mCliCelular.requestFocus();
            mCliCelular.setError(getString(R.string.errorPreenchaCorretamenteTelefone));
            return false;
        }

        // A Spinner has no setError of its own, so the warning goes on its selected TextView after
        // the spinner is made focusable.
        if (mCliTabelaPreco.getSelectedIndicies().isEmpty()) {

            mCliTabelaPreco.setFocusable(true);
            mCliTabelaPreco.setFocusableInTouchMode(true);
            mCliTabelaPreco.requestFocus();
            TextView errorText = (TextView) mCliTabelaPreco.getSelectedView();

            errorText.setError("Aviso");
            errorText.setText("Necess\u00e1rio selecionar pelo menos uma tabela de pre\u00e7o");
            return false;
        }

        //VERIFICA SE O CPF OU CNPJ E VALIDO

        if (mCliPessoa.isChecked()) {
            // Values of 1 to 14 characters, as in "111.444.777-35", go through isCPF. For a
            // company the bound is 18 characters, as in "11.222.333/0001-81", and the value goes
            // through isCNPJ.
            if (mCliCpfCnpj.getText().toString().trim().length() > 0 &&
                    mCliCpfCnpj.getText().toString().trim().length() <= 14) {
                if (!isCPF(mCliCpfCnpj.getText().toString().trim())) {
                    mCliCpfCnpj.requestFocus();
                    mCliCpfCnpj.setError(getString(R.string.errorCPF));
                    return false;
                }
            }
        } else {
            if (mCliCpfCnpj.getText().toString().trim().length() > 0 &&
                    mCliCpfCnpj.getText().toString().trim().length() <= 18) {
                if (!isCNPJ(mCliCpfCnpj.getText().toString().trim())) {
                    mCliCpfCnpj.requestFocus();
                    mCliCpfCnpj.setError(getString(R.string.errorCNPJ));
                    return false;
                }
            }
        }

        // VERIFICA SE O EMAIL ESTA CORRETO E PREENCHIDO
        if (mCliEmail.getText().toString().trim().length() > 0) {
            if (!mCliEmail.getText().toString().contains("@")) {
                mCliEmail.requestFocus();
                mCliEmail.setError(getString(R.string.errorEmailArroba));
                return false;
            }

            if (mCliEmail.getText().toString().indexOf('.', mCliEmail.getText().toString().indexOf('@')) < 0) {
                mCliEmail.requestFocus();
                mCliEmail.setError(getString(R.string.errorPreenchaCorretamente));
                return false;
            }
        }


        // Only new customers have the typed date parsed here. On success setDateAniversario
        // rewrites the field as d-M-yyyy and stores the Date. In edit mode infCliente handles the
        // date.
        if (!mAlterar) {
            // verifica se a data e valida
            if (mCliAniverario.getText().toString().trim().length() > 0) {
                Date date = DateUtil.convertToDate(mCliAniverario.getText().toString());
                if (date != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    setDateAniversario(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                } else {
                    mCliAniverario.requestFocus();
                    mCliAniverario.setError(getString(R.string.errorAniversario));
                    return false;
                }
            } else {
                if (mCliAniverario.getText().toString().trim().length() > 0) {

                }
            }
        }

        return true;

    }

    /**
     * Strips non-digits, then rejects any length other than 14 and the ten strings of one repeated
     * digit. Each check digit uses weights 2 to 9 from the right, cycling back to 2, and a
     * remainder of 0 or 1 gives '0'.
     */
    public boolean isCNPJ(String CNPJ) {

        CNPJ = CNPJ.replaceAll("\\D", "");

        if (CNPJ.equals("00000000000000") || CNPJ.equals("11111111111111") ||
                CNPJ.equals("22222222222222") || CNPJ.equals("33333333333333") ||
                CNPJ.equals("44444444444444") || CNPJ.equals("55555555555555") ||
                CNPJ.equals("66666666666666") || CNPJ.equals("77777777777777") ||
                CNPJ.equals("88888888888888") || CNPJ.equals("99999999999999") ||
                (CNPJ.length() != 14)) {
            return (false);
        }

        char dig13, dig14;
        int sm, i, r, num, peso;


        try { // Calculo do 1o. Digito Verificador
            sm = 0;
            peso = 2;
            // For "11222333000181" the first twelve digits weigh to 102, and 102 % 11 = 3 gives
            // '8'. Including that digit, the second sum is 120, and 120 % 11 = 10 gives '1',
            // matching the last two characters.
            for (i = 11; i >= 0; i--) {
                // converte o i-esimo caractere do CNPJ em um numero:
                // por exemplo, transforma o caractere '0' no inteiro 0
                // (48 eh a posicao de '0' na tabela ASCII)
                num = (int) (CNPJ.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }
            r = sm % 11;
            if ((r == 0) || (r == 1))
                dig13 = '0';
            else dig13 = (char) ((11 - r) + 48);

            // Calculo do 2o. Digito Verificador
            sm = 0;
            peso = 2;
            for (i = 12; i >= 0; i--) {
                num = (int) (CNPJ.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }
            r = sm % 11;
            if ((r == 0) || (r == 1))
                dig14 = '0';
            else dig14 = (char) ((11 - r) + 48);

            // Verifica se os dígitos calculados conferem com os dígitos informados.
            return (dig13 == CNPJ.charAt(12)) && (dig14 == CNPJ.charAt(13));
        } catch (InputMismatchException erro) {
            return (false);
        }
    }

    /**
     * For example "11222333000181" becomes "11.222.333/0001-81".
     */
    public String imprimeCNPJ(String CNPJ) {
        // máscara do CNPJ: 99.999.999/9999-99

        CNPJ = CNPJ.replaceAll("\\D", "");

        // Needs exactly 14 digits after stripping, or substring throws. onFocusChange calls it
        // only when the field holds exactly 14 digits and nothing else.
        return (CNPJ.substring(0, 2) + "." + CNPJ.substring(2, 5) + "." +
                CNPJ.substring(5, 8) + "/" + CNPJ.substring(8, 12) +
                "-" + CNPJ.substring(12, 14));
    }

    /**
     * Strips non-digits, then rejects any length other than 11 and the ten repeated-digit strings.
     * The first check digit weighs the first 9 digits from 10 down to 2, the second weighs 10
     * digits from 11 down to 2, and a result of 10 or 11 becomes '0'.
     */
    public boolean isCPF(String cpf) {
        cpf = cpf.replaceAll("\\D", "");
        if (cpf.equals("00000000000") ||
                cpf.equals("11111111111") ||
                cpf.equals("22222222222") || cpf.equals("33333333333") ||
                cpf.equals("44444444444") || cpf.equals("55555555555") ||
                cpf.equals("66666666666") || cpf.equals("77777777777") ||
                cpf.equals("88888888888") || cpf.equals("99999999999") ||
                (cpf.length() != 11))
            return (false);

        char dig10, dig11;
        int sm, i, r, num, peso;

        try {
            // Calculo do 1o. Digito Verificador
            sm = 0;
            peso = 10;
            // For "11144477735" the sum is 162, and 11 - 162 % 11 = 3. The second sum is 204, and
            // 11 - 204 % 11 = 5, so "35" matches.
            for (i = 0; i < 9; i++) {
                // converte o i-esimo caractere do CPF em um numero:
                // por exemplo, transforma o caractere '0' no inteiro 0
                // (48 eh a posicao de '0' na tabela ASCII)
                num = (cpf.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig10 = '0';
            else dig10 = (char) (r + 48); // converte no respectivo caractere numerico

            // Calculo do 2o. Digito Verificador
            sm = 0;
            peso = 11;
            for (i = 0; i < 10; i++) {
                num = (cpf.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig11 = '0';
            else dig11 = (char) (r + 48);

            // Verifica se os dígitos calculados conferem com os dígitos informados.
            return (dig10 == cpf.charAt(9)) && (dig11 == cpf.charAt(10));
        } catch (InputMismatchException erro) {
            return (false);
        }
    }

    /**
     * Slices by position without stripping, so it expects 11 plain digits: "11144477735" becomes
     * "111.444.777-35". onFocusChange calls it only when the field length is 11.
     */
    public String imprimeCPF(String cpf) {
        // máscara do CPF: 999.999.999-99
        return (cpf.substring(0, 3) + "." + cpf.substring(3, 6) + "." +
                cpf.substring(6, 9) + "-" + cpf.substring(9, 11));
    }

    //Confirma saida do cadastro
    @Override
    public void onBackPressed() {

        AlertDialog.Builder alert_cancelar = new AlertDialog.Builder(this);
        if (mAlterar) {
            alert_cancelar.setTitle(R.string.dialog_alterar);
        } else {
            alert_cancelar.setTitle(R.string.titleDialogCadastro);
        }
        alert_cancelar.setMessage(R.string.msgDialogCadastro);
        alert_cancelar.setNegativeButton(R.string.nao, null);
        alert_cancelar.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CadastroClienteActivity.super.onBackPressed();
            }
        });

        alert_cancelar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.salvar:

                if (verificaCaposVazios()) {
                    // CONFIRMAR CADASTRO
                    AlertDialog.Builder salvarCadastro = new AlertDialog.Builder(this);
                    salvarCadastro.setTitle(R.string.atencao);
                    salvarCadastro.setMessage("Confirma gravação dos dados ?");
                    salvarCadastro.setPositiveButton(R.string.confirmar, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            // A new customer without "cadastraCliente" is built by infCliente and
                            // returned under CLIENTE_NOVO with result code 1, without upload. A
                            // new customer with that flag, or an edit, is uploaded through
                            // enviarClienteNuvem. Every branch that does not return finishes the
                            // screen at the end.
                            if (dadoscli.getStatus() == 1 && !mCadastrar) {
                                try {
                                    i.putExtra(CLIENTE_NOVO, infCliente());
                                    setResult(1, i);
                                } catch (Exception e) {
                                    // A failure while building the customer is sent as a
                                    // LogMobilav record with store, branch, device id and message,
                                    // through WsLogMobilav on its own thread. A toast is shown and
                                    // the form stays open.
                                    LogMobilav logMobilav = new LogMobilav(CadastroClienteActivity.this,
                                            dadoscli.getCodigoLoja(),
                                            dadoscli.getCodigoFilial(),
                                            mPrefs.getDeviceId(),
                                            LogMobilav.RotinaMobilav.CADASTRO,
                                            String.format("CADASTRO CLIENTE: %s - ERRO: %s", dadoscli.getNome(), e.getMessage()), "");

                                    WsAccess wsAccess = new WsAccess();
                                    WsLogMobilav wsLogMobilav = new WsLogMobilav(logMobilav, logMobilav.wsInformationEvent);

                                    Thread thread = new Thread(wsAccess);
                                    wsAccess.addOperation(wsLogMobilav);
                                    thread.start();
                                    Toast.makeText(CadastroClienteActivity.this, R.string.msg_erro_cadastrar_cliente, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else if (dadoscli.getStatus() == 1 && mCadastrar) {
                                i.putExtra(CLIENTE_NOVO, dadoscli);
                                enviarClienteNuvem();
                            } else if (dadoscli.getStatus() == 2 && mAlterar) {
                                i.putExtra(CLIENTE_ALTERADO, infCliente());
                                enviarClienteNuvem();
                            } else {
                                Toast.makeText(CadastroClienteActivity.this, "Erro", Toast.LENGTH_SHORT).show();
                            }
                            CadastroClienteActivity.this.finish();
                        }
                    });
                    salvarCadastro.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    salvarCadastro.show();

                }
                break;

            // The toolbar arrow goes through the same confirmation as the hardware back key.
            case android.R.id.home:
                // toolbar back
                onBackPressed();
                break;

            default:
                break;
        }
        return true;

    }

    /**
     * Created for each upload by enviarClienteNuvem and dismissed by its callbacks or in
     * onDestroy.
     */
    ProgressDialog dialog;


    /**
     * Shows a progress dialog, builds the customer with infCliente, which gives a new record its
     * code here, and queues WsCadastrarCliente on a WsAccess that runs on a new Thread. The
     * callbacks close the dialog, report the outcome and finish the screen.
     */
    private void enviarClienteNuvem() {
        dialog = new ProgressDialog(this);
        dialog.setTitle(getString(R.string.aguarde));
        dialog.setMessage(getString(R.string.cadastrando));
        dialog.show();

        WsAccess access = new WsAccess();
        WsCadastrarCliente cli = new WsCadastrarCliente(this, infCliente(), new WsInformationEvent() {
            @Override
            public void onConnecting(Class<?> type) {
            }

            @Override
            public void onTotalItems(int size) {
            }

            @Override
            public void onCurrentItem(int item) {
            }

            @Override
            public void onStatus(String status) {

                // The dialog is dismissed only while the activity is not finishing. A new customer
                // is then returned under CLIENTE_NOVO with result code 1 and the screen closes. An
                // exception inside this block is logged remotely like a save failure.
                try {
                    if (!CadastroClienteActivity.this.isFinishing()) {
                        dialog.dismiss();
                    }
                    if (dadoscli.getStatus() == 2 && mAlterar) {
                        Toast.makeText(getApplicationContext(), R.string.alterado, Toast.LENGTH_SHORT).show();
                    } else if (dadoscli.getStatus() == 1 && mCadastrar) {
                        Toast.makeText(getApplicationContext(), R.string.cadastrado, Toast.LENGTH_SHORT).show();
                    }

                    Cliente c = dadoscli;
                    Intent i = new Intent();
                    if (dadoscli.getStatus() == 1) {
                        i.putExtra(CLIENTE_NOVO, c);
                        setResult(1, i);
                        CadastroClienteActivity.this.finish();
                    }
                } catch (Exception e) {
                    LogMobilav logMobilav = new LogMobilav(CadastroClienteActivity.this,
                            dadoscli.getCodigoLoja(),
                            dadoscli.getCodigoFilial(),
                            mPrefs.getDeviceId(),
                            LogMobilav.RotinaMobilav.CADASTRO,
                            String.format("CADASTRO CLIENTE: %s - ERRO: %s", dadoscli.getNome(), e.getMessage()), "");

                    WsAccess wsAccess = new WsAccess();
                    WsLogMobilav wsLogMobilav = new WsLogMobilav(logMobilav, logMobilav.wsInformationEvent);

                    Thread thread = new Thread(wsAccess);
                    wsAccess.addOperation(wsLogMobilav);
                    thread.start();
                }
            }

            @Override
            public <T> void onResult(List<T> items) {

            }

            @Override
            public void onError(Exception t, boolean largeCommand) {
                // On failure a toast matching the mode is shown, the message is written to Logcat
                // and the screen finishes without a result being set here.
                if (!CadastroClienteActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
                if (dadoscli.getStatus() == 2 && mAlterar) {
                    Toast.makeText(getApplicationContext(), R.string.msg_erro_alterar_cliente, Toast.LENGTH_SHORT).show();
                } else if (dadoscli.getStatus() == 1 && mCadastrar) {
                    Toast.makeText(getApplicationContext(), R.string.msg_erro_cadastrar_cliente, Toast.LENGTH_LONG).show();
                }
                Log.e(CadastroClienteActivity.class.getName(), String.valueOf(t.getMessage()));
                CadastroClienteActivity.this.finish();
            }
        });
        access.addOperation(cli);
        Thread thread = new Thread(access);
        thread.start();
    }

    /**
     * Copies the form into dadoscli and returns that same object. Each call advances the
     * preferences counter, edits included. A new record's code is the device id followed by the
     * counter, so id "7" with counter 42 gives "742".
     */
    public Cliente infCliente() {

        mPrefs.setNextCliente();

        /*
         * Pesquisa qual o proximo codigo disponivel, se o
         * cliente esta sendo atualizado ou criado um novo
         */
        if (dadoscli.getStatus() == 1) {
            dadoscli.setCodigo(mPrefs.getDeviceId() + Integer.toString(mPrefs.getNextCliente()));
        }

        /*
         * Flag J -> Pessoa Jurídica (CNPJ)
         * Flag F -> Pessoa Física (CPF)
         */
        dadoscli.setPessoa(!mCliPessoa.isChecked() ?
                "J" :
                "F");

        // campos pessoa fisica
        dadoscli.setNome(StrUtil.removeAcentosESimbolos(mCliNome.getText().toString()).trim());

        // The contact field holds the surname for a person and the razão social for a company, so
        // only one of the two attributes is written.
        if (mCliPessoa.isChecked()) {
            dadoscli.setContato(StrUtil.removeAcentosESimbolos(mCliContato.getText().toString()).trim());
        } else {
            dadoscli.setRazaoSocial(StrUtil.removeAcentosESimbolos(mCliContato.getText().toString()).trim());
        }

        dadoscli.setTelefone(mCliTelefone.getText().toString().trim());
        dadoscli.setCelular(mCliCelular.getText().toString().trim());

        // A full masked CPF "111.444.777-35" is reduced by position to "11144477735". A full
        // masked CNPJ "11.222.333/0001-81" gives "112223330001" as the document and "81" as the
        // check digits. Any other length leaves the stored document unchanged.
        String documento = mCliCpfCnpj.getText().toString().trim();
        if (mCliPessoa.isChecked()) {
            if (mCliCpfCnpj.getText().length() == 14) {
                String cpf = documento.substring(0, 3) +
                        documento.substring(4, 7) +
                        documento.substring(8, 11) +
                        documento.substring(12, 14);

                dadoscli.setCpf(cpf);
            }
        } else {
            if (mCliCpfCnpj.getText().length() == 18) {

                String cnpj = documento.substring(0, 2) +
                        documento.substring(3, 6) +
                        documento.substring(7, 10) +
                        documento.substring(11, 15);

                dadoscli.setCpfcnpj(cnpj);
                dadoscli.setDigCli(documento.substring(16, 18));
            }
        }

        dadoscli.setEmail(mCliEmail.getText().toString().trim());
        // The CEP is stored without its hyphen: "01310-100" becomes "01310100".
        dadoscli.setCep(mCliCEP.getText().toString().trim().replace("-", ""));

        // The address is written as "street, number" only when both are filled. Otherwise the
        // value already on dadoscli is kept.
        if (mCliEndereco.getText().toString().trim().length() > 0 &&
                mCliEnderecoNumero.getText().toString().trim().length() > 0) {
            dadoscli.setEndereco(StrUtil.removeAcentosESimbolos(mCliEndereco.getText().toString()).trim()
                    + ", "
                    + StrUtil.removeAcentosESimbolos(mCliEnderecoNumero.getText().toString()).trim()
            );
        }


        dadoscli.setComplemento(StrUtil.removeAcentosESimbolos(mCliComplemento.getText().toString()).trim());
        dadoscli.setUnidade(StrUtil.removeAcentosESimbolos(mCliUnidade.getText().toString()).trim());
        dadoscli.setBairro(StrUtil.removeAcentosESimbolos(mCliBairro.getText().toString()).trim());
        dadoscli.setCidade(StrUtil.removeAcentosESimbolos(mCliCidade.getText().toString()).trim());
        dadoscli.setEstado(StrUtil.removeAcentosESimbolos(mCliEstado.getText().toString()).trim());

        if (dadoscli.getEnderecoSimples().isEmpty()) {
            dadoscli.setEnderecoSimples(dadoscli.getEndereco());
        }

        dadoscli.setEnderecoNum(dadoscli.getEndereco().contains(",") && dadoscli.getEndereco().length() > 1 ?
                dadoscli.getEndereco().split(",")[1].trim() :
                "");


        dadoscli.setEnderecoNum(mCliEnderecoNumero.getText().toString());

        // In edit mode, when a date is shown but none was picked, the dd-MM-yyyy text is split:
        // "05-03-1990" gives year 1990, month index 2 and day 5. Otherwise whatever
        // dateAniversario holds, possibly null, is stored.
        String nas = mCliAniverario.getText().toString();
        if (!nas.isEmpty() && mAlterar && dateAniversario == null) {
            setDateAniversario(Integer.valueOf(nas.split("-")[2]), Integer.valueOf(nas.split("-")[1]) - 1, Integer.valueOf(nas.split("-")[0]));
            dadoscli.setDataNascimento(dateAniversario);
        } else {
            dadoscli.setDataNascimento(dateAniversario);
        }

        // Selected descriptions are matched back to codes by exact equality against a fresh DAO
        // load. The list is cleared first, so the saved codes are exactly those selected.
        TabelaPrecoDAO tabelaPrecoDAO = new TabelaPrecoDAO(this);
        List<TabelaPreco> tabelas = tabelaPrecoDAO.carregarTabelasSemCodPacote(dadoscli.getCodigoLoja(), dadoscli.getCodigoFilial());
        tabelaPrecoDAO.close();

        //Spinner Tabela de preços
        List<String> selecoes = mCliTabelaPreco.getSelectedStrings();
        dadoscli.clearTabelasPreco();
        for (String selecao : selecoes) {
            for (TabelaPreco tabela : tabelas) {
                if (tabela.getDescricao().equals(selecao)) {
                    dadoscli.addTabelaPreco(tabela.getCodigo());
                }
            }
        }

        //Spinner Roteiro
        RoteiroDAO roteiroDAO = new RoteiroDAO(this);
        List<Roteiro> roteiros = roteiroDAO.listar(dadoscli.getCodigoLoja(), dadoscli.getCodigoFilial());
        roteiroDAO.close();

        // The selected position indexes the reloaded route list, which has the same order as the
        // adapter built in configuraSpinnerRoteiro. The size guard skips this step when no routes
        // exist.
        int spinner = mCliRoteiro.getSelectedItemPosition();
        if (roteiros.size() > 0) {
            Roteiro roteiro = roteiros.get(spinner);
            dadoscli.setRoteiro(roteiro.getCodigo());
        }

        // An empty discount is saved as 0. Otherwise the text is parsed as a double, so "5.5"
        // becomes 5.5.
        String desconto = mCliDesconto.getText().toString();
        if (desconto.isEmpty()) {
            dadoscli.setDesconto(0);
        } else {
            dadoscli.setDesconto(Double.parseDouble(desconto));
        }

        dadoscli.setObservacao(StrUtil.removeAcentosESimbolos(mCliObservacao.getText().toString()).trim());
        dadoscli.setObsCli4(StrUtil.removeAcentosESimbolos(mCliObsCli4.getText().toString()).trim());

        return dadoscli;
    }

    /**
     * Gaining focus on the birth-date field opens the picker. Leaving the document field formats
     * 11 characters as a CPF for a person, or exactly 14 digits as a CNPJ for a company. The digit
     * check guarantees imprimeCNPJ can slice its input.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v == mCliAniverario) {
                criaDatepikerDialog();
            }
        }
        if (!hasFocus && v == mCliCpfCnpj) {
            if (mCliPessoa.isChecked()) {
                if (mCliCpfCnpj.length() == 11) {
                    mCliCpfCnpj.setText(imprimeCPF(mCliCpfCnpj.getText().toString().trim()));
                }
            } else {
                if (mCliCpfCnpj.length() == 14 && mCliCpfCnpj.getText().toString().replaceAll("\\D", "").length() == 14) {
                    mCliCpfCnpj.setText(imprimeCNPJ(mCliCpfCnpj.getText().toString().trim()));
                }
            }
        }
    }

    /**
     * The picker starts at today's date. Both branches pass the chosen date to setDateAniversario,
     * and from API 21 the Material light dialog theme is used.
     */
    private void criaDatepikerDialog() {

        Calendar c1 = Calendar.getInstance(); // pega a data atual do sistema
        int year = c1.get(Calendar.YEAR);
        int month = c1.get(Calendar.MONTH);
        int dayOfMonth = c1.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePicker = new DatePickerDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            setDateAniversario(year, monthOfYear, dayOfMonth);
                        }
                    }, year, month, dayOfMonth);
        } else {
            datePicker = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            setDateAniversario(year, monthOfYear, dayOfMonth);
                        }
                    }, year, month, dayOfMonth);
        }
        datePicker.show();

    }

    /**
     * The month is zero-based, as Calendar and DatePicker use it, and the text shows month + 1
     * without zero padding: (1990, 2, 5) gives "5-3-1990". Calendar.set keeps the current time of
     * day in the stored Date.
     */
    private void setDateAniversario(int year, int month, int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        mCliAniverario.setText(String.valueOf(dayOfMonth).
                concat("-").concat(String.valueOf(month + 1)).
                concat("-").concat(String.valueOf(year)));
        c.set(year, month, dayOfMonth);
        dateAniversario = c.getTime();
    }


    /**
     * The connection is checked again on each action. Only the search action with a full
     * 9-character CEP such as "01310-100" starts a lookup and consumes the event. A wrong length
     * gets an error, and false lets the keyboard's default handling go on.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (observer.hasConnection()) {
            v.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v.getText().toString().trim().length() == 9) {
                progressBar.setVisibility(View.VISIBLE);
                consultarCEP(v.getText().toString().trim());
                return true;
            } else {
                v.setError(getString(R.string.errorCEP));
            }
        }

        return false;
    }

    /**
     * WsAPINow.getAddress runs on a new thread through a Single, and the result is handled on the
     * main thread. On success street, district, city and state are filled and focus moves to the
     * street. Any exception shows an error toast. The progress bar is hidden in both cases.
     */
    private void consultarCEP(final String cep) {
        Single.create(new SingleOnSubscribe<Endereco>() {
            @Override
            public void subscribe(final SingleEmitter<Endereco> emitter) {
                try {
                    emitter.onSuccess(new WsAPINow().getAddress(cep));
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Endereco>() {
                    @Override
                    public void accept(Endereco endereco) {
                        progressBar.setVisibility(View.GONE);

                        if (endereco != null) {
                            mCliEndereco.setText(endereco.getLogradouro());
                            mCliBairro.setText(endereco.getBairro());
                            mCliCidade.setText(endereco.getMunicipio());
                            mCliEstado.setText(endereco.getEstado());
                            mCliEndereco.requestFocus();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CadastroClienteActivity.this, R.string.msg_erro_cep, Toast.LENGTH_LONG).show();
                    }
                });

    }
}
