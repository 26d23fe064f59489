/*
 * Drives NdOverseasSdk through a Robolectric activity, as a game would: setUp builds the activity
 * and starts the SDK with LoginScreensTest.startSdk. Most tests then sign in with Facebook through
 * facebookLogin before paying, sending extraAction intents or sharing. Results are checked through
 * the callbacks, the top screen, Robolectric's shadows and direct calls to the local server. The
 * server is static and shared by all tests, and so are the dialog stack and the page type.
 * tearDown resets these so that one test's payment page or dialogs do not carry into the next.
 */
package com.nd.overseas;

import static com.nd.overseas.LoginScreensTest.HOST;
import static com.nd.overseas.LoginScreensTest.await;
import static com.nd.overseas.LoginScreensTest.call;
import static com.nd.overseas.LoginScreensTest.screen;
import static com.nd.overseas.LoginScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nd.overseas.LoginScreensTest.Result;
import com.nd.overseas.internal.PayBridge;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.PaymentDialog;
import com.nd.overseas.mvp.view.PaymentHalfScreenDialog;
import com.nd.overseas.mvp.view.PaymentNewDialog;
import com.nd.overseas.mvp.view.ThirdBindDialog;
import com.nd.overseas.mvp.view.ThirdPlatformInfoDialog;
import com.nd.overseas.mvp.view.WebBindDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdProductDetail;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.util.LocaleUtils;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

