// Stand-in for the back end's settings services: the tapes per weekday of a branch
// (ListaFitasPorDiaSemana, AtualizaFitaDoDia; table fitas, which RequisitaFitasPorDiasSemana of
// Rols hands out) and the per-client mode of a device (ConsultaClientesMobilavService,
// AtualizaCliMobilavService, DesabilitaCliMobilav; table clientesMobilav: codAp, codigoCliente).
package standin;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

import static standin.Operations.required;
import static standin.Soap.el;
import static standin.Soap.resultado;

final class Configuracoes {

    /** The fields of a tape, in the order the app reads them. */
    private static final List<String> FITA = Arrays.asList("CodLoja", "CodFilial", "DiaSemana", "DescricaoSemana",
            "Limite", "Atual", "IntDiaSemana");

    private final Store store;

    Configuracoes(Store store) {
        this.store = store;
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("ListaFitasPorDiaSemana", this::listaFitas);
        h.put("AtualizaFitaDoDia", this::atualizaFita);
        h.put("ConsultaClientesMobilavService", this::consultaCliente);
        h.put("AtualizaCliMobilavService", this::atualizaCliente);
        h.put("DesabilitaCliMobilav", this::desabilitaCliente);
        return h;
    }

    /** The branch's tapes by weekday (DiaSemana), each a Fita element of its fields, and msg. */
    private List<Element> listaFitas(Map<String, String> request) throws Soap.Fault {
        store.dispositivo(request.get("idAp"));
        List<Map<String, String>> fitas = new ArrayList<>(store.find("fitas", "CodLoja", required(request, "codigoLoja"),
                "CodFilial", required(request, "codigoFilial")));
        fitas.sort(Comparator.comparingInt(f -> Integer.parseInt(f.get("DiaSemana"))));
        Element lista = el("ListaFitasPorDiaSemanaResult");
        for (Map<String, String> fita : fitas) {
            Element e = el("Fita");
            for (String campo : FITA) {
                e.addChild(Element.ELEMENT, el(campo, fita.get(campo)));
            }
            lista.addChild(Element.ELEMENT, e);
        }
        return Arrays.asList(lista, el("msg"));
    }

    /** The sent tape (Fita's JSON) replaces the fields of the branch's tape of its DiaSemana. */
    private List<Element> atualizaFita(Map<String, String> request) throws Soap.Fault {
        store.dispositivo(request.get("idAp"));
        Map<String, String> enviada = Store.row(new JsonParser().parse(required(request, "jsonFitas")).getAsJsonObject());
        List<Map<String, String>> fitas = store.find("fitas", "CodLoja", enviada.get("CodLoja"),
                "CodFilial", enviada.get("CodFilial"), "DiaSemana", enviada.get("DiaSemana"));
        for (String campo : FITA) {
            if (!fitas.isEmpty() && enviada.get(campo) != null) {
                fitas.get(0).put(campo, enviada.get(campo));
            }
        }
        return resultado("AtualizaFitaDoDia", String.valueOf(!fitas.isEmpty()));
    }

    /** The device's client code; no reply child (null to the app) when it has none. */
    private List<Element> consultaCliente(Map<String, String> request) throws Soap.Fault {
        List<Map<String, String>> modo = store.find("clientesMobilav", "codAp", aparelho(request.get("idAp")));
        return modo.isEmpty() ? Collections.<Element>emptyList()
                : resultado("ConsultaClientesMobilavService", modo.get(0).get("codigoCliente"));
    }

    /** The device works for one client from now on: a client of table clientes. */
    private List<Element> atualizaCliente(Map<String, String> request) throws Soap.Fault {
        String codAp = aparelho(request.get("idAp"));
        String cliente = required(request, "codigoCliente");
        if (store.find("clientes", "codigo", cliente).isEmpty()) {
            throw new Soap.Fault("Cliente " + cliente + " nao cadastrado");
        }
        store.rows("clientesMobilav").removeAll(store.find("clientesMobilav", "codAp", codAp));
        Map<String, String> modo = new LinkedHashMap<>();
        modo.put("codAp", codAp);
        modo.put("codigoCliente", cliente);
        store.rows("clientesMobilav").add(modo);
        return resultado("AtualizaCliMobilavService", "true");
    }

    private List<Element> desabilitaCliente(Map<String, String> request) throws Soap.Fault {
        String codAp = aparelho(request.get("idAp"));
        store.rows("clientesMobilav").removeAll(store.find("clientesMobilav", "codAp", codAp));
        return resultado("DesabilitaCliMobilav", "true");
    }

    /** The code of the registered device, which these services receive as idAp; else a fault. */
    private String aparelho(String codigo) throws Soap.Fault {
        if (store.find("dispositivos", "codigo", codigo).isEmpty()) {
            throw new Soap.Fault("Aparelho " + codigo + " nao cadastrado");
        }
        return codigo;
    }
}
