package br.com.tortavio.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import br.com.tortavio.interfaces.OnResult;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.util.StrUtil;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Servico para registrar o gcmId
 */
public class ResgiterIntentService extends JobIntentService implements OnResult {
    static final String TAG = "ResgiterIntentService";

    /**
     * JobIntentService requires the same job id for every enqueue of this class.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, ResgiterIntentService.class, 1, intent);
    }

    @Override
    protected void onHandleWork(Intent intent  ) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // true means a non-blank token was already obtained; the work is then skipped.
        boolean statusService = preferences.getBoolean("STATUS_SERVICE", false);

        // The lock only covers requesting the instance id; onSuccess runs later, outside it.
        synchronized (TAG) {
            if (!statusService) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.i(TAG, "TOKEN recebido");
                        // The flag is set before the web service answers; a blank token leaves it
                        // false, and a failed registration clears it in onResult, so a later run
                        // retries.
                        preferences.edit().putBoolean("STATUS_SERVICE", newToken != null && newToken.trim().length() > 0).apply();
                        sendRegistrationId(newToken);
                    }
                });
            }
        }
    }

    /**
     * Salva o id gcm nas prefs e chama o ws para registrar esse novo id
     * @param registrationId
     */
    private void sendRegistrationId(String registrationId) {
        // A null or empty token is neither stored nor sent.
        if (!StrUtil.isNullOrEmpty(registrationId)) {
            // Salva o token nas preferencias.
            new SysPrefs(this).setTokenNotification(registrationId);

            // Registra o token no ws.
            RegistraGcm acessar = new RegistraGcm(getApplicationContext(), registrationId, this);
            acessar.invoke();
        }
    }

    /**
     * Resposta do registro do id.
     * @param data
     */
    @Override
    public void onResult(Bundle data) {
        if (data.containsKey("erro"))
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("STATUS_SERVICE", false).apply();
    }
}
