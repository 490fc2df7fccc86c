/*
 * Robolectric tests that run WsAccess with one queued operation and check what comes out of it.
 * One test checks that FilialDL's download lands in the FilialDAO store. The other checks that
 * failures from WsConfigLogin reach the listener's onError. TestApp.setUp prepares the app state
 * before each test, and TestApp.tearDown releases it afterwards.
 */
package br.com.tortavio.ws;

import static br.com.tortavio.TestApp.app;
import static br.com.tortavio.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import br.com.tortavio.TestApp;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.model.Filial;
import br.com.tortavio.ws.cadastros.FilialDL;

@RunWith(RobolectricTestRunner.class)
public class WsAccessTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        // The activity only serves as the Context that WsConfigLogin needs.
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    /**
     * The first test reads the store as soon as this returns, with no await, so it depends on
     * run() having stored the branches by then.
     */
    private void baixarFiliais() {
        WsAccess access = new WsAccess();
        access.addOperation(new FilialDL(app()));
        access.run();
    }

    @Test
    public void filialDLStoresTheStandInBranches() {
        baixarFiliais();
        FilialDAO dao = new FilialDAO(app());
        List<Filial> filiais = dao.listar();
        dao.close();
        // The test expects exactly two branches, in the order that listar() returns them.
        assertEquals(2, filiais.size());
        assertEquals("Batel", filiais.get(0).getNome());
        assertEquals("02", filiais.get(0).getCodigoFilial());
        assertEquals("Rua das Flores, 120", filiais.get(1).getEndereco());
    }

    @Test
    public void soapFaultAndUnreachableServerReachNotifyError() throws Exception {
        final List<Exception> erros = new ArrayList<>();
        // Only onError records anything; the other callbacks are left empty so that only errors
        // are counted.
        WsInformationEvent ouvinte = new WsInformationEvent() {
            public void onTotalItems(int total) {}
            public void onCurrentItem(int item) {}
            public void onStatus(String status) {}
            public void onError(Exception e, boolean isFinal) { erros.add(e); }
            public void onConnecting(Class<?> c) {}
            public <T> void onResult(List<T> lista) {}
        };
        WsAccess access = new WsAccess();
        // A null user with password "x" is expected to make the server answer with a SOAP fault.
        access.addOperation(new WsConfigLogin(activity, null, "x", ouvinte));
        access.run();
        // The test waits for the error rather than checking it at once, because the check is done
        // through await.
        await(() -> erros.size() == 1);
        assertTrue(erros.get(0) instanceof SoapFault);

        int fechada;
        // The socket binds a free port and is closed at once, so that port has nothing listening;
        // the next call is expected to fail to connect through it.
        try (ServerSocket s = new ServerSocket(0)) {
            fechada = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(fechada));
        access = new WsAccess();
        access.addOperation(new WsConfigLogin(activity, "suporte", "x", ouvinte));
        access.run();
        await(() -> erros.size() == 2);
        assertTrue(erros.get(1) instanceof IOException);
        // SoapFault extends IOException, so this assertion is what separates a connection error
        // from a fault reply.
        assertFalse(erros.get(1) instanceof SoapFault);
    }
}
