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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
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
        // account (issue 7): the account server's acts, dispatched by ActionCode, and its web pages
        server.createContext("/overseas", LocalServer::account);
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

    // ---- account (issue 7): each act is a JSON POST to /overseas, {"ActionCode","Type","AppId",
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
        String kind;
        String token;
        Account account;
        int thirdType;
        String thirdId;
        String thirdNick;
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
    static final Map<Integer, AccountAction> accountActions = new ConcurrentHashMap<>(Map.ofEntries(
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
            Map.entry(91, (p, a, h) -> accountWebToken("game", a, 0, null, null)),
            Map.entry(96, (p, a, h) -> accountWebPage("email", a, h, "MiBaoUrl")),
            Map.entry(98, (p, a, h) -> accountWebPage("center", a, h, "Url")),
            Map.entry(100, LocalServer::accountLogout),
            Map.entry(101, (p, a, h) -> accountWebToken("cancel", a, 0, null, null)),
            Map.entry(106, (p, a, h) -> accountThirdPage("bind", p, a, h)),
            Map.entry(107, (p, a, h) -> accountThirdPage("unbind", p, a, h)),
            Map.entry(109, (p, a, h) -> accountThirdToken("bind", p, a)),
            Map.entry(110, (p, a, h) -> accountThirdToken("unbind", p, a)),
            Map.entry(130, LocalServer::accountRefresh),
            Map.entry(10007, (p, a, h) -> paymentChannelList(p)),
            Map.entry(10008, (p, a, h) -> createOverseasOrder(p, a.uin)),
            Map.entry(10009, (p, a, h) -> overseasOrderStatus(p, a.uin))));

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
        webTickets.put(UUID.randomUUID().toString(), ticket);
        return ticket;
    }

    private static String accountTicketId(WebTicket ticket) {
        for (Map.Entry<String, WebTicket> e : webTickets.entrySet()) {
            if (e.getValue() == ticket) {
                return e.getKey();
            }
        }
        return "";
    }

    /** A token and the query of a page whose url the SDK has. */
    private static JSONObject accountWebToken(String kind, Account account, int type, String[] third, String receipt) throws JSONException {
        WebTicket ticket = accountTicket(kind, account);
        ticket.thirdType = type;
        if (third != null) {
            ticket.thirdId = third[0];
            ticket.thirdNick = third[1];
        }
        JSONObject answer = accountOk().put("AccessToken", ticket.token).put("ResultData", "ticket=" + accountTicketId(ticket));
        return receipt != null ? answer.put("ActivityReceipt", receipt) : answer;
    }

    /** A page of this server and the cookie that opens it. */
    private static JSONObject accountWebPage(String kind, Account account, String host, String urlField) throws JSONException {
        WebTicket ticket = accountTicket(kind, account);
        return accountOk().put(urlField, host + "/overseas/web/page?ticket=" + accountTicketId(ticket)).put("AccessCookie", ticket.token);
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
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery() != null ? exchange.getRequestURI().getRawQuery() : "");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        WebTicket ticket = webTickets.get(query.getOrDefault("ticket", ""));
        if (ticket == null || cookie == null || !cookie.contains("AccessToken=" + ticket.token)) {
            reply(exchange, 403, "{\"ResultCode\":-9,\"ResultMsg\":\"This page has expired.\"}");
            return;
        }
        if (!"1".equals(query.get("confirm"))) {
            String html = "<html><body><a href=\"?ticket=" + query.get("ticket") + "&confirm=1\">" + ticket.kind + "</a></body></html>";
            byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        webTickets.values().remove(ticket);
        String result;
        try {
            result = accountWebResult(ticket, query).toString();
        } catch (JSONException e) {
            result = "{\"Code\":-7}";
        }
        exchange.getResponseHeaders().set("Location", "about:blank?Do=bind&result=" + URLEncoder.encode(result, StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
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
