/*
 * Handles the server's answer to an order status query. Response code 0 with status 3 is reported
 * as Success to the pay callback and the notify listener. Any other answer either posts a delayed
 * QueryRetryTask or ends the flow as Cancel or Unpay. It reads PayBridge.queryCounter and
 * PayBridge.payNotifyListener, and each outcome that ends the flow hides the loading dialog.
 */
package com.nd.overseas.internal;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.util.LanguageUtils;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

class OrderQueryCallback extends NdCallbackListener<Integer> {
    final PayCallBack payCallBack;
    final ChargeInfo chargeInfo;
    final Context context;
    final int requestCode;
    final NdPayInfo payInfo;
    /**
     * State the channel reported before the query. On final failure Cancel stays Cancel and any
     * other value becomes Unpay; QueryRetryTask always passes Unpay here.
     */
    final PayState payState;

    OrderQueryCallback(final PayCallBack callBack, final ChargeInfo chargeInfo, final Context context, final NdPayInfo payInfo, final int i, final PayState payState) {
        this.payCallBack = callBack;
        this.chargeInfo = chargeInfo;
        this.context = context;
        this.payInfo = payInfo;
        requestCode = i;
        this.payState = payState;
    }

    @Override
    public void callback(final int responseCode, final Integer orderStatus) {
        Log.d("pay", "responseCode=" + responseCode + ",orderStatus=" + orderStatus);
        // 订单状态为3时视为支付成功
        if (responseCode != 0  || orderStatus !=3) {
            // The 5000 ms retry runs on the main looper and is posted only while queryCounter is
            // below 1; PayBridge.queryOrderStatus increments the counter before sending each
            // request.
            if(PayBridge.queryCounter < 1){
                new Handler(context.getMainLooper()).postDelayed(new QueryRetryTask(this), 5000);
            }else{
                if(payState == PayState.Cancel) {
                    this.payCallBack.onComplete(this.chargeInfo, PayState.Cancel, this.requestCode, LanguageUtils.getString(this.context, Res.string.nd_pay_result_unpay));
                }
                else{
                    // Non-cancel failures also go to the listener's onFail, while Cancel does not
                    // notify it.
                    this.payCallBack.onComplete(this.chargeInfo, PayState.Unpay, this.requestCode, LanguageUtils.getString(this.context, Res.string.nd_pay_result_unpay));
                    if (PayBridge.payNotifyListener != null){
                        String channel = "";
                        if(this.chargeInfo != null){
                            channel = chargeInfo.getChannel();
                        }
                        PayBridge.payNotifyListener.onFail(PayBridge.buildPayInfoJson(channel, payInfo));
                    }
                }
                DialogManager.hideLoadingDialog();
            }
        }else {
            // Success always reports request code 0, whatever requestCode this callback holds.
            this.payCallBack.onComplete(this.chargeInfo, PayState.Success, 0, LanguageUtils.getString(this.context, Res.string.nd_pay_result_success));
            DialogManager.hideLoadingDialog();
            if (PayBridge.payNotifyListener != null){
                String channel = "";
                if(this.chargeInfo != null){
                    channel = chargeInfo.getChannel();
                }
                PayBridge.payNotifyListener.onSuccess(PayBridge.buildPayInfoJson(channel, payInfo));
            }
        }
    }
}
