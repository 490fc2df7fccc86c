/*
 * Builds one AlertDialog that collects a single kind of input for a stage of the EtapaRol flow and
 * hands it back through ValorResult. The input is a currency amount, a quantity with an optional
 * weight or dimensions, a delivery time, an identification code or a free-text note. The
 * constructor picks the layout, message and buttons for the stage. show() then fills and wires the
 * widgets that depend on the extras Bundle and on the static Rol, and displays the dialog. Each
 * button press goes through onClick to a retorna* method for the stage, which reads the widgets,
 * packs a Bundle and calls the callback; the quantity stage needs CreateQuantidadeDialog to set
 * the Rol first.
 */
package br.com.tortavio.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.misc.EtapaRol;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.TipoControle;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.lancamento.ScannerActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The instance is the listener for every button it adds to the builder, so each press arrives in
 * onClick and mEtapa decides which reader runs.
 */
public class ValorDialog implements DialogInterface.OnClickListener {

    /**
     * Result key for the identification text; the identification stage also reads the same string
     * from extras to prefill its field.
     */
    public static final String IDENTIFICACAO = "identificacao";
    /**
     * Result key for the "width x length" text, which recuperaPesoMetragem writes only for a
     * square-metre measure whose round box is unchecked.
     */
    public static final String METRAGEM = "metragem";
    /**
     * Result key for free text; the quantity stage also writes its measurement summary under this
     * key, ending in M, M2 or KG.
     */
    public static final String OBSERVACAO = "obs";
    /**
     * Kept as an Activity because it starts the scanner for a result, requests permissions and is
     * checked with isFinishing before showing.
     */
    private Activity mContext;
    private Dialog mDialog;
    private EtapaRol mEtapa;
    private ValorResult mCallback;
    private View mView;
    private Bundle mExtras;
    /**
     * Initial amount that show() writes into the price field; it stays 0 unless setValor is called
     * before show().
     */
    private double mValor;
    private InputMethodManager mImm;
    /**
     * Text field of the identification and note stages; inserirNoDialog writes a scanned code into
     * it for the Identificacao stage.
     */
    private TextView mEditText;
    /**
     * Static and shared by every instance; only CreateQuantidadeDialog sets it, and the quantity
     * stage reads it in the constructor, in the plus and minus buttons and in show().
     */
    private static Rol mRol;

    /**
     * Passes null extras, so it suits only stages whose constructor branch does not read extras;
     * Identificacao, Observacao and Obs_Lan call extras.getString and need the four-argument form.
     */
    public ValorDialog(Context context, EtapaRol etapa, ValorResult valorResult) {
        this(context, etapa, valorResult, null);
    }

