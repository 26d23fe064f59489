/*
 * Opens the user center after a guest or Facebook sign-in and drives it by taps on its views.
 * Where a step opens a web page, finishPage plays the player's part: it fetches the WebView's last
 * url with confirm=1 and the form added, expects a 302, and hands the Location to the screen's
 * WebViewClient. Each test then waits for UserCenterDialog to return and checks its labels,
 * toasts, started activities, callback codes or the server itself. The codes from openUserCenter
 * collect in a copy-on-write list that wait conditions read while callbacks add to it.
 */
package com.nd.overseas;

import static com.nd.overseas.LoginScreensTest.HOST;
import static com.nd.overseas.LoginScreensTest.await;
import static com.nd.overseas.LoginScreensTest.screen;
import static com.nd.overseas.LoginScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.overseas.LoginScreensTest.Result;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.mvp.view.WebBindDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

/**
 * The user center's jobs, opened through NdOverseasSdk and driven by its views, against the local account server; the server's web
 * pages are fetched as the WebView would, and their result url handed to the screen's client.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Passed as the url parameter to the user center. finishPage itself works from whatever url
     * the WebView loaded.
     */
    private static final String PAGE = HOST + "/overseas/web/page";

    private Activity activity;
    private NdAppInfo config;
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = LoginScreensTest.startSdk(activity);
    }

    /**
     * Starts a login, taps the guest button on the login screen and waits. The user is returned
     * without checking the code.
     */
    private NdUserInfo guestLogin() {
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.login(activity, login);
        tap(Res.id.nd_btn_guest_login);
        login.await();
        return login.data;
    }

    /**
     * Each callback code is added to codes. The user center must be on top as soon as
     * openUserCenter returns.
     */
    private void openUserCenter(Map<String, String> params) {
        NdOverseasSdk.openUserCenter(activity, params, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo data) {
                codes.add(code);
            }
        });
        assertTrue(screen() instanceof UserCenterDialog);
    }

    @Test
    public void bindingAnEmailShowsItsStatus() throws Exception {
        guestLogin();
        openUserCenter(new HashMap<>());
        String unbound = activity.getString(Res.string.nd_uc_email_unbound);
        // The e-mail label is waited on until it shows the unbound text, which happens once the
        // center has loaded the account.
        await(() -> unbound.equals(text(Res.id.nd_tv_uc_email)));

        tap(Res.id.nd_btn_bind_email);
        await(() -> screen() instanceof WebBindDialog);
        // The form sets the page's e-mail. After the redirect the center shows that address and a
        // toast confirms the binding.
        finishPage("&email=player@example.org");
        await(() -> screen() instanceof UserCenterDialog && "player@example.org".equals(text(Res.id.nd_tv_uc_email)));
        assertEquals("Your e-mail player@example.org is bound.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingThePasswordNeedsABoundEmail() throws Exception {
        guestLogin();
        openUserCenter(new HashMap<>());
        tap(Res.id.nd_btn_change_password);
        // With no bound e-mail, the first tap gives this toast.
        await(() -> "Bind an e-mail before changing the password.".equals(ShadowToast.getTextOfLatestToast()));

        tap(Res.id.nd_btn_bind_email);
        await(() -> screen() instanceof WebBindDialog);
        finishPage("&email=pw@example.org");
        await(() -> screen() instanceof UserCenterDialog);
        tap(Res.id.nd_btn_change_password);
        // Once the e-mail is bound, the tap starts an activity. The peek waits without consuming
        // it, and getNextStartedActivity takes it to check that its data is the host's /forget
        // url.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HOST + "/forget", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void boundPlatformsAreUnboundAndBoundThroughTheWebTokenPage() throws Exception {
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.thirdLogin(activity, Platform.FACEBOOK, login);
        login.await();
        // Set before the center opens, so the center is built with the unbind option.
        config.setShowUnBindInUs(true);
        openUserCenter(Map.of("url", PAGE, "gameParam", "{\"Language\":\"2\"}"));
        await(() -> "Local Player".equals(platformNick()));

        // Tapping the bound row and confirming opens the web token page for the unbind.
        tapPlatform();
        tap(Res.id.nd_btn_confirm);
        await(() -> screen() instanceof ThirdPlatformWebTokenDialog);
        finishPage("");
        // The unbind is confirmed, and the account's platforms are loaded again.
        await(() -> screen() instanceof AlertDialog);
        tap(Res.id.nd_btn_confirm);
        // The callback code 107 ends the unbind and 100 ends the bind below; the test waits on
        // each one.
        await(() -> codes.contains(107));
        assertTrue(screen() instanceof UserCenterDialog);
        // After the unbind, the first row shows its bind label.
        assertEquals(View.VISIBLE, platformRowView().findViewById(Res.id.nd_tv_bind_platform).getVisibility());

        tapPlatform();
        tap(Res.id.nd_btn_confirm);
        await(() -> screen() instanceof ThirdPlatformWebTokenDialog);
        finishPage("");
        await(() -> codes.contains(100));
        assertEquals("Local Player", platformNick());
        // After binding again, the user's bound type is 1, the same Facebook type seen in
        // OverseasSdkTest.
        assertEquals(1, NdOverseasSdk.getUserInfo().getBindThirdPlatformType());
    }

    @Test
    public void theCancellationPageDeletesTheAccount() throws Exception {
        NdUserInfo user = guestLogin();
        config.setShowCancellationInUs(true);
        openUserCenter(Map.of("url", PAGE, "gameParam", "{\"Language\":\"2\",\"Cooperation\":\"0\",\"GameType\":\"1\"}"));
        tap(Res.id.nd_btn_cancellation);
        await(() -> screen() instanceof WebBindDialog);
        finishPage("");
        await(() -> screen() instanceof UserCenterDialog);
        // The old session, sent straight to the server as action 11, now gets ResultCode -9, the
        // code that AccountTransportTest maps to CODE_SESSION_INVALID.
        assertEquals(-9, LoginScreensTest.call(11, user.getSessionId(), Map.of()).getInt("ResultCode"));
    }

    /**
     * Builds row 0 fresh from the adapter on each call, so what it reads reflects the adapter's
     * current data.
     */
    private View platformRowView() {
        ListView list = screen().findViewById(Res.id.nd_lv_third_platform);
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Null while the list has no adapter or no rows, or while the nick is hidden, so a wait can
     * loop on it until the nick appears.
     */
    private String platformNick() {
        ListView list = screen().findViewById(Res.id.nd_lv_third_platform);
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return null;
        }
        TextView nick = platformRowView().findViewById(Res.id.nd_tv_third_platform_nick);
        return nick.getVisibility() == View.VISIBLE ? nick.getText().toString() : null;
    }

    private void tapPlatform() {
        ListView list = screen().findViewById(Res.id.nd_lv_third_platform);
        // Clicks row 0 with id 0, then runs the main looper so that the work the click posts is
        // done before the next tap.
        list.performItemClick(platformRowView(), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page as the player finishes it: its confirm link, then the result url it goes to. */
    private void finishPage(String form) throws Exception {
        WebView web = screen().findViewById(Res.id.nd_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // confirm=1 and the form are joined with "&", so the loaded url must already carry a
        // query, as the ticket pages do.
        HttpURLConnection page = (HttpURLConnection) new URL(url + "&confirm=1" + form).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        page.setInstanceFollowRedirects(false);
        // Sends the WebView's cookies for that url, as the WebView itself would.
        page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        assertEquals(302, page.getResponseCode());
        // The client must take over the result url by returning true; that call is how the screen
        // learns the page's outcome.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
    }

    private static String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }
}
