package com.nd.union.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.game.ndsupersdk.StringUtils;
import com.nd.device.Md5Utils;
import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.config.AppConfig;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.DesHelper;
import com.nd.union.util.RSAHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The union server's protocol against the client's own requests: the V3 config and device session
 * (checksums both ways, the secret exchange), the union token and its 4802 refresh, the order lock,
 * a refused config and the signed login-access check. Until NdUnionImpl joins (issue 8), the channel
 * that the requests read their ids from is a proxy of this test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionServerTest {
    private Application app;
    private UnionUserInfo user;
    /** The channel's sendMessage calls: context, message, bundle, callback. */
    private final List<Object[]> messages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        IGameSDK channel = (IGameSDK) Proxy.newProxyInstance(IGameSDK.class.getClassLoader(), new Class<?>[]{IGameSDK.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getUniAppId":
                            return ChannelConfigManager.getInstance().getUniAppId(app, false);
                        case "getAppId":
                            return ChannelConfigManager.getInstance().optString(app, "ndAppId");
                        case "getSubChannel":
                            return "hwndsdk";
                        case "getPlatformId":
                            return "1090";
                        case "getUserInfo":
                            return user;
                        case "getContext":
                            return app;
                        case "sendMessage":
                            messages.add(args);
                            return null;
                        default:
                            return method.getReturnType() == boolean.class ? (Object) false : null;
                    }
                });
        channelSdk().set(SdkManager.getInstance(), channel);
        UnionRequest.setServerHost(app, false);
        // No Google Play services here: the advertising id service can't be bound, as on a device without them.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void tearDown() throws Exception {
        channelSdk().set(SdkManager.getInstance(), null);
        LocalServer.stop();
    }

    private static Field channelSdk() throws Exception {
        Field field = SdkManager.class.getDeclaredField("channelSdk");
        field.setAccessible(true);
        return field;
    }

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
        UnionRequest.loadConfig(app, config);
        assertEquals(0, await(config).code);
        LocalServer.UnionSession session = LocalServer.unionSessions.get(config.data);
        assertEquals(session.secret, UnionRequestV3.getAccessSecret());
        String configSecret = session.secret;
        Result<String> init = new Result<>();
        UnionRequestV3.initDeviceTokenSucess = false;
        UnionRequestV3.initDeviceToken(app, "device-1", "", "", false, init);
        assertEquals(0, await(init).code);
        assertNotEquals(configSecret, session.secret);
        assertEquals(session.secret, UnionRequestV3.getAccessSecret());
        assertEquals(session.deviceIdentifier, UnionRequestV3.getDeviceIdentifier());
        return session;
    }

    @Test
    public void configAndDeviceInitExchangeTheSecretUnderCheckedChecksums() throws Exception {
        LocalServer.UnionSession session = joinDevice();
        assertTrue(UnionRequest.isV3Api() && AppConfig.isOrderV3());

        // The server takes a request only under its checksum: the same request with a field
        // changed after the checksum is refused as such.
        JSONObject params = new JSONObject().put("appId", "20001").put("channel", "hwndsdk").put("dsid", UnionRequestV3.getUniSessionId())
                .put("unidid", "device-1").put("token", "no-such-token").put("ts", "1").put("nonce", "n1");
        UnionRequestV3.addCheckSum(params, session.secret);
        Result<String> signed = new Result<>();
        UnionRequestV3.postSync(UnionRequestV3.getV3DynamicUrl("user/token/verify"), params, null, signed);
        assertEquals(-11, await(signed).code);
        assertEquals(4801, signed.getResultCode());
        params.put("unidid", "device-2");
        Result<String> tampered = new Result<>();
        UnionRequestV3.postSync(UnionRequestV3.getV3DynamicUrl("user/token/verify"), params, null, tampered);
        assertEquals(-2, await(tampered).code);
        assertEquals("checksum invalid", tampered.getMessage());
    }

    @Test
    public void unionTokenIsRefreshedOnce4802AndOrdersLockTheirGameOrder() throws Exception {
        joinDevice();
        user = new UnionUserInfo();
        user.accountId = "u1001";
        user.token = "nd-session-1";
        Result<String> login = new Result<>();
        UnionRequest.requestUnionToken(app, user, null, login);
        assertEquals(0, await(login).code);
        assertEquals(login.data, user.token);
        assertEquals("u1001", LocalServer.unionTokens.get(user.token).uid);
        Result<String> verify = new Result<>();
        UnionRequest.verifyUnionToken(app, user, verify);
        assertEquals(0, await(verify).code);

        // An expired token gets 4802: the client refreshes it and sends the request again.
        String expired = user.token;
        String usedRefreshToken = user.refreshToken;
        LocalServer.unionTokens.get(expired).expiresAt = 0;
        Intent info = new Intent().putExtra("asAccountId", "g1").putExtra("roleId", "r1").putExtra("serverId", "s1").putExtra("zoneId", "z1");
        Result<String> code = new Result<>();
        UnionRequest.getOneTimeToken(app, info, user, code);
        assertEquals(0, await(code).code);
        JSONObject oneTime = new JSONObject(code.data);
        assertEquals("u1001", LocalServer.unionCodes.get(oneTime.getString("oneTimeToken")).getString("uid3"));
        assertNotEquals(expired, user.token);
        assertEquals("u1001", LocalServer.unionTokens.get(user.token).uid);

        // A refresh token is good once: its replay ends the login (-12) after the logout alert.
        Result<String> replay = new Result<>();
        UnionRequestV3.doRefreshToken(app, usedRefreshToken, replay);
        for (int i = 0; i < 500 && messages.stream().noneMatch(m -> "show_alert_dialog".equals(m[1])); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object[] alert = messages.stream().filter(m -> "show_alert_dialog".equals(m[1])).findFirst().get();
        ((UnionCallback<String>) alert[3]).callback(0, null);
        assertEquals(-12, await(replay).code);

        UnionPayInfo pay = new UnionPayInfo();
        pay.productId = "gem_10";
        pay.productName = "10 gems";
        pay.count = 1;
        pay.amount = 5;
        pay.orderId = "game-order-" + System.nanoTime();
        pay.roleId = "r1";
        pay.serverId = "s1";
        pay.currency = "USD";
        Result<UnionOrderInfo> order = new Result<>();
        UnionRequestV3.createOrder(app, pay, user, new JSONObject(), order);
        assertEquals(0, await(order).code);
        assertEquals(pay.orderId, LocalServer.unionOrders.get(order.data.orderId).getString("gameOrderCode"));
        Result<UnionOrderInfo> again = new Result<>();
        UnionRequestV3.createOrder(app, pay, user, new JSONObject(), again);
        assertEquals(-7, await(again).code);
    }

    @Test
    public void refusedConfigAndSignedLoginAccessCheck() throws Exception {
        LocalServer.unionApps.remove("20001");
        Result<String> refused = new Result<>();
        try {
            UnionRequestV3.loadConfig(app, false, refused);
            assertEquals(-2, await(refused).code);
        } finally {
            LocalServer.unionApps.put("20001", "302007");
        }
        assertEquals("unknown app 20001 on channel hwndsdk", refused.getMessage());

        String url = UnionRequest.getNewApiHost() + "/jsdk/orderRisk/checkLoginAccess";
        Result<String> allowed = new Result<>();
        UnionRequest.loginLimit(url, "1090", "302007", "u1001", "device-1", allowed);
        assertEquals(0, await(allowed).code);
        LocalServer.unionRiskyAccounts.add("u1001");
        Result<String> risky = new Result<>();
        try {
            UnionRequest.loginLimit(url, "1090", "302007", "u1001", "device-1", risky);
            assertEquals(-10, await(risky).code);
        } finally {
            LocalServer.unionRiskyAccounts.remove("u1001");
        }

        // A sign over other fields than those sent is refused.
        Map<String, String> fields = new HashMap<>(Map.of("platformId", "1090", "appId", "302007", "osType", "2",
                "uniqueIdentifier", "device-1", "accountId", "u1001", "isRemote", "false"));
        fields.put("sign", RSAHelper.encipher(Md5Utils.getMD5(StringUtils.getSignParam(fields, true))));
        fields.put("accountId", "u1002");
        Result<String> forged = new Result<>();
        UnionRequest.postAsync(url, new HashMap<>(Map.of("info", DesHelper.encrypt(new JSONObject(fields).toString(),
                new String(DesHelper.des_key)))), forged);
        assertEquals("sign error", new JSONObject(await(forged).data).getString("msg"));
    }
}
