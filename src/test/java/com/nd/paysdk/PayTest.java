package com.nd.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nd.paysdk.core.utils.LocaleUtils;
import com.nd.paysdk.googlepay.billing.GooglePayHelper;
import com.nd.paysdk.googlepay.db.LocalDatabase;
import com.nd.paysdk.googlepay.r.Res$string;
import com.nd.paysdk.googlepay.db.LocalOrder;
import com.nd.paysdk.googlepay.db.LocalOrderStore;
import com.nd.paysdk.googlepay.net.HttpCallback;
import com.nd.paysdk.googlepay.net.HttpUtils;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.web.PayJavaScript;
import com.nd.paysdk.webpay.mvp.view.WebDialog;
import com.nd.paysdk.wxapi.WXEntryActivity;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The payment SDK's jobs, through Pay and the Google Play stand-in, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Check URL put into every Google Play charge; it points at the local server started in
     * startServer, and the purchase test expects the SDK to store it unchanged on the local order.
     */
    private static final String NOTIFY_URL = "http://127.0.0.1:18765/Google/GooglePayNotify.aspx";
    /**
     * Payment page URL that the web-pay tests hand to the dialog and expect it to load; returnTo
     * also builds its return URL from it.
     */
    private static final String PAY_URL = "http://127.0.0.1:18765/webpay/checkout?nd_trade_no=W1";

    private Activity activity;
    /**
     * Each entry holds the four payCallBack arguments in order: ChargeInfo at 0, PayState at 1,
     * the int code at 2 and the message at 3. A copy-on-write list lets callbacks append from
     * other threads while await polls it.
     */
    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    private final PayCallBack payCallBack = (info, state, code, msg) -> results.add(new Object[]{info, state, code, msg});
    /**
     * Bundles received by the listener registered through the setOnPayNotifyListener action; each
     * carries a boolean "success" and a JSON "data" string.
     */
    private final List<Bundle> notified = new CopyOnWriteArrayList<>();

    /**
     * Started once for the whole class, before any setUp.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** The SDK keeps its state in statics: each test starts from an SDK that never ran. */
    @Before
    public void setUp() throws Exception {
        // Pay.destroy runs before the fields below are cleared, so whatever it does still sees the
        // previous test's state.
        Pay.destroy();
        // The billingClient, database and locale statics are set to null, so the next SDK call in
        // the test finds none of them.
        setStatic(PaySdkCore.class, "payImplClass", null);
        setStatic(GooglePayHelper.class, "billingClient", null);
        setStatic(LocalDatabase.class, "helper", null);
        setStatic(LocalDatabase.class, "instance", null);
        setStatic(LocaleUtils.class, "locale", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A fresh initSdk reports true through its callback and leaves Pay.isInitialized true.
     */
    @Test
    public void initSdkCallsBackTrue() throws Exception {
        List<Boolean> ret = new CopyOnWriteArrayList<>();
        Pay.initSdk(activity, ret::add);
        await(() -> !ret.isEmpty());
        assertTrue(ret.get(0));
        assertTrue(Pay.isInitialized());
    }

    /**
     * An answer with ErrorCode 3 and no ChargeInfo: doPay still initialises the SDK, then fails
     * with code -1, a null ChargeInfo and the server's Msg as the message.
     */
    @Test
    public void doPayBeforeInitInitialisesFirstAndRejectsAnInvalidCharge() throws Exception {
        assertFalse(Pay.isInitialized());
        Pay.doPay(activity, "{\"ErrorCode\":3,\"Msg\":\"order expired\"}", payCallBack);
        Object[] result = awaitResult();
        assertTrue(Pay.isInitialized());
        assertNull(result[0]);
        assertEquals(PayState.Fail, result[1]);
        assertEquals(-1, result[2]);
        assertEquals("order expired", result[3]);
    }

    /**
     * A charge on the "wechat" channel is answered with Fail, code -8 and the not-supported text.
     */
    @Test
    public void unsupportedChannelGivesMinus8() throws Exception {
        Pay.doPay(activity, charge("wechat", "x", null), payCallBack);
        Object[] result = awaitResult();
        assertEquals(PayState.Fail, result[1]);
        assertEquals(-8, result[2]);
        assertEquals(activity.getString(Res.string.nd_pay_not_support_payment), result[3]);
    }

    /**
     * The first doPay runs with billingClient still null from setUp and is expected to fail with
     * code 0 and "SKU(gem100) not found". The second installs a client whose SKU query answers
     * response code 4 with a null list, and expects that code back with the item-unavailable text.
     */
    @Test
    public void googlePlayChargeEndsUnpaid() throws Exception {
        Pay.doPay(activity, googleCharge("ORD-1"), payCallBack);
        Object[] result = awaitResult();
        assertEquals("google_play", ((ChargeInfo) result[0]).getChannel());
        assertEquals(PayState.Fail, result[1]);
        assertEquals(0, result[2]);
        assertEquals("SKU(gem100) not found", result[3]);

        results.clear();
        // The anonymous client gets GooglePayHelper's own purchase listener, read by reflection,
        // as PaidBillingClient does.
        setStatic(GooglePayHelper.class, "billingClient", new BillingClient((PurchasesUpdatedListener) getStatic(GooglePayHelper.class, "purchasesUpdateListener")) {
            @Override
            public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
                // 4: the store has the item but can't sell it
                l.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(4).build(), null);
            }
        });
        Pay.doPay(activity, googleCharge("ORD-4"), payCallBack);
        result = awaitResult();
        assertEquals(4, result[2]);
        assertEquals(activity.getString(Res$string.nd_pay_play_item_unavailable), result[3]);
    }

    /**
     * The full Play path: the order is stored before the store flow starts, the purchase is
     * reported to the notify listener, its token is consumed, the game gets Success, and the
     * stored order is removed afterwards.
     */
    @Test
    public void purchaseDrivenToPaidIsStoredNotifiedConsumedAndReported() throws Exception {
        initSdk();
        Pay.extraAction(activity, action("setOnPayNotifyListener"), notified::add);
        PaidBillingClient client = new PaidBillingClient("ORD-2", "GPA.2", "token-2");
        setStatic(GooglePayHelper.class, "billingClient", client);

        Pay.doPay(activity, googleCharge("ORD-2"), payCallBack);
        // Waits for all three outcomes, since the callback, the notify and the consume may finish
        // in any order.
        await(() -> !results.isEmpty() && !notified.isEmpty() && !client.consumed.isEmpty());

        // orderAtLaunch was read inside launchBillingFlow, so a non-null order with this check URL
        // shows the order was stored before the store flow began.
        assertEquals(NOTIFY_URL, client.orderAtLaunch.getCheckUrl());
        assertEquals(PayState.Success, results.get(0)[1]);
        assertTrue(notified.get(0).getBoolean("success"));
        JSONObject data = new JSONObject(notified.get(0).getString("data"));
        assertEquals("GPA.2", data.getString("gpOrderId"));
        // "cp-1" comes from the ExtraInfo that charge puts on every charge.
        assertEquals("cp-1", data.getString("orderId"));
        assertEquals("token-2", client.consumed.get(0));
        assertNull(LocalOrderStore.queryOrder("ORD-2"));
    }

    /**
     * Two paid orders are stored; ORD-3's purchase JSON names the same Play order id (GPA.3) as
     * its stored serial, ORD-5's names GPA.9 while the serial is GPA.5. postLocalPayOrder sends
     * both, so two notifies arrive.
     */
    @Test
    public void postLocalPayOrderSendsStoredPaidOrdersAgainAndKeepsARefusedOne() throws Exception {
        initSdk();
        Pay.extraAction(activity, action("setOnPayNotifyListener"), notified::add);
        storePaidOrder("ORD-3", "GPA.3", purchaseJson("GPA.3", "ORD-3", "token-3"));
        storePaidOrder("ORD-5", "GPA.5", purchaseJson("GPA.9", "ORD-5", "token-5"));

        Pay.extraAction(activity, action("postLocalPayOrder"), b -> { });
        await(() -> notified.size() == 2);

        for (Bundle bundle : notified) {
            JSONObject data = new JSONObject(bundle.getString("data"));
            // Only the GPA.3 notify is expected to succeed with an empty msg; the other must fail
            // with the mismatch text.
            boolean verified = "GPA.3".equals(data.getString("gpOrderId"));
            assertEquals(verified, bundle.getBoolean("success"));
            assertEquals(verified ? "" : "Failed: purchase does not match the order", data.optString("msg"));
        }
        // The verified order is gone from the store while the refused ORD-5 is still there with
        // its serial unchanged.
        assertNull(LocalOrderStore.queryOrder("ORD-3"));
        assertEquals("GPA.5", LocalOrderStore.queryOrder("ORD-5").getCooOrderSerial());
    }

    /**
     * A raw socket server answers with a chunked body whose chunk stops short; HttpUtils.post must
     * report onError rather than onSuccess with the partial bytes.
     */
    @Test
    public void aNotifyAnswerCutOffInItsBodyIsAnError() throws Exception {
        // Port 0 lets the system pick a free port; backlog 1 is enough for the single request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // The request is read once and ignored; only the reply matters.
                    socket.getInputStream().read(new byte[4096]);
                    // a chunk of 11 bytes, cut off after 7
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nb\r\nSuccess".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            List<String> heard = new CopyOnWriteArrayList<>();
            HttpUtils.post(activity, "http://localhost:" + server.getLocalPort() + "/notify", Map.of("order", "ORD-6"), new HttpCallback() {
                @Override
                public void onError(String error) {
                    heard.add("error");
                }

                @Override
                public void onSuccess(byte[] data) {
                    heard.add(new String(data));
                }
            });
            await(() -> !heard.isEmpty());
            assertEquals("error", heard.get(0));
        }
    }

    /**
     * The query asks for gem100 and gem500; PaidBillingClient only knows gem100, so exactly one
     * product comes back, with price and currency taken from its one-time offer.
     */
    @Test
    public void querySkuDetailGivesTheStoreProducts() throws Exception {
        initSdk();
        setStatic(GooglePayHelper.class, "billingClient", new PaidBillingClient("", "", ""));
        Bundle query = action("querySkuDetail");
        query.putString("skus", "gem100,gem500");
        List<Bundle> answers = new CopyOnWriteArrayList<>();
        Pay.extraAction(activity, query, answers::add);
        await(() -> !answers.isEmpty());

        JSONArray products = new JSONArray(answers.get(0).getString("data"));
        assertEquals(1, products.length());
        JSONObject gem = products.getJSONObject(0);
        assertEquals("gem100", gem.getString("sku"));
        assertEquals("$0.99", gem.getString("price"));
        assertEquals("USD", gem.getString("currencyCode"));
        assertEquals("inapp", gem.getString("type"));
    }

    /**
     * After setLanguage with zh and CN, LocaleUtils resolves nd_pay_ok to the Chinese text
     * expected here.
     */
    @Test
    public void setLanguageLocalizesTheSdkTexts() throws Exception {
        initSdk();
        Bundle language = action("setLanguage");
        language.putString("language", "zh");
        language.putString("country", "CN");
        Pay.extraAction(activity, language, b -> { });
        assertEquals("确定", LocaleUtils.getLocalizedString(activity, Res.string.nd_pay_ok));
    }

    /**
     * The adyen-channel-free web path: a charge whose PayParams carries PaymentUrl opens a
     * WebDialog loading that URL, and closing it after confirmation reports Cancel with code 0.
     */
    @Test
    public void webPayDialogShowsThePaymentUrlAndClosingCancels() throws Exception {
        WebDialog dialog = openWebDialog();
        assertEquals(PAY_URL, shadowOf(webView(dialog)).getLastLoadedUrl());

        Object[] result = close(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(PayState.Cancel, result[1]);
        assertEquals(0, result[2]);
        assertEquals(activity.getString(Res.string.nd_pay_result_cancel), result[3]);
    }

    /**
     * The return URL's trade result is signed with MD5 over its parameters sorted by name plus
     * "&key=YOUR_SIGN_KEY": nd_trade_no=W1&amount=0.99&subject=Gems is signed as
     * amount=0.99&nd_trade_no=W1&subject=Gems&key=YOUR_SIGN_KEY. A sign with its a digits turned
     * to b is expected to give Fail with the sign-invalid text; the exact sign gives Success.
     */
    @Test
    public void webPayReturnUrlSetsTheResultOnlyWithItsSign() throws Exception {
        String tradeResult = "nd_trade_no=W1&amount=0.99&subject=Gems";
        String sign = md5("amount=0.99&nd_trade_no=W1&subject=Gems&key=YOUR_SIGN_KEY");

        WebDialog forged = openWebDialog();
        returnTo(forged, tradeResult + "&sign=" + sign.replace('a', 'b'));
        Object[] refused = close(forged);
        assertEquals(PayState.Fail, refused[1]);
        assertEquals(activity.getString(Res.string.nd_pay_result_failed_sign_invalid), refused[3]);

        // Cleared so that close on the second dialog reads its own result at index 0.
        results.clear();
        WebDialog paid = openWebDialog();
        returnTo(paid, tradeResult + "&sign=" + sign);
        Object[] success = close(paid);
        assertEquals(PayState.Success, success[1]);
        assertEquals(activity.getString(Res.string.nd_pay_result_success), success[3]);
    }

    /**
     * Opened with the bare URL as PayParams, the other form openWebDialog accepts. A data: URL
     * download of a PNG is expected to end in an alert showing the QR-saved text.
     */
    @Test
    public void webPayDialogSavesADownloadedQrImage() throws Exception {
        WebDialog dialog = openWebDialog(PAY_URL);
        assertEquals(PAY_URL, shadowOf(webView(dialog)).getLastLoadedUrl());
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        shadowOf(webView(dialog)).getDownloadListener().onDownloadStart(png, "", "", "image/png", 0);
        String tips = activity.getString(Res.string.nd_sava_qrcode_success_tips);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && tips.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /**
     * PayJavaScript checks Sign as the MD5 of PayParams, PublicKey, Channel, OrderNo, Amount,
     * Subject and Body joined in that order, then the key from getSignKey. A sign with an extra
     * "0" (33 characters) cannot match, so the page is called back with an empty channel, Fail, -1
     * and the sign-invalid text; the exact sign goes on to the Play path and fails there as in
     * googlePlayChargeEndsUnpaid.
     */
    @Test
    public void payJavaScriptPaysASignedChargeAndRefusesABadSign() throws Exception {
        initSdk();
        WebView page = new WebView(activity);
        List<Object[]> pageResults = new CopyOnWriteArrayList<>();
        PayJavaScript script = new PayJavaScript(page) {
            @Override
            protected String getSignKey() {
                return "app-key";
            }

            @Override
            protected void onPayComplete(ChargeInfo info, PayState state, int code, String msg) {
                pageResults.add(new Object[]{info, state, code, msg});
            }
        };
        String payParams = "productId=gem100&orderCode=ORD-4&productType=inapp&checkUrl=" + NOTIFY_URL;
        String sign = md5(payParams + "pk" + "google_play" + "ORD-4" + "0.99" + "Gems" + "100 gems" + "app-key");

        script.callPay(base64(charge("google_play", payParams, sign + "0")));
        await(() -> pageResults.size() == 1);
        assertEquals("javascript:ndwebpay.payCallback('','Fail',-1,'"
                + activity.getString(Res.string.nd_pay_result_failed_sign_invalid) + "')", shadowOf(page).getLastLoadedUrl());

        script.callPay(base64(charge("google_play", payParams, sign)));
        await(() -> pageResults.size() == 2);
        assertEquals("javascript:ndwebpay.payCallback('google_play','Fail',0,'SKU(gem100) not found')",
                shadowOf(page).getLastLoadedUrl());
    }

    /**
     * WXEntryActivity starts the game's MainActivity and finishes itself on create.
     */
    @Test
    public void wxEntryActivityForwardsToItsTargetActivity() throws Exception {
        initSdk();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.game.ndsupersdk.MainActivity", next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    /**
     * Test-only store where the purchase goes through: it knows gem100 and pays for it, so the
     * purchase listener of GooglePayHelper hears PURCHASED.
     */
    private final class PaidBillingClient extends BillingClient {
        /**
         * Play order key the client looks up at launch and writes into the purchase it reports.
         */
        final String orderCode;
        final String gpOrderId;
        final String token;
        /**
         * Purchase tokens passed to consumeAsync, in call order.
         */
        final List<String> consumed = new CopyOnWriteArrayList<>();
        /**
         * The local order found for orderCode at the moment launchBillingFlow ran; null if none
         * was stored yet.
         */
        LocalOrder orderAtLaunch;

        PaidBillingClient(String orderCode, String gpOrderId, String token) throws Exception {
            // Reads GooglePayHelper's purchase listener by reflection, so the purchase reported in
            // launchBillingFlow reaches the SDK's own handling.
            super((PurchasesUpdatedListener) getStatic(GooglePayHelper.class, "purchasesUpdateListener"));
            this.orderCode = orderCode;
            this.gpOrderId = gpOrderId;
            this.token = token;
        }

        /**
         * Answers OK with a ProductDetails only for products that are gem100 of type inapp; any
         * other id or type is left out, so a query for unknown ids gets an empty list.
         */
        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                if ("gem100".equals(product.getProductId()) && "inapp".equals(product.getProductType())) {
                    found.add(unchecked(() -> new ProductDetails("{\"productId\":\"gem100\",\"type\":\"inapp\",\"title\":\"Gems\","
                            + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceCurrencyCode\":\"USD\"}}")));
                }
            }
            l.onProductDetailsResponse(ok(), found);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            // Answers OK with gem100 whatever was asked.
            l.onSkuDetailsResponse(ok(), List.of(unchecked(() -> new SkuDetails("{\"productId\":\"gem100\"}"))));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Read before the purchase is reported, because handling the purchase can remove the
            // order.
            orderAtLaunch = LocalOrderStore.queryOrder(orderCode);
            // Calls the inherited listener straight away on this thread with one purchase built
            // from purchaseJson and a fixed signature.
            listener.onPurchasesUpdated(ok(), List.of(unchecked(() -> new Purchase(purchaseJson(gpOrderId, orderCode, token), "sig"))));
            return ok();
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            // The token is recorded before the listener runs, so the test can see it even if the
            // SDK reacts at once.
            consumed.add(params.getPurchaseToken());
            l.onConsumeResponse(ok(), params.getPurchaseToken());
        }
    }

    /**
     * Supplier whose get may throw a checked exception, for the billing constructors that parse
     * JSON.
     */
    interface Checked<T> {
        T get() throws Exception;
    }

    /**
     * Turns any exception from the supplier into an AssertionError, so a malformed test JSON fails
     * the test where it is built.
     */
    private static <T> T unchecked(Checked<T> supplier) {
        try {
            return supplier.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    private static String purchaseJson(String gpOrderId, String orderCode, String token) {
        return "{\"orderId\":\"" + gpOrderId + "\",\"productId\":\"gem100\",\"purchaseState\":0,\"purchaseToken\":\""
                + token + "\",\"obfuscatedProfileId\":\"" + orderCode + "\",\"acknowledged\":false}";
    }

    /**
     * Play charge for gem100 whose PayParams carry the order code, product type, check URL and
     * account id.
     */
    private static String googleCharge(String orderCode) throws Exception {
        return charge("google_play", "productId=gem100&orderCode=" + orderCode + "&productType=inapp&checkUrl=" + NOTIFY_URL
                + "&accountId=acc-1", null);
    }

    /**
     * Server answer with ErrorCode 0 wrapping a ChargeInfo; OrderNo, Amount, Subject, Body and
     * PublicKey are fixed and Sign is added only when given. The MD5 in
     * payJavaScriptPaysASignedChargeAndRefusesABadSign is built from these same fixed values.
     */
    private static String charge(String channel, String payParams, String sign) throws Exception {
        JSONObject info = new JSONObject().put("Channel", channel).put("PayParams", payParams).put("PublicKey", "pk")
                .put("OrderNo", "ORD-4").put("Amount", "0.99").put("Subject", "Gems").put("Body", "100 gems");
        if (sign != null) {
            info.put("Sign", sign);
        }
        return new JSONObject().put("ErrorCode", 0).put("ChargeInfo", info).put("ExtraInfo", "{\"orderId\":\"cp-1\"}").toString();
    }

    private WebDialog openWebDialog() throws Exception {
        return openWebDialog(new JSONObject().put("PaymentUrl", PAY_URL).toString());
    }

    /** PayParams is the payment URL itself or {"PaymentUrl": url}. */
    private WebDialog openWebDialog(String payParams) throws Exception {
        // The dialog shows asynchronously, so the latest dialog is polled until it is a WebDialog
        // that is showing.
        Pay.doPay(activity, charge("adyen_web", payParams, null), payCallBack);
        await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
        return (WebDialog) ShadowDialog.getLatestDialog();
    }

    /** The page goes to the pay server's return URL, which carries the signed trade result. */
    private static void returnTo(WebDialog dialog, String tradeResult) throws Exception {
        // The trade result is Base64-encoded and then URL-encoded, since Base64's +, / and = would
        // otherwise be changed inside a query string.
        String url = PAY_URL + "&nd_trade_state=success&nd_trade_result=" + URLEncoder.encode(base64(tradeResult), "UTF-8");
        WebView webView = webView(dialog);
        // Calls onPageStarted on the dialog's WebViewClient directly; the return URL is never
        // loaded.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    /** The close button, confirmed. */
    private Object[] close(WebDialog dialog) throws Exception {
        // Closing first asks for confirmation; the alert's message must be the cancel-pay tip
        // before its positive button is pressed.
        dialog.findViewById(Res.id.nd_pay_dialog_close).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(Res.string.nd_pay_cancel_pay_tips), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns the first result collected, so tests that close more than one dialog clear
        // results in between.
        return awaitResult();
    }

    /**
     * Inserts an order straight into LocalOrderStore with purchase data, signature, check URL, pay
     * state 1 and its own ExtraInfo, as the SDK would after a purchase.
     */
    private static void storePaidOrder(String orderSerial, String gpOrderId, String purchaseData) {
        LocalOrder order = new LocalOrder();
        order.setOrderSerial(orderSerial);
        order.setCooOrderSerial(gpOrderId);
        order.setPurchaseData(purchaseData);
        order.setPurchaseSign("sig");
        order.setCheckUrl(NOTIFY_URL);
        order.setPayState(1);
        order.setExtraInfo("{\"orderId\":\"cp-3\"}");
        LocalOrderStore.insert(order);
    }

    private static WebView webView(WebDialog dialog) {
        // The WebView is the first child of the dialog's container layout.
        return (WebView) ((LinearLayout) dialog.findViewById(Res.id.nd_pay_webview_container)).getChildAt(0);
    }

    /**
     * Waits for initSdk's callback without checking its value; initSdkCallsBackTrue checks it.
     */
    private void initSdk() throws Exception {
        List<Boolean> ret = new CopyOnWriteArrayList<>();
        Pay.initSdk(activity, ret::add);
        await(() -> !ret.isEmpty());
    }

    /**
     * Bundle naming the extraAction command in its "action" key; callers add the command's own
     * keys.
     */
    private static Bundle action(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("action", name);
        return bundle;
    }

    /**
     * First result only; later callbacks in the same test stay in the list.
     */
    private Object[] awaitResult() throws Exception {
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    /** Runs the main looper while the SDK's worker threads and the local server do their part. */
    private static void await(BooleanSupplier done) throws Exception {
        // At most 500 rounds of 10 ms sleep plus a main looper idle, about five seconds, stopping
        // as soon as the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition met on the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 keeps the digest positive, and %032x pads leading zeros, so the
        // result is always 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * NO_WRAP keeps the Base64 on one line with no line breaks.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reads a private static field by reflection; the null target works only for static fields.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
