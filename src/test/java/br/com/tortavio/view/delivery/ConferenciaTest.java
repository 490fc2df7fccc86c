/*
 * Robolectric tests open the conference screen from the main screen after a synchronised start,
 * and check three things: the conference lists, the local database, and the rows the StandInServer
 * store holds once the sync service has run. setUp marks branch "01" paid in the store before the
 * launcher starts, so the start does not hit the billing lock that MenuDeliveryTest exercises.
 * lista and linha read the RecyclerView of the ViewPager's current tab, and agenda finds a
 * main-screen row by its title text. baixaConferencia runs the whole download, so the delivery and
 * cancel tests begin with an agenda that is already filled.
 */
package br.com.tortavio.view.delivery;

import static br.com.tortavio.TestApp.await;
import static br.com.tortavio.TestApp.botao;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.fragment.ConferenciaFragment;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.FormaPagamento;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.view.lancamento.CheckoutActivity;
import br.com.tortavio.view.lancamento.ComprovanteActivity;
import br.com.tortavio.view.lancamento.FormaPagamentoActivity;
import standin.StandInServer;

/**
 * Conference of the stand-in's route rols into the agenda, an agenda rol delivered with its
 * payment, agenda rols cancelled with a reason; each after a sync of tables and clients.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenciaTest {
    /**
     * The synchronised launcher started in setUp; agenda and baixaConferencia read and click its
     * views, so each test works on this one instance.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        // Marked before the launcher starts, so the start's billing check finds the store paid and
        // new-rol actions stay open.
        StandInServer.store().markPaid("01");
        main = TestApp.startSincronizado();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    /** The shown tab once its query is answered: branch headers, client names ("*" when chosen). */
    private static List<String> lista(ConferenciaActivity conf) throws Exception {
        // The form view going GONE is the signal waited for before reading the tab; the looper
        // idle then lets the adapter post its rows.
        await(() -> conf.findViewById(R.id.form).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper();
        ViewPager paginas = conf.findViewById(R.id.viewpager);
        RecyclerView lista = ((ConferenciaFragment) ((FragmentPagerAdapter) paginas.getAdapter())
                .getItem(paginas.getCurrentItem())).list;
        // A RecyclerView that is never attached lays out no children, so it is measured and laid
        // out at 1000x4000 by hand. Without this, findViewHolderForAdapterPosition would return
        // null for the rows read below.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 4000);
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            View linha = lista.findViewHolderForAdapterPosition(i).itemView;
            TextView secao = linha.findViewById(R.id.section);
            CheckBox escolhido = linha.findViewById(android.R.id.checkbox);
            // Header rows carry a section view, and client rows fall back to the title plus " *"
            // when their checkbox is checked. This lets whole tabs be compared as plain string
            // lists.
            linhas.add(secao != null ? secao.getText().toString()
                    : ((TextView) linha.findViewById(android.R.id.title)).getText() + (escolhido.isChecked() ? " *" : ""));
        }
        return linhas;
    }

    /** The row of the conference's shown tab with the client name. */
    private static View linha(ConferenciaActivity conf, String nome) throws Exception {
        ViewPager paginas = conf.findViewById(R.id.viewpager);
        RecyclerView lista = ((ConferenciaFragment) ((FragmentPagerAdapter) paginas.getAdapter())
                .getItem(paginas.getCurrentItem())).list;
        // Calling lista first waits and lays out again, so the index of the text is the adapter
        // position. The name must include " *" when the row is checked; a name not found gives -1
        // and no holder.
        return lista.findViewHolderForAdapterPosition(lista(conf).indexOf(nome)).itemView;
    }

    /** The agenda row of the client (as the agenda writes the name). */
    private View agenda(String nome) {
        // Measured and laid out like the conference list so every agenda holder exists before the
        // titles are compared.
        RecyclerView agenda = main.findViewById(android.R.id.list);
        agenda.measure(0, 0);
        agenda.layout(0, 0, 1000, 4000);
        for (int i = 0; i < agenda.getAdapter().getItemCount(); i++) {
            View linha = agenda.findViewHolderForAdapterPosition(i).itemView;
            // Matching is exact and case-sensitive, so callers pass the name as the agenda writes
            // it, not as the conference writes it.
            if (((TextView) linha.findViewById(android.R.id.title)).getText().toString().equals(nome)) {
                // The container is the view the tests click or long-click. Null is returned when
                // no title matches, which the cancel test uses to show a row has gone.
                return linha.findViewById(R.id.container);
            }
        }
        return null;
    }

    /** Downloads today's rols of this device from the conference into the agenda. */
    private void baixaConferencia() throws Exception {
        // button1 on the main screen opens the conference; button1 on the conference then confirms
        // the download of the checked rows.
        main.findViewById(android.R.id.button1).performClick();
        ConferenciaActivity conf = TestApp.proxima(main, ConferenciaActivity.class);
        lista(conf);
        conf.findViewById(android.R.id.button1).performClick();
        // The conference finishes once the download is done, so waiting on isFinishing orders the
        // steps that follow after the save.
        await(conf::isFinishing);
        // Pausing and resuming the launcher gives the main screen its agenda with the downloaded
        // rols, as the first test checks after the same step.
        TestApp.launcher.pause().resume();
    }

    @Test
    public void conferenciaListaOsRolsDaRotaPorDiaEBaixaOsEscolhidosParaAAgenda() throws Exception {
        // The sync service's count: this device's route rols due by today (one of them late).
        SysPrefs prefs = new SysPrefs(main);
        // The count is filled in the background by the sync, so it is polled until it reaches 4;
        // an immediate read could miss it.
        await(() -> prefs.getQuantidadeConferencia() == 4);
        TestApp.launcher.pause().resume();
        assertEquals("4", ((TextView) main.findViewById(R.id.txtQuantidade)).getText().toString());
        // Notification id 1 carries the same count of 4 as its number.
        assertEquals(4, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1).number);

        main.findViewById(android.R.id.button1).performClick();
        ConferenciaActivity conf = TestApp.proxima(main, ConferenciaActivity.class);
        // The conference opens on tab 1, the one getTabAt(1) returns to below; rows are grouped
        // under branch headers, and " *" marks the rows checked for download.
        assertEquals(Arrays.asList("Batel", "LUCIANA MARTINS *", "Centro", "PAULO HENRIQUE SANTOS *", "JULIANA ROCHA",
                "MARIANA COSTA *"), lista(conf));
        TabLayout abas = conf.findViewById(R.id.tabs);
        abas.getTabAt(0).select();
        assertEquals(Arrays.asList("Batel", "Centro", "RICARDO ALMEIDA *"), lista(conf));
        abas.getTabAt(2).select();
        assertEquals(Arrays.asList("Batel", "ROBERTO NUNES", "Centro", "FERNANDA LIMA *"), lista(conf));
        abas.getTabAt(1).select();
        // Back on tab 1, lista waits and lays the tab out, so every holder in rv below exists.
        lista(conf);
        // A holder that showed a pickup (no rol code), bound again to a delivery, shows its code.
        ViewPager paginas = conf.findViewById(R.id.viewpager);
        RecyclerView rv = ((ConferenciaFragment) ((FragmentPagerAdapter) paginas.getAdapter()).getItem(1)).list;
        // Both start at -1. The loop keeps the last row whose rol code is hidden (a pickup) and
        // the last row that shows one (a delivery).
        int coleta = -1, entrega = -1;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View codigo = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rol_code);
            if (codigo != null && codigo.getVisibility() == View.GONE) {
                coleta = i;
            } else if (codigo != null) {
                entrega = i;
            }
        }
        RecyclerView.ViewHolder reciclado = rv.findViewHolderForAdapterPosition(coleta);
        // Binding the pickup's holder to the delivery position proves the adapter sets rol_code
        // back to VISIBLE instead of keeping the GONE left by the previous bind.
        rv.getAdapter().onBindViewHolder(reciclado, entrega);
        assertEquals(View.VISIBLE, reciclado.itemView.findViewById(R.id.rol_code).getVisibility());
        // Binding back to its own position restores the holder, so later reads of this tab match
        // the data.
        rv.getAdapter().onBindViewHolder(reciclado, coleta);

        // The other device's rols, its code typed in, are chosen too; one of this device's is left.
        conf.findViewById(R.id.btnTrocaAparelho).performClick();
        // Idling lets the dialog opened by the click show before getLatestAlertDialog reads its
        // text field.
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtTextoCustom)).setText("03");
        // Confirming code "03" adds that device's rols to the list, already checked, as the next
        // assertion shows.
        botao(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Batel", "LUCIANA MARTINS *", "Centro", "PAULO HENRIQUE SANTOS *", "JULIANA ROCHA *",
                "MARIANA COSTA *"), lista(conf));
        // Unchecking this row leaves one listed rol out of the download; that is the 1 the count
        // keeps below.
        linha(conf, "LUCIANA MARTINS *").performClick();
        conf.findViewById(android.R.id.button1).performClick();
        await(conf::isFinishing);
        assertEquals(1, prefs.getQuantidadeConferencia()); // listed, not downloaded

        // In the agenda with their items and clients; the stand-in lists them no more.
        RolDAO rols = new RolDAO(main);
        List<String> agenda = new ArrayList<>();
        // Each pending rol is loaded again in full with carregar, so its items can be counted; the
        // status at the end of each string is empty for all three.
        for (Rol rol : rols.getPendentesLancto()) {
            Rol completo = rols.carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs()),
                    rol.getGerPor(), "PC");
            agenda.add(rol.getCodigoFilial() + "/" + rol.getNumOs() + " " + rol.getCliente(main).getNome() + " "
                    + completo.getItens().size() + " " + completo.getStatus());
        }
        rols.close();
        // The three downloaded rols come with 0, 1 and 2 items, so items travel with the rols and
        // not only their headers.
        assertEquals(Arrays.asList("01/301 PAULO HENRIQUE SANTOS 0 ", "01/886 JULIANA ROCHA 1 ",
                "01/1401 MARIANA COSTA 2 "), agenda);
        TestApp.launcher.pause().resume();
        assertNotNull(agenda("Mariana Costa"));
        main.findViewById(android.R.id.button1).performClick();
        // Reopening the conference lists only the unchecked rol, because the downloaded ones are
        // no longer served.
        assertEquals(Arrays.asList("Batel", "LUCIANA MARTINS *", "Centro"),
                lista(TestApp.proxima(main, ConferenciaActivity.class)));
    }

    @Test
    public void rolDaAgendaEntregueChegaEntregueComOPagamento() throws Exception {
        baixaConferencia();
        // The downloaded rol's agenda row opens its delivery screen, which shows the rol number
        // 4601.
        agenda("Mariana Costa").performClick();
        DeliveryActivity entrega = TestApp.proxima(main, DeliveryActivity.class);
        assertEquals("Nº 4601", ((TextView) entrega.findViewById(R.id.numOsRol)).getText().toString());
        entrega.findViewById(R.id.btnNavegar).performClick();
        // Navigation hands the client's address to an external app as a query URI; only the data
        // of the started intent is checked.
        assertEquals("waze://?q=RUA XV DE NOVEMBRO, 1200 CURITIBA", shadowOf(entrega).getNextStartedActivity().getDataString());
        entrega.findViewById(R.id.btnLancar).performClick();
        CheckoutActivity checkout = TestApp.proxima(entrega, CheckoutActivity.class);
        botao(DialogInterface.BUTTON_NEGATIVE); // no advance
        ((TabLayout) checkout.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idling attaches the payment tab's views before its button is clicked.
        ShadowLooper.idleMainLooper();
        checkout.findViewById(R.id.btnPagamento).performClick();
        FormaPagamentoActivity pagamento = TestApp.proxima(checkout, FormaPagamentoActivity.class);
        ListView formas = pagamento.findViewById(android.R.id.list);
        // Picks the payment form described DINHEIRO; the payment screen then holds the result that
        // is handed back below.
        for (int i = 0; i < formas.getCount(); i++) {
            if (((FormaPagamento) formas.getItemAtPosition(i)).getDescricao().equals("DINHEIRO")) {
                formas.performItemClick(null, i, i);
            }
        }
        // Robolectric does not deliver results between activities, so the checkout receives the
        // payment screen's result by hand, together with the intent it started.
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(pagamento).getResultCode(), shadowOf(pagamento).getResultIntent());
        // Nothing left to pay: a further payment becomes the client's credit, and the list shows it
        RecyclerView.Adapter<?> pagos = ((RecyclerView) checkout.findViewById(R.id.listPag)).getAdapter();
        List<Integer> linhas = new ArrayList<>();
        // Records the adapter's item count at each full change. This shows the credit payment
        // below makes exactly one change, with two rows.
        pagos.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                linhas.add(pagos.getItemCount());
            }
        });
        checkout.findViewById(R.id.btnPagamento).performClick();
        // Accepts the prompt that appears when nothing is left to pay, before the next payment
        // screen opens.
        TestApp.ok();
        FormaPagamentoActivity credito = TestApp.proxima(checkout, FormaPagamentoActivity.class);
        ShadowLooper.idleMainLooper();
        Dialog valor = ShadowDialog.getLatestDialog();
        ((EditText) valor.findViewById(R.id.edt_valor)).setText("10");
        // A value of 10 entered on a paid rol becomes the client's credit, per the comment above.
        valor.findViewById(R.id.btn_ok).performClick();
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(credito).getResultCode(), shadowOf(credito).getResultIntent());
        // One change with two rows: the cash payment and the credit.
        assertEquals(Arrays.asList(2), linhas);
        checkout.findViewById(R.id.btnAvancar).performClick();
        botao(DialogInterface.BUTTON_POSITIVE); // save
        // Reaching the receipt screen proves the rol was saved.
        TestApp.proxima(checkout, ComprovanteActivity.class);

        TestApp.launcher.pause().resume();
        // Resume, then the sync service, sends the saved delivery to the store.
        TestApp.runSyncService();
        // The header is found by rol number 4601, but the payment is found by device code 07 and
        // order number 1401.
        Map<String, String> cab = StandInServer.store().find("movcab", "NumRol", "4601").get(0);
        assertEquals("S", cab.get("Posicao"));
        Map<String, String> pago = StandInServer.store().find("notcomp", "CodAp", "07", "NumOS", "1401").get(0);
        assertEquals("01", pago.get("CodFPG"));
        // The store keeps the paid value with a decimal comma.
        assertEquals("40,9", pago.get("ValComp"));
    }

    @Test
    public void rolsDaAgendaCanceladosChegamCanceladosComOMotivo() throws Exception {
        baixaConferencia();
        // A long click on the agenda row enables the delete button on the main screen.
        agenda("Paulo Henrique Santos").performLongClick();
        main.findViewById(R.id.btn_delete).performClick();
        // The first positive button confirms the cancel; the second, after the reason is typed
        // into the dialog's view, accepts the reason.
        botao(DialogInterface.BUTTON_POSITIVE);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("CLIENTE VIAJOU");
        botao(DialogInterface.BUTTON_POSITIVE);
        // Null proves the cancelled rol has left the agenda.
        assertNull(agenda("Paulo Henrique Santos"));

        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        // The cancelled rol stays in movcab, flagged "S" and carrying the typed reason.
        Map<String, String> cab = StandInServer.store().find("movcab", "CodAp", "07", "NumOS", "301").get(0);
        assertEquals("S", cab.get("Cancelado"));
        assertEquals("CLIENTE VIAJOU", cab.get("MotivoCanc"));
    }
}
