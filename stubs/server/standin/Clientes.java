// Stand-in for the back end's client registration: the SOAP operation CadastrarCliente (new and
// altered clients, table clientes) and the HTTP CEP lookup (table ceps).
package standin;

import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

import static standin.Soap.el;

final class Clientes {

    private final Store store;

    Clientes(Store store) {
        this.store = store;
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("CadastrarCliente", this::cadastrarCliente);
        return h;
    }

    /**
     * Table clientes: the client JSON as sent (its field names; ListaTabelas as JSON text). A new
     * client (Status 1) whose CodigoCliente the branch already has is refused ("false"); an
     * altered one replaces the branch's row of that code.
     */
    private List<Element> cadastrarCliente(Map<String, String> request) throws Soap.Fault {
        if (request.get("idAp") == null || request.get("idAp").isEmpty()) {
            throw new Soap.Fault("idAp is required");
        }
        String json = request.get("jsonCliente");
        if (json == null || json.isEmpty()) {
            throw new Soap.Fault("jsonCliente is required");
        }
        Map<String, String> cliente = Store.row(new JsonParser().parse(json).getAsJsonObject());
        List<Map<String, String>> same = store.find("clientes", "CodigoLoja", cliente.get("CodigoLoja"),
                "CodigoFilial", cliente.get("CodigoFilial"), "CodigoCliente", cliente.get("CodigoCliente"));
        boolean accepted = cliente.get("CodigoCliente") != null && !(same.size() > 0 && "1".equals(cliente.get("Status")));
        if (accepted) {
            store.rows("clientes").removeAll(same);
            store.rows("clientes").add(cliente);
        }
        return Collections.singletonList(el("CadastrarClienteResult", String.valueOf(accepted)));
    }

    /** GET Cep/Buscar?cep=: the row of table ceps with the same digits, or JSON null. */
    StandInServer.Response cep(Map<String, String> query, byte[] body) {
        String digits = query.getOrDefault("cep", "").replaceAll("\\D", "");
        for (Map<String, String> row : store.rows("ceps")) {
            if (row.get("Cep").replaceAll("\\D", "").equals(digits)) {
                return Http.json(row);
            }
        }
        return Http.json(null);
    }
}
