/*
 * Runs BindRequest's calls against an HttpServer inside the test. The server records each JSON
 * body and answers with the next queued reply, so a test queues its replies before the call that
 * uses them. setUp starts it on a free port, points SdkContext at it with app id 302007, clears
 * the user and installs a RecordingListener. Tests then check the recorded envelope and the
 * effects on SdkContext, AccountStore and the listener's events.
 */
package com.nd.overseas.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.overseas.LoginScreensTest.Result;
import com.nd.overseas.RecordingListener;
import com.nd.overseas.account.AccountInfo;
import com.nd.overseas.account.AccountStore;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.request.util.CryptoUtil;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The account transport against a small server of the test: the envelope it sends, the login reply
 * it applies, the error codes it reports, and the parsing of acts the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTransportTest {

    private HttpServer server;
    /**
     * The handler's take blocks until a reply is queued, so a request with nothing queued waits.
     */
    private final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    /**
     * Written by the server thread under its lock; the tests read it after the matching Result is
     * done.
     */
    private final List<JSONObject> requests = new ArrayList<>();
    private Application app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and init reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/overseas", exchange -> {
            try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                synchronized (requests) {
                    requests.add(new JSONObject(body.toString("UTF-8")));
                }
                byte[] reply = replies.take().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                out.write(reply);
            } catch (Exception e) {
                // A body that is not JSON, or an interrupted take, answers 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        init("http://127.0.0.1:" + server.getAddress().getPort());
        // Each test starts with no user and with its own event list receiving the listener's
        // calls.
        SdkContext.getInstance().setUserInfo(null);
        SdkContext.getInstance().setSdkCallbackListener(new RecordingListener(events));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loginSendsSignedEnvelopeAndAppliesTheReply() throws Exception {
        replies.add("{\"ResultCode\":0,\"Uin\":\"1001\",\"SessionId\":\"s-1\",\"UserName\":\"alice_1\",\"NickName\":\"Alice\",\"IsGuest\":0}");
        Result<Void> login = new Result<>();
        BindRequest.login(app, login, "alice_1", "salted-pw", Platform.ACCOUNT.getCode(), false, false);
        login.await();

        JSONObject sent = requests.get(0);
        // Before login the envelope is ActionCode 1, Type 2, the app id and an empty SessionId.
        // Params is itself a JSON string inside the envelope.
        assertEquals(1, sent.getInt("ActionCode"));
        assertEquals(2, sent.getInt("Type"));
        assertEquals(302007, sent.getInt("AppId"));
        assertEquals("", sent.getString("SessionId"));
        JSONObject params = new JSONObject(sent.getString("Params"));
        assertEquals("alice_1", params.getString("UserName"));
        assertEquals("salted-pw", params.getString("Password"));
        // Sign is CryptoUtil.sign over the action, type, app id, session and Params string, all as
        // strings and in that order: here "1", "2", "302007", "" and the Params.
        assertEquals(CryptoUtil.sign("1", "2", "302007", "", sent.getString("Params")), sent.getString("Sign"));

        assertEquals(0, login.code);
        NdUserInfo user = SdkContext.getInstance().getUserInfo();
        assertEquals("1001", user.getUin());
        assertEquals("s-1", user.getSessionId());
        // An account login, as opposed to a platform login, leaves a third platform type of -1.
        assertEquals(-1, user.getThirdPlatformType());
        AccountInfo saved = AccountStore.getAccount(app, "alice_1");
        // The password is stored as it was sent, and the first login sets the count to 1.
        assertEquals("salted-pw", saved.getPassword());
        assertEquals(1, saved.getLoginCount());

        // A later act carries the session; the public platform list does not.
        replies.add("{\"ResultCode\":0,\"IsHavePwdInfo\":1,\"IsBindEmail\":1,\"Email\":\"a@example.org\"}");
        Result<Void> email = new Result<>();
        BindRequest.queryEmail(app, email);
        email.await();
        // queryEmail is action 67 and carries the session s-1 from the login reply. Its reply
        // fills the e-mail on the same user object.
        assertEquals(67, requests.get(1).getInt("ActionCode"));
        assertEquals("s-1", requests.get(1).getString("SessionId"));
        assertEquals("a@example.org", user.getEmail());

        // The unknown type 42 is dropped and the order is kept, so 1 and 2 become FACEBOOK and
        // GOOGLE.
        replies.add("{\"ResultCode\":0,\"ThirdPlatformList\":[{\"ThirdType\":1},{\"ThirdType\":42},{\"ThirdType\":2}]}");
        Result<Void> platforms = new Result<>();
        BindRequest.queryPlatformList(app, platforms);
        platforms.await();
        // The platform list is sent with an empty session and Type 0.
        assertEquals("", requests.get(2).getString("SessionId"));
        assertEquals(0, requests.get(2).getInt("Type"));
        assertEquals(List.of(Platform.FACEBOOK, Platform.GOOGLE), SdkContext.getInstance().getConfig().thirdLoginList);
    }

    @Test
    public void refusalsReachTheListenerAndTheGame() throws Exception {
        // A refused saved password is no longer offered; the server's message reaches the screen.
        AccountInfo savedAccount = new AccountInfo();
        savedAccount.setUserName("bob_22");
        savedAccount.setPassword("old");
        AccountStore.saveAccount(app, savedAccount);
        replies.add("{\"ResultCode\":-10,\"ResultMsg\":\"Wrong password\"}");
        Result<Void> login = new Result<>();
        BindRequest.login(app, login, "bob_22", "old", Platform.ACCOUNT.getCode(), true, false);
        login.await();
        // ResultCode -10 gives CODE_WRONG_PASSWORD, with the server's message as getResult, and no
        // user is set.
        assertEquals(BindRequest.CODE_WRONG_PASSWORD, login.code);
        assertEquals("Wrong password", login.getResult());
        // The saved password for bob_22 is cleared to an empty string.
        assertEquals("", AccountStore.getAccount(app, "bob_22").getPassword());
        assertNull(SdkContext.getInstance().getUserInfo());

        // A refused session logs the user out and tells the game.
        NdUserInfo user = new NdUserInfo();
        user.setSessionId("expired");
        SdkContext.getInstance().setUserInfo(user);
        replies.add("{\"ResultCode\":-9,\"ResultMsg\":\"Session expired\"}");
        Result<Void> refresh = new Result<>();
        BindRequest.loadBindPlatforms(app, refresh, "bob_22");
        refresh.await();
        // ResultCode -9 gives CODE_SESSION_INVALID, clears the user and calls onSessionInvalid.
        assertEquals(HttpResponse.CODE_SESSION_INVALID, refresh.code);
        assertNull(SdkContext.getInstance().getUserInfo());
        assertTrue(events.contains("onSessionInvalid"));

        // No server: the network code, and the game hears which url failed.
        int port = server.getAddress().getPort();
        server.stop(0);
        Result<String> order = new Result<>();
        BindRequest.createOrder(app, new NdPayInfo(), "google_play", app.getPackageName(), "", order);
        order.await();
        assertEquals(HttpResponse.CODE_NETWORK_ERROR, order.code);
        // The failure reaches the listener with the full url, host and port plus "/overseas".
        assertTrue(events.contains("onUploadLogRequestTime http://127.0.0.1:" + port + "/overseas"));

        // Without an account host nothing is sent.
        init("");
        Result<Void> notInit = new Result<>();
        BindRequest.queryPlatformList(app, notInit);
        notInit.await();
        assertEquals(HttpResponse.CODE_NOT_INIT, notInit.code);
    }

    @Test
    public void createOrderKeepsTheServersOrderSerial() throws Exception {
        // ChargeData is a JSON string nested in the reply. The Result's data is that inner string,
        // and NdOrderSerial is written into payInfo.
        replies.add("{\"ResultCode\":0,\"NdOrderSerial\":\"ND-77\",\"ChargeData\":\"{\\\"channel\\\":\\\"google_play\\\"}\"}");
        NdPayInfo payInfo = new NdPayInfo();
        payInfo.setProductId("gem_10");
        payInfo.setProductPrice(499);
        payInfo.setProductCount(2);
        Result<String> order = new Result<>();
        BindRequest.createOrder(app, payInfo, "google_play", app.getPackageName(), "", order);
        order.await();
        assertEquals(0, order.code);
        assertEquals("{\"channel\":\"google_play\"}", order.data);
        assertEquals("ND-77", payInfo.getNdOrderSerial());
        JSONObject params = new JSONObject(requests.get(0).getString("Params"));
        assertEquals(10008, requests.get(0).getInt("ActionCode"));
        assertEquals("gem_10", params.getString("ProductId"));
        // Price goes out as productPrice unchanged: 499 in, 499 sent.
        assertEquals(499, params.getInt("Price"));
    }

    /**
     * Re-initializes SdkContext with a fixed app id and key and the given host. The refusal test
     * calls it again with an empty host to get CODE_NOT_INIT.
     */
    private void init(String host) {
        NdAppInfo appInfo = new NdAppInfo();
        appInfo.setAppId(302007);
        appInfo.setAppKey("test-key");
        appInfo.setApiHost(host);
        SdkContext.getInstance().init(app, appInfo);
    }
}
