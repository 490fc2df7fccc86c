/*
 * Shows a rol's subtotal, discount, amount paid, total and balance, together with the payment
 * parcels (NotComp) of one Nota, and lets the user add or remove payments and set discounts. The
 * host activity must implement RolProvider. In onActivityCreated this fragment takes the rol from
 * it and picks the nota: a new delivery note for delivery rols, otherwise the existing or a new
 * advance note. Payments are added through FormaPagamentoActivity, whose result arrives in
 * onActivityResult. Discounts come back from DescontoDialog through onResult, and removals come
 * from NotCompAdapter through onRemovePagamento. Each path ends by calling atualizaValores, which
 * recomputes the rol and refreshes the labels.
 */
package br.com.tortavio.view.lancamento;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.lcto.NotCompAdapter;
import br.com.tortavio.application.MobilavApplication;
import br.com.tortavio.dao.FormaPagamentoDAO;
import br.com.tortavio.dialog.DescontoDialog;
import br.com.tortavio.helper.DialogHelper;
import br.com.tortavio.interfaces.OnRemovePagamentoListener;
import br.com.tortavio.interfaces.OnResult;
import br.com.tortavio.interfaces.RolProvider;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.FormaPagamento;
import br.com.tortavio.model.lavanderia.Credito;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.model.lavanderia.Rol;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;

public class TotaisFragment extends Fragment implements OnResult, OnRemovePagamentoListener {

    /**
     * Request code for FormaPagamentoActivity, checked in onActivityResult.
     */
    private static final int FORMAPAGAMENTO_RC = 7647;
    /**
     * Set to true when a delivery rol already has both a value discount and a percentage discount.
     * While it is true, the discount button shows a warning instead of the dialog.
     */
    private boolean descontoBloqueado;

    private RecyclerView recyclerView;

    private NotCompAdapter adapter;

    private TextView subtotal;
    private TextView desconto;
    private TextView adiantamento;
    private TextView total;

    private TextView mTxtSubtotal;
    private TextView mTxtDesconto;
    private TextView mTxtAdiantamento;
    private TextView mTxtTotal;
    private TextView mTxtSaldo;

    private Button btnPagamento;
    private Button btnDesconto;

    private Rol mRol;

    private NumberFormat mFormat;

    private Nota nota;