/**
 * NdOverseasSdk's payment, extra actions, Facebook module and web token page, called as the
 * union implementation calls them, against the local account server and the stand-ins of
 * Facebook and Google Play.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseasSdkTest {

    private Activity activity;
    private NdAppInfo config;
    /**
     * Each pay callback call is stored as one array of info, state, code and message. Tests read
     * index 0 as the ChargeInfo, index 1 as the PayState and index 3 as the message. The list is
     * copy-on-write, so the callback can add to it while a test's wait condition reads it.
     */
    private final List<Object[]> payResults = new CopyOnWriteArrayList<>();
    private final PayCallBack payCallBack = (info, state, code, msg) -> payResults.add(new Object[]{info, state, code, msg});

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class. Its static fields, such as paymentPageType,
        // keep their values from test to test.
        LocalServer.start();
    }

    @Before
    public void setUp() {
        // Each test gets a new activity. startSdk returns the NdAppInfo config, and the payment
        // tests set its flags before calling pay.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = LoginScreensTest.startSdk(activity);
    }

    @After
    public void tearDown() {
        // pageTypeZeroPaysWithTheFirstChannelAtOnce sets this to 0; because the field is static,
        // the 0 would otherwise stay for every later test.
        LocalServer.paymentPageType = 1;
        // Empties the SDK's dialog stack and any loading dialog, so the next test starts with no
        // SDK screen.
        DialogManager.clear();
        DialogManager.hideLoadingDialog();
        // Also dismisses the last dialog Robolectric saw, even one outside DialogManager. The
        // payment library's WebDialog is such a dialog: it stays open while DialogManager is
        // already empty.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Runs the main looper so that the dismissals and any work they post finish before the
        // next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thirdLoginWithFacebookSignsInTheLocalUser() throws Exception {
        NdUserInfo user = facebookLogin();
        assertEquals(Platform.FACEBOOK, NdOverseasSdk.getThirdPlatform());
        assertEquals("Local Player", user.getNickName());

        Result<String> bound = new Result<>();
        // This action answers with a JSON array as a string. The first entry must be Facebook,
        // with thirdType 1, the same type the account page test passes to
        // OPEN_THIRD_PLATFORM_INFO.
        NdOverseasSdk.extraAction(activity, new Intent("GET_HAS_BIND_THIRD_PLATFORM_LIST"), bound);
        bound.await();
        JSONObject facebook = new JSONArray(bound.data).getJSONObject(0);
        assertEquals(1, facebook.getInt("thirdType"));
        // The open id the SDK keeps is the Facebook library's LOCAL_USER_ID, the one the login
        // gave it.
        assertEquals(LoginManager.LOCAL_USER_ID, NdOverseasSdk.getThirdPlatformOpenId());
    }

    @Test
    public void payThroughThePaymentDialogEndsUnpaidAfterTheOrderQuery() throws Exception {
        NdUserInfo user = facebookLogin();
        Result<String> notified = new Result<>();
        // The same Result later receives the pay-success notice: code -2 and a JSON whose orderId
        // is checked below.
        NdOverseasSdk.extraAction(activity, new Intent("SET_PAY_SUCCESS_LISTENER"), notified);
        // With the channel flag on and page type 1 from tearDown's reset, pay opens the
        // PaymentDialog.
        config.setShowPaymentChannel(true);
        NdPayInfo payInfo = payInfo();
        NdOverseasSdk.pay(activity, payInfo, payCallBack);
        await(() -> screen() instanceof PaymentDialog);

        tap(Res.id.nd_btn_payment_buy);
        // The pay callback and the success listener are waited on together, because each one is
        // filled on its own.
        await(() -> !payResults.isEmpty() && notified.done);
        assertEquals("google_play", ((ChargeInfo) payResults.get(0)[0]).getChannel());
        assertEquals(PayState.Unpay, payResults.get(0)[1]);
        // The fourth element is the localized unpay text, which is read from the activity so that
        // it matches the current language.
        assertEquals(activity.getString(Res.string.nd_pay_result_unpay), payResults.get(0)[3]);
        assertEquals(-2, notified.code);
        // orderId is the game's own cooOrderSerial, not the ND serial the server made.
        assertEquals(payInfo.getCooOrderSerial(), new JSONObject(notified.data).getString("orderId"));
        // call asks the server directly, with action 10009, the session and the NdOrderSerial that
        // pay wrote into payInfo. The order status this flow leaves is 1.
        JSONObject status = call(10009, user.getSessionId(), Map.of("NdOrderSerial", payInfo.getNdOrderSerial()));
        assertEquals(1, status.getInt("OrderStatus"));
    }

    @Test
    public void theNewPaymentPageOfTheCopThemeIsHalfScreenAndPaysACountrysWay() {
        facebookLogin();
        config.setShowPaymentChannel(true);
        config.setUseSDKPaymentNew(true);
        // The new page with the "cop" theme is the half-screen dialog; without the theme, the next
        // test gets PaymentNewDialog.
        config.setTheme("cop");
        NdOverseasSdk.pay(activity, payInfo(), payCallBack);
        await(() -> screen() instanceof PaymentHalfScreenDialog);

        // Indonesia comes first; its way is Codapay's Dana, a web payment.
        ListView countries = screen().findViewById(Res.id.nd_lv_country_list);
        assertEquals(2, countries.getAdapter().getCount());
        AbsListView ways = screen().findViewById(Res.id.nd_lv_payment_list);
        // Builds the first way's row from the adapter and clicks its item layout, the way a tap on
        // that row would.
        ways.getAdapter().getView(0, null, ways).findViewById(Res.id.nd_layout_payment_item).performClick();
        // The web payment's dialog belongs to the payment library and is not on DialogManager's
        // stack, so that stack is empty at this point.
        await(() -> ShadowDialog.getLatestDialog() instanceof com.nd.paysdk.webpay.mvp.view.WebDialog);
        assertTrue(DialogManager.isEmpty());
    }

    @Test
    public void theNewPaymentPageOfOtherThemesReportsACancel() {
        facebookLogin();
        config.setShowPaymentChannel(true);
        config.setUseSDKPaymentNew(true);
        NdOverseasSdk.pay(activity, payInfo(), payCallBack);
        await(() -> screen() instanceof PaymentNewDialog);

        // Cancel is reported right after the tap, with no wait: PayState.Cancel is in the callback
        // and the page is closed.
        tap(Res.id.nd_tv_payment_cancel);
        assertEquals(PayState.Cancel, payResults.get(0)[1]);
        assertTrue(DialogManager.isEmpty());
    }

    @Test
    public void pageTypeZeroPaysWithTheFirstChannelAtOnce() {
        facebookLogin();
        config.setShowPaymentChannel(true);
        // With page type 0 no payment screen is waited for: pay goes straight to a charge with the
        // first channel.
        LocalServer.paymentPageType = 0;
        NdPayInfo payInfo = payInfo();
        NdOverseasSdk.pay(activity, payInfo, payCallBack);
        await(() -> !payResults.isEmpty());
        // pay writes the server's order serial into the caller's NdPayInfo, and here that serial
        // starts with "ND".
        assertTrue(payInfo.getNdOrderSerial().startsWith("ND"));
        assertEquals("google_play", ((ChargeInfo) payResults.get(0)[0]).getChannel());
        assertEquals(PayState.Unpay, payResults.get(0)[1]);
    }

    @Test
    public void storeQueriesAndLanguageGoToThePaymentLibrary() {
        Result<List<NdProductDetail>> products = new Result<>();
        // One sku, gem100, gives code 0 and an empty product list in this setup.
        NdOverseasSdk.extraAction(activity, new Intent("GET_PRODUCT_DETAILS").putExtra("skus", "gem100"), products);
        products.await();
        assertEquals(0, products.code);
        assertTrue(products.data.isEmpty());

        Result<Void> language = new Result<>();
        NdOverseasSdk.extraAction(activity, new Intent("SET_LANGUAGE").putExtra("language", "zh").putExtra("country", "CN"), language);
        // SET_LANGUAGE answers before extraAction returns, since its code is checked without a
        // wait.
        assertEquals(0, language.code);
        // the login platforms the server lists leave the language the payment page asks in
        Result<Void> platforms = new Result<>();
        BindRequest.queryPlatformList(activity, platforms);
        platforms.await();
        // The SDK's cached locale and the payment library's LocaleUtils both come out as zh-CN, so
        // nd_pay_ok resolves to its Chinese text.
        assertEquals("zh-CN", LocaleUtils.getCached(activity));
        assertEquals("确定", com.nd.paysdk.core.utils.LocaleUtils.getLocalizedString(activity, com.nd.paysdk.r.Res.string.nd_pay_ok));

        PayBridge.setLogPath(activity, "/sdcard/pay-logs");
        // The path is checked through the log the payment library writes under the tag
        // HW_NdPayLog, which ShadowLog captures.
        assertTrue(ShadowLog.getLogsForTag("HW_NdPayLog").stream().anyMatch(log -> log.msg.equals("setLogPath=/sdcard/pay-logs")));
    }

    @Test
    public void confirmAndAlertDialogsAnswerAndCloseAllClosesThem() {
        Result<String> confirm = new Result<>();
        NdOverseasSdk.extraAction(activity, new Intent("SHOW_CONFIRM_DIALOG").putExtra("content", "Leave?")
                .putExtra("cancelText", "No").putExtra("confirmText", "Yes"), confirm);
        // The confirm dialog is on screen as soon as extraAction returns. Its cancel button gives
        // the code -12.
        assertTrue(screen() instanceof AlertDialog);
        tap(Res.id.nd_btn_cancel);
        assertEquals(-12, confirm.code);

        Result<String> alert = new Result<>();
        NdOverseasSdk.extraAction(activity, new Intent("SHOW_ALERT_DIALOG").putExtra("content", "Logged out").putExtra("confirmText", "OK"), alert);
        // The alert's confirm button answers 0.
        tap(Res.id.nd_btn_confirm);
        assertEquals(0, alert.code);

        // Leaves one alert open, this one without confirmText, for CLOSE_SDK_ALL_DIALOG to close.
        NdOverseasSdk.extraAction(activity, new Intent("SHOW_ALERT_DIALOG").putExtra("content", "Again"), new Result<String>());
        Result<Void> close = new Result<>();
        NdOverseasSdk.extraAction(activity, new Intent("CLOSE_SDK_ALL_DIALOG"), close);
        assertEquals(0, close.code);
        assertTrue(DialogManager.isEmpty());
    }

    @Test
    public void accountPageActionsOpenTheirScreens() {
        facebookLogin();
        // Type 1 is the Facebook entry's thirdType from the first test.
        NdOverseasSdk.extraAction(activity, new Intent("OPEN_THIRD_PLATFORM_INFO").putExtra("thirdPlatformType", 1), new Result<String>());
        assertTrue(screen() instanceof ThirdPlatformInfoDialog);
        NdOverseasSdk.extraAction(activity, new Intent("OPEN_BIND_THIRD_PLATFORM_DIALOG"), new Result<String>());
        assertTrue(screen() instanceof ThirdBindDialog);

        // gameParam is a JSON string. The account center is a WebBindDialog whose WebView loads
        // the host page with a ticket query.
        NdOverseasSdk.extraAction(activity, new Intent("OPEN_ACCOUNT_CENTER_PAGE").putExtra("gameParam", "{\"UrlType\":\"Logout\"}"), new Result<String>());
        await(() -> screen() instanceof WebBindDialog);
        assertTrue(loadedUrl().startsWith(HOST + "/overseas/web/page?ticket="));

        // Clears the stack so that the next WebBindDialog to wait on is the cancellation page and
        // not the account center still on screen.
        DialogManager.clear();
        // The cancellation page takes its url, language, cooperation and gameType as string
        // extras, and it too loads the page with a ticket.
        NdOverseasSdk.extraAction(activity, new Intent("OPEN_ACCOUNT_CANCELLATION").putExtra("url", HOST + "/overseas/web/page")
                .putExtra("language", "2").putExtra("cooperation", "0").putExtra("gameType", "1"), new Result<String>());
        await(() -> screen() instanceof WebBindDialog);
        assertTrue(loadedUrl().startsWith(HOST + "/overseas/web/page?ticket="));
    }

    @Test
    public void webTokenDialogOpensTheGamesUrlWithAToken() {
        facebookLogin();
        Result<String> page = new Result<>();
        // The game's url and a JSON game parameter go in; the dialog loads that url with a ticket
        // query added.
        NdOverseasSdk.openWebTokenDialog(activity, HOST + "/overseas/web/page", "{\"ServerId\":\"s1\"}", page);
        await(() -> screen() instanceof WebBindDialog);
        assertTrue(loadedUrl().startsWith(HOST + "/overseas/web/page?ticket="));
    }

    @Test
    public void facebookSharesThroughThirdManager() {
        List<String> shares = new CopyOnWriteArrayList<>();
        // Records each share outcome as a string, and an error as its code followed by its
        // message.
        ThirdShareCallback callback = new ThirdShareCallback() {
            public void onSuccess() {
                shares.add("success");
            }

            public void onCancel() {
                shares.add("cancel");
            }

            public void onError(int code, String message, String detail) {
                shares.add(code + " " + message);
            }
        };
        // The argument between the text and the url is null, and the share still succeeds.
        ThirdManager.shareUrl(activity, Share.FACEBOOK, "Event", "Join us", null, "https://game.example/event", callback);
        await(() -> shares.size() == 1);
        assertEquals("success", shares.get(0));
        // ShareDialog.posted is static, so the last entry is taken; earlier posts in the same run
        // do not matter.
        ShareLinkContent posted = (ShareLinkContent) ShareDialog.posted.get(ShareDialog.posted.size() - 1);
        assertEquals("https://game.example/event", posted.getContentUrl().toString());

        // Empty text fails through onError with -1 and "Nothing to share", which makes the list's
        // second line.
        ThirdManager.shareText(activity, Share.FACEBOOK, "", callback);
        await(() -> shares.size() == 2);
        assertEquals("-1 Nothing to share", shares.get(1));
    }

    @Test
    public void facebookExtraActionGivesThePictureOfTheSignedInUser() {
        facebookLogin();
        Result<String> photo = new Result<>();
        // A width of 100 gives a picture url with width=100&height=50, so the height asked for is
        // half the width.
        NdOverseasSdk.extraAction(activity, new Intent("GET_THIRD_PLATFORM_PHOTO").putExtra("width", 100), photo);
        assertEquals(0, photo.code);
        assertTrue(photo.data, photo.data.contains(LoginManager.LOCAL_USER_ID + "/picture?width=100&height=50"));

        // The union ends the session: the player is signed out of Facebook too.
        NdOverseasSdk.extraAction(activity, new Intent("NOTIFY_LOGOUT"), new Result<Void>());
        // NOTIFY_LOGOUT leaves no user in the SDK.
        assertNull(NdOverseasSdk.getUserInfo());
        Result<String> none = new Result<>();
        NdOverseasSdk.extraAction(activity, new Intent("GET_THIRD_PLATFORM_PHOTO"), none);
        // With no signed-in user, the photo action answers -2. An unknown action answers -1.
        assertEquals(-2, none.code);
        Result<String> unknown = new Result<>();
        NdOverseasSdk.extraAction(activity, new Intent("NO_SUCH_ACTION"), unknown);
        assertEquals(-1, unknown.code);
    }

    /**
     * Signs in with Facebook through thirdLogin, waits for the result, fails the test unless the
     * code is 0, and returns the user.
     */
    private NdUserInfo facebookLogin() {
        Result<NdUserInfo> login = new Result<>();
        NdOverseasSdk.thirdLogin(activity, Platform.FACEBOOK, login);
        login.await();
        assertEquals(0, login.code);
        return login.data;
    }

    /**
     * Builds a new order on each call. The random cooOrderSerial keeps each test's order apart on
     * the shared server, and the payment test expects it back as orderId.
     */
    private static NdPayInfo payInfo() {
        NdPayInfo payInfo = new NdPayInfo();
        payInfo.setProductId("gem100");
        payInfo.setProductName("100 gems");
        payInfo.setCurrency("USD");
        payInfo.setProductPrice(99);
        payInfo.setProductCount(1);
        payInfo.setCooOrderSerial("cp-" + UUID.randomUUID());
        payInfo.setServerId("s1");
        payInfo.setRoleId("r1");
        return payInfo;
    }

    /**
     * Reads the last url Robolectric recorded for the top screen's nd_webview, so that screen must
     * contain that view.
     */
    private static String loadedUrl() {
        return shadowOf((WebView) screen().findViewById(Res.id.nd_webview)).getLastLoadedUrl();
    }
}
