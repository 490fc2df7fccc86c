/*
 * Runs station mode on a launcher already synced against the StandInServer store, with branch 01
 * paid. Each test taps a launcher tile, which opens a search or branch dialog, and proxima takes
 * the next screen from the started intent. Checks read the local DAOs or, after pause/resume and
 * runSyncService, the server's tables. The tests cover a full delivery behind a seller password, a
 * partial delivery of a rol found by client name, refused searches, and a pickup request that
 * stays pending until the server has the client. busca, digita and escolheData replay input into
 * dialogs.
 */
package br.com.tortavio.view;

import static br.com.tortavio.TestApp.botao;
import static br.com.tortavio.TestApp.ok;
import static br.com.tortavio.TestApp.parametro;
import static br.com.tortavio.TestApp.proxima;
import static br.com.tortavio.TestApp.semChamadas;
import static br.com.tortavio.TestApp.toca;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.dao.lavanderia.DeliveryDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.view.lancamento.CheckoutActivity;
import br.com.tortavio.view.lancamento.ComprovanteActivity;
import br.com.tortavio.view.lancamento.ListaClientesActivity;
import br.com.tortavio.view.lancamento.ListaRolsActivity;
import br.com.tortavio.view.menu.InformacoesActivity;
import br.com.tortavio.view.menu.SincronizacoesActivity;
import standin.StandInServer;

/**
 * Station mode (deliver, partial delivery, a client's rols by name, the searches refused) and
 * a pickup request from the DELIVERY tile. Station stock, cancel and alter: LancamentoTest.
 */
@RunWith(RobolectricTestRunner.class)
public class EstacaoTest {
    /**
     * The synced launcher from setUp; tiles are tapped on it and started intents are read from it.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        StandInServer.store().markPaid("01");
        main = TestApp.startSincronizado();
        // Station mode: the switch of the settings (the first branch, Batel, allows it).
        new SysPrefs(main).setEstacaoNoCelular(true);
        // Pause and resume make the launcher read the station setting again, so the tiles below
        // are the station ones.
        TestApp.launcher.pause().resume();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    /** Taps a tile (2 deliver, 3 partial delivery, 4 delivery request, 6 cancel). */
    private void tile(int tile) {
        toca(main.findViewById(android.R.id.list), tile);
    }

