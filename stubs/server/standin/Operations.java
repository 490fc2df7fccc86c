// Stand-in for the back end's SOAP operations: one handler per operation the app calls, each
// answering from the Store (seed data plus what the app sent) and the request.
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

import static standin.Soap.el;
import static standin.Soap.resultado;
import static standin.Soap.row;
import static standin.Soap.xml;

/**
 * To add an operation: one line in handlers() (the body element's local name, whatever the
 * endpoint or namespace) and one method returning the children of the reply element. A single
 * child reaches the app as getResponse() itself, two or more as a Vector; text gives a
 * SoapPrimitive, an empty element "anyType{}". Throw Soap.Fault for a SOAP fault.
 */
final class Operations {

    private static final DateTimeFormatter WIRE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'00:00:00");

    private final Store store;

    Operations(Store store) {
        this.store = store;
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("RegistraDispositivoNew", this::registraDispositivoNew);
        h.put("RegistraGcm", this::registraGcm);
        h.put("DownloadFiliais", this::downloadFiliais);
        h.put("VersaoAtualMobilav", this::versaoAtualMobilav);
        h.put("AtualizaLogMobilav", this::atualizaLogMobilav);
        h.put("UltimaFaturaAberta", this::ultimaFaturaAberta);
        h.put("ValidarUsuario", this::validarUsuario);
        return h;
    }

    /** Table dispositivos: the device's code, assigned on its first registration, and last OS. */
    private List<Element> registraDispositivoNew(Map<String, String> request) throws Soap.Fault {
        String idAp = required(request, "idAp");
        List<Map<String, String>> found = store.find("dispositivos", "idAp", idAp);
        Map<String, String> device;
        if (found.isEmpty()) {
            int last = 0;
            for (Map<String, String> d : store.rows("dispositivos")) {
                last = Math.max(last, Integer.parseInt(d.get("codigo")));
            }
            device = new LinkedHashMap<>();
            device.put("idAp", idAp);
            device.put("codigo", String.format("%02d", last + 1));
            device.put("ultimaOs", "0");
            device.put("descabr", "");
            store.rows("dispositivos").add(device);
        } else {
            device = found.get(0);
        }
        return Arrays.asList(el("RegistraDispositivoNewResult",
                el("codigo", device.get("codigo")),
                el("ultimaOs", device.get("ultimaOs")),
                el("descabr", device.get("descabr"))),
                el("msg"));
    }

    /** Table gcm: the push token of each device (idAp, gcmId). */
    private List<Element> registraGcm(Map<String, String> request) throws Soap.Fault {
        String idAp = required(request, "idAp");
        String gcmId = required(request, "gcmId");
        store.rows("gcm").removeAll(store.find("gcm", "idAp", idAp));
        Map<String, String> token = new LinkedHashMap<>();
        token.put("idAp", idAp);
        token.put("gcmId", gcmId);
        store.rows("gcm").add(token);
        return Collections.emptyList();
    }

    /** Every branch of the data file (one company), each with its store's fields. */
    private List<Element> downloadFiliais(Map<String, String> request) throws Exception {
        Element filiais = el("Filiais");
        for (Map<String, String> filial : store.rows("filiais")) {
            Map<String, String> fields = new LinkedHashMap<>(filial);
            for (Map<String, String> loja : store.find("lojas", "CodLoja", filial.get("CodLoja"))) {
                fields.putAll(loja);
            }
            filiais.addChild(Element.ELEMENT, row("Filial", fields));
        }
        return Arrays.asList(el("DownloadFiliaisResult", xml(filiais)), el("msg"));
    }

    private List<Element> versaoAtualMobilav(Map<String, String> request) {
        return resultado("VersaoAtualMobilav", store.setting("versaoAtual"));
    }

    /** Table logs: each entry as sent (codLoja, codFil, codAp, rotina, descricao, usuario). */
    private List<Element> atualizaLogMobilav(Map<String, String> request) {
        store.rows("logs").add(new LinkedHashMap<>(request));
        return Collections.emptyList();
    }

    /**
     * The store's last open invoice of table faturasAbertas, its dates counted in days from today
     * (DiasEmissao, DiasVencimento); none, all fields empty, once a test called Store.markPaid.
     */
    private List<Element> ultimaFaturaAberta(Map<String, String> request) throws Soap.Fault {
        String codLoja = required(request, "codLoja");
        List<Map<String, String>> open = store.isPaid(codLoja)
                ? Collections.<Map<String, String>>emptyList()
                : store.find("faturasAbertas", "CodLoja", codLoja);
        Map<String, String> f = open.isEmpty() ? Collections.<String, String>emptyMap() : open.get(open.size() - 1);
        return Collections.singletonList(el("UltimaFaturaAbertaResult",
                el("DatVen", day(f.get("DiasVencimento"))),
                el("DatEmi", day(f.get("DiasEmissao"))),
                el("ValFat", f.get("ValFat")),
                el("ChavNFE", f.get("ChavNFE")),
                el("NumNota", f.get("NumNota"))));
    }

    /** "true" for a user/password pair of table usuarios, else "false"; no user is a fault. */
    private List<Element> validarUsuario(Map<String, String> request) throws Soap.Fault {
        boolean valid = !store.find("usuarios",
                "nomeUsuario", required(request, "nomeUsuario"), "senha", request.get("senha")).isEmpty();
        return resultado("ValidarUsuario", String.valueOf(valid));
    }

    static String required(Map<String, String> request, String name) throws Soap.Fault {
        String value = request.get(name);
        if (value == null || value.isEmpty()) {
            throw new Soap.Fault(name + " is required");
        }
        return value;
    }

    private static String day(String daysFromToday) {
        return daysFromToday == null ? null : LocalDate.now().plusDays(Long.parseLong(daysFromToday)).format(WIRE_DATE);
    }
}
