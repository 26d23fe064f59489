package com.nd.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.sdk.NdAnalytics;
import com.nd.analytics.storage.AnalyticsDatabaseHelper;
import com.nd.analytics.storage.CipherDataHelper;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.ComponentsTest;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The analytics jobs in the order an app meets them, on the app's own start: the analytics
 * component's initNdAnalytics and onEvent as OverseasSdkImpl and BaseSDK send them, the other
 * events shaped as NdAnalyticsComponent sends them. The SDK keeps its state in statics, so it is
 * one run, in a JVM of its own (surefire's reuseForks), where nothing else starts analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eventsAreStoredUploadedInBatchesAndDeleted() throws Exception {
        LocalServer.stop();
        LocalServer.analyticsReceived.clear();
        // A row left in the old plain database moves into the cipher database when that is created.
        ContentValues legacy = new ContentValues();
        legacy.put("event_id", "login_user");
        legacy.put("target", "legacy-user");
        AnalyticsDatabaseHelper.getInstance(app).getWritableDatabase().insert("table_analytics", null, legacy);
        // The API domain, policy, interval and batch size come from ChannelConfig.json.
        ComponentsTest.loadComponentsOfThisStart(app);
        Bundle init = new Bundle();
        init.putBoolean("debug", false);
        init.putBoolean("overseas", true);
        init.putString("sdkVersion", "3.2.0.240925.240925");
        init.putString("extra", "{\"platformId\":\"1090\"}");
        ComponentManager.getInstance().sendComponentMessage(app, "initNdAnalytics", init);
        shadowOf(Looper.getMainLooper()).idle();

        // The server is down: no session, so every event is stored.
        Bundle event = new Bundle();
        event.putString("category", "game");
        event.putString("eventCode", "sdk_level_up");
        event.putString("eventName", "升级");
        event.putString("extra", "{\"level\":3}");
        event.putString("userId", "u1");
        StringBuilder onEvent = new StringBuilder();
        ComponentManager.getInstance().sendComponentMessage(app, "onEvent", event, new UnionCallback<Object>() {
            @Override
            public void callback(int code, Object data) {
                onEvent.append(code);
            }
        });
        assertEquals("0", onEvent.toString());
        NdAnalytics.logEvent(app, "af_init_success", "Appsflyer", "", "{}", "Appsflyer", false);
        NdAnalytics.loginEvent(app, "u1", "google", "{\"source\":\"google\"}");
        NdAnalytics.registerEvent(app, "u2", 0, "google", "{\"source\":\"google\"}");
        NdAnalytics.purchaseEvent(app, "order-1", "u1", "6.99", "google", "shop", "{}");
        NdAnalytics.pageViewStart(app, "store", "shop", "{}");
        NdAnalytics.pageViewEnd(app, "store", "shop", "{}");
        NdAnalytics.exceptionEvent(app, new Exception("boom"), 2, "login", "{}");
        await("stored", () -> size(stored("common_event")) == 6 && size(stored("log_event")) == 1
                && size(stored("error")) == 1);
        assertTrue(LocalServer.analyticsReceived.isEmpty());
        assertTrue(!app.getDatabasePath("AnalyticsDB").exists());

        // Once the server is up, the device-info retry opens a session and the batches go up.
        LocalServer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await("uploaded and deleted", () -> received("batchError", "error") != null
                && received("batchLog", "af_init_success") != null && received("batchEvent", "store") != null
                && stored("common_event") == null && stored("log_event") == null && stored("error") == null);
        assertTrue(received("batchEvent", "legacy-user") != null);
        assertEquals(2, LocalServer.analyticsReceived.stream().filter(r -> "batchEvent".equals(r.optString("api"))).count());
        JSONObject custom = received("batchEvent", "sdk_level_up");
        assertEquals("升级 game", custom.getString("event_name") + " " + custom.getString("category"));
        assertEquals("{\"level\":3,\"userId\":\"u1\"}", custom.getString("extra"));
        assertEquals("u1 6.99", received("batchEvent", "order-1").getString("user_id") + " "
                + received("batchEvent", "order-1").getString("amount"));
        assertEquals("google", received("batchEvent", "u2").getString("category"));
        assertTrue(received("batchError", "error").getString("target").startsWith("java.lang.Exception: boom"));
        assertEquals("login 2", received("batchError", "error").getString("category") + " "
                + received("batchError", "error").getInt("error_type"));
        assertEquals(ConstantParam.sessionId, custom.getString("session_id"));

        // With a session, a login goes up at once; while the server is down it stays stored.
        LocalServer.stop();
        NdAnalytics.loginEvent(app, "u3", "google", "{}");
        await("kept", () -> size(stored("common_event")) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("still kept", () -> size(stored("common_event")) == 1);
        LocalServer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("sent once up", () -> received("batchEvent", "u3") != null && stored("common_event") == null);
        NdAnalytics.loginEvent(app, "u4", "google", "{}");
        await("sent at once", () -> received("event", "u4") != null && stored("common_event") == null);

        // A type that the server forbids is deleted, and later events of it are dropped.
        LocalServer.analyticsForbidden.add("log");
        NdAnalytics.logEvent(app, "log_forbidden", "Appsflyer", "", "{}", "Appsflyer", false);
        await("stored log", () -> size(stored("log_event")) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("forbidden", () -> Boolean.TRUE.equals(ConstantParam.forbidMap.get("log")) && stored("log_event") == null);
        NdAnalytics.logEvent(app, "log_dropped", "Appsflyer", "", "{}", "Appsflyer", false);
        Thread.sleep(200);
        assertNull(stored("log_event"));
        LocalServer.analyticsForbidden.remove("log");

        // The heartbeat goes up at once.
        NdAnalytics.startHeart(app);
        await("heartbeat", () -> received("event", "heart") != null);
        NdAnalytics.stopHeartImm(app);
    }

    private List<BaseSingleEntity> stored(String group) {
        return CipherDataHelper.getInstance(app).query(group);
    }

    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * The first received item of the api whose target (or, for "heart", event id) matches.
     */
    private static JSONObject received(String api, String target) {
        for (JSONObject request : LocalServer.analyticsReceived) {
            if (api.equals(request.optString("api"))) {
                JSONArray items = request.optJSONArray("data");
                if (items == null) {
                    items = new JSONArray().put(request.optJSONObject("data"));
                }
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (target.equals(item.optString("target")) || target.equals(item.optString("event_id"))) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
