// Stand-in for the Bmob cloud: a local HTTP server with in-memory tables, answering the SDK replacement.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BmobServer {
    private static BmobServer instance;
    private final HttpServer http;
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /** The actions asked for (secret, init, create, update, find, count), in order. */
    public final List<String> actions = new CopyOnWriteArrayList<>();
    private int lastId;
    private long lastStamp;

    private BmobServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/8/", this::handle);
        http.start();
    }

    /** Starts the server once and points the "bmob.server" setting at it. */
    public static synchronized BmobServer start() {
        try {
            if (instance == null) {
                instance = new BmobServer();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("bmob.server", "http://127.0.0.1:" + instance.http.getAddress().getPort());
        return instance;
    }

    public synchronized void clear() {
        tables.clear();
        actions.clear();
    }

    public synchronized Map<String, Object> put(String table, String name, int score) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("score", score);
        return insert(table, values);
    }

    public synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
    }

    private Map<String, Object> insert(String table, Map<String, Object> values) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("objectId", "id" + ++lastId);
        row.putAll(values);
        row.put("createdAt", stamp());
        row.put("updatedAt", row.get("createdAt"));
        tables.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
        return row;
    }

    // Strictly increasing, so ordering on updatedAt is well defined.
    private String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastStamp));
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String action = exchange.getRequestURI().getPath().substring("/8/".length());
        actions.add(action);
        JsonObject result = new JsonObject();
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        synchronized (this) {
            Object data = answer(action, body);
            result.addProperty("code", data == null ? 101 : 200);
            result.addProperty("message", data == null ? "object not found: " + action : "ok");
            reply.add("data", new Gson().toJsonTree(data));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The reply's data, or null for an unknown action or objectId.
    private Object answer(String action, JsonObject body) {
        Map<String, Object> data = new HashMap<>();
        String table = body.has("table") ? body.get("table").getAsString() : "";
        switch (action) {
            case "secret":
                data.put("secretKey", "stand-in-secret");
                return data;
            case "init":
                return data;
            case "create":
                Map<String, Object> row = insert(table, values(body.getAsJsonObject("data")));
                data.put("objectId", row.get("objectId"));
                data.put("createdAt", row.get("createdAt"));
                return data;
            case "update":
                for (Map<String, Object> r : tables.getOrDefault(table, new ArrayList<>())) {
                    if (r.get("objectId").equals(body.get("objectId").getAsString())) {
                        r.putAll(values(body.getAsJsonObject("data")));
                        r.put("updatedAt", stamp());
                        data.put("updatedAt", r.get("updatedAt"));
                        return data;
                    }
                }
                return null;
            case "find":
                data.put("results", select(table, body));
                return data;
            case "count":
                data.put("count", select(table, body).size());
                return data;
            default:
                return null;
        }
    }

    // Strings and (integer) numbers of a JSON object; nulls are left out.
    private static Map<String, Object> values(JsonObject object) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                JsonPrimitive p = e.getValue().getAsJsonPrimitive();
                values.put(e.getKey(), p.isNumber() ? (Object) p.getAsInt() : p.getAsString());
            }
        }
        return values;
    }

    // Applies where ($gt, $lte), order ("-a,b") and limit (0: none).
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<Map<String, Object>> select(String table, JsonObject query) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : tables.getOrDefault(table, new ArrayList<>())) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> w : query.getAsJsonObject("where").entrySet()) {
                double v = ((Number) row.get(w.getKey())).doubleValue();
                for (Map.Entry<String, JsonElement> c : w.getValue().getAsJsonObject().entrySet()) {
                    double x = c.getValue().getAsDouble();
                    // Only $gt and $lte are understood; any other operator leaves the row
                    // unmatched, while Bmob's cloud also answers $lt, $gte, $ne and more.
                    match &= c.getKey().equals("$gt") ? v > x : c.getKey().equals("$lte") && v <= x;
                }
            }
            if (match) {
                out.add(row);
            }
        }
        if (query.has("order") && !query.get("order").isJsonNull()) {
            Comparator<Map<String, Object>> order = (a, b) -> 0;
            for (String key : query.get("order").getAsString().split(",")) {
                String k = key.trim().replaceFirst("^-", "");
                Comparator<Map<String, Object>> c = (a, b) -> ((Comparable) a.get(k)).compareTo(b.get(k));
                order = order.thenComparing(key.trim().startsWith("-") ? c.reversed() : c);
            }
            out.sort(order);
        }
        int limit = query.has("limit") ? query.get("limit").getAsInt() : 0;
        return limit > 0 && out.size() > limit ? out.subList(0, limit) : out;
    }
}
