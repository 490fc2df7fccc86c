// Stand-in for the back end's rol services: receiving the rols the app takes in (EnvioMovimentacao,
// AlterarRols, CancelarRols, ConfereRol), finding them again (PesquisaRol, PesquisaRolPorCliente),
// the day's tapes (RequisitaFitasPorDiasSemana), a client's open credit (ConsultaCreditoAbertoNuvem)
// and the free storage locations (BuscarLocal).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;

import static standin.Operations.required;
import static standin.Soap.el;
import static standin.Soap.lista;
import static standin.Soap.resultado;
import static standin.Soap.row;
import static standin.Soap.xml;

/**
 * The rols the stand-in holds (seed rows plus what the app sends), read by every handler that
 * answers about rols. Each element of the app's {@code <Sincronizacao>} is one row of a table, its
 * attributes under the names the app writes: MovCab in {@code movcab}, MovItem in {@code movitem},
 * MovItemCor/Def/Ser in {@code movitemcor}/{@code movitemdef}/{@code movitemser}, CadLocPec in
 * {@code cadlocpec}, Pacotes in {@code pacotesrol}, Notas in {@code notas}, NotComp in
 * {@code notcomp}, ClienteNovo in {@code clientesnovos} (its TabelaCliente codes as the JSON list
 * ListaTabelas). Every row of a rol carries its key CodLoja, CodFil, CodAp (the code of the device
 * that took it in) and NumOS (added where the element has none; a note's NumNot is its rol's NumOS).
 * The back end numbers a rol on arrival: movcab gets NumRol (the branch's next number) and
 * NumOsAndGr; Cancelado/DatCanc/MotivoCanc are set by CancelarRols. A rol sent again replaces its
 * rows (same CodLoja, CodFil, NumOS, GerPor, Origem), keeping its CodAp and NumRol; one paid among
 * several rols (PagVarios "S") comes with the Saldo it was open with, which its NotComp lower.
 * <p>
 * Other tables: {@code locais} (codigoLoja, codigoFilial, codigo, descricao: a location is free
 * when no held rol that is neither cancelled nor delivered has it as CodLoc), {@code fitas} (the
 * tapes per weekday, Fita's wire names; Atual is the last tape handed out), {@code creditos}
 * (Credito's names; DiasValidade in days from today).
 */
final class Rols {

    private static final DateTimeFormatter WS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> TABELAS = Arrays.asList(
            "movcab", "movitem", "movitemcor", "movitemdef", "movitemser", "cadlocpec", "pacotesrol", "notas", "notcomp",
            "clientesnovos");
    private static final Map<String, String> TABELA = new HashMap<>();

    static {
        TABELA.put("MovCab", "movcab");
        TABELA.put("MovItem", "movitem");
        TABELA.put("MovItemCor", "movitemcor");
        TABELA.put("MovItemDef", "movitemdef");
        TABELA.put("MovItemSer", "movitemser");
        TABELA.put("CadLocPec", "cadlocpec");
        TABELA.put("Pacotes", "pacotesrol");
        TABELA.put("Notas", "notas");
        TABELA.put("NotComp", "notcomp");
        TABELA.put("ClienteNovo", "clientesnovos");
    }

    /** The MovCab attributes the app reads back (converter/NodeRol), in order. */
    private static final List<String> MOVCAB = Arrays.asList("CodLoja", "CodFil", "NumOS", "NumRol", "NumOsAndGr",
            "NumGR", "GerPor", "Origem", "CodCli", "CodPra", "DatLan", "CodTipEnt", "CodVen", "DatEnt", "ValTot",
            "TotPecas", "Posicao", "NumNot", "Unidade", "CodUsuario", "NumNotAdi", "ObsRol", "DescontoRol",
            "DescontoValor", "Cancelado", "DatCanc", "MotivoCanc", "SitRol", "CodVenEnt", "DatEntRol", "CodTab", "CodLoc",
            "Saldo");

    private final Store store;

