/*
 * Drives the SDK's request classes against LocalServer's in-process union endpoints, checking both
 * the callback codes and the server-side maps (unionSessions, unionTokens, unionCodes,
 * unionOrders, unionRiskyAccounts). Each test gets a fresh UnityHost, started and sent initSdk
 * before the test and stopped after it. Every request answers through a UnionCallback. Each one is
 * wrapped in a Result and polled by await, which keeps draining the Robolectric main looper until
 * the callback fires. Some tests change server state directly to provoke a failure; the
 * risky-account entry is removed again in a finally block.
 */
package com.nd.union.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.game.ndsupersdk.UnityHost;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.config.AppConfig;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The union server's protocol against the client's own requests, with the app's union
 * implementation started as UnityHost starts it: the V3 config and device session (the secret
 * exchange), the union token of the channel login and its 4802 refresh, the
 * order lock and the login-access check.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionServerTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts with its own
     * host, bracketed by setUp and tearDown.
     */
    private final UnityHost host = new UnityHost();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        host.start();
        host.run("initSdk");
        // Read only after initSdk, so every request in the tests runs with the activity the host
        // set up.
        activity = host.activity;
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * done is volatile because the test thread polls it in await while the callback may run
     * elsewhere; code and data are written before done, so they are visible once done reads true.
     */
    private static class Result<T> extends UnionCallback<T> {
        volatile boolean done;
        int code;
        T data;

        @Override
        public void callback(int code, T data) {
            this.code = code;
            this.data = data;
            done = true;
        }
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s plus idle time.
     * Idling is needed because tasks posted to Robolectric's main looper run only when it is
     * idled. Fails with "no answer" if the callback never came.
     */
    private static <T> Result<T> await(Result<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", result.done);
        return result;
    }

    /** config/load, then init: the session's dsid, whose secret client and server share. */
    private LocalServer.UnionSession joinDevice() throws Exception {
        Result<String> config = new Result<>();
        UnionRequest.loadConfig(activity, config);
        assertEquals(0, await(config).code);
        // The config callback's data is the session key, and after config/load the client already
        // holds that session's secret.
        LocalServer.UnionSession session = LocalServer.unionSessions.get(config.data);
        assertEquals(session.secret, UnionRequestV3.getAccessSecret());
        String configSecret = session.secret;
        Result<String> init = new Result<>();
        // The flag is static, so it is reset here rather than left over from an earlier test in
        // the same process.
        UnionRequestV3.initDeviceTokenSucess = false;
        UnionRequestV3.initDeviceToken(activity, "device-1", "", "", false, init);
        assertEquals(0, await(init).code);
        // The device init replaces the secret on the same session object, so the client's copy
        // must change with it.
        assertNotEquals(configSecret, session.secret);
        assertEquals(session.secret, UnionRequestV3.getAccessSecret());
        assertEquals(session.deviceIdentifier, UnionRequestV3.getDeviceIdentifier());
        return session;
    }

    @Test
    public void configAndDeviceInitExchangeTheSecretAndAnUnknownTokenEndsTheLogin() throws Exception {
        LocalServer.UnionSession session = joinDevice();
        assertTrue(UnionRequest.isV3Api() && AppConfig.isOrderV3());

        // A token the server does not know ends the login (4801 -> -11).
        JSONObject params = new JSONObject().put("appId", "20001").put("channel", "hwndsdk").put("dsid", UnionRequestV3.getUniSessionId())
                .put("unidid", "device-1").put("token", "no-such-token").put("ts", "1").put("nonce", "n1");
        // Signed with the secret from the device init, the one the server now holds for this
        // session.
        UnionRequestV3.addCheckSum(params, session.secret);
        Result<String> signed = new Result<>();
        UnionRequestV3.postSync(UnionRequestV3.getV3DynamicUrl("user/token/verify"), params, null, signed);
        assertEquals(-11, await(signed).code);
        // The callback gets the client's mapped code (-11) while getResultCode keeps the server's
        // (4801).
        assertEquals(4801, signed.getResultCode());
    }

    @Test
    public void unionTokenOfTheChannelLoginIsRefreshedOnce4802AndOrdersLockTheirGameOrder() throws Exception {
        host.run("login [0]");
        host.run("tap nd_btn_guest_login");
        UnionUserInfo user = UnionGameSDK.getUserInfo();
        assertEquals(user.accountId, LocalServer.unionTokens.get(user.token).uid);
        Result<String> verify = new Result<>();
        UnionRequest.verifyUnionToken(activity, user, verify);
        assertEquals(0, await(verify).code);
        // An expired token gets 4802: the client refreshes it and sends the request again.
        String expired = user.token;
        // Kept for the replay below; by then the refresh triggered by the 4802 has spent it.
        String usedRefreshToken = user.refreshToken;
        LocalServer.unionTokens.get(expired).expiresAt = 0;
        Intent info = new Intent().putExtra("asAccountId", "g1").putExtra("roleId", "r1").putExtra("serverId", "s1").putExtra("zoneId", "z1");
        Result<String> code = new Result<>();
        UnionRequest.getOneTimeToken(activity, info, user, code);
        assertEquals(0, await(code).code);
        JSONObject oneTime = new JSONObject(code.data);
        // On the server the one-time token maps to the account that asked for it, stored under
        // uid3.
        assertEquals(user.accountId, LocalServer.unionCodes.get(oneTime.getString("oneTimeToken")).getString("uid3"));
        // The refresh updated this same UnionUserInfo in place, so user.token now holds the new
        // token.
        assertNotEquals(expired, user.token);
        assertEquals(user.accountId, LocalServer.unionTokens.get(user.token).uid);

        // A refresh token is good once: its replay ends the login (-12) after the logout alert.
        Result<String> replay = new Result<>();
        UnionRequestV3.doRefreshToken(activity, usedRefreshToken, replay);
        // The replay's failure shows a logout AlertDialog first; this waits about 5 s at most for
        // it, and only after confirm does the callback receive -12.
        for (int i = 0; i < 500 && !(host.shownDialog() instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        host.run("tap nd_btn_confirm");
        assertEquals(-12, await(replay).code);

        UnionPayInfo pay = new UnionPayInfo();
        pay.productId = "gem_10";
        pay.productName = "10 gems";
        pay.count = 1;
        pay.amount = 5;
        // nanoTime gives a game order id that no earlier run used, so the first order is not
        // refused by the lock.
        pay.orderId = "game-order-" + System.nanoTime();
        pay.roleId = "r1";
        pay.serverId = "s1";
        pay.currency = "USD";
        Result<UnionOrderInfo> order = new Result<>();
        UnionRequestV3.createOrder(activity, pay, user, new JSONObject(), order);
        assertEquals(0, await(order).code);
        assertEquals(pay.orderId, LocalServer.unionOrders.get(order.data.orderId).getString("gameOrderCode"));
        Result<UnionOrderInfo> again = new Result<>();
        // Same pay object, so the same game order id: the server refuses the second order and the
        // client reports -7.
        UnionRequestV3.createOrder(activity, pay, user, new JSONObject(), again);
        assertEquals(-7, await(again).code);
    }

    @Test
    public void loginAccessCheckAllowsAnAccountAndRefusesARiskyOne() throws Exception {
        String url = UnionRequest.getNewApiHost() + "/jsdk/orderRisk/checkLoginAccess";
        Result<String> allowed = new Result<>();
        UnionRequest.loginLimit(url, "1090", "302007", "u1001", "device-1", allowed);
        assertEquals(0, await(allowed).code);
        // Marking the account risky on the server turns the same call into a refusal (-10);
        // finally restores the list for other tests.
        LocalServer.unionRiskyAccounts.add("u1001");
        Result<String> risky = new Result<>();
        try {
            UnionRequest.loginLimit(url, "1090", "302007", "u1001", "device-1", risky);
            assertEquals(-10, await(risky).code);
        } finally {
            LocalServer.unionRiskyAccounts.remove("u1001");
        }
    }
}
