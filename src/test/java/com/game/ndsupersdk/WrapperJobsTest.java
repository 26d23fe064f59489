/*
 * Drives the Wrapper through UnityHost's text commands and checks the callback lines it prints
 * against the records that LocalServer and the SDK statics keep. Each test gets a fresh host from
 * start and stop. run feeds command lines in order, so later lines see what earlier ones left,
 * such as a shown dialog or a logged-in user. calls keeps only printed lines beginning with "On",
 * and last, count and extraData read from that list. shownUrl and pageGameParam follow the top
 * dialog's WebView to the local server's page and pull out what the SDK sent.
 */
package com.game.ndsupersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.nd.device.Md5Utils;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.util.advert.GoogleAdIdFetcher;
import com.nd.overseas.mvp.view.LoginEntryDialog;
import com.nd.overseas.mvp.view.PaymentDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.request.UnionRequestV3;
import com.nd.union.util.UnionLanguageManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs the game asks of Wrapper, each from the start of the app, driven by UnityHost's
 * commands as the Unity scripts drive them, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class WrapperJobsTest {
    /**
     * Prefix for the local server's pages; tests pass it as the service center url and match
     * loaded addresses against it.
     */
    private static final String HOST = "http://127.0.0.1:" + LocalServer.PORT;
    /**
     * JUnit builds a new test instance per method, so each test drives its own host.
     */
    private final UnityHost host = new UnityHost();

    @Before
    public void start() throws Exception {
        // Runs before each test, so every test begins from the app's start.
        host.start();
    }

    @After
    public void stop() throws Exception {
        // Runs after each test, even a failed one, pairing every start with a stop.
        host.stop();
    }

    /**
     * Lines run strictly one after another, so "tap nd_btn_guest_login" only works once an earlier
     * "login [0]" has shown the login dialog.
     */
    private void run(String... lines) throws Exception {
        for (String line : lines) {
            host.run(line);
        }
    }

    private void guestLogin() throws Exception {
        // The order matters: init first, then login [0] shows LoginEntryDialog, and the tap
        // completes a guest login.
        run("initSdk", "login [0]", "tap nd_btn_guest_login");
    }

    /** The Callback's calls so far. */
    private List<String> calls() {
        // Other printed lines, such as the view dump "nd_union_tv_confirm_content TextView ...",
        // are left out, so only the game-facing callbacks count.
        return host.printed.stream().filter(line -> line.startsWith("On")).collect(Collectors.toList());
    }

    private String last() {
        List<String> calls = calls();
        // Gives null when no callback has come yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    private long count(String prefix) {
        // Matches by prefix, so after a switch of account count("OnLogin") is 2, whatever the
        // success text.
        return calls().stream().filter(call -> call.startsWith(prefix)).count();
    }

    /** The data of the last OnExtraData 100. */
    private JSONObject extraData() throws Exception {
        // Checks the prefix before parsing, so a wrong last call fails showing that line rather
        // than a JSON error.
        assertTrue(last(), last().startsWith("OnExtraData 100 "));
        // Parses everything after the 16-character prefix "OnExtraData 100 " as the JSON answer.
        return new JSONObject(last().substring("OnExtraData 100 ".length()));
    }

    /** The union device id, as getDeviceInfo tells the game. */
    private String deviceId() throws Exception {
        // Runs a command, so last() changes afterwards; callers that need an earlier answer must
        // read it first.
        run("getDeviceInfo");
        // getDeviceInfo answers with code 101, unlike the 100 of most extra actions.
        return new JSONObject(last().substring("OnExtraData 101 ".length())).getString("unionDeviceId");
    }

    private static String recharge(String gameOrder) {
        // gameOrder is the eighth argument; tests pass a fresh UUID-based code so the server's
        // order can be found by gameOrderCode.
        return "recharge [5, 1, \"gem_10\", \"10 gems\", \"\", 1, \"s1\", \"" + gameOrder + "\", \"{}\"]";
    }

    /** The address the WebView of the dialog on top loaded. */
    private String shownUrl() {
        // Takes the top dialog's decor view, finds its WebView and asks the Robolectric shadow for
        // the address loaded last.
        return shadowOf(UnityHost.webView(host.shownDialog().getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The game parameters that the account server's page of the shown web token dialog has. */
    private String pageGameParam() throws Exception {
        String url = shownUrl();
        // Only valid while a web token dialog is on top; any other address fails here with that
        // address as the message.
        assertTrue(url, url.startsWith(HOST + "/overseas/web/page?ticket="));
        // Fetches the page over HTTP from the local server, which renders the ticket's parameters.
        String html = new String(UnityHost.open(url).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Cuts between "<pre>" (5 characters) and "</pre>", then unescapes; &amp; goes last, so
        // "&amp;lt;" becomes "&lt;", not "<".
        return html.substring(html.indexOf("<pre>") + 5, html.indexOf("</pre>")).replace("&lt;", "<").replace("&amp;", "&");
    }

    @Test
    public void initSdkJoinsTheDeviceAndReportsTheAppAndPlatform() throws Exception {
        run("initSdk");
        assertEquals(List.of("OnInitResult 1 {\"appId\":\"302007\",\"platformId\":\"1090\",\"msg\":\"init success\"}"), calls());
        // The session the server opened under the client's union session id holds the same secret
        // as the client.
        assertEquals(LocalServer.unionSessions.get(UnionRequestV3.getUniSessionId()).secret, UnionRequestV3.getAccessSecret());
    }

    @Test
    public void aConfigTheServerRefusesIsRetriedFromItsDialog() throws Exception {
        // Without app 20001 the server refuses the config.
        LocalServer.unionApps.remove("20001");
        try {
            // "screen" prints the shown views, which puts the confirm dialog's text into printed.
            run("initSdk", "screen");
        } finally {
            // The map is shared by every test, so finally restores it even when run throws.
            LocalServer.unionApps.put("20001", "302007");
        }
        // While refused, the game hears nothing.
        assertTrue(calls().isEmpty());
        assertTrue(host.printed.contains("nd_union_tv_confirm_content TextView \"unknown app 20001 on channel hwndsdk\""));
        // The retry hits the restored app and init succeeds, giving the same single callback as a
        // plain init.
        run("tap nd_union_tv_confirm_btn_confirm");
        assertEquals(List.of("OnInitResult 1 {\"appId\":\"302007\",\"platformId\":\"1090\",\"msg\":\"init success\"}"), calls());
    }

    @Test
    public void guestLoginFromTheLoginScreenGetsTheUnionToken() throws Exception {
        run("initSdk", "login [0]");
        assertTrue(host.shownDialog() instanceof LoginEntryDialog);
        run("tap nd_btn_guest_login");
        UnionUserInfo user = UnionGameSDK.getUserInfo();
        assertEquals(NdOverseasSdk.getUserInfo().getUin(), user.accountId);
        // The login line carries account id, guest name, token and one further id.
        assertTrue(last(), last().matches("OnLogin 1 login success " + user.accountId + " guest_\\w+ " + user.token + " [-\\w]+"));
        // The server's token record points back at the same account.
        assertEquals(user.accountId, LocalServer.unionTokens.get(user.token).uid);
    }

    @Test
    public void aSecondLoginWithinASecondIsDropped() throws Exception {
        run("initSdk");
        // Two direct calls with no settle between them fall within a second of each other.
        host.wrapper.login(0);
        host.wrapper.login(0);
        // Lets the queued work finish before the tap.
        UnityHost.settle();
        run("tap nd_btn_guest_login");
        assertEquals(1, count("OnLogin 1 login success"));
        // Only one login dialog was shown, and the tap closed it.
        assertNull(host.shownDialog());
    }

    @Test
    public void switchAccountLogsOutAndInOnce() throws Exception {
        guestLogin();
        String token = UnionGameSDK.getUserInfo().token;
        // Switching reports a logout first and then shows the login dialog again.
        run("login [1]");
        assertEquals("OnLogout 1 account logout", last());
        assertTrue(host.shownDialog() instanceof LoginEntryDialog);
        run("tap nd_btn_guest_login");
        assertTrue(last(), last().startsWith("OnLogin 1 switch success "));
        assertEquals(2, count("OnLogin"));
        // The new login holds a new token.
        assertNotEquals(token, UnionGameSDK.getUserInfo().token);
    }

    @Test
    public void logoutIsReportedOnce() throws Exception {
        guestLogin();
        run("logout");
        assertEquals("OnLogout 1 logout success", last());
        assertEquals(1, count("OnLogout"));
        // Both the union layer and the overseas SDK drop their user.
        assertNull(UnionGameSDK.getUserInfo());
        assertNull(NdOverseasSdk.getUserInfo());
    }

    @Test
    public void theUnionListenersEventsReachTheGame() throws Exception {
        guestLogin();
        // 1002: the player switches account in the user center
        run("extraAction [\"OPEN_USER_CENTER\", {}]", "tap nd_btn_switch_account", "tap nd_btn_confirm", "tap nd_btn_guest_login");
        assertTrue(last(), last().startsWith("OnLogin 1 relogin success "));
        // 1005, then 1007 once the SDK's new login is done
        run("extraAction [\"NOTIFY_LOGOUT\", {}]");
        assertEquals("OnLogout 1 account logout", last());
        run("tap nd_btn_guest_login");
        assertTrue(last(), last().startsWith("OnLogin 1 relogin success "));
        // Three logins: guestLogin, the user center switch and the one after NOTIFY_LOGOUT.
        assertEquals(3, count("OnLogin 1"));
    }

    @Test
    public void rechargeBeforeLoginIsRefused() throws Exception {
        run("initSdk", recharge("order-" + UUID.randomUUID()));
        // Recharge before any login answers code 0 with the SDK's own message.
        assertEquals("OnRecharge 0 未登录，无法唤起充值", last());
    }

    @Test
    public void rechargeForAnAccountTheSdkNoLongerHoldsIsRefused() throws Exception {
        guestLogin();
        // Logs the overseas SDK out directly, not through the Wrapper; settle lets that finish
        // first.
        NdOverseasSdk.logout(host.activity);
        UnityHost.settle();
        run(recharge("order-" + UUID.randomUUID()));
        // Only the refusal code 0 is checked; the message is not.
        assertTrue(String.valueOf(last()), last().startsWith("OnRecharge 0 "));
    }

    @Test
    public void rechargeOrdersPaysUnpaidOrIsCancelled() throws Exception {
        guestLogin();
        String gameOrder = "order-" + UUID.randomUUID();
        run(recharge(gameOrder));
        assertTrue(host.shownDialog() instanceof PaymentDialog);
        // The server holds an order with this test's game order code, made for the logged-in
        // account.
        assertTrue(LocalServer.unionOrders.values().stream().anyMatch(order -> gameOrder.equals(order.optString("gameOrderCode"))
                && UnionGameSDK.getUserInfo().accountId.equals(order.optString("thirdAccountId"))));
        run("tap nd_btn_payment_buy");
        // Buying is not completed here, and the game hears code 0.
        assertEquals("OnRecharge 0 The payment was not completed.", last());
        run(recharge("order-" + UUID.randomUUID()), "tap nd_tv_payment_cancel");
        // Cancelling the payment dialog answers code 2.
        assertEquals("OnRecharge 2 charge cancel", last());
    }

    @Test
    public void closeAnswersThatTheGameMayNotExit() throws Exception {
        run("initSdk", "close");
        // Close answers 0 with an empty message.
        assertEquals("OnExit 0 ", last());
    }

    @Test
    public void eventsReachAppsFlyerAndAnalytics() throws Exception {
        guestLogin();
        String level = UUID.randomUUID().toString();
        run("trackEvent [\"enter_game\", {\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"1\",\"serverName\":\"Draletra 1\"}]",
                "customEvent [\"game\", \"level_up\", \"LevelUp\", \"{\\\"level\\\":\\\"" + level + "\\\"}\"]");
        // Indices 0 and 1 are guestLogin's OnInitResult and OnLogin, so the two tracking answers
        // sit at 2 and 3.
        assertEquals(List.of("OnExtraData 0 trackEvent->eventType=enter_game", "OnExtraData 0 customEvent->eventCode=level_up"),
                calls().subList(2, 4));
        assertEquals("Hero", AppsFlyerLib.getInstance().loggedEvents.get("enter_game").get("roleName"));
        // The random level is unique, so the match finds this test's event among uploads from
        // earlier tests.
        JSONObject sent = sentEvent(event -> event.optString("extra").contains(level));
        assertEquals("level_up LevelUp game", sent.getString("target") + " " + sent.getString("event_name") + " " + sent.getString("category"));
        assertEquals(UnionGameSDK.getUserInfo().accountId, new JSONObject(sent.getString("extra")).getString("userId"));
        // the SDK's own events go the same way
        JSONObject guest = sentEvent(event -> "ndsdk_guest_login".equals(event.optString("target")));
        assertEquals("游客登录 游客登录", guest.getString("event_name") + " " + guest.getString("category"));
    }

    /** The first event that the analytics server got and that matches, once the uploads are done. */
    private static JSONObject sentEvent(Predicate<JSONObject> match) throws Exception {
        // Up to 20 rounds, each letting pending uploads run before scanning again; the first match
        // wins.
        for (int i = 0; i < 20; i++) {
            UnityHost.settle();
            for (JSONObject request : LocalServer.analyticsReceived) {
                // Requests without a "data" array are skipped by the null check.
                JSONArray events = request.optJSONArray("data");
                for (int j = 0; events != null && j < events.length(); j++) {
                    if (match.test(events.optJSONObject(j))) {
                        return events.optJSONObject(j);
                    }
                }
            }
        }
        // No match after all rounds gives null.
        return null;
    }

    @Test
    public void sendMessageReachesTheDialogsTheServerAndTheComponents() throws Exception {
        guestLogin();
        run("sendMessage [\"show_confirm_dialog\", {\"title\":\"Quit?\",\"content\":\"Leave the game?\",\"cancelText\":\"No\",\"confirmText\":\"Yes\"}]",
                "tap nd_btn_confirm");
        assertEquals("OnExtraData 100 {\"action\":\"show_confirm_dialog\",\"code\":0}", last());
        // post_async: no path, then a path of the old API, whose answers are {"Result","Msg"}
        run("sendMessage [\"post_async\", {}]");
        // With no path, post_async answers -3.
        assertEquals("OnExtraData 100 {\"action\":\"post_async\",\"code\":-3}", last());
        run("sendMessage [\"post_async\", {\"path\":\"/jsdk/act/detial\"}]");
        // A path of the old API gives -2.
        assertEquals("OnExtraData 100 {\"action\":\"post_async\",\"code\":-2}", last());
        // create_order takes a UnionPayInfo, which the game's strings can't bring: no order, no answer
        int orders = LocalServer.unionOrders.size();
        run("sendMessage [\"create_order\", {\"productId\":\"gem_10\"}]");
        assertEquals(orders, LocalServer.unionOrders.size());
        // create_order printed nothing, so the last callback is still post_async's answer.
        assertEquals("OnExtraData 100 {\"action\":\"post_async\",\"code\":-2}", last());
        // a component's message: the browser
        run("sendMessage [\"launchBrowser\", {\"url\":\"https://page.example/news\"}]");
        // Messages handled by a component answer code 18.
        assertEquals("OnExtraData 100 {\"action\":\"launchBrowser\",\"code\":18}", last());
        assertEquals("https://page.example/news", shownUrl());
    }

    @Test
    public void extraActionsOfTheDevice() throws Exception {
        run("initSdk", "extraAction [\"GET_SYSTEM_INFO\", {}]");
        // The system info's data is itself a JSON string, parsed again.
        assertEquals("3.2.0.240925.240925", new JSONObject(extraData().getString("data")).getString("sdkVersion"));
        run("extraAction [\"SET_LANGUAGE\", {\"language\":\"en\",\"country\":\"GB\"}]");
        assertEquals("{\"action\":\"SET_LANGUAGE\",\"code\":1,\"responseCode\":0}", extraData().toString());
        // "en" with "GB" resolves to Locale.UK.
        assertEquals(Locale.UK, UnionLanguageManager.getInstance().getNdLanguage(host.activity));
        // the billing stand-in knows no product
        run("extraAction [\"GET_PRODUCT_DETAILS\", {\"skus\":\"gem_10\"}]");
        // No product is known, so data is the empty object.
        assertEquals("{\"action\":\"GET_PRODUCT_DETAILS\",\"code\":1,\"responseCode\":0,\"data\":\"{}\"}", extraData().toString());
        run("extraAction [\"NO_SUCH_ACTION\", {}]");
        // An unknown action answers code 0 with responseCode -2.
        assertEquals("{\"action\":\"NO_SUCH_ACTION\",\"code\":0,\"responseCode\":-2}", extraData().toString());
    }

    @Test
    public void getGoogleAdIdAnswersTheDevicesAdvertisingId() throws Exception {
        run("initSdk", "extraAction [\"GET_GOOGLE_ADID\", {}]");
        assertEquals("{\"action\":\"GET_GOOGLE_ADID\",\"code\":1,\"responseCode\":0,\"data\":\"" + AdvertisingIdService.ADVERTISING_ID + "\"}",
                extraData().toString());

        // the service answers after the three seconds' wait: the caller hears the timeout alone
        List<String> heard = new CopyOnWriteArrayList<>();
        // fetchAdId runs on its own thread because it blocks while waiting for the service.
        Thread reader = new Thread(() -> GoogleAdIdFetcher.fetchAdId(RuntimeEnvironment.getApplication(), heard::add));
        reader.start();
        // Sleeping 3.5 seconds passes the three-second wait before the main looper delivers the
        // service's answer.
        Thread.sleep(3500);
        // Only now does the service's answer arrive, after the timeout.
        shadowOf(Looper.getMainLooper()).idle();
        reader.join(5000);
        // Only the timeout's answer was heard; the late answer added nothing.
        assertEquals(Arrays.asList(""), heard);
    }

    @Test
    public void extraActionsOfTheAccount() throws Exception {
        guestLogin();
        UnionUserInfo user = UnionGameSDK.getUserInfo();
        run("extraAction [\"GET_UNION_TOKEN\", {}]");
        assertEquals(user.token, extraData().getString("data"));
        run("extraAction [\"GET_ONETIME_TOKEN\", {\"asAccountId\":\"g1\",\"roleId\":\"r1\",\"serverId\":\"1\",\"zoneId\":\"z1\"}]");
        String code = new JSONObject(extraData().getString("data")).getString("oneTimeToken");
        // The server's one-time code maps to the logged-in account under uid3.
        assertEquals(user.accountId, LocalServer.unionCodes.get(code).getString("uid3"));
        run("extraAction [\"OPEN_USER_CENTER\", {}]");
        assertTrue(host.shownDialog() instanceof UserCenterDialog);
        // Closes the user center so the next actions run without it on top.
        run("tap nd_btn_close");
        String redeem = "DRALETRA-" + UUID.randomUUID();
        // The server accepts only codes in this set, so a fresh code is registered first.
        LocalServer.unionRedeemCodes.add(redeem);
        String exchange = "extraAction [\"REDEEN_EXCHANGE\", {\"wareType\":\"1\",\"customData\":\"" + redeem + "\",\"serverId\":\"1\"}]";
        run(exchange);
        assertEquals("{\"action\":\"REDEEN_EXCHANGE\",\"code\":1,\"responseCode\":0}", extraData().toString());
        run(exchange);
        // The same code a second time is refused as used.
        assertEquals("{\"action\":\"REDEEN_EXCHANGE\",\"code\":0,\"responseCode\":-2,\"data\":\"invalid or used code\"}", extraData().toString());
    }

    @Test
    public void serviceCenterOpensTheWebTokenPageWithTheGameParamAndCheckCode() throws Exception {
        run("initSdk", "openServiceCenterBeforeEnter [{\"siteflag\":1,\"cooperation\":2,\"language\":\"en\",\"gametype\":3,\"gamekey\":\"k\",\"url\":\""
                + HOST + "/overseas/web/page\"}]");
        String guests = pageGameParam();
        assertTrue(guests, guests.startsWith("action=guests&gameparam="));
        JSONObject param = new JSONObject(URLDecoder.decode(guests.substring("action=guests&gameparam=".length()), "UTF-8"));
        // The guest page carries the same union device id that getDeviceInfo reports.
        assertEquals(deviceId(), param.getString("device"));
        // Check code = MD5 of siteflag 1, device, cooperation 2, gametype 3, language en,
        // clientguid and gamekey k, in that order.
        assertEquals(Md5Utils.getMD5("1" + param.getString("device") + "23en" + param.getString("clientguid") + "k"), param.getString("checkcode"));
        run("back");
        // Back closes the page and answers code 0.
        assertEquals("OnExtraData 100 {\"code\":0}", last());

        run("login [0]", "tap nd_btn_guest_login", "openServiceCenterEnterGame [{\"cooperation\":2,\"language\":\"en\",\"gametype\":3,\"gamearea\":1,"
                + "\"serverid\":1,\"servername\":\"S1\",\"rolename\":\"Hero\",\"roleid\":\"r1\",\"vip\":0,\"channel\":\"hwndsdk\",\"pageIndexKey\":\"faq\","
                + "\"gamekey\":\"k\",\"url\":\"" + HOST + "/overseas/web/page\"}]");
        param = new JSONObject(pageGameParam());
        String userId = UnionGameSDK.getUserInfo().accountId;
        assertEquals(userId, param.getString("userId"));
        // After login: userId, then 2,3,en,1,1,S1,Hero,r1,0,hwndsdk,faq,k joined into
        // "23en11S1Heror10hwndsdkfaqk".
        assertEquals(Md5Utils.getMD5(userId + "23en11S1Heror10hwndsdkfaqk"), param.getString("checkcode"));
    }

    @Test
    public void serviceCenterV2OpensTheCustomerCenterInTheBrowser() throws Exception {
        run("initSdk", "openServiceCenterBeforeEnterV2 [\"\"]");
        // The V2 open answers code 0 at once.
        assertEquals("OnExtraData 100 {\"code\":0}", last());
        assertTrue(shownUrl(), shownUrl().startsWith(HOST + "/customer/center?ticket="));
        run("back", "login [0]", "tap nd_btn_guest_login", "openServiceCenterEnterGameV2 [{\"areaCode\":\"1\",\"serverCode\":\"1\",\"roleId\":\"r1\","
                + "\"accountId\":\"g1\",\"accountSign\":\"s\",\"gameSign\":\"g\"}]");
        String url = shownUrl();
        assertTrue(url, url.startsWith(HOST + "/customer/center?ticket="));
        String ticket = new String(UnityHost.open(url).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The server's ticket holds the role id given and the logged-in account as uid.
        assertTrue(ticket, ticket.contains("\"roleId\":\"r1\"") && ticket.contains("\"uid\":\"" + UnionGameSDK.getUserInfo().accountId + "\""));
    }

    @Test
    public void launchBrowserWithOneTimeTokenNeedsALogin() throws Exception {
        String launch = "sendMessage [\"launchBrowserWithOneTimeToken\", {\"url\":\"https://page.example/shop\",\"roleId\":\"r1\",\"serverId\":\"1\"}]";
        run("initSdk", launch);
        // Without a login there is no token to add, and it answers -2.
        assertEquals("OnExtraData 100 {\"action\":\"launchBrowserWithOneTimeToken\",\"code\":-2}", last());
        run("login [0]", "tap nd_btn_guest_login", launch);
        assertEquals("OnExtraData 100 {\"action\":\"launchBrowserWithOneTimeToken\",\"code\":18}", last());
        String url = shownUrl();
        assertTrue(url, url.startsWith("https://page.example/shop?oneTimeToken="));
        // The text after the first '=' is a JSON object holding the one-time token.
        String code = new JSONObject(url.substring(url.indexOf('=') + 1)).getString("oneTimeToken");
        assertEquals(UnionGameSDK.getUserInfo().accountId, LocalServer.unionCodes.get(code).getString("uid3"));
    }

    @Test
    public void setAppflyerCustomerIdGivesAppsFlyerTheDeviceId() throws Exception {
        run("initSdk", "setAppflyerCustomerId");
        // Read before deviceId(), which runs getDeviceInfo and would replace the last callback.
        String answer = last();
        String id = deviceId();
        assertEquals("OnExtraData 100 {\"action\":\"setCustomerUserId\",\"customerUserId\":\"" + id + "\"}", answer);
        assertEquals(id, AppsFlyerLib.getInstance().customerUserId);
    }

    @Test
    public void theActivitysEndClosesTheAccountScreens() throws Exception {
        run("initSdk", "login [0]");
        assertFalse(DialogManager.isEmpty());
        // Ending the activity's lifecycle must empty the DialogManager that login [0] filled.
        host.controller.pause().stop().destroy();
        assertTrue(DialogManager.isEmpty());
    }
}
