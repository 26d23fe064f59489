/*
 * Robolectric tests that send command names and bundles through UnionGameSDK.sendMessage, as a
 * game would, and check the components that the application class loaded. Each callback is
 * recorded as "code data" in results, so most checks compare strings such as "0 null" or "-3
 * null". Before each test the component list is rebuilt for this application start, because static
 * state outlives one start in the same JVM. Some commands answer at once, others later on the main
 * looper or a worker thread, which awaitResults waits for.
 */
package com.nd.union.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.game.ndsupersdk.MainActivity;
import com.game.ndsupersdk.NDSApplication;
import com.game.ndsupersdk.UnityHost;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * The union components' messages, sent as the game sends them (UnionGameSDK.sendMessage, through
 * the union implementation), to the components that the app's own start (NDSApplication) loaded
 * from union.component.dat.
 * The analytics component's initNdAnalytics and onEvent run in NdAnalyticsTest: analytics starts
 * once a process.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private Application app;
    /**
     * Plain list, read only after sends that answer on the caller's thread or after awaitResults
     * has idled the main looper.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // The test application, which loadComponentsOfThisStart requires to be an NDSApplication.
        app = RuntimeEnvironment.getApplication();
        loadComponentsOfThisStart(app);
    }

    /**
     * Robolectric keeps static state across the app starts of one JVM, and ComponentManager.init
     * appends to the list on each start (a process starts its application once), so the list is
     * loaded anew for this start.
     */
    public static void loadComponentsOfThisStart(Application app) throws Exception {
        assertTrue(app instanceof NDSApplication);
        Field components = ComponentManager.class.getDeclaredField("components");
        components.setAccessible(true);
        // A null list makes init build it from scratch instead of appending a second copy of each
        // component.
        components.set(ComponentManager.getInstance(), null);
        ComponentManager.getInstance().init(app);
    }

    private void send(Context context, String cmd, Bundle data) {
        // Any command answered synchronously has its result in the list when send returns, which
        // several tests rely on by asserting right after.
        UnionGameSDK.sendMessage(context, cmd, data, new UnionCallback<Object>() {
            @Override
            public void callback(int code, Object data) {
                results.add(code + " " + data);
            }
        });
    }

    /**
     * Keys and values alternate; an odd count would throw on the missing value.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    private void awaitResults(int count) throws InterruptedException {
        // Waits for at least count results, then requires exactly count, so an extra callback
        // fails the test with the list as the message.
        await(() -> results.size() >= count);
        assertEquals(results.toString(), count, results.size());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of an idle plus 25 ms, about ten seconds; it does not fail by itself,
        // the caller's assertion does.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * initAppsflyer takes the dev key from the manifest and the user id from the bundle and starts
     * the library with the Application; a ContextWrapper of the same app is expected to throw.
     */
    @Test
    public void initAppsflyerTakesTheManifestKeyAndNeedsTheApplication() {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        send(app, "initAppsflyer", bundle("appsflyerUserId", "user-7"));
        assertEquals("draletra-appsflyer-dev-key user-7", af.devKey + " " + af.customerUserId);
        assertEquals(app, af.startedWith);
        // The onComponentInit reply is the only callback expected: initAppsflyer itself answers
        // nothing.
        send(app, "onComponentInit", null);
        assertEquals("[0 null]", results.toString());
        try {
            send(new ContextWrapper(app), "initAppsflyer", bundle());
            fail("only the Application starts AppsFlyer");
        } catch (RuntimeException expected) {
        }
    }

    /**
     * Events whose trackEventScope omits AppsFlyer are not logged there: af_a is scoped to
     * Firebase only, af_b names both, af_c has no scope and af_d has no params at all, so af_b,
     * af_c and af_d are expected.
     */
    @Test
    public void trackEventReachesAppsflyerOnlyInItsScope() {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        af.loggedEvents.clear();
        for (String[] event : new String[][]{{"af_a", "Firebase"}, {"af_b", "Firebase,AppsFlyer"}, {"af_c", null}}) {
            Bundle data = bundle("eventType", event[0]);
            data.putBundle("eventParams", bundle("trackEventScope", event[1], "level", "3"));
            send(app, "trackEvent", data);
        }
        send(app, "trackEvent", bundle("eventType", "af_d"));
        assertEquals("[af_b, af_c, af_d]", af.loggedEvents.keySet().toString());
        // The other params of an event reach the logged map with their values.
        assertEquals("3", af.loggedEvents.get("af_b").get("level"));
    }

    @Test
    public void setCustomerUserIdReachesAppsflyer() {
        send(app, "setCustomerUserId", bundle("customerUserId", "device-42"));
        assertEquals("device-42", AppsFlyerLib.getInstance().customerUserId);
    }

    /**
     * With the build fingerprint set here, checkEmulator is expected to answer "0 true" through
     * the main looper.
     */
    @Test
    public void checkEmulatorAnswersOnTheMainThread() throws Exception {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        send(app, "checkEmulator", null);
        awaitResults(1);
        assertEquals("0 true", results.get(0));
    }

    @Test
    public void tdDeviceTokenIsCachedAfterTheFirst() throws Exception {
        send(app, "getTDDeviceToken", null);
        awaitResults(1);
        // A short pause so that a token derived anew from the time would differ from the first.
        Thread.sleep(5);
        send(app, "getTDDeviceToken", null);
        awaitResults(2);
        // The first answer is code 0 with at least 16 Base64 characters; the second must equal it
        // exactly.
        assertTrue(results.get(0), results.get(0).matches("0 [A-Za-z0-9+/=]{16,}"));
        assertEquals(results.get(0), results.get(1));
    }

    @Test
    public void tracerRouteNeedsAUrlAndReportsRouteAndPings() throws Exception {
        // An empty url is refused at once with -2, before any work starts.
        send(app, "tracerRoute", bundle("url", ""));
        assertEquals("[-2 null]", results.toString());
        Bundle data = bundle("url", "127.0.0.1");
        // pinMax 3 is expected to give three lines of ping output.
        data.putInt("pinMax", 3);
        send(app, "tracerRoute", data);
        awaitResults(2);
        // substring(2) drops the "0 " prefix of the result string, which holds only for a
        // single-digit code followed by a space.
        JSONObject trace = new JSONObject(results.get(1).substring(2));
        assertEquals("127.0.0.1 Success", trace.getString("url") + " " + trace.getString("message"));
        assertTrue(trace.getString("traceroute_info").contains("127.0.0.1"));
        assertEquals(3, trace.getString("ping_info").split("\n").length);
    }

    @Test
    public void openFbGroupNeedsAGroupIdAUserAndABoundFacebook() throws Exception {
        UnityHost host = new UnityHost();
        host.start();
        send(host.activity, "openFbGroup", bundle());
        assertEquals("A group ID is required", toastText());
        send(host.activity, "openFbGroup", bundle("groupId", "1234567890"));
        assertEquals("Please log in first", toastText());
        // a guest has no Facebook account bound: the player is asked, and confirms
        for (String line : new String[]{"initSdk", "login [0]", "tap nd_btn_guest_login"}) {
            host.run(line);
        }
        send(host.activity, "openFbGroup", bundle("groupId", "1234567890"));
        UnityHost.settle();
        // Tapping confirm on the prompt is what yields the 11 result.
        host.run("tap nd_btn_confirm");
        // signed in with Facebook, the group opens in Facebook's app
        Bundle facebook = new Bundle();
        facebook.putInt("platformId", Platform.FACEBOOK.getCode());
        UnionGameSDK.login(host.activity, facebook, new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int code, UnionUserInfo user) {
                results.add("login " + code);
            }
        });
        // Four results: the two -3 answers, the 11 and the login's 0.
        awaitResults(4);
        send(host.activity, "openFbGroup", bundle("groupId", "1234567890"));
        awaitResults(5);
        assertEquals("[-3 null, -3 null, 11 null, login 0, 0 null]", results.toString());
        assertEquals("fb://group/1234567890", shadowOf(host.activity).getNextStartedActivity().getDataString());
        host.stop();
    }

    @Test
    public void openThirdGroupOpensTheUrl() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(activity, "openThirdGroup", bundle("url", "https://groups.example/draletra"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://groups.example/draletra", opened.getAction() + " " + opened.getDataString());
        // Without a url the command answers -3, after the 0 of the first call.
        send(activity, "openThirdGroup", bundle());
        assertEquals("[0 null, -3 null]", results.toString());
    }

    /**
     * Reads the text from the custom toast view's nd_union_text field; throws if no toast was
     * shown.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.nd.union.R.id.nd_union_text)).getText().toString();
    }
}
