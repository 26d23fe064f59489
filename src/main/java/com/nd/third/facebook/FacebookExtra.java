/*
 * Implements IExtraAction by passing each call unchanged to a FacebookExtraImpl it creates itself,
 * so callers depend only on the interface.
 */
package com.nd.third.facebook;

import android.app.Activity;
import android.content.Intent;

import com.nd.overseas.third.extra.ExtraCallback;
import com.nd.overseas.third.extra.IExtraAction;
import com.nd.third.facebook.internal.FacebookExtraImpl;

public class FacebookExtra implements IExtraAction {
    /**
     * Each FacebookExtra owns its own implementation instance; nothing is shared between wrappers.
     */
    private FacebookExtraImpl mInternalExtra = new FacebookExtraImpl();

    @Override
    public boolean extraAction(Activity activity, Intent intent, ExtraCallback callback) {
        // Returns exactly what the implementation returns.
        return mInternalExtra.extraAction(activity, intent, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mInternalExtra.onActivityResult(activity, requestCode, resultCode, data);
    }
}
