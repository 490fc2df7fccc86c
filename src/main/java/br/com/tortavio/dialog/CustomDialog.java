/*
 * Builds an alert that asks the user to synchronize. The positive button opens
 * SincronizacoesActivity, and the negative button only closes the dialog.
 */
package br.com.tortavio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import br.com.tortavio.R;
import br.com.tortavio.view.menu.SincronizacoesActivity;

/**
 * Pede a sincronizacao das tabelas quando faltam dados no aparelho (nenhuma filial, rol invalido)
 * e leva a SincronizacoesActivity, como DeliveryActivity faz.
 */
public class CustomDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.titleDialogSincronizar)
                .setMessage(R.string.msg_sincronizar_dados)
                .setPositiveButton(R.string.sincronizar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startActivity is the fragment's own and runs through the hosting
                        // activity; the dialog is dismissed afterwards so it does not remain on
                        // screen behind the new activity.
                        startActivity(new Intent(getActivity(), SincronizacoesActivity.class));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .create();
    }
}
