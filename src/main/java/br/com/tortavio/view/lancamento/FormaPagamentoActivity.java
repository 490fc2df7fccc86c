/*
 * Works out the most the customer may pay and lists payment forms from FormaPagamentoDAO. A tap on
 * a form either opens ParcelasDialog (installment forms) or checks the typed value against that
 * maximum. Opened with credit use and no balance due, it goes straight to CreditoDialog. Every
 * success path ends in retornar, which sets RESULT_OK, echoes the utilizadoCredito and pct flags
 * from onCreate, and finishes.
 */
package br.com.tortavio.view.lancamento;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.adapter.lcto.FormaPagamentoAdapter;
import br.com.tortavio.dao.FormaPagamentoDAO;
import br.com.tortavio.dialog.CreditoDialog;
import br.com.tortavio.dialog.ParcelasDialog;
import br.com.tortavio.interfaces.CreditoDelegate;
import br.com.tortavio.interfaces.FormaPagamentoDelegate;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.FormaPagamento;
import br.com.tortavio.model.lavanderia.Credito;
import br.com.tortavio.model.lavanderia.Pacote;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Escolha da forma de pagamento e do valor pago, ate o valor restante. Formas com parcelamento
 * pedem o numero de parcelas (ParcelasDialog). Devolve "formapagamento" (codigo), "valor",
 * "parcelas" e "utilizadoCredito"; gerando credito, tambem "credito"; na compra de pacote
 * ("pct"), tambem "comprou".
 *
 * Com "utilizarCredito" e saldo a pagar, so as formas de credito (tipo "CR") sao listadas e o
 * valor vai ate o credito do cliente ("valorCredito"). Com "utilizarCredito" e sem saldo, o
 * pagamento gera credito para o cliente (CreditoDialog).
 */
public class FormaPagamentoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Prefilled with valorMaximo to two decimals, so tapping a form right away pays the full
     * allowed amount.
     */
    private EditText edtValor;
    private FormaPagamentoAdapter adapter;

    /**
     * Upper bound for the typed value and the limit handed to ParcelasDialog.
     */
    private double valorMaximo;
    /**
     * True only when the credit-form list was loaded; it is returned with every result.
     */
    private boolean utilizadoCredito;
    private boolean pct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forma_pagamento);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        setTitle(R.string.formaPagamento);

        Intent intent = getIntent();
        String codigoLoja = intent.getStringExtra("codigoloja");
        String codigoFilial = intent.getStringExtra("codigofilial");
        // A missing "valorrestante" reads as 0; combined with "utilizarCredito", that means the
        // credit path.
        double valorRestante = intent.getDoubleExtra("valorrestante", 0);
        double valorCredito = intent.getDoubleExtra("valorCredito", 0);
        boolean utilizarCredito = intent.getBooleanExtra("utilizarCredito", false);
        Cliente cliente = (Cliente) intent.getSerializableExtra("cliente");
        pct = intent.getBooleanExtra("pct", false);

        // Na compra de pacote o valor a pagar e o do pacote, em centavos (o float 249.9f vale 249.8999...).
        if (pct) {
            Pacote pacote = (Pacote) intent.getSerializableExtra("pacote");
            // Rounding to the cent matters. Without it, valorMaximo could be 249.8999..., while
            // the prefilled text "249.90" parses to 249.9, which is larger, so paying the exact
            // package price would fail the maximum check.
            valorRestante = Math.round(pacote.getValorTotalPacote() * 100) / 100.0;
        }

        FormaPagamentoDAO dao = new FormaPagamentoDAO(this);
        ArrayList<FormaPagamento> formas;
        // Capped by both amounts. Example: balance 100 and credit 30 give a maximum of 30; balance
        // 20 and credit 30 give 20.
        if (utilizarCredito && valorRestante > 0) {
            utilizadoCredito = true;
            formas = dao.listaTipoCreditos(codigoLoja, codigoFilial);
            valorMaximo = Math.min(valorRestante, valorCredito);
        } else {
            // The full balance is the limit here, even when it is zero or negative.
            formas = dao.listaSemCreditos(codigoLoja, codigoFilial);
            valorMaximo = valorRestante;
        }
        dao.close();

        TextView txtValorRestante = findViewById(R.id.txtValorRestante);
        txtValorRestante.setText(getString(R.string.valor_maximo, NumberFormat.getCurrencyInstance().format(valorMaximo)));

        edtValor = findViewById(R.id.edtValor);
        // Locale.US fixes the decimal point; the parser in onItemClick also accepts a comma.
        edtValor.setText(String.format(Locale.US, "%.2f", valorMaximo));

        ListView listView = findViewById(android.R.id.list);
        adapter = new FormaPagamentoAdapter(this, formas, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Sem saldo a pagar, o valor pago vira credito do cliente.
        if (utilizarCredito && valorRestante <= 0 && savedInstanceState == null) {
            // savedInstanceState is null only on first creation, so the dialog is not opened again
            // when the activity is recreated.
            gerarCredito(cliente);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FormaPagamento forma = (FormaPagamento) adapter.getItem(position);

        if (forma.isParcelamento()) {
            // On this path the value comes from the dialog, within valorMaximo; the typed edtValor
            // is not read.
            new ParcelasDialog(this, forma, valorMaximo, new FormaPagamentoDelegate() {
                @Override
                public void onDelegate(double valor, int parcelas) {
                    retornar(forma, valor, parcelas, null);
                }
            }).show();
            return;
        }

        double valor;
        try {
            // "12,50" becomes "12.50" and parses to 12.5. Empty or non-numeric text becomes 0,
            // which then fails the first check.
            valor = Double.parseDouble(edtValor.getText().toString().trim().replace(",", "."));
        } catch (NumberFormatException e) {
            valor = 0;
        }

        // Accepted range is 0 < valor <= valorMaximo. With a maximum of 30, 30.01 is rejected.
        // Forms without installments always return 1 installment.
        if (valor <= 0) {
            edtValor.setError(getString(R.string.valorsuperiorzero));
        } else if (valor > valorMaximo) {
            edtValor.setError(getString(R.string.valorsuperiorsaldo));
        } else {
            retornar(forma, valor, 1, null);
        }
    }

    /**
     * O CreditoDialog escolhe a forma, o valor e a validade do credito; cancelado, esta tela fecha
     * sem resultado.
     */
    private void gerarCredito(Cliente cliente) {
        CreditoDialog dialog = new CreditoDialog(this, cliente, new CreditoDelegate() {
            @Override
            public void onSave(Credito credito, FormaPagamento formaPagamento, int parcelas) {
                // The amount paid is the credit's own value, not the text field.
                retornar(formaPagamento, credito.getValorCredito(), parcelas, credito);
            }
        });
        // Back and outside taps do not close it; only the dialog's own actions do.
        dialog.setCancelable(false);
        // Any dismissal closes this screen. If onSave did not run first, no result was set, so the
        // caller receives RESULT_CANCELED.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * "credito" is added only when a credit was generated, and "comprou" only for a package
     * purchase.
     */
    private void retornar(FormaPagamento forma, double valor, int parcelas, Credito credito) {
        Intent data = new Intent();
        data.putExtra("formapagamento", forma.getCodigo());
        data.putExtra("valor", valor);
        data.putExtra("parcelas", parcelas);
        data.putExtra("utilizadoCredito", utilizadoCredito);
        if (credito != null) {
            data.putExtra("credito", credito);
        }
        if (pct) {
            data.putExtra("comprou", true);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back and sets no result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
