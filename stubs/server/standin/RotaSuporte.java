// Stand-in for two HTTP APIs the app calls: Google Directions (route optimisation, misc/Otimizador)
// and the support contacts (ws/WsAPINow.listarContatos). Answers from the data file: addresses are
// placed by table coordenadas, contacts come from table contatos.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RotaSuporte {

    private final Store store;

    RotaSuporte(Store store) {
        this.store = store;
    }

    Map<String, Http.Handler> handlers() {
        Map<String, Http.Handler> h = new HashMap<>();
        h.put("maps.googleapis.com/maps/api/directions/json", (query, body) -> Http.json(directions(query)));
        h.put("api.servicos-parceiros.example/v2/api/Contato/Contatos", (query, body) -> Http.json(contatos()));
        return h;
    }

    /**
     * A route from origin ("lat,lng") through the waypoints ("optimize:true|addr|addr...") to the
     * destination. With optimize:true the waypoints are visited nearest first (nearest neighbour
     * from the origin), otherwise in the given order. Any address missing from table coordenadas
     * gives status NOT_FOUND and no route, as Directions does.
     */
    private JsonObject directions(Map<String, String> query) {
        JsonObject reply = new JsonObject();
        JsonArray routes = new JsonArray();
        reply.add("routes", routes);
        String[] origin = query.getOrDefault("origin", "").split(",");
        double[] start = origin.length == 2 ? new double[]{Double.parseDouble(origin[0]), Double.parseDouble(origin[1])} : null;
        double[] end = place(query.get("destination"));
        boolean optimize = false;
        List<double[]> waypoints = new ArrayList<>();
        for (String w : query.getOrDefault("waypoints", "").split("\\|")) {
            if (w.equals("optimize:true")) {
                optimize = true;
            } else if (!w.isEmpty()) {
                waypoints.add(place(w));
            }
        }
        if (start == null || end == null || waypoints.contains(null)) {
            reply.addProperty("status", "NOT_FOUND");
            return reply;
        }
        List<Integer> order = new ArrayList<>();
        double[] at = start;
        while (order.size() < waypoints.size()) {
            int next = -1;
            for (int i = 0; i < waypoints.size(); i++) {
                if (order.contains(i)) continue;
                if (next < 0 || optimize && distance(at, waypoints.get(i)) < distance(at, waypoints.get(next))) {
                    next = i;
                }
            }
            order.add(next);
            at = waypoints.get(next);
        }
        List<double[]> path = new ArrayList<>();
        path.add(start);
        JsonArray waypointOrder = new JsonArray();
        for (int i : order) {
            waypointOrder.add(i);
            path.add(waypoints.get(i));
        }
        path.add(end);
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(path));
        JsonObject route = new JsonObject();
        route.add("waypoint_order", waypointOrder);
        route.add("overview_polyline", polyline);
        routes.add(route);
        reply.addProperty("status", "OK");
        return reply;
    }

    /** The coordinates of table coordenadas for an address (Endereco, Bairro, Cidade), or null. */
    private double[] place(String address) {
        if (address == null) return null;
        for (Map<String, String> c : store.rows("coordenadas")) {
            if (key(c.get("Endereco") + " " + c.get("Bairro") + " " + c.get("Cidade")).equals(key(address))) {
                return new double[]{Double.parseDouble(c.get("Latitude")), Double.parseDouble(c.get("Longitude"))};
            }
        }
        return null;
    }

    /** An address without accents, case and punctuation, so "Rua A. 10,X" matches "rua a 10 x". */
    private static String key(String address) {
        return Normalizer.normalize(address, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^\\p{Alnum}]+", " ").trim();
    }

    private static double distance(double[] a, double[] b) {
        double dx = (b[1] - a[1]) * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
        return Math.hypot(dx, b[0] - a[0]);
    }

    /** Google's encoded polyline: each coordinate in 1e-5 degrees, as the change from the last. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /** Table contatos: the teams (Id, Nome, Setor) with their contacts (Contatos: Tipo, Identificacao). */
    private JsonArray contatos() {
        JsonArray equipes = new JsonArray();
        for (Map<String, String> row : store.rows("contatos")) {
            JsonObject equipe = new JsonObject();
            equipe.addProperty("Id", row.get("Id"));
            equipe.addProperty("Nome", row.get("Nome"));
            equipe.add("Contatos", new JsonParser().parse(row.get("Contatos")));
            equipe.addProperty("Setor", row.get("Setor"));
            equipes.add(equipe);
        }
        return equipes;
    }
}
