/*
 * Edits a Fita's description, limit, current count and weekday, then returns it through an
 * OnSelectListener. onCreate titles the dialog from the Fita's weekday, fills the fields and a
 * seven-entry spinner, and selects the stored day. Spinner changes write the day into the Fita
 * immediately, while the text fields are copied only when a save succeeds. Saving parses the limit
 * and the current count as integers. If both parse, it updates the Fita, calls OnSelect and
 * dismisses.
 */
package br.com.tortavio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.tortavio.R;
import br.com.tortavio.adapter.SpinnerCustomAdapter;
import br.com.tortavio.interfaces.OnSelectListener;
import br.com.tortavio.misc.DiaDaSemana;
import br.com.tortavio.model.lavanderia.Fita;

import java.util.ArrayList;
import java.util.Calendar;

public class FitaDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemSelectedListener{

    /**
     * Edited in place and handed back to the listener. The spinner changes its day even if the
     * dialog is later closed without saving.
     */
    private Fita fita;
    private Activity activity;
    private OnSelectListener listener;

    private EditText edtDescricao;
    private EditText edtLimite;
    private EditText edtFitaAtual;

    public FitaDialog(Context context, Fita fita, OnSelectListener listener) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException. The activity is
        // used to build the spinner adapter.
        activity = ((Activity) context);
        this.fita = fita;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fitas);

        ajustarTitulo();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }

        edtDescricao = findViewById(R.id.edtDescricao);
        final Spinner spinnerIntegracao = findViewById(R.id.spinnerIntegracao);
        edtLimite = findViewById(R.id.edtLimite);
        edtFitaAtual = findViewById(R.id.edtFilaAtual);
        Button btnSalvar = findViewById(R.id.btnSalvar);

        edtDescricao.setText(fita.getDescricao());
        edtLimite.setText(String.valueOf(fita.getLimite()));
        edtFitaAtual.setText(String.valueOf(fita.getAtual()));

        ArrayList<String> dias = new ArrayList<>();
        addDias(dias);
        SpinnerCustomAdapter adapter = new SpinnerCustomAdapter(activity, dias);
        spinnerIntegracao.setAdapter(adapter);
        // The spinner index is the day number minus one, so a stored value of 1 selects index 0,
        // the DOMINGO entry.
        spinnerIntegracao.setSelection(fita.getIntDiaSemana() - 1);

        btnSalvar.setOnClickListener(this);
        spinnerIntegracao.setOnItemSelectedListener(this);
    }

    private void addDias(ArrayList<String> dias) {
        // Days are added from Sunday to Saturday, matching the index mapping in onItemSelected.
        // Each continue just ends its case.
        for(int i = 0; i < 7; i++) {
            switch (i) {
                case 0:
                    dias.add(DiaDaSemana.DOMINGO.toString());
                    continue;
                case 1:
                    dias.add(DiaDaSemana.SEGUNDA.toString());
                    continue;
                case 2:
                    dias.add(DiaDaSemana.TERCA.toString());
                    continue;
                case 3:
                    dias.add(DiaDaSemana.QUARTA.toString());
                    continue;
                case 4:
                    dias.add(DiaDaSemana.QUINTA.toString());
                    continue;
                case 5:
                    dias.add(DiaDaSemana.SEXTA.toString());
                    continue;
                case 6:
                    dias.add(DiaDaSemana.SABADO.toString());
            }
        }
    }

    private void ajustarTitulo() {
        String diaSemana = "";

        // Matches the Calendar day constants, and any other value leaves the title empty.
        switch (fita.getDiaSemana()) {
            case Calendar.SUNDAY:
                diaSemana = DiaDaSemana.DOMINGO.toString();
                break;

            case Calendar.MONDAY:
                diaSemana = DiaDaSemana.SEGUNDA.toString();
                break;

            case Calendar.TUESDAY:
                diaSemana = DiaDaSemana.TERCA.toString();
                break;

            case Calendar.WEDNESDAY:
                diaSemana = DiaDaSemana.QUARTA.toString();
                break;

            case Calendar.THURSDAY:
                diaSemana = DiaDaSemana.QUINTA.toString();
                break;

            case Calendar.FRIDAY:
                diaSemana = DiaDaSemana.SEXTA.toString();
                break;

            case Calendar.SATURDAY:
                diaSemana = DiaDaSemana.SABADO.toString();
                break;

            default:
        }
        this.setTitle(diaSemana);
    }


    @Override
    public void onClick(View v) {
        int limite;
        int atual;
        // If either number is empty or not an integer, the method returns early. Nothing is
        // copied, the listener is not called and the dialog stays open.
        try {
            limite = Integer.parseInt(edtLimite.getText().toString());
            atual = Integer.parseInt(edtFitaAtual.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        fita.setDescricao(edtDescricao.getText().toString());
        fita.setLimite(limite);
        fita.setAtual(atual);
        listener.OnSelect(fita);
        dismiss();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Converts the zero-based position back to a day number, so position 6 (SABADO) stores 7,
        // the value of Calendar.SATURDAY.
        fita.setIntDiaSemana(i + 1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
