// Stand-in for the back end's reports on the rols it holds (tables of Rols): the cash closing
// (SOAP FechamentoDeCaixaNew, FechamentoDeCaixaNewVendedor) and the day's delivery forecast (HTTP
// ProducaoMobiLav/ListaRolsEntregue).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

import static standin.Operations.required;
import static standin.Rols.centavos;
import static standin.Rols.liquido;
import static standin.Rols.numero;
import static standin.Soap.resultado;

final class Relatorios {

    private final Store store;

    Relatorios(Store store) {
        this.store = store;
    }

    Map<String, Soap.Handler> handlers() {
        Map<String, Soap.Handler> h = new HashMap<>();
        h.put("FechamentoDeCaixaNew", r -> fechamento(r, "FechamentoDeCaixaNew"));
        h.put("FechamentoDeCaixaNewVendedor", r -> fechamento(r, "FechamentoDeCaixaNewVendedor"));
        return h;
    }

    Map<String, Http.Handler> http() {
        Map<String, Http.Handler> h = new HashMap<>();
        h.put("api.laundryapi.example/v2/api/ProducaoMobiLav/ListaRolsEntregue", (query, body) -> {
            synchronized (store) {
                return Http.json(previsao(query));
            }
        });
        return h;
    }

    /**
     * The closing of a branch between dataInicial and dataFinal ("yyyy-MM-dd HH:mm:ss", both
     * included), of one seller when codigoVendedor is given: the rols launched then (DatLan) that
     * are not cancelled nor pickups still to collect (GerPor DEL), and the notes issued then (DatEmi) with their payments (NotComp), as one
     * FechamentoDeCaixa in JSON. A rol is open while its Saldo is above zero; its discount is
     * DescontoRol (percent) then DescontoValor off ValTot; a note's discount is ValBasNot - ValNot.
     */
    private List<Element> fechamento(Map<String, String> request, String operation) throws Soap.Fault {
        store.dispositivo(request.get("idAp"));
        String loja = required(request, "codigoLoja");
        String filial = required(request, "codigoFilial");
        String inicio = required(request, "dataInicial");
        String fim = required(request, "dataFinal");
        String vendedor = request.get("codigoVendedor") == null ? "" : request.get("codigoVendedor");
        int rols = 0, itens = 0, abertos = 0, novos = 0;
        double total = 0, descontoRols = 0;
        for (Map<String, String> cab : store.find("movcab", "CodLoja", loja, "CodFil", filial)) {
            if (noPeriodo(cab.get("DatLan"), inicio, fim) && !"S".equals(cab.get("Cancelado")) && !"DEL".equals(cab.get("GerPor"))
                    && (vendedor.isEmpty() || vendedor.equals(cab.get("CodVen")))) {
                double valor = numero(cab.get("ValTot"));
                rols++;
                itens += (int) numero(cab.get("TotPecas"));
                total += valor;
                descontoRols += valor - liquido(cab);
                abertos += numero(cab.get("Saldo")) > 0.005 ? 1 : 0;
                novos += store.find("clientesnovos", "CodLoja", loja, "CodFil", filial, "CodAp", cab.get("CodAp"),
                        "NumOS", cab.get("NumOS"), "Codigo", "").size();
            }
        }
        JsonArray pagamentos = new JsonArray();
        double totalPagamentos = 0, descontoPagamentos = 0;
        for (Map<String, String> nota : store.find("notas", "CodLoja", loja, "CodFil", filial)) {
            List<Map<String, String>> rol = store.find("movcab", "CodLoja", loja, "CodFil", filial,
                    "CodAp", nota.get("CodAp"), "NumOS", nota.get("NumOS"));
            if (!noPeriodo(nota.get("DatEmi"), inicio, fim) || !(vendedor.isEmpty() || vendedor.equals(nota.get("CodVen")))
                    || !rol.isEmpty() && "S".equals(rol.get(0).get("Cancelado"))) {
                continue;
            }
            JsonArray comps = new JsonArray();
            for (Map<String, String> comp : store.find("notcomp", "CodLoja", loja, "CodFil", filial,
                    "CodAp", nota.get("CodAp"), "NumNot", nota.get("NumNot"))) {
                JsonObject c = new JsonObject();
                c.addProperty("numeroNota", (int) numero(comp.get("NumNot")));
                c.addProperty("sequencia", (int) numero(comp.get("Seq")));
                c.addProperty("fatura", comp.get("NumFat"));
                c.addProperty("duplicata", comp.get("NumDup"));
                c.addProperty("valor", numero(comp.get("ValComp")));
                c.addProperty("formaPagamento", comp.get("CodFPG"));
                c.addProperty("codAp", (int) numero(comp.get("CodAp")));
                c.addProperty("numeroDocumento", comp.get("NumDoc"));
                c.addProperty("codLoja", loja);
                c.addProperty("codFil", filial);
                comps.add(c);
                totalPagamentos += numero(comp.get("ValComp"));
            }
            JsonObject n = new JsonObject();
            n.addProperty("codLoja", loja);
            n.addProperty("codFil", filial);
            n.addProperty("numNot", (int) numero(nota.get("NumNot")));
            n.addProperty("codCli", nota.get("CodCli"));
            n.addProperty("datEmi", nota.get("DatEmi").replace(' ', 'T'));
            n.addProperty("valNot", numero(nota.get("ValNot")));
            n.addProperty("valBasNot", numero(nota.get("ValBasNot")));
            n.addProperty("codVen", nota.get("CodVen"));
            n.addProperty("tipNota", nota.get("TipNota"));
            n.addProperty("rolPrincip", (int) numero(nota.get("RolPrincip")));
            JsonArray notas = new JsonArray();
            notas.add(n);
            JsonObject p = new JsonObject();
            p.addProperty("codigoLoja", loja);
            p.addProperty("codigoFilial", filial);
            p.addProperty("codigoVendedor", nota.get("CodVen"));
            p.add("notas", notas);
            p.add("notComps", comps);
            p.addProperty("valorDaNota", numero(nota.get("ValNot")));
            p.addProperty("numNot", (int) numero(nota.get("NumNot")));
            p.addProperty("numRol", rol.isEmpty() ? 0 : (int) numero(rol.get(0).get("NumRol")));
            p.addProperty("tipo", nota.get("TipNota"));
            pagamentos.add(p);
            descontoPagamentos += numero(nota.get("ValBasNot")) - numero(nota.get("ValNot"));
        }
        JsonObject caixa = new JsonObject();
        caixa.addProperty("codigoLoja", loja);
        caixa.addProperty("codigoFilial", filial);
        caixa.addProperty("rolsEmAberto", abertos);
        caixa.addProperty("quantidadeRols", rols);
        caixa.addProperty("quantidadeItens", itens);
        caixa.addProperty("valorTotalDosRols", centavos(total));
        caixa.addProperty("mediaPorRol", rols == 0 ? 0 : centavos(total / rols));
        caixa.addProperty("precoMedio", rols == 0 ? 0 : centavos(total / rols));
        caixa.addProperty("descontoEmPagamento", centavos(descontoPagamentos));
        caixa.addProperty("descontoEmRols", centavos(descontoRols));
        caixa.addProperty("clientesNovos", novos);
        caixa.add("pagamentos", pagamentos);
        caixa.addProperty("totalPagamentos", centavos(totalPagamentos));
        return resultado(operation, caixa.toString());
    }

