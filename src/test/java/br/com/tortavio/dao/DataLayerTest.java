/*
 * Robolectric tests of the data layer against a new SQLite database for each test. The schema test
 * lists the app's tables and checks the version. The rol test saves catalogue rows, builds a rol
 * with one item, a colour, a service, a discount and a payment, stores it through RolDAO, and
 * reloads it with the same totals. It also checks that a payment removed from the nota leaves the
 * table, and the nota's JSON keys. Two more tests cover temporary clients and how OpcaoLancto
 * reads S/N parameters.
 */
package br.com.tortavio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import br.com.tortavio.TestApp;
import br.com.tortavio.dao.lavanderia.CorDAO;
import br.com.tortavio.dao.lavanderia.NotCompDAO;
import br.com.tortavio.dao.lavanderia.ProdutoDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.dao.lavanderia.ServicoDAO;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Parametro;
import br.com.tortavio.model.lavanderia.Cor;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.Produto;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.Servico;
import br.com.tortavio.model.lavanderia.ServicoItem;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context ctx;

    /**
     * resetDb closes and drops the DatabaseHelper singleton, so the first DAO opened afterwards
     * creates the database anew. Running it again in tearDown keeps any helper from outliving the
     * test.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.resetDb();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.resetDb();
    }

    @Test
    public void freshInstallCreatesTheSchema() {
        RolDAO dao = new RolDAO(ctx);
        // The two excluded names are tables that SQLite and Android create on their own, so only
        // the app's tables are listed.
        Cursor c = dao.db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        StringBuilder names = new StringBuilder();
        while (c.moveToNext())
            names.append(c.getString(0)).append(' ');
        c.close();
        // Padding with spaces on both sides makes each check match a whole name, so movitem does
        // not pass just because movitemcor exists.
        for (String t : "movcab movitem movitemcor movitemdef movitemser notas notcomp clientes tempclientes parametros formaspagamento vendedores impressao pacotes pacotesrol trava".split(" "))
            assertTrue(t, (" " + names).contains(" " + t + " "));
        // A fresh database carries the helper's current version, here 44, so this expectation must
        // follow any raise of that version.
        assertEquals(44, dao.db.getVersion());
        dao.close();
    }

    @Test
    public void rolWithItemsColoursServiceAndPaymentComesBackWhole() {
        // The catalogue rows use the same store 01, branch 01 and price table 1 as the rol.
        // getServico(ctx) on the reloaded item reads PASSAR back through them.
        Produto camisa = new Produto();
        camisa.setCodigoLoja("01");
        camisa.setCodigoFilial("01");
        camisa.setTabelaPreco("1");
        camisa.setCodigo("10");
        camisa.setDescricao("CAMISA");
        camisa.setValor(12.5);
        ProdutoDAO produtos = new ProdutoDAO(ctx);
        produtos.salvar(camisa);
        produtos.close();
        Cor azul = new Cor();
        azul.setCodigoLoja("01");
        azul.setCodigoFilial("01");
        azul.setCodigo("3");
        azul.setDescricao("AZUL");
        CorDAO cores = new CorDAO(ctx);
        cores.salvar(azul);
        cores.close();
        Servico passar = new Servico();
        passar.setCodigoLoja("01");
        passar.setCodigoFilial("01");
        passar.setTabelaPreco("1");
        passar.setProduto("10");
        passar.setCodigo("7");
        passar.setDescricao("PASSAR");
        passar.setPrecoUnitario(2.5);
        ServicoDAO servicos = new ServicoDAO(ctx);
        servicos.salvar(passar);
        servicos.close();

        Rol rol = new Rol();
        rol.setFilial("01", "01");
        rol.setNumOs(501);
        rol.setGerPor("NOV");
        rol.setOrigem("WEB");
        rol.setCliente("77");
        rol.setTabelaPreco("1");
        rol.setDataLancamento(new Date());
        Item item = rol.novoItem();
        item.setProduto("10");
        item.setQuantidade(2);
        item.setPrecoUnitario(12.5);
        item.getCores().add(azul);
        ServicoItem servico = new ServicoItem();
        servico.setServico("7");
        servico.setQuantidade(1);
        servico.setPrecoUnitario(2.5);
        item.getServicos().add(servico);
        rol.addItem(item);
        rol.setDescontoRol(10);
        // The steps run in order: total, then final price, then the balance once the nota is set.
        // The expected 30 equals 2 × (12.5 + 2.5), the final 27 is 30 less 10 percent, and the
        // balance 7 is 27 less the 20 paid.
        rol.calculaValorTotal(ctx);
        rol.calculaPrecoFinal();
        Nota nota = rol.novaNota(ctx);
        nota.setNumero(1);
        NotComp parcela = nota.addParcela();
        parcela.setFormaPagamento("1");
        parcela.setValor(20);
        nota.calculaValor();
        rol.setNota(nota);
        rol.calculaSaldo();
        assertEquals(30.0, rol.getValorTotal(), 0.001);
        assertEquals(7.0, rol.getSaldo(), 0.001);

        // Header, items and notas are saved by three separate calls. carregar finds the rol by
        // store, branch, OS number 501 and the NOV and WEB values.
        RolDAO dao = new RolDAO(ctx);
        dao.salvar(rol);
        dao.salvarItensRol(rol);
        dao.salvarNotasRol(rol);
        Rol lido = dao.carregar("01", "01", "501", "NOV", "WEB");
        dao.close();

        assertEquals(1, lido.getItens().size());
        Item itemLido = lido.getItens().get(0);
        assertEquals(2, itemLido.getQuantidade());
        assertEquals("AZUL", itemLido.getCores().get(0).getDescricao());
        assertEquals("PASSAR", itemLido.getServicos().get(0).getServico(ctx).getDescricao());
        // Totals recalculated from the reloaded items must match those of the original rol.
        // getValorPago(ctx) gives back the stored 20.
        lido.calculaValorTotal(ctx);
        lido.calculaPrecoFinal();
        assertEquals(30.0, lido.getValorTotal(), 0.001);
        assertEquals(27.0, lido.getPrecoFinal(), 0.001);
        assertEquals(20.0, lido.getValorPago(ctx), 0.001);
        assertEquals(7.0, lido.getSaldo(), 0.001);

        // A payment saved and then removed from the nota leaves the table with it.
        NotComp removida = nota.addParcela();
        removida.setFormaPagamento("1");
        removida.setValor(5);
        dao = new RolDAO(ctx);
        dao.salvarNotasRol(rol);
        // The second salvarNotasRol runs with the parcela gone from the list. A count of 1 shows
        // that stored rows missing from the nota are deleted, not only that rows are inserted or
        // updated.
        nota.getParcelas().remove(removida);
        dao.salvarNotasRol(rol);
        dao.close();
        NotCompDAO parcelas = new NotCompDAO(ctx);
        assertEquals(1, parcelas.Listar("01", "01", "NOV", "WEB", nota.getNumero()).size());
        parcelas.close();

        // The nota as JSON (as a credit sends it) carries its store and branch under their keys.
        String json = new Gson().toJson(nota);
        assertTrue(json, json.contains("\"codLoja\":\"01\"") && json.contains("\"codFil\":\"01\""));
        // Parsing the same JSON gives back the branch, so the keys work in both directions.
        assertEquals("01", new Gson().fromJson(json, Nota.class).getCodigoFilial());
    }

    @Test
    public void tempClientesSaveLoadAndClear() {
        Cliente cliente = new Cliente();
        cliente.setCodigoLoja("01");
        cliente.setCodigoFilial("02");
        cliente.setCodigo("900");
        cliente.setNome("MARIA NOVA");
        cliente.setEndereco("RUA A, 10");
        cliente.setCelular("11999990000");
        TempClienteDAO dao = new TempClienteDAO(ctx);
        dao.salvar(cliente);
        Cliente lido = dao.carregar("01", "02", "900");
        assertEquals("MARIA NOVA", lido.getNome());
        assertEquals("RUA A, 10", lido.getEndereco());
        assertEquals("11999990000", lido.getCelular());
        // After excluirClientes, carregar returns an empty Cliente with a null code rather than
        // null. Here only a null store code yields null.
        dao.excluirClientes();
        Cliente vazio = dao.carregar("01", "02", "900");
        assertNull(vazio.getCodigo());
        assertNull(dao.carregar(null, "02", "900"));
        dao.close();
    }

    @Test
    public void opcaoLanctoReadsAbsentYesAndNoByItsRules() {
        // opt-in flags default to false, opt-out flags to true
        assertFalse(OpcaoLancto.habilitaAdiantamento(ctx, "01", "01"));
        assertTrue(OpcaoLancto.pedeCor(ctx, "01", "01"));
        salvarParametro("HABIADIANT", "S");
        salvarParametro("PEDECOR", "N");
        assertTrue(OpcaoLancto.habilitaAdiantamento(ctx, "01", "01"));
        assertFalse(OpcaoLancto.pedeCor(ctx, "01", "01"));
        // Only the exact values change these flags: "sim" leaves the opt-in flag off, and a
        // lowercase "s" leaves the opt-out flag on.
        salvarParametro("HABIADIANT", "sim");
        salvarParametro("PEDECOR", "s");
        assertFalse(OpcaoLancto.habilitaAdiantamento(ctx, "01", "01"));
        assertTrue(OpcaoLancto.pedeCor(ctx, "01", "01"));
    }

    /**
     * Saving the same code again replaces its value for store 01, branch 01; the second and third
     * rounds of assertions depend on that.
     */
    private void salvarParametro(String codigo, String valor) {
        Parametro p = new Parametro();
        p.setCodigoLoja("01");
        p.setCodigoFilial("01");
        p.setCodigo(codigo);
        p.setValor(valor);
        ParametroDAO dao = new ParametroDAO(ctx);
        dao.salvar(p);
        dao.close();
    }
}
