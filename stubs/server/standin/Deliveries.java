// Stand-in for the back end's pickup requests (EnviaDelivery): keeps each request the app sends.
package standin;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;

import static standin.Operations.required;
import static standin.Soap.resultado;

/**
 * Table {@code deliveries}: one row per request, the InfDelivery fields under their wire names
 * (Acao, CodFil, SeqRetira, CodCli, DatLan, HorLan, Obs, CodVen, CodTab, ...) plus the root's
 * CodLoja and CodAp, the code of the device that sent it. A request sent again (same CodLoja,
 * CodFil, CodAp, SeqRetira) replaces its row. The reply is "true", or "false" (the app keeps the
 * request to send again) when the client is not one of the branch's (table clientes).
 */
final class Deliveries {

    private final Store store;

    Deliveries(Store store) {
        this.store = store;
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("EnviaDelivery", this::enviaDelivery);
        return h;
    }

    private List<Element> enviaDelivery(Map<String, String> request) throws Exception {
        String codAp = store.dispositivo(request.get("idAp"));
        KXmlParser p = new KXmlParser();
        p.setInput(new StringReader(required(request, "xmlServ")));
        p.nextTag();
        Map<String, String> linha = new LinkedHashMap<>();
        linha.put("CodLoja", p.getAttributeValue(null, "CodLoja"));
        p.require(XmlPullParser.START_TAG, null, "Delivery");
        p.nextTag();
        p.require(XmlPullParser.START_TAG, null, "InfDelivery");
        while (p.nextTag() == XmlPullParser.START_TAG) {
            linha.put(p.getName(), p.nextText());
        }
        linha.put("CodAp", codAp);
        boolean aceito = !store.find("clientes", "codigoLoja", linha.get("CodLoja"), "codigoFilial", linha.get("CodFil"),
                "codigo", linha.get("CodCli")).isEmpty();
        if (aceito) {
            store.rows("deliveries").removeAll(store.find("deliveries", "CodLoja", linha.get("CodLoja"),
                    "CodFil", linha.get("CodFil"), "CodAp", linha.get("CodAp"), "SeqRetira", linha.get("SeqRetira")));
            store.rows("deliveries").add(linha);
        }
        return resultado("EnviaDelivery", String.valueOf(aceito));
    }
}
