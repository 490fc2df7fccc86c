/*
 * Robolectric tests for the screens the drawer opens: the cash closing report, the delivery
 * forecast, the settings screen, the resend of rols by period, the advanced login that turns a
 * per-client mode on and off, and the about screen. setUp marks branch "01" paid, starts the
 * launcher, waits for two branches, and turns on real spinner selection. lancaTaxa posts a whole
 * rol with an advance payment through the launch, checkout and payment screens. informacoes opens
 * a report and returns its text, which linha matches one labelled line at a time. Results are
 * checked in preferences, the local DAO and the StandInServer store.
 */
package br.com.tortavio.view.menu;

import static br.com.tortavio.TestApp.await;
import static br.com.tortavio.TestApp.drawer;
import static br.com.tortavio.TestApp.escolhe;
import static br.com.tortavio.TestApp.filial;
import static br.com.tortavio.TestApp.ok;
import static br.com.tortavio.TestApp.parametro;
import static br.com.tortavio.TestApp.proxima;
import static br.com.tortavio.TestApp.semChamadas;
import static br.com.tortavio.TestApp.toca;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.view.cadastros.CadastroClienteActivity;
import br.com.tortavio.view.delivery.MenuDeliveryActivity;
import br.com.tortavio.view.delivery.SobreActivity;
import br.com.tortavio.view.lancamento.CheckoutActivity;
import br.com.tortavio.view.lancamento.ComprovanteActivity;
import br.com.tortavio.view.lancamento.ConfiguracaoAdvanced;
import br.com.tortavio.view.lancamento.FormaPagamentoActivity;
import br.com.tortavio.view.lancamento.LancamentoActivity;
import br.com.tortavio.view.lancamento.LoginConfiguracoes;
import standin.StandInServer;

