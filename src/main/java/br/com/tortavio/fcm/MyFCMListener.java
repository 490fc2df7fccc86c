/*
 * Handles Firebase Cloud Messaging callbacks. A new token clears the stored STATUS_SERVICE flag
 * and queues ResgiterIntentService to fetch and register the token. An incoming message whose
 * collapse key is present and is not "mobilav" raises a notification that opens
 * SincronizacoesActivity when tapped.
 */
package br.com.tortavio.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import br.com.tortavio.R;
import br.com.tortavio.view.menu.SincronizacoesActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFCMListener extends FirebaseMessagingService {


    /**
     * Fixed id passed to notify, so each new notification replaces the one still shown instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The flag is cleared before the work is queued because the service only fetches and
        // registers a token while STATUS_SERVICE is false.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("STATUS_SERVICE", false).apply();
        final Intent intent = new Intent(this, ResgiterIntentService.class);
        ResgiterIntentService.enqueueWork(this, intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String from = remoteMessage.getCollapseKey();
        // Messages with no collapse key, or with the collapse key "mobilav", produce no
        // notification.
        if (from != null && !from.equals("mobilav")) {
            String mMessage = getString(R.string.atualizacao_cadastro);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent contentIntent;
            // FLAG_IMMUTABLE exists from API 23 (M) onward, so older releases pass flags 0
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, SincronizacoesActivity.class),
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, SincronizacoesActivity.class), 0);
            }

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The vibrate pattern alternates off and on times in milliseconds: no initial delay,
            // then four 300 ms buzzes separated by 100 ms pauses.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_stat_default)
                            .setContentTitle(getString(R.string.app_name))
                            .setColor(ContextCompat.getColor(this, R.color.primary))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(mMessage))
                            .setContentText(mMessage)
                            .setVibrate(new long[]{0, 300, 100, 300, 100, 300, 100, 300})
                            .setSound(alarmSound);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
