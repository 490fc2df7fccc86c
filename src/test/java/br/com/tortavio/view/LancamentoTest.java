/*
 * Drives the launch flows end to end under Robolectric against the StandInServer store. Each test
 * clicks through the launcher, the launch wizard (LancamentoActivity), the checkout and the
 * screens they start. It then checks the rol saved in SQLite through RolDAO or PacotesDAO and,
 * after TestApp.runSyncService, the rows the server store holds. Screens started for a result do
 * not hand it back here, so each test passes the result to the caller with
 * shadowOf(...).receiveResult before going on. The private helpers start from the launcher kept in
 * main and build the shared paths: station search, client card, express pickup, paying several
 * rols and reaching the price tables.
 */
package br.com.tortavio.view;

import static br.com.tortavio.TestApp.await;
import static br.com.tortavio.TestApp.botao;
import static br.com.tortavio.TestApp.escolhe;
import static br.com.tortavio.TestApp.filial;
import static br.com.tortavio.TestApp.ok;
import static br.com.tortavio.TestApp.parametro;
import static br.com.tortavio.TestApp.proxima;
import static br.com.tortavio.TestApp.semChamadas;
import static br.com.tortavio.TestApp.toca;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.assinatura.AssinaturaActivity;
import br.com.tortavio.dao.lavanderia.PacotesDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Local;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.Pacote;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.view.lancamento.CheckoutActivity;
import br.com.tortavio.view.lancamento.ComprovanteActivity;
import br.com.tortavio.view.lancamento.FormaPagamentoActivity;
import br.com.tortavio.view.lancamento.LancamentoActivity;
import br.com.tortavio.view.lancamento.ListaClientesActivity;
import br.com.tortavio.view.lancamento.ListaRolsActivity;
import br.com.tortavio.view.lancamento.LocalSearchActivity;
import br.com.tortavio.view.lancamento.PagaVariosActivity;
import br.com.tortavio.view.lancamento.PrevisaoTicketActivity;
import br.com.tortavio.view.menu.InformacoesActivity;
import br.com.tortavio.view.pacote.ListaPacotesActivity;
import standin.StandInServer;

/**
 * Take in a rol through the wizard and the checkout, the sync service sends it, express
 * pickup, storage location, signature, pay several rols, a client's open rols,
 * buy a package and launch against it. Each starts after a sync of tables and clients.
 */
@RunWith(RobolectricTestRunner.class)
public class LancamentoTest {
    /**
     * The launcher opened in setUp; every flow starts from its views, and the DAOs use it as their
     * context.
     */
    private Activity main;

    /**
     * Each test starts from a reset app, store 01 passed to markPaid in the server store, and a
     * launcher returned by startSincronizado.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        StandInServer.store().markPaid("01");
        main = TestApp.startSincronizado();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    /**
     * Fills an EditText of a dialog by view id; the cast throws ClassCastException if the id names
     * another kind of view.
     */
    private static void texto(Dialog dialogo, int id, String texto) {
        ((EditText) dialogo.findViewById(id)).setText(texto);
    }

