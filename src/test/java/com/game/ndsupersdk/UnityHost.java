package com.game.ndsupersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import localserver.LocalServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Unity scripts' part, with Robolectric as the Android host: starts the local server and the
 * app, creates Wrapper with a Callback that prints each call, and runs the commands of the file
 * named by -Dscript (see README), printing the activities they start. Not a test: surefire runs it only when asked with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private Activity activity;
    private Wrapper wrapper;

    @Test
    public void run() throws Exception {
        LocalServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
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
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "src/test/resources/unityhost-start.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                Intent shown = Intent.ACTION_CHOOSER.equals(started.getAction()) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
                print("startActivity", shown.toUri(Intent.URI_INTENT_SCHEME));
            }
        }
        controller.pause().stop().destroy();
        LocalServer.stop();
    }

    private static void print(Object... parts) {
        StringBuilder out = new StringBuilder();
        for (Object part : parts) {
            out.append(out.length() == 0 ? "" : " ").append(part);
        }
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
                find(rest).performClick();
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

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = shownDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    /**
     * One line per view that has an id: id name, class, and text for text views.
     */
    private void screen(View view, String indent) {
        if (view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE) {
            String name;
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                name = String.valueOf(view.getId());
            }
            print(indent + name, view.getClass().getSimpleName(), view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : "");
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                screen(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Runs the main looper, moving its clock along, until it has had nothing to do for a while,
     * so that work on other threads (requests) can post its results.
     */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, round = 0; quiet < 10 && round < 300; round++) {
            quiet = looper.isIdle() ? quiet + 1 : 0;
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
