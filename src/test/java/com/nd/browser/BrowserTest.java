/*
 * Drives the browser component inside a started MainActivity in two ways. Game messages go through
 * UnionGameSDK.sendMessage, and their results land in the union callback. Direct NDBrowser.launch
 * calls report their lifecycle to the BwCallback. Both callbacks append to one events list, so
 * each test checks the order of launch, close and message reports. The bridge helpers play the
 * page's side of the protocol against the WebView's installed client, then read the last URL that
 * WebView loaded to find the native answer.
 */
package com.nd.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.ndsupersdk.MainActivity;
import com.game.ndsupersdk.UnityHost;
import com.nd.browser.mvp.view.BrowserDialog;
import com.nd.browser.r.Res;
import com.nd.browser.sdk.BwCallback;
import com.nd.browser.sdk.Config;
import com.nd.browser.sdk.NDBrowser;
import com.nd.device.NdDeviceUtils;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-app browser in the started app: the browser component's messages, as BaseSDK hands them
 * on, and its JS bridge driven the way the page's script drives it: a yy:// signal, then the queue
 * handed back; an answer arrives as a javascript: URL.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The launched address; finishPage reports this same address, so a page finished through it
     * counts as the launched one.
     */
    private static final String URL = "https://page.example/index.html";
    /**
     * Prefix of the URL the native side loads to answer a call; answer strips it and the two
     * closing characters to get the reply's JSON.
     */
    private static final String ANSWER = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
    /**
     * One record for both callbacks, in arrival order; JUnit builds a new test instance per test,
     * so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Passed only by launch; records the browser's own lifecycle as "launch" and "close", and page
     * messages with a "message " prefix.
     */
    private final BwCallback callback = new BwCallback() {
        @Override
        public void sendMessage(String message) {
            events.add("message " + message);
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onLaunch() {
            events.add("launch");
        }
    };
    /**
     * Receives what the union implementation reports for a game message, recorded as status and
     * data: 18 after launchBrowser, 19 after the close, and 20 with the page's data for
     * sendMessage.
     */
    private final UnionCallback<String> union = new UnionCallback<String>() {
        @Override
        public void callback(int status, String data) {
            events.add(status + " " + data);
        }
    };
    /**
     * Rebuilt in setUp for each test; aLoggedInPlayersBrowserHasTheUnionToken swaps in the host's
     * activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The components load once in a process; here every test's application loads them again
        // into the one ComponentManager, so each test starts from a fresh one.
        Field instance = ComponentManager.class.getDeclaredField("instance");
        // set(null, null) works only because the field is static, and setAccessible lets the test
        // write it although it is not public; the reset comes before init so init fills the new
        // manager, not the previous test's.
        instance.setAccessible(true);
        instance.set(null, null);
        ComponentManager.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Closes any browser a test left showing, so no dialog outlives its test.
        NDBrowser.close();
    }

    private BrowserDialog launch(Config config) {
        // Skips the union path, so only the BwCallback records anything and no status events
        // appear; idling runs whatever launch posted to the main thread before the newest dialog
        // is read.
        NDBrowser.launch(activity, URL, config, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return (BrowserDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A message as the game sends it: through the union implementation to the components.
     */
    private BrowserDialog send(String type, Bundle params) {
        // Same route the game uses; for a message that opens nothing, the returned dialog is
        // simply whichever was opened last.
        UnionGameSDK.sendMessage(activity, type, params, union);
        shadowOf(Looper.getMainLooper()).idle();
        return (BrowserDialog) ShadowDialog.getLatestDialog();
    }

    private static WebView webView(BrowserDialog dialog) {
        // The dialog wraps its WebView in another view; getWebView twice unwraps it to the
        // android.webkit.WebView that Robolectric shadows.
        return (WebView) dialog.getWebView().getWebView();
    }

    private static void finishPage(BrowserDialog dialog) {
        WebView w = webView(dialog);
        // Calls the installed client directly, as the WebView would when loading ends; this is
        // what shows the dialog's main view and injects the bridge script.
        shadowOf(w).getWebViewClient().onPageFinished(w, URL);
    }

    private static void startPage(BrowserDialog dialog, String url) {
        WebView w = webView(dialog);
        // Tells the client a page is starting at url, which changes the page address the handlers
        // check; the favicon argument is null.
        shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
    }

    /** What callHandler in the page's script does; the answer, or null when none came. */
    private static String call(BrowserDialog dialog, String handlerName, String data) throws Exception {
        WebView w = webView(dialog);
        WebViewClient client = shadowOf(w).getWebViewClient();
        // Step one of the protocol: the page's signal URL must be consumed (true) and answered
        // with a _fetchQueue load, or the next check fails.
        assertTrue(client.shouldOverrideUrlLoading(w, "yy://__QUEUE_MESSAGE__/"));
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(w).getLastLoadedUrl());
        // The queue the page would return holds one message, with its data as a JSON string under
        // callback id cb_1; call(d, "copy", "not json") sends [{"handlerName":"copy","data":"not
        // json","callbackId":"cb_1"}].
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", "cb_1");
        // The queue travels inside the URL itself, so it is Uri-encoded; the return value is
        // ignored because only the load that follows matters.
        client.shouldOverrideUrlLoading(w, "yy://return/_fetchQueue/" + Uri.encode(new JSONArray().put(message).toString()));
        return answer(dialog);
    }

    private static String answer(BrowserDialog dialog) throws Exception {
        // Idles first because some handlers answer from posted work; without it, the last URL
        // could still be the _fetchQueue load.
        shadowOf(Looper.getMainLooper()).idle();
        String url = Uri.decode(shadowOf(webView(dialog)).getLastLoadedUrl());
        // If the last load is not an answer, for example the _fetchQueue request of a call that
        // was held or refused, this gives null; null means no answer, not an empty one.
        if (!url.startsWith(ANSWER)) {
            return null;
        }
        // Drops the prefix and the trailing ");", so
        // ...({"responseId":"cb_1","responseData":"x"}); leaves just the object.
        JSONObject answer = new JSONObject(url.substring(ANSWER.length(), url.length() - 2));
        assertEquals("cb_1", answer.getString("responseId"));
        // optString gives "" when responseData is absent, which is what a name with no handler
        // gets.
        return answer.optString("responseData");
    }

    @Test
    public void launchBrowserShowsTheUrlWithTheConfigAndTheCloseIconClosesIt() {
        Bundle params = new Bundle();
        params.putString("url", URL);
        // Each switch set to false shows in the dialog: orientation 1 where a default launch has
        // 0, and a hidden bottom view where the default shows it.
        params.putBoolean("isFullScreen", false);
        params.putBoolean("isWithBottomMenu", false);
        params.putBoolean("isLandscape", false);
        BrowserDialog dialog = send("launchBrowser", params);
        assertTrue(dialog.isShowing());
        assertEquals(URL, shadowOf(webView(dialog)).getLastLoadedUrl());
        assertEquals(Arrays.asList("18 null"), events);
        Config config = dialog.getConfig();
        // The comparison runs inside the id callback, so it is made only when the device id is
        // delivered.
        NdDeviceUtils.getUnionDeviceId(activity, id -> assertEquals(id, config.getUniDeviceId()));
        // no user has logged in, so no token
        assertNull(config.getUniToken());
        assertFalse(config.isFullScreen());
        assertEquals(1, config.getOrientation());
        assertEquals(View.GONE, dialog.findViewById(Res.id.nd_bw_iv_webview_bottom).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(Res.id.nd_bw_dialog_main).getVisibility());
        finishPage(dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(Res.id.nd_bw_dialog_main).getVisibility());
        // the bridge script goes into the finished page
        String script = shadowOf(webView(dialog)).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:") && script.contains("window.WebViewJavascriptBridge = {"));

        // Closing by the icon reports 19 to the union callback; the test's BwCallback records
        // nothing, because messages do not pass through it.
        dialog.findViewById(Res.id.nd_bw_iv_dialog_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("18 null", "19 null"), events);
    }

    @Test
    public void aLoggedInPlayersBrowserHasTheUnionToken() throws Exception {
        // The host runs initSdk, a login and a tap on the guest button, leaving UnionGameSDK with
        // a logged-in user whose token the browser config must carry.
        UnityHost host = new UnityHost();
        host.start();
        for (String line : new String[]{"initSdk", "login [0]", "tap nd_btn_guest_login"}) {
            host.run(line);
        }
        // The browser opens in the host's activity, where the login happened.
        activity = (MainActivity) host.activity;
        Bundle params = new Bundle();
        params.putString("url", URL);
        assertEquals(UnionGameSDK.getUserInfo().token, send("launchBrowser", params).getConfig().getUniToken());
        host.stop();
    }

    @Test
    public void backKeyClosesAFullScreenLandscapeBrowser() {
        // Only url is given, so every other setting takes its default: full screen (container
        // MATCH_PARENT), bottom menu shown, orientation 0.
        Bundle params = new Bundle();
        params.putString("url", URL);
        BrowserDialog dialog = send("launchBrowser", params);
        ViewGroup.LayoutParams lp = dialog.findViewById(Res.id.nd_bw_dialog_container).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(View.VISIBLE, dialog.findViewById(Res.id.nd_bw_iv_webview_bottom).getVisibility());
        assertEquals(0, dialog.getConfig().getOrientation());

        // The back key closes the dialog and blanks the WebView with about:blank; the close still
        // reports 19.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals("about:blank", shadowOf(webView(dialog)).getLastLoadedUrl());
        assertEquals(Arrays.asList("18 null", "19 null"), events);
    }

    @Test
    public void closeBrowserClosesEveryBrowser() throws Exception {
        Bundle params = new Bundle();
        params.putString("url", URL);
        BrowserDialog first = send("launchBrowser", params);
        finishPage(first);
        // openTarget from the first page stacks a second dialog over it; one closeBrowser message
        // closes both, yet reports a single 19.
        call(first, "openTarget", "{\"url\":\"https://other.example/\"}");
        BrowserDialog second = (BrowserDialog) ShadowDialog.getLatestDialog();
        send("closeBrowser", null);
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
        assertEquals(Arrays.asList("18 null", "19 null"), events);
    }

    @Test
    public void aConfiguredSizeIsHeldAgainstTheTurnedScreenInPortrait() {
        Config config = new Config();
        config.setFullScreen(false);
        config.setOrientation(1);
        config.setBrowserWidth(400);
        config.setBrowserHeight(300);
        // Both sizes fit the turned screen (400 against 470, 300 against 320), so they come
        // through unchanged.
        BrowserDialog dialog = launch(config);
        // portrait: the width is held against the screen's height (470), the height against its width (320)
        ViewGroup.LayoutParams lp = dialog.findViewById(Res.id.nd_bw_dialog_container).getLayoutParams();
        assertEquals(400, lp.width);
        assertEquals(300, lp.height);
    }

    @Test
    public void getDeviceInfoAnswersOnceThePageHasFinished() throws Exception {
        Config config = new Config();
        config.setUniDeviceId("device-1");
        config.setUniToken("token-1");
        BrowserDialog dialog = launch(config);
        // With the launched page started but not finished, the call gets no answer: answer finds
        // only the _fetchQueue load and gives null. The finishPage that follows releases the held
        // request, so the next read is the device info.
        startPage(dialog, URL);
        assertNull(call(dialog, "getDeviceInfo", ""));
        finishPage(dialog);
        JSONObject info = new JSONObject(answer(dialog));
        assertEquals("device-1", info.getString("UniDeviceId"));
        assertEquals("token-1", info.getString("UniToken"));
        assertEquals("Android", info.getString("Platform"));
        assertEquals(35, info.getInt("SystemVersion"));
        assertEquals("0.6.0", info.getString("AppVersion"));
        assertEquals(ConnectivityManager.TYPE_MOBILE, info.getInt("NetEnv"));

        // a page of another origin, reached from the launched one, gets nothing
        startPage(dialog, "https://other.example/");
        assertNull(call(dialog, "getDeviceInfo", ""));
    }

    @Test
    public void openNativeHandleRunsAStaticMethodForTheLaunchedOriginAlone() throws Exception {
        BrowserDialog dialog = launch(new Config());
        // The JSON names a class and a static method; NDBrowser.close is used because its effect,
        // the dialog closing, is visible.
        String close = "{\"target\":\"com.nd.browser.sdk.NDBrowser\",\"method\":\"close\"}";
        startPage(dialog, "http://page.example/");
        // Made while the started page is the http address and before any finish, this call changes
        // nothing; after finishPage reports the https URL, the same call closes the dialog.
        call(dialog, "openNativeHandle", close);
        assertTrue(dialog.isShowing());
        finishPage(dialog);
        call(dialog, "openNativeHandle", close);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openLoadsTheUrlInThePage() throws Exception {
        BrowserDialog dialog = launch(new Config());
        finishPage(dialog);
        assertNull(call(dialog, "open", "{\"url\":\"other.example/a\"}"));
        assertEquals("http://other.example/a", shadowOf(webView(dialog)).getLastLoadedUrl());
    }

    @Test
    public void openTargetStacksABrowserThatClosePageLeaves() throws Exception {
        Config config = new Config();
        BrowserDialog first = launch(config);
        finishPage(first);
        call(first, "openTarget", "{\"url\":\"https://other.example/\"}");
        BrowserDialog second = (BrowserDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(first, second);
        assertTrue(second.isShowing());
        // The stacked browser shares the launching Config object, not a copy.
        assertSame(config, second.getConfig());
        assertEquals("https://other.example/", shadowOf(webView(second)).getLastLoadedUrl());

        finishPage(second);
        // Closing a stacked page only removes that page: nothing reaches the BwCallback until the
        // last browser goes.
        call(second, "closePage", "");
        assertFalse(second.isShowing());
        assertTrue(first.isShowing());
        assertEquals(Arrays.asList("launch"), events);

        // the last browser's closePage closes the browser
        call(first, "closePage", "");
        assertFalse(first.isShowing());
        assertEquals(Arrays.asList("launch", "close"), events);
    }

    @Test
    public void sendMessageReachesTheGameAs20() throws Exception {
        Bundle params = new Bundle();
        params.putString("url", URL);
        BrowserDialog dialog = send("launchBrowser", params);
        finishPage(dialog);
        // The page's data reaches the union callback exactly as sent, under 20, after the launch's
        // 18.
        call(dialog, "sendMessage", "{\"gift\":7}");
        assertEquals(Arrays.asList("18 null", "20 {\"gift\":7}"), events);
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndFailsOnBadData() throws Exception {
        BrowserDialog dialog = launch(new Config());
        finishPage(dialog);
        // With type "3", the url field is what gets copied; the answer's code is "1" here and "0"
        // when the data is not JSON.
        assertEquals("{\"code\":\"1\"}", call(dialog, "copy", "{\"type\":\"3\",\"url\":\"https://x.example/\"}"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://x.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("{\"code\":\"0\"}", call(dialog, "copy", "not json"));
    }

    @Test
    public void openOutBrowserStartsAView() throws Exception {
        BrowserDialog dialog = launch(new Config());
        finishPage(dialog);
        call(dialog, "openOutBrowser", "{\"url\":\"other.example\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://other.example"), intent.getData());
    }

    @Test
    public void saveImageSavesABase64Picture() throws Exception {
        BrowserDialog dialog = launch(new Config());
        finishPage(dialog);
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        // Type "2" sends the url field as base64 picture data rather than an address; the answer
        // carries code "1", a message and the saved file's path, which ends in .jpg.
        JSONObject saved = new JSONObject(call(dialog, "saveImage", new JSONObject().put("type", "2").put("url", png).toString()));
        assertEquals("1", saved.getString("code"));
        assertEquals("保存成功", saved.getString("msg"));
        assertTrue(saved.getString("data").endsWith(".jpg"));
    }

    @Test
    public void chooseFileAnswersWithTheActivityResult() throws Exception {
        BrowserDialog dialog = launch(new Config());
        finishPage(dialog);
        // No answer yet: chooseFile waits for the picker's result.
        assertNull(call(dialog, "chooseFile", ""));
        // the media store's row for the picked image
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        // A real row in Robolectric's media store, so the returned Uri resolves to a file path the
        // handler can report.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // the picker's result, as the system hands it to the activity: through UnionGameSDK and
        // the browser component to the dialog
        activity.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject answer = new JSONObject(answer(dialog));
        assertEquals("1", answer.getString("code"));
        // The pattern allows characters between 7 and .jpg; the actual path is the assertion's
        // message, shown on failure.
        assertTrue(answer.getString("filePath"), answer.getString("filePath").matches("/.*/DCIM/7.*\\.jpg"));
    }

    @Test
    public void aNameNoHandlerHasGetsAnEmptyAnswer() throws Exception {
        BrowserDialog dialog = launch(new Config());
        finishPage(dialog);
        // An unknown name is still answered, with no responseData, which answer turns into "".
        assertEquals("", call(dialog, "noSuchHandler", "{}"));
    }

    @Test
    public void registerLogicReachesTheHostFromThePage() throws Exception {
        // Logic is registered on NDBrowser before the launch; the lambda answers "host " plus the
        // data, so "ping" comes back as "host ping".
        NDBrowser.registerLogic("hostEcho", (data, logicCallBack) -> logicCallBack.onCallBack("host " + data));
        // A name registered with null logic is answered with a JSON error whose msg is "method
        // don't support".
        NDBrowser.registerLogic("hostGone", null);
        BrowserDialog dialog = launch(new Config());
        finishPage(dialog);
        assertEquals("host ping", call(dialog, "hostEcho", "ping"));
        assertEquals("method don't support", new JSONObject(call(dialog, "hostGone", "")).getString("msg"));
    }
}