    /**
     * Builds the dialog but does not show it; show() must be called afterwards, and setValor
     * before that if the price field needs a starting amount.
     */
    public ValorDialog(Context context, EtapaRol etapa, ValorResult valorResult, Bundle extras) {
        mValor = 0;
        mContext = (Activity) context;
        mCallback = valorResult;
        mEtapa = etapa;
        mExtras = extras;
        // Used to hide the keyboard when the quantity stage is driven by the plus and minus
        // buttons, and to raise it when the dialog appears.
        mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (etapa) {
            case PrecoUnitario:
                // A throwaway LinearLayout parent with attach set to false lets the inflater apply
                // the root layout params from the XML; the builder attaches the view itself.
                mView = inflater.inflate(R.layout.dialog_valor, new LinearLayout(context), false);
                TextView edtValor = mView.findViewById(android.R.id.text1);
                // The symbol of the default locale's currency is shown beside the amount field as
                // a prefix.
                edtValor.setText(NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                builder.setView(mView);
                builder.setMessage(mContext.getString(R.string.informeValorUnit));
                builder.setTitle("Valor");
                builder.setPositiveButton("OK", this);
                break;
            // Same layout and buttons as PrecoUnitario; only the message string differs.
            case Servico:
                mView = inflater.inflate(R.layout.dialog_valor, new LinearLayout(context), false);
                TextView edtSevico = mView.findViewById(android.R.id.text1);
                edtSevico.setText(NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                builder.setView(mView);
                builder.setMessage(mContext.getString(R.string.informeValorUnitSevico));
                builder.setTitle("Valor");
                builder.setPositiveButton("OK", this);
                break;
            // Time picker only, with no title, message or cancel button, so only the positive
            // button can reach retornaHorario from here.
            case PrazoEntrega:
                mView = inflater.inflate(R.layout.dialog_horario, new LinearLayout(context), false);
                builder.setView(mView);
                builder.setPositiveButton("OK", this);
                break;
            // These two stages share one layout and, unlike the other amount stages, also get a
            // Cancelar button.
            case Desconto:
            case FormaPagamento:
                mView = inflater.inflate(R.layout.dialog_valor, new LinearLayout(context), false);
                TextView edtValores = mView.findViewById(android.R.id.text1);
                edtValores.setText(NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                builder.setView(mView);
                builder.setMessage("Informe o valor");
                builder.setTitle("Valor");
                builder.setPositiveButton("OK", this);
                builder.setNegativeButton("Cancelar", this);
                break;
            case Quantidade:
                mView = inflater.inflate(R.layout.dialog_quantidade, new LinearLayout(context), false);
                builder.setView(mView);
                builder.setPositiveButton("OK", this);
                builder.setNegativeButton("Cancelar", this);

                Button mMore = mView.findViewById(R.id.btn_more);
                Button mLess = mView.findViewById(R.id.btn_less);
                EditText mQuantidade = mView.findViewById(R.id.edtQuantidade);

                // Price tables whose name contains "pac" are counted with plus and minus only:
                // typing is turned off and the keyboard hidden, so the count moves solely within
                // the balance checks below.
                if (mRol.getTabelaPreco().contains("pac")) {
                    mMore.setVisibility(View.VISIBLE);
                    mLess.setVisibility(View.VISIBLE);
                    mQuantidade.setFocusableInTouchMode(false);
                    mImm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
                } else {
                    mMore.setVisibility(View.GONE);
                    mLess.setVisibility(View.GONE);
                    mQuantidade.setFocusableInTouchMode(true);
                }

                // Raises the count by one only while the typed count plus the items already on the
                // Rol stays below the remaining balance. Example: saldo 10, saldoLancado 4, Rol
                // total 3; with the field at 2, 2+3 < 6 so it becomes 3; at 3, 3+3 is not below 6
                // and it stays.
                mMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The field is looked up again from mView inside the listener instead of
                        // using the local of the same name.
                        EditText mQuantidade = mView.findViewById(R.id.edtQuantidade);

                        String grupoProduto = mRol.getGruPro();
                        // Per product group, a map holding the "saldo" and "saldoLancado" entries
                        // used as the balance below.
                        Map<String, Integer> quantidadePacote = mRol.getQtdPecaGruPro().get(grupoProduto);
                        // Outside a package purchase the limit is the group balance minus what was
                        // already launched; inside one it is the saldo of the first item's
                        // package.
                        if(!mRol.isCompraLancPacote()) {
                            if (mRol.getTabelaPreco().contains("pac") &&
                                    Integer.parseInt(String.valueOf(mQuantidade.getText())) + mRol.getQuantidadeTotal() <
                                            (quantidadePacote.get("saldo") - quantidadePacote.get("saldoLancado"))) {
                                mQuantidade.setText(String.valueOf(Integer.parseInt(String.valueOf(mQuantidade.getText())) + 1));
                            }
                        } else {
                            ArrayList<Item> itens = mRol.getItens();
                            if (mRol.getTabelaPreco().contains("pac") &&
                                    Integer.parseInt(String.valueOf(mQuantidade.getText())) + mRol.getQuantidadeTotal() <
                                            itens.get(0).getPacote().getSaldo()) {
                                mQuantidade.setText(String.valueOf(Integer.parseInt(String.valueOf(mQuantidade.getText())) + 1));
                            }
                        }
                    }
                });

                // Lowers the count by one and stops at zero; like the plus button, parseInt
                // expects the field to hold a whole number.
                mLess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        EditText mQuantidade = mView.findViewById(R.id.edtQuantidade);

                        if (Integer.parseInt(String.valueOf(mQuantidade.getText())) > 0) {
                            mQuantidade.setText(String.valueOf(Integer.parseInt(String.valueOf(mQuantidade.getText())) - 1));
                        }
                    }
                });

                break;
            // Identification: upper-case text of at most 10 characters, prefilled from the
            // "identificacao" extra or left empty when it is absent.
            case Identificacao:
                mView = inflater.inflate(R.layout.dialog_identificacao, new LinearLayout(context), false);
                mEditText = mView.findViewById(R.id.edtTextoCustom);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                mEditText.setText(extras.getString("identificacao", ""));
                builder.setView(mView);
                builder.setTitle(mContext.getString(R.string.informeIdentificacao));
                builder.setPositiveButton("OK", this);
                break;
            // Note: autocompleting text of at most 100 characters, prefilled from the "obs" extra.
            case Observacao:
                mView = inflater.inflate(R.layout.dialog_texto, new LinearLayout(context), false);
                mEditText = mView.findViewById(R.id.edtTextoCustom);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                mEditText.setText(extras.getString("obs", ""));
                builder.setView(mView);
                builder.setTitle(mContext.getString(R.string.informeObservacao));
                builder.setPositiveButton("OK", this);
                break;
            // Builds the same note dialog as Observacao and is answered by the same
            // retornaObservacao.
            case Obs_Lan:
                mView = inflater.inflate(R.layout.dialog_texto, new LinearLayout(context), false);
                mEditText = mView.findViewById(R.id.edtTextoCustom);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                mEditText.setText(extras.getString("obs", ""));
                builder.setView(mView);
                builder.setTitle(mContext.getString(R.string.informeObservacao));
                builder.setPositiveButton("OK", this);
                break;
        }

        // Touching outside does not dismiss the dialog, so a result comes from a button press.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The price dialog takes no extras; its field is filled from mValor when shown.
     */
    public static ValorDialog CreateValorUnitarioDialog(Context context, ValorResult valorResult) {
        return new ValorDialog(context, EtapaRol.PrecoUnitario, valorResult);
    }

    /**
     * Stores the Rol in the static field before constructing, because the constructor's quantity
     * branch reads its price table at once.
     */
    public static ValorDialog CreateQuantidadeDialog(Context context, Bundle extras, ValorResult valorResult, Rol rol) {
        mRol = rol;
        return new ValorDialog(context, EtapaRol.Quantidade, valorResult, extras);
    }

    public static ValorDialog CreateIdentificacaoDialog(Context context, ValorResult valorResult, Bundle extras) {
        return new ValorDialog(context, EtapaRol.Identificacao, valorResult, extras);
    }

    public static ValorDialog CreateObservacao(Context context, Bundle extras, ValorResult valorResult) {
        return new ValorDialog(context, EtapaRol.Observacao, valorResult, extras);
    }

    public static ValorDialog CreateObs_Lan(Context context, Bundle extras, ValorResult valorResult) {
        return new ValorDialog(context, EtapaRol.Obs_Lan, valorResult, extras);
    }

    /**
     * Each call refreshes the widgets that depend on extras and on mRol, registers the show
     * listener and then shows the dialog.
     */
    public void show() {
        switch (mEtapa) {
            case Quantidade:
                TextView mTxtQuantidade = mView.findViewById(R.id.txtQuantidade);
                EditText mEdtQuantidade = mView.findViewById(R.id.edtQuantidade);

                TextView mTxtPesoMetro = mView.findViewById(R.id.txtPesoMetro);
                EditText mEdtPeso1 = mView.findViewById(R.id.edtPeso1);

                final EditText mEdtPeso2 = mView.findViewById(R.id.edtPeso2);
                final EditText mEdtTotal = mView.findViewById(R.id.edtTotal);

                final TextView mTxtX = mView.findViewById(R.id.txtX);
                final CheckBox mCheckBox = mView.findViewById(R.id.chkRedondo);
                final TextView mTxtInfo = mView.findViewById(R.id.txtInformacaoRedondo);

                final TextView mTxtIdentificacao = mView.findViewById(R.id.txtIdentificacao);
                EditText mEdtIdentificacao = mView.findViewById(R.id.edtIdentificacao);

                ImageButton mBtnCamera = mView.findViewById(R.id.img_camera);

                // Without extras the quantity layout stays as inflated: no control type, count,
                // measure or identification is applied.
                if (mExtras != null) {

                    // The control type arrives as an enum ordinal; a missing key reads as 0, the
                    // first constant of TipoControle.
                    TipoControle tipoControle = TipoControle.values()[mExtras.getInt("tipoControle")];
                    int idQuantidade = mExtras.getInt("quantidade");
                    // A zero or missing count starts at 1, except for package price tables, which
                    // start at 0 so the plus button counts up from nothing.
                    if (idQuantidade == 0) {
                        idQuantidade = mRol.getTabelaPreco().contains("pac") ? 0 : 1;
                    }
                    double idPesoMetro = mExtras.getDouble("pesometro");

                    if(tipoControle == TipoControle.PesagemSQ || idPesoMetro != 0) {
                        idPesoMetro = idPesoMetro;
                    } else {
                        idPesoMetro = 0.0;
                    }

                    // Null when the extra is absent; the identification field is then left as
                    // inflated.
                    String identificacao = mExtras.getString("identificacao");

                    // Chooses which measure widgets are visible for the control type; Metro, Peso,
                    // PesagemSQ and QDE_PESO also prefill the first measure with idPesoMetro.
                    switch (tipoControle) {
                        // Metro: one length in metres; the round box only toggles the hint here,
                        // and recuperaPesoMetragem later turns a checked length into a circle
                        // area.
                        case Metro:
                            mTxtPesoMetro.setVisibility(View.VISIBLE);
                            mEdtPeso1.setVisibility(View.VISIBLE);
                            mEdtPeso1.setText(String.valueOf(idPesoMetro));
                            mEdtPeso2.setVisibility(View.GONE);
                            mEdtTotal.setVisibility(View.GONE);
                            mTxtX.setVisibility(View.GONE);
                            mCheckBox.setVisibility(View.VISIBLE);

                            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    if (b) {
                                        mTxtInfo.setVisibility(View.VISIBLE);
                                    } else {
                                        mTxtInfo.setVisibility(View.GONE);
                                    }
                                }
                            });

                            mTxtPesoMetro.setText(R.string.dimensao_em_metros);
                            break;
                        // MetroQuadrado: two dimensions and a live total; checking round hides the
                        // second dimension and the total, since the area then comes from the
                        // diameter alone.
                        case MetroQuadrado:
                            mTxtPesoMetro.setVisibility(View.VISIBLE);
                            mEdtPeso1.setVisibility(View.VISIBLE);
                            mEdtPeso2.setVisibility(View.VISIBLE);
                            mEdtTotal.setVisibility(View.VISIBLE);

                            // Single-element arrays let the anonymous TextWatchers update the
                            // current dimensions, since Java only lets them capture effectively
                            // final locals. Empty or unparsable text counts as 1, so the total
                            // then shows the other dimension alone.
                            double[] peso1 = new double[1];
                            try {
                                peso1[0] = Double.parseDouble(mEdtPeso1.getText().toString());
                            } catch (Exception ex) {
                                peso1[0] = 1;
                            }

                            double[] peso2 = new double[1];

                            try {
                                peso2[0] = Double.parseDouble(mEdtPeso1.getText().toString());
                            } catch (Exception e) {
                                peso2[0] = 1;
                            }

                            // Writes the starting total before any edit happens.
                            mostraMetragemTotal(mEdtTotal, peso1[0], peso2[0]);

                            mTxtX.setVisibility(View.VISIBLE);
                            mCheckBox.setVisibility(View.VISIBLE);
                            mTxtInfo.setVisibility(View.GONE);

                            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    if (b) {
                                        mEdtPeso2.setVisibility(View.GONE);
                                        mTxtX.setVisibility(View.GONE);
                                        mEdtTotal.setVisibility(View.GONE);
                                        mTxtInfo.setVisibility(View.VISIBLE);
                                    } else {
                                        mEdtPeso2.setVisibility(View.VISIBLE);
                                        mTxtX.setVisibility(View.VISIBLE);
                                        mEdtTotal.setVisibility(View.VISIBLE);
                                        mTxtInfo.setVisibility(View.GONE);
                                    }
                                }
                            });

                            mTxtPesoMetro.setText(R.string.dimensoes_em_metros);

                            // Recomputes the total on each edit of the first dimension while round
                            // is unchecked. Example: "2.5" with a second dimension of 4 shows
                            // "10.0 m²".
                            mEdtPeso1.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                    if (!mCheckBox.isChecked()) {
                                        try {
                                            peso1[0] = Double.parseDouble(editable.toString());
                                        } catch (Exception ex) {
                                            peso1[0] = 1;
                                        }

                                        mostraMetragemTotal(mEdtTotal, peso1[0], peso2[0]);
                                    }
                                }
                            });

                            // Same for the second dimension; with empty text it counts as 1, so a
                            // first dimension of 3 shows "3.0 m²".
                            mEdtPeso2.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                    if (!mCheckBox.isChecked()) {
                                        try {
                                            peso2[0] = Double.parseDouble(editable.toString());
                                        } catch (Exception ex) {
                                            peso2[0] = 1;
                                        }

                                        mostraMetragemTotal(mEdtTotal, peso1[0], peso2[0]);
                                    }
                                }
                            });
                            break;
                        // Counted items only: every measure widget is hidden and just the count,
                        // and possibly the identification, remain.
                        case Ficha:
                        case SemControle:
                            mTxtPesoMetro.setVisibility(View.GONE);
                            mEdtPeso1.setVisibility(View.GONE);
                            mEdtPeso2.setVisibility(View.GONE);
                            mEdtTotal.setVisibility(View.GONE);
                            mTxtX.setVisibility(View.GONE);
                            mCheckBox.setVisibility(View.GONE);
                            mTxtInfo.setVisibility(View.GONE);
                            break;
                        // Count plus a weight in kilograms.
                        case Peso:
                        case PesagemSQ:
                            mEdtQuantidade.setVisibility(View.VISIBLE);
                            mTxtQuantidade.setVisibility(View.VISIBLE);

                            mTxtPesoMetro.setVisibility(View.VISIBLE);
                            mEdtPeso1.setVisibility(View.VISIBLE);
                            mEdtPeso1.setText(String.valueOf(idPesoMetro));
                            mEdtTotal.setVisibility(View.GONE);
                            mEdtPeso2.setVisibility(View.GONE);
                            mTxtX.setVisibility(View.GONE);
                            mCheckBox.setVisibility(View.GONE);
                            mTxtInfo.setVisibility(View.GONE);
                            mTxtPesoMetro.setText(R.string.peso_em_kg);
                            break;
                        // Weight only: the count field is hidden, but it is still filled below and
                        // still returned by retornaQuantidade.
                        case QDE_PESO:
                            mEdtQuantidade.setVisibility(View.GONE);
                            mTxtQuantidade.setVisibility(View.GONE);

                            mTxtPesoMetro.setVisibility(View.VISIBLE);
                            mEdtPeso1.setVisibility(View.VISIBLE);
                            mEdtPeso1.setText(String.valueOf(idPesoMetro));
                            mEdtTotal.setVisibility(View.GONE);
                            mEdtPeso2.setVisibility(View.GONE);
                            mTxtX.setVisibility(View.GONE);
                            mCheckBox.setVisibility(View.GONE);
                            mTxtInfo.setVisibility(View.GONE);
                            mTxtPesoMetro.setText(R.string.peso_em_kg);
                            break;
                    }

                    // The count is written after the layout choice; for package tables this is the
                    // value the plus and minus buttons start from.
                    mEdtQuantidade.setText(String.valueOf(idQuantidade));

                    if (mRol != null) {
                        // The identification field and camera button appear only when
                        // OpcaoLancto.pedeIdentificacao allows it for the Rol's store and branch.
                        if (OpcaoLancto.pedeIdentificacao(mContext, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
                            if (identificacao != null) {
                                mEdtIdentificacao.setText(identificacao);
                            }
                            mTxtIdentificacao.setVisibility(View.VISIBLE);
                            mEdtIdentificacao.setVisibility(View.VISIBLE);
                            mEdtIdentificacao.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                            mEdtIdentificacao.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            mBtnCamera.setVisibility(View.VISIBLE);
                            // Opens the scanner; the scanned code comes back to the activity,
                            // which can pass it in through inserirNoDialog.
                            mBtnCamera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    irParaScanner();
                                }
                            });
                        }
                    }
                }
                break;
            case Identificacao:
                ImageButton mBtnIdentificador = mView.findViewById(R.id.img_camera);
                mBtnIdentificador.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        irParaScanner();
                    }
                });
                break;
            // Follows the device's 24-hour setting and presets "hora" and "minuto" from extras,
            // each defaulting to 0. Before API 23 the older setCurrentHour/setCurrentMinute are
            // used, from API 23 on setHour/setMinute.
            case PrazoEntrega:
                TimePicker picker = mView.findViewById(R.id.timePicker);
                picker.setIs24HourView(DateFormat.is24HourFormat(mContext));
                if (mExtras != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        picker.setCurrentHour(mExtras.getInt("hora", 0));
                        picker.setCurrentMinute(mExtras.getInt("minuto", 0));
                    } else {
                        picker.setHour(mExtras.getInt("hora", 0));
                        picker.setMinute(mExtras.getInt("minuto", 0));
                    }
                }
                break;
            case PrecoUnitario:
            case Servico:
                TextView edtValor = mView.findViewById(android.R.id.edit);
                // US locale with two decimals gives a '.' separator, which Double.parseDouble in
                // retornaValor reads back; 12.5 shows as "12.50".
                edtValor.setText(String.format(Locale.US, "%.2f", mValor));
                break;
            case Observacao:
                // Refills the note from extras on every show when the "obs" extra is present.
                if (mExtras != null && mExtras.getString("obs") != null) {
                    mEditText = mView.findViewById(R.id.edtTextoCustom);
                    mEditText.setText(mExtras.getString("obs"));
                }
                break;
        }
        // Raises the keyboard once the dialog is on screen, except for the time picker, which
        // needs no typing.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (mEtapa != EtapaRol.PrazoEntrega) {
                    mImm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        });
        // Skips showing when the host activity is finishing, as its window is being torn down.
        if (!mContext.isFinishing())
            mDialog.show();
    }

    /**
     * Receives the stage, Activity.RESULT_OK or RESULT_CANCELED, and the data Bundle; the
     * cancelled paths of the quantity and time stages pass null for it.
     */
    public interface ValorResult {
        void onResult(EtapaRol etapaRol, int result, Bundle data);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        switch (mEtapa) {
            case Servico:
            case PrecoUnitario:
            case Desconto:
            case FormaPagamento:
                retornaValor(i);
                break;
            case Quantidade:
                retornaQuantidade(i);
                break;
            case PrazoEntrega:
                retornaHorario(i);
                break;
            // The identification and note stages ignore the button because their dialogs only
            // offer OK.
            case Identificacao:
                retornaIdentificacao();
                break;
            case Observacao:
                retornaObservacao();
                break;
            case Obs_Lan:
                retornaObservacao();
                break;
        }
    }

    /**
     * Reads the note through mDialog and returns it under "obs" with RESULT_OK; an empty field
     * returns an empty string.
     */
    private void retornaObservacao() {

        TextView mObservacao = mDialog.findViewById(R.id.edtTextoCustom);
        Bundle bundle = new Bundle();
        bundle.putString(OBSERVACAO, mObservacao.getText().toString());
        mCallback.onResult(mEtapa, Activity.RESULT_OK, bundle);
    }

    /**
     * Reads the identification stage's field and returns it under "identificacao" with RESULT_OK.
     */
    private void retornaIdentificacao() {
        EditText edtIdentificacao = mDialog.findViewById(R.id.edtTextoCustom);
        String identificacao = edtIdentificacao.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString(IDENTIFICACAO, identificacao);
        mCallback.onResult(mEtapa, Activity.RESULT_OK, bundle);
    }

    /**
     * Used by the quantity stage: copies the quantity layout's identification field into the
     * caller's Bundle without calling the callback, whether or not the field was shown.
     */
    private void retornaIdentificacao(Bundle bundle) {
        EditText edtIdentificacao = mDialog.findViewById(R.id.edtIdentificacao);
        String identificacao = edtIdentificacao.getText().toString();
        bundle.putString(IDENTIFICACAO, identificacao);
    }

    /**
     * Positive returns the picked hour and minute under "hora" and "minuto" with the same
     * API-level split as show(); any other button returns RESULT_CANCELED with null data.
     */
    private void retornaHorario(int i) {
        if (i == AlertDialog.BUTTON_POSITIVE) {
            TimePicker picker = mDialog.findViewById(R.id.timePicker);
            Bundle bundle = new Bundle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                bundle.putInt("hora", picker.getCurrentHour());
                bundle.putInt("minuto", picker.getCurrentMinute());
            } else {
                bundle.putInt("hora", picker.getHour());
                bundle.putInt("minuto", picker.getMinute());
            }
            mCallback.onResult(mEtapa, Activity.RESULT_OK, bundle);
        } else
            mCallback.onResult(mEtapa, Activity.RESULT_CANCELED, null);

    }

    /**
     * Positive returns the count under "valor", with empty or non-integer text giving 0, then adds
     * the measure and identification; the keys differ, so the order of these steps overwrites
     * nothing.
     */
    private void retornaQuantidade(int i) {
        EditText qtde = mDialog.findViewById(R.id.edtQuantidade);
        if (i == AlertDialog.BUTTON_POSITIVE) {
            int result = 0;
            try {
                result = Integer.parseInt(qtde.getText().toString());
            } catch (NumberFormatException ex) {
            }
            Bundle bundle = new Bundle();
            bundle.putInt("valor", result);
            recuperaPesoMetragem(bundle);
            retornaIdentificacao(bundle);
            mCallback.onResult(mEtapa, Activity.RESULT_OK, bundle);
        } else
            mCallback.onResult(mEtapa, Activity.RESULT_CANCELED, null);
    }

    /**
     * Adds the measure only when extras exist, decoding the control type the same way as show();
     * unparsable text counts as 0.0, and Ficha and SemControle add nothing.
     */
    private void recuperaPesoMetragem(Bundle bundle) {
        if (mExtras != null) {
            EditText peso1 = mView.findViewById(R.id.edtPeso1);
            EditText peso2 = mView.findViewById(R.id.edtPeso2);
            CheckBox chkRedondo = mView.findViewById(R.id.chkRedondo);

            TipoControle tipoControle = TipoControle.values()[mExtras.getInt("tipoControle")];
            switch (tipoControle) {
                case Metro:
                    double medida1 = 0.0;
                    try {
                        medida1 = Double.parseDouble(peso1.getText().toString());
                    } catch (NumberFormatException ex) {
                    }
                    // A checked round box treats the length as a diameter, so 2 metres becomes
                    // about 3.14.
                    if(chkRedondo.isChecked()) {
                        medida1 = calculaAreaRedondo(medida1);
                    }
                    bundle.putDouble("pesoMetro", medida1);
                    bundle.putString(OBSERVACAO, StrUtil.formataNumeroDecimal(2, medida1) + " M");
                    break;
                case MetroQuadrado:
                    medida1 = 0.0;
                    try {
                        medida1 = Double.parseDouble(peso1.getText().toString());
                    } catch (NumberFormatException ex) {
                    }

                    double medida2 = 0.0;
                    try {
                        medida2 = Double.parseDouble(peso2.getText().toString());
                    } catch (NumberFormatException ex) {
                    }

                    // Round uses only the first dimension as diameter. Otherwise example: 2 by 3
                    // gives 6, the note "(2.0X3.0)= 6,00 M2" (pt-BR comma for the area, Java
                    // default text for the factors) and METRAGEM from both factors.
                    double m2;
                    if(chkRedondo.isChecked()) {
                        m2 = calculaAreaRedondo(medida1);
                        bundle.putDouble("pesoMetro", m2);
                        bundle.putString(OBSERVACAO, StrUtil.formataNumeroDecimal(2, calculaAreaRedondo(medida1)) + " M");
                    } else {
                        m2 = ((double) medida1) * medida2;
                        bundle.putDouble("pesoMetro", m2);
                        bundle.putString(OBSERVACAO, "(" + medida1 + "X" + medida2 + ")= " + String.format(new Locale("pt", "BR"), "%.2f", m2)
                                + " M2");
                        bundle.putString(METRAGEM, StrUtil.formataNumeroDecimal(3, medida1) + " x " + StrUtil.formataNumeroDecimal(3, medida2));
                    }

                    break;
                // Weight types return the kilograms typed in the first measure field, with a KG
                // summary under "obs".
                case Peso:
                case QDE_PESO:
                case PesagemSQ:
                    medida1 = 0.0;
                    try {
                        medida1 = Double.parseDouble(peso1.getText().toString());
                    } catch (NumberFormatException ex) {
                    }
                    bundle.putDouble("pesoMetro", medida1);
                    bundle.putString(OBSERVACAO, StrUtil.formataNumeroDecimal(2, medida1) + " KG");
                    break;
            }
        }
    }

    /**
     * Circle area from its diameter, π·(d/2)²; a diameter of 1 gives about 0.785.
     */
    private double calculaAreaRedondo(double diametro) {
        double raio = diametro / 2;
        double area = Math.PI * Math.pow(raio, 2);
        return area;
    }

    /**
     * Sends a result only for the positive button; an unparsable amount is logged and returned as
     * 0 with RESULT_OK.
     */
    private void retornaValor(int i) {
        EditText edtValor = mDialog.findViewById(android.R.id.edit);
        if (i == AlertDialog.BUTTON_POSITIVE) {
            try {
                double valor = 0;
                try {
                    valor = Double.parseDouble(edtValor.getText().toString());
                } catch (NumberFormatException erro) {
                    Log.e("ValorDialog", String.valueOf(erro.getMessage()));
                }
                Bundle bundle = new Bundle();
                bundle.putDouble("valor", valor);
                mCallback.onResult(mEtapa, Activity.RESULT_OK, bundle);
            } catch (NumberFormatException erro) {
                Toast.makeText(mContext, "Valor incorreto", Toast.LENGTH_SHORT).show();
                mCallback.onResult(mEtapa, Activity.RESULT_CANCELED, new Bundle());
            }
        }

    }

    /**
     * Shows the product with Double's own text plus " m²"; 2.5 by 4 becomes "10.0 m²".
     */
    private void mostraMetragemTotal(EditText mEdtTotal, double peso1, double peso2) {
        Double result = peso1 * peso2;

        mEdtTotal.setText(result.toString().concat(" m²"));
    }

    /**
     * Takes effect at the next show(), which writes the amount into the price field.
     */
    public void setValor(double valor) {
        mValor = valor;
    }

    /**
     * With camera permission the scanner starts for a result coded REQUEST_SCANNER on the host
     * activity. Otherwise, from API 23 on, the permission is requested with code 101 and the
     * answer goes to the activity; below API 23 nothing further happens here.
     */
    private void irParaScanner() {
        if (Verificador.verificaPermissao(mContext, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(mContext, ScannerActivity.class);
            mContext.startActivityForResult(intent, ScannerActivity.REQUEST_SCANNER);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 101);
            }
        }
    }

    /**
     * Puts a scanned code into the quantity stage's identification field or into the
     * identification stage's text field; other stages ignore it.
     */
    public void inserirNoDialog(String identificacao) {
        if (mEtapa == EtapaRol.Quantidade) {
            EditText mIdentificacao = mView.findViewById(R.id.edtIdentificacao);
            mIdentificacao.setText(identificacao);
        } else if (mEtapa == EtapaRol.Identificacao) {
            mEditText.setText(identificacao);
        }
    }
}
