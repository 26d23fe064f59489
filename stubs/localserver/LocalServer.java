/*
 * Stand-in for the servers the SDK talks to (union, account, payment notify, analytics): one small
 * HTTP server on 127.0.0.1, built on the JDK's com.sun.net.httpserver. The shipped settings point
 * every host at it. It keeps its state in memory and computes each answer from the request.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalServer {
    public static final int PORT = 18765;
    private static HttpServer server;

    private LocalServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // analytics (issue 5): device info, event, error, batchEvent, batchError, batchLog
        server.createContext("/stat/", LocalServer::analytics);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- analytics (issue 5): requests come as "Info=" + hex(AES(JSON)), the JSON gzipped first
    // unless the path's version is v3. The JSON holds nonce, timestamp, checksum and the data.

    /** Shared with com.nd.analytics.constant.Constant.A_E_S_PWD_ARRAY. */
    private static final String ANALYTICS_AES_KEY = "Dr4leTra5tatK3y0";
    /** App ids and their keys, shared with the manifest's ND_ANALY_APPID and ND_ANALY_APPKEY. */
    private static final Map<String, String> ANALYTICS_APP_KEYS = Map.of("10086", "draletra-analytics-app-key");
    private static final Map<String, String> ANALYTICS_TYPES = Map.of("device", "device", "event", "event",
            "error", "error", "batchEvent", "event", "batchError", "error", "batchLog", "log");
    /** Each accepted request in order, as {"api": name, "data": its data}. */
    public static final List<JSONObject> analyticsReceived = new CopyOnWriteArrayList<>();
    /** Report types ("event", "error", "log") whose uploads are answered with code -8. */
    public static final Set<String> analyticsForbidden = ConcurrentHashMap.newKeySet();

    private static void analytics(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String api = path[path.length - 1];
        String type = ANALYTICS_TYPES.get(api);
        if (path.length != 4 || type == null) {
            reply(exchange, 404, "{\"code\":-3,\"msg\":\"no such api\"}");
            return;
        }
        String answer;
        try {
            answer = analyticsAnswer(path[2], api, type, form(body(exchange)).get("Info"));
        } catch (Exception e) {
            answer = "{\"code\":-7,\"msg\":\"unreadable request\"}";
        }
        reply(exchange, 200, answer);
    }

    private static String analyticsAnswer(String version, String api, String type, String info) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ANALYTICS_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(HexFormat.of().parseHex(info));
        if (!"v3".equalsIgnoreCase(version)) {
            plain = new GZIPInputStream(new ByteArrayInputStream(plain)).readAllBytes();
        }
        JSONObject request = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        Object data = null;
        for (String key : request.keySet()) {
            if (!"nonce".equals(key) && !"timestamp".equals(key) && !"checksum".equals(key)) {
                data = request.get(key);
            }
        }
        JSONObject first = data instanceof JSONArray ? ((JSONArray) data).getJSONObject(0) : (JSONObject) data;
        String appKey = ANALYTICS_APP_KEYS.get(first.optString("app_id"));
        if (appKey == null) {
            return "{\"code\":-5,\"msg\":\"unknown app\"}";
        }
        if (!md5("nonce=" + request.opt("nonce") + "&timestamp=" + request.opt("timestamp") + appKey).equals(request.optString("checksum"))) {
            return "{\"code\":-4,\"msg\":\"checksum mismatch\"}";
        }
        if (analyticsForbidden.contains(type)) {
            return "{\"code\":-8,\"msg\":\"" + type + " is forbidden\"}";
        }
        analyticsReceived.add(new JSONObject().put("api", api).put("data", data));
        JSONObject answer = new JSONObject().put("code", 0).put("result", "SUCCESS");
        if ("device".equals(api)) {
            // A new session for each device-info upload; the identity code stays with the device.
            String androidId = new JSONObject(first.optString("extra", "{}")).optString("android_id");
            answer.put("session_id", UUID.randomUUID().toString()).put("identity_code", md5(first.optString("app_id") + ":" + androidId));
        }
        return answer.toString();
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
