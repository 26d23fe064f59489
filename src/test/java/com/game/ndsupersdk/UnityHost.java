package com.game.ndsupersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.nd.analytics.sdk.core.AnalyticsManager;
import com.nd.analytics.sdk.core.StatDispatcher;
import com.nd.net.utils.OkHttpManager;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.request.act.BaseRequestAct;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;
import com.nd.union.request.UnionRequestV3;

import localserver.LocalServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;

import okhttp3.OkHttpClient;

/**
 * The Unity scripts' part, with Robolectric as the Android host: starts the local server and the
 * app, creates Wrapper with a Callback that prints each call, and runs the commands of the file
 * named by -Dscript (see README), printing the activities they start. Not a test: surefire runs it only when asked with -Dtest.
 * Tests drive the app the same way, through start, run and stop, and read what was printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /** Every line printed: the commands, the Callback's calls, the results and the activities started. */
    public final List<String> printed = new CopyOnWriteArrayList<>();
    public Activity activity;
    public Wrapper wrapper;
    public ActivityController<MainActivity> controller;

    @Test
    public void run() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "src/test/resources/unityhost-start.txt")))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                run(line);
            }
        }
        stop();
    }

    /**
     * Starts the local server, the app's SDK as a new process has it, MainActivity, and a Wrapper
     * whose Callback prints each call.
     */
    public void start() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        endProcess();
        device(app);
        app.onCreate();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        wrapper = new Wrapper(activity);
        wrapper.setDelegate(new Callback() {
            public void OnInitResult(int status, String param) { print("OnInitResult", status, param); }
            public void OnLogin(LoginCallbackParam p) { print("OnLogin", p.code, p.msg, p.accountId, p.accountName, p.accessToken, p.loginTransId); }
            public void OnLogout(int status, String param) { print("OnLogout", status, param); }
            public void OnExit(int status, String param) { print("OnExit", status, param); }
            public void OnRecharge(int status, String param) { print("OnRecharge", status, param); }
            public void OnBuiltinAction(int type, int code, String message) { print("OnBuiltinAction", type, code, message); }
            public void OnExtraData(int code, String message) { print("OnExtraData", code, message); }
        });
        settle();
    }

    /**
     * What a phone gives the app and Robolectric does not: the Play Store and Google Play services,
     * whose advertising id service the SDK binds (the stand-in in stubs/), the battery's sticky
     * broadcast, an android_id, and the space of the app's files folder.
     */
    private static void device(Application app) {
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Intent adId = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(adId,
                new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()),
                Robolectric.setupService(AdvertisingIdService.class).onBind(adId));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 290));
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new Random().nextLong()));
        File files = app.getFilesDir();
        ShadowStatFs.registerStats(files, blocks(files.getTotalSpace()), blocks(files.getFreeSpace()), blocks(files.getUsableSpace()));
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /**
     * Runs one line of the script, then the main looper until the work settles, and prints the
     * activities it started.
     */
    public void run(String line) throws Exception {
        print("> " + line);
        try {
            command(line);
        } catch (Exception e) {
            print("! " + e);
        }
        settle();
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            Intent shown = Intent.ACTION_CHOOSER.equals(started.getAction()) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            print("startActivity", shown.toUri(Intent.URI_INTENT_SCHEME));
        }
    }

    public void stop() throws Exception {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        LocalServer.stop();
        endProcess();
    }

    /**
     * A device runs the app in a process of its own; Robolectric starts each test's application in
     * one JVM, where the SDK keeps what earlier starts left. Its singletons and the device session
     * of the union requests are dropped, so that the next start makes them anew. The SDK's thread
     * pool is one whose tasks settle counts.
     */
    private static void endProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{SdkManager.class, ComponentManager.class, SdkContext.class, AnalyticsManager.class}) {
            set(type, "instance", null);
        }
        set(StatDispatcher.class, "initialized", false);
        set(UnionRequestV3.class, "initDeviceTokenSucess", false);
        if (!(get(ThreadUtils.class, null, "mThreadPool") instanceof CountingPool)) {
            set(ThreadUtils.class, "mThreadPool", new CountingPool());
        }
        DialogManager.clear();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object get(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void print(Object... parts) {
        StringBuilder out = new StringBuilder();
        for (Object part : parts) {
            out.append(out.length() == 0 ? "" : " ").append(part);
        }
        printed.add(out.toString());
        System.out.println(out);
    }

    private void command(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "screen":
                screen(root(), "");
                break;
            case "tap":
                tap(find(rest));
                break;
            case "type":
                String[] idText = rest.split(" ", 2);
                ((TextView) find(idText[0])).setText(idText.length > 1 ? idText[1] : "");
                break;
            case "back":
                Dialog dialog = shownDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "page":
                page(rest);
                break;
            case "static":
                String[] parts = rest.split(" ", 3);
                print("=", call(Class.forName(parts[0]), null, parts[1], parts.length > 2 ? parts[2] : "[]"));
                break;
            default:
                call(Wrapper.class, wrapper, words[0], rest.isEmpty() ? "[]" : rest);
        }
    }

    /**
     * Calls the public method of that name whose parameter count matches the JSON array of
     * arguments; JSON objects given for a String parameter are passed as their text.
     */
    private static Object call(Class<?> type, Object target, String name, String arguments) throws Exception {
        JSONArray args = new JSONArray(arguments);
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!method.getName().equals(name) || params.length != args.length()) {
                continue;
            }
            Object[] values = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                Object arg = args.get(i);
                values[i] = params[i] == int.class ? args.getInt(i) : params[i] == boolean.class ? args.getBoolean(i)
                        : params[i] == long.class ? args.getLong(i) : arg == org.json.JSONObject.NULL ? null : arg.toString();
            }
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
    }

    /** The dialog on top, if one shows. */
    public Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = shownDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * The view of that id name (the app's, else Android's), or of the number that screen prints
     * for a view without one.
     */
    private View find(String idName) {
        int id = idName.matches("\\d+") ? Integer.parseInt(idName)
                : activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    /**
     * Clicks the view as a finger does: a view in a row of a list that neither it nor the row
     * takes a click on clicks the row.
     */
    private static void tap(View view) {
        View row = view;
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (!row.isClickable() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /**
     * The player's part on the page the shown WebView has: follows the page's confirm link with
     * the fields given (name=value, separated by spaces), sending the WebView's cookies, and hands
     * the address the server answers with to the WebView's client, as the WebView would.
     */
    private void page(String fields) throws Exception {
        WebView web = webView(root());
        if (web == null) {
            throw new IllegalStateException("no page");
        }
        String url = shadowOf(web).getLastLoadedUrl();
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\"").matcher(new String(open(url).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        if (!link.find()) {
            throw new IllegalStateException("no link on " + url);
        }
        String href = link.group(1).replace("&amp;", "&");
        StringBuilder confirm = new StringBuilder(href.startsWith("?") ? url.replaceFirst("\\?.*", "") + href : new URL(new URL(url), href).toString());
        for (String field : fields.split(" ")) {
            String[] nameValue = field.split("=", 2);
            if (nameValue.length == 2) {
                confirm.append('&').append(nameValue[0]).append('=').append(URLEncoder.encode(nameValue[1], "UTF-8"));
            }
        }
        HttpURLConnection answer = open(confirm.toString());
        String next = answer.getHeaderField("Location");
        if (next == null) {
            throw new IllegalStateException("the page answered " + answer.getResponseCode());
        }
        print("page", next);
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(web, next)) {
            web.loadUrl(next);
            client.onPageStarted(web, next, null);
            client.onPageFinished(web, next);
        }
    }

    /** A connection to the url that sends the WebView's cookies and follows no redirect. */
    static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        return connection;
    }

    /** The first WebView under the view. */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /**
     * One line per view that has an id, and per WebView: id name (or number), class, and the text
     * of a text view or the address a WebView shows.
     */
    private void screen(View view, String indent) {
        if ((view.getId() != View.NO_ID || view instanceof WebView) && view.getVisibility() == View.VISIBLE) {
            String name;
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                name = String.valueOf(view.getId());
            }
            print(indent + name, view.getClass().getSimpleName(), view instanceof TextView ? "\"" + ((TextView) view).getText() + "\""
                    : view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : "");
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                screen(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Runs the main looper, moving its clock along, until it has had nothing to do for ten rounds
     * and no task of the SDK's thread pool and no HTTP call is under way; while one is, each round
     * waits for the worker's post to the main looper.
     */
    public static void settle() throws Exception {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int quiet = 0, round = 0; quiet < 10 && round < 300; round++) {
            boolean working = working();
            quiet = looper.isIdle() && !working ? quiet + 1 : 0;
            looper.idleFor(Duration.ofMillis(100));
            looper.poll(working ? 30 : 1);
        }
    }

    private static boolean working() throws Exception {
        OkHttpClient union = (OkHttpClient) get(OkHttpManager.class, OkHttpManager.getInstance(), "client");
        OkHttpClient account = (OkHttpClient) get(BaseRequestAct.class, null, "CLIENT");
        return CountingPool.tasks.get() > 0 || (union != null && union.dispatcher().runningCallsCount() > 0)
                || account.dispatcher().runningCallsCount() > 0;
    }

    /**
     * ThreadUtils' pool as the SDK makes it, counting its tasks from their hand-over to their end,
     * so that settle knows when they are done.
     */
    private static class CountingPool extends ThreadPoolExecutor {
        static final AtomicInteger tasks = new AtomicInteger();

        CountingPool() {
            super(10, 2000, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public void execute(Runnable task) {
            tasks.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable error) {
            tasks.decrementAndGet();
        }
    }
}
