/*
 * Exercises the client form, opened from the drawer and from the launch wizard: masked typing, the
 * CEP lookup, validation and the price-table picker. It checks what reaches the StandInServer
 * store as a CadastrarCliente request or, from the wizard, only the local table. setUp grants
 * location, marks branch 01 paid, starts the launcher and waits for two branches. It then seeds
 * branch 01 with the NOVOMOBILAV parameter, two price tables, two routes and the default area code
 * 41. The helpers drawer, type, pickTable and save replay the user's taps; enviado and
 * assertFields read back the first request sent.
 */
package br.com.tortavio.view;

import static br.com.tortavio.TestApp.app;
import static br.com.tortavio.TestApp.await;
import static br.com.tortavio.TestApp.escolhe;
import static br.com.tortavio.TestApp.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.ParametroDAO;
import br.com.tortavio.dao.lavanderia.RoteiroDAO;
import br.com.tortavio.dao.lavanderia.TabelaPrecoDAO;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Parametro;
import br.com.tortavio.model.lavanderia.Roteiro;
import br.com.tortavio.model.lavanderia.TabelaPreco;
import br.com.tortavio.view.cadastros.CadastroClienteActivity;
import br.com.tortavio.view.delivery.MenuDeliveryActivity;
import br.com.tortavio.view.lancamento.LancamentoActivity;
import standin.StandInServer;

