// Stand-in for the back end's data: the seed data file (stubs/server-data.json) plus everything
// the app sends, kept in memory. Used by the stand-in server (StandInServer) and read by tests.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Tables of rows; a row maps field names (the names the app reads on the wire) to text. The seed
 * file is one JSON object: an array of objects is a table, any other value a setting. Nested JSON
 * in a row is kept as its JSON text. Handlers run one at a time, synchronized on the store; tests
 * read after the app's call has returned.
 */
public final class Store {

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final Set<String> paidStores = new HashSet<>();

    public static Store load(Path seed) throws IOException {
        Store store = new Store();
        try (Reader in = new InputStreamReader(Files.newInputStream(seed), StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    List<Map<String, String>> rows = store.rows(entry.getKey());
                    for (JsonElement row : entry.getValue().getAsJsonArray()) {
                        rows.add(row(row.getAsJsonObject()));
                    }
                } else {
                    store.settings.put(entry.getKey(), text(entry.getValue()));
                }
            }
        }
        return store;
    }

    static Map<String, String> row(JsonObject object) {
        Map<String, String> row = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            row.put(field.getKey(), text(field.getValue()));
        }
        return row;
    }

    private static String text(JsonElement value) {
        return value.isJsonPrimitive() ? value.getAsString() : value.isJsonNull() ? null : value.toString();
    }

    /** The live rows of a table (created empty when missing). */
    public synchronized List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** The rows of a table whose fields have the given values (pairs of name, value). */
    public synchronized List<Map<String, String>> find(String table, String... fieldValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            boolean match = true;
            for (int i = 0; i < fieldValues.length; i += 2) {
                match &= Objects.equals(fieldValues[i + 1], row.get(fieldValues[i]));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized String setting(String name) {
        return settings.get(name);
    }

    /** Every request of an operation received so far, its parameters by name, oldest first. */
    public synchronized List<Map<String, String>> requests(String operation) {
        return new ArrayList<>(requests.computeIfAbsent(operation, o -> new ArrayList<>()));
    }

    synchronized void received(String operation, Map<String, String> parameters) {
        requests.computeIfAbsent(operation, o -> new ArrayList<>()).add(parameters);
    }

    /** The code of the registered device (table dispositivos) with the idAp; else a fault. */
    synchronized String dispositivo(String idAp) throws Soap.Fault {
        List<Map<String, String>> d = find("dispositivos", "idAp", idAp);
        if (d.isEmpty()) {
            throw new Soap.Fault("Aparelho " + idAp + " nao cadastrado");
        }
        return d.get(0).get("codigo");
    }

    /** For tests only (no request can do this): the store's open invoices count as paid. */
    public synchronized void markPaid(String codLoja) {
        paidStores.add(codLoja);
    }

    public synchronized boolean isPaid(String codLoja) {
        return paidStores.contains(codLoja);
    }
}
