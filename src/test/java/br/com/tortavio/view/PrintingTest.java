/*
 * Robolectric tests that drive the printer settings, receipt-option and reissue screens, checking
 * the bytes the app writes to the shadow Bluetooth socket and the intents it starts. setUp grants
 * the Bluetooth permissions, enables the default adapter and creates two devices. The first is
 * bonded and listed among the bonded devices. The second is unbonded, so it can only appear
 * through discovery. The helpers all work on the one RFCOMM socket the shadow hands out:
 * awaitConnected waits for it to connect and printed drains what was written to it.
 * deliverAgendaRol seeds a client, product, rol and parameter, walks the agenda to the receipt
 * screen, and sets main, which the reissue test later uses for its drawer.
 */
package br.com.tortavio.view;

import static br.com.tortavio.TestApp.app;
import static br.com.tortavio.TestApp.await;
import static br.com.tortavio.TestApp.drawer;
import static br.com.tortavio.TestApp.proxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.assinatura.AssinaturaActivity;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.ParametroDAO;
import br.com.tortavio.dao.lavanderia.ImpressaoDAO;
import br.com.tortavio.dao.lavanderia.ProdutoDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.dialog.WhatsAppBottomSheet;
import br.com.tortavio.misc.PrinterPrefs;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Parametro;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Produto;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.printing.PrinterHelper;
import br.com.tortavio.view.delivery.DeliveryActivity;
import br.com.tortavio.view.lancamento.CheckoutActivity;
import br.com.tortavio.view.lancamento.ComprovanteActivity;
import br.com.tortavio.view.lancamento.PrevisaoTicketActivity;
import br.com.tortavio.view.menu.InformacoesActivity;
import br.com.tortavio.view.menu.ReemissaoActivity;
import br.com.tortavio.view.printing.PrinterSettingsActivity;
import br.com.tortavio.view.printing.SelectPrinterActivity;
import standin.StandInServer;

