/*
 * Robolectric tests of the sync screen opened from the drawer. Each test waits for the launcher to
 * store two branches, then runs the screen until it finishes by itself. It then inspects the
 * screen's texts, the toasts, the StandInServer store's per-operation request log and the app's
 * DAOs. Tests edit the store's rows before a run; the downloads carry them into the app's tables,
 * and assertTabela compares each store row with the app row found by the same keys. The
 * BAIXARTABNUVEM parameter only takes effect on a run after the parameters are stored, so the
 * cloud paths need a second run.
 */
package br.com.tortavio.view;

import static br.com.tortavio.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.FormaPagamentoDAO;
import br.com.tortavio.dao.ParametroDAO;
import br.com.tortavio.dao.VendedorDAO;
import br.com.tortavio.dao.lavanderia.CaracteristicaDAO;
import br.com.tortavio.dao.lavanderia.CorDAO;
import br.com.tortavio.dao.lavanderia.DefeitoDAO;
import br.com.tortavio.dao.lavanderia.FatorPrecoDAO;
import br.com.tortavio.dao.lavanderia.GrupoProdutoDAO;
import br.com.tortavio.dao.lavanderia.MarcaDAO;
import br.com.tortavio.dao.lavanderia.PrazoEntregaDAO;
import br.com.tortavio.dao.lavanderia.ProdutoDAO;
import br.com.tortavio.dao.lavanderia.RoteiroDAO;
import br.com.tortavio.dao.lavanderia.ServicoDAO;
import br.com.tortavio.dao.lavanderia.TabelaPrecoDAO;
import br.com.tortavio.dao.lavanderia.TipoEntradaDAO;
import br.com.tortavio.dao.lavanderia.TipoFlexivelDAO;
import br.com.tortavio.view.menu.SincronizacoesActivity;
import standin.StandInServer;

/**
 * The drawer's "Sincronizar" downloads every table. Prices come as the back end writes them
 * ("12,50") and the app reads them with the device's locale, a Brazilian one.
 */
