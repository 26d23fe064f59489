package com.nd.paysdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.model.ChargeData;

/**
 * One payment component (Google Play, web pay), built by PayManager from the channel config through
 * its public no-arg constructor.
 */
public interface IPayment {
    void doPay(Context context, ChargeData chargeData);

    void setPayEnvironment(int environment);

    void onResume(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy();

    boolean isSupported(Context context, String channel);

    void extraAction(Context context, Bundle bundle, IExtraActionCallBack callBack);
}
