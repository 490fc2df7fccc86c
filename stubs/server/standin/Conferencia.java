// Stand-in for the back end's route conference: the route rols waiting to be checked out to a
// device (RequisitarConferenciaNew), their download with items and clients (RequisitarItensDeliveryS)
// and the device's count of them (RequisitarConferencia). Reads the rols Rols holds.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * A route rol is a held rol (table movcab, see Rols) of Origem "PC": a delivery (GerPor "ROL") or a
 * pickup (GerPor "DEL") for the device CodAp. It waits for conference while it is neither
 * cancelled, nor delivered (Posicao "S..."), nor downloaded: a download writes the device's code in
 * its CodApConf. Seed rols give their dates in days from today (DiasLan, DiasEnt) with the
 * times HorEnt and HorEntFim; DatLan, DatEnt and DatEntFim are set from them when the server starts.
 */
final class Conferencia {

    private static final DateTimeFormatter WS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The MovCab attributes DownloadConferencia reads, in order. */
    private static final List<String> MOVCAB = Arrays.asList("CodLoja", "CodFil", "GerPor", "Origem", "NumOS", "NumRol",
            "NumOsAndGr", "NumGR", "CodCli", "CodPra", "DatLan", "CodTipEnt", "CodVen", "DatEnt", "DatEntFim", "ValTot",
            "TotPecas", "Posicao", "NumNot", "Unidade", "CodUsuario", "NumNotAdi", "ObsRol", "DescontoRol",
            "DescontoValor", "Cancelado", "DatCanc", "MotivoCanc", "SitRol", "CodVenEnt", "DatEntRol", "CodTab", "CodLoc",
            "Saldo");
    private static final List<String> MOVITEM = Arrays.asList("CodLoja", "CodFil", "GerPor", "Origem", "NumOS", "CodPro",
            "SeqPro", "FatPre01", "FatPre02", "FatPre03", "Quantidade", "Peso", "PreUniVen", "PreFinal", "CodCar", "Marca",
            "Obs", "CodTipTec");
    /** Cliente attributes from the fields of table clientes (Cliente's JSON names). */
    private static final String[][] CLIENTE = {{"NomCli", "descricao"}, {"RazSocCli", "razaoSocial"}, {"EndCli", "endereco"},
            {"CidCli", "cidade"}, {"EstCli", "estado"}, {"BaiCli", "bairro"}, {"CepCli", "cep"}, {"TelCli", "telefone"},
            {"CelCli", "celular"}, {"CgcCli", "cgc"}, {"Email", "email"}, {"InformAdic", "informAdic"},
            {"EndSimples", "enderecoSimples"}, {"Contato", "contato"}, {"CompEnd", "complemento"}, {"Unidade", "unidade"},
            {"Roteiro", "roteiro"}, {"ObsCli4", "obsCli4"}, {"Desconto", "desconto"}, {"CPFCli", "cpfcnpj"}};

    private final Store store;

    Conferencia(Store store) {
        this.store = store;
        for (Map<String, String> cab : store.rows("movcab")) {
            if (cab.containsKey("DiasEnt")) {
                LocalDate entrega = LocalDate.now().plusDays(Long.parseLong(cab.get("DiasEnt")));
                cab.put("DatLan", LocalDate.now().plusDays(Long.parseLong(cab.get("DiasLan")))
                        .atTime(LocalTime.parse(cab.get("HorEnt"))).format(WS_DATE));
                cab.put("DatEnt", entrega.atTime(LocalTime.parse(cab.get("HorEnt"))).format(WS_DATE));
                cab.put("DatEntFim", entrega.atTime(LocalTime.parse(cab.get("HorEntFim"))).format(WS_DATE));
            }
        }
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("RequisitarConferenciaNew", this::requisitarConferenciaNew);
        h.put("RequisitarItensDeliveryS", this::requisitarItensDelivery);
        h.put("RequisitarConferencia", this::requisitarConferencia);
        return h;
    }

    /** Every device's route rols waiting, due between dataInicio and dataFinal, with their clients. */
    private List<Element> requisitarConferenciaNew(Map<String, String> request) throws Exception {
        store.dispositivo(request.get("idAp"));
        LocalDateTime inicio = LocalDateTime.parse(required(request, "dataInicio"));
        LocalDateTime fim = LocalDateTime.parse(required(request, "dataFinal"));
        Element rols = el("Conferencia");
        for (Map<String, String> cab : aConferir()) {
            LocalDateTime entrega = LocalDateTime.parse(cab.get("DatEnt"), WS_DATE);
            if (!entrega.isBefore(inicio) && !entrega.isAfter(fim)) {
                Map<String, String> a = new LinkedHashMap<>();
                for (String campo : Arrays.asList("CodLoja", "CodFil", "GerPor", "Origem", "CodAp", "NumOS", "NumRol",
                        "NumOsAndGr", "NumGR", "CodCli", "DatLan", "DatEnt", "DatEntFim", "CodLoc", "ObsRol", "ValTot")) {
                    a.put(campo, cab.getOrDefault(campo, ""));
                }
                Map<String, String> cliente = cliente(cab);
                for (String[] campo : CLIENTE) {
                    a.put(campo[0], cliente.getOrDefault(campo[1], ""));
                }
                rols.addChild(Element.ELEMENT, row("MovCab", a));
            }
        }
        return resultado("RequisitarConferenciaNew", xml(rols));
    }

