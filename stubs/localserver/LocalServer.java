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
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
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
        // payment SDK (issue 4): Google Play purchase notify, payment log upload
        server.createContext("/Google/GooglePayNotify.aspx", LocalServer::payNotify);
        server.createContext("/sdp/paysdk/Api/comServer.ashx", LocalServer::payLog);
        // analytics (issue 5): device info, event, error, batchEvent, batchError, batchLog
        server.createContext("/stat/", LocalServer::analytics);
        // union (issue 8): the V3 API, the form endpoints (old API and /jsdk), the GM server list,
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

    // ---- payment SDK (issue 4) ----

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
        boolean signed = payMd5(origin).equalsIgnoreCase(f.get("Sign"));
        reply(exchange, 200, signed ? "{\"code\":0}" : "{\"code\":1,\"msg\":\"sign error\"}");
    }

    private static String payMd5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
    // union (issue 3): the private half of the RSA key whose public half RSAHelper encrypts the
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

    // ---- union (issue 8). The V3 API: a POST of JSON to /v3/{channel}/app/{uniAppId}/{uri}, answered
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

    /** A union token for the channel login in token3, on a device that has joined its session. */
    private static JSONObject unionLogin(JSONObject p, UnionSession session, String channelAppId) throws Exception {
        JSONObject third = new JSONObject(p.optString("token3", "{}"));
        if (session.unidid.isEmpty() || !session.unidid.equals(p.optString("unidid"))) {
            return unionResult(4001, "device not initialised", null);
        }
        if (third.optString("uid").isEmpty() || third.optString("token", third.optString("accessToken")).isEmpty()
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
        String query = exchange.getRequestURI().getQuery();
        JSONObject ticket = unionTickets.get(form(query == null ? "" : query).getOrDefault("ticket", ""));
        String text = ticket == null ? "unknown ticket" : ticket.toString().replace("&", "&amp;").replace("<", "&lt;");
        byte[] page = ("<!DOCTYPE html><html><body><h1>Customer center</h1><pre>" + text + "</pre></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(ticket == null ? 404 : 200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }
}
