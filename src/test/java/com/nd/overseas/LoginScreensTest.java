/*
 * Exercises the overseas login flows against LocalServer. Each test starts the SDK on the local
 * host, calls an NdOverseasSdk job with a Result callback, then works the screen DialogManager
 * reports as current by tapping and typing into its views. Facts on the server side, such as an
 * account registered or a login from another device, are set up by posting signed acts straight to
 * the server through call. Replies take time, so tests poll with await, idling the main looper
 * between checks, until a Result finishes or an event or toast appears.
 */
package com.nd.overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nd.overseas.account.AccountStore;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.AccountLoginDialog;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.LoginEntryDialog;
import com.nd.overseas.mvp.view.LoginHistoryDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.CryptoUtil;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * The login jobs through NdOverseasSdk as the union implementation calls it and the account
 * screens, driven by their views, against the local account server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Base of every address given to the SDK and of the direct calls; LocalServer.PORT must be
     * where startServer has the server listening.
     */
    static final String HOST = "http://127.0.0.1:" + LocalServer.PORT;

    Activity activity;
    NdAppInfo config;
    /**
     * Copy-on-write, so await can read it on the test thread while the listener adds to it from a
     * callback thread.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; tests keep their accounts apart by registering fresh random
        // names with newAccount.
        LocalServer.start();
    }

    /** The SDK keeps its state in statics: each test starts logged out with no screen open. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = startSdk(activity);
        NdOverseasSdk.setSdkCallbackListener(new RecordingListener(events));
    }

    /** The SDK on the local server, logged out with no screen open; the config may still change. */
    static NdAppInfo startSdk(Activity activity) {
        // Any screen from an earlier test is closed before init; the user is cleared after init,
        // so no login from before survives.
        DialogManager.clear();
        NdAppInfo config = new NdAppInfo();
        // This app id must equal the AppId and the signed id in call, so direct acts and the SDK's
        // acts belong to the same app.
        config.setAppId(302007);
        config.setApiHost(HOST);
        // savedAccountLogsInFromTheHistory expects this exact address to open from the
        // forget-password link.
        config.setForgetPwdUrl(HOST + "/forget");
        assertTrue(NdOverseasSdk.init(activity, config));
        SdkContext.getInstance().setUserInfo(null);
        return config;
    }

    @Test
    public void guestLoginFromTheEntryScreen() {
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.login(activity, login);
        assertTrue(screen() instanceof LoginEntryDialog);
        tap(Res.id.nd_btn_guest_login);
        login.await();
        assertEquals(0, login.code);
        assertTrue(login.data.isGuest());
        assertTrue(DialogManager.isEmpty());
        assertEquals(login.data.getUin(), NdOverseasSdk.getUserInfo().getUin());
        // The guest account is now stored on the device; the second login below gets the same uin
        // back.
        assertTrue(AccountStore.hasAccounts(activity));

        // The same device gets its guest account back.
        Result<NdUserInfo> again = new Result<>();
        NdOverseasSdk.login(activity, again);
        tap(Res.id.nd_btn_guest_login);
        again.await();
        assertEquals(login.data.getUin(), again.data.getUin());
    }

    @Test
    public void closingTheEntryCancelsTheLogin() {
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.login(activity, login);
        // Closing the entry screen answers the login at once with -12, without any await, and
        // reports logOnLoginCancel to the listener.
        tap(Res.id.nd_btn_close);
        assertEquals(-12, login.code);
        assertTrue(DialogManager.isEmpty());
        assertTrue(events.contains("logOnLoginCancel"));
    }

    @Test
    public void accountLoginRejectsAnEmptyAccountAndAWrongPassword() throws Exception {
        String name = newAccount("secret1");
        config.setMainLoginType(MainLoginType.ACCOUNT);
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.login(activity, login);
        assertTrue(screen() instanceof AccountLoginDialog);

        // A password with an empty account is rejected on the screen itself with the
        // nd_account_check toast, checked right after the tap without waiting.
        type(Res.id.nd_et_password, "wrong1");
        tap(Res.id.nd_btn_login);
        assertEquals(activity.getString(Res.string.nd_account_check), ShadowToast.getTextOfLatestToast());

        type(Res.id.nd_et_account, name);
        tap(Res.id.nd_btn_login);
        // A wrong password goes to the server, so the toast is polled for; on failure the screen
        // stays, the password field is cleared and the login callback is not called.
        await(() -> "Wrong account or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(Res.id.nd_et_password));
        assertTrue(screen() instanceof AccountLoginDialog);
        assertFalse(login.done);

        type(Res.id.nd_et_password, "secret1");
        tap(Res.id.nd_btn_login);
        login.await();
        assertEquals(0, login.code);
        assertEquals(name, login.data.getUserName());
        assertFalse(login.data.isGuest());
        assertTrue(DialogManager.isEmpty());
    }

    @Test
    public void registerNeedsTheAgreement() {
        config.setMainLoginType(MainLoginType.REGISTER);
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.login(activity, login);
        assertTrue(screen() instanceof RegisterDialog);
        // The server offers an account and a password.
        await(() -> !text(Res.id.nd_et_account).isEmpty());
        String name = text(Res.id.nd_et_account);

        // Without the agreement box ticked, register stops at a toast and nothing is stored; the
        // tap below ticks it.
        tap(Res.id.nd_btn_register);
        assertEquals(activity.getString(Res.string.nd_agreement_unchecked_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountStore.hasAccounts(activity));

        tap(Res.id.nd_cb_agreement);
        tap(Res.id.nd_btn_register);
        login.await();
        assertEquals(0, login.code);
        assertEquals(name, login.data.getUserName());
        assertTrue(events.contains("onRegister"));
        assertEquals(name, AccountStore.getAccounts(activity).get(0).getUserName());
    }

    @Test
    public void savedAccountLogsInFromTheHistory() throws Exception {
        NdUserInfo first = accountLogin("secret2");
        String name = first.getUserName();

        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.login(activity, login);
        // A stored account makes login open the history screen, with the name filled in and the
        // password masked as eight asterisks whatever its length (secret2 has seven characters).
        assertTrue(screen() instanceof LoginHistoryDialog);
        assertEquals(name, text(Res.id.nd_et_account));
        assertEquals("********", text(Res.id.nd_et_password));

        tap(Res.id.nd_tv_forget_password);
        // The link opens the configured address as an activity start, read here from the shadow.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HOST + "/forget", page.getDataString());

        tap(Res.id.nd_btn_login);
        login.await();
        assertEquals(0, login.code);
        assertEquals(first.getUin(), login.data.getUin());
        // Same account and uin, but the history login gets a new session id.
        assertNotEquals(first.getSessionId(), login.data.getSessionId());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        NdUserInfo user = guestLogin();
        Result<Void> logout = new Result<>();
        NdOverseasSdk.logout(activity, logout);
        logout.await();
        assertEquals(0, logout.code);
        assertNull(NdOverseasSdk.getUserInfo());
        // An explicit logout answers only its own callback; the listener hears no onLogout.
        assertFalse(events.contains("onLogout"));
        // Asking the server with the old session id gives -9, the same result the replaced guest
        // session gets after switchAccount below.
        assertEquals(-9, call(11, user.getSessionId(), Map.of()).getInt("ResultCode"));
    }

    @Test
    public void switchAccountLogsOutAndReportsTheNewLogin() throws Exception {
        NdUserInfo guest = guestLogin();
        String name = newAccount("secret3");
        config.setMainLoginType(MainLoginType.ACCOUNT);
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.switchAccount(activity, login);
        // The history screen appears only after a wait, so it is polled for; typing over its
        // fields logs in the other account.
        await(() -> screen() instanceof LoginHistoryDialog);
        assertFalse(events.contains("onLogout"));
        type(Res.id.nd_et_account, name);
        type(Res.id.nd_et_password, "secret3");
        tap(Res.id.nd_btn_login);
        login.await();
        assertEquals(name, login.data.getUserName());
        // The new login reaches only switchAccount's callback: neither onLogout nor an onSwitch
        // event for the name is reported.
        assertFalse(events.contains("onSwitch " + name));
        assertEquals(-9, call(11, guest.getSessionId(), Map.of()).getInt("ResultCode"));
    }

    @Test
    public void freeLoginUsesTheCachedUser() {
        NdUserInfo user = guestLogin();
        Result<NdUserInfo> login = new Result<>();
        // freeLogin uses the user from the guest login, shows no screen, marks the result as a
        // cache login and later reports a successful session refresh.
        NdOverseasSdk.freeLogin(activity, login);
        login.await();
        assertEquals(0, login.code);
        assertTrue(login.data.isCacheLogin());
        assertEquals(user.getUin(), login.data.getUin());
        assertTrue(DialogManager.isEmpty());
        await(() -> events.contains("onSessionIdRefresh true"));
    }

    @Test
    public void aLoginElsewhereFailsTheRefreshAndInvalidatesTheSession() throws Exception {
        String name = accountLogin("secret4").getUserName();

        // Another device logs in with the account.
        assertEquals(0, call(1, "", Map.of("UserName", name, "Password", md5("secret4"))).getInt("ResultCode"));
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.freeLogin(activity, login);
        // The refresh now fails: the listener hears onSessionIdRefresh false and onSessionInvalid,
        // and the SDK drops its user.
        await(() -> events.contains("onSessionIdRefresh false"));
        assertTrue(events.contains("onSessionInvalid"));
        assertNull(NdOverseasSdk.getUserInfo());
    }

    /**
     * Taps the guest button on whichever screen login opens and waits for the result.
     */
    NdUserInfo guestLogin() {
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.login(activity, login);
        tap(Res.id.nd_btn_guest_login);
        login.await();
        return login.data;
    }

    /** An account registered on the server, logged in through the account login screen. */
    NdUserInfo accountLogin(String password) throws Exception {
        String name = newAccount(password);
        // ACCOUNT is set on the config object init received, before login, so this login opens the
        // account screen.
        config.setMainLoginType(MainLoginType.ACCOUNT);
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.login(activity, login);
        type(Res.id.nd_et_account, name);
        type(Res.id.nd_et_password, password);
        tap(Res.id.nd_btn_login);
        login.await();
        return login.data;
    }

    /** Registers an account on the server, as another device would. */
    static String newAccount(String password) throws Exception {
        // "u_" plus the first eight characters of a random UUID, e.g. u_1f0c9a2b, ten characters
        // that keep the tests' accounts apart.
        String name = "u_" + UUID.randomUUID().toString().substring(0, 8);
        assertEquals(0, call(2, "", Map.of("UserName", name, "Password", md5(password))).getInt("ResultCode"));
        return name;
    }

    /** An act sent to the account server the way BaseRequestAct sends it. */
    static JSONObject call(int code, String session, Map<String, String> params) throws Exception {
        // Params travel as a JSON string inside the envelope, not as a nested object, and that
        // same text is what gets signed.
        String paramText = new JSONObject(params).toString();
        JSONObject envelope = new JSONObject().put("ActionCode", code).put("Type", 2).put("AppId", 302007).put("SessionId", session)
                .put("Params", paramText).put("Sign", CryptoUtil.sign(String.valueOf(code), "2", "302007", session, paramText));
        HttpURLConnection connection = (HttpURLConnection) new URL(HOST + "/overseas").openConnection();
        // setDoOutput(true) makes the request a POST; the body is written and closed before
        // getInputStream reads the reply.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, which fails the calling test.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static String md5(String text) {
        // Both direct acts encode passwords through encryptSalted, so the login from another
        // device matches what newAccount registered.
        return com.nd.overseas.util.serect.SecretCodec.encryptSalted(text);
    }

    static BaseDialog screen() {
        return DialogManager.getCurrent();
    }

    static void tap(int id) {
        screen().findViewById(id).performClick();
        // Idles after the click so main-thread work the tap posted runs before the caller checks;
        // network replies still need await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No idling here: the text is read only when a later tap runs.
     */
    static void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    static String text(int id) {
        return ((EditText) screen().findViewById(id)).getText().toString();
    }

    static void await(BooleanSupplier done) {
        // Up to 500 rounds of an idle and a 10 ms sleep, about five seconds plus the idle work,
        // ending early once done holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition that turned true in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    public static class Result<T> extends NdCallbackListener<T> {
        /**
         * volatile because the callback may run on another thread than await's; code and data are
         * written before done, so a thread that reads done as true also sees them.
         */
        public volatile boolean done;
        public int code;
        public T data;

        @Override
        public void callback(int code, T data) {
            this.code = code;
            this.data = data;
            done = true;
        }

        public void await() {
            // Qualified because this class's own await() hides the outer static
            // await(BooleanSupplier) by name.
            LoginScreensTest.await(() -> done);
        }
    }
}
