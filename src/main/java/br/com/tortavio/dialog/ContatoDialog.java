/*
 * Shows a one-field dialog that collects either an e-mail address or a phone number and returns it
 * through an OnResult callback. The isEmail flag passed to the constructor sets the title and the
 * input type. In phone mode the field is prefilled with the given number. Confirming puts the
 * trimmed text under "contato" and the flag under "email" in a Bundle, calls onResult, then
 * dismisses. Cancelling dismisses without calling back.
 */
package br.com.tortavio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnResult;

public class ContatoDialog extends Dialog {

    private OnResult result;
    private boolean isEmail;
    private String cel;

    public ContatoDialog(Context context, OnResult result, boolean isEmail, String cel) {
        super(context);
        this.result = result;
        this.isEmail = isEmail;
        this.cel = cel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_email);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        final TextView title = findViewById(R.id.title);
        title.setText(getContext().getString(R.string.enviar_email));

        final Button btnEnviar = findViewById(R.id.btnConfirmar);
        final Button btnCancelar = findViewById(R.id.btnCancelar);
        final EditText edtContato = findViewById(R.id.edt_contato);

        // The e-mail title set above is the default, and phone mode overrides it here.
        if(!isEmail) title.setText(getContext().getString(R.string.celular));

        if(!isEmail) {
            edtContato.setInputType(InputType.TYPE_CLASS_PHONE);
            edtContato.setText(cel);
        }
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = edtContato.getText().toString().trim();
                Bundle bundle = new Bundle();
                // The key is "contato" in both modes, so the receiver reads the "email" flag to
                // tell which kind of value it got.
                bundle.putString("contato", email);
                bundle.putBoolean("email", isEmail);
                result.onResult(bundle);
                ContatoDialog.this.dismiss();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
