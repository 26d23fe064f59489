/*
 * Stand-in for the servers the SDK talks to (union, account, payment notify, analytics): one small
 * HTTP server on 127.0.0.1, built on the JDK's com.sun.net.httpserver. The shipped settings point
 * every host at it. It keeps its state in memory and computes each answer from the request.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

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
}
