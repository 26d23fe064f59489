/*
 * Robolectric tests that start MainActivity and a Wrapper whose delegate turns each callback into
 * a line in calls. They then check what the app produces without a server. Results come back as
 * OnExtraData lines whose message is JSON, read through extraData, and SDK internals are read by
 * reflection through field. Each test gets a fresh activity and wrapper from startApp. Assertions
 * index calls by position, so the order and number of wrapper calls in a test matter.
 */
package com.game.ndsupersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.example.getandroidinfo.ThirdActivity;
import com.nd.union.component.ComponentManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start of the app and the jobs that need no server (device info, meta-data, sharing, the
 * plug-in's helpers), driven as the Unity scripts drive them: through Wrapper and ThirdActivity.
 * The union jobs are in WrapperJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Lines in callback order. A callback that fires more or fewer times than expected shifts
     * every later index.
     */
    private final List<String> calls = new ArrayList<>();
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Wrapper wrapper;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // setup drives the activity through create, start and resume, so the app's startup hooks
        // have run before any test body.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        wrapper = new Wrapper(activity);
        // Each callback records only its name and the fields the tests check. OnExit keeps only
        // the status, OnBuiltinAction only the type, OnLogin only the code.
        wrapper.setDelegate(new Callback() {
            public void OnInitResult(int status, String param) { calls.add("OnInitResult " + status + " " + param); }
            public void OnLogin(LoginCallbackParam param) { calls.add("OnLogin " + param.code); }
            public void OnLogout(int status, String param) { calls.add("OnLogout " + status + " " + param); }
            public void OnExit(int status, String param) { calls.add("OnExit " + status); }
            public void OnRecharge(int status, String param) { calls.add("OnRecharge " + status + " " + param); }
            public void OnBuiltinAction(int type, int code, String message) { calls.add("OnBuiltinAction " + type); }
            public void OnExtraData(int code, String message) { calls.add("OnExtraData " + code + " " + message); }
        });
    }

    /**
     * Asserts that the line at index is OnExtraData with that code, then parses the rest as JSON.
     * For example, "OnExtraData 101 {...}" yields the object after the prefix. An index past the
     * end throws instead of failing the assertion.
     */
    private JSONObject extraData(int index, int code) throws Exception {
        String prefix = "OnExtraData " + code + " ";
        assertTrue(calls.get(index), calls.get(index).startsWith(prefix));
        return new JSONObject(calls.get(index).substring(prefix.length()));
    }

    /**
     * Finds only fields declared on the object's own class; an inherited field throws
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void manifestApplicationAndHandWrittenIdsResolve() {
        // The manifest's application class must be in use, and the library's R id must map to the
        // expected entry name and English text.
        assertTrue(app instanceof NDSApplication);
        assertEquals("nd_union_net_error", app.getResources().getResourceEntryName(com.nd.union.R.string.nd_union_net_error));
        assertEquals("Network error", app.getString(com.nd.union.R.string.nd_union_net_error));
    }

    @Test
    public void activityLifecycleReachesUnitySdkAndShare() throws Exception {
        assertTrue(UnityPlayer.currentActivity == activity);
        // onAppCreate read the component list of the asset union.component.dat
        assertNotNull(field(ComponentManager.getInstance(), "components"));
        Object shareManager = com.nd.tool.share.internal.ShareManager.getInstance();
        // Startup must have registered exactly two share platforms.
        assertEquals(2, ((java.util.Map<?, ?>) field(shareManager, "platforms")).size());
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // Pausing and resuming the activity must carry through to the player's paused state.
        controller.pause();
        assertTrue(player.isPaused());
        controller.resume();
        assertFalse(player.isPaused());
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void deviceInfoKeepsTheUnionDeviceId() throws Exception {
        // Two calls in a row must report the same id, and that id must match what the local file
        // holds.
        wrapper.getDeviceInfo();
        wrapper.getDeviceInfo();
        JSONObject first = extraData(0, 101);
        String id = first.getString("unionDeviceId");
        // 32 lowercase hex characters, the form of a UUID with its dashes removed.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, extraData(1, 101).getString("unionDeviceId"));
        assertEquals("Android", first.getString("osType"));
        assertEquals("0.6.0", first.getString("appVersion"));
        assertTrue(first.toString(), first.has("clientIp") && first.has("networkMode") && first.has("model"));
        assertEquals(id, com.nd.device.LocalFileManager.readLocalFile(app));
    }

    @Test
    public void metaDataFromTheManifest() throws Exception {
        // Each meta call answers with code 102 and a value field. The expected values are a
        // string, an int read back as a JSON number, and an empty string for a key the manifest
        // lacks.
        wrapper.getMetaString("PARTNER_CODE");
        wrapper.getMetaInt("game_version_code");
        wrapper.getMetaString("absent");
        assertEquals("draletra", extraData(0, 102).getString("value"));
        assertEquals(600, extraData(1, 102).getInt("value"));
        assertEquals("", extraData(2, 102).getString("value"));
    }

    @Test
    public void shareSendsTheSystemIntentAndReportsErrors() throws Exception {
        File image = new File(app.getFilesDir(), "shot.png");
        assertTrue(image.createNewFile());
        // Platform 0 starts a chooser, so the actual send intent is read from its EXTRA_INTENT.
        // The link goes to EXTRA_TEXT and the text to EXTRA_SUBJECT.
        wrapper.share(0, "Title", "Some text", image.getPath(), "https://example.org/x", "{}");
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.org/x", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Some text", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // The image goes out as a content URI from the app's file provider rather than as a file
        // path.
        wrapper.shareImage(0, image.getPath(), "Title");
        Intent image0 = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = image0.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.co.draletra.fileprovider", stream.getAuthority());

        wrapper.shareImage(0, new File(app.getFilesDir(), "none.png").getPath(), "Title");
        // From here Robolectric starts only activities that some installed app resolves, so starts
        // with no handler fail.
        shadowOf(app).checkActivities(true);
        wrapper.share(1, "Title", "Some text", image.getPath(), "https://example.org/x", "{}");
        wrapper.share(9, "Title", "Some text", image.getPath(), "https://example.org/x", "{}");
        // All six share calls together must leave exactly three callback lines. They are checked
        // by position: a 105 result first, then the two error codes in that order.
        assertEquals(3, calls.size());
        assertTrue(calls.get(0).startsWith("OnExtraData 105 "));
        assertTrue(calls.get(1).endsWith("code=-20017"));
        assertTrue(calls.get(2).endsWith("code=-20007"));
    }

    @Test
    public void unityPluginHelpers() throws Exception {
        // Level 45 of scale 50 must come back as the percentage 90, followed by the scale and the
        // status, joined by bars.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
        assertEquals("90|50|2", ThirdActivity.MonitorBatteryState());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setSSID("home");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The first field is a single digit and the SSID may or may not be quoted, so the pattern
        // allows both.
        assertTrue(ThirdActivity.ObtainWifiInfo(), ThirdActivity.ObtainWifiInfo().matches("\\d\\|192\\.168\\.1\\.7\\|\"?home\"?"));

        // Android serves android_id, moved to Secure, through Settings.System too; Robolectric's
        // settings do not, so the value goes where the helper reads it.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", ThirdActivity.GetAndroidIMEI());

        // Registers 100 total, 20 free and 10 available blocks. The helper must report the
        // available ones in bytes, 10 times the block size.
        ShadowStatFs.registerStats("/data/game", 100, 20, 10);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, ThirdActivity.GetFreeDiskSpace("/data/game"));

        assertTrue(ThirdActivity.CheckAssetExist("ChannelConfig.json"));
        assertFalse(ThirdActivity.CheckAssetExist("absent.txt"));

        assertTrue(ThirdActivity.JumpAndroidMarketShop("market://details?id=com.co.draletra", "com.android.vending"));
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());

        File apk = new File(app.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        // An existing file starts a package-archive intent whose data comes through the file
        // provider. A missing file returns false.
        assertTrue(ThirdActivity.installAPK(apk.getPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.co.draletra.fileprovider", install.getData().getAuthority());
        assertFalse(ThirdActivity.installAPK(new File(app.getFilesDir(), "none.apk").getPath()));

        // With unresolvable starts rejected, an unknown store package makes the jump return false.
        shadowOf(app).checkActivities(true);
        assertFalse(ThirdActivity.JumpAndroidMarketShop("market://details?id=com.co.draletra", "no.such.market"));
    }

    @Test
    public void doRestartSetsTheAlarmAndFinishes() {
        // doRestart is called on the plug-in's own activity, which is separate from the game's
        // MainActivity.
        com.example.getandroidinfo.MainActivity plugin = Robolectric.buildActivity(com.example.getandroidinfo.MainActivity.class).setup().get();
        plugin.doRestart(500);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart must leave an RTC alarm scheduled and the activity finishing.
        assertEquals(AlarmManager.RTC, shadowOf(alarms).getNextScheduledAlarm().getType());
        assertTrue(plugin.isFinishing());
    }
}