/** Printer setup and test print; receipt options; reissue. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    /**
     * socket() always looks a device up by the first address, and the shadow returns the same
     * socket for any device, so that one lookup reaches the socket the app used for either
     * printer.
     */
    static final String DPP_ADDR = "00:11:22:AA:BB:01", A8_ADDR = "00:11:22:AA:BB:02";
    /**
     * Recreated in setUp for each test; dpp starts bonded, while a8 stays unbonded until pick
     * bonds it.
     */
    BluetoothDevice dpp, a8;
    /**
     * Set by startLauncher, either directly in the settings test or inside deliverAgendaRol, so
     * the reissue test can open its drawer from it.
     */
    Activity main;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        dpp = bt.getRemoteDevice(DPP_ADDR);
        shadowOf(dpp).setName("DPP-250");
        shadowOf(dpp).setBondState(BluetoothDevice.BOND_BONDED);
        // Only dpp is in the bonded set, so the select list starts with one row and a8 appears
        // only through the ACTION_FOUND broadcast sent in pick.
        shadowOf(bt).setBondedDevices(Collections.singleton(dpp));
        a8 = bt.getRemoteDevice(A8_ADDR);
        shadowOf(a8).setName("LEOPARDO A8");
        // BOND_NONE is what makes pick take its pairing branch for a8.
        shadowOf(a8).setBondState(BluetoothDevice.BOND_NONE);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    /** The RFCOMM socket of the Bluetooth shadow (one for every device). */
    static BluetoothSocket socket() throws Exception {
        // Every remote device returns the same shadow socket, so this returns whichever socket the
        // app last used, whatever device it connected to.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DPP_ADDR)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Reads what the app writes to the printer socket until it ends with the given text. */
    static String printed(String end) throws Exception {
        // The sink yields, as an input stream, the bytes the app wrote to the socket's output
        // stream.
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        StringBuilder sb = new StringBuilder();
        // Each empty pass sleeps 50 ms, so 1200 passes cap the wait near one minute. The loop
        // stops as soon as the text read so far ends with end. If the cap runs out, the partial
        // text is returned and the caller's assertEquals shows it.
        for (int i = 0; i < 1200 && !sb.toString().endsWith(end); i++) { // up to a minute, as await
            int n = sink.available();
            if (n == 0) {
                Thread.sleep(50);
                // Running posted main-thread work while waiting lets UI-side code that writes to
                // the printer progress.
                ShadowLooper.idleMainLooper();
                continue;
            }
            byte[] buf = new byte[n];
            sink.read(buf);
            // ISO-8859-1 maps each byte to exactly one char, so any printer byte decodes and the
            // text lines up with the expected string.
            sb.append(new String(buf, "ISO-8859-1"));
        }
        return sb.toString();
    }

    /** Waits until the printer helper's connect threads are done and the socket is connected. */
    static void awaitConnected() throws Exception {
        // Both conditions must hold: a connected socket alone is not taken as enough while the
        // helper's threads are still counted as running.
        await(() -> socket().isConnected() && TestApp.parado(PrinterHelper.class.getName()));
    }

    /**
     * Clicks imprimir on settings, adds a8 to the open select screen by a discovery broadcast, and
     * clicks the row for device. For an unbonded device it then completes the pairing by hand. It
     * ends by returning the pending request to settings.
     */
    private void pick(Activity settings, BluetoothDevice device) throws Exception {
        settings.findViewById(R.id.imprimir).performClick();
        // Peeked before proxima consumes it, so receiveResult at the end can answer exactly this
        // request.
        Intent started = shadowOf(settings).peekNextStartedActivityForResult().intent;
        SelectPrinterActivity select = proxima(settings, SelectPrinterActivity.class);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, a8));
        ShadowLooper.idleMainLooper();
        ListView list = select.findViewById(android.R.id.list);
        // Exactly two rows are expected: the bonded dpp first and the discovered a8 second, and
        // the position chosen below relies on that order.
        assertEquals(2, list.getAdapter().getCount());
        int pos = device == dpp ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // the pairing connection, off the UI thread, closes its socket; the shadow shares one
            // socket for every device, so the next connection gets a new one, as on a device
            await(() -> TestApp.parado(SelectPrinterActivity.class.getName()));
            assertFalse(socket().isConnected());
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
            // The bond state is changed before the broadcast so any receiver that reads the
            // device's state sees BOND_BONDED.
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            ShadowLooper.idleMainLooper();
        }
        // The select screen is expected to finish on its own once a printer is chosen.
        assertTrue(select.isFinishing());
        // Settings gets RESULT_CANCELED with no data; the prefs asserted after pick are read from
        // PrinterPrefs, not from this result.
        shadowOf(settings).receiveResult(started, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void printerSetupPicksPairedAndFoundPrintersAndTestPrintsOnEachType() throws Exception {
        main = TestApp.startLauncher();
        Activity settings = drawer(main, R.id.nav_impressora, PrinterSettingsActivity.class);
        PrinterPrefs prefs = new PrinterPrefs(settings);
        Spinner tipo = settings.findViewById(R.id.spinner);
        // The exact text one test print must produce, including the four trailing newlines;
        // printed waits for it to end the stream.
        String teste = "            Mobilav             \n     Impressora configurada     \n\n\n\n";

        // the paired DPP-250: a Datecs
        pick(settings, dpp);
        assertEquals(DPP_ADDR, prefs.getPrinterAddr());
        assertEquals("DPP-250", ((TextView) settings.findViewById(R.id.impressora)).getText().toString());
        assertEquals("DPP-250", prefs.getPrinterType());
        // Spinner position 1 is the DPP-250 type and 0 the Leopardo A8 type, as the asserts below
        // and the reselection at the end confirm.
        assertEquals(1, tipo.getSelectedItemPosition());
        // Turns printing on, which is checked right after through the prefs.
        settings.findViewById(R.id.btimprimir).performClick();
        assertTrue(prefs.isPrintingEnabled());
        settings.findViewById(R.id.testar).performClick(); // not connected yet: connects
        awaitConnected();
        // The second click prints once the socket is connected.
        settings.findViewById(R.id.testar).performClick();
        assertEquals(teste, printed(teste));

        // a printer found by discovery, paired on the spot: a Leopardo A8
        pick(settings, a8);
        assertEquals(A8_ADDR, prefs.getPrinterAddr());
        assertEquals("Leopardo A8", prefs.getPrinterType());
        assertEquals(0, tipo.getSelectedItemPosition());
        settings.findViewById(R.id.testar).performClick();
        awaitConnected();
        settings.findViewById(R.id.testar).performClick();
        assertEquals(teste, printed(teste));

        // Changing the spinner alone, with no new pick, rewrites the saved printer type.
        tipo.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("DPP-250", prefs.getPrinterType());
    }

    /** An agenda rol (as the conference download saves it) delivered up to its receipt screen. */
    private ComprovanteActivity deliverAgendaRol() throws Exception {
        // Every record uses store "01" and branch "01". Client code 15 and product 10 with price
        // table 1 link the rol and its item to them.
        Cliente cliente = new Cliente();
        cliente.setCodigoLoja("01");
        cliente.setCodigoFilial("01");
        cliente.setCodigo("15");
        cliente.setNome("ANA SOUZA");
        cliente.setEndereco("RUA XV DE NOVEMBRO, 200");
        cliente.setCelular("(41) 99876-5432");
        cliente.setEmail("ana@example.com");
        ClienteDAO clientes = new ClienteDAO(app());
        clientes.salvar(cliente);
        clientes.close();
        Produto camisa = new Produto();
        camisa.setCodigoLoja("01");
        camisa.setCodigoFilial("01");
        camisa.setTabelaPreco("1");
        camisa.setCodigo("10");
        camisa.setDescricao("CAMISA SOCIAL");
        camisa.setValor(12.5);
        ProdutoDAO produtos = new ProdutoDAO(app());
        produtos.salvar(camisa);
        produtos.close();
        Rol rol = new Rol();
        rol.setFilial("01", "01");
        // The number 700 is the key the ticket is later loaded by and the "Rol 700" text the tests
        // look for.
        rol.setNumOs(700);
        rol.setNumRol(700);
        rol.setGerPor("ROL");
        rol.setOrigem("PC");
        rol.setPosicao("E");
        rol.setCliente("15");
        rol.setTabelaPreco("1");
        rol.setDataLancamento(new Date(1700000000000L));
        rol.setDataEntrega(new Date());
        Item item = rol.novoItem();
        item.setProduto("10");
        // Worked total: 2 pieces × 12.5 = 25. This yields the ticket line with "25,00" and the SMS
        // "Total de pecas: 2" asserted later.
        item.setQuantidade(2);
        item.setPrecoUnitario(12.5);
        item.setPrecoFinal(25);
        rol.addItem(item);
        rol.setValorTotal(25);
        rol.setTotalPecas(2);
        RolDAO rols = new RolDAO(app());
        rols.salvar(rol);
        // The items are stored by a separate call after the rol header.
        rols.salvarItensRol(rol);
        rols.close();

        Parametro assina = new Parametro();
        assina.setCodigoLoja("01");
        assina.setCodigoFilial("01");
        assina.setCodigo("ATIVAASSINATURA");
        // With this parameter set to "s" for the branch, the flow below expects a signature screen
        // after checkout.
        assina.setValor("s");
        ParametroDAO parametros = new ParametroDAO(app());
        parametros.salvar(assina);
        parametros.close();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        StandInServer.store().markPaid("01");
        main = TestApp.startLauncher();
        // Waits until the launcher's download has stored both branches before the agenda is used.
        await(() -> new FilialDAO(main).listar().size() == 2);
        RecyclerView agenda = main.findViewById(android.R.id.list);
        // The seeded rol is expected to be the agenda's first row.
        agenda.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        Activity delivery = proxima(main, DeliveryActivity.class);
        delivery.findViewById(R.id.btnLancar).performClick();
        Activity checkout = proxima(delivery, CheckoutActivity.class);
        checkout.findViewById(R.id.btnAvancar).performClick();
        // Confirms the dialog that btnAvancar opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The request intent is kept before proxima consumes it, so the signature result can be
        // delivered back to checkout.
        Intent pedido = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        Activity assinatura = proxima(checkout, AssinaturaActivity.class);
        assinatura.findViewById(R.id.btnsave).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric does not pass results between activities by itself, so the signature
        // screen's own result code and data are handed to checkout by hand.
        shadowOf(checkout).receiveResult(pedido, shadowOf(assinatura).getResultCode(), shadowOf(assinatura).getResultIntent());
        return proxima(checkout, ComprovanteActivity.class);
    }

    /** Taps the receipt option with the given label, scrolling the list to it. */
    private static void tap(Activity comprovante, int label) {
        // A RecyclerView only binds rows near its visible area, so each position is scrolled to
        // and the list is measured and laid out again. Without that pass,
        // findViewHolderForAdapterPosition can return null. Options are matched by label text, not
        // position, and a missing label raises an AssertionError.
        RecyclerView list = comprovante.findViewById(android.R.id.list);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View row = list.findViewHolderForAdapterPosition(p).itemView;
            if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(comprovante.getString(label))) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no option " + comprovante.getString(label));
    }

    /** Types the contact ContatoDialog asks for and confirms. */
    private static void informa(String contato) {
        // The latest dialog is taken to be the contact prompt, so this must run right after the
        // tap that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_contato)).setText(contato);
        dialog.findViewById(R.id.btnConfirmar).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes the printer straight to the prefs, skipping the settings screen, and enables printing
     * for the receipt and reissue flows.
     */
    private static void savePrinter(BluetoothDevice printer, String type) {
        PrinterPrefs prefs = new PrinterPrefs(app());
        prefs.setPrinterAddr(printer.getAddress());
        prefs.setPrinterName(printer.getName());
        prefs.setPrinterType(type);
        prefs.setPrintingEnabled(true);
    }

    @Test
    public void receiptOptionsPrintSendAndShareTheTicket() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // as on a device
        savePrinter(dpp, "DPP-250");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ComprovanteActivity comprovante = deliverAgendaRol();
        ImpressaoDAO impressoes = new ImpressaoDAO(app());
        // The ticket the app stored for rol 700 is the reference every later print, preview and
        // message is compared with.
        String ticket = impressoes.carregar("01", "01", "700").getImpressao();
        impressoes.close();
        // The price uses a decimal comma, as formatted for the device's locale.
        assertTrue(ticket, ticket.contains("Rol 700") && ticket.contains("  2 CAMISA SOCIAL          25,00"));

        // No testar click here: the wait relies on the flow up to the receipt screen having
        // already connected to the saved printer.
        awaitConnected();
        tap(comprovante, R.string.imprimir);
        assertEquals(ticket, printed(ticket));

        tap(comprovante, R.string.visualizarimpressao);
        Activity preview = proxima(comprovante, PrevisaoTicketActivity.class);
        assertEquals(ticket, ((TextView) preview.findViewById(android.R.id.text1)).getText().toString());

        tap(comprovante, R.string.enviar_email);
        Intent email = shadowOf(comprovante).getNextStartedActivity();
        assertEquals("mailto:", email.getDataString());
        assertEquals("ana@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Centro - Entrega", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String texto = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must start with the ticket up to the end of the line before "Entregue em":
        // lastIndexOf finds the newline ending the previous line, and substring stops just before
        // it. For example, if "Entregue em" starts at 300 and that newline is at 299, chars 0–298
        // must match.
        assertTrue(texto, texto.startsWith(ticket.substring(0, ticket.lastIndexOf('\n', ticket.indexOf("Entregue em")))));

        tap(comprovante, R.string.enviar_sms);
        Intent sms = shadowOf(comprovante).getNextStartedActivity();
        // The SMS URI keeps the mobile exactly as stored, punctuation included.
        assertEquals("sms:(41) 99876-5432", sms.getDataString());
        String corpo = sms.getStringExtra("sms_body");
        assertTrue(corpo, corpo.contains("Rol: 700\n") && corpo.contains("Total de pecas: 2\n"));

        tap(comprovante, R.string.enviar_whatsapp);
        Uri whats = shadowOf(comprovante).getNextStartedActivity().getData();
        // The phone parameter is the mobile's digits only, prefixed with 55. The text parameter
        // must equal the e-mail body.
        assertEquals("5541998765432", whats.getQueryParameter("phone"));
        assertEquals(texto, whats.getQueryParameter("text"));

        tap(comprovante, R.string.salvar_contatos);
        Intent contato = shadowOf(comprovante).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contato.getAction());
        assertEquals("(41) 99876-5432", contato.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("ANA SOUZA", contato.getStringExtra(ContactsContract.Intents.Insert.NAME));

        tap(comprovante, R.string.compartilhar_assinatura);
        // The started intent is a chooser, and the share intent it wraps is read from
        // EXTRA_INTENT.
        Intent share = shadowOf(comprovante).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri imagem = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image URI is opened through the content resolver, and the check needs a row with a
        // non-zero size plus a read grant on the intent.
        try (Cursor lida = app().getContentResolver().query(imagem, null, null, null, null)) { // as the receiving app finds it
            assertTrue(imagem.toString(), lida.moveToFirst() && lida.getLong(lida.getColumnIndex(OpenableColumns.SIZE)) > 0
                    && (share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }

        // sharing through the app, WhatsApp Business installed: the bottom sheet picks it
        new SysPrefs(app()).habilitaCompartilhamentoWhatsApp(true);
        ComponentName w4b = new ComponentName("com.whatsapp.w4b", "com.whatsapp.w4b.Conversa");
        // The activity is registered with a SEND text/plain filter so the package manager resolves
        // it as installed.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(w4b);
        IntentFilter envio = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        envio.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(w4b, envio);
        tap(comprovante, R.string.enviar_whatsapp);
        // The bottom sheet is expected to be the screen's only fragment at this point.
        WhatsAppBottomSheet sheet = (WhatsAppBottomSheet) comprovante.getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.tv_whats_business).performClick();
        Intent business = shadowOf(comprovante).getNextStartedActivity();
        assertEquals(w4b, business.getComponent());
        assertEquals(texto, business.getStringExtra(Intent.EXTRA_TEXT));

        // a client without mobile number nor e-mail: ContatoDialog asks for them; no SMS option
        new SysPrefs(app()).habilitaCompartilhamentoWhatsApp(false);
        ClienteDAO clientes = new ClienteDAO(app());
        Cliente cliente = clientes.carregar("01", "01", "15");
        cliente.setCelular(null);
        cliente.setEmail(null);
        // The client is saved without a mobile or e-mail so the next options must ask for them.
        clientes.salvar(cliente);
        tap(comprovante, R.string.enviar_email);
        informa("ana.souza@example.com");
        email = shadowOf(comprovante).getNextStartedActivity();
        assertEquals("ana.souza@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Rol 700"));
        // Entering the e-mail rewrites the stored client, whose status is then 2.
        assertEquals(2, clientes.carregar("01", "01", "15").getStatus());
        tap(comprovante, R.string.enviar_whatsapp);
        // Worked case: "41 91234-0000" keeps its digits and gets the 55 prefix, giving the phone
        // value asserted next.
        informa("41 91234-0000");
        assertEquals("5541912340000", shadowOf(comprovante).getNextStartedActivity().getData().getQueryParameter("phone"));
        clientes.close();
        // A fresh screen from the same intent builds its option list from the client as it is now
        // stored.
        Activity semCelular = Robolectric.buildActivity(ComprovanteActivity.class, comprovante.getIntent()).setup().get();
        assertEquals(7, ((RecyclerView) semCelular.findViewById(android.R.id.list)).getAdapter().getItemCount()); // 8 with SMS
    }

    @Test
    public void reissueListsTheDaysSentRolsAndReprintsTheStoredTicket() throws Exception {
        savePrinter(dpp, "DPP-250");
        // Also sets main, which the drawer calls below need.
        deliverAgendaRol();
        ImpressaoDAO impressoes = new ImpressaoDAO(app());
        String ticket = impressoes.carregar("01", "01", "700").getImpressao();
        impressoes.close();
        ListView enviados = drawer(main, R.id.nav_reemissao, ReemissaoActivity.class).findViewById(R.id.lista_rols);
        assertEquals(0, enviados.getAdapter().getCount()); // not sent yet

        // the sync service sent it: RolWsOperation marks an accepted rol "I"
        RolDAO rols = new RolDAO(app());
        Rol rol = rols.carregar("01", "01", "700", "ROL", "WEB");
        rol.setStatus("I");
        // updateStatus stores the new status; only after this does the reissue list show the rol.
        rols.updateStatus(rol);
        rols.close();
        // The reissue screen is opened again so its list is queried anew.
        Activity reemissao = drawer(main, R.id.nav_reemissao, ReemissaoActivity.class);
        enviados = reemissao.findViewById(R.id.lista_rols);
        assertEquals(1, enviados.getAdapter().getCount());
        enviados.performItemClick(enviados.getAdapter().getView(0, null, enviados), 0, 0);
        Activity info = proxima(reemissao, InformacoesActivity.class);
        // The detail screen shows the stored ticket unchanged.
        assertEquals(ticket, ((TextView) info.findViewById(android.R.id.text1)).getText().toString());
        awaitConnected();
        info.findViewById(R.id.btn_action_print).performClick();
        // The reprint is the stored ticket followed by four newlines.
        assertEquals(ticket + "\n\n\n\n", printed(ticket + "\n\n\n\n"));
    }
}