    /** Station mode on, a tile (1 stock, 6 cancel, 7 alter), the branch's rol number searched: the rols found. */
    private ListaRolsActivity estacao(int tile, String filial, String numRol) throws Exception {
        // The store parameter and the device setting are both turned on, then the launcher is
        // paused and resumed before its tile list is touched.
        parametro("01", "HABILITAESTACAO", "s");
        new SysPrefs(main).setEstacaoNoCelular(true);
        TestApp.launcher.pause().resume();
        // The tile index picks the station action; the tests use 1 to stock, 6 to cancel and 7 to
        // alter.
        toca(main.findViewById(android.R.id.list), tile);
        // The tile opens the search as the latest dialog; the branch is picked in its spinner and
        // the rol number typed before the search fires.
        Dialog busca = ShadowDialog.getLatestDialog();
        filial(busca.findViewById(R.id.spinnerFilial), filial);
        texto(busca, R.id.numRol, numRol);
        ((EditText) busca.findViewById(R.id.numRol)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListaRolsActivity lista = proxima(main, ListaRolsActivity.class);
        semChamadas();
        return lista;
    }

    /**
     * Builds a three-item rol for store 01's Centro branch, then discounts it, pays part with the
     * client's credit, saves, sends and finds it again. The items are a shirt priced by its
     * details with quantity 2 and a note, clothes by weight (3.5) and a rug measured 2 by 1.5.
     */
    @Test
    public void lancaRolPeloAssistenteGravaEEnviaAoServidor() throws Exception {
        parametro("01", "PEDEIDENTIFAUTO", "s");
        parametro("01", "DESCDOM", "n"); // EXPRESSO is offered on any weekday
        // The stand-in hands out today's tapes of the branch.
        Map<String, String> fita = StandInServer.store().find("fitas", "CodLoja", "01", "CodFilial", "01",
                "IntDiaSemana", String.valueOf(LocalDate.now().getDayOfWeek().getValue() % 7 + 1)).get(0);
        // The tape row was matched on IntDiaSemana, where getValue() % 7 + 1 turns Monday (1) into
        // 2 and Sunday (7) into 1. Item identifications are the first three letters of its
        // DescricaoSemana plus a dash and a number.
        String prefixo = fita.get("DescricaoSemana").substring(0, 3) + "-";
        // The three items are expected to continue from Atual, getting atual + 1, atual + 2 and
        // atual + 3 in launch order.
        int atual = Integer.parseInt(fita.get("Atual"));
        main.findViewById(R.id.btn_novo).performClick();
        LancamentoActivity lanc = proxima(main, LancamentoActivity.class);
        // The first two picks set branch and client; the next three are header choices, with
        // EXPRESSO offered only because DESCDOM is off.
        escolhe(lanc, "Centro");
        escolhe(lanc, "MARIANA COSTA");
        escolhe(lanc, "BALCAO CENTRO");
        escolhe(lanc, "EXPRESSO");
        escolhe(lanc, "BALCAO");
        // A shirt with every detail step of the branch.
        escolhe(lanc, "ROUPAS");
        escolhe(lanc, "CAMISA SOCIAL");
        escolhe(lanc, "SEDA");
        escolhe(lanc, "URGENTE");
        escolhe(lanc, "AZUL");
        // button2 moves on from a step once its picks are made; the shirt passes three such steps
        // before its quantity and note dialogs.
        lanc.findViewById(android.R.id.button2).performClick();
        escolhe(lanc, "ALGODAO");
        escolhe(lanc, "HERING");
        escolhe(lanc, "MANCHA");
        lanc.findViewById(android.R.id.button2).performClick();
        escolhe(lanc, "ENGOMAR");
        lanc.findViewById(android.R.id.button2).performClick();
        // Quantity 2 is typed and confirmed with ok; the note dialog that follows gets GOLA PUIDA.
        texto(ShadowDialog.getLatestDialog(), R.id.edtQuantidade, "2");
        ok();
        texto(ShadowDialog.getLatestDialog(), R.id.edtTextoCustom, "GOLA PUIDA");
        ok();
        // Clothes by weight: only the price factor of the detail steps, the weight in the quantity dialog.
        escolhe(lanc, "ROUPAS");
        escolhe(lanc, "ROUPA POR QUILO");
        escolhe(lanc, "EXPRESS 24H");
        // For clothes by weight, the quantity dialog takes 3.5 in edtPeso1; the second ok passes
        // the note dialog empty.
        texto(ShadowDialog.getLatestDialog(), R.id.edtPeso1, "3.5");
        ok();
        ok();
        // A rug by its two sides.
        escolhe(lanc, "TAPETES");
        escolhe(lanc, "TAPETE");
        escolhe(lanc, "COURO");
        escolhe(lanc, "EXPRESS 24H");
        escolhe(lanc, "PRETO");
        lanc.findViewById(android.R.id.button2).performClick();
        escolhe(lanc, "LINHO");
        escolhe(lanc, "ZARA");
        escolhe(lanc, "RASGADO");
        lanc.findViewById(android.R.id.button2).performClick();
        escolhe(lanc, "IMPERMEABILIZAR");
        lanc.findViewById(android.R.id.button2).performClick();
        // The rug's dialog takes its two sides, and 2 × 1.5 = 3.0 is the weight later checked on
        // the item.
        Dialog quantidade = ShadowDialog.getLatestDialog();
        texto(quantidade, R.id.edtPeso1, "2");
        texto(quantidade, R.id.edtPeso2, "1.5");
        ok();
        ok();

        // Where the branch takes its tables from the cloud and enables credit, the checkout offers
        // the client's open credit.
        parametro("01", "BAIXARTABNUVEM", "s");
        parametro("01", "HABILITACREDITO", "s");
        TestApp.conecta();
        // button3 closes the item list and opens the checkout.
        lanc.findViewById(android.R.id.button3).performClick();
        CheckoutActivity checkout = proxima(lanc, CheckoutActivity.class);
        semChamadas();
        ((TabLayout) checkout.findViewById(R.id.tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        checkout.findViewById(R.id.btnDesconto).performClick();
        Dialog desconto = ShadowDialog.getLatestDialog();
        ((Switch) desconto.findViewById(R.id.switch_desconto)).setChecked(true);
        texto(desconto, R.id.edtValor, "10");
        desconto.findViewById(R.id.btnConfirmar).performClick();
        checkout.findViewById(R.id.btnPagamento).performClick();
        ok(); // use the client's credit
        FormaPagamentoActivity pagamento = proxima(checkout, FormaPagamentoActivity.class);
        // The first listed form of payment is picked, and its result is handed back to the
        // checkout by hand.
        ListView formas = pagamento.findViewById(android.R.id.list);
        formas.performItemClick(null, 0, 0);
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(pagamento).getResultCode(), shadowOf(pagamento).getResultIntent());

        checkout.findViewById(R.id.btnAvancar).performClick();
        ok(); // save the rol
        semChamadas();
        ComprovanteActivity comprovante = proxima(checkout, ComprovanteActivity.class);
        // Entry 3 of the receipt list opens the ticket preview.
        toca(comprovante.findViewById(android.R.id.list), 3);
        PrevisaoTicketActivity previa = proxima(comprovante, PrevisaoTicketActivity.class);
        String ticket = ((TextView) previa.findViewById(android.R.id.text1)).getText().toString();
        // Subtotal is 57,60 + 79,38 + 187,20 = 324,18 over four pieces. Total is 324,18 − 32,42 =
        // 291,76, and the balance is 291,76 − 20,00 credit = 271,76.
        assertTrue(ticket, ticket.contains("Subtotal(4):           R$ 324,18") && ticket.contains("(-) Desconto:           R$ 32,42")
                && ticket.contains("(=) Total:             R$ 291,76") && ticket.contains("(=) Saldo:             R$ 271,76"));

        // The rol in SQLite: items priced by their details, the discount, the credit paid, the tapes.
        RolDAO rols = new RolDAO(main);
        // The rol is loaded by store 01, branch 01 and OS 1521, with the same two trailing keys
        // the other tests pass.
        Rol rol = rols.carregar("01", "01", "1521", "NOV", "WEB");
        assertEquals(324.18, rol.getValorTotal(), 0.001);
        // The rol keeps the discount as entered (10), not the computed 32,42.
        assertEquals(10, rol.getDescontoRol(), 0);
        // Expected final prices follow launch order; the identifications follow the same order.
        double[] precos = {57.6, 79.38, 187.2};
        for (int i = 0; i < 3; i++) {
            Item item = rol.getItens().get(i);
            assertEquals(precos[i], item.getPrecoFinal(), 0.001);
            assertEquals(prefixo + (atual + 1 + i), item.getIdentificacao());
        }
        assertEquals("GOLA PUIDA", rol.getItens().get(0).getObservacao());
        // Index 2 is the rug, whose sides 2 and 1.5 give the stored weight 3.0.
        assertEquals(3.0, rol.getItens().get(2).getPeso(), 0.001);
        // The credit used at checkout is the first installment of the advance note: 20, marked A.
        NotComp credito = rol.getNotaAdiantamento(main).getParcelas().get(0);
        assertEquals(20, credito.getValor(), 0.001);
        assertEquals("A", credito.getCredito());
        // The wizard asked the server for 3 tapes, one per item.
        assertEquals("3", StandInServer.store().requests("RequisitaFitasPorDiasSemana").get(0).get("quantidadeFitas"));

        // Back on the launcher the sync service sends it; the stand-in numbers and keeps it.
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        assertEquals("I", rols.carregar("01", "01", "1521", "NOV", "WEB").getStatus());
        rols.close();
        // The server header is found by CodAp 07 and OS 1521; its values use a comma as decimal
        // separator, hence the replace before parsing.
        Map<String, String> cab = StandInServer.store().find("movcab", "CodAp", "07", "NumOS", "1521").get(0);
        assertEquals(324.18, Double.parseDouble(cab.get("ValTot").replace(',', '.')), 0.001);
        assertEquals("1001", cab.get("CodCli"));
        assertEquals(3, StandInServer.store().find("movitem", "CodAp", "07", "NumOS", "1521").size());
        assertEquals("A", StandInServer.store().find("notcomp", "CodAp", "07", "NumOS", "1521").get(0).get("Credito"));

        // A later search by its rol number finds it with its items (station mode, stock tile).
        ListView achados = estacao(1, "Centro", cab.get("NumRol")).findViewById(R.id.lista_rols);
        assertEquals(1, achados.getAdapter().getCount());
        assertEquals(3, ((Rol) achados.getAdapter().getItem(0)).getItens().size());
    }

    /**
     * With cloud tables on, a launch in Batel up to the comforter item must open its detail steps
     * at the colour step.
     */
    @Test
    public void lancamentoEmBatelPedeAsEtapasQueOGrupoDaNuvemPede() throws Exception {
        // The store takes its tables from the cloud: one sync brings that parameter, the next the cloud tables.
        for (Map<String, String> p : StandInServer.store().find("parametros", "CodLoja", "01", "Campo", "BAIXARTABNUVEM")) {
            p.put("Conteudo", "s");
        }
        TestApp.sincronizar(main);
        TestApp.sincronizar(main);
        parametro("02", "DESCDOM", "n"); // SABADO is offered on any weekday
        main.findViewById(R.id.btn_novo).performClick();
        LancamentoActivity lanc = proxima(main, LancamentoActivity.class);
        escolhe(lanc, "Batel");
        escolhe(lanc, "CAMILA FERREIRA");
        semChamadas();
        // After the client, the picks run through the header choices and the item; the list title
        // then names the first detail step.
        for (String passo : new String[]{"BALCAO BATEL", "SABADO", "BALCAO", "CAMA E BANHO", "EDREDOM CASAL"}) {
            escolhe(lanc, passo);
        }
        // Its group asks colours, characteristics and defects, not the fabric nor the price factor.
        assertEquals(main.getString(R.string.cor), ((TextView) lanc.findViewById(android.R.id.title)).getText().toString());
    }

    @Test
    public void guardaORolNumLocalLivreEscolhidoNasOpcoes() throws Exception {
        // Rol 4501 of the back end waits to be stocked; location A01 holds rol 4502.
        ListaRolsActivity lista = estacao(1, "Centro", "4501");
        ((ListView) lista.findViewById(R.id.lista_rols)).performItemClick(null, 0, 0);
        CheckoutActivity checkout = proxima(lista, CheckoutActivity.class);
        // Opening a back-end rol in the checkout first asks about an advance; the negative button
        // skips it.
        assertEquals("Deseja informar o adiantamento?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        botao(DialogInterface.BUTTON_NEGATIVE); // not now
        ((TabLayout) checkout.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        toca(checkout.findViewById(R.id.listBotoes), 1); // after the delivery time
        LocalSearchActivity busca = proxima(checkout, LocalSearchActivity.class);
        semChamadas();
        ListView livres = busca.findViewById(R.id.list_locais);
        // Only free locations are listed, in code order: A02 and B01.
        assertEquals(2, livres.getAdapter().getCount());
        assertEquals("A02", ((Local) livres.getAdapter().getItem(0)).getCodigo());
        assertEquals("B01", ((Local) livres.getAdapter().getItem(1)).getCodigo());
        // Position 1 picks B01; the search screen's result is then handed to the checkout by hand.
        livres.performItemClick(null, 1, 1);
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(busca).getResultCode(), shadowOf(busca).getResultIntent());
        checkout.findViewById(R.id.btnAvancar).performClick();
        ok(); // save the rol
        proxima(checkout, ComprovanteActivity.class);

        RolDAO rols = new RolDAO(main);
        // On the device the rol is stored under OS 880, not under its rol number 4501.
        Rol rol = rols.carregar("01", "01", "880", "NOV", "WEB");
        rols.close();
        assertEquals("B01", rol.getCodLoc());
        // The chosen location comes with position E on the rol.
        assertEquals("E", rol.getPosicao());
        // Sent back, the back end's rol is stocked there.
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        // The server header is looked up by rol number, and the send wrote both fields back to it.
        Map<String, String> cab = StandInServer.store().find("movcab", "NumRol", "4501").get(0);
        assertEquals("B01", cab.get("CodLoc"));
        assertEquals("E", cab.get("Posicao"));
    }

    /** From the wizard's client list, the client's card (info icon): one of its buttons pressed. */
    private LancamentoActivity cartao(String filial, String cliente, int botao) {
        // The branch is picked first, so the list holds that branch's clients.
        main.findViewById(R.id.btn_novo).performClick();
        LancamentoActivity lanc = proxima(main, LancamentoActivity.class);
        escolhe(lanc, filial);
        ListView clientes = lanc.findViewById(android.R.id.list);
        // The row whose description equals the name is built with getView and its info icon
        // clicked. The card is then looked up by the tag "dialog", so the name must be in the
        // list.
        for (int i = 0; i < clientes.getAdapter().getCount(); i++) {
            if (((AbstractModel) clientes.getAdapter().getItem(i)).getDescricao().equals(cliente)) {
                clientes.getAdapter().getView(i, null, clientes).findViewById(R.id.btn_info).performClick();
            }
        }
        // Idling runs the fragment transaction that shows the card before the lookup.
        ShadowLooper.idleMainLooper();
        DialogFragment cartao = (DialogFragment) lanc.getSupportFragmentManager().findFragmentByTag("dialog");
        cartao.getView().findViewById(botao).performClick();
        return lanc;
    }

    /** The client's card and its express button. */
    private CheckoutActivity expresso(String filial, String cliente) {
        LancamentoActivity lanc = cartao(filial, cliente, R.id.btnLanExpress);
        // The express button finishes the wizard and opens the checkout directly.
        assertTrue(lanc.isFinishing());
        return proxima(lanc, CheckoutActivity.class);
    }

    /**
     * An express pickup from the client card is saved with no items and waits to be sent.
     */
    @Test
    public void cartaoDoClienteGravaRetiradaExpressaSemItens() throws Exception {
        CheckoutActivity checkout = expresso("Centro", "RICARDO ALMEIDA");
        assertEquals(2, ((TabLayout) checkout.findViewById(R.id.tabs)).getTabCount()); // express, options
        // The checkout shows OS 1521, the number the rol is loaded by afterwards.
        assertEquals("Nº 1521", ((TextView) checkout.findViewById(R.id.txtNumOs)).getText().toString());
        checkout.findViewById(R.id.btnAvancar).performClick();
        ok(); // save the rol
        proxima(checkout, ComprovanteActivity.class);

        RolDAO rols = new RolDAO(main);
        Rol rol = rols.carregar("01", "01", "1521", "NOV", "WEB");
        assertEquals("1002", rol.getClienteRaw());
        assertTrue(rol.getItens().isEmpty());
        // The rol stays in the pending list until a sync sends it.
        assertEquals(1, rols.getPendentesEnvio().size());
        rols.close();
    }

    @Test
    public void rolRecusadoPeloServidorEConferidoEVoltaParaOEnvio() throws Exception {
        expresso("Centro", "RICARDO ALMEIDA").findViewById(R.id.btnAvancar).performClick();
        ok(); // save the rol
        // The back end no longer has the client: it refuses the rol, which the same pass then
        // checks (ConfereRol) and, not found there, puts back to be sent.
        List<Map<String, String>> clientes = StandInServer.store().rows("clientes");
        // The client row is removed from the list returned by rows and later added back to the
        // same list, so the second send finds the client again.
        Map<String, String> cliente = StandInServer.store().find("clientes", "codigo", "1002").get(0);
        clientes.remove(cliente);
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        // The refusal leads to one ConfereRol call with codAp 07 and numOs 1521.
        Map<String, String> conferido = StandInServer.store().requests("ConfereRol").get(0);
        assertEquals("07", conferido.get("codAp"));
        assertEquals("1521", conferido.get("numOs"));
        RolDAO rols = new RolDAO(main);
        // An empty status means the rol waits again, and the server keeps no header for it.
        assertEquals("", rols.carregar("01", "01", "1521", "NOV", "WEB").getStatus());
        assertTrue(StandInServer.store().find("movcab", "NumOS", "1521").isEmpty());

        clientes.add(cliente);
        TestApp.launcher.pause().resume();
        // After resume, the launcher counts the rol as pending.
        assertEquals("1 rol pendente de envio", ((TextView) main.findViewById(R.id.txtRolsPendetes)).getText().toString());
        TestApp.runSyncService();
        assertEquals("I", rols.carregar("01", "01", "1521", "NOV", "WEB").getStatus());
        rols.close();
        // On the second pass the header arrives with client 1002.
        assertEquals("1002", StandInServer.store().find("movcab", "NumOS", "1521").get(0).get("CodCli"));
    }

    /** Dark pixels of the view as drawn. */
    private static int tracos(View v) {
        // Needs a laid-out view, because createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return escuros(b);
    }

    /**
     * Scans every pixel; the count is 0 for a blank board, which the eraser check relies on.
     */
    private static int escuros(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // A pixel counts as dark when its red channel is below 80 and its alpha is above
                // 0, so transparent and light pixels are skipped.
                n += Color.red(b.getPixel(x, y)) < 80 && Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Feeds one stroke: down at (20, y), 17 moves for x = 30 to 190 in steps of 10 that drift by
     * x/4 (y + 25 at x = 100), then up at (200, y).
     */
    private static void risca(View v, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x < 200; x += 10) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + x / 4f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, y, 0));
    }

    /**
     * NATIVE graphics mode lets the views draw real pixels, which tracos and the JPEG check count.
     * The signature is drawn in the checkout options, stored with the rol, and uploaded by the
     * sync service.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void assinaturaDasOpcoesFicaNoRolESobeComEle() throws Exception {
        parametro("02", "PEDEASSINATURA", "n"); // signed in the options, not asked again on saving
        // Write-storage permission is granted to the app before the signature screen opens.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckoutActivity checkout = expresso("Batel", "CAMILA FERREIRA");
        ((TabLayout) checkout.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        // Entry 0 of the options tab opens the signature screen.
        toca(checkout.findViewById(R.id.listBotoes), 0);
        AssinaturaActivity tela = proxima(checkout, AssinaturaActivity.class);
        View quadro = tela.findViewById(R.id.signature);
        risca(quadro, 40);
        assertTrue(tracos(quadro) > 0);
        // The eraser asks for confirmation with ok, after which the board has no dark pixel.
        tela.findViewById(R.id.btneraser).performClick();
        ok();
        assertEquals(0, tracos(quadro));
        risca(quadro, 60);
        // Only the second stroke is saved; the confirmed save finishes the screen.
        tela.findViewById(R.id.btnsave).performClick();
        ok();
        assertTrue(tela.isFinishing());
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());

        checkout.findViewById(R.id.btnAvancar).performClick();
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("1111"); // the seller's password
        ok();
        ok(); // save the rol
        proxima(checkout, ComprovanteActivity.class);
        RolDAO rols = new RolDAO(main);
        Rol rol = rols.carregar("01", "02", "1521", "NOV", "WEB");
        rols.close();
        // The file named by the rol's device path is read back, and its decoded JPEG must hold
        // dark pixels.
        File assinatura = new File(rol.getCaminhoDevice());
        byte[] jpeg = Files.readAllBytes(assinatura.toPath());
        assertTrue(escuros(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)) > 0);
        // The cloud path is Assinatura, store 01 and branch 02, then the file name without .jpeg.
        assertEquals("Assinatura/01/02/" + assinatura.getName().replace(".jpeg", ""), rol.getCaminhoAWS());

        // The sync service uploads the file with the rol.
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        // The upload is polled with await until a row with key 01/02/Assinaturas plus the file
        // name appears.
        await(() -> !StandInServer.store().find("arquivos", "key", "01/02/Assinaturas/" + assinatura.getName()).isEmpty());
        Map<String, String> enviado = StandInServer.store().find("arquivos", "key", "01/02/Assinaturas/" + assinatura.getName()).get(0);
        assertEquals("mobilav", enviado.get("bucket"));
        // The stored content is Base64 and must decode to the exact bytes of the local file.
        assertTrue(Arrays.equals(jpeg, Base64.getDecoder().decode(enviado.get("conteudo"))));
        assertEquals(rol.getCaminhoDevice(), StandInServer.store().find("movcab", "CodFil", "02", "NumOS", "1521").get(0).get("CaminhoDevice"));
    }

    @Test
    public void rolDeOutroAparelhoCanceladoNaEstacaoChegaCanceladoAoServidor() throws Exception {
        // The header map is fetched before the flow and read again after the sync, so the checks
        // see the row as the sync left it.
        Map<String, String> cab = StandInServer.store().find("movcab", "NumRol", "7130").get(0); // device 03's, OS 900, stocked
        ListaRolsActivity lista = estacao(6, "Batel", "7130");
        ((ListView) lista.findViewById(R.id.lista_rols)).performItemClick(null, 0, 0);
        // Cancelling takes a confirmation, the seller's password and a reason, in that order.
        ok(); // cancel it
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("1111"); // the seller's password
        ok();
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("DESISTIU");
        ok();
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        assertEquals("C", cab.get("SitRol"));
        assertEquals("S", cab.get("Cancelado"));
        assertEquals("DESISTIU", cab.get("MotivoCanc"));
        RolDAO rols = new RolDAO(main);
        assertEquals(null, rols.carregar("01", "02", "900", "NOV", "WEB")); // sent, so dropped on the device
        rols.close();
    }

    @Test
    public void rolDeOutroAparelhoAlteradoNaEstacaoLevaOsItensNovosAoServidor() throws Exception {
        ListaRolsActivity lista = estacao(7, "Batel", "7130"); // device 03's: 2 shirts and pants, 45,30, stocked in C01
        ((ListView) lista.findViewById(R.id.lista_rols)).performItemClick(null, 0, 0);
        LancamentoActivity lanc = proxima(lista, LancamentoActivity.class);
        escolhe(lanc, "CAMISA SOCIAL");
        escolhe(lanc, "URGENTE");
        escolhe(lanc, "BEGE");
        lanc.findViewById(android.R.id.button2).performClick();
        escolhe(lanc, "LA");
        escolhe(lanc, "MANCHA");
        lanc.findViewById(android.R.id.button2).performClick();
        escolhe(lanc, "ENGOMAR");
        lanc.findViewById(android.R.id.button2).performClick();
        ok(); // one
        ok(); // no note
        lanc.findViewById(android.R.id.button3).performClick();
        CheckoutActivity checkout = proxima(lanc, CheckoutActivity.class);
        checkout.findViewById(R.id.btnAvancar).performClick();
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("1111"); // the seller's password
        ok();
        ok(); // save the change
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        List<Map<String, String>> itens = StandInServer.store().find("movitem", "CodAp", "03", "NumOS", "900");
        // Three item rows arrive for OS 900; with TotPecas 4, one of them carries two pieces.
        assertEquals(3, itens.size());
        double soma = 0;
        // PreFinal uses a comma separator, and the sum is compared with the header's ValTot.
        for (Map<String, String> item : itens) {
            soma += Double.parseDouble(item.get("PreFinal").replace(',', '.'));
        }
        // Its header adds up its items now; nothing was paid, so all of it is open.
        Map<String, String> cab = StandInServer.store().find("movcab", "NumRol", "7130").get(0);
        assertEquals(soma, Double.parseDouble(cab.get("ValTot").replace(',', '.')), 0.001);
        assertEquals("A 4 " + cab.get("ValTot"), cab.get("SitRol") + " " + cab.get("TotPecas") + " " + cab.get("Saldo"));
        // The cadlocpec row for product 0002 keeps location C01.
        assertEquals("C01", StandInServer.store().find("cadlocpec", "NumOS", "900", "CodPro", "0002").get(0).get("CodLoc"));
    }

    @Test
    public void pendenciasDoClienteListamSeusRolsEmAbertoNoServidorComOTotal() throws Exception {
        // The card's pendencies button opens the client's open rols as the server lists them.
        LancamentoActivity lanc = cartao("Batel", "GUSTAVO OLIVEIRA", R.id.btn_action_pendencias);
        semChamadas();
        InformacoesActivity pendencias = proxima(lanc, InformacoesActivity.class);
        // The total adds the open balances, 44,90 + 30,91 = 75,81, and leaves the cancelled rol
        // out.
        String texto = ((TextView) pendencias.findViewById(android.R.id.text1)).getText().toString();
        // Rol 7113 of the client is cancelled; 7112 was paid in part, after a 10% discount.
        assertTrue(texto, texto.contains("7111   R$ 44,90      P   R$ 44,90\n7112   R$ 80,91      E   R$ 30,91\n---")
                && texto.contains("Total                    R$ 75,81") && !texto.contains("7113"));
    }

    /**
     * The client's card, "pagar varios": of its two open rols on the back end, the one at the
     * position paid with these values (cash, then pix) and saved with the seller's password.
     */
    private PagaVariosActivity pagarVarios(int rol, String... valores) throws Exception {
        // The card's payment button opens the several-rols screen, which must list the client's
        // two open rols.
        PagaVariosActivity pagar = proxima(cartao("Batel", "GUSTAVO OLIVEIRA", R.id.btnPagamento), PagaVariosActivity.class);
        semChamadas();
        RecyclerView rols = pagar.findViewById(R.id.lstRols);
        assertEquals(2, rols.getAdapter().getItemCount());
        toca(rols, rol);
        ShadowLooper.idleMainLooper(); // the payment fragment, which opens the payment screen at once
        // The first value is paid in cash on the first payment screen. Each further value needs
        // btnAdicionar to open another screen, paid by pix. Every result is handed back by hand.
        for (int i = 0; i < valores.length; i++) {
            if (i > 0) {
                pagar.findViewById(R.id.btnAdicionar).performClick();
            }
            FormaPagamentoActivity pagamento = proxima(pagar, FormaPagamentoActivity.class);
            ((EditText) pagamento.findViewById(R.id.edtValor)).setText(valores[i]);
            escolhe(pagamento, i == 0 ? "DINHEIRO" : "PIX");
            shadowOf(pagar).receiveResult(shadowOf(pagar).getNextStartedActivityForResult().intent,
                    shadowOf(pagamento).getResultCode(), shadowOf(pagamento).getResultIntent());
        }
        Button salvar = pagar.findViewById(R.id.btnAdicionar);
        assertEquals(main.getString(R.string.salvar), salvar.getText().toString()); // nothing left to pay
        salvar.performClick();
        // The save is confirmed, then the password dialog gets 2222 and is confirmed.
        ok();
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("2222"); // the seller's password
        ok();
        return pagar;
    }

    @Test
    public void rolsPagosJuntosChegamAoServidorComSeusPagamentos() throws Exception {
        parametro("02", "PAGVARIOS", "s"); // the branch lets pay several rols together
        // Rol 0 is paid 20 in cash plus 24,90 by pix, 44,90 in all, and the receipt is declined.
        pagarVarios(0, "20", "24.90");
        botao(DialogInterface.BUTTON_NEGATIVE); // no receipt
        PagaVariosActivity pagar = pagarVarios(1, "30.91"); // 7111 is still open on the back end: not sent yet
        ok(); // the receipt
        ComprovanteActivity comprovante = proxima(pagar, ComprovanteActivity.class);
        toca(comprovante.findViewById(android.R.id.list), 3);
        String ticket = ((TextView) proxima(comprovante, PrevisaoTicketActivity.class).findViewById(android.R.id.text1)).getText().toString();
        // The ticket lists the rol paid in this pass and its cash amount.
        assertTrue(ticket, ticket.contains("7112                    R$ 30.91") && ticket.contains("(-) Dinheiro            R$ 30,91"));

        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        // Each entry is a rol number followed by its installment values as the server stores them;
        // the installment count is length − 1.
        String[][] pagos = {{"7111", "20,0", "24,9"}, {"7112", "30,91"}};
        for (String[] pago : pagos) {
            Map<String, String> cab = StandInServer.store().find("movcab", "NumRol", pago[0]).get(0);
            assertEquals("0,0", cab.get("Saldo"));
            // Both notes carry seller code 03.
            assertEquals("03", StandInServer.store().find("notas", "NumOS", cab.get("NumOS")).get(0).get("CodVen"));
            List<Map<String, String>> parcelas = StandInServer.store().find("notcomp", "NumOS", cab.get("NumOS"));
            assertEquals(pago.length - 1, parcelas.size());
            for (int i = 1; i < pago.length; i++) {
                assertEquals(pago[i], parcelas.get(i - 1).get("ValComp"));
            }
        }
        RolDAO rols = new RolDAO(main);
        // After the sync no rol waits to be sent.
        assertTrue(rols.getPendentesEnvio().isEmpty());
        rols.close();
    }

    @Test
    public void pacoteCompradoChegaAoServidorEUmLancamentoNeleBaixaSeuSaldo() throws Exception {
        parametro("02", "PEDEASSINATURA", "n"); // no signature to buy or launch
        // The drawer's buy-package entry opens the client list.
        ListaClientesActivity clientes = TestApp.drawer(main, R.id.nav_comprar_pacote, ListaClientesActivity.class);
        escolhe(clientes, "GUSTAVO OLIVEIRA");
        ListaPacotesActivity compra = proxima(clientes, ListaPacotesActivity.class);
        semChamadas();
        ListView pacotes = compra.findViewById(R.id.lista_pacotes);
        // Entry 1 of the package list is the four-jacket package.
        assertEquals("PACOTE 4 JAQUETAS DE COURO", ((Pacote) pacotes.getAdapter().getItem(1)).getDescricao());
        pacotes.performItemClick(null, 1, 1);
        FormaPagamentoActivity pagamento = proxima(compra, FormaPagamentoActivity.class);
        escolhe(pagamento, "DINHEIRO"); // its price, 249,90
        shadowOf(compra).receiveResult(shadowOf(compra).getNextStartedActivityForResult().intent,
                shadowOf(pagamento).getResultCode(), shadowOf(pagamento).getResultIntent());
        // button3 moves the purchase on to the checkout.
        compra.findViewById(android.R.id.button3).performClick();
        CheckoutActivity checkout = proxima(compra, CheckoutActivity.class);
        checkout.findViewById(R.id.btnAvancar).performClick();
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("1111"); // the seller's password
        ok();
        ok(); // buy it
        proxima(checkout, ComprovanteActivity.class);
        // No rol waits, so the launcher starts the sync service when the network comes back.
        TestApp.launcher.pause().resume();
        // The network is marked up and the connectivity broadcast sent; idling lets the launcher
        // handle it before the sync runs.
        TestApp.conecta();
        TestApp.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        TestApp.runSyncService();
        // The purchase arrives as a pacotesclientes row for client 2002 with code PB02.
        Map<String, String> comprado = StandInServer.store().find("pacotesclientes", "Cliente", "2002").get(0);
        assertEquals("PB02", comprado.get("Codigo"));
        assertEquals("62.475", comprado.get("MedPec")); // 249,90 for 4 pieces
        // The cash installment is stored as 249,9, linked by the package's Controle.
        assertEquals("249,9", StandInServer.store().find("notcomppacotes", "Controle", comprado.get("Controle")).get(0).get("ValComp"));

        // A launch for the client offers its package: the pieces come out of its balance.
        LancamentoActivity lanc = tabelasComPacotes();
        escolhe(lanc, "Pacotes");
        escolhe(lanc, "PACOTE 4 JAQUETAS DE COURO");
        ((ListView) lanc.findViewById(android.R.id.list)).performItemClick(null, 0, 0); // the first term open
        escolhe(lanc, "BALCAO");
        escolhe(lanc, "JAQUETA DE COURO");
        escolhe(lanc, "URGENTE");
        escolhe(lanc, "PRETO");
        lanc.findViewById(android.R.id.button2).performClick();
        escolhe(lanc, "LA");
        escolhe(lanc, "DESBOTADO");
        lanc.findViewById(android.R.id.button2).performClick();
        lanc.findViewById(android.R.id.button2).performClick(); // no service
        Dialog quantidade = ShadowDialog.getLatestDialog();
        // Five presses on more leave the quantity at 4, the package's piece count. One press on
        // less then sets 3, the amount later taken from the balance.
        for (int i = 0; i < 5; i++) {
            quantidade.findViewById(R.id.btn_more).performClick();
        }
        assertEquals("4", ((TextView) quantidade.findViewById(R.id.edtQuantidade)).getText().toString());
        quantidade.findViewById(R.id.btn_less).performClick();
        ok();
        ok(); // no note
        lanc.findViewById(android.R.id.button3).performClick();
        checkout = proxima(lanc, CheckoutActivity.class);
        checkout.findViewById(R.id.btnAvancar).performClick();
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("1111");
        ok();
        ok(); // save the rol
        proxima(checkout, ComprovanteActivity.class);
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        // The launch arrives as a pacotesrol row under the same Controle with 3 pieces used.
        Map<String, String> lancado = StandInServer.store().find("pacotesrol", "Controle", comprado.get("Controle")).get(0);
        assertEquals("3", lancado.get("SaldoLancado"));

        // The next launch gets the package back from the back end with 3 of its 4 pieces used.
        tabelasComPacotes();
        PacotesDAO dao = new PacotesDAO(main);
        assertEquals(3, dao.listarPacotesTbPreco("01", "02", "PB02", "2002").get(0).getSaldoLancado());
        dao.close();
    }

    /** A launch in Batel for GUSTAVO OLIVEIRA, up to its price tables: Batel's and its packages ("Pacotes"). */
    private LancamentoActivity tabelasComPacotes() throws Exception {
        main.findViewById(R.id.btn_novo).performClick();
        LancamentoActivity lanc = proxima(main, LancamentoActivity.class);
        escolhe(lanc, "Batel");
        escolhe(lanc, "GUSTAVO OLIVEIRA");
        // Waits until the price table list shows two entries, Batel's table and Pacotes, before
        // the caller picks from it.
        await(() -> ((ListView) lanc.findViewById(android.R.id.list)).getAdapter().getCount() == 2);
        return lanc;
    }
}
