/*
 * Entry activity for WeChat callbacks: PayCore gets the first chance to handle the response. If
 * PayCore does not consume it, the intent is forwarded to the activity named in this component's
 * targetActivity meta-data, and this activity finishes.
 */
package com.nd.paysdk.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.nd.paysdk.core2.PayCore;
import com.nd.paysdk.log.Logger;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When PayCore consumes the response the method returns early and does not call finish
        // here.
        if (PayCore.getInstance().handleWxResponse(this)) {
            Logger.d("小程序支付正常回调");
            return;
        }
        try {
            // 128 is PackageManager.GET_META_DATA, which metaData needs in order to be filled.
            // Missing meta-data leaves it null, and the resulting exception is logged below.
            String targetActivity = getPackageManager().getActivityInfo(new ComponentName(this, WXEntryActivity.class), 128).metaData.getString("targetActivity");
            if (targetActivity != null && targetActivity.length() > 0) {
                Intent intent = getIntent();
                if (intent == null) {
                    // Falls back to an empty intent so the forward can still start.
                    intent = new Intent();
                }
                startActivity(intent.setClassName(this, targetActivity));
                Logger.d("支付SDK外部处理微信登录/分享回调");
            }
        } catch (Exception e) {
            Logger.e("小程序支付回调页未配置目标二级回调页", e);
        }
        // Closes this activity whether forwarding succeeded, was skipped for an empty target, or
        // failed.
        finish();
    }
}
