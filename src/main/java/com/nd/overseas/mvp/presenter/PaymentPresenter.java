/*
 * Checks the payment choices in a PaymentView, builds the extra-info string for the chosen
 * channel, and starts the channel payment through PayBridge. confirmPay validates in a fixed order
 * and stops at the first missing or bad field with a toast, leaving the dialog open. Once every
 * check passes, it closes the dialog, wraps the supplied PayCallBack so outcomes also feed
 * analytics, and passes buildExtInfo's string along. The three report methods send analytics
 * events built from the view's current choices.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.PayBridge;
import com.nd.overseas.mvp.presenter.ipresenter.PaymentPresenterContract;
import com.nd.overseas.mvp.view.iview.PaymentView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.constant.PaymentConstant;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.util.InputUtil;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import org.json.JSONObject;

public class PaymentPresenter extends BaseLoginPresenter implements PaymentPresenterContract {

    /**
     * The caller's payment callback, which receives each outcome before any analytics report is
     * sent.
     */
    private PayCallBack payCallBack;
    private NdPayInfo payInfo;
    private PaymentView view;

    public PaymentPresenter(PaymentView view, NdPayInfo payInfo, PayCallBack payCallBack) {
        super();
        this.view = view;
        this.payInfo = payInfo;
        this.payCallBack = payCallBack;
    }

    @Override
    public void confirmPay() {

        // Order matters: the payment method is checked first, then country and payway for
        // country-based methods, then email for adyen_web.
        if (TextUtils.isEmpty(view.getCurrentPayment())) {
            String message = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_select_method_tips);
            NdToast.showToast(view.getActivityContext(), message);
            return;
        }
        if (PaymentConstant.CountryPayment.needCountry(view.getCurrentPayment())) {
            if (TextUtils.isEmpty(view.getCountyCode())) {
                // 没选择国家
                String message = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_select_country_tips);
                NdToast.showToast(view.getActivityContext(), message);
                return;
            }
            if (TextUtils.isEmpty(view.getPaywayCode())) {
                // 没有选择国家对应的支付方式
                String message = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_select_payment_way_tips);
                NdToast.showToast(view.getActivityContext(), message);
                return;
            }
        }
        // adyen_web needs a non-blank, well-formed email. The blank check trims the value, while
        // validation uses it untrimmed.
        if ("adyen_web".equals(view.getCurrentPayment())) {
            if (TextUtils.isEmpty(view.getEmail().trim())) {
                // 使用ADYEN方式支付，没有填写邮箱
                String message = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_input_email_tips);
                NdToast.showToast(view.getActivityContext(), message);
                return;
            }
            if (!InputUtil.isValidEmail(view.getEmail())) {
                // email格式不对
                String message = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_payment_input_valid_email_tips);
                NdToast.showToast(view.getActivityContext(), message);
                return;
            }
        }

        // This local shadows the field, so the field is reached as
        // PaymentPresenter.this.payCallBack. Cancelled payments report nothing. Other failures
        // join code and message with '#', e.g. code 5 with "timeout" gives "5#timeout".
        PayCallBack payCallBack = new PayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState payState, int errorCode, String errorMsg) {
                PaymentPresenter.this.payCallBack.onComplete(chargeInfo, payState, errorCode, errorMsg);
                if (payState == PayState.Success) {
                    reportPaymentSuccess();
                } else if (payState != PayState.Cancel){
                    reportPaymentFail(errorCode + "#" + errorMsg);
                }
            }
        };

        NdCallbackListener<String> callbackListener = new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String info) {
                // Only code 0 counts as the channel page being shown.
                if (code == 0) {
                    reportPaymentChannelShow();
                }
            }
        };


        // 先关闭Dialog再发起支付
        view.closeDialog();
        // Reached only after every check passed and the dialog was closed.
        PayBridge.startChannelPay(view.getActivityContext(), view.getCurrentPayment(), buildExtInfo(), payInfo, payCallBack, callbackListener);
    }

    /**
     * 构建支付扩展
     */
    private String buildExtInfo() {
        String extInfo = "";
        if ("adyen_web".equals(view.getCurrentPayment())) {
            // 使用ADYEN方式支付，需要提供邮箱
            extInfo = "email|" + view.getEmail().trim();
        } else if (PaymentConstant.CountryPayment.needCountry(view.getCurrentPayment())) {
            // 该类支付方式需要提供国家
            extInfo = "country|" + view.getCountyCode() + ";";  // 国家放在前面
            extInfo += "paymethod|" + view.getPaywayCode(); // 再提供支付方式
            Log.d("pay", "extInfo=" + extInfo);
        } else {
            extInfo = "paymethod|" + view.getPaywayCode();
        }
        return extInfo;
    }

    /**
     * 汇报开始支付页面显示
     */
    private void reportPaymentChannelShow(){
        // Any exception from building or sending the event is swallowed, so reporting never
        // interrupts the payment flow.
        try {
            JSONObject extParams = new JSONObject();
            extParams.put("paywayCode", view.getPaywayCode());
            extParams.put("payChannel", view.getCurrentPayment());
            AnalyticsHelper.customEvent(view.getActivityContext(),
                    "ndsdk_payment_channel_show",
                    "显示渠道支付页面",
                    extParams.toString(),
                    "支付"
            );
        } catch (Exception ignore){}
    }

    /**
     * 汇报支付成功
     */
    private void reportPaymentSuccess(){
        // Uses the same event fields as the channel-show report, and ignores errors for the same
        // reason.
        try {
            JSONObject extParams = new JSONObject();
            extParams.put("paywayCode", view.getPaywayCode());
            extParams.put("payChannel", view.getCurrentPayment());
            AnalyticsHelper.customEvent(view.getActivityContext(),
                    "ndsdk_payment_success",
                    "渠道支付成功",
                    extParams.toString(),
                    "支付"
            );
        } catch (Exception ignore){}
    }

    /**
     * 汇报支付失败
     */
    private void reportPaymentFail(String errorMsg){
        // Adds the combined "code#message" text from the payment callback under errorMsg.
        try {
            JSONObject extParams = new JSONObject();
            extParams.put("paywayCode", view.getPaywayCode());
            extParams.put("payChannel", view.getCurrentPayment());
            extParams.put("errorMsg", errorMsg);
            AnalyticsHelper.customEvent(view.getActivityContext(),
                    "ndsdk_payment_fail",
                    "渠道支付失败",
                    extParams.toString(),
                    "支付"
            );
        } catch (Exception ignore){}
    }
}