    Rols(Store store) {
        this.store = store;
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("EnvioMovimentacao", this::envioMovimentacao);
        h.put("AlterarRols", this::alterarRols);
        h.put("CancelarRols", this::cancelarRols);
        h.put("ConfereRol", this::confereRol);
        h.put("PesquisaRol", r -> pesquisa(r, "NumRol", required(r, "numOs")));
        h.put("PesquisaRolPorCliente", r -> pesquisa(r, "CodCli", required(r, "codigoCliente")));
        h.put("RequisitaFitasPorDiasSemana", this::requisitaFitas);
        h.put("ConsultaCreditoAbertoNuvem", this::consultaCreditoAberto);
        h.put("BuscarLocal", this::buscarLocal);
        return h;
    }

    /**
     * A new or changed rol: its rows replace those held under its key; an empty reply is success.
     * Its client must be one of the branch's (table clientes), or new (CodCli empty, ClienteNovo).
     */
    private List<Element> envioMovimentacao(Map<String, String> request) throws Exception {
        String codAp = store.dispositivo(request.get("idAp"));
        List<Map<String, String>> linhas = linhas(required(request, "xmlMov"));
        Map<String, String> cab = null;
        for (Map<String, String> l : linhas) {
            if (l.get("#").equals("movcab")) {
                cab = l;
            }
        }
        if (cab == null) {
            return resultado("EnvioMovimentacao", "Sem MovCab");
        }
        String cliente = cab.getOrDefault("CodCli", "");
        if (!cliente.isEmpty() && store.find("clientes", "codigoLoja", cab.get("CodLoja"), "codigoFilial", cab.get("CodFil"),
                "codigo", cliente).isEmpty()) {
            return resultado("EnvioMovimentacao", "Cliente " + cliente + " nao cadastrado");
        }
        Map<String, String> antigo = rol(cab.get("CodLoja"), cab.get("CodFil"), cab.get("NumOS"), cab.get("GerPor"),
                cab.get("Origem"), codAp);
        if (antigo != null) {
            codAp = antigo.get("CodAp");
            cab.put("NumRol", antigo.get("NumRol"));
            cab.putIfAbsent("Cancelado", antigo.get("Cancelado"));
            remove(antigo);
        } else {
            cab.put("NumRol", String.valueOf(proximoNumRol(cab.get("CodLoja"), cab.get("CodFil"))));
        }
        cab.put("NumOsAndGr", codAp + "-" + cab.get("NumOS"));
        cab.putIfAbsent("DatCanc", "");
        if ("S".equals(cab.get("PagVarios"))) { // its payments lower the balance it was open with
            double saldo = numero(cab.get("Saldo"));
            for (Map<String, String> l : linhas) {
                saldo -= l.get("#").equals("notcomp") ? numero(l.get("ValComp")) : 0;
            }
            cab.put("Saldo", String.valueOf(centavos(saldo)).replace('.', ','));
        }
        guarda(linhas, codAp, cab.get("NumOS"));
        return resultado("EnvioMovimentacao", null);
    }

