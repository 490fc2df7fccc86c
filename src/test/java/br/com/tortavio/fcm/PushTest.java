/*
 * Checks push registration and push notifications, with TestApp supplying a new database and the
 * local server the tests start. After the launcher starts, job 1 for the registration service is
 * pending. The test runs that service three times. First the proxy port points where nothing
 * listens, so the call fails and the STATUS_SERVICE flag turns false. Then the port is restored
 * and the device's token reaches the server. The third run sends nothing more. Finally two
 * messages go to the FCM listener, and only the second one posts a notification.
 */
package br.com.tortavio.fcm;

import static br.com.tortavio.TestApp.app;
import static br.com.tortavio.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.Map;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.view.menu.SincronizacoesActivity;
import standin.StandInServer;
import standin.Store;

/** The push token reaches the back end once; a push message posts the notification that opens the sync. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    @Test
    public void tokenIsRegisteredOnceAndAMessageNotifies() throws Exception {
        TestApp.startLauncher();
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1 is the one the launcher leaves pending for ResgiterIntentService.
        JobInfo job = jobs.getPendingJob(1);
        assertEquals(ResgiterIntentService.class.getName(), job.getService().getClassName());

        // The job as the system runs it: with no connection, then on a later start and another one
        ResgiterIntentService servico = Robolectric.setupService(ResgiterIntentService.class);
        String porta = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port. The socket closes at the end of the try, so the
        // proxy port points where nothing listens and the registration call cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        servico.onHandleWork(new Intent());
        ShadowLooper.idleMainLooper(); // the token: the flag is set and the call starts
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        await(() -> !prefs.getBoolean("STATUS_SERVICE", true)); // the call failed: a later run retries
        // Restoring the saved proxy port lets the next run reach the local server.
        System.setProperty("http.proxyPort", porta);
        servico.onHandleWork(new Intent());
        final Store store = StandInServer.store();
        // Waits until the server's gcm table holds a row for this device's ANDROID_ID. The stored
        // gcmId must equal the token that SysPrefs keeps.
        await(() -> !store.find("gcm", "idAp", TestApp.ANDROID_ID).isEmpty());
        Map<String, String> registro = store.find("gcm", "idAp", TestApp.ANDROID_ID).get(0);
        assertEquals(new SysPrefs(app()).getTokenNotification(), registro.get("gcmId"));
        servico.onHandleWork(new Intent());
        ShadowLooper.idleMainLooper();
        // Only one RegistraGcm request exists in all: the failed first attempt never reached the
        // server, and the third run sent none.
        assertEquals(1, store.requests("RegistraGcm").size());

        MyFCMListener fcm = Robolectric.setupService(MyFCMListener.class);
        NotificationManager avisos = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with collapse key "mobilav" posts nothing under id 1. One with "clientes"
        // posts the atualizacao_cadastro text, with a content intent that opens
        // SincronizacoesActivity.
        fcm.onMessageReceived(new RemoteMessage.Builder("mobilav@fcm.googleapis.com").setCollapseKey("mobilav").build());
        assertNull(shadowOf(avisos).getNotification(1));
        fcm.onMessageReceived(new RemoteMessage.Builder("mobilav@fcm.googleapis.com").setCollapseKey("clientes").build());
        Notification aviso = shadowOf(avisos).getNotification(1);
        assertEquals(app().getString(R.string.atualizacao_cadastro), shadowOf(aviso).getContentText());
        Intent abre = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(SincronizacoesActivity.class.getName(), abre.getComponent().getClassName());
    }
}
