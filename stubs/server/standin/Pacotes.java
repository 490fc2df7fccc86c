// Stand-in for the back end's prepaid packages: those a branch sells (BuscaPacotesCompraClientePorFilial),
// those a client holds (DLPacotesDisponiveisNuvem, BuscaPacotesClientePorFilial) and the purchases the
// app sends (EnvioCompraPacotes).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

import static standin.Operations.required;
import static standin.Soap.el;
import static standin.Soap.resultado;
import static standin.Soap.row;
import static standin.Soap.xml;

/**
 * Table {@code pacotes} (seed): the packages each branch sells, Pacote's field names (codPacote,
 * descricao, valorTotalPacote, qTotal pieces, prazoVal days of validity, gruPro); the package's
 * price table is the branch's price table whose CodPacote is its code. A purchase is kept as its
 * MovPacot attributes in {@code pacotesclientes}, with CodAp, DatCompra and Controle (the branch's
 * next number, which the app hands back with each rol launched against it); its Notas and NotComp
 * in {@code notaspacotes} and {@code notcomppacotes} under the same Controle. The pieces used of a
 * package are the SaldoLancado of the Pacotes rows (table pacotesrol, see Rols) that carry its
 * Controle, of held rols not cancelled. A package is in force until DatCompra plus PrazoVal days
 * while pieces are left.
 */
final class Pacotes {

    private static final DateTimeFormatter WIRE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Store store;

    Pacotes(Store store) {
        this.store = store;
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("BuscaPacotesCompraClientePorFilial", this::buscaPacotesCompra);
        h.put("DLPacotesDisponiveisNuvem", this::dlPacotesDisponiveis);
        h.put("BuscaPacotesClientePorFilial", this::buscaPacotesCliente);
        h.put("EnvioCompraPacotes", this::envioCompraPacotes);
        return h;
    }

    /** The branch's packages the client may buy (those it holds in force left out), as JSON; an unknown client is a fault. */
    private List<Element> buscaPacotesCompra(Map<String, String> request) throws Soap.Fault {
        String loja = required(request, "codLoja");
        String filial = required(request, "codFil");
        String cliente = required(request, "codCli");
        if (store.find("clientes", "codigoLoja", loja, "codigoFilial", filial, "codigo", cliente).isEmpty()) {
            throw new Soap.Fault("Cliente " + cliente + " nao cadastrado");
        }
        List<String> emVigor = new ArrayList<>();
        for (Map<String, String> p : doCliente(loja, filial, cliente)) {
            if (emVigor(p)) {
                emVigor.add(p.get("Codigo"));
            }
        }
        JsonArray lista = new JsonArray();
        for (Map<String, String> venda : store.find("pacotes", "codigoLoja", loja, "codigoFilial", filial)) {
            if (!emVigor.contains(venda.get("codPacote"))) {
                int pecas = Integer.parseInt(venda.get("qTotal"));
                JsonObject p = pacote(venda.get("codigoLoja"), venda.get("codigoFilial"), venda.get("codPacote"), cliente,
                        venda.get("descricao"), pecas, venda.get("gruPro"));
                p.addProperty("valorTotalPacote", Double.parseDouble(venda.get("valorTotalPacote")));
                p.addProperty("prazoVal", Integer.parseInt(venda.get("prazoVal")));
                p.addProperty("saldoLancado", 0);
                p.addProperty("dataVencimento", LocalDateTime.now().plusDays(Long.parseLong(venda.get("prazoVal"))).format(WIRE_TIME));
                lista.add(p);
            }
        }
        return resultado("BuscaPacotesCompraClientePorFilial", lista.toString());
    }

    /** The client's packages in force, as an XML document (TabPac, a Pac each) in text. */
    private List<Element> dlPacotesDisponiveis(Map<String, String> request) throws Exception {
        Element tabPac = el("TabPac");
        for (Map<String, String> p : doCliente(required(request, "codigoLoja"), required(request, "codigoFilial"),
                required(request, "codigoCliente"))) {
            if (emVigor(p)) {
                Map<String, String> pac = new LinkedHashMap<>();
                pac.put("CodigoLoja", p.get("CodLoja"));
                pac.put("CodigoFilial", p.get("CodFilial"));
                pac.put("CodPacote", p.get("Codigo"));
                pac.put("CodCli", p.get("Cliente"));
                pac.put("DesPacote", p.get("Descricao"));
                pac.put("TotValPec", p.get("TotValPec"));
                pac.put("DatFim", vencimento(p));
                pac.put("TotValLcto", String.valueOf(usadas(p)));
                pac.put("Seq", p.get("Controle"));
                pac.put("GruPro", p.get("GruPro"));
                pac.put("CodTab", tabela(p.get("CodLoja"), p.get("CodFilial"), p.get("Codigo")));
                tabPac.addChild(Element.ELEMENT, row("Pac", pac));
            }
        }
        return resultado("DLPacotesDisponiveisNuvem", xml(tabPac));
    }

