/*
 * Asks for a discount on a Rol, either as a currency amount or as a percentage, and reports the
 * choice through an OnResult callback. A switch toggles percent mode and the symbol label. The
 * confirm handler parses the amount and compares it with the Rol's existing percent and value
 * discounts. It then either rejects the amount with a toast, asks before removing or replacing a
 * discount, or applies the discount directly. Every accepted path goes through aplicarDesconto,
 * which sends "valor" and "porcentagem" in a Bundle and dismisses.
 */
package br.com.tortavio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnResult;
import br.com.tortavio.model.lavanderia.Rol;

public class DescontoDialog extends Dialog {

    /**
     * The amount parsed on confirm, which is 0 when the field is empty or not a number.
     */
    private double valor;
    /**
     * Mirrors the switch and stays false until the switch is changed.
     */
    private boolean porcentagem;
    private OnResult result;
    private Rol mRol;
    private Context context;

    public DescontoDialog(Context context, OnResult result, Rol rol) {
        super(context);
        this.result = result;
        this.context = context;
        this.mRol = rol;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_switch);

        Window window = getWindow();

        // allow the soft keyboard to show for the value field
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        final Switch mSwitch = findViewById(R.id.switch_desconto);
        final EditText edtValor = findViewById(R.id.edtValor);
        final TextView simbolo = findViewById(R.id.simbolo);
        Button btnConfirmar = findViewById(R.id.btnConfirmar);
        Button btnCancelar = findViewById(R.id.btnCancelar);

        edtValor.setFocusable(true);
        edtValor.findFocus();

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The confirm handler branches on the label text, not on this flag, so both are
                // kept in step here.
                porcentagem = b;
                simbolo.setText("R$");
                if (porcentagem)
                    simbolo.setText("%");
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Empty or unparsable text such as "abc" becomes 0, which is then treated as a
                    // removal request or rejected.
                    valor = Double.parseDouble(edtValor.getText().toString());
                } catch (NumberFormatException e) {
                    valor = 0d;
                }

                // In percent mode, valor 10 with descontoRol 0 and descontoValor 0 applies
                // directly, and valor 10 with descontoRol 5 asks to replace. Valor 0 with
                // descontoRol 5 asks to remove. Any nonzero valor is refused while a value
                // discount exists.
                if ("%".contentEquals(simbolo.getText())) {
                    if (valor == 0 && mRol.getDescontoRol() > 0) {
                        removerDesconto("%");
                    } else if (valor == 0) {
                        Toast.makeText(context, R.string.valIncorretoDesconto, Toast.LENGTH_SHORT).show();
                    } else if (mRol.getDescontoValor() > 0) {
                        Toast.makeText(context, R.string.descontoErro, Toast.LENGTH_SHORT).show();
                    } else if (mRol.getDescontoRol() > 0) {
                        substituirDesconto("%");
                    } else if (mRol.getDescontoRol() == 0) {
                        aplicarDesconto();
                    }
                } else {
                    // Currency mode follows the same rules but checks only descontoValor, so an
                    // existing percent discount does not block a value discount.
                    if (valor == 0 && mRol.getDescontoValor() > 0) {
                        removerDesconto("$");
                    } else if (valor == 0) {
                        Toast.makeText(context, R.string.valIncorretoDesconto, Toast.LENGTH_SHORT).show();
                    } else if (mRol.getDescontoValor() > 0) {
                        substituirDesconto("$");
                    } else if (mRol.getDescontoValor() == 0) {
                        aplicarDesconto();
                    }
                }
            }
        });
    }

    /**
     * Asks before overwriting an existing discount of the same kind. Only "Sim" calls
     * aplicarDesconto, which also closes this dialog.
     */
    private void substituirDesconto(String tipo) {
        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Substituir desconto " + tipo);
        alertDialogBuilder
                .setMessage("J\u00e1 existe um desconto desse tipo! Deseja substituir?")
                .setCancelable(true)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        aplicarDesconto();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the current valor and porcentagem. On the removal path, the removal reaches the
     * callback as valor 0.
     */
    private void aplicarDesconto() {
        Bundle bundle = new Bundle();
        bundle.putDouble("valor", valor);
        bundle.putBoolean("porcentagem", porcentagem);
        result.onResult(bundle);
        dismiss();
    }

    /**
     * Works the same way as substituirDesconto. It is reached only when the entered value is 0 and
     * a discount of the current kind exists.
     */
    private void removerDesconto (String tipo) {
        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Remover desconto " + tipo);
        alertDialogBuilder
                .setMessage("Inserindo esse valor, o desconto ser\u00e1 removido. Deseja continuar?")
                .setCancelable(true)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        aplicarDesconto();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
