/*
 * Stand-in for the servers the SDK talks to (union, account, payment notify, analytics): one small
 * HTTP server on 127.0.0.1, built on the JDK's com.sun.net.httpserver. The shipped settings point
 * every host at it. It keeps its state in memory and computes each answer from the request.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.game.ndsupersdk.StringUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nd.union.util.DesHelper;
import com.nd.union.util.SortUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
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
import org.json.JSONException;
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
        // payment SDK: Google Play purchase notify, payment log upload
        server.createContext("/Google/GooglePayNotify.aspx", LocalServer::payNotify);
        server.createContext("/sdp/paysdk/Api/comServer.ashx", LocalServer::payLog);
        // analytics: device info, event, error, batchEvent, batchError, batchLog
        server.createContext("/stat/", LocalServer::analytics);
        // union: the V3 API, the form endpoints (old API and /jsdk), the GM server list,
        // the customer center page
        server.createContext("/v3/", LocalServer::unionV3);
        server.createContext("/jsdk/unisdk/init", exchange -> unionForm(exchange, LocalServer::unionDeviceInit));
        server.createContext("/Token/Verify.html", exchange -> unionForm(exchange, LocalServer::unionTokenVerify));
        server.createContext("/Oauth/GetCode.html", exchange -> unionForm(exchange, LocalServer::unionGetCode));
        server.createContext("/Order/Create.html", exchange -> unionForm(exchange, LocalServer::unionOrder));
        server.createContext("/OrderMultiple/Create.html", exchange -> unionForm(exchange, LocalServer::unionOrder));
        server.createContext("/jsdk/orderRisk/checkLoginAccess", exchange -> unionForm(exchange, LocalServer::unionLoginAccess));
        server.createContext("/jsdk/redeen/exchange", exchange -> unionForm(exchange, LocalServer::unionRedeem));
        server.createContext("/jsdk/act/detial", exchange -> unionForm(exchange, LocalServer::unionActivityDetail));
        server.createContext("/jsdk/act/createOrder", exchange -> unionForm(exchange, LocalServer::unionActivityOrder));
        server.createContext("/server/list", LocalServer::unionGameServers);
        server.createContext("/customer/center", LocalServer::unionCustomerCenter);
        // account: the account server's acts, dispatched by ActionCode, and its web pages
        server.createContext("/overseas", LocalServer::account);
        server.createContext("/webpay/checkout", LocalServer::webPay);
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

    /** The request's query parameters. */
    static Map<String, String> query(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return form(query == null ? "" : query);
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    static void replyHtml(HttpExchange exchange, int status, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- payment SDK ----

    /** The key of the payment log's Sign: com.nd.paysdk.utils.Tools's KEY_MD5. */
    private static final String PAY_LOG_KEY = "YOUR_MD5_KEY";

    /**
     * Google Play purchase notify (NotifyClient.notifyPay). Google's PurchaseSign can't be checked
     * without Google's key, so the purchase data must be a paid purchase whose orderId and order
     * serial (developerPayload, else obfuscatedProfileId) are the two serials sent with it, and the
     * sign must be there. The reply "Successfull" verifies; any other text refuses.
     */
    static void payNotify(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(body(exchange));
        String verdict;
        try {
            JsonObject purchase = JsonParser.parseString(fields.get("PurchaseData")).getAsJsonObject();
            String payload = purchase.has("developerPayload") ? purchase.get("developerPayload").getAsString() : "";
            String orderSerial = !payload.isEmpty() ? payload
                    : purchase.has("obfuscatedProfileId") ? purchase.get("obfuscatedProfileId").getAsString() : "";
            boolean paid = !purchase.has("purchaseState") || purchase.get("purchaseState").getAsInt() == 0;
            verdict = paid && !fields.getOrDefault("PurchaseSign", "").isEmpty()
                    && purchase.get("orderId").getAsString().equals(fields.get("CooOrderSerial"))
                    && orderSerial.equals(fields.get("OrderSerial")) ? "Successfull" : "Failed: purchase does not match the order";
            if ("Successfull".equals(verdict)) {
                overseasOrderPaid(orderSerial);
            }
        } catch (RuntimeException e) {
            verdict = "Failed: unreadable purchase data";
        }
        reply(exchange, 200, verdict);
    }

    /** Payment log upload (Tools.uploadLog): the entry is taken when its Sign is right. */
    static void payLog(HttpExchange exchange) throws IOException {
        Map<String, String> f = form(body(exchange));
        String origin = f.get("ActionID") + f.get("OuterOrderCode") + f.get("Channel") + f.get("PayType") + f.get("StepNum")
                + f.get("ResultState") + f.get("OperateResult") + f.get("ResultValue") + PAY_LOG_KEY;
        boolean signed = md5(origin).equalsIgnoreCase(f.get("Sign"));
        reply(exchange, 200, signed ? "{\"code\":0}" : "{\"code\":1,\"msg\":\"sign error\"}");
    }
    // union: the private half of the RSA key whose public half RSAHelper encrypts the
    // request signs with (PKCS#8, Base64); the union handlers decrypt the signs with it. The DES and
    // AES keys are DesHelper's and EncryptTool's.
    static final String UNION_RSA_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALxcmzxJqwMkm/TCfL2BWFwIv0yWOI8B9y5E8l3bBn+2VovX"
            + "Z0VoPENX6wI6hAuStJoclxHCSNMyLVYIHqFMD+0w1NNoHQf+QZIaGSD9K4mfDp2DCM5KOFrq1+fewZx287x1uYVBsRRQc8D4"
            + "UgSHFY+PgeRFZGfLAFLsj+nMnCd9AgMBAAECgYAElkzBfxnHDdEueL4I72lzdFMUTmQ6N1YJrmwolPjni004QpqlOhCdozp5"
            + "52rnzT7QsfmL2Stk2Uf5XGFClFOe7GgQpuaZIpDK0gGrBH4/P+Pf1kTF3ch4jWqlj1h6P+WdBMhjyI2VO7ERHZzvRX9F+1hC"
            + "We1NLFJYx7wKwHh3gQJBAObTGJojBWZJXccBjOB0NxBHtGN0uVXdsgeM+YRfji8hYiJHMLo9V4OPZoHOqiDzlm9d0mdtXYHX"
            + "VFvdM7721ykCQQDQ5+VQ++3gKWK2dl8na6eMWeG40u/5HLDtC5ORO/H9auhgscIXmAW9H+SemvNaLPbH4bZom29mG/xOeyJm"
            + "9Dw1AkEAku7RfFzKtSACuAl+meqgmpZqd9z3lXc4OqI8u0zwf4PqqhNTK1qc+Lwx7nOVzMAChQXeR8RQf7SImKmopOkQcQJB"
            + "AKZr5roySJloPtRezoUH9S0ROYnUuQm6OpRMwZ1UpP4eWcsWMSo8mG3G54kWpcDzyxEHFhqVoRQ2PTSEUa606PUCQDbUoG2B"
            + "EVWnd2ezp7h6Iwe9wOdT+YjzKrq+lx/jb+YRPorvTB5zfQq8NZNP0trYM+ifyI/TK1iF6dpKRT438S0=";
    // ---- analytics: requests come as "Info=" + hex(AES(JSON)), the JSON gzipped first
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

    // ---- union. The V3 API: a POST of JSON to /v3/{channel}/app/{uniAppId}/{uri}, answered
    // with {"code","message","data"} (code 1: success). Each request carries a checksum made with its
    // device session's secret (config/load's with the key its own "secret" field brings); the answers
    // the client checks carry one too (UnionRequestV3.addCheckSum and checkSumIsValid, SortUtils).
    // The form endpoints take 3DES "info" forms (DesHelper's keys; the old API's Info and OrderInfo
    // come URL-encoded twice) and signs made by RSAHelper.encipher(MD5(StringUtils.getSignParam)).

    /** EncryptTool's built-in AES key, which encrypts the key that config/load's request brings. */
    private static final String UNION_AES_KEY = "Lxs7T1yIRg4KCMe1";
    private static final int UNION_TOKEN_LIFETIME = 7200;
    private static final String UNION_GAME_SERVERS = "[{\"serverId\":\"1\",\"serverName\":\"Draletra 1\"},"
            + "{\"serverId\":\"2\",\"serverName\":\"Draletra 2\"}]";
    /** The union apps: uniAppId -> its channel app id (ChannelConfig.json's uniAppId and ndAppId). */
    public static final Map<String, String> unionApps = new ConcurrentHashMap<>(Map.of("20001", "302007"));
    /** The V3 device sessions by dsid. */
    public static final Map<String, UnionSession> unionSessions = new ConcurrentHashMap<>();
    /** Union tokens (V3 and the old API's) and the V3 refresh tokens; a refresh token is good once. */
    public static final Map<String, UnionToken> unionTokens = new ConcurrentHashMap<>();
    private static final Map<String, UnionToken> unionRefreshTokens = new ConcurrentHashMap<>();
    /** One-time codes, customer center tickets and orders, each with what it was issued for. */
    public static final Map<String, JSONObject> unionCodes = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> unionTickets = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> unionOrders = new ConcurrentHashMap<>();
    /** The old API's dsids by app and device. */
    private static final Map<String, String> unionDeviceDsids = new ConcurrentHashMap<>();
    /** Accounts that the login-access check finds risky. */
    public static final Set<String> unionRiskyAccounts = ConcurrentHashMap.newKeySet();
    /** Redeem codes not yet exchanged. */
    public static final Set<String> unionRedeemCodes = ConcurrentHashMap.newKeySet();
    /** Activities by code, {start, end} in milliseconds, and the rewards given ("actCode:accountId"). */
    public static final Map<String, long[]> unionActivities = new ConcurrentHashMap<>();
    private static final Set<String> unionActivityRewards = ConcurrentHashMap.newKeySet();

    static {
        unionRedeemCodes.add("DRALETRA-WELCOME");
        long now = System.currentTimeMillis();
        unionActivities.put("BIND_GIFT", new long[]{now - 86_400_000L, now + 365 * 86_400_000L});
    }

    /** A V3 device session: its app, its current access secret and its device. */
    public static final class UnionSession {
        public final String appId;
        public volatile String secret;
        public volatile String unidid = "";
        public volatile String deviceIdentifier = "";

        UnionSession(String appId, String secret) {
            this.appId = appId;
            this.secret = secret;
        }
    }

    /** A union token: the app (uniAppId, or the channel app id for the old API), the account, the expiry in seconds. */
    public static final class UnionToken {
        public final String appId;
        public final String uid;
        public volatile long expiresAt;

        UnionToken(String appId, String uid, long expiresAt) {
            this.appId = appId;
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    private static long unionNow() {
        return System.currentTimeMillis() / 1000;
    }

    private static String unionId(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }

    private static JSONObject unionResult(int code, String message, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("data", data);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] unionCipher(String algorithm, int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        return cipher.doFinal(data);
    }

    /** The checksum of a V3 request: its non-empty String values URL-encoded, the rest as they are. */
    private static String unionChecksum(JSONObject params, String key) throws Exception {
        JSONObject encoded = new JSONObject();
        for (String name : params.keySet()) {
            Object value = params.get(name);
            if (!(value instanceof String)) {
                encoded.put(name, value);
            } else if (!((String) value).isEmpty()) {
                encoded.put(name, URLEncoder.encode((String) value, "UTF-8").replace("+", "%20")
                        .replace("*", "%2A").replace("%7E", "~"));
            }
        }
        encoded.remove("checksum");
        return md5(SortUtils.getParamsAsciiAsc(encoded, false) + "&key=" + key);
    }

    /** Adds the checksum that the client checks to an answer's data. */
    private static JSONObject unionSign(JSONObject data, boolean isOrder, String key) throws Exception {
        return data.put("checksum", md5(SortUtils.getParamsAsciiAsc(data, isOrder) + "&key=" + key));
    }

    private static JSONObject unionPick(JSONObject from, String... names) throws Exception {
        JSONObject picked = new JSONObject();
        for (String name : names) {
            picked.put(name, from.opt(name));
        }
        return picked;
    }

    private static void unionV3(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 6);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject answer;
        try {
            answer = unionV3Answer(path[2], path[4], path[5], new JSONObject(body(exchange)),
                    auth == null ? null : auth.replace("Basic ", ""), "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } catch (Exception e) {
            answer = unionResult(4000, "unreadable request", null);
        }
        reply(exchange, 200, answer.toString());
    }

    private static JSONObject unionV3Answer(String channel, String appId, String uri, JSONObject p, String token, String host) throws Exception {
        String channelAppId = unionApps.get(appId);
        if (channelAppId == null || !appId.equals(p.optString("appId")) || !channel.equals(p.optString("channel"))) {
            return unionResult(4004, "unknown app " + appId + " on channel " + channel, null);
        }
        if ("config/load".equals(uri)) {
            return unionConfigLoad(p, channelAppId);
        }
        UnionSession session = unionSessions.get(p.optString("dsid"));
        if (session == null || !session.appId.equals(appId)) {
            return unionResult(4005, "unknown dsid", null);
        }
        if (!unionChecksum(p, session.secret).equals(p.optString("checksum"))) {
            return unionResult(4006, "checksum invalid", null);
        }
        UnionToken user = token == null ? null : unionTokens.get(token);
        if (token != null && (user == null || !user.appId.equals(appId))) {
            return unionResult(4801, "token invalid", null);
        } else if (user != null && user.expiresAt <= unionNow()) {
            return unionResult(4802, "token expired", null);
        } else if (user == null && (uri.endsWith("order/create") || uri.equals("user/token/getcode") || uri.equals("customer/generate-login-data"))) {
            return unionResult(4801, "login required", null);
        }
        switch (uri) {
            case "init":
                return unionInit(p, session);
            case "user/login":
                return unionLogin(p, session, channelAppId);
            case "user/token/verify": {
                UnionToken verified = unionTokens.get(p.optString("token"));
                if (verified == null || !verified.appId.equals(appId) || verified.expiresAt <= unionNow()) {
                    return unionResult(4801, "token invalid", null);
                }
                JSONObject data = new JSONObject().put("uid", verified.uid).put("expireIn", verified.expiresAt - unionNow());
                return unionResult(1, "success", unionSign(data, false, session.secret));
            }
            case "user/token/refresh_token": {
                UnionToken old = unionRefreshTokens.remove(p.optString("refreshToken"));
                if (old == null || !old.appId.equals(appId)) {
                    return unionResult(4801, "refresh token invalid", null);
                }
                return unionResult(1, "success", unionIssueToken(appId, old.uid));
            }
            case "user/token/getcode": {
                if (!user.uid.equals(p.optString("uid3"))) {
                    return unionResult(4001, "account mismatch", null);
                }
                String code = unionId(32);
                unionCodes.put(code, unionPick(p, "appId", "uid3", "accountId", "areaCode", "serverCode", "roleId"));
                return unionResult(1, "success", new JSONObject().put("accessCode", code));
            }
            case "order/create":
            case "multi/order/create":
                return unionOrderV3(p, session, user, uri.startsWith("multi"));
            case "customer/generate-login-data":
            case "customer/generate-not-login-data": {
                String ticket = unionId(32);
                unionTickets.put(ticket, unionPick(p, "appId", "unidid", "accountId", "areaCode", "serverCode", "serverName",
                        "roleId", "roleName", "pageIndexKey").put("uid", user == null ? null : user.uid));
                return unionResult(1, "success", new JSONObject().put("url", host + "/customer/center?ticket=" + ticket));
            }
            case "customer/file-provider":
                return unionResult(1, "success", new JSONObject().put("token", unionId(32)).put("expireIn", 900));
            default:
                return unionResult(4040, "no such api " + uri, null);
        }
    }

    /** A new device session; its secret goes back AES-encrypted under the request's key. */
    private static JSONObject unionConfigLoad(JSONObject p, String channelAppId) throws Exception {
        String requestKey = new String(unionCipher("AES", Cipher.DECRYPT_MODE, UNION_AES_KEY,
                Base64.getDecoder().decode((String) p.remove("secret"))), StandardCharsets.UTF_8);
        if (!unionChecksum(p, requestKey).equals(p.optString("checksum"))) {
            return unionResult(4006, "checksum invalid", null);
        }
        if (!channelAppId.equals(p.optString("channelAppId"))) {
            return unionResult(4004, "channel app " + p.optString("channelAppId") + " is not the app's", null);
        }
        String dsid = unionId(32);
        String secret = unionId(16);
        unionSessions.put(dsid, new UnionSession(p.getString("appId"), secret));
        JSONObject data = new JSONObject().put("dsid", dsid)
                .put("secret", Base64.getEncoder().encodeToString(unionCipher("AES", Cipher.ENCRYPT_MODE, requestKey, secret.getBytes(StandardCharsets.UTF_8))))
                .put("config", new JSONObject().put("v3", "1").put("orderV3", "1"));
        return unionResult(1, "success", unionSign(data, true, requestKey));
    }

    /** The device joins its session, which gets a new secret, AES-encrypted under the old one. */
    private static JSONObject unionInit(JSONObject p, UnionSession session) throws Exception {
        if (p.optString("unidid").isEmpty()) {
            return unionResult(4001, "unidid missing", null);
        }
        String secret = unionId(16);
        JSONObject data = new JSONObject().put("dsid", p.getString("dsid"))
                .put("secret", Base64.getEncoder().encodeToString(unionCipher("AES", Cipher.ENCRYPT_MODE, session.secret, secret.getBytes(StandardCharsets.UTF_8))))
                .put("deviceIdentifier", md5(session.appId + ":" + p.getString("unidid")));
        session.unidid = p.getString("unidid");
        session.deviceIdentifier = data.getString("deviceIdentifier");
        session.secret = secret;
        return unionResult(1, "success", data);
    }

    /**
     * A union token for the channel login in token3 (the account server's uin and session), on a
     * device that has joined its session.
     */
    private static JSONObject unionLogin(JSONObject p, UnionSession session, String channelAppId) throws Exception {
        JSONObject third = new JSONObject(p.optString("token3", "{}"));
        if (session.unidid.isEmpty() || !session.unidid.equals(p.optString("unidid"))) {
            return unionResult(4001, "device not initialised", null);
        }
        Account account = accountBySession(third.optString("token", third.optString("accessToken")));
        if (account == null || !account.uin.equals(third.optString("uid"))
                || third.has("appId") && !channelAppId.equals(third.optString("appId"))) {
            return unionResult(4007, "channel login invalid", null);
        }
        return unionResult(1, "success", unionIssueToken(session.appId, third.getString("uid")));
    }

    private static JSONObject unionIssueToken(String appId, String uid) throws Exception {
        UnionToken issued = new UnionToken(appId, uid, unionNow() + UNION_TOKEN_LIFETIME);
        String token = unionId(32);
        String refreshToken = unionId(32);
        unionTokens.put(token, issued);
        unionRefreshTokens.put(refreshToken, issued);
        return new JSONObject().put("token", token).put("refreshToken", refreshToken).put("expireIn", UNION_TOKEN_LIFETIME);
    }

    /** An order of the token's account; a game order code already ordered is locked (-7). */
    private static JSONObject unionOrderV3(JSONObject p, UnionSession session, UnionToken user, boolean multi) throws Exception {
        String gameOrder = p.optString("gameOrderCode");
        if (!user.uid.equals(p.optString(multi ? "uid3" : "thirdAccountId"))) {
            return unionResult(4001, "account mismatch", null);
        } else if (p.optString(multi ? "productList" : "productId").isEmpty() || !(Double.parseDouble(p.optString("orderAmount", "0")) > 0)) {
            return unionResult(4001, "no product or amount", null);
        } else if (!gameOrder.isEmpty() && unionOrders.values().stream().anyMatch(o -> gameOrder.equals(o.optString("gameOrderCode")))) {
            return unionResult(-7, "order " + gameOrder + " is locked", null);
        }
        String orderCode = "U" + unionId(16);
        JSONObject order = new JSONObject(p.toString()).put("orderCode", orderCode);
        order.remove("checksum");
        unionOrders.put(orderCode, order);
        return unionResult(1, "success", unionSign(new JSONObject().put("orderCode", orderCode), multi, session.secret));
    }

    private interface UnionForm {
        JSONObject answer(Map<String, String> form, String host) throws Exception;
    }

    private static void unionForm(HttpExchange exchange, UnionForm handler) throws IOException {
        JSONObject answer;
        try {
            answer = handler.answer(form(body(exchange)), "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } catch (Exception e) {
            answer = unionReply(0, "unreadable request", null);
        }
        reply(exchange, 200, answer.toString());
    }

    /** The /jsdk answer: {code, msg, data}. */
    private static JSONObject unionReply(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return new JSONObject(answer);
    }

    private static JSONObject unionInfo(String text, String desKey) throws Exception {
        return new JSONObject(new String(unionCipher("DESede", Cipher.DECRYPT_MODE, desKey, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8));
    }

    /** Whether the "sign" (or "Sign") field deciphers to the MD5 of the other fields' sign text. */
    private static boolean unionSigned(JSONObject params) {
        try {
            Map<String, Object> fields = new HashMap<>();
            for (String name : params.keySet()) {
                if (!params.isNull(name)) {
                    fields.put(name, params.get(name));
                }
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(UNION_RSA_PRIVATE_KEY))));
            String signed = new String(rsa.doFinal(Base64.getDecoder().decode(params.optString("sign", params.optString("Sign")))), StandardCharsets.UTF_8);
            return signed.equals(md5(StringUtils.getSignParam(fields, true)));
        } catch (Exception e) {
            return false;
        }
    }

    /** The old API's device init: the device's dsid, when the MD5 sign with DesHelper's sign key holds. */
    private static JSONObject unionDeviceInit(Map<String, String> form, String host) throws Exception {
        JSONObject info = unionInfo(form.get("info"), new String(DesHelper.des_key));
        String sign = md5(info.optString("appId") + info.optString("businessId") + info.optString("deviceId") + info.optString("deviceToken")
                + info.optString("deviceTokenSource") + info.optString("extraData") + info.optString("osType") + info.optString("platformId")
                + new String(DesHelper.sign_key));
        if (!sign.equals(info.optString("sign"))) {
            return unionReply(0, "sign error", null);
        } else if (!unionApps.containsValue(info.optString("appId"))) {
            return unionReply(0, "unknown app", null);
        }
        String dsid = unionDeviceDsids.computeIfAbsent(info.optString("appId") + ":" + info.optString("deviceId"), key -> unionId(32));
        return unionReply(1, "success", Map.of("dsid", dsid));
    }

    /** The old API's union token for a channel login. */
    private static JSONObject unionTokenVerify(Map<String, String> form, String host) throws Exception {
        JSONObject info = unionInfo(URLDecoder.decode(form.get("Info"), StandardCharsets.UTF_8), new String(DesHelper.des_key));
        if (!unionSigned(info)) {
            return new JSONObject(Map.of("code", 0, "message", "sign error"));
        } else if (!unionApps.containsValue(info.optString("AppId")) || info.optString("AccountId").isEmpty() || info.optString("SessionId").isEmpty()) {
            return new JSONObject(Map.of("code", 0, "message", "channel login invalid"));
        }
        String token = unionId(32);
        long now = unionNow();
        unionTokens.put(token, new UnionToken(info.optString("AppId"), info.optString("AccountId"), now + UNION_TOKEN_LIFETIME));
        return new JSONObject(Map.of("code", 1, "message", "success", "token", token, "expireTime", now + UNION_TOKEN_LIFETIME, "requestTime", now));
    }

    /** The old API's one-time code for a valid union token of the account. */
    private static JSONObject unionGetCode(Map<String, String> form, String host) throws Exception {
        JSONObject info = unionInfo(URLDecoder.decode(form.get("Info"), StandardCharsets.UTF_8), new String(DesHelper.des_key));
        UnionToken user = unionTokens.get(info.optString("uniTokenId"));
        if (user == null || user.expiresAt <= unionNow() || !user.uid.equals(info.optString("accountId")) || !user.appId.equals(info.optString("appId"))) {
            return unionReply(0, "token invalid", null);
        }
        String code = unionId(32);
        unionCodes.put(code, unionPick(info, "appId", "accountId", "asAccountId", "roleId", "roleName", "serverId", "serverName"));
        return unionReply(1, "success", code);
    }

    /** The old API's order: "K" with the order code, "L" for an out order code already ordered. */
    private static JSONObject unionOrder(Map<String, String> form, String host) throws Exception {
        JSONObject info = unionInfo(URLDecoder.decode(form.get("OrderInfo"), StandardCharsets.UTF_8), new String(DesHelper.des_key));
        String outOrder = info.optString("outOrderCode");
        if (!unionApps.containsValue(info.optString("appId")) || info.optString("thirdAccountId").isEmpty()) {
            return new JSONObject(Map.of("ResultCode", "E", "Msg", "unknown app or account"));
        } else if (!outOrder.isEmpty() && unionOrders.values().stream().anyMatch(o -> outOrder.equals(o.optString("outOrderCode")))) {
            return new JSONObject(Map.of("ResultCode", "L", "Msg", "order " + outOrder + " is locked"));
        }
        String orderCode = "U" + unionId(16);
        unionOrders.put(orderCode, info.put("orderCode", orderCode));
        return new JSONObject(Map.of("ResultCode", "K", "Msg", "success", "Data", orderCode, "PayNotifyUrl", host + "/Google/GooglePayNotify.aspx"));
    }

    /** The login-access check: riskyResult 1 for a risky account. */
    private static JSONObject unionLoginAccess(Map<String, String> form, String host) throws Exception {
        JSONObject info = unionInfo(form.get("info"), new String(DesHelper.des_key));
        if (!unionSigned(info)) {
            return unionReply(0, "sign error", null);
        } else if (!unionApps.containsValue(info.optString("appId"))) {
            return unionReply(0, "unknown app", null);
        }
        return unionReply(1, "success", Map.of("riskyResult", unionRiskyAccounts.contains(info.optString("accountId")) ? 1 : 0));
    }

    /** A redeem code (the customData) is exchanged once; the info is under the product or the debug key. */
    private static JSONObject unionRedeem(Map<String, String> form, String host) throws Exception {
        JSONObject info;
        try {
            info = unionInfo(form.get("info"), DesHelper.getDesKey(false));
        } catch (Exception e) {
            info = unionInfo(form.get("info"), DesHelper.getDesKey(true));
        }
        if (!unionSigned(info)) {
            return unionReply(0, "sign error", null);
        } else if (!unionApps.containsValue(info.optString("appId")) || info.optString("accountId").isEmpty()) {
            return unionReply(0, "unknown app or account", null);
        } else if (!unionRedeemCodes.remove(info.optString("customData"))) {
            return unionReply(0, "invalid or used code", null);
        }
        return unionReply(1, "exchange success", null);
    }

    /** An activity's time and state, and whether the account may still be rewarded. */
    private static JSONObject unionActivityDetail(Map<String, String> form, String host) throws Exception {
        long[] activity = unionActivities.get(form.getOrDefault("actCode", ""));
        long now = System.currentTimeMillis();
        if (!unionSigned(new JSONObject(form))) {
            return unionReply(0, "sign error", null);
        } else if (activity == null) {
            return unionReply(0, "no such activity", null);
        }
        boolean rewarded = unionActivityRewards.contains(form.get("actCode") + ":" + form.get("accountId"));
        return unionReply(1, "success", Map.of("activitystatus", now >= activity[0] && now < activity[1] ? 1 : 0, "startTime", activity[0],
                "endTime", activity[1], "userActivityStatus", rewarded ? 0 : 1, "systemCurrentTime", now));
    }

    /** An activity reward order: once an account, while the activity runs, with a credential. */
    private static JSONObject unionActivityOrder(Map<String, String> form, String host) throws Exception {
        Map<String, String> fields = new HashMap<>(form);
        fields.put("productName", URLDecoder.decode(form.getOrDefault("productName", ""), "GBK"));
        long[] activity = unionActivities.get(fields.getOrDefault("actCode", ""));
        long now = System.currentTimeMillis();
        if (!unionSigned(new JSONObject(fields))) {
            return unionReply(0, "sign error", null);
        } else if (activity == null || now < activity[0] || now >= activity[1]) {
            return unionReply(0, "activity not running", null);
        } else if (fields.getOrDefault("activityCredential", "").isEmpty() || fields.getOrDefault("accountId", "").isEmpty()) {
            return unionReply(0, "no account or credential", null);
        } else if (!unionActivityRewards.add(fields.get("actCode") + ":" + fields.get("accountId"))) {
            return unionReply(0, "reward already given", null);
        }
        String orderCode = "A" + unionId(16);
        unionOrders.put(orderCode, new JSONObject(fields).put("orderCode", orderCode));
        return unionReply(1, "success", Map.of("orderCode", orderCode));
    }

    /** The GM server: the game servers (the request's serverId, else all) and the accounts online. */
    private static void unionGameServers(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String text = body(exchange);
            String serverId = text.isEmpty() ? "" : new JSONObject(text).optString("serverId");
            JSONArray all = new JSONArray(UNION_GAME_SERVERS);
            JSONArray servers = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (serverId.isEmpty() || serverId.equals(all.getJSONObject(i).getString("serverId"))) {
                    servers.put(all.getJSONObject(i));
                }
            }
            long online = unionTokens.values().stream().filter(t -> t.expiresAt > unionNow()).map(t -> t.uid).distinct().count();
            answer = unionResult(1, "success", new JSONObject().put("serverList", servers).put("online", online).put("serverTime", unionNow()));
        } catch (Exception e) {
            answer = unionResult(4000, "unreadable request", null);
        }
        reply(exchange, 200, answer.toString());
    }

    /** The customer center page that a generate-*-data ticket opens. */
    private static void unionCustomerCenter(HttpExchange exchange) throws IOException {
        JSONObject ticket = unionTickets.get(query(exchange).getOrDefault("ticket", ""));
        String text = ticket == null ? "unknown ticket" : ticket.toString().replace("&", "&amp;").replace("<", "&lt;");
        replyHtml(exchange, ticket == null ? 404 : 200, "<!DOCTYPE html><html><body><h1>Customer center</h1><pre>" + text + "</pre></body></html>");
    }

    // ---- account: each act is a JSON POST to /overseas, {"ActionCode","Type","AppId",
    // "SessionId","Params":"{...}","Sign"}, answered {"ResultCode":0,...}. The pages the SDK opens
    // in a WebView are GETs of /overseas/web/page?ticket=..., with the cookie AccessToken; the
    // player's confirm is the same url with &confirm=1, which ends at about:blank?Do=bind&result=.

    /** Shared with com.nd.overseas.request.util.CryptoUtil.SIGN_KEY. */
    private static final String ACCOUNT_SIGN_KEY = "nd-overseas-sign-3f9a27c1";
    /** The third-party platforms this server signs in with: Facebook. */
    private static final int[] ACCOUNT_PLATFORMS = {1};
    static final int CODE_WRONG_PASSWORD = -10;
    static final int CODE_SESSION_INVALID = -9;

    /** One account; password is the salted form the SDK sends (MD5 of the password). */
    static final class Account {
        String uin;
        String userName;
        String password;
        String nickName;
        String email;
        boolean guest;
        boolean deleted;
        String session;
        String token;
        /** Third-party type to {id, nick, time bound}. */
        final Map<Integer, String[]> thirds = new ConcurrentHashMap<>();
    }

    /** A web page handed out with a token: what it does for which account. */
    static final class WebTicket {
        String id;
        String kind;
        String token;
        Account account;
        int thirdType;
        String thirdId;
        String thirdNick;
        String gameParam;
    }

    /** The account server's handler of an act: (request params, session account or null) -> reply. */
    interface AccountAction {
        JSONObject handle(JSONObject params, Account account, String host) throws Exception;
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> guestDevices = new ConcurrentHashMap<>();
    private static final Map<String, String> thirdOwners = new ConcurrentHashMap<>();
    private static final Map<String, WebTicket> webTickets = new ConcurrentHashMap<>();
    /** The acts answered without a session, and those that take one if it is there. */
    private static final Set<Integer> SESSIONLESS = Set.of(1, 2, 3, 40, 47, 88, 91);
    /** The handler of each action code. */
    static final Map<Integer, AccountAction> accountActions = Map.ofEntries(
            Map.entry(1, LocalServer::accountLogin),
            Map.entry(2, LocalServer::accountRegister),
            Map.entry(3, LocalServer::accountGuest),
            Map.entry(11, (p, a, h) -> accountUser(a)),
            Map.entry(40, (p, a, h) -> accountOk().put("ThirdPlatformList", accountPlatformList(null))),
            Map.entry(47, LocalServer::accountThirdLogin),
            Map.entry(58, LocalServer::accountChangePassword),
            Map.entry(66, LocalServer::accountThirdVerify),
            Map.entry(67, (p, a, h) -> accountOk().put("IsHavePwdInfo", a.email != null ? 1 : 0)
                    .put("IsBindEmail", a.email != null ? 1 : 0).put("Email", a.email != null ? a.email : "")),
            Map.entry(83, (p, a, h) -> accountOk().put("ThirdPlatformList", accountPlatformList(a))),
            Map.entry(88, LocalServer::accountPreRegister),
            Map.entry(91, LocalServer::accountGameToken),
            Map.entry(96, (p, a, h) -> accountWebPage("email", a, h, "MiBaoUrl")),
            Map.entry(98, (p, a, h) -> accountWebPage("center", a, h, "Url")),
            Map.entry(100, LocalServer::accountLogout),
            Map.entry(101, (p, a, h) -> accountWebToken("cancel", a, 0, null, null)),
            Map.entry(106, (p, a, h) -> accountThirdPage("bind", p, a, h)),
            Map.entry(107, (p, a, h) -> accountThirdPage("unbind", p, a, h)),
            Map.entry(109, (p, a, h) -> accountThirdToken("bind", p, a)),
            Map.entry(110, (p, a, h) -> accountThirdToken("unbind", p, a)),
            Map.entry(130, LocalServer::accountRefresh),
            Map.entry(10007, (p, a, h) -> paymentChannelList()),
            Map.entry(10008, (p, a, h) -> createOverseasOrder(p, a.uin)),
            Map.entry(10009, (p, a, h) -> overseasOrderStatus(p, a.uin)));

    private static void account(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/overseas/web/page")) {
            accountWeb(exchange);
            return;
        }
        try {
            JSONObject answer;
            JSONObject request = new JSONObject(body(exchange));
            int code = request.getInt("ActionCode");
            String session = request.optString("SessionId");
            String params = request.optString("Params", "{}");
            String sign = md5(code + "" + request.getInt("Type") + request.get("AppId") + session + params + ACCOUNT_SIGN_KEY);
            Account account = accountBySession(session);
            AccountAction action = accountActions.get(code);
            if (!sign.equals(request.optString("Sign"))) {
                answer = accountError(-5, "Bad sign");
            } else if (action == null) {
                answer = accountError(-6, "Unknown action " + code);
            } else if (account == null && !SESSIONLESS.contains(code)) {
                answer = accountError(CODE_SESSION_INVALID, "Your session has expired. Please log in again.");
            } else {
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                answer = action.handle(new JSONObject(params), account, host);
            }
            reply(exchange, 200, answer.toString());
        } catch (Exception e) {
            reply(exchange, 200, "{\"ResultCode\":-7,\"ResultMsg\":\"Unreadable request\"}");
        }
    }

    static JSONObject accountOk() throws JSONException {
        return new JSONObject().put("ResultCode", 0).put("ResultMsg", "");
    }

    static JSONObject accountError(int code, String message) throws JSONException {
        return new JSONObject().put("ResultCode", code).put("ResultMsg", message);
    }

    private static Account accountBySession(String session) {
        for (Account account : accounts.values()) {
            if (!session.isEmpty() && session.equals(account.session) && !account.deleted) {
                return account;
            }
        }
        return null;
    }

    private static Account accountCreate(String userName, String password, boolean guest) {
        Account account = new Account();
        account.uin = String.valueOf(100000 + accounts.size());
        account.userName = userName;
        account.password = password;
        account.nickName = userName;
        account.guest = guest;
        accounts.put(userName, account);
        return account;
    }

    /** A new session and token: the account's earlier session is no longer valid. */
    private static JSONObject accountSignIn(Account account) throws JSONException {
        account.session = UUID.randomUUID().toString();
        account.token = UUID.randomUUID().toString();
        return accountUser(account).put("SessionId", account.session).put("Token", account.token);
    }

    private static JSONObject accountUser(Account account) throws JSONException {
        return accountOk().put("Uin", account.uin).put("UserName", account.userName).put("NickName", account.nickName)
                .put("Email", account.email != null ? account.email : "").put("IsGuest", account.guest ? 1 : 0).put("UserCode", "U" + account.uin);
    }

    private static JSONObject accountLogin(JSONObject p, Account session, String host) throws JSONException {
        Account account = accounts.get(p.optString("UserName"));
        if (account == null || account.deleted || !account.password.equals(p.optString("Password"))) {
            return accountError(CODE_WRONG_PASSWORD, "Wrong account or password.");
        }
        return accountSignIn(account);
    }

    private static JSONObject accountRegister(JSONObject p, Account session, String host) throws JSONException {
        String userName = p.optString("UserName");
        if (!userName.matches("\\w{6,20}") || p.optString("Password").isEmpty()) {
            return accountError(-11, "The account or password is not valid.");
        }
        if (accounts.containsKey(userName)) {
            return accountError(-12, "This account already exists.");
        }
        return accountSignIn(accountCreate(userName, p.optString("Password"), false));
    }

    /** This device's guest account, made on its first call or when a new one is asked for. */
    private static JSONObject accountGuest(JSONObject p, Account session, String host) throws JSONException {
        String device = p.optString("DeviceId");
        Account account = accounts.get(guestDevices.getOrDefault(device, ""));
        String password = null;
        if (account == null || account.deleted || "1".equals(p.optString("NewGuest"))) {
            password = UUID.randomUUID().toString().substring(0, 8);
            account = accountCreate("guest_" + UUID.randomUUID().toString().substring(0, 8), md5(password), true);
            guestDevices.put(device, account.userName);
        }
        return accountSignIn(account).put("Password", password != null ? password : "");
    }

    private static JSONObject accountPreRegister(JSONObject p, Account session, String host) throws JSONException {
        String userName;
        do {
            userName = "player_" + UUID.randomUUID().toString().substring(0, 6);
        } while (accounts.containsKey(userName));
        return accountOk().put("UserName", userName).put("Password", UUID.randomUUID().toString().substring(0, 10));
    }

    /** The platforms of this server, each bound to the account or not; all unbound without one. */
    private static JSONArray accountPlatformList(Account account) throws JSONException {
        JSONArray list = new JSONArray();
        for (int type : ACCOUNT_PLATFORMS) {
            String[] third = account != null ? account.thirds.get(type) : null;
            JSONObject item = new JSONObject().put("ThirdType", type).put("IsBind", third != null ? 1 : 0);
            if (third != null) {
                item.put("ThirdId", third[0]).put("ThirdNick", third[1]).put("AddTime", third[2]);
            }
            list.put(item);
        }
        return list;
    }

    /** The platform's sign-in: {"userId":...,"name":...}; the platform stand-ins sign in locally. */
    private static String[] accountThirdUser(JSONObject p) throws JSONException {
        JSONObject oauth = new JSONObject(p.optString("OAuthParams", "{}"));
        String id = oauth.optString("userId");
        return id.isEmpty() ? null : new String[]{id, oauth.optString("name", id), String.valueOf(System.currentTimeMillis() / 1000)};
    }

    private static JSONObject accountThirdLogin(JSONObject p, Account session, String host) throws JSONException {
        int type = p.optInt("ThirdPlatformType", -1);
        String[] third = accountThirdUser(p);
        if (third == null || Arrays.stream(ACCOUNT_PLATFORMS).noneMatch(t -> t == type)) {
            return accountError(-13, "The sign-in was refused.");
        }
        Account account = accounts.get(thirdOwners.getOrDefault(type + ":" + third[0], ""));
        if (account == null || account.deleted) {
            account = accountCreate("tp" + type + "_" + UUID.randomUUID().toString().substring(0, 8), "", false);
            account.nickName = third[1];
            account.thirds.put(type, third);
            thirdOwners.put(type + ":" + third[0], account.userName);
        }
        return accountSignIn(account);
    }

    /** Checks that the account's binding with the platform is the player's sign-in. */
    private static JSONObject accountThirdVerify(JSONObject p, Account account, String host) throws JSONException {
        String[] third = accountThirdUser(p);
        String[] bound = account.thirds.get(p.optInt("ThirdPlatformType", -1));
        if (third == null || bound == null || !bound[0].equals(third[0])) {
            return accountError(-14, "This account is not bound to that sign-in.");
        }
        String receipt = p.optString("ActivityExtra").isEmpty() ? "" : new JSONObject().put("ReceiptContent", md5(account.uin + p.optString("ActivityExtra"))).toString();
        return accountOk().put("OpenId", bound[0]).put("AddTime", bound[2]).put("ActivityReceipt", receipt);
    }

    private static JSONObject accountChangePassword(JSONObject p, Account account, String host) throws JSONException {
        boolean allowed = account.email != null && (p.optString("Email").isEmpty() || p.optString("Email").equals(account.email));
        return allowed ? accountOk().put("AllowChangePwd", "1")
                : accountOk().put("AllowChangePwd", "0").put("ResultMsg", "Bind an e-mail before changing the password.");
    }

    private static JSONObject accountLogout(JSONObject p, Account account, String host) throws JSONException {
        account.session = null;
        account.token = null;
        if (p.has("NewDesKey")) {
            // Token-login mode: the next login starts from a new session.
            return accountOk().put("SessionId", UUID.randomUUID().toString()).put("ServerTime", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("AppName", "Draletra");
        }
        return accountOk();
    }

    private static JSONObject accountRefresh(JSONObject p, Account account, String host) throws JSONException {
        if (!p.optString("LastSessionId").equals(account.session) || !p.optString("Token").equals(account.token)) {
            return accountError(-15, "The login can no longer be refreshed.");
        }
        return accountOk();
    }

    private static WebTicket accountTicket(String kind, Account account) {
        WebTicket ticket = new WebTicket();
        ticket.kind = kind;
        ticket.account = account;
        ticket.token = UUID.randomUUID().toString();
        ticket.id = UUID.randomUUID().toString();
        webTickets.put(ticket.id, ticket);
        return ticket;
    }

    /** A token and the query of a page whose url the SDK has. */
    private static JSONObject accountWebToken(String kind, Account account, int type, String[] third, String receipt) throws JSONException {
        WebTicket ticket = accountTicket(kind, account);
        ticket.thirdType = type;
        if (third != null) {
            ticket.thirdId = third[0];
            ticket.thirdNick = third[1];
        }
        JSONObject answer = accountOk().put("AccessToken", ticket.token).put("ResultData", "ticket=" + ticket.id);
        return receipt != null ? answer.put("ActivityReceipt", receipt) : answer;
    }

    /** A token for the game's page (act 91), which the page takes with the game's parameters. */
    private static JSONObject accountGameToken(JSONObject p, Account account, String host) throws JSONException {
        JSONObject answer = accountWebToken("game", account, 0, null, null);
        webTickets.get(answer.getString("ResultData").substring("ticket=".length())).gameParam = p.optString("GameParam");
        return answer;
    }

    /** A page of this server and the cookie that opens it. */
    private static JSONObject accountWebPage(String kind, Account account, String host, String urlField) throws JSONException {
        WebTicket ticket = accountTicket(kind, account);
        return accountOk().put(urlField, host + "/overseas/web/page?ticket=" + ticket.id).put("AccessCookie", ticket.token);
    }

    /** The bind or unbind page of the platform the player signed in with. */
    private static JSONObject accountThirdToken(String kind, JSONObject p, Account account) throws JSONException {
        String[] third = accountThirdUser(p);
        if (third == null) {
            return accountError(-13, "The sign-in was refused.");
        }
        String receipt = p.optString("OrderId").isEmpty() ? null : new JSONObject().put("ReceiptContent", p.optString("OrderId")).toString();
        return accountWebToken(kind, account, p.optInt("ThirdPlatformType", -1), third, receipt);
    }

    private static JSONObject accountThirdPage(String kind, JSONObject p, Account account, String host) throws JSONException {
        JSONObject token = accountThirdToken(kind, p, account);
        if (token.getInt("ResultCode") != 0) {
            return token;
        }
        return accountOk().put("Url", host + "/overseas/web/page?" + token.getString("ResultData")).put("AccessCookie", token.getString("AccessToken"));
    }

    /**
     * The page of a ticket. Without confirm it is a page with a link to confirm; with it, the
     * ticket's work is done once and the page goes to the SDK's result url.
     */
    private static void accountWeb(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        WebTicket ticket = webTickets.get(query.getOrDefault("ticket", ""));
        if (ticket == null || cookie == null || !cookie.contains("AccessToken=" + ticket.token)) {
            reply(exchange, 403, "{\"ResultCode\":-9,\"ResultMsg\":\"This page has expired.\"}");
            return;
        }
        if (!"1".equals(query.get("confirm"))) {
            replyHtml(exchange, 200, "<html><body><a href=\"?ticket=" + query.get("ticket") + "&confirm=1\">" + ticket.kind + "</a>"
                    + (ticket.gameParam != null ? "<pre>" + ticket.gameParam.replace("&", "&amp;").replace("<", "&lt;") + "</pre>" : "")
                    + "</body></html>");
            return;
        }
        webTickets.values().remove(ticket);
        String result;
        try {
            result = accountWebResult(ticket, query).toString();
        } catch (JSONException e) {
            result = "{\"Code\":-7}";
        }
        redirect(exchange, "about:blank?Do=bind&result=" + URLEncoder.encode(result, StandardCharsets.UTF_8));
    }

    private static JSONObject accountWebResult(WebTicket ticket, Map<String, String> query) throws JSONException {
        Account account = ticket.account;
        String key = ticket.thirdType + ":" + ticket.thirdId;
        switch (ticket.kind) {
            case "bind":
                if (thirdOwners.containsKey(key) || account.thirds.containsKey(ticket.thirdType)) {
                    return new JSONObject().put("Code", -16).put("Message", "This sign-in is bound to an account already.");
                }
                String[] third = {ticket.thirdId, ticket.thirdNick, String.valueOf(System.currentTimeMillis() / 1000)};
                account.thirds.put(ticket.thirdType, third);
                thirdOwners.put(key, account.userName);
                return new JSONObject().put("Code", 105).put("ThirdType", ticket.thirdType).put("ThirdId", third[0])
                        .put("ThirdNick", third[1]).put("AddTime", third[2]);
            case "unbind":
                String[] bound = account.thirds.get(ticket.thirdType);
                if (bound == null || !bound[0].equals(ticket.thirdId)) {
                    return new JSONObject().put("Code", -14).put("Message", "This account is not bound to that sign-in.");
                }
                account.thirds.remove(ticket.thirdType);
                thirdOwners.remove(key);
                return new JSONObject().put("Code", 104).put("ThirdType", ticket.thirdType);
            case "email":
                String email = query.getOrDefault("email", "");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return new JSONObject().put("Code", "20601").put("Message", "This e-mail address is not valid.");
                }
                account.email = email;
                return new JSONObject().put("Code", "20602").put("Message", "Your e-mail " + email + " is bound.");
            case "cancel":
                account.deleted = true;
                account.session = null;
                return new JSONObject().put("Code", "0").put("Message", "Your account is deleted.");
            default:
                return new JSONObject().put("Code", "0").put("Message", "Done.");
        }
    }

    // ---- overseas payment: the channel list (10007), orders (10008) and their status
    // (10009), answered for the "/overseas" acts. An order is paid (status 3) once the Google Play
    // notify verifies a purchase of it; until then it is unpaid (1).

    /** The payment page the server offers: 1 lets the player choose a channel, 0 pays with the first. */
    public static volatile int paymentPageType = 1;
    /** The channels offered, with the countries and pay ways of each (ExtraData). */
    static final JSONArray PAYMENT_CHANNELS = new JSONArray()
            .put(payChannel("Google Play", "google_play", "US", "United States", "google_play", "Google Play"))
            .put(payChannel("Adyen", "adyen_web", "US", "United States", "adyen_web", "Card"))
            .put(payChannel("Codapay", "codapay", "ID", "Indonesia", "240", "Dana"));
    static final Map<String, JSONObject> overseasOrders = new ConcurrentHashMap<>();

    private static JSONObject payChannel(String name, String code, String country, String countryName, String payway, String paywayName) {
        try {
            JSONObject method = new JSONObject().put("code", payway).put("name", paywayName);
            JSONObject place = new JSONObject().put("code", country).put("name", countryName).put("paymenthod", new JSONArray().put(method));
            return new JSONObject().put("PayChannelName", name).put("PayChannelCode", code).put("PayChannelIcon", "")
                    .put("ExtraData", new JSONObject().put("country", new JSONArray().put(place)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject paymentChannelList() throws JSONException {
        return accountOk().put("EnableStatus", 1).put("PageType", paymentPageType)
                .put("PaymentChannelList", PAYMENT_CHANNELS.toString());
    }

    /**
     * An order of the logged-in account (uin) for an offered channel; its ChargeData is what the
     * payment SDK pays with: Google Play gets PayParams with this server's notify URL, a web channel
     * the address of its payment page.
     */
    static JSONObject createOverseasOrder(JSONObject params, String uin) throws JSONException {
        String channel = params.optString("PayChannel");
        boolean offered = false;
        for (int i = 0; i < PAYMENT_CHANNELS.length(); i++) {
            offered |= channel.equals(PAYMENT_CHANNELS.getJSONObject(i).getString("PayChannelCode"));
        }
        if (!offered) {
            return accountError(1, "Payment channel not offered: " + channel);
        }
        int amount = params.optInt("Amount") > 0 ? params.optInt("Amount") : params.optInt("Price") * params.optInt("Count");
        String serial = "ND" + (100000 + overseasOrders.size());
        overseasOrders.put(serial, new JSONObject().put("Uin", uin).put("PayChannel", channel).put("ProductId", params.optString("ProductId"))
                .put("Amount", amount).put("OrderStatus", 1));
        String payParams = "google_play".equals(channel)
                ? "productId=" + params.optString("ProductId") + "&orderCode=" + serial + "&productType=inapp&checkUrl=http://127.0.0.1:"
                        + PORT + "/Google/GooglePayNotify.aspx&accountId=" + uin
                : new JSONObject().put("PaymentUrl", "http://127.0.0.1:" + PORT + "/webpay/checkout?nd_trade_no=" + serial).toString();
        JSONObject charge = new JSONObject().put("Channel", channel).put("OrderNo", serial).put("Amount", String.format("%.2f", amount / 100.0))
                .put("Subject", params.optString("ProductName")).put("Body", params.optString("Description")).put("PayParams", payParams);
        return accountOk().put("NdOrderSerial", serial)
                .put("ChargeData", new JSONObject().put("ErrorCode", 0).put("Msg", "").put("ChargeInfo", charge).toString());
    }

    /** The status of one of the account's orders. */
    static JSONObject overseasOrderStatus(JSONObject params, String uin) throws JSONException {
        JSONObject order = overseasOrders.get(params.optString("NdOrderSerial"));
        if (order == null || !order.optString("Uin").equals(uin)) {
            return accountError(1, "No such order");
        }
        return accountOk().put("OrderStatus", order.getInt("OrderStatus"));
    }

    static void overseasOrderPaid(String serial) {
        overseasOrders.computeIfPresent(serial, (key, order) -> {
            try {
                return order.put("OrderStatus", 3);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Shared with com.nd.paysdk.webpay.mvp.url.WebPayUrlHandler's sign key. */
    private static final String WEB_PAY_SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * The payment page of a web channel's order, whose payment no provider stands behind: a link
     * to pay, which leaves the order unpaid and goes back to the page with nd_trade_state=fail and
     * the trade result, signed as WebPayUrlHandler checks it.
     */
    private static void webPay(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String serial = query.getOrDefault("nd_trade_no", "");
        JSONObject order = overseasOrders.get(serial);
        if (order == null) {
            replyHtml(exchange, 404, "<html><body>No such order</body></html>");
            return;
        }
        String amount = String.format("%.2f", order.optInt("Amount") / 100.0);
        if (!"1".equals(query.get("confirm"))) {
            replyHtml(exchange, 200, "<html><body><a href=\"?nd_trade_no=" + serial + "&amp;confirm=1\">Pay " + amount + "</a></body></html>");
            return;
        }
        String result = "amount=" + amount + "&c_trade_state_code=UNPAID&nd_trade_no=" + serial;
        result += "&sign=" + md5(result + "&key=" + WEB_PAY_SIGN_KEY);
        redirect(exchange, "http://127.0.0.1:" + PORT + "/webpay/checkout?nd_trade_no=" + serial
                + "&nd_trade_state=fail&nd_trade_result=" + URLEncoder.encode(Base64.getEncoder().encodeToString(result.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }
}