    /**
     * Items and notes of a held rol: items sent with Status "R" go, the others replace theirs; the
     * header's ValTot, TotPecas and Saldo follow the items it then holds.
     */
    private List<Element> alterarRols(Map<String, String> request) throws Exception {
        store.dispositivo(request.get("idAp"));
        List<Map<String, String>> linhas = linhas(required(request, "ItemXml"));
        Map<String, String> cab = null;
        for (Map<String, String> l : linhas) {
            if (cab == null && l.get("#").equals("movitem")) {
                cab = rol(l.get("CodLoja"), l.get("CodFil"), l.get("NumOS"), l.get("GerPor"), l.get("Origem"), null);
            }
        }
        if (cab == null) {
            return resultado("AlterarRols", "Rol nao encontrado");
        }
        String codAp = cab.get("CodAp");
        String[] chave = {"CodLoja", cab.get("CodLoja"), "CodFil", cab.get("CodFil"), "CodAp", codAp,
                "NumOS", cab.get("NumOS")};
        List<Map<String, String>> pecas = store.find("cadlocpec", chave);
        for (Map<String, String> l : linhas) {
            if (l.get("#").equals("movitem")) {
                for (String t : Arrays.asList("movitem", "movitemcor", "movitemdef", "movitemser", "cadlocpec")) {
                    store.rows(t).removeAll(store.find(t, "CodLoja", cab.get("CodLoja"), "CodFil", cab.get("CodFil"),
                            "CodAp", codAp, "NumOS", cab.get("NumOS"), "CodPro", l.get("CodPro"), "SeqPro", l.get("SeqPro")));
                }
            } else if (l.get("#").equals("notas")) {
                for (String t : Arrays.asList("notas", "notcomp")) {
                    store.rows(t).removeAll(store.find(t, "CodLoja", cab.get("CodLoja"), "CodFil", cab.get("CodFil"),
                            "CodAp", codAp, "NumNot", l.get("NumNot")));
                }
            }
        }
        List<String> removidos = new ArrayList<>();
        for (Map<String, String> l : linhas) {
            if (l.get("#").equals("movitem") && "R".equals(l.get("Status"))) {
                removidos.add(l.get("CodPro") + "/" + l.get("SeqPro"));
            }
        }
        List<Map<String, String>> mantidos = new ArrayList<>();
        for (Map<String, String> l : linhas) {
            if (!removidos.contains(l.get("CodPro") + "/" + l.get("SeqPro"))) {
                mantidos.add(l);
            }
            for (Map<String, String> peca : pecas) { // a piece held keeps its place and storage date
                if (l.get("#").equals("cadlocpec") && peca.get("CodPro").equals(l.get("CodPro"))
                        && peca.get("SeqPro").equals(l.get("SeqPro"))) {
                    for (String campo : Arrays.asList("CodLoc", "DatEst", "HorEst")) {
                        l.putIfAbsent(campo, peca.get(campo));
                    }
                }
            }
        }
        guarda(mantidos, codAp, cab.get("NumOS"));
        double total = 0;
        int quantidade = 0;
        for (Map<String, String> item : store.find("movitem", chave)) {
            total += numero(item.get("PreFinal"));
            quantidade += (int) numero(item.get("Quantidade"));
        }
        // The balance changes by what the total changes: what was already paid stays paid.
        double saldo = numero(cab.get("Saldo")) + total - numero(cab.get("ValTot"));
        cab.put("ValTot", String.valueOf(centavos(total)).replace('.', ','));
        cab.put("TotPecas", String.valueOf(quantidade));
        cab.put("Saldo", String.valueOf(centavos(saldo)).replace('.', ','));
        cab.put("SitRol", "A");
        return resultado("AlterarRols", null);
    }

    /**
     * Marks a held rol cancelled: by its rol number (NumRol) or its NumOS, that of the request's
     * client whichever device took it in, else (a new client, CodCli empty) the calling device's.
     */
    private List<Element> cancelarRols(Map<String, String> request) throws Exception {
        String codAp = store.dispositivo(request.get("idAp"));
        String loja = required(request, "codigoLoja");
        String filial = required(request, "codigoFilial");
        String numero = required(request, "rol");
        List<Map<String, String>> achados = store.find("movcab", "CodLoja", loja, "CodFil", filial, "NumRol", numero);
        if (achados.isEmpty()) {
            achados = store.find("movcab", "CodLoja", loja, "CodFil", filial, "NumOS", numero,
                    "CodCli", request.get("codigoCliente"));
        }
        if (achados.isEmpty()) {
            achados = store.find("movcab", "CodLoja", loja, "CodFil", filial, "NumOS", numero, "CodAp", codAp);
        }
        if (achados.isEmpty()) {
            return resultado("CancelarRols", "Rol " + numero + " nao encontrado");
        }
        Map<String, String> cab = achados.get(0);
        cab.put("Cancelado", "S");
        cab.put("SitRol", "C");
        cab.put("MotivoCanc", request.get("motivo"));
        String data = request.get("data");
        cab.put("DatCanc", data == null || data.isEmpty() ? "" : LocalDateTime.parse(data).format(WS_DATE));
        return resultado("CancelarRols", null);
    }

    /** "EXISTE" when the rol of that device is held. */
    private List<Element> confereRol(Map<String, String> request) throws Soap.Fault {
        String codAp = required(request, "codAp");
        if (store.find("dispositivos", "codigo", codAp).isEmpty()) {
            throw new Soap.Fault("Aparelho " + codAp + " nao cadastrado");
        }
        boolean existe = !store.find("movcab", "CodLoja", required(request, "codLoja"), "CodFil", required(request, "codFil"),
                "CodAp", codAp, "NumOS", required(request, "numOs"), "GerPor", request.get("gerPor"),
                "Origem", request.get("origem")).isEmpty();
        return resultado("ConfereRol", existe ? "EXISTE" : "NAO EXISTE");
    }