/** Register a client (drawer, launch wizard) and edit one, with the CEP lookup. */
@RunWith(RobolectricTestRunner.class)
public class CadastroClienteTest {
    /**
     * The launcher, cast so the tests can call its navigation callback directly in drawer.
     */
    private MenuDeliveryActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        // Location allowed, as on a device that granted it (else the wizard asks first).
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        StandInServer.store().markPaid("01"); // the launch wizard's new-rol button needs the app unlocked
        main = (MenuDeliveryActivity) TestApp.startLauncher();
        // Waits until the launcher's start has stored both branches, before the seed rows are
        // attached to branch 01.
        await(() -> new FilialDAO(main).listar().size() == 2);
        // As a sync leaves them: branch 01 takes new clients, with two price tables and two routes.
        Parametro novoMobilav = new Parametro();
        novoMobilav.setCodigoLoja("01");
        novoMobilav.setCodigoFilial("01");
        novoMobilav.setCodigo("NOVOMOBILAV");
        novoMobilav.setValor("S");
        new ParametroDAO(app()).salvar(novoMobilav);
        TabelaPrecoDAO tabelas = new TabelaPrecoDAO(app());
        RoteiroDAO roteiros = new RoteiroDAO(app());
        String[] nomes = {"BALCAO", "DELIVERY"};
        // Index i gives codes "1" and "2": table BALCAO with route NORTE, then table DELIVERY with
        // route SUL. So picker index 1 means table code 2, and spinner selection 1 means route 2.
        for (int i = 0; i < 2; i++) {
            TabelaPreco tabela = new TabelaPreco();
            tabela.setCodigoLoja("01");
            tabela.setCodigoFilial("01");
            tabela.setCodigo(String.valueOf(i + 1));
            tabela.setDescricao(nomes[i]);
            tabela.setCodPacote("");
            tabelas.salvar(tabela);
            Roteiro roteiro = new Roteiro();
            roteiro.setCodigoLoja("01");
            roteiro.setCodigoFilial("01");
            roteiro.setCodigo(String.valueOf(i + 1));
            roteiro.setDescricao(i == 0 ? "NORTE" : "SUL");
            roteiros.salvar(roteiro);
        }
        // Phone masks prepend this area code, so 32221000 becomes (41)3222-1000 and 998765432
        // becomes (41)99876-5432.
        new SysPrefs(app()).setDDDPadrao(41);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    @Test
    public void newClientFromTheDrawerReachesTheServerWithTheTypedFieldsAndTheCepAddress() throws Exception {
        CadastroClienteActivity form = drawer(R.id.nav_novoCli, CadastroClienteActivity.class);
        type(form, R.id.cliNome, "Marta");
        type(form, R.id.cliContato, "Ribeiro");
        type(form, R.id.cliCPF_CNPJ, "52998224725");
        type(form, R.id.cliTelefone, "32221000");
        type(form, R.id.cliEmail, "helena.v@email.com.br");
        type(form, R.id.cliCEP, "80020090");
        final EditText rua = form.findViewById(R.id.cliEndereco);
        ((EditText) form.findViewById(R.id.cliCEP)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action on the CEP field starts the address lookup, and the street fills in
        // asynchronously, hence the await.
        await(() -> rua.getText().toString().equals("Rua das Flores"));
        type(form, R.id.cliEnderecoNumero, "45");
        // Index 1 is the second table, code "2", which is why ListaTabelas is sent as ["2"].
        pickTable(form, 1);
        save(form);

        await(() -> ShadowToast.showedToast(form.getString(R.string.cadastrado))); // after the stand-in's reply
        // Logradouro joins the street and the number, and Numero is also sent on its own. The
        // phone arrives masked with the default area code, and Celular is empty because none was
        // typed.
        assertFields(enviado(), "Status", "1", "CodigoLoja", "01", "CodigoFilial", "01",
                "FisJur", "F", "Nome", "Marta", "Contato", "Ribeiro", "CPF", "52998224725", "Telefone", "(41)3222-1000",
                "Celular", "", "Cep", "80020090", "Logradouro", "Rua das Flores, 45", "Numero", "45", "Bairro", "Centro",
                "Municipio", "Curitiba", "Estado", "PR", "Email", "helena.v@email.com.br", "ListaTabelas", "[\"2\"]");
    }

    @Test
    public void newClientFromTheLaunchWizardComesBackSelectedAndIsKeptLocally() throws Exception {
        // The new-rol button starts the launch wizard; setUp marked branch 01 paid for it.
        main.findViewById(R.id.btn_novo).performClick();
        LancamentoActivity wizard = Robolectric.buildActivity(LancamentoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        escolhe(wizard, "Centro");
        wizard.findViewById(R.id.btn_cadastrar).performClick();
        // The form is built from the intent the wizard started, so its result can later be handed
        // back under that same request.
        Intent request = shadowOf(wizard).getNextStartedActivity();
        CadastroClienteActivity form = Robolectric.buildActivity(CadastroClienteActivity.class, request).setup().get();
        type(form, R.id.cliNome, "Joao");
        type(form, R.id.cliCelular, "998765432");
        ((Spinner) form.findViewById(R.id.cliRoteiro)).setSelection(1);
        pickTable(form, 0);
        save(form);
        // The form's result is not routed back automatically here, so it is passed to the wizard
        // by hand, as Android would deliver it.
        shadowOf(wizard).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        // Selected: the wizard went on to the price-table step; kept: the client is in the local table.
        assertEquals("Tabela de pre\u00e7o", ((TextView) wizard.findViewById(android.R.id.title)).getText().toString());
        String codigo = ((Cliente) shadowOf(form).getResultIntent().getSerializableExtra(CadastroClienteActivity.CLIENTE_NOVO)).getCodigo();
        Cliente joao = new ClienteDAO(app()).carregar("01", "01", codigo);
        // Route selection 1 gives route 2, table index 0 gives table [1], and the mobile number
        // gets the default area code.
        assertEquals("Joao (41)99876-5432 route 2 tables [1]",
                joao.getNome() + " " + joao.getCelular() + " route " + joao.getRoteiro() + " tables " + joao.getTabelasPreco());
        // A client made from the wizard is kept only locally: no CadastrarCliente request reaches
        // the server.
        assertTrue(StandInServer.store().requests("CadastrarCliente").isEmpty());
    }

    @Test
    public void emptyNameAndWrongCpfAreRefused() throws Exception {
        CadastroClienteActivity form = drawer(R.id.nav_novoCli, CadastroClienteActivity.class);
        type(form, R.id.cliTelefone, "32221000");
        pickTable(form, 0);
        // The table picker is kept so the last assertion can prove that no later dialog, such as
        // the save confirmation, opened.
        Dialog tabelas = ShadowDialog.getLatestDialog();
        // With the name empty, salvar marks the name field's error and asks nothing further.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.salvar));
        assertEquals(form.getString(R.string.errorCampoVazio), ((EditText) form.findViewById(R.id.cliNome)).getError());
        type(form, R.id.cliNome, "Marta");
        // This CPF differs from the accepted one only in its last digit, and the form refuses it.
        type(form, R.id.cliCPF_CNPJ, "52998224724");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.salvar));
        assertEquals(form.getString(R.string.errorCPF), ((EditText) form.findViewById(R.id.cliCPF_CNPJ)).getError());
        // Both saves failed validation, so the latest dialog is still the table picker.
        assertSame("no confirmation asked", tabelas, ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadedClientEditedReachesTheServerWithTheOtherFieldsKept() throws Exception {
        // Synchronizing, then running the sync service, downloads the server's clients, so BEATRIZ
        // CARVALHO exists locally.
        TestApp.sincronizar(main);
        TestApp.runSyncService();
        LancamentoActivity wizard = drawer(R.id.nav_alteraCli, LancamentoActivity.class);
        escolhe(wizard, "BEATRIZ CARVALHO");
        ok();
        CadastroClienteActivity form = Robolectric.buildActivity(CadastroClienteActivity.class, shadowOf(wizard).getNextStartedActivity()).setup().get();
        // The form opens with the downloaded street, number and CPF, the CPF shown through its
        // mask.
        assertEquals("ALAMEDA DOM PEDRO II, 400 104.928.371-63", text(form, R.id.cliEndereco) + "," + text(form, R.id.cliEnderecoNumero)
                + " " + text(form, R.id.cliCPF_CNPJ));
        type(form, R.id.cliComplemento, "APTO 12");
        save(form);

        await(() -> ShadowToast.showedToast(form.getString(R.string.alterado))); // after the stand-in's reply
        // Status is 2 here against 1 for a new client. Only the complement changed; the other
        // fields keep their downloaded values.
        assertFields(enviado(), "Status", "2", "CodigoCliente", "2005", "Nome", "BEATRIZ CARVALHO", "CPF", "10492837163",
                "Logradouro", "ALAMEDA DOM PEDRO II, 400", "Complemento", "APTO 12", "Telefone", "(41)3342-8080", "Celular", "(41)99905-9090",
                "Email", "beatriz.2005@email.com.br");
    }

    @Test
    public void incompleteCnpjStaysAsTypedAndAnEmailOnANationalDomainIsSent() throws Exception {
        CadastroClienteActivity form = drawer(R.id.nav_novoCli, CadastroClienteActivity.class);
        ((Switch) form.findViewById(R.id.cliPessoa)).setChecked(false);
        type(form, R.id.cliCPF_CNPJ, "12345678000");
        form.onFocusChange(form.findViewById(R.id.cliCPF_CNPJ), false); // leaving the field
        // The eleven digits are formatted as far as the CNPJ mask reaches and left incomplete, not
        // cleared, when focus leaves.
        assertEquals("12.345.678/000", text(form, R.id.cliCPF_CNPJ));

        // A fresh form is opened, this time with the person switch untouched, for the email check.
        form = drawer(R.id.nav_novoCli, CadastroClienteActivity.class);
        type(form, R.id.cliNome, "Marta");
        type(form, R.id.cliTelefone, "32221000");
        type(form, R.id.cliEmail, "marta@ufpr.br");
        pickTable(form, 0);
        save(form);
        // Awaits the request itself rather than the confirmation toast.
        await(() -> !StandInServer.store().requests("CadastrarCliente").isEmpty());
        assertFields(enviado(), "Nome", "Marta", "Email", "marta@ufpr.br");
    }

    /** Ticks a price table (by its place in the list) in the form's multi-choice spinner. */
    private static void pickTable(Activity form, int index) {
        // Clicking the spinner opens its multi-choice dialog, and the item click at that index
        // ticks the table.
        form.findViewById(R.id.cliTabelapreco).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    /** The client JSON the stand-in received. */
    private static JsonObject enviado() {
        // Reads only the first CadastrarCliente request, so each test that calls this sends a
        // single client. Its jsonCliente field is parsed as an object.
        return new JsonParser().parse(StandInServer.store().requests("CadastrarCliente").get(0).get("jsonCliente")).getAsJsonObject();
    }

    private static void assertFields(JsonObject sent, String... expected) {
        // expected alternates key and value, so its length must be even and each key must exist in
        // sent.
        for (int i = 0; i < expected.length; i += 2) {
            JsonElement v = sent.get(expected[i]);
            // Primitives are compared as strings, arrays and objects as their JSON text, such as
            // ["2"]. The key serves as the failure message.
            assertEquals(expected[i], expected[i + 1], v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    /** Picks a drawer item, then branch 01 in the branch list; the screen it starts. */
    private <T extends Activity> T drawer(int item, Class<T> screen) {
        // Calls the navigation callback directly with the drawer's menu item, which opens the
        // branch list. Item 0 in that list is branch 01.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The started screen is built from the launcher's intent and taken through its full
        // lifecycle by setup.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The text a field of the form shows. */
    private static String text(Activity form, int field) {
        return ((TextView) form.findViewById(field)).getText().toString();
    }

    /** Types text at the end of a field, as the keyboard does (the masks run). */
    private static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).append(text);
    }

    /** Menu "salvar", then "confirmar". */
    private static void save(Activity form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.salvar));
        // ok confirms the dialog that salvar opens.
        ok();
    }
}
