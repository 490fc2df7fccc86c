package br.com.tortavio.whatsapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.util.StrUtil;

import java.net.URLEncoder;
import java.util.List;

/**
 * Responsável por enviar mensagens ao Whatsapp.
 */
public class WhatsRol {
    /**
     * Retorna se o Whatsapp Business está entre as activities que respondem à intent do compartilhamento
     */
    public static boolean temWhatsBusiness(Context context) {
        // Constrói a intent de envio de mensagens:
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Obtém as activities disponíveis para a intent:
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

        // Interessam somente as activities do Whatsapp.
        for (final ResolveInfo app : activities) {
            // This is a prefix match on the Business package name.
            if ((app.activityInfo.packageName).startsWith("com.whatsapp.w4b")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inicia o Whatsapp, enviando uma mensagem direta para o número fornecido.
     */
    public static void enviarParaNumero(Context context, String texto, String numero) {
        SysPrefs prefs = new SysPrefs(context);
        // Q is API 29. The text is URL-encoded only from there on; below it, the raw text goes
        // into the URL.
        boolean unicodeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        // URL da conversa com o número especificado.

        texto = texto.replace("&", "e");
        if (unicodeSupported) {
            texto = URLEncoder.encode(texto);
        }

        // Keeps digits only, e.g. "(11) 98765-4321" becomes "11987654321".
        numero = numero.replaceAll("\\D+","");

        // Se o número tem menos de 11 dígitos, utiliza o DDD padrão
        if (numero.length() < 11 && prefs.getDDDPadrao() > 0) numero = prefs.getDDDPadrao() + numero;

        // Country code 55 is always put in front, so numero is expected without it.
        String url = "https://api.whatsapp.com/send?phone=55" + numero + "&text=" + texto + "&source=&data=";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        context.startActivity(intent);
    }

    /**
     * Manda o Whatsapp iniciar uma nova conversa.
     */
    public static void enviarSemContato(Context context, String texto) {
        // The phone parameter is empty, so no recipient is set.
        String url = "https://api.whatsapp.com/send?phone=&text=" + Uri.encode(texto) + "&source=&data=";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        context.startActivity(intent);
    }

    /**
     * Trabalha com o App para abrir uma nova janela de conversa. A mensagem deve ser confirmada pelo
     * usuário.
     */
    public static void enviarParaContato(Context context, String texto, boolean business) {
        boolean Bandeira = false;
        // The "com.whatsapp" prefix also matches "com.whatsapp.w4b". With business false, the
        // first listed app of either kind is used.
        String pacote = "com.whatsapp";
        if (business) pacote = "com.whatsapp.w4b";

        // Ajusta o texto:
        texto = texto.replace("&", "e");

        // Constrói a intent de envio de mensagens:
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Especifica o tipo de texto:
        intent.setType("text/plain");
        // Adiciona o texto na intent (não é possível utilizar o contato):
        intent.putExtra(Intent.EXTRA_TEXT, StrUtil.replaceNonASCII(texto));
        // Obtém as activities disponíveis para a intent:
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

        // Interessam somente as activities do Whatsapp.
        for (final ResolveInfo app : activities) {
            if ((app.activityInfo.packageName).startsWith(pacote)) {
                final ComponentName name = new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
                // Ativa a intent:
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces any earlier flags. NEW_TASK lets a context that is not an
                // Activity start it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(name);
                Bandeira = true;
                break;
            }
        }

        if (Bandeira) {
            context.startActivity(intent);
        } else {
            // Shown when no activity of the chosen package answers the intent.
            Toast.makeText(context, context.getString(R.string.errorWhatsapp), Toast.LENGTH_SHORT).show();
        }
    }
}
