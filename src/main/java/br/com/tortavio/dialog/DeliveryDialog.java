/*
 * Collects a pickup date, a pickup time and a note for one customer's delivery, then stores the
 * delivery and opens the information screen. onCreate builds a Delivery for the customer, fills
 * the name, the address and a default date and time through populaDados, and routes clicks through
 * onClick. A short tap on save only shows a hint. The long press in onLongClick does the save, and
 * first asks for a seller password when OpcaoLancto.pedeSenha returns true for the customer's
 * store and branch. preparaGravacaoDelivery fills any missing fields, assigns the next order
 * number, saves through DeliveryDAO, launches InformacoesActivity and closes both this dialog and
 * the host activity.
 */
package br.com.tortavio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.VendedorDAO;
import br.com.tortavio.dao.lavanderia.DeliveryDAO;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.util.GlobalVariables;
import br.com.tortavio.view.delivery.Delivery;
import br.com.tortavio.view.menu.InformacoesActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class DeliveryDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {

    private Button btnData;
    private Button btnHora;
    private TextView txtNome;
    private TextView txtEndereco;
    private EditText edtObservacao;
    private Button btnSalvar;
    private ImageButton btnVoltar;

    /**
     * These hold the last date and time shown on the buttons, formatted with formatData and
     * formatHora. preparaGravacaoDelivery falls back on them when the user never picked a value.
     */
    private String data;
    private String hora;
    private DateFormat formatData;
    private DateFormat formatHora;
    /**
     * Shared by populaDados and both pickers, and each picker replaces it with a fresh instance
     * before showing.
     */
    private Calendar calendar;

    private Cliente cliente;
    /**
     * Built in onCreate and filled in steps: the pickers set the pickup date and time, the
     * password path sets the seller, and preparaGravacaoDelivery completes and saves it.
     */
    private Delivery delivery;
    /**
     * The host activity, used for string lookups and finished once the delivery is saved.
     */
    private Activity activity;


    public DeliveryDialog(Activity activity, Cliente cliente) {
        super(activity);
        this.cliente = cliente;
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delivery);

        Window window = getWindow();
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }

        delivery = new Delivery();
        delivery.setCliente(cliente);
        // Dates use a two-digit day, month and year separated by slashes. Times use 24-hour hours
        // and minutes.
        formatData = new SimpleDateFormat("dd/MM/yy", new Locale("pt-BR"));
        formatHora = new SimpleDateFormat("HH:mm", new Locale("pt-BR"));

        // findViews must run before populaDados, because populaDados writes into the views that
        // findViews looks up.
        findViews();
        populaDados(cliente);

        btnData.setOnClickListener(this);
        btnHora.setOnClickListener(this);
        btnVoltar.setOnClickListener(this);
        btnSalvar.setOnClickListener(this);
        btnSalvar.setOnLongClickListener(this);
    }

    /**
     * The name, address, bairro, cidade and cep must all be non-null, because trim and isEmpty are
     * called on them directly. Empty parts are left out of the address line.
     */
    private void populaDados(Cliente cliente) {
        txtNome.setText(WordUtils.capitalizeFully(cliente.getNome().trim()));

        String endereco = cliente.getEndereco();
        String bairro = cliente.getBairro();
        String cidade = cliente.getCidade();
        String cep = cliente.getCep();

        // For endereco "RUA A", bairro "centro", an empty cidade and cep "123", this builds "RUA A
        // - centro - CEP: 123". capitalizeFully then turns that into "Rua A - Centro - Cep: 123".
        if (!bairro.isEmpty())
            endereco = endereco.concat(" - ").concat(bairro);

        if (!cidade.isEmpty())
            endereco = endereco.concat(", ").concat(cidade);

        if (!cep.isEmpty())
            endereco = endereco.concat(" - ").concat("CEP: ").concat(cep);

        txtEndereco.setText(WordUtils.capitalizeFully(endereco.trim()));

        calendar = Calendar.getInstance();
        // Zeroing the minutes and seconds makes the default time the start of the current hour, so
        // 14:37 shows as 14:00.
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);

        data = formatData.format(calendar.getTime());
        hora = formatHora.format(calendar.getTime());

        btnData.setText(data);
        btnHora.setText(hora);
    }

    private void findViews() {
        btnSalvar = findViewById(R.id.btnSalvar);
        btnVoltar = findViewById(R.id.btnVoltar);
        btnData = findViewById(R.id.btnData);
        btnHora = findViewById(R.id.btnHora);
        txtNome = findViewById(R.id.txtNome);
        txtEndereco = findViewById(R.id.txtEndereco);
        edtObservacao = findViewById(R.id.edtObservacao);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVoltar:
                onBackPressed();
                break;

            case R.id.btnData:
                createDatePickerDialog();
                break;

            case R.id.btnHora:
                createTimePickerDialog();
                break;

            // A plain tap never saves. Saving needs the long press handled in onLongClick, and
            // this toast points the user to it.
            case R.id.btnSalvar:
                Toast.makeText(getContext(), R.string.segurar_confirmacao, Toast.LENGTH_SHORT).show();
                break;

            default:
        }
    }

    private void createDatePickerDialog() {
        // A fresh calendar makes the picker open on today rather than on a date picked earlier.
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int ano, int mes, int dia) {
                        calendar.set(Calendar.YEAR, ano);
                        calendar.set(Calendar.MONTH, mes);
                        calendar.set(Calendar.DAY_OF_MONTH, dia);

                        // When Verificador.verificaData rejects the chosen date, an alert is shown
                        // and data, the button and the delivery all keep their previous values.
                        if (!Verificador.verificaData(calendar.getTime()))
                            createAlertDialog(activity.getString(R.string.mensagem_data_retirada));
                        else {
                            data = formatData.format(calendar.getTime());
                            delivery.setDataDeRetirada(data);
                            btnData.setText(data);
                        }
                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    private void createTimePickerDialog() {
        // The picker opens at the current hour with minute 0, in 24-hour mode. The chosen time is
        // written to both hora and the delivery, so the save path sees it.
        calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int horaSelecionada, int minutoSelecionado) {
                        calendar.set(Calendar.HOUR_OF_DAY, horaSelecionada);
                        calendar.set(Calendar.MINUTE, minutoSelecionado);

                        hora = formatHora.format(calendar.getTime());
                        delivery.setHoraDeRetirada(hora);

                        btnHora.setText(formatHora.format(calendar.getTime()));
                    }
                }, hour, 00, true);
        timePickerDialog.show();
    }

    /**
     * Shows a titled message with an OK button, used here when a pickup date is rejected.
     */
    private void createAlertDialog(String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.atencao);
        builder.setMessage(mensagem);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.create().dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onLongClick(View view) {
        FilialDAO filialDAO = new FilialDAO(getContext());
        // Looks up the Filial for the customer's store and branch codes. The result must not be
        // null, because its codes are read on the next lines.
        final Filial filial = filialDAO.carregar(delivery.getCliente().getCodigoLoja(), delivery.getCliente().getCodigoFilial());
        filialDAO.close();

        // When a password is required, the save waits for the prompt's OK button and happens only
        // if VendedorDAO.senhaValida accepts the password for this branch. The matching seller is
        // then attached to the delivery. Otherwise the delivery is saved at once, and no seller is
        // set here.
        if (OpcaoLancto.pedeSenha(getContext(), filial.getCodigoLoja(), filial.getCodigoFilial())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getContext().getString(R.string.enterPassword) + " " + GlobalVariables.vendedor);
            final EditText input = new EditText(getContext());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setView(input);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    VendedorDAO vendedorDAO = new VendedorDAO(getContext());
                    if (vendedorDAO.senhaValida(filial, input.getText().toString())) {
                        delivery.setVendedor(vendedorDAO.consultaVendedor(filial, input.getText().toString()));
                        preparaGravacaoDelivery();
                    }
                    else Toast.makeText(getContext(), R.string.senhaInvalida, Toast.LENGTH_LONG).show();
                    // Closed on both outcomes, after the lookup calls that use it.
                    vendedorDAO.close();
                }
            });
            builder.show();
        } else {
            preparaGravacaoDelivery();
            this.dismiss();
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    private void preparaGravacaoDelivery() {
        // These fallbacks apply only when no picker set the value, so the default shown by
        // populaDados is what gets stored.
        if (delivery.getDataDeRetirada() == null)
            delivery.setDataDeRetirada(data);

        if (delivery.getHoraDeRetirada() == null)
            delivery.setHoraDeRetirada(hora);

        SysPrefs sysPrefs = new SysPrefs(getContext());
        delivery.setObservacao(edtObservacao.getText().toString());
        // The number comes from SysPrefs.getNextRol and is recorded right away with
        // setLastRolLancado, before the save below.
        delivery.setNumOS(sysPrefs.getNextRol());
        sysPrefs.setLastRolLancado(delivery.getNumOS());

        DeliveryDAO deliveryDAO = new DeliveryDAO(getContext());
        deliveryDAO.salvar(delivery);
        deliveryDAO.close();

        // InformacoesActivity receives the delivery and its customer under the keys "delivery" and
        // "cliente".
        Intent intent = new Intent(getContext(), InformacoesActivity.class);
        intent.putExtra("delivery", delivery);
        intent.putExtra("cliente", delivery.getCliente());
        getContext().startActivity(intent);

        // Closes this dialog and finishes the host activity, so going back from
        // InformacoesActivity does not return to the delivery form.
        this.dismiss();
        activity.finish();
    }
}