    /** In the tile's search dialog: branch Centro, a rol number or (porCliente) a name, searched. */
    private static void busca(boolean porCliente, String texto) {
        Dialog busca = ShadowDialog.getLatestDialog();
        Spinner filiais = busca.findViewById(R.id.spinnerFilial);
        filiais.setSelection(1); // Batel, Centro
        // Idling the main looper lets the spinner's selection callback run before the radio and
        // the number are set.
        ShadowLooper.idleMainLooper();
        ((RadioButton) busca.findViewById(porCliente ? R.id.radioCliente : R.id.radioRol)).setChecked(true);
        EditText campo = busca.findViewById(R.id.numRol);
        campo.setText(texto);
        // The search is started by the keyboard's search action, not by a button.
        campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Types in the latest AlertDialog's text field (a password) and presses OK. */
    private static void digita(String texto) {
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(texto);
        ok();
    }

    @Test
    public void entregaORolComASenhaDoVendedor() throws Exception {
        // With PEDEVENDEDOR at "s" on branch 01, advancing the checkout asks for a seller's
        // password.
        parametro("01", "PEDEVENDEDOR", "s");
        tile(2);
        busca(false, "4503");
        ListaRolsActivity lista = proxima(main, ListaRolsActivity.class);
        semChamadas();
        ((ListView) lista.findViewById(R.id.lista_rols)).performItemClick(null, 0, 0);
        CheckoutActivity checkout = proxima(lista, CheckoutActivity.class);
        botao(DialogInterface.BUTTON_NEGATIVE); // no advance
        checkout.findViewById(R.id.btnAvancar).performClick();
        digita("9999");
        // A wrong password only shows a toast: the rol is not saved locally, as the next lookup
        // shows.
        assertEquals(main.getString(R.string.senhaInvalida), ShadowToast.getTextOfLatestToast());
        RolDAO rols = new RolDAO(main);
        assertNull(rols.carregar("01", "01", "882", "ROL", "WEB"));
        checkout.findViewById(R.id.btnAvancar).performClick();
        digita("4321"); // JOAO PEREIRA, seller 02
        ok(); // save the rol
        proxima(checkout, ComprovanteActivity.class);
        // After the valid password, the local rol is delivered (position S) and records seller 02.
        Rol rol = rols.carregar("01", "01", "882", "ROL", "WEB");
        rols.close();
        assertEquals("S", rol.getPosicao());
        assertEquals("02", rol.getVendedorEntrega());

        TestApp.launcher.pause().resume();
        // The resume runs first, then runSyncService uploads the delivery. The server's movcab row
        // for rol 4503 then has position S, seller 02 and a delivery date.
        TestApp.runSyncService();
        Map<String, String> cab = StandInServer.store().find("movcab", "NumRol", "4503").get(0);
        assertEquals("S", cab.get("Posicao"));
        assertEquals("02", cab.get("CodVenEnt"));
        assertFalse(cab.get("DatEntRol").isEmpty());
    }

    @Test
    public void entregaParteDoRolDoClienteAchadoPeloNome() throws Exception {
        tile(3);
        busca(true, "fernanda");
        ListaClientesActivity clientes = proxima(main, ListaClientesActivity.class);
        ListView achados = clientes.findViewById(android.R.id.list);
        // The name search finds a single client.
        assertEquals(1, achados.getAdapter().getCount());
        achados.performItemClick(null, 0, 0);
        ListaRolsActivity lista = proxima(clientes, ListaRolsActivity.class);
        semChamadas();
        Map<String, String> pedido = StandInServer.store().requests("PesquisaRolPorCliente").get(0);
        // Searching by client sends that client's code together with the tile's action.
        assertEquals("1003", pedido.get("codigoCliente"));
        assertEquals("EntregarParcialmente", pedido.get("acao"));
        ListView rols = lista.findViewById(R.id.lista_rols);
        assertEquals(2, rols.getAdapter().getCount()); // 4502 and 4503, both in stock
        // Adapter order is not relied on: the index of rol 4503 is chosen from the first item's
        // number.
        int i = ((Rol) rols.getAdapter().getItem(0)).getNumRol() == 4503 ? 0 : 1;
        rols.performItemClick(null, i, i);
        CheckoutActivity checkout = proxima(lista, CheckoutActivity.class);
        botao(DialogInterface.BUTTON_NEGATIVE); // no advance
        // Nothing picked: refused. Then the shirt, the first piece, goes.
        checkout.findViewById(R.id.btnAvancar).performClick();
        assertEquals(main.getString(R.string.msg_nenhum_item_selecionado),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        ok();
        // Touching position 0 ticks the shirt, product 0001, the only piece delivered this time.
        toca(checkout.findViewById(R.id.listItens), 0);
        checkout.findViewById(R.id.btnAvancar).performClick();
        ok(); // save the rol
        proxima(checkout, ComprovanteActivity.class);

        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        List<Map<String, String>> pecas = StandInServer.store().find("cadlocpec", "NumOS", "882");
        // Both pieces of OS 882 stay on the server. Only the shirt moves to S with a delivery
        // date; the pants (0002) keep E.
        assertEquals(2, pecas.size());
        Map<String, String> camisa = StandInServer.store().find("cadlocpec", "NumOS", "882", "CodPro", "0001").get(0);
        assertEquals("S", camisa.get("Situacao"));
        assertFalse(camisa.get("DatEnt").isEmpty());
        assertEquals("E", StandInServer.store().find("cadlocpec", "NumOS", "882", "CodPro", "0002").get(0).get("Situacao"));

        // Delivering the rest: the rol is found again, with only the pants left to deliver.
        tile(2);
        busca(false, "4503");
        lista = proxima(main, ListaRolsActivity.class);
        semChamadas();
        ((ListView) lista.findViewById(R.id.lista_rols)).performItemClick(null, 0, 0);
        // The reopened rol holds only the undelivered piece, so the partial delivery was recorded.
        List<Item> resto = proxima(lista, CheckoutActivity.class).getRol().getItens();
        assertEquals(1, resto.size());
        assertEquals("0002", resto.get(0).getProdutoRaw());
    }

    @Test
    public void buscasQueNaoSeguem() throws Exception {
        // No number: refused, nothing opens.
        tile(2);
        busca(false, "");
        assertEquals(main.getString(R.string.errorRolInserido), ShadowToast.getTextOfLatestToast());
        // A refused search starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Cancel searches only the branches that allow it (NOVOMOBILAV: Batel, not Centro).
        tile(6);
        Spinner filiais = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerFilial);
        // The cancel tile's branch spinner offers only Batel.
        assertEquals(1, filiais.getCount());
        assertEquals("Batel", filiais.getItemAtPosition(0));
        ShadowDialog.getLatestDialog().dismiss();

        // The back end's rol holds a product this device's tables lack: CustomDialog leads to the
        // table download.
        StandInServer.store().find("movitem", "NumOS", "880").get(0).put("CodPro", "0011");
        tile(2);
        busca(false, "4501");
        ListaRolsActivity lista = proxima(main, ListaRolsActivity.class);
        semChamadas();
        ((ListView) lista.findViewById(R.id.lista_rols)).performItemClick(null, 0, 0);
        // Idling lets the dialog opened after the rol loads appear before its title is read.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.titleDialogSincronizar),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        ok();
        // Confirming that dialog starts SincronizacoesActivity from the list screen.
        assertEquals(SincronizacoesActivity.class.getName(),
                shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pedidoDeRetiradaChegaAoServidor() throws Exception {
        tile(4);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Batel
        ListaClientesActivity clientes = proxima(main, ListaClientesActivity.class);
        ListView achados = clientes.findViewById(android.R.id.list);
        // The branch lists five clients before filtering, and typing "gustavo" narrows the list to
        // one.
        assertEquals(5, achados.getAdapter().getCount()); // the branch's clients
        ((EditText) clientes.findViewById(R.id.edtBusca)).setText("gustavo");
        assertEquals(1, achados.getAdapter().getCount());
        achados.performItemClick(null, 0, 0);
        Dialog pedido = ShadowDialog.getLatestDialog();
        Button data = pedido.findViewById(R.id.btnData);
        // The button starts on today's date. Its text is kept to prove that a refused date leaves
        // it unchanged.
        String hoje = data.getText().toString();

        // A past day is refused, a later one taken.
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, -1);
        escolheData(data, dia);
        assertEquals(main.getString(R.string.mensagem_data_retirada),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        ok();
        assertEquals(hoje, data.getText().toString());
        // From yesterday, adding three days gives two days after today, which is accepted.
        dia.add(Calendar.DAY_OF_MONTH, 3);
        escolheData(data, dia);
        // The button shows dd/MM/yy, and the same text later appears in the confirmation and in
        // the sent DatLan.
        String retirada = new SimpleDateFormat("dd/MM/yy").format(dia.getTime());
        assertEquals(retirada, data.getText().toString());
        ((EditText) pedido.findViewById(R.id.edtObservacao)).setText("PORTARIA");

        // A tap only tells to hold; the long press asks the Batel seller's password and saves.
        pedido.findViewById(R.id.btnSalvar).performClick();
        assertEquals(main.getString(R.string.segurar_confirmacao), ShadowToast.getTextOfLatestToast());
        pedido.findViewById(R.id.btnSalvar).performLongClick();
        digita("2222"); // PEDRO ALVES, seller 03
        // After the password, the client list finishes and opens InformacoesActivity with the
        // client, the pickup date and the observation.
        assertTrue(clientes.isFinishing());
        InformacoesActivity info = proxima(clientes, InformacoesActivity.class);
        String texto = ((TextView) info.findViewById(android.R.id.text1)).getText().toString();
        assertTrue(texto, texto.contains("GUSTAVO OLIVEIRA") && texto.contains(retirada + " as ") && texto.contains("PORTARIA"));
        DeliveryDAO deliveries = new DeliveryDAO(main);
        // The request is saved locally as pending until a sync gets it accepted.
        assertEquals(1, deliveries.getPendentesEnvio().size());

        // Refused while the back end lacks the client, so kept; sent again once it has it.
        List<Map<String, String>> cadastro = StandInServer.store().rows("clientes");
        Map<String, String> cliente = StandInServer.store().find("clientes", "codigo", "2002").get(0);
        // Client 2002 is removed from the server's table, so the next sync's single EnviaDelivery
        // is refused and the delivery stays pending.
        cadastro.remove(cliente);
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        assertEquals(1, StandInServer.store().requests("EnviaDelivery").size());
        assertEquals(1, deliveries.getPendentesEnvio().size());
        cadastro.add(cliente);
        TestApp.launcher.pause().resume();
        // With the row restored, the next sync sends the delivery again and the pending list
        // empties.
        TestApp.runSyncService();
        assertTrue(deliveries.getPendentesEnvio().isEmpty());
        deliveries.close();
        Map<String, String> enviado = StandInServer.store().rows("deliveries").get(0);
        assertEquals("02", enviado.get("CodFil"));
        assertEquals("2002", enviado.get("CodCli"));
        assertEquals("1521", enviado.get("SeqRetira"));
        assertEquals(retirada, enviado.get("DatLan"));
        // Seller 03 comes from the password typed, and DatLan carries the chosen day in the
        // button's dd/MM/yy form.
        assertEquals("03", enviado.get("CodVen"));
        assertEquals("PORTARIA", enviado.get("Obs"));
        assertEquals("07", enviado.get("CodAp"));
    }

    /** The date button's picker, set to the day and confirmed. */
    private static void escolheData(Button data, Calendar dia) {
        data.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, as Calendar.MONTH returns, so the values pass
        // through unchanged.
        picker.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback run, so any refusal dialog is showing before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }
}
