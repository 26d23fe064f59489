/*
 * Adapts the Google Play billing flow to the IPayment interface. doPay sets up resources, debug
 * logging and the local order database, then hands the charge to PayCallbacks. Activity results
 * and destroy are forwarded to PayCallbacks as well. extraAction dispatches on a string action
 * key. It can register result, product-query and log listeners, set up the SDK, resume unfinished
 * orders or set the log path. Unknown actions are ignored.
 */
package com.nd.paysdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.core.IPayment;
import com.nd.paysdk.googlepay.db.LocalDatabase;
import com.nd.paysdk.googlepay.billing.GooglePayHelper;
import com.nd.paysdk.googlepay.billing.NotifyClient;
import com.nd.paysdk.googlepay.billing.PayCallbacks;
import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.googlepay.net.LogConfig;
import com.nd.paysdk.googlepay.r.Res;
import com.nd.paysdk.model.ChargeData;

public class GooglePayment implements IPayment {
    @Override
    public void doPay(Context context, ChargeData data) {
        Res.init(context);
        DebugLog.init(context);
        // The database must be set up before any LocalOrderStore call, since LocalDatabase hands
        // out no database until init has created its helper.
        LocalDatabase.getInstance().init(context);
        PayCallbacks.handleChargeResult(context, data);
    }

    @Override
    public void setPayEnvironment(int environment) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PayCallbacks.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        PayCallbacks.reset();
    }

    @Override
    public boolean isSupported(Context context, String channel) {
        // Reports every channel as supported without looking at the context or channel.
        return true;
    }

    @Override
    public void extraAction(Context context, Bundle bundle, IExtraActionCallBack callback) {
        // A missing action becomes an empty string, which matches no case, so nothing happens.
        String action = bundle.getString("action", "");
        Log.d("googlepay", "extraAction->action=" + action);
        switch (action) {
            case "setOnPayNotifyListener":
                // 设置支付结果通知监听器
                GooglePayHelper.setPayCallback(new PayResultListener(context, callback));
                break;

            case "querySkuDetail":
                // 查询商品详情
                String skuNameList = bundle.getString("skus", "");
                // Product details arrive later through ProductQueryListener, which posts a JSON
                // array string to the callback on the UI thread.
                GooglePayHelper.connectAndQuerySkus(context, skuNameList, new ProductQueryListener(context, callback));
                break;

            case "initSdk":
                // 初始化SDK
                boolean debug = bundle.getBoolean("isDebug", false);
                Res.init(context);
                // Only a true flag switches NotifyClient to the test server; false leaves the
                // existing setting untouched.
                if (debug) {
                    NotifyClient.setUseTestServer(debug);
                }
                DebugLog.init(context);
                LocalDatabase.getInstance().init(context);
                break;

            case "postLocalPayOrder":
                // 提交本地支付订单
                GooglePayHelper.resumeUnfinishedOrders(context);
                break;

            case "setNotifyUploadLogListener":
                // 设置通知日志上报监听器：
                LogConfig.setLogger(new UploadLogListener(context, callback));
                break;

            case "setLogPath":
                // 日志路径设置
                String logPath = bundle.getString("logPath", "");
                LogConfig.setLogPath(logPath);
                break;
        }
    }
}
