/*
 * Stand-in for the ad platform's HTTP server, for runs and tests on this machine (the real platform
 * is an outside service that commands screens). It answers every call the SDK's ApiManagerService
 * makes, in the BaseJson form, from a data file of screens and the media files beside it, and
 * records the reports and screen configs it gets.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class AdPlatform {
    private static final String TERMINAL = "/advertise/terminal/";
    private static final String FILES = "/advertise/file/";

    private final HttpServer server;
    private final Path dataFile;
    private final Set<String> activated = ConcurrentHashMap.newKeySet();
    /** The bodies of the reports (POST notice) and screen configs it got, in order. */
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    public final List<JsonObject> screenConfigs = new CopyOnWriteArrayList<>();
    /** Every request it got, as method, path and query, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Serves on 127.0.0.1:port (0 for a free port) from dataFile, with the given devices activated.
     */
    public AdPlatform(int port, Path dataFile, String... activatedDevices) throws IOException {
        this.dataFile = dataFile;
        activated.addAll(Arrays.asList(activatedDevices));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What an operator does after scanning the device's QR code. */
    public void activate(String deviceId) {
        activated.add(deviceId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            if (path.startsWith(FILES)) {
                file(exchange, path.substring(FILES.length()));
            } else if (path.startsWith("/activate/")) {
                activate(path.substring("/activate/".length()));
                reply(exchange, success(null));
            } else if (path.startsWith(TERMINAL)) {
                reply(exchange, terminal(exchange, path.substring(TERMINAL.length()), query));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject terminal(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        String screenId = query.get("screenId");
        if (call.equals("notice")) {
            JsonObject report = body(exchange);
            reports.add(report);
            System.out.println("[platform] report " + report);
            return success(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        String deviceId = call.substring(call.lastIndexOf('/') + 1);
        if (call.startsWith("screen/config/")) {
            JsonObject config = body(exchange);
            config.addProperty("deviceId", deviceId);
            screenConfigs.add(config);
            System.out.println("[platform] screen config " + config);
            return success(null);
        }
        if (!activated.contains(deviceId)) {
            return failure("device " + deviceId + " is not activated");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + FILES;
        JsonObject screens = data().getAsJsonObject("screens");
        if (call.startsWith("check/")) {
            return success(null);
        } else if (call.startsWith("plan/sync/")) {
            JsonArray plan = programs(screens, screenId, "plan", base);
            if (plan == null) {
                return failure("screen " + screenId + " has no plan");
            }
            JsonObject data = new JsonObject();
            data.add("ad_" + screenId, plan);
            return success(data);
        } else if (call.startsWith("plan/")) {
            JsonArray all = new JsonArray();
            for (String screen : screens.keySet()) {
                JsonArray plan = programs(screens, screen, "plan", base);
                if (plan != null && (screenId == null || screenId.equals(screen))) {
                    all.addAll(plan);
                }
            }
            return success(all);
        } else if (call.startsWith("ad-default/")) {
            JsonArray defaults = programs(screens, screenId, "defaults", base);
            return defaults == null ? failure("screen " + screenId + " has no default ads") : success(defaults);
        }
        return failure("unknown call " + call);
    }

    /** The screen's programs of the given kind, each with the URL of its file on this server. */
    private static JsonArray programs(JsonObject screens, String screenId, String kind, String base) {
        JsonObject screen = screenId == null ? null : screens.getAsJsonObject(screenId);
        if (screen == null || !screen.has(kind)) {
            return null;
        }
        JsonArray programs = new JsonArray();
        for (JsonElement element : screen.getAsJsonArray(kind)) {
            JsonObject program = element.getAsJsonObject().deepCopy();
            if (program.has("file")) {
                program.addProperty("url", base + program.remove("file").getAsString());
            }
            programs.add(program);
        }
        return programs;
    }

    private void file(HttpExchange exchange, String name) throws IOException {
        Path file = dataFile.resolveSibling(name);
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject data() throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JsonObject success(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("msg", "ok");
        reply.add("data", new Gson().toJsonTree(data));
        return reply;
    }

    private static JsonObject failure(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