@RunWith(RobolectricTestRunner.class)
public class SincronizacoesTest {
    /**
     * Set in setUp for each test; the drawer calls and the DAOs use it.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        main = TestApp.startLauncher();
        // Waits for the launcher's first download to store both branches before any sync starts.
        await(() -> new FilialDAO(main).listar().size() == 2);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    /** Drawer "Sincronizar", then the screen it opens, run until it closes itself. */
    private SincronizacoesActivity sincronizar() throws Exception {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) main).onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_sincronizar));
        // Robolectric does not launch started activities, so the intent main started is taken and
        // the screen is built from it.
        SincronizacoesActivity tela = Robolectric.buildActivity(SincronizacoesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the screen finishes; its views stay readable for the asserts.
        await(tela::isFinishing);
        return tela;
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Requests are logged per operation name and accumulate over every run within the test.
     */
    private static List<Map<String, String>> requests(String operation) {
        return StandInServer.store().requests(operation);
    }

    /** Each row of the stand-in's table, looked up in the app's table by its keys, has the same text. */
    private static void assertTabela(String tabela, String campo, Function<Map<String, String>, String> noApp) {
        // Only rows in the store are checked. The assert message carries the table and the whole
        // row, so a mismatch names the record.
        for (Map<String, String> r : StandInServer.store().rows(tabela)) {
            assertEquals(tabela + " " + r, r.get(campo), noApp.apply(r));
        }
    }

    @Test
    public void baixaAsTabelasDeCadaFilialNaFormaQueOParametroEscolhe() throws Exception {
        // The store takes its tables from the cloud (BAIXARTABNUVEM=s on every branch).
        for (Map<String, String> p : StandInServer.store().find("parametros", "CodLoja", "01", "Campo", "BAIXARTABNUVEM")) {
            // Edits the store's row in place, so later downloads serve "s".
            p.put("Conteudo", "s");
        }
        // First run: no parameters yet, so every branch takes the plain downloads.
        SincronizacoesActivity tela = sincronizar();
        assertEquals(main.getString(R.string.tabelasPreco), texto(tela, R.id.txtStatus));
        assertEquals(main.getString(R.string.finalizado), texto(tela, R.id.txtProgresso));
        ProgressBar progresso = tela.findViewById(android.R.id.progress);
        assertTrue(progresso.getMax() > 0 && progresso.getProgress() == progresso.getMax());
        // Two requests means one per branch.
        assertEquals(2, requests("DLTabelasPreco").size());
        assertTrue(requests("DLTabelasPrecoNuvem").isEmpty());
        // After the plain download the product's weight is 0; the cloud run below gives it 1.8.
        assertEquals(0, new ProdutoDAO(main).carregar("01", "02", "01", "0009").getPeso(), 0);

        // Second run: the cloud downloads, per branch.
        sincronizar();
        // Still 2: the second run made no plain price-table request, only the cloud ones.
        assertEquals(2, requests("DLTabelasPreco").size());
        assertEquals(2, requests("DLTabelasPrecoNuvem").size());
        assertEquals(2, requests("DLGruProdutosNuvem").size());

        // Parameters and the store-wide tables.
        assertTabela("parametros", "Conteudo", r -> new ParametroDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("Campo")).getValor());
        assertTabela("caracteristicas", "DesCar", r -> new CaracteristicaDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("CodCar")).getDescricao());
        assertTabela("tiposEntrada", "DesTipEnt", r -> new TipoEntradaDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("CodTipEnt")).getDescricao());
        assertTabela("cores", "DesCor", r -> new CorDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("CodCor")).getDescricao());
        assertTabela("defeitos", "DesDef", r -> new DefeitoDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("CodDef")).getDescricao());
        // Fator and prazo records are looked up with an empty third key.
        assertTabela("fatoresPreco", "DesFatPre", r -> new FatorPrecoDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), "", r.get("CodFatPre")).getDescricao());

        // Payment forms and product groups, per branch.
        assertTabela("formasPagamento", "DesFPG", r -> new FormaPagamentoDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("CodFPG")).getDescricao());
        assertTabela("gruposProduto", "DesGruPro", r -> new GrupoProdutoDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("GruPro")).getDescricao());

        // Delivery terms, services, sellers, brands, fabric types, routes.
        assertTabela("prazosEntrega", "DesPra", r -> new PrazoEntregaDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), "", r.get("CodPra")).getDescricao());
        assertTabela("servicos", "DesSerLav", r -> new ServicoDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("CodTab"), r.get("CodPro"), r.get("CodSerLav")).getDescricao());
        assertTabela("vendedores", "nome", r -> new VendedorDAO(main).carregar(r.get("codigoLoja"), r.get("codigoFilial"), r.get("codigo")).getNome());
        assertTabela("marcas", "descricao", r -> new MarcaDAO(main).carregar(r.get("codigoLoja"), r.get("codigoFilial"), r.get("codigo")).getDescricao());
        assertTabela("tiposFlexiveis", "descricao", r -> new TipoFlexivelDAO(main).carregar(r.get("codigoLoja"), r.get("codigoFilial"), r.get("codigo")).getDescricao());
        assertTabela("roteiros", "descricao", r -> new RoteiroDAO(main).carregar(r.get("codigoLoja"), r.get("codigoFilial"), r.get("codigo")).getDescricao());

        // Price tables and their products, with decimal prices; Batel's with the cloud weight.
        assertTabela("tabelasPreco", "DesTab", r -> new TabelaPrecoDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("CodTab")).getDescricao());
        assertTabela("produtos", "DesPro", r -> new ProdutoDAO(main).carregar(r.get("CodLoja"), r.get("CodFil"), r.get("CodTab"), r.get("CodPro")).getDescricao());
        // The store's "12,50" must be read as 12.5 under the Brazilian locale.
        assertEquals(12.5, new ProdutoDAO(main).carregar("01", "01", "01", "0001").getValor(), 0.001);
        assertEquals(89.9, new ProdutoDAO(main).carregar("01", "02", "01", "0009").getValor(), 0.001);
        assertEquals(1.8, new ProdutoDAO(main).carregar("01", "02", "01", "0009").getPeso(), 0.001);
    }

    @Test
    public void umRegistroSemUmCampoApareceComoErroETambemNaNuvem() throws Exception {
        for (Map<String, String> p : StandInServer.store().find("parametros", "CodLoja", "01", "Campo", "BAIXARTABNUVEM")) {
            p.put("Conteudo", "s");
        }
        Map<String, String> caracteristica = StandInServer.store().rows("caracteristicas").get(0);
        String descricao = caracteristica.remove("DesCar"); // a characteristic without its description
        sincronizar();
        // The missing description must surface as exactly one toast with text.
        assertTrue(ShadowToast.shownToastCount() == 1 && ShadowToast.getTextOfLatestToast() != null);
        TestApp.semChamadas();

        // The cloud payment forms (the parameters are stored now): one without its discount
        caracteristica.put("DesCar", descricao);
        // The description is restored first, so only the missing discount can cause the second
        // toast; the count is cumulative, hence 2.
        StandInServer.store().rows("formasPagamento").get(0).remove("Desconto");
        sincronizar();
        assertTrue(ShadowToast.shownToastCount() == 2 && ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void erroDoServidorApareceEFechaATelaSemBaixarORestante() throws Exception {
        StandInServer.store().rows("dispositivos").clear(); // the back end no longer knows the device
        SincronizacoesActivity tela = sincronizar();
        // The server's fault text, including the device id, is shown as is.
        assertEquals("soap:Client: Aparelho " + TestApp.ANDROID_ID + " nao cadastrado", ShadowToast.getTextOfLatestToast());
        // The status still names the parameters step, and no characteristics download is requested
        // after it.
        assertEquals(main.getString(R.string.parametros), texto(tela, R.id.txtStatus));
        assertTrue(requests("DownloadCaracteristicas").isEmpty());
    }
}
