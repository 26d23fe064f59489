/*
 * Stand-in for the servers the SDK talks to (union, account, payment notify, analytics): one small
 * HTTP server on 127.0.0.1, built on the JDK's com.sun.net.httpserver. The shipped settings point
 * every host at it. It keeps its state in memory and computes each answer from the request.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
        // payment SDK (issue 4): Google Play purchase notify, payment log upload
        server.createContext("/Google/GooglePayNotify.aspx", LocalServer::payNotify);
        server.createContext("/sdp/paysdk/Api/comServer.ashx", LocalServer::payLog);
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

    // ---- overseas payment (issue 7): the channel list (10007), orders (10008) and their status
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

    static JSONObject paymentChannelList(JSONObject params) throws JSONException {
        return new JSONObject().put("ResultCode", 0).put("EnableStatus", 1).put("PageType", paymentPageType)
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
            return new JSONObject().put("ResultCode", 1).put("ResultMsg", "Payment channel not offered: " + channel);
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
        return new JSONObject().put("ResultCode", 0).put("NdOrderSerial", serial)
                .put("ChargeData", new JSONObject().put("ErrorCode", 0).put("Msg", "").put("ChargeInfo", charge).toString());
    }

    /** The status of one of the account's orders. */
    static JSONObject overseasOrderStatus(JSONObject params, String uin) throws JSONException {
        JSONObject order = overseasOrders.get(params.optString("NdOrderSerial"));
        if (order == null || !order.optString("Uin").equals(uin)) {
            return new JSONObject().put("ResultCode", 1).put("ResultMsg", "No such order");
        }
        return new JSONObject().put("ResultCode", 0).put("OrderStatus", order.getInt("OrderStatus"));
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
}