    /**
     * The rols named by the five '$'-terminated lists (store, branch, NumOS, GerPor, Origem), each
     * with its items (colours, defects and services as child lists, in that order) and client with
     * its price tables; each is marked downloaded by the device.
     */
    private List<Element> requisitarItensDelivery(Map<String, String> request) throws Exception {
        String codAp = store.dispositivo(request.get("idAp"));
        String[] lojas = required(request, "codLoja").split("\\$");
        String[] filiais = required(request, "codFil").split("\\$");
        String[] numeros = required(request, "numOs").split("\\$");
        String[] gerPors = required(request, "gerPor").split("\\$");
        String[] origens = required(request, "origem").split("\\$");
        Element rols = el("Delivery");
        List<String> clientes = new ArrayList<>();
        for (int i = 0; i < numeros.length; i++) {
            List<Map<String, String>> achados = store.find("movcab", "CodLoja", lojas[i], "CodFil", filiais[i],
                    "NumOS", numeros[i], "GerPor", gerPors[i], "Origem", origens[i]);
            if (achados.isEmpty()) {
                return resultado("RequisitarItensDeliveryS", "-Rol " + numeros[i] + " nao encontrado");
            }
            Map<String, String> cab = achados.get(0);
            Map<String, String> a = new LinkedHashMap<>();
            for (String campo : MOVCAB) {
                a.put(campo, cab.getOrDefault(campo, ""));
            }
            rols.addChild(Element.ELEMENT, row("MovCab", a));
            String[] chave = {"CodLoja", cab.get("CodLoja"), "CodFil", cab.get("CodFil"), "CodAp", cab.get("CodAp"),
                    "NumOS", cab.get("NumOS")};
            for (Map<String, String> item : store.find("movitem", chave)) {
                Map<String, String> ai = new LinkedHashMap<>();
                for (String campo : MOVITEM) {
                    ai.put(campo, item.getOrDefault(campo, ""));
                }
                ai.put("CodTab", cab.getOrDefault("CodTab", ""));
                ai.put("Identif", item.getOrDefault("identif", ""));
                rols.addChild(Element.ELEMENT, Rols.movItem(store, ai, Rols.chaveItem(chave, item)));
            }
            String chaveCliente = cab.get("CodLoja") + "/" + cab.get("CodFil") + "/" + cab.get("CodCli");
            if (!clientes.contains(chaveCliente)) {
                clientes.add(chaveCliente);
                clienteComTabelas(rols, cab);
            }
            cab.put("CodApConf", codAp);
        }
        return resultado("RequisitarItensDeliveryS", xml(rols));
    }

    /** The device's route rols waiting and due by the end of today, as MovCab elements. */
    private List<Element> requisitarConferencia(Map<String, String> request) throws Exception {
        String codAp = store.dispositivo(request.get("idAp"));
        LocalDateTime fim = LocalDate.now().atTime(LocalTime.MAX);
        Element rols = el("Conferencia");
        for (Map<String, String> cab : aConferir()) {
            if (codAp.equals(cab.get("CodAp")) && !LocalDateTime.parse(cab.get("DatEnt"), WS_DATE).isAfter(fim)) {
                Map<String, String> a = new LinkedHashMap<>();
                for (String campo : Arrays.asList("CodLoja", "CodFil", "NumOS", "GerPor", "Origem", "DatEnt")) {
                    a.put(campo, cab.get(campo));
                }
                rols.addChild(Element.ELEMENT, row("MovCab", a));
            }
        }
        return resultado("RequisitarConferencia", xml(rols));
    }

    /** The route rols waiting for conference. */
    private List<Map<String, String>> aConferir() {
        List<Map<String, String>> rols = new ArrayList<>();
        for (Map<String, String> cab : store.find("movcab", "Origem", "PC")) {
            if (Arrays.asList("ROL", "DEL").contains(cab.get("GerPor")) && !"S".equals(cab.get("Cancelado"))
                    && !cab.getOrDefault("Posicao", "").startsWith("S") && !cab.containsKey("CodApConf")) {
                rols.add(cab);
            }
        }
        return rols;
    }

    private Map<String, String> cliente(Map<String, String> cab) {
        List<Map<String, String>> c = store.find("clientes", "codigoLoja", cab.get("CodLoja"), "codigoFilial",
                cab.get("CodFil"), "codigo", cab.get("CodCli"));
        return c.isEmpty() ? Collections.emptyMap() : c.get(0);
    }

    /** The rol's client as a Cliente element, then a TabPreCli per price table of the client. */
    private void clienteComTabelas(Element rols, Map<String, String> cab) {
        Map<String, String> cliente = cliente(cab);
        Map<String, String> a = new LinkedHashMap<>();
        a.put("CodLoja", cab.get("CodLoja"));
        a.put("CodFil", cab.get("CodFil"));
        a.put("CodCli", cab.get("CodCli"));
        for (String[] campo : CLIENTE) {
            a.put(campo[0], cliente.getOrDefault(campo[1], ""));
        }
        rols.addChild(Element.ELEMENT, row("Cliente", a));
        String tabelas = cliente.get("tabelasPreco");
        for (JsonElement tabela : new JsonParser().parse(tabelas == null ? "[]" : tabelas).getAsJsonArray()) {
            Map<String, String> t = new LinkedHashMap<>();
            t.put("CodLoja", cab.get("CodLoja"));
            t.put("CodFil", cab.get("CodFil"));
            t.put("CodTab", tabela.getAsString());
            t.put("CodCli", cab.get("CodCli"));
            rols.addChild(Element.ELEMENT, row("TabPreCli", t));
        }
    }
}
