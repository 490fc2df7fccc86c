/*
 * Seeds one client, three rols and yesterday's daily-access date, then starts the launcher as
 * Android would. It waits for the device id, the header text and two stored branches, then checks
 * the agenda, the daily clean-up and the pending count. Finally it draws the window into a PNG
 * under target/screenshots, which needs the NATIVE graphics mode so the decor view really paints
 * into the bitmap.
 */
package br.com.tortavio.view;

import static br.com.tortavio.TestApp.app;
import static br.com.tortavio.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Rol;

/** The app starts as Android starts it. Also the README's start command (screenshot). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    /**
     * Builds a rol of origin WEB, generated as NOV, for client 15 on branch 01/01, dated now.
     * Unlike the PC rol below, it gets no rol number and no delivery date.
     */
    private static Rol novoRolWeb(int numOs) {
        Rol rol = new Rol();
        rol.setFilial("01", "01");
        rol.setNumOs(numOs);
        rol.setGerPor("NOV");
        rol.setOrigem("WEB");
        rol.setCliente("15");
        rol.setDataLancamento(new Date());
        return rol;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsAgendaDeviceCodeAndBranches() throws Exception {
        Cliente cliente = new Cliente();
        cliente.setCodigoLoja("01");
        cliente.setCodigoFilial("01");
        cliente.setCodigo("15");
        cliente.setNome("ANA SOUZA");
        cliente.setEndereco("RUA XV DE NOVEMBRO, 200");
        ClienteDAO clientes = new ClienteDAO(app());
        clientes.salvar(cliente);
        clientes.close();
        // This PC rol, with a rol number and a delivery date of today, is the one item the agenda
        // is expected to list.
        Rol rol = new Rol();
        rol.setFilial("01", "01");
        rol.setNumOs(700);
        rol.setNumRol(700);
        rol.setGerPor("ROL");
        rol.setOrigem("PC");
        rol.setCliente("15");
        rol.setDataLancamento(new Date());
        rol.setDataEntrega(new Date());
        RolDAO rols = new RolDAO(app());
        rols.salvar(rol);
        Rol enviado = novoRolWeb(701);
        rols.salvar(enviado);
        enviado.setStatus("I");
        rols.updateStatus(enviado);
        // The third rol keeps its unsent state and is the one the pending count reports.
        rols.salvar(novoRolWeb(702));
        rols.close();
        // yesterday's access: this start is the first of the day
        new SysPrefs(app()).setUltimoAcessoDiario(new java.text.SimpleDateFormat("dd/MM/yyyy")
                .format(new Date(System.currentTimeMillis() - 86400000L)));

        final Activity main = TestApp.startLauncher();
        final SysPrefs prefs = new SysPrefs(main);
        // Each await polls because the device id, the header text and the branches arrive
        // asynchronously after the launcher starts.
        await(() -> !prefs.getDeviceId().isEmpty());
        final TextView codigo = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.codigo);
        await(() -> codigo.getText().toString().equals("07 CENTRO1"));
        await(() -> new FilialDAO(main).listar().size() == 2);

        RecyclerView agenda = main.findViewById(android.R.id.list);
        // Of the three seeded rols, only one appears in the agenda.
        assertEquals(1, agenda.getAdapter().getItemCount());
        // the daily clean-up dropped the sent rol; the one waiting to be sent is counted
        rols = new RolDAO(app());
        // getEnviados is empty because the start counted as the first of the day, given the date
        // set above.
        assertEquals(0, rols.getEnviados().size());
        rols.close();
        assertEquals("1 rol pendente de envio", ((TextView) main.findViewById(R.id.txtRolsPendetes)).getText().toString());

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so this runs after the waits above have
        // let the layout settle.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 has no effect. compress returns false when
            // writing fails, and that fails the test.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
    }
}
