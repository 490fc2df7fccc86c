// Stand-in for the back end's open rols of a client: those to pay together (RolsEmAbertoCompleto)
// and the open-rols report (RolsEmAbertoNew), both read from the rols the stand-in holds (Rols).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

import static standin.Operations.required;
import static standin.Rols.centavos;
import static standin.Rols.liquido;
import static standin.Rols.numero;
import static standin.Soap.el;
import static standin.Soap.resultado;
import static standin.Soap.xml;

/**
 * A client's open rols are the held rols of its branch (table movcab) that are not cancelled and
 * still have a balance (Saldo). A rol's final price is its ValTot less its discounts (DescontoRol
 * percent, then DescontoValor); what was paid of it is the final price less the balance.
 */
final class Pagamentos {

    private final Store store;
    private final Rols rols;

    Pagamentos(Store store) {
        this.store = store;
        this.rols = new Rols(store);
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("RolsEmAbertoCompleto", this::rolsEmAbertoCompleto);
        h.put("RolsEmAbertoNew", this::rolsEmAbertoNew);
        return h;
    }

    /** The open rols with their items, one ListRols each (as PesquisaRol), as an XML document in text. */
    private List<Element> rolsEmAbertoCompleto(Map<String, String> request) throws Exception {
        Element lista = el("Rols");
        for (Map<String, String> cab : abertos(request)) {
            lista.addChild(Element.ELEMENT, rols.listRols(cab));
        }
        return resultado("RolsEmAbertoCompleto", xml(lista));
    }

    /** The client (ClientePendencias' JSON) with its open rols; a client the branch lacks is a fault. */
    private List<Element> rolsEmAbertoNew(Map<String, String> request) throws Soap.Fault {
        List<Map<String, String>> abertos = abertos(request);
        List<Map<String, String>> clientes = store.find("clientes", "codigoLoja", request.get("codigoLoja"),
                "codigoFilial", request.get("codigoFilial"), "codigo", request.get("codigoCliente"));
        if (clientes.isEmpty()) {
            throw new Soap.Fault("Cliente " + request.get("codigoCliente") + " nao cadastrado");
        }
        Map<String, String> cliente = clientes.get(0);
        JsonArray lista = new JsonArray();
        for (Map<String, String> cab : abertos) {
            double precoFinal = liquido(cab);
            double saldo = numero(cab.get("Saldo"));
            JsonObject rol = new JsonObject();
            rol.addProperty("codigoCliente", cab.get("CodCli"));
            rol.addProperty("numRol", Long.parseLong(cab.get("NumRol")));
            rol.addProperty("precoFinal", centavos(precoFinal));
            rol.addProperty("saldo", saldo);
            rol.addProperty("valorPago", centavos(precoFinal - saldo));
            rol.addProperty("posicao", cab.getOrDefault("Posicao", ""));
            lista.add(rol);
        }
        JsonObject pendencias = new JsonObject();
        pendencias.addProperty("CodigoLoja", cliente.get("codigoLoja"));
        pendencias.addProperty("CodigoFilial", cliente.get("codigoFilial"));
        pendencias.addProperty("Codigo", cliente.get("codigo"));
        pendencias.addProperty("Nome", cliente.get("descricao"));
        pendencias.addProperty("FaturamentoMinimo", numero(cliente.getOrDefault("faturamentoMinimo", "0")));
        pendencias.add("RolsEmAberto", lista);
        return resultado("RolsEmAbertoNew", pendencias.toString());
    }

    /** The client's open rols in the branch; the device must be registered. */
    private List<Map<String, String>> abertos(Map<String, String> request) throws Soap.Fault {
        store.dispositivo(required(request, "idAp"));
        List<Map<String, String>> abertos = new ArrayList<>();
        for (Map<String, String> cab : store.find("movcab", "CodLoja", required(request, "codigoLoja"),
                "CodFil", required(request, "codigoFilial"), "CodCli", required(request, "codigoCliente"))) {
            if (!"S".equals(cab.get("Cancelado")) && numero(cab.get("Saldo")) > 0) {
                abertos.add(cab);
            }
        }
        return abertos;
    }
}
