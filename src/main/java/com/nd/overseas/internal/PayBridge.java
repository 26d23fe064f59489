/*
 * Routes a purchase to the Pay SDK. startPay either goes straight to startChannelPay or fetches a
 * channel list from the server and lets a dialog, or the first entry, pick the channel.
 * startChannelPay creates a server order, adds pay-info JSON to the returned charge data and hands
 * it to Pay.doPay. Results from a listed channel that are not Success trigger queryOrderStatus,
 * whose answer arrives in OrderQueryCallback, which shares the static listener and counter below.
 */
package com.nd.overseas.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.PaymentDialog;
import com.nd.overseas.mvp.view.PaymentHalfScreenDialog;
import com.nd.overseas.mvp.view.PaymentNewDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.request.entity.PaymentPageInfo;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.OnPayNotifyListener;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.CallBack;
import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.Pay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONObject;

public class PayBridge {

    /**
     * Optional listener told of final results; null turns notifying off. Set by
     * setPayNotifyListener and read here and in OrderQueryCallback.
     */
    static OnPayNotifyListener payNotifyListener;
    /**
     * Counts order status queries in the current round: reset to 0 when a listed channel reports a
     * result, raised by queryOrderStatus, and read there to show the tips dialog only on the first
     * query and by OrderQueryCallback to decide on a retry.
     */
    static int queryCounter;

