// Stand-in for the back end's client registration: the SOAP operation CadastrarCliente (new and
// altered clients, table clientes) and the HTTP CEP lookup (table ceps).
package standin;

import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

import static standin.Soap.resultado;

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

    /** The client JSON's field names and Cliente's (the client download's) field names. */
    private static final String[][] CAMPOS = {
            {"CodigoLoja", "codigoLoja"}, {"CodigoFilial", "codigoFilial"}, {"CodigoCliente", "codigo"},
            {"Nome", "descricao"}, {"FisJur", "pessoa"}, {"RazaoSocial", "razaoSocial"}, {"CPF", "cpf"},
            {"CGC", "cpfcnpj"}, {"DigitoCGC", "digCli"}, {"Contato", "contato"}, {"Unidade", "unidade"},
            {"Logradouro", "endereco"}, {"Logradouro", "enderecoSimples"}, {"Numero", "EnderecoNum"}, {"Cep", "cep"},
            {"Complemento", "complemento"},
            {"ObsCli4", "obsCli4"}, {"Bairro", "bairro"}, {"Municipio", "cidade"}, {"Estado", "estado"},
            {"Email", "email"}, {"Telefone", "telefone"}, {"Celular", "celular"}, {"Observacao", "observacao"},
            {"Desconto", "desconto"}, {"ListaTabelas", "tabelasPreco"}};

    /**
     * Table clientes (Cliente's fields, as the client download serves them): the client as sent,
     * registered (status 0), without Alterado so that it goes back to the devices. A new client
     * (Status 1) whose code the branch already has is refused ("false"); an altered one replaces
     * the branch's row of that code.
     */
    private List<Element> cadastrarCliente(Map<String, String> request) throws Soap.Fault {
        Operations.required(request, "idAp");
        Map<String, String> enviado = Store.row(new JsonParser().parse(
                Operations.required(request, "jsonCliente")).getAsJsonObject());
        Map<String, String> cliente = new LinkedHashMap<>();
        for (String[] campo : CAMPOS) {
            if (enviado.containsKey(campo[0])) {
                cliente.put(campo[1], enviado.get(campo[0]));
            }
        }
        if (cliente.containsKey("cpf")) {
            cliente.put("cpfcnpj", cliente.get("cpf"));
        }
        cliente.put("dataNascimento", enviado.get("DataNascimento") + "T00:00:00");
        cliente.put("status", "0");
        List<Map<String, String>> same = store.find("clientes", "codigoLoja", cliente.get("codigoLoja"),
                "codigoFilial", cliente.get("codigoFilial"), "codigo", cliente.get("codigo"));
        boolean accepted = cliente.get("codigo") != null && !(same.size() > 0 && "1".equals(enviado.get("Status")));
        if (accepted) {
            store.rows("clientes").removeAll(same);
            store.rows("clientes").add(cliente);
        }
        return resultado("CadastrarCliente", String.valueOf(accepted));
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