    /**
     * The branch's rols due (DatEnt) from dataInicial to dataFinal (yyyy-MM-dd), cancelled ones
     * left out, whatever their position (posicao 5: all of them), as RolEntrega JSON.
     */
    private JsonArray previsao(Map<String, String> query) {
        String loja = query.getOrDefault("codigoLoja", "");
        String filial = query.getOrDefault("codigoFilial", "");
        String inicio = query.getOrDefault("dataInicial", "");
        String fim = query.getOrDefault("dataFinal", "") + " 23:59:59";
        JsonArray rols = new JsonArray();
        for (Map<String, String> cab : store.find("movcab", "CodLoja", loja, "CodFil", filial)) {
            if (!noPeriodo(cab.get("DatEnt"), inicio, fim) || "S".equals(cab.get("Cancelado"))) {
                continue;
            }
            String cliente = cab.getOrDefault("CodCli", "");
            List<Map<String, String>> nomes = store.find("clientes", "codigoLoja", loja, "codigoFilial", filial,
                    "codigo", cliente);
            String nome = nomes.isEmpty() ? "" : nomes.get(0).get("descricao");
            for (Map<String, String> novo : store.find("clientesnovos", "CodLoja", loja, "CodFil", filial,
                    "CodAp", cab.get("CodAp"), "NumOS", cab.get("NumOS"))) {
                nome = novo.get("Nome");
            }
            String lancamento = cab.getOrDefault("DatLan", "");
            JsonObject r = new JsonObject();
            r.addProperty("Rol", (int) numero(cab.get("NumRol")));
            r.addProperty("CodigoCliente", cliente);
            r.addProperty("NomeCliente", nome);
            r.addProperty("DataLancamento", lancamento.isEmpty() ? "" : lancamento.substring(0, 10) + "T00:00:00");
            r.addProperty("HoraLancamento", lancamento.length() < 19 ? "" : lancamento.substring(11));
            r.addProperty("ValorTotal", numero(cab.get("ValTot")));
            r.addProperty("TotalPecas", (int) numero(cab.get("TotPecas")));
            r.addProperty("ValorDesconto", numero(cab.get("DescontoValor")));
            r.addProperty("ValorDescontoRol", numero(cab.get("DescontoRol")));
            r.addProperty("Status", cab.getOrDefault("SitRol", ""));
            r.addProperty("Posicao", cab.getOrDefault("Posicao", ""));
            r.addProperty("DataPrevisaoEntrega", cab.get("DatEnt").replace(' ', 'T'));
            r.addProperty("DataEntrega", cab.getOrDefault("DatEntRol", "").replace(' ', 'T'));
            r.addProperty("ValorFinal", centavos(liquido(cab)));
            rols.add(r);
        }
        return rols;
    }

    /** Whether the date ("yyyy-MM-dd HH:mm:ss") lies from inicio to fim, both included. */
    private static boolean noPeriodo(String data, String inicio, String fim) {
        return data != null && !data.isEmpty() && data.compareTo(inicio) >= 0 && data.compareTo(fim) <= 0;
    }
}
