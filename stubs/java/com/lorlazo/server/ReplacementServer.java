// Stand-in for the synagogue app's server (the maker's API behind ApiClient): a small HTTP server on
// 127.0.0.1 that serves the synagogue's data from a JSON file (stubs/server-data.json) and keeps the
// reports it receives. The JDK's HTTP server and org.json.
package com.lorlazo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths (also under /api/): GET /settings (data: the file's "sync"), GET /account/status (data:
 * "account"; an error when its "notifications" is not true), POST /notifications/opened,
 * /notifications/confirm, /beacons/state (reports), POST /login/facebook (always refused). Answers are
 * {"status":"ok","data":{...}} or {"status":"error","message":"..."}; every call needs the file's app_id.
 */
public class ReplacementServer {
    private final HttpServer server;
    private final File dataFile;
    private final List<String> reports = new ArrayList<>();

    private ReplacementServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ReplacementServer start(int port, File dataFile) throws IOException {
        return new ReplacementServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Each report as "kind key=value ...", oldest first. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File file = new File(args.length > 1 ? args[1] : "stubs/server-data.json");
        ReplacementServer server = start(port, file);
        System.out.println("Replacement server on http://127.0.0.1:" + server.getPort() + "/api/ serving " + file);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = new LinkedHashMap<>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            readParams(new String(readAll(in), StandardCharsets.UTF_8), params);
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "/");

        int code = 200;
        String answer;
        if (!data.getString("app_id").equals(params.get("app_id"))) {
            answer = error("Unknown app.");
        } else if (path.equals("/settings")) {
            answer = ok(data.getJSONObject("sync").toString());
        } else if (path.equals("/account/status")) {
            JSONObject account = data.getJSONObject("account");
            answer = account.optBoolean("notifications")
                    ? ok(account.toString()) : error("Notifications are turned off for this account.");
        } else if (path.equals("/notifications/opened")) {
            answer = report("notification_opened", params);
        } else if (path.equals("/notifications/confirm")) {
            answer = report("notification_confirmed", params);
        } else if (path.equals("/beacons/state")) {
            answer = report("beacon_state", params);
        } else if (path.equals("/login/facebook")) {
            answer = error("Signing in with Facebook is not available.");
        } else {
            code = 404;
            answer = error("Not found.");
        }

        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String report(String kind, Map<String, String> params) {
        StringBuilder line = new StringBuilder(kind);
        for (Map.Entry<String, String> e : params.entrySet()) {
            line.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        synchronized (reports) {
            reports.add(line.toString());
        }
        System.out.println("report: " + line);
        return ok("{}");
    }

    private static String ok(String dataJson) {
        return "{\"status\":\"ok\",\"data\":" + dataJson + "}";
    }

    private static String error(String message) {
        return "{\"status\":\"error\",\"message\":\"" + message + "\"}";
    }

    private static void readParams(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