    /**
     * The branch's held rols whose field has the value, that the action may take: no pickup still
     * to collect (GerPor DEL), none cancelled or delivered (Posicao "S", or "S/S" once a partial
     * delivery took the last pieces; "S/P" has pieces left); to stock, only those not stocked yet
     * (Posicao empty or "L") unless trocarLocal. One ListRols per rol: its MovCab and its MovItems with their colours, defects,
     * services and piece locations, as an XML document in text.
     */
    private List<Element> pesquisa(Map<String, String> request, String campo, String valor) throws Exception {
        store.dispositivo(request.get("idAp"));
        String acao = required(request, "acao");
        boolean trocarLocal = "true".equals(request.get("trocarLocal"));
        Element rols = el("Rols");
        for (Map<String, String> cab : store.find("movcab", "CodLoja", required(request, "codigoLoja"),
                "CodFil", required(request, "codigoFilial"), campo, valor)) {
            String posicao = cab.getOrDefault("Posicao", "");
            boolean pode = !"DEL".equals(cab.get("GerPor")) && !"S".equals(cab.get("Cancelado")) && !posicao.matches("S(/S)?")
                    && (!acao.equals("Estocar") || trocarLocal || posicao.isEmpty() || posicao.equals("L"));
            if (pode) {
                rols.addChild(Element.ELEMENT, listRols(cab));
            }
        }
        return resultado(request.containsKey("numOs") ? "PesquisaRol" : "PesquisaRolPorCliente", xml(rols));
    }

    Element listRols(Map<String, String> cab) {
        Map<String, String> atributos = new LinkedHashMap<>();
        for (String a : MOVCAB) {
            atributos.put(a, cab.getOrDefault(a, ""));
        }
        Element lista = el("ListRols", row("MovCab", atributos));
        String[] chave = {"CodLoja", cab.get("CodLoja"), "CodFil", cab.get("CodFil"), "CodAp", cab.get("CodAp"),
                "NumOS", cab.get("NumOS")};
        for (Map<String, String> item : store.find("movitem", chave)) {
            Map<String, String> a = new LinkedHashMap<>(item);
            a.putIfAbsent("Marca", "");
            a.putIfAbsent("CodLoc", cab.getOrDefault("CodLoc", ""));
            a.put("TipTec", item.getOrDefault("CodTipTec", ""));
            a.put("Identif", item.getOrDefault("identif", ""));
            String[] chaveItem = chaveItem(chave, item);
            Element movItem = movItem(store, a, chaveItem);
            for (Map<String, String> local : store.find("cadlocpec", chaveItem)) {
                Map<String, String> l = new LinkedHashMap<>(local);
                for (String campo : Arrays.asList("CodLoc", "Situacao", "CodVen", "DatEnt", "HorEnt", "DatEst", "HorEst")) {
                    l.putIfAbsent(campo, "");
                }
                movItem.addChild(Element.ELEMENT, row("CadLocPec", l));
            }
            lista.addChild(Element.ELEMENT, movItem);
        }
        return lista;
    }

    /** A rol's key (CodLoja, CodFil, CodAp, NumOS) followed by its item's CodPro and SeqPro. */
    static String[] chaveItem(String[] chave, Map<String, String> item) {
        String[] chaveItem = Arrays.copyOf(chave, chave.length + 4);
        chaveItem[8] = "CodPro";
        chaveItem[9] = item.get("CodPro");
        chaveItem[10] = "SeqPro";
        chaveItem[11] = item.get("SeqPro");
        return chaveItem;
    }

