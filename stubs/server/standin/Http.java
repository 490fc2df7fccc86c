// Stand-in for the back end's HTTP APIs (JSON over http and https): one handler per address the
// app calls, each answering from the Store and the request.
package standin;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * To add an address: one line in the constructor (host and path, without the query) and one method
 * returning the reply, usually {@code json(object)}.
 */
final class Http {

    interface Handler {
        StandInServer.Response handle(Map<String, String> query, byte[] body) throws Exception;
    }

    private final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();

    Http(Store store) {
        this.store = store;
        handlers.put("api.servicos-parceiros.example/v2/api/Cep/Buscar", new Clientes(store)::cep);
        handlers.putAll(new RotaSuporte(store).handlers());
        handlers.putAll(new Relatorios(store).http());
    }

    /** The handler's reply, or null when no handler takes the address. */
    StandInServer.Response handle(String url, byte[] body) throws Exception {
        URI uri = URI.create(url.replace("|", "%7C")); // OkHttp leaves '|' (Directions waypoints) as is
        Handler handler = handlers.get(uri.getHost() + uri.getPath());
        if (handler == null) {
            return null;
        }
        Map<String, String> query = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return handler.handle(query, body);
    }

    static StandInServer.Response json(Object reply) {
        return new StandInServer.Response(200, "application/json; charset=utf-8",
                new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }
}
