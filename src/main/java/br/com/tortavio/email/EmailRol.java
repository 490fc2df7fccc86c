package br.com.tortavio.email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import br.com.tortavio.util.StrUtil;

import com.crashlytics.android.Crashlytics;

/**
 * Classe para envio de rolinhos padrao
 */
public class EmailRol {

    private Activity mContext;

    public EmailRol(Activity context) {
        this.mContext = context;
    }

    /**
     * Envia a rol por email
     *
     * @param emailSubject Assunto do e-mail
     * @param emailTo      E-mail do destinatario
     * @param messageEmail Mensagem
     */
    public void enviarRolEmail(String emailSubject, String emailTo, String messageEmail) {
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps; the recipient
        // goes in EXTRA_EMAIL instead of the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String uriText = "mailto:";
        Uri data = Uri.parse(uriText);
        intent.setData(data).putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo})
                .putExtra(Intent.EXTRA_SUBJECT, StrUtil.replaceNonASCII(emailSubject))
                .putExtra(Intent.EXTRA_TEXT, StrUtil.replaceNonASCII(messageEmail));

        // When no app can handle the intent, startActivity throws; it is logged and the user is
        // told that nothing was sent.
        try {
            mContext.startActivity(intent);
        } catch (Exception ex) {
            Crashlytics.log(ex.getMessage());
            Toast.makeText(mContext, "Nenhum aplicativo de e-mail encontrado. O e-mail nao foi enviado.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