    /** Every package the client holds in the branch (spent or expired too), as JSON. */
    private List<Element> buscaPacotesCliente(Map<String, String> request) throws Soap.Fault {
        JsonArray lista = new JsonArray();
        for (Map<String, String> c : doCliente(required(request, "codLoja"), required(request, "codFil"),
                required(request, "codCli"))) {
            JsonObject p = pacote(c.get("CodLoja"), c.get("CodFilial"), c.get("Codigo"), c.get("Cliente"),
                    c.get("Descricao"), Integer.parseInt(c.get("TotValPec")), c.get("GruPro"));
            p.addProperty("valorTotalPacote", Rols.centavos(Rols.numero(c.get("MedPec")) * p.get("qTotal").getAsInt()));
            p.addProperty("prazoVal", Integer.parseInt(c.get("PrazoVal")));
            p.addProperty("saldoLancado", usadas(c));
            p.addProperty("dataVencimento", vencimento(c));
            p.addProperty("seq", Integer.parseInt(c.get("Controle")));
            p.addProperty("controle", c.get("Controle"));
            p.addProperty("numeroNota", Integer.parseInt(c.get("Nota")));
            lista.add(p);
        }
        return resultado("BuscaPacotesClientePorFilial", lista.toString());
    }

    /**
     * A purchase: its MovPacot (a package the branch sells, for one of its clients) and its notes
     * are kept under the branch's next Controle; an empty reply is success, else the reason.
     */
    private List<Element> envioCompraPacotes(Map<String, String> request) throws Exception {
        String codAp = store.dispositivo(required(request, "idAp"));
        List<Map<String, String>> linhas = Rols.linhas(required(request, "xmlPacote"));
        Map<String, String> compra = linhas.get(0);
        if (!compra.get("#").equals("movpacot")) {
            return resultado("EnvioCompraPacotes", "Sem MovPacot");
        }
        String loja = compra.get("CodLoja");
        String filial = compra.get("CodFilial");
        if (store.find("clientes", "codigoLoja", loja, "codigoFilial", filial, "codigo", compra.get("Cliente")).isEmpty()
                || store.find("pacotes", "codigoLoja", loja, "codigoFilial", filial, "codPacote", compra.get("Codigo")).isEmpty()) {
            return resultado("EnvioCompraPacotes", "Pacote " + compra.get("Codigo") + " ou cliente " + compra.get("Cliente")
                    + " inexistente");
        }
        int controle = 0;
        for (Map<String, String> p : store.find("pacotesclientes", "CodLoja", loja, "CodFilial", filial)) {
            controle = Math.max(controle, Integer.parseInt(p.get("Controle")));
        }
        for (Map<String, String> l : linhas) {
            Map<String, String> linha = new LinkedHashMap<>(l);
            String tabela = linha.remove("#");
            linha.put("CodAp", codAp);
            linha.put("Controle", String.valueOf(controle + 1));
            if (tabela.equals("movpacot")) {
                linha.put("DatCompra", LocalDateTime.now().format(WIRE_TIME));
            }
            store.rows(tabela.equals("movpacot") ? "pacotesclientes" : tabela + "pacotes").add(linha);
        }
        return resultado("EnvioCompraPacotes", null);
    }

    private List<Map<String, String>> doCliente(String loja, String filial, String cliente) {
        return store.find("pacotesclientes", "CodLoja", loja, "CodFilial", filial, "Cliente", cliente);
    }

    /** Pacote's JSON fields that every answer carries. */
    private JsonObject pacote(String loja, String filial, String codigo, String cliente, String descricao, int pecas,
                              String gruPro) {
        JsonObject p = new JsonObject();
        p.addProperty("codigoLoja", loja);
        p.addProperty("codigoFilial", filial);
        p.addProperty("codigo", codigo);
        p.addProperty("codPacote", codigo);
        p.addProperty("cliente", cliente);
        p.addProperty("descricao", descricao);
        p.addProperty("qTotal", pecas);
        p.addProperty("saldo", pecas);
        p.addProperty("gruPro", gruPro);
        p.addProperty("codTab", tabela(loja, filial, codigo));
        return p;
    }

    private boolean emVigor(Map<String, String> p) {
        return vencimento(p).compareTo(LocalDateTime.now().format(WIRE_TIME)) > 0 && usadas(p) < Integer.parseInt(p.get("TotValPec"));
    }

    private static String vencimento(Map<String, String> p) {
        return LocalDateTime.parse(p.get("DatCompra"), WIRE_TIME).plusDays(Long.parseLong(p.get("PrazoVal"))).format(WIRE_TIME);
    }

    /** The pieces launched against the package in held rols not cancelled. */
    private int usadas(Map<String, String> p) {
        int usadas = 0;
        for (Map<String, String> r : store.find("pacotesrol", "CodLoja", p.get("CodLoja"), "CodFil", p.get("CodFilial"),
                "CodCli", p.get("Cliente"), "CodPacote", p.get("Codigo"), "Controle", p.get("Controle"))) {
            for (Map<String, String> cab : store.find("movcab", "CodLoja", r.get("CodLoja"), "CodFil", r.get("CodFil"),
                    "CodAp", r.get("CodAp"), "NumOS", r.get("NumOS"))) {
                usadas += "S".equals(cab.get("Cancelado")) ? 0 : Integer.parseInt(r.get("SaldoLancado"));
            }
        }
        return usadas;
    }

    /** The code of the branch's price table of the package. */
    private String tabela(String loja, String filial, String codigo) {
        List<Map<String, String>> t = store.find("tabelasPreco", "CodLoja", loja, "CodFil", filial, "CodPacote", codigo);
        return t.isEmpty() ? "" : t.get(0).get("CodTab");
    }
}
