/*
 * Loads the payment page for one product. The constructor fixes product, currency and
 * multi-product status, and buildParams sends them together with a language code. parseResponse
 * builds a PaymentPageInfo from the reply's enable status, page type and JSON channel list, then
 * passes it to the listener with code 0. execute() is the public entry that calls send().
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.request.entity.PaymentPageInfo;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LocaleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPaymentChannelAct extends BaseRequestAct<PaymentPageInfo> {

    private String productId;
    private String currency;
    private int multiProductStatus;

    public GetPaymentChannelAct(Context context, String productId, String currency, int multiProductStatus, NdCallbackListener<PaymentPageInfo> listener) {
        super(context, listener);
        this.productId = productId;
        this.currency = currency;
        this.multiProductStatus = multiProductStatus;
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {

        PaymentPageInfo pageInfo = new PaymentPageInfo();
    	// 0 is given as the fallback value for both EnableStatus and PageType.
    	pageInfo.setEnableStatus(response.getInt("EnableStatus", 0));

        pageInfo.setPageType(response.getInt("PageType", 0));

        // 解析支付渠道列表：名称、代码、图标Url及附加数据
        String paymentChannelList = response.getString("PaymentChannelList");
        // The channel list comes as a JSON array in string form. If it is empty, absent or has no
        // elements, setPaymentChannels is not called, and the page info keeps the channel list it
        // had when it was built.
        if(!TextUtils.isEmpty(paymentChannelList)) {
            try {
                JSONArray paymentChannelArray = new JSONArray(paymentChannelList);
                if(paymentChannelArray.length() > 0) {
                    List<PaymentChannel> paymentChannels = new ArrayList<PaymentChannel>();
                    for(int i = 0; i < paymentChannelArray.length(); i++) {
                        JSONObject paymentChannelObj = paymentChannelArray.getJSONObject(i);
                        // Null elements are skipped. Each missing key becomes an empty string, so
                        // an element holding only PayChannelCode yields a channel with empty name,
                        // icon and extra data.
                        if(null != paymentChannelObj) {
                            PaymentChannel paymentChannel = new PaymentChannel();
                            paymentChannel.setPayChannelName(paymentChannelObj.optString("PayChannelName", ""));
                            paymentChannel.setPayChannelCode(paymentChannelObj.optString("PayChannelCode", ""));
                            paymentChannel.setPayChannelIcon(paymentChannelObj.optString("PayChannelIcon", ""));
                            paymentChannel.setExtraData(paymentChannelObj.optString("ExtraData", ""));
                            paymentChannels.add(paymentChannel);
                        }
                    }
                    pageInfo.setPaymentChannels(paymentChannels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        notifyListener(response, 0, pageInfo);
        return true;
    }

    @Override
    protected HashMap<String, String> buildParams() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("ProductId", this.productId);
        param.put("MultiProductStatus", String.valueOf(this.multiProductStatus));
        //设置用户期望的显示界面语言
        String desiredLanguage = LocaleUtils.getCached(context); 
        Locale locale = SdkContext.getInstance().parseLocale(desiredLanguage, true);
        param.put("Language", locale.getLanguage());

        param.put("Currency", this.currency);
        return param;
    }

    public int execute() {
        return send();
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    @Override
    protected short getActionCode() {
        return 10007;
    }
}