/** The drawer's reports and settings: cash closing, delivery forecast, settings, advanced settings, about. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Launcher activity shared by the helpers and tests; every drawer screen is opened from it.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a selection reports its view, as on a device
        StandInServer.store().markPaid("01");
        main = TestApp.startLauncher();
        // Waits for the first sync to load both branches, which the branch spinners and choices
        // below need.
        await(() -> new FilialDAO(main).listar().size() == 2);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
        // The system property is cleared, so real spinner selection does not carry into test
        // classes run later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * A Centro rol of the delivery fee (express, R$ 9,00 each) for the client (null: one registered
     * in the wizard), with an advance paid in the form.
     */
    private void lancaTaxa(String cliente, String quantidade, String forma, String pago) throws Exception {
        parametro("01", "DESCDOM", "n"); // NORMAL is offered on any weekday
        main.findViewById(R.id.btn_novo).performClick();
        LancamentoActivity lanc = proxima(main, LancamentoActivity.class);
        escolhe(lanc, "Centro");
        if (cliente == null) {
            // Registers a new client: the form activity is built from the started intent, and its
            // result is fed back to the launch screen by hand.
            lanc.findViewById(R.id.btn_cadastrar).performClick();
            Intent pedido = shadowOf(lanc).getNextStartedActivity();
            CadastroClienteActivity form = Robolectric.buildActivity(CadastroClienteActivity.class, pedido).setup().get();
            ((EditText) form.findViewById(R.id.cliNome)).append("HELENA VIEIRA");
            ((EditText) form.findViewById(R.id.cliCelular)).append("41998765432");
            form.findViewById(R.id.cliTabelapreco).performClick();
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            form.onOptionsItemSelected(new RoboMenuItem(R.id.salvar));
            ok();
            shadowOf(lanc).receiveResult(pedido, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        } else {
            escolhe(lanc, cliente);
        }
        // The picks through the launch wizard, down to the express delivery fee item whose
        // quantity is set next.
        for (String passo : new String[]{"BALCAO CENTRO", "NORMAL", "BALCAO", "TAXAS", "TAXA DE ENTREGA", "EXPRESS 24H"}) {
            escolhe(lanc, passo);
        }
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtQuantidade)).setText(quantidade);
        ok();
        ok(); // no note
        lanc.findViewById(android.R.id.button3).performClick();
        CheckoutActivity checkout = proxima(lanc, CheckoutActivity.class);
        semChamadas();
        ok(); // an advance: yes, on the payment tab
        FormaPagamentoActivity pagamento = proxima(checkout, FormaPagamentoActivity.class);
        ((EditText) pagamento.findViewById(R.id.edtValor)).setText(pago);
        escolhe(pagamento, forma);
        // The payment screen's result goes back to the checkout by hand, with the intent the
        // checkout started.
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(pagamento).getResultCode(), shadowOf(pagamento).getResultIntent());
        checkout.findViewById(R.id.btnAvancar).performClick();
        ok(); // save the rol
        semChamadas();
        proxima(checkout, ComprovanteActivity.class);
    }

    /** The text of the InformacoesActivity that the screen opens once its request is answered. */
    private static String informacoes(Activity tela, int botao) throws Exception {
        // Cleared first, so the poll below sees only the activity this click starts.
        shadowOf(tela).clearNextStartedActivities();
        tela.findViewById(botao).performClick();
        await(() -> shadowOf(tela).peekNextStartedActivity() != null);
        // The report text is read from text1 of the InformacoesActivity that the click opened.
        return ((TextView) proxima(tela, InformacoesActivity.class).findViewById(android.R.id.text1)).getText().toString();
    }

    private static void linha(String texto, String rotulo, String valor) {
        assertTrue(rotulo + " " + valor + " in\n" + texto,
                Pattern.compile("(?m)^" + Pattern.quote(rotulo) + " +" + Pattern.quote(valor) + "$").matcher(texto).find());
    }

    @Test
    public void encerramentoSomaOsRolsEPagamentosQueChegaramAoServidor() throws Exception {
        // Tables and clients are synchronised and sent first, so the rols below use existing
        // clients and tables.
        TestApp.sincronizar(main);
        TestApp.runSyncService();
        lancaTaxa("RICARDO ALMEIDA", "2", "DINHEIRO", "5");
        lancaTaxa("FERNANDA LIMA", "1", "PIX", "9");
        // Null registers a new client, the one the report counts as new.
        lancaTaxa(null, "1", "PIX", "9");
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();

        EncerramentoActivity encerramento = drawer(main, R.id.nav_encerramento, EncerramentoActivity.class);
        filial(encerramento.findViewById(R.id.spinner), "Centro");
        String caixa = informacoes(encerramento, R.id.btVisualizar); // the whole of today
        // Three rols with 2 + 1 + 1 = 4 items at R$ 9,00 each total R$ 36,00, an average of 36 / 3
        // = 12. Only the first (18 due, 5 paid) stays open.
        linha(caixa, "Qtde. de rols", "3");
        linha(caixa, "Qtde. de itens", "4");
        linha(caixa, "Rols em aberto", "1");
        linha(caixa, "M\u00e9dia por rol", "R$ 12,00");
        linha(caixa, "Novos clientes", "1"); // HELENA's; the other two clients existed
        // Payments: 5 in cash, 9 + 9 = 18 by PIX, 23 in total.
        linha(caixa, "DINHEIRO", "R$ 5,00");
        linha(caixa, "PIX", "R$ 18,00");
        linha(caixa, "Total pagamentos", "R$ 23,00");
        linha(caixa, "Valor total rols", "R$ 36,00");

        // One seller's closing: the rols of this branch are taken in without a seller.
        ((SwitchCompat) encerramento.findViewById(R.id.switch_button_vendedor)).setChecked(true);
        // With the seller switch on, the report is for one seller and counts 0 rols.
        caixa = informacoes(encerramento, R.id.btVisualizar);
        linha(caixa, "Qtde. de rols", "0");
        assertTrue(caixa, caixa.contains("Vendedor: MARIA SILVA (01)"));
        // The seller report request carries seller code 01.
        assertEquals("01", StandInServer.store().requests("FechamentoDeCaixaNewVendedor").get(0).get("codigoVendedor"));

        parametro("01", "IMPVL", "n"); // the branch may not show values
        // With IMPVL set to "n" the button shows the disabled-option dialog and sends no request,
        // so the count stays at 1.
        encerramento.findViewById(R.id.btVisualizar).performClick();
        assertEquals("Opção desabilitada, para habilitar entre em contato com a Equipe Soluções.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(1, StandInServer.store().requests("FechamentoDeCaixaNewVendedor").size());
    }

    @Test
    public void previsaoListaOsRolsDoServidorDoDiaEscolhido() throws Exception {
        PrevisaoEntregaActivity previsao = drawer(main, R.id.nav_entregas, PrevisaoEntregaActivity.class);
        filial(previsao.findViewById(R.id.spin_filiais), "Centro");
        RecyclerView lista = previsao.findViewById(R.id.recyclerview);
        await(() -> lista.getAdapter() != null);
        // Opens the date picker from the menu; the month passed to dia is zero-based, so 2 is
        // March and the day is 13/03/2024.
        previsao.onOptionsItemSelected(new RoboMenuItem(R.id.menu_data));
        dia(2024, 2, 13);
        // The forecast for that day has two rows, which the printed text below names.
        await(() -> lista.getAdapter().getItemCount() == 2);

        String texto = informacoes(previsao, R.id.btn_action_send_print);
        assertTrue(texto, texto.contains("13/03/2024") && texto.contains("RICARDO ALMEIDA") && texto.contains("4501")
                && texto.contains("FERNANDA LIMA") && texto.contains("4502"));
    }

    @Test
    public void configuracoesGuardamAsPreferenciasEAFitaEditadaChegaAoServidor() throws Exception {
        TestApp.runSyncService(); // the service the launcher started: the tape goes with its device id
        ConfiguracoesActivity conf = drawer(main, R.id.nav_configuracoes, ConfiguracoesActivity.class);
        SysPrefs prefs = new SysPrefs(main);
        int[] chaves = {R.id.switch_estacao_celular, R.id.switch_valor_unitario, R.id.switch_descricao_servico,
                R.id.switch_whatsapp, R.id.switch_troca_local};
        // Each switch is paired by index with the preference getter it writes. Reading right after
        // the toggle shows the value is stored on the spot.
        List<Callable<Boolean>> guardadas = Arrays.asList(prefs::getEstacaoNoCelular, prefs::getMostrarValorUnitario,
                prefs::isDescricaoServicoHabilitado, prefs::isCompartilhamentoWhatsAppHabilitado, prefs::isTrocaLocalHabilitado);
        for (int i = 0; i < chaves.length; i++) {
            SwitchCompat chave = conf.findViewById(chaves[i]);
            chave.toggle();
            assertEquals(chave.isChecked(), guardadas.get(i).call());
        }
        // The first long click comes before typing; the second stores "43", read back as the int
        // 43.
        conf.findViewById(R.id.btn_liberar).performLongClick();
        ((EditText) conf.findViewById(R.id.edtDDD)).setText("43");
        conf.findViewById(R.id.btn_liberar).performLongClick();
        assertEquals(43, prefs.getDDDPadrao());

        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The public Download folder is created so the export has somewhere to write.
        File downloads = Environment.getExternalStoragePublicDirectory("Download");
        downloads.mkdirs();
        conf.findViewById(R.id.view_exporta_base).performClick();
        assertEquals("Backup realizado com sucesso!", ShadowToast.getTextOfLatestToast());
        // The export is a byte-for-byte copy of the DroidLav database file.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("DroidLav").toPath()),
                Files.readAllBytes(new File(downloads, "backupMobiLav.txt").toPath()));

        conf.findViewById(R.id.view_fitas).performClick();
        AlertDialog escolha = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the dialog item whose text is Centro, found by its index in the item list.
        shadowOf(escolha).clickOnItem(Arrays.asList(shadowOf(escolha).getItems()).indexOf("Centro"));
        semChamadas();
        FitasPorDiaActivity fitas = proxima(conf, FitasPorDiaActivity.class);
        RecyclerView lista = fitas.findViewById(R.id.list);
        // Seven rows, one for each weekday.
        assertEquals(7, lista.getAdapter().getItemCount());
        toca(lista, 1); // Monday
        Dialog fita = ShadowDialog.getLatestDialog();
        ((EditText) fita.findViewById(R.id.edtLimite)).setText(""); // a cleared field is not saved
        fita.findViewById(R.id.btnSalvar).performClick();
        // Still showing: an empty limit is not saved.
        assertTrue(fita.isShowing());
        ((EditText) fita.findViewById(R.id.edtLimite)).setText("150");
        ((EditText) fita.findViewById(R.id.edtFilaAtual)).setText("5");
        fita.findViewById(R.id.btnSalvar).performClick();
        await(() -> "Atualizado!".equals(ShadowToast.getTextOfLatestToast()));
        // Monday, position 1 in the list, is stored as DiaSemana "2" for store and branch 01.
        Map<String, String> segunda = StandInServer.store().find("fitas", "CodLoja", "01", "CodFilial", "01", "DiaSemana", "2").get(0);
        assertEquals("150", segunda.get("Limite"));
        assertEquals("5", segunda.get("Atual"));
    }

    /** Picks a day in the date picker on show. */
    private static void dia(int ano, int mes, int dia) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(ano, mes, dia);
        // Confirms the picker; updateDate takes a zero-based month.
        ok();
    }

    @Test
    public void rolsReenviadosDoPeriodoChegamDeNovoAoServidor() throws Exception {
        TestApp.sincronizar(main);
        TestApp.runSyncService();
        lancaTaxa("RICARDO ALMEIDA", "1", "DINHEIRO", "9");
        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        // The header sent the first time, kept to compare the rol number after the resend.
        Map<String, String> cab = StandInServer.store().find("movcab", "NumOS", "1521").get(0);

        ConfiguracoesActivity conf = drawer(main, R.id.nav_configuracoes, ConfiguracoesActivity.class);
        Calendar hoje = Calendar.getInstance();
        conf.findViewById(R.id.reenvio_rols_btn).performClick();
        // The resend asks for a start date, then an end date, each through its own picker.
        dia(2024, 0, 1);
        dia(2024, 0, 31); // another period: nothing to resend
        RolDAO rols = new RolDAO(main);
        // Nothing is queued for sending after the empty period.
        assertTrue(rols.getPendentesEnvio().isEmpty());
        conf.findViewById(R.id.reenvio_rols_btn).performClick();
        // Today as both start and end queues the rol posted above for sending.
        dia(hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH));
        dia(hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, rols.getPendentesEnvio().size());
        rols.close();

        TestApp.launcher.pause().resume();
        TestApp.runSyncService();
        List<Map<String, String>> envios = StandInServer.store().requests("EnvioMovimentacao");
        // Two sends: the first one and the resend, whose payload names order 1521.
        assertEquals(2, envios.size());
        assertTrue(envios.get(1).get("xmlMov").contains("NumOS=\"1521\""));
        List<Map<String, String>> guardados = StandInServer.store().find("movcab", "NumOS", "1521");
        // The store still holds one header for 1521, with the same rol number, so the resend added
        // no second row.
        assertEquals(1, guardados.size());
        assertEquals(cab.get("NumRol"), guardados.get(0).get("NumRol"));
    }

    /** Advanced settings from a settings screen: a wrong password is refused, the data file's user gets in. */
    private static ConfiguracaoAdvanced avancadas(Activity configuracoes) throws Exception {
        configuracoes.findViewById(R.id.login_config).performClick();
        LoginConfiguracoes login = proxima(configuracoes, LoginConfiguracoes.class);
        ((EditText) login.findViewById(R.id.email)).setText("suporte");
        ((EditText) login.findViewById(R.id.password)).setText("lavanderia");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The first password is refused with a toast and no activity starts; the second password,
        // below, is accepted.
        await(() -> "Login inválido, verifique o campo de e-mail e senha".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.password)).setText("lavanderia2024");
        login.findViewById(R.id.email_sign_in_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        ConfiguracaoAdvanced avancadas = proxima(login, ConfiguracaoAdvanced.class);
        semChamadas();
        return avancadas;
    }

    @Test
    public void loginAvancadoLigaEDesligaOModoPorCliente() throws Exception {
        SysPrefs prefs = new SysPrefs(main);
        // A non-empty device id shows the device has registered before the client mode is saved.
        await(() -> !prefs.getDeviceId().isEmpty()); // registered
        ConfiguracaoAdvanced avancadas = avancadas(drawer(main, R.id.nav_configuracoes, ConfiguracoesActivity.class));
        SwitchCompat modo = avancadas.findViewById(R.id.switch_user_mobilav);
        assertFalse(modo.isChecked());
        modo.setChecked(true);
        ((EditText) avancadas.findViewById(R.id.codcli)).setText("1002");
        avancadas.findViewById(R.id.salvar).performClick();
        await(() -> shadowOf(avancadas).peekNextStartedActivity() != null);
        // The store keeps the client code "1002" under device code 07, and the local flag is on.
        assertEquals("1002", StandInServer.store().find("clientesMobilav", "codAp", "07").get(0).get("codigoCliente"));
        assertTrue(prefs.getCliMobilavLocal());

        // The main screen for one client: no conference, fewer drawer items, the client's settings.
        MenuDeliveryActivity cliente = proxima(avancadas, MenuDeliveryActivity.class);
        NavigationView gaveta = cliente.findViewById(R.id.nav_view);
        // In client mode the conference button is INVISIBLE, and the forecast and new-client items
        // are hidden.
        assertEquals(View.INVISIBLE, cliente.findViewById(android.R.id.button1).getVisibility());
        assertFalse(gaveta.getMenu().findItem(R.id.nav_entregas).isVisible());
        assertFalse(gaveta.getMenu().findItem(R.id.nav_novoCli).isVisible());
        // In this mode the settings entry opens Configuracoes2; advanced settings are reached from
        // there as well.
        Configuracoes2 configuracoes = drawer(cliente, R.id.nav_configuracoes, Configuracoes2.class);

        ConfiguracaoAdvanced denovo = avancadas(configuracoes);
        modo = denovo.findViewById(R.id.switch_user_mobilav);
        // The advanced screen reopens with the mode on and the saved code filled in.
        assertTrue(modo.isChecked());
        assertEquals("1002", ((EditText) denovo.findViewById(R.id.codcli)).getText().toString());
        modo.setChecked(false);
        denovo.findViewById(R.id.salvar).performClick();
        // Turning the mode off clears the local flag, the store's row and the saved code, which
        // becomes the empty string.
        await(() -> !prefs.getCliMobilavLocal());
        assertTrue(StandInServer.store().rows("clientesMobilav").isEmpty());
        assertEquals("", prefs.getCodCliMobilav());
    }

    @Test
    public void sobreMostraAVersao() throws Exception {
        SobreActivity sobre = drawer(main, R.id.nav_sobre, SobreActivity.class);
        // The about screen shows the version name and code after their labels.
        assertEquals("Versão 1.0", ((TextView) sobre.findViewById(R.id.txt_version_name)).getText().toString());
        assertEquals("Pacote: 1", ((TextView) sobre.findViewById(R.id.txt_version_code)).getText().toString());
    }
}
