/*
 * Starts the launcher, runs the background sync against the StandInServer store, and checks what
 * the sync leaves on the device. The first test compares every client row the store serves with
 * what ClienteDAO loads. It also checks the date sent in the request, the saved download date and
 * the notification text. The second test checks that the new-version button follows the server's
 * version setting against the installed versionCode. Every test relies on TestApp.setUp running
 * before it and TestApp.tearDown after it.
 */
package br.com.tortavio.sync;

import static br.com.tortavio.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Map;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import standin.StandInServer;

/** The background sync service that the launcher starts: client download, version banner. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test so every test starts from the same TestApp state, which tearDown
        // undoes afterwards.
        TestApp.setUp();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    @Test
    public void baixaOsClientesDoServidorEAvisa() throws Exception {
        Activity main = TestApp.startLauncher();
        TestApp.runSyncService();

        // Every served row is checked. A deactivated row ("S") must leave no local client, yet
        // carregar still returns a Cliente object whose code is null, as the assertNull on
        // getCodigo shows.
        for (Map<String, String> r : StandInServer.store().rows("clientes")) {
            Cliente c = new ClienteDAO(main).carregar(r.get("codigoLoja"), r.get("codigoFilial"), r.get("codigo"));
            if (r.get("desativado").equals("S")) {
                assertNull(c.getCodigo());
            } else {
                assertEquals(r.get("descricao"), c.getNome());
                assertEquals(r.get("cpfcnpj"), c.getCpfcnpj());
                // Price tables are compared as JSON text, so the stored list must serialize
                // through Gson to exactly the server's string, order included.
                assertEquals(r.get("tabelasPreco"), new Gson().toJson(c.getTabelasPreco()));
            }
        }
        // The first pass asks from the default date and keeps the date the server answered.
        assertTrue(StandInServer.store().requests("DownloadClientesJson").get(0).get("lastSyncDate").startsWith("1900-"));
        // The saved date must begin with today's ISO date, so it is the date of this run and not
        // the 1900 default that was sent.
        assertTrue(new SysPrefs(main).getLastClienteDownloadDate().startsWith(LocalDate.now().toString()));
        Notification aviso = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The text is the count of all client rows, deactivated ones included, then one space,
        // then the resource string.
        assertEquals(StandInServer.store().rows("clientes").size() + " " + main.getString(R.string.clientes_cadastrados_atualizados), shadowOf(aviso).getContentText());
    }

    @Test
    public void botaoNovaVersaoSoQuandoAVersaoDoServidorEMaisNova() throws Exception {
        Activity main = TestApp.startLauncher();
        View novaVersao = main.findViewById(R.id.btnNovaVersao);
        assertEquals(View.GONE, novaVersao.getVisibility());

        TestApp.runSyncService();
        // The version setting must be a plain integer string, or parseInt throws before any check.
        int servidor = Integer.parseInt(StandInServer.store().setting("versaoAtual"));
        assertEquals(servidor, new SysPrefs(main).getUltimaVersao());
        // The button is checked only after pause and resume, so the launcher decides its
        // visibility on resume, not when the sync ends.
        TestApp.launcher.pause().resume();
        assertEquals(View.VISIBLE, novaVersao.getVisibility());

        // The user installs the new version.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = servidor;
        // With the installed versionCode now equal to the server's, the button hides: it shows
        // only while the server's version is newer.
        TestApp.launcher.pause().resume();
        assertEquals(View.GONE, novaVersao.getVisibility());
    }
}