    /** A MovItem element of the attributes, with the item's colours, defects and services as lists. */
    static Element movItem(Store store, Map<String, String> atributos, String[] chaveItem) {
        Element movItem = row("MovItem", atributos);
        movItem.addChild(Element.ELEMENT, lista("ListaCores", "Cor", store.find("movitemcor", chaveItem)));
        movItem.addChild(Element.ELEMENT, lista("ListaDefeitos", "Defeito", store.find("movitemdef", chaveItem)));
        movItem.addChild(Element.ELEMENT, lista("ListaServicos", "Servico", store.find("movitemser", chaveItem)));
        return movItem;
    }

    /**
     * The next quantidadeFitas tapes of today's weekday for the branch (table fitas), numbered
     * after Atual and starting again at 1 past Limite; Atual keeps the last one handed out.
     */
    private List<Element> requisitaFitas(Map<String, String> request) throws Soap.Fault {
        store.dispositivo(request.get("idAp"));
        int dia = LocalDate.now().getDayOfWeek().getValue() % 7 + 1;
        List<Map<String, String>> fitas = store.find("fitas", "CodLoja", required(request, "codigoLoja"),
                "CodFilial", required(request, "codigoFilial"), "IntDiaSemana", String.valueOf(dia));
        if (fitas.isEmpty()) {
            throw new Soap.Fault("Sem fita para o dia " + dia);
        }
        Map<String, String> fita = fitas.get(0);
        int limite = Integer.parseInt(fita.get("Limite"));
        int atual = Integer.parseInt(fita.get("Atual"));
        String prefixo = fita.get("DescricaoSemana").substring(0, 3).toUpperCase(Locale.ROOT);
        Element ids = el("RequisitaFitasPorDiasSemanaResult");
        for (int i = Integer.parseInt(required(request, "quantidadeFitas")); i > 0; i--) {
            atual = atual % limite + 1;
            ids.addChild(Element.ELEMENT, el("string", prefixo + "-" + atual));
        }
        fita.put("Atual", String.valueOf(atual));
        return Collections.singletonList(ids);
    }

    /**
     * The client's credits still valid and not cancelled (table creditos), plus the credits its
     * payments generated (NotComp Credito "S") less those it spent (Credito "A").
     */
    private List<Element> consultaCreditoAberto(Map<String, String> request) throws Soap.Fault {
        store.dispositivo(request.get("idAp"));
        String loja = required(request, "codigoLoja");
        String filial = required(request, "codigoFilial");
        String cliente = required(request, "codigoCliente");
        double aberto = 0;
        for (Map<String, String> c : store.find("creditos", "codigoLoja", loja, "codigoFilial", filial, "codigoCliente", cliente)) {
            if (!"S".equals(c.get("cancelado")) && Long.parseLong(c.get("DiasValidade")) >= 0) {
                aberto += Double.parseDouble(c.get("valorCredito"));
            }
        }
        for (Map<String, String> nota : store.find("notas", "CodLoja", loja, "CodFil", filial, "CodCli", cliente)) {
            for (Map<String, String> comp : store.find("notcomp", "CodLoja", loja, "CodFil", filial,
                    "CodAp", nota.get("CodAp"), "NumNot", nota.get("NumNot"))) {
                double valor = Double.parseDouble(comp.get("ValComp").replace(',', '.'));
                aberto += "S".equals(comp.get("Credito")) ? valor : "A".equals(comp.get("Credito")) ? -valor : 0;
            }
        }
        return resultado("ConsultaCreditoAbertoNuvem", String.valueOf(centavos(aberto)));
    }