    /**
     * 构建支付信息的json串
     */
    static String buildPayInfoJson(String channel, NdPayInfo payInfo){
        // The channel key is always written; the order fields follow only when payInfo is not
        // null, so a null payInfo yields an object holding just the channel. If a put throws, the
        // exception is printed and whatever was added so far is still returned.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("channel", channel);
            if(payInfo != null){
                jsonObj.put("serverId", payInfo.getServerId());
                jsonObj.put("roleId", payInfo.getRoleId());
                jsonObj.put("orderId", payInfo.getCooOrderSerial());
                jsonObj.put("productId", payInfo.getProductId());
                jsonObj.put("productList", payInfo.getProductList());
                jsonObj.put("productName", payInfo.getProductName());
                jsonObj.put("description", payInfo.getPayDescription());
                jsonObj.put("region", payInfo.getRegion());
                jsonObj.put("currency", payInfo.getCurrency());
                jsonObj.put("price", payInfo.getProductPrice());
                // A positive product amount wins, otherwise price times count, e.g. amount 0,
                // price 5, count 3 gives 15. startChannelPay uses the same rule.
                jsonObj.put("amount", payInfo.getProductAmount() > 0 ? payInfo.getProductAmount() : payInfo.getProductPrice() * payInfo.getProductCount());
                jsonObj.put("count", payInfo.getProductCount());
                jsonObj.put("extra", payInfo.getCustomData());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    public static void init(Context context,boolean isTestEnv){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDebug",isTestEnv);
        // Reporting is turned off before the SDK starts; isTestEnv travels as the isDebug bundle
        // flag, and the result given to the init callback is ignored.
        Pay.closeReport();
        Pay.initSdk(context, new CallBack() {
            @Override
            public void callback(boolean b) {

            }
        },bundle);
    }

    /**
     * With no app info the google_play channel is used, and when the app info hides the channel
     * choice its configured channel is used; otherwise the server is asked for channels. These
     * routes and the fallbacks below pass the caller's callBack straight to startChannelPay, so
     * their results skip the order query and this class's notify listener.
     */
    public static void startPay(final Context context, final NdPayInfo payInfo, final PayCallBack callBack){
        final NdAppInfo appInfo= SdkContext.getInstance().getAppInfo();
        if (appInfo != null){
            Log.d("HW_NdSDK","showPaymentChannel="+appInfo.isShowPaymentChannel());
            if (!appInfo.isShowPaymentChannel()) {
                startChannelPay(context, appInfo.getPayChannel(), "",  payInfo , callBack, null);
            }else {
                // Wraps the caller's callback for channels taken from the server list. A
                // non-Success result with a channel in chargeInfo and an Nd order serial in
                // payInfo is checked with queryOrderStatus instead of being reported; any other
                // result goes to callBack and then to the listener, as onSuccess for Success and
                // onFail for anything but Cancel.
                final PayCallBack channelCallBack = new PayCallBack() {
                    @Override
                    public void onComplete(ChargeInfo chargeInfo, PayState payState, int code, String s) {
                        // Resetting starts a new query round, so queryOrderStatus shows its tips
                        // dialog on this result's first query.
                        queryCounter = 0;
                        if (payState != PayState.Success && chargeInfo != null && !TextUtils.isEmpty(chargeInfo.getChannel())
                                && payInfo != null && !TextUtils.isEmpty(payInfo.getNdOrderSerial())) {
                            // 查询订单状态
                            queryOrderStatus(context, callBack, chargeInfo, payInfo, payState, code, s);
                            return;
                        }
                        if (callBack != null) {
                            callBack.onComplete(chargeInfo, payState, code, s);
                        }
                        if (payNotifyListener != null){
                            String channel = "";
                            if(chargeInfo != null){
                                channel = chargeInfo.getChannel();
                            }
                            if (payState == PayState.Success) {
                                payNotifyListener.onSuccess(buildPayInfoJson(channel, payInfo));
                            }else if(payState != PayState.Cancel) {
                                payNotifyListener.onFail(buildPayInfoJson(channel, payInfo));
                            }
                        }
                    }
                };

                // The loading dialog needs an Activity; it is hidden first thing when the channel
                // list arrives.
                if (context instanceof Activity) {
                    DialogManager.showLoadingDialog((Activity) context);
                }

                // Sent as 1 when the pay info carries a product list and 0 when it is empty or
                // null.
                int hasPayList =  TextUtils.isEmpty(payInfo.getProductList()) ? 0 : 1;
                BindRequest.requestPaymentChannels(context, payInfo.getProductId(), payInfo.getCurrency(), hasPayList, new NdCallbackListener<PaymentPageInfo>() {
                    @Override
                    public void callback(int code, PaymentPageInfo data) {
                        DialogManager.hideLoadingDialog();
                        if (code == 0) {
                            if ( data != null ){
                                // Display type 1 with a non-empty list shows a picker dialog, type
                                // 0 with a non-empty list pays with the first channel without
                                // asking, and any other type, an empty list or null data falls
                                // back to the app's configured channel with the caller's own
                                // callback.
                                if ( data.getDisplayType() == 1 && data.getChannelList() != null && data.getChannelList().size() > 0) {
                                    final  boolean  useSdkPaymentNew =  SdkContext.getInstance().getAppInfo().isUseSDKPaymentNew();
                                    if(useSdkPaymentNew) {
                                        final String theme = SdkContext.getInstance().getAppInfo().getTheme();
                                        // The theme value cop picks the half-screen variant of the
                                        // new dialog style.
                                        if("cop".equals(theme)){
                                            new PaymentHalfScreenDialog((Activity) context,data.getChannelList(), payInfo, channelCallBack).show();
                                        }else{
                                            new PaymentNewDialog((Activity) context,data.getChannelList(), payInfo, channelCallBack).show();
                                        }
                                    }else {
                                        new PaymentDialog((Activity) context, data.getChannelList(), payInfo, channelCallBack).show();
                                    }
                                }else if (  data.getDisplayType() == 0 && data.getChannelList() != null && data.getChannelList().size() > 0){
                                    PaymentChannel paymentChannel=data.getChannelList().get(0);
                                    startChannelPay(context, paymentChannel.getChannel(), "", payInfo, channelCallBack, null);
                                }else {
                                    startChannelPay(context, appInfo.getPayChannel(),"", payInfo, callBack, null);
                                }
                            }else{
                                startChannelPay(context, appInfo.getPayChannel(),"", payInfo, callBack, null);
                            }
                        }else{
                            // On a failed channel request a toast shows the error, then
                            // channelCallBack gets Fail with a null chargeInfo; with no chargeInfo
                            // no query is made, so the caller sees Fail and the listener gets
                            // onFail with an empty channel.
                            NdToast.httpToast(context, this, Res.string.nd_error_common);
                            if (channelCallBack != null) {
                                channelCallBack.onComplete(null, PayState.Fail, code, getResult());
                            }
                        }
                    }
                });
            }
        }
        else {
            startChannelPay(context,"google_play", "", payInfo , callBack, null);
        }
    }


    public static void hideLoadingOnPause(Context context){
        DialogManager.hideLoadingDialogOnPause();
    }

    /**
     * Checks the order status for payInfo's Nd order serial. The tips dialog appears only when
     * queryCounter is 0, which needs an Activity context since it is cast, and the counter is
     * raised before the request is sent. payState decides between Cancel and Unpay if the order
     * turns out unpaid.
     */
    static void queryOrderStatus(final Context context,final PayCallBack callBack, final ChargeInfo chargeInfo,  final NdPayInfo payInfo, final  PayState payState,  final  int requestCode, final  String message) {
        if (queryCounter == 0) {
            DialogManager.showLoadingDialog((Activity) context, Res.string.nd_pay_query_order_tips);
        }
        ++queryCounter;
        Log.d("pay", "queryOrderStatusCounter=" + queryCounter);
        BindRequest.queryOrderStatus(context, payInfo.getNdOrderSerial(), new OrderQueryCallback(callBack, chargeInfo, context, payInfo, requestCode, payState));
    }


    /**
     * Creates a server order for the channel, then starts the Pay SDK charge; an empty or null
     * channel falls back to google_play. listener, if given, receives the raw order response
     * first, and callBack gets the final result through a wrapper that hides the loading dialog,
     * fills in the amount and logs analytics.
     */
    public static void startChannelPay(final Context context, String payChannel, String customPayChannel, final NdPayInfo payInfo, final PayCallBack callBack, final NdCallbackListener<String> listener) {
        Log.d("pay", "payChannel="+payChannel);
        if (TextUtils.isEmpty(payChannel)) {
            payChannel = "google_play";
            Log.d("pay", "payChannel default="+payChannel);
        }
        // Copied into a final local because payChannel may be reassigned above and the anonymous
        // classes below capture it.
        final String finalPayChannel = payChannel;
        PayCallBack payCallBack = new PayCallBack() {
            @Override
            public void onComplete(final ChargeInfo chargeInfo, final PayState payState, final int code, final String message) {
                DialogManager.hideLoadingDialog();
                String uin = SdkContext.getInstance().getUserInfo() != null ? SdkContext.getInstance().getUserInfo().getUin() : "";
                // Same amount rule as buildPayInfoJson, as text: amount 0, count 2, price 6 gives
                // "12"; it overwrites the amount in the returned chargeInfo when there is one.
                String amount = String.valueOf(payInfo.getProductAmount() > 0 ? payInfo.getProductAmount() : payInfo.getProductCount() * payInfo.getProductPrice());
                if(chargeInfo != null){
                    chargeInfo.setAmount(amount);
                }
                // Only Success and Fail are logged, as RECHARGE and FAIL events; any other state
                // passes through without analytics.
                if(PayState.Success.equals(payState)){
                    AnalyticsHelper.purchaseEvent(context, payInfo.getCooOrderSerial(), uin, amount, "RECHARGE","",payInfo.getServerId(),payInfo.getRoleId());
                }else if(PayState.Fail.equals(payState)){
                    AnalyticsHelper.purchaseEvent(context,payInfo.getCooOrderSerial(), uin, amount, "FAIL","",payInfo.getServerId(),payInfo.getRoleId());
                }
                if (callBack != null) {
                    callBack.onComplete(chargeInfo, payState, code, message);
                }
            }

        };

        if (context instanceof Activity) {
            DialogManager.showLoadingDialog((Activity) context);
        }
        BindRequest.createOrder(context, payInfo,  finalPayChannel, context.getPackageName(), customPayChannel,new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String data) {
                if (listener != null) {
                    listener.callback(code, data);
                }
                int amount = payInfo.getProductAmount() > 0 ? payInfo.getProductAmount() : payInfo.getProductCount() * payInfo.getProductPrice();
                if (0 == code) {
                    Type chargeDataType = new TypeToken<ChargeData>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The server's charge data is parsed, given the pay-info JSON as extra info
                    // and serialised again. If parsing throws, or the data parses to null so
                    // setExtraInfo throws, the error is printed and the unchanged response goes to
                    // Pay.doPay.
                    try {
                        ChargeData info = gson.fromJson(data, chargeDataType);
                        info.setExtraInfo(buildPayInfoJson(finalPayChannel, payInfo));
                        data = gson.toJson(info);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Pay.doPay(context, data, payCallBack);
                    String uin = SdkContext.getInstance().getUserInfo() != null ? SdkContext.getInstance().getUserInfo().getUin() : "";
                    // The PAY event is logged right after Pay.doPay is called, regardless of how
                    // the charge ends.
                    AnalyticsHelper.purchaseEvent(context, payInfo.getCooOrderSerial(),uin, String.valueOf(amount), "PAY","",payInfo.getServerId(),payInfo.getRoleId());
                }
                else {
                    if (payCallBack != null) {
                        // A failed order creation becomes a Fail result with a ChargeInfo built
                        // from the channel, amount, product name and description, so it passes
                        // through the same wrapper: the dialog is hidden, a FAIL event is logged
                        // and callBack is told.
                        ChargeInfo chargeInfo = new ChargeInfo();
                        chargeInfo.setChannel(finalPayChannel);
                        chargeInfo.setAmount(String.valueOf(amount));
                        chargeInfo.setSubject(payInfo.getProductName());
                        chargeInfo.setBody(payInfo.getPayDescription());
                        payCallBack.onComplete(chargeInfo, PayState.Fail, code, getResult());
                    }
                }
            }

        });
    }

    public static void destroySdk(Context context) {
        Pay.onDestroy();
    }

    public static void resumeSdk(Activity activity) {
        Pay.onResume(activity);
    }

    public static void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The context must be an Activity, since it is cast before forwarding.
        Pay.onActivityResult((Activity) context, requestCode, resultCode, data);
    }