    /**
     * Customer credit still available. It goes down when a payment uses credit, goes up when a
     * credit-type parcel is removed, and is capped at the balance when passed to
     * FormaPagamentoActivity.
     */
    private double valorCredito = 0;
    private FirebaseAnalytics analytics;
    /**
     * A single analytics bundle is reused by both buttons. Each click overwrites ITEM_ID before
     * logging.
     */
    private Bundle bundle;
    private Context context;
    private RolProvider rolProvider;
    private DialogHelper helper = new DialogHelper();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast fails with ClassCastException if the host does not implement RolProvider.
        rolProvider = (RolProvider) context;
    }

    public void setValorCredito(double valorCredito) {
        this.valorCredito = valorCredito;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_totais, container, false);
        mTxtSubtotal = v.findViewById(R.id.txtSubtotal);
        mTxtSaldo = v.findViewById(R.id.txtSaldo);
        mTxtDesconto = v.findViewById(R.id.txtDesconto);
        mTxtTotal = v.findViewById(R.id.txtTotal);
        mTxtAdiantamento = v.findViewById(R.id.txtAdiantamento);
        adiantamento = v.findViewById(R.id.adiantamento);
        desconto = v.findViewById(R.id.desconto);
        total = v.findViewById(R.id.total);
        subtotal = v.findViewById(R.id.subtotal);
        btnPagamento = v.findViewById(R.id.btnPagamento);
        btnDesconto = v.findViewById(R.id.btnDesconto);
        recyclerView = v.findViewById(R.id.listPag);
        btnPagamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPagamento_Click();
            }
        });
        btnDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!descontoBloqueado) {
                    btnDesconto_Click();
                } else
                    helper.createSimplesDialog(getContext(), getString(R.string.atencao), getString(R.string.msg_rol_estoque_descontos));
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        mRol = rolProvider.getRol();
        mFormat = NumberFormat.getCurrencyInstance();
        validaBotoes();
        bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tela_pagamento");
        // Delivery rols always get a fresh delivery note. Other rols reuse their advance note if
        // one exists, so payments made earlier stay listed.
        if (mRol.isEntrega()) {
            if (mRol.getDescontoValor() > 0 && mRol.getDescontoRol() > 0)
                descontoBloqueado = true;
            nota = mRol.novaNota(getContext());
        } else {
            if (mRol.getNotaAdiantamento(getContext()) == null) {
                nota = mRol.novaNotaAdiantamento(getContext());
            } else {
                nota = mRol.getNotaAdiantamento(getContext());
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the nota's own parcel list. Parcels added or removed on the nota
        // therefore appear after notifyDataSetChanged without creating a new adapter.
        adapter = new NotCompAdapter(getActivity(), nota.getParcelas(), this);
        recyclerView.setAdapter(adapter);
        atualizaValores();
        Activity activity = getActivity();
        if (activity != null) {
            MobilavApplication app = (MobilavApplication) activity.getApplication();
            adiantamento.setTypeface(app.getRobotoBlack());
            desconto.setTypeface(app.getRobotoBlack());
            subtotal.setTypeface(app.getRobotoBlack());
            total.setTypeface(app.getRobotoBlack());
        }
        // With the "pedeAdiantamento" argument set, the payment flow starts as soon as the screen
        // is ready.
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean("pedeAdiantamento")) {
                btnPagamento_Click();
            }
        }
    }

    /**
     * Each button is shown only when the store and branch options allow printing values and also
     * allow that specific action: advance payments for btnPagamento, discounts for btnDesconto.
     * Otherwise the button is GONE.
     */
    private void validaBotoes() {
        if (OpcaoLancto.imprimeValores(getContext(), mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
            if (OpcaoLancto.habilitaAdiantamento(getContext(), mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
                btnPagamento.setVisibility(View.VISIBLE);
            } else {
                btnPagamento.setVisibility(View.GONE);
            }
        } else {
            btnPagamento.setVisibility(View.GONE);
        }

        if (OpcaoLancto.imprimeValores(getContext(), mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
            if (OpcaoLancto.habilitaDesconto(getContext(), mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
                btnDesconto.setVisibility(View.VISIBLE);
                btnDesconto.setVisibility(View.VISIBLE);
            } else {
                btnDesconto.setVisibility(View.GONE);
                btnDesconto.setVisibility(View.GONE);
            }
        } else {
            btnDesconto.setVisibility(View.GONE);
            btnDesconto.setVisibility(View.GONE);
        }
    }

    /**
     * The total is recalculated only for rols that are not deliveries. The final price must be
     * computed before it is displayed, and the balance is recomputed after the paid amount is
     * shown but before it is displayed itself.
     */
    protected void atualizaValores() {
        adapter.notifyDataSetChanged();
        if (!mRol.isEntrega())
            mRol.calculaValorTotal(getContext());
        mRol.calculaPrecoFinal();
        mTxtSubtotal.setText(mFormat.format(mRol.getValorTotal()));
        mTxtDesconto.setText(mFormat.format(mRol.getValorDesconto()));
        mTxtTotal.setText(mFormat.format(mRol.getPrecoFinal()));
        mTxtAdiantamento.setText(mFormat.format(mRol.getValorPago(getContext())));
        mRol.calculaSaldo();
        mTxtSaldo.setText(mFormat.format(mRol.getSaldo()));
    }

    /**
     * With a positive balance, available credit first triggers a dialog asking whether to use it;
     * otherwise the payment screen opens directly. With no balance, the user is offered to insert
     * credit if the options allow it; otherwise a zero-balance notice is shown.
     */
    void btnPagamento_Click() {
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnPagamento");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        if (mRol.getSaldo() > 0) {
            if (valorCredito > 0) {
                abrirDialogCreditoDisponivel();
            } else
                abrirFormaPagamentoActivity(false);
        } else {
            if (OpcaoLancto.habilitaCredito(getContext(), mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
                abrirDialogInserirCredito();
            } else {
                abrirDialogSaldoZero();
            }
        }
    }

    /**
     * Confirming opens the payment screen with utilizarCredito set to true. Declining falls back
     * to the zero-balance notice.
     */
    private void abrirDialogInserirCredito() {
        helper.createCustomDialog(context, getString(R.string.atencao), getString(R.string.msg_inserir_credito), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                abrirFormaPagamentoActivity(true);

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                abrirDialogSaldoZero();
            }
        });
    }

    /**
     * Both answers open the payment screen. The answer only decides whether the credit is used.
     */
    private void abrirDialogCreditoDisponivel() {
        helper.createCustomDialog(context, getString(R.string.atencao), getString(R.string.msg_credito_disponivel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                abrirFormaPagamentoActivity(true);
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                abrirFormaPagamentoActivity(false);
                dialog.dismiss();
            }
        });
    }

    /**
     * The credit sent is at most the balance. For example, credit 50 with balance 30 sends 30,
     * while credit 20 with balance 30 sends 20.
     */
    private void abrirFormaPagamentoActivity(boolean utilizarCredito) {
        Intent intent = new Intent(getActivity(), FormaPagamentoActivity.class);
        intent.putExtra("codigoloja", mRol.getCodigoLoja());
        intent.putExtra("codigofilial", mRol.getCodigoFilial());
        intent.putExtra("valorrestante", mRol.getSaldo());
        intent.putExtra("cliente", mRol.getCliente(getContext()));
        if (valorCredito > mRol.getSaldo()) {
            intent.putExtra("valorCredito", mRol.getSaldo());
        } else {
            intent.putExtra("valorCredito", valorCredito);
        }
        intent.putExtra("utilizarCredito", utilizarCredito);
        // The activity, not this fragment, starts the request. The result reaches this fragment's
        // onActivityResult only if the activity passes it on.
        getActivity().startActivityForResult(intent, FORMAPAGAMENTO_RC);
    }

    private void abrirDialogSaldoZero() {
        helper.createSimplesDialog(context, getString(R.string.atencao), getString(R.string.msg_saldo_zero));
    }

    private void btnDesconto_Click() {
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnDesconto");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        abrirDescontoDialog();
    }

    /**
     * The dialog opens while a balance remains, or when the rol is fully discounted. That means a
     * percentage of 100, a value discount equal to the total, or both together adding up to the
     * total. For example, with a total of 200, a 25% discount gives 50, and 50 plus a value
     * discount of 150 reaches 200, so the dialog opens. In any other case a message is shown
     * instead.
     */
    private void abrirDescontoDialog() {
        double percentualCalculado = mRol.getDescontoRol() * mRol.getValorTotal() / 100;
        if (mRol.getSaldo() > 0) {
            new DescontoDialog(context, this, mRol).show();
        } else if (mRol.getDescontoRol() == 100) {
            new DescontoDialog(context, this, mRol).show();

        } else if (mRol.getDescontoValor() > 0 && mRol.getDescontoValor() == mRol.getValorTotal()) {
            new DescontoDialog(context, this, mRol).show();
        } else if (percentualCalculado + mRol.getDescontoValor() == mRol.getValorTotal() && mRol.getValorTotal() > 0) {
            new DescontoDialog(context, this, mRol).show();
        } else {
            helper.createSimplesDialog(context, getString(R.string.atencao), getString(R.string.msg_desconto_saldo));
        }
    }

    /**
     * A value discount on a fully paid rol is accepted only if it stays below the total minus the
     * percentage part. For example, with a total of 100, 10% and a balance of 0, a value of 80 is
     * accepted (80 < 90). A value of 95 falls to the else branch, where it exceeds the zero
     * balance and triggers the valorsuperiorsaldo toast. Otherwise: negative values are rejected,
     * value discounts above the balance are rejected, and percentages above 100 are rejected. A
     * valid percentage keeps the value discount, and a valid value keeps the percentage. The
     * labels are refreshed even after a rejection.
     */
    @Override
    public void onResult(Bundle response) {
        double valor = response.getDouble("valor");
        boolean porcentagem = response.getBoolean("porcentagem");
        double percentualCalculado = mRol.getDescontoRol() * mRol.getValorTotal() / 100;
        if (valor <= mRol.getValorTotal() && valor >= mRol.getSaldo() && mRol.getSaldo() == 0 && valor < (mRol.getValorTotal() - percentualCalculado) && !porcentagem) {
            mRol.setDescontoRol(mRol.getDescontoRol());
            mRol.setDescontoValor(valor);
        } else {
            if (valor < 0) {
                Toast.makeText(getActivity(), R.string.valorsuperiorzero, Toast.LENGTH_SHORT).show();
            } else if (valor > mRol.getSaldo() && !porcentagem) {
                Toast.makeText(getActivity(), R.string.valorsuperiorsaldo, Toast.LENGTH_SHORT).show();
            } else {
                if (porcentagem) {
                    if (valor > 100) {
                        Toast.makeText(getActivity(), R.string.porcentagemErro, Toast.LENGTH_SHORT).show();
                    } else {
                        mRol.setDescontoRol(valor);
                        if (mRol.getDescontoValor() == 0) {
                            mRol.setDescontoValor(0);
                        } else {
                            mRol.setDescontoValor(mRol.getDescontoValor());
                        }
                    }
                } else {
                    mRol.setDescontoValor(valor);
                    if (mRol.getDescontoRol() == 0) {
                        mRol.setDescontoRol(0);
                    } else {
                        mRol.setDescontoRol(mRol.getDescontoRol());
                    }
                }
            }
        }
        atualizaValores();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Credito credito = null;
        if (requestCode == FORMAPAGAMENTO_RC) {
            if (resultCode == Activity.RESULT_OK) {
                String formapagamento = data.getStringExtra("formapagamento");
                double valor = data.getDoubleExtra("valor", 0);
                int qtdparcelas = data.getIntExtra("parcelas", 0);
                credito = (Credito) data.getSerializableExtra("credito");
                boolean utilizaCredito = data.getBooleanExtra("utilizadoCredito", false);
                if (utilizaCredito) {
                    // The whole payment value is subtracted from the available credit when the
                    // payment used credit.
                    valorCredito -= valor;
                }
                // A zero-value result adds no parcel, but the balance is still recomputed below.
                if (valor > 0) {
                    NotComp comp = nota.addParcela();
                    comp.setFormaPagamento(formapagamento);
                    FormaPagamentoDAO fpDB = new FormaPagamentoDAO(getContext());
                    comp.setValor(valor);
                    // The installment count is stored only if the payment method loaded for this
                    // store and branch allows installments.
                    boolean parcelamento = fpDB.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), formapagamento).isParcelamento();
                    fpDB.close();
                    if (parcelamento) {
                        comp.setQtdParcelas(qtdparcelas);
                    }
                    // "S" marks a payment that produced a credit, which carries a validity date.
                    // "A" marks a payment made with credit, and it overrides "S" when both apply.
                    if (credito != null) {
                        comp.setCredito("S");
                        comp.setDataValidade(credito.getDataValidade());
                    }

                    if (utilizaCredito) {
                        comp.setCredito("A");
                    }

                    // The nota's base value is recomputed from all of its parcels, including the
                    // new one.
                    nota.setValorBase(nota.calculaValor());
                }
            }
            if (credito == null)
                mRol.calculaSaldo();
        }
        // For any other request code credito stays null, so the values are refreshed too. A
        // payment that made a credit only shows its new row.
        if (credito == null)
            atualizaValores();
        else
            adapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The removed parcel's payment method is loaded to check its type. A "CR" parcel returns its
     * value to the available credit before the parcel is dropped, the nota is recomputed and the
     * labels are refreshed.
     */
    @Override
    public void onRemovePagamento(NotComp parcela) {
        FormaPagamentoDAO fpDB = new FormaPagamentoDAO(getContext());
        FormaPagamento fp = fpDB.carregar(parcela.getCodigoLoja(), parcela.getCodigoFilial(), parcela.getFormaPagamentoRaw());
        fpDB.close();
        if (fp.getTipo().equals("CR")) {
            valorCredito += parcela.getValor();
        }
        nota.getParcelas().remove(parcela);
        nota.setValorBase(nota.calculaValor());
        atualizaValores();
    }
}
