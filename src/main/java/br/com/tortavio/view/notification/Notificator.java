/*
 * Builds and posts the app's status notifications for client downloads, delivery and package
 * sends, and conference counts. Each show method fills a NotificationCompat builder with the icon,
 * a title and message from string resources, and the color read once in the constructor. It then
 * attaches a PendingIntent that opens a delivery screen and posts the notification under a fixed
 * id for that kind. Because the id is fixed, posting the same kind again replaces the earlier
 * notification, and cancelQuantidadeConferenciaNotification removes the conference one by its id.
 * Every notification auto-cancels when tapped.
 */
package br.com.tortavio.view.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import br.com.tortavio.R;
import br.com.tortavio.view.delivery.ConferenciaActivity;
import br.com.tortavio.view.delivery.MenuDeliveryActivity;

public class Notificator {

    /**
     * Fixed ids, one per notification kind. Reusing an id makes NotificationManager update the
     * existing notification instead of adding another.
     */
    private static final int PACOTE_NOTIFICATION_ID = 555;
    private static final int CLIENTE_NOTIFICATION_ID = 258;
    private static final int DELIVERY_NOTIFICATION_ID = 987;
    /**
     * Id of the conference notification. cancelQuantidadeConferenciaNotification must use the same
     * value to remove it.
     */
    private int QUANTIDADE_CONFERENCIA = 1;

    private Context mContext;
    /**
     * Resolved once from R.color.primary and applied to every notification this instance posts.
     */
    private int color;

    public Notificator(Context context) {
        this.mContext = context;
        color = ContextCompat.getColor(mContext, R.color.primary);
    }

    public void showClienteDownloadNotification(int quantidade) {
        // The message is the count followed by a resource text. For example, 12 gives "12 " plus
        // the clientes text.
        final String msg = String.format("%d %s", quantidade, mContext.getString(R.string.clientes_cadastrados_atualizados));
        final String titulo = mContext.getString(R.string.clientes_atualizados);
        final NotificationCompat.Builder mBuilder;

        mBuilder = new NotificationCompat.Builder(mContext, null)
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(titulo)
                .setContentText(msg)
                .setColor(this.color);

        Intent intent = new Intent(mContext, MenuDeliveryActivity.class);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is passed only from Android M (API 23) on, and older versions get no
        // flags. Request code 0 is used in every method.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        }

        mBuilder.setContentIntent(pendingIntent);
        final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification when the user taps it.
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(CLIENTE_NOTIFICATION_ID, mBuilder.build());
    }

    public void showDeliveryNotification(int quantidade, boolean enviados) {
        String msg = "";
        String titulo = "";
        // When enviados is true the message is a fixed sent text and quantidade is ignored;
        // otherwise it shows the pending count. The title is the app name either way.
        if (enviados) {
            msg = mContext.getString(R.string.lancamentos_enviados);
            titulo = mContext.getString(R.string.app_name);
        } else {
            msg = String.format("%d %s", quantidade, mContext.getString(R.string.deliveries_pendentes));
            titulo = mContext.getString(R.string.app_name);
        }
        final NotificationCompat.Builder mBuilder;

        mBuilder = new NotificationCompat.Builder(mContext, null)
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(titulo)
                .setContentText(msg)
                .setColor(this.color);

        Intent intent = new Intent(mContext, MenuDeliveryActivity.class);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        }
        mBuilder.setContentIntent(pendingIntent);
        final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setAutoCancel(true);
        // Posting under DELIVERY_NOTIFICATION_ID replaces any earlier delivery notification, so
        // only the latest count is shown.
        mNotificationManager.notify(DELIVERY_NOTIFICATION_ID, mBuilder.build());
    }

    public void showQuantidadeConferenciaNotification(int quantidade) {
        String msg = "";
        String titulo = "";

        // The count goes into the text and, through setNumber below, becomes the notification
        // number.
        msg = String.format("%d %s", quantidade, mContext.getString(R.string.verificar_quantidade_conferencia));
        titulo = mContext.getString(R.string.quantidade_conferencia);

        try {
            // The branch below compares the device's Android SDK level, not this app's own versionCode.
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            final int nivelSdk = android.os.Build.VERSION.SDK_INT;

            NotificationCompat.Builder mBuilder = null;
            // From SDK level 16 on, the notification gets high priority. Both branches set
            // quantidade as the notification number.
            if (nivelSdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder = new NotificationCompat.Builder(mContext, null)
                        .setContentTitle(titulo)
                        .setContentText(msg)
                        .setSmallIcon(R.drawable.ic_stat_default)
                        .setNumber(quantidade)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setColor(this.color);
            } else {
                mBuilder = new NotificationCompat.Builder(mContext, null)
                        .setContentTitle(titulo)
                        .setContentText(msg)
                        .setSmallIcon(R.drawable.ic_stat_default)
                        .setNumber(quantidade)
                        .setColor(this.color);
            }

            // Tapping opens ConferenciaActivity, while the other notifications open
            // MenuDeliveryActivity.
            Intent intent = new Intent(mContext, ConferenciaActivity.class);
            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            }
            mBuilder.setContentIntent(pendingIntent);
            final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(QUANTIDADE_CONFERENCIA, mBuilder.build());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the notification posted by showQuantidadeConferenciaNotification.
     * NotificationManager does nothing if none is showing under that id.
     */
    public void cancelQuantidadeConferenciaNotification() {
        final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(QUANTIDADE_CONFERENCIA);
    }

    public void showPacoteNotification(int quantidade, boolean enviados) {
        String msg = "";
        String titulo = "";
        // Same pattern as showDeliveryNotification: enviados picks a fixed sent text over the
        // pending count. The result replaces any earlier package notification under
        // PACOTE_NOTIFICATION_ID.
        if (enviados) {
            msg = mContext.getString(R.string.pacotes_enviados);
            titulo = mContext.getString(R.string.app_name);
        } else {
            msg = String.format("%d %s", quantidade, mContext.getString(R.string.pacotes_pendentes));
            titulo = mContext.getString(R.string.app_name);
        }
        final NotificationCompat.Builder mBuilder;

        mBuilder = new NotificationCompat.Builder(mContext, null)
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(titulo)
                .setContentText(msg)
                .setColor(this.color);

        Intent intent = new Intent(mContext, MenuDeliveryActivity.class);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        }
        mBuilder.setContentIntent(pendingIntent);
        final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(PACOTE_NOTIFICATION_ID, mBuilder.build());
    }
}