    public static void setLogPath(Context context, String path){
        Bundle bundle = new Bundle();
        // As with the other fire-and-forget actions below, the Pay SDK's reply is ignored.
        bundle.putString("action", "setLogPath");
        bundle.putString("logPath", path);
        Pay.extraAction(context, bundle, new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {

            }
        });
    }

    public static void setPayNotifyListener(Context context, final OnPayNotifyListener listener){
        // Stored for this class's own result paths and also registered with the Pay SDK; passing
        // null clears the stored listener and makes the registered callback drop replies.
        payNotifyListener = listener;
        IExtraActionCallBack callBack = new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {
                // A reply routes to onSuccess or onFail by its success flag, with data as the
                // text; a missing flag reads as false and so becomes onFail, and a null bundle is
                // dropped.
                if(bundle != null){
                    boolean success = bundle.getBoolean("success");
                    String result = bundle.getString("data");
                    if(listener != null){
                        if(success){
                            listener.onSuccess(result);
                        }else{
                            listener.onFail(result);
                        }
                    }
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("action", "setOnPayNotifyListener");
        Pay.extraAction(context, bundle, callBack);
    }

    public static void querySkuDetail(Context context, String skus, IExtraActionCallBack callBack){
        Bundle bundle = new Bundle();
        bundle.putString("action", "querySkuDetail");
        // The skus string is sent as given, and the Pay SDK's reply goes straight to the caller's
        // callBack.
        bundle.putString("skus", skus);
        Pay.extraAction(context, bundle, callBack);
    }

    public static void postLocalPayOrder(Context context){
        Bundle bundle = new Bundle();
        bundle.putString("action", "postLocalPayOrder");
        Pay.extraAction(context, bundle, new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {

            }
        });
    }

    /**
     * 设置语言
     * @param context 当前上下文环境
     * @param locale 语言
     */
    public static void setLanguage(Context context, Locale locale){
        // A null locale sends nothing. Language and country go as separate codes, e.g. a locale of
        // en and US sends en and US, and a language-only locale sends an empty country.
        if(locale == null){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", "setLanguage");
        bundle.putString("language", locale.getLanguage());
        bundle.putString("country", locale.getCountry());
        Pay.extraAction(context, bundle, new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {

            }
        });
    }
}
