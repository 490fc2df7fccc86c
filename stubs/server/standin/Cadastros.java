// Stand-in for the back end's table downloads ("Sincronizar": parameters and catalogue) and its
// client downloads (sync service): each answer is the rows of a seed table, of the whole store or
// of the branch asked for.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Tables are answered for a registered device only (table dispositivos; else a fault). Operations
 * without a branch answer every branch's rows; those with codigoLoja/codigoFilial (the "Nuvem"
 * ones and the price tables) that branch's rows. The plain operations leave out the fields that
 * only the "Nuvem" ones carry.
 * <p>
 * Clients (table clientes, Cliente's JSON fields) carry the time of their last change in Alterado
 * (yyyy-MM-ddTHH:mm:ss); a row added without it, such as a client the app sent, is stamped when
 * the clients are next asked for, so it comes back to every device once.
 */
final class Cadastros {

    private static final DateTimeFormatter WIRE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final List<String> NUVEM = Arrays.asList(
            "ParcCarCre", "QtdParcCre", "PedeTec", "PedetodCad", "PedeFator", "PesoProduto", "CriaProQde");
    /** Clients per page of DownloadClientesPaginadoJson. */
    private static final int PAGINA = 500;

    private final Store store;

    Cadastros(Store store) {
        this.store = store;
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("DownloadParametros", r -> xmlTable("DownloadParametros", r, "parametros", "Param", false));
        h.put("DownloadCaracteristicas", r -> xmlTable("DownloadCaracteristicas", r, "caracteristicas", "Caract", false));
        h.put("DownloadTipoEntrada", r -> xmlTable("DownloadTipoEntrada", r, "tiposEntrada", "TipEnt", false));
        h.put("DownloadCores", r -> xmlTable("DownloadCores", r, "cores", "Cor", false));
        h.put("DownloadDefeitos", r -> xmlTable("DownloadDefeitos", r, "defeitos", "Def", false));
        h.put("DownloadFatoresPreco", r -> xmlTable("DownloadFatoresPreco", r, "fatoresPreco", "FatPre", false));
        h.put("DownloadFPG", r -> xmlTable("DownloadFPG", r, "formasPagamento", "FPG", false));
        h.put("DownloadFPGNuvem", r -> xmlTable("DownloadFPGNuvem", r, "formasPagamento", "FPG", true));
        h.put("DownloadGruProdutos", r -> xmlTable("DownloadGruProdutos", r, "gruposProduto", "Grupo", false));
        h.put("DLGruProdutosNuvem", r -> xmlTable("DLGruProdutosNuvem", r, "gruposProduto", "Grupo", true));
        h.put("DownloadPrazos", r -> xmlTable("DownloadPrazos", r, "prazosEntrega", "Prazo", false));
        h.put("DownloadServicos", r -> xmlTable("DownloadServicos", r, "servicos", "Servico", false));
        h.put("DLTabelasPreco", r -> tabelasPreco("DLTabelasPreco", r, false));
        h.put("DLTabelasPrecoNuvem", r -> tabelasPreco("DLTabelasPrecoNuvem", r, true));
        h.put("DowloadVendedoresJson", r -> jsonTable("DowloadVendedoresJson", r, "vendedores"));
        h.put("DownLoadMarcas", r -> jsonTable("DownLoadMarcas", r, "marcas"));
        h.put("DownloadTipoTecido", r -> jsonTable("DownloadTipoTecido", r, "tiposFlexiveis"));
        h.put("DownloadRoteiros", r -> jsonTable("DownloadRoteiros", r, "roteiros"));
        h.put("ConsultaQuantidadeClientes", this::consultaQuantidadeClientes);
        h.put("DownloadClientesJson", r -> downloadClientes("DownloadClientesJson", r));
        h.put("DownloadClientesPaginadoJson", r -> downloadClientes("DownloadClientesPaginadoJson", r));
        return h;
    }

    /** One XML document as text: a root named after the table, an element per row (its fields as attributes). */
    private List<Element> xmlTable(String operation, Map<String, String> request, String table, String element,
                                   boolean nuvem) throws Exception {
        Element root = el(table);
        for (Map<String, String> r : rows(request, table, "CodLoja", "CodFil")) {
            root.addChild(Element.ELEMENT, row(element, fields(r, nuvem)));
        }
        return resultado(operation, xml(root));
    }

    /** The branch's price tables (TabPre), each with its products as child elements. */
    private List<Element> tabelasPreco(String operation, Map<String, String> request, boolean nuvem) throws Exception {
        Element root = el("TabelasPreco");
        for (Map<String, String> tabela : rows(request, "tabelasPreco", "CodLoja", "CodFil")) {
            Element tabPre = row("TabPre", tabela);
            for (Map<String, String> produto : store.find("produtos", "CodLoja", tabela.get("CodLoja"),
                    "CodFil", tabela.get("CodFil"), "CodTab", tabela.get("CodTab"))) {
                Map<String, String> f = fields(produto, nuvem);
                f.keySet().removeAll(tabela.keySet());
                tabPre.addChild(Element.ELEMENT, row("Produto", f));
            }
            root.addChild(Element.ELEMENT, tabPre);
        }
        return resultado(operation, xml(root));
    }

    /** A JSON array of the rows, fields by the names of the app's model. */
    private List<Element> jsonTable(String operation, Map<String, String> request, String table) throws Soap.Fault {
        JsonArray array = new JsonArray();
        for (Map<String, String> r : rows(request, table, "codigoLoja", "codigoFilial")) {
            array.add(json(r));
        }
        return resultado(operation, array.toString());
    }

    /** How many clients changed after lastSyncDate, and an empty msg. */
    private List<Element> consultaQuantidadeClientes(Map<String, String> request) throws Soap.Fault {
        return Arrays.asList(el("ConsultaQuantidadeClientesResult", String.valueOf(alterados(request).size())), el("msg"));
    }

    /**
     * The clients changed after lastSyncDate as a JSON array (a page of PAGINA from start when
     * paged), and the time of this answer, the device's next lastSyncDate.
     */
    private List<Element> downloadClientes(String operation, Map<String, String> request) throws Soap.Fault {
        List<Map<String, String>> alterados = alterados(request);
        int inicio = request.get("start") == null ? 0 : Integer.parseInt(request.get("start"));
        int fim = request.get("start") == null ? alterados.size() : Math.min(alterados.size(), inicio + PAGINA);
        JsonArray array = new JsonArray();
        for (Map<String, String> cliente : alterados.subList(Math.min(inicio, fim), fim)) {
            JsonObject c = json(cliente);
            c.remove("Alterado");
            array.add(c);
        }
        return Arrays.asList(el(operation + "Result", array.toString()), el("lastSyncDate", agora()));
    }

    private List<Map<String, String>> alterados(Map<String, String> request) throws Soap.Fault {
        store.dispositivo(required(request, "idAp"));
        String desde = required(request, "lastSyncDate");
        List<Map<String, String>> alterados = new ArrayList<>();
        for (Map<String, String> cliente : store.rows("clientes")) {
            cliente.putIfAbsent("Alterado", agora());
            if (cliente.get("Alterado").compareTo(desde) > 0) {
                alterados.add(cliente);
            }
        }
        return alterados;
    }

    /** The table's rows of the branch asked for, or of every branch; the device must be registered. */
    private List<Map<String, String>> rows(Map<String, String> request, String table, String loja, String filial)
            throws Soap.Fault {
        store.dispositivo(required(request, "idAp"));
        if (!request.containsKey("codigoFilial")) {
            return store.rows(table);
        }
        return store.find(table, loja, required(request, "codigoLoja"), filial, required(request, "codigoFilial"));
    }

    private static Map<String, String> fields(Map<String, String> row, boolean nuvem) {
        Map<String, String> f = new LinkedHashMap<>(row);
        if (!nuvem) {
            f.keySet().removeAll(NUVEM);
        }
        return f;
    }

    /** A row as a JSON object: text fields as strings, nested JSON (lists) as itself. */
    private static JsonObject json(Map<String, String> row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> f : row.entrySet()) {
            String v = f.getValue();
            if (v != null && (v.startsWith("[") || v.startsWith("{"))) {
                o.add(f.getKey(), new JsonParser().parse(v));
            } else {
                o.addProperty(f.getKey(), v);
            }
        }
        return o;
    }

    private static String agora() {
        return LocalDateTime.now().format(WIRE_TIME);
    }
}