    /** The branch's free locations whose code or description contains codigoOuNome, as JSON. */
    private List<Element> buscarLocal(Map<String, String> request) throws Soap.Fault {
        store.dispositivo(request.get("idAp"));
        String loja = required(request, "codigoLoja");
        String filial = required(request, "codigoFilial");
        String busca = request.get("codigoOuNome") == null ? "" : request.get("codigoOuNome").toUpperCase(Locale.ROOT);
        JsonArray livres = new JsonArray();
        for (Map<String, String> local : store.find("locais", "codigoLoja", loja, "codigoFilial", filial)) {
            boolean ocupado = false;
            for (Map<String, String> cab : store.find("movcab", "CodLoja", loja, "CodFil", filial, "CodLoc", local.get("codigo"))) {
                ocupado |= !"S".equals(cab.get("Cancelado")) && !cab.getOrDefault("Posicao", "").matches("S(/S)?");
            }
            if (!ocupado && (local.get("codigo").toUpperCase(Locale.ROOT).contains(busca)
                    || local.get("descricao").toUpperCase(Locale.ROOT).contains(busca))) {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, String> f : local.entrySet()) {
                    o.addProperty(f.getKey(), f.getValue());
                }
                o.addProperty("rol", "");
                livres.add(o);
            }
        }
        return resultado("BuscarLocal", livres.toString());
    }

    /** The elements under the XML's root, each as its table (key "#") and attributes. */
    static List<Map<String, String>> linhas(String xml) throws Exception {
        KXmlParser p = new KXmlParser();
        p.setInput(new StringReader(xml));
        p.nextTag();
        List<Map<String, String>> linhas = new ArrayList<>();
        while (p.nextTag() == XmlPullParser.START_TAG) {
            Map<String, String> linha = new LinkedHashMap<>();
            linha.put("#", TABELA.getOrDefault(p.getName(), p.getName().toLowerCase(Locale.ROOT)));
            for (int i = 0; i < p.getAttributeCount(); i++) {
                linha.put(p.getAttributeName(i), p.getAttributeValue(i));
            }
            JsonArray tabelas = new JsonArray();
            for (int depth = p.getDepth(); !(p.next() == XmlPullParser.END_TAG && p.getDepth() == depth); ) {
                if (p.getEventType() == XmlPullParser.START_TAG && p.getName().equals("TabelaCliente")) {
                    tabelas.add(p.getAttributeValue(null, "Codigo"));
                }
            }
            if (linha.get("#").equals("clientesnovos")) {
                linha.put("ListaTabelas", tabelas.toString());
            }
            linhas.add(linha);
        }
        return linhas;
    }

    /** Adds a rol's rows to their tables, each with the rol's key. */
    private void guarda(List<Map<String, String>> linhas, String codAp, String numOs) {
        for (Map<String, String> l : linhas) {
            Map<String, String> linha = new LinkedHashMap<>(l);
            String tabela = linha.remove("#");
            linha.put("CodAp", codAp);
            linha.putIfAbsent("NumOS", numOs);
            store.rows(tabela).add(linha);
        }
    }

    /** The held rol with that key (a route rol of Origem PC also for WEB); of several, the one of the device codAp. */
    private Map<String, String> rol(String loja, String filial, String numOs, String gerPor, String origem, String codAp) {
        Map<String, String> achado = null;
        for (Map<String, String> cab : store.find("movcab", "CodLoja", loja, "CodFil", filial, "NumOS", numOs)) {
            if ((gerPor == null || gerPor.equals(cab.get("GerPor"))) && (origem == null || origem.equals(cab.get("Origem"))
                    || origem.equals("WEB") && "PC".equals(cab.get("Origem")))
                    && (achado == null || cab.get("CodAp").equals(codAp))) {
                achado = cab;
            }
        }
        return achado;
    }

    private void remove(Map<String, String> cab) {
        for (String t : TABELAS) {
            store.rows(t).removeAll(store.find(t, "CodLoja", cab.get("CodLoja"), "CodFil", cab.get("CodFil"),
                    "CodAp", cab.get("CodAp"), "NumOS", cab.get("NumOS")));
        }
    }

    private int proximoNumRol(String loja, String filial) {
        int ultimo = 0;
        for (Map<String, String> cab : store.find("movcab", "CodLoja", loja, "CodFil", filial)) {
            ultimo = Math.max(ultimo, Integer.parseInt(cab.get("NumRol")));
        }
        return ultimo + 1;
    }

    /** A decimal as the app writes it ("12,5"); empty or missing is 0. */
    static double numero(String texto) {
        return texto == null || texto.isEmpty() ? 0 : Double.parseDouble(texto.replace(',', '.'));
    }

    static double centavos(double valor) {
        return Math.round(valor * 100) / 100.0;
    }

    /** ValTot less DescontoRol (percent), then less DescontoValor. */
    static double liquido(Map<String, String> cab) {
        double valor = numero(cab.get("ValTot"));
        return valor - valor * numero(cab.get("DescontoRol")) / 100 - numero(cab.get("DescontoValor"));
    }
}
