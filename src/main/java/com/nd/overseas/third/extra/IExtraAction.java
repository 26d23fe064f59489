package com.nd.overseas.third.extra;

import android.app.Activity;
import android.content.Intent;

/**
 * An optional handler of intents the SDK does not handle itself, loaded by class name from the
 * third config. It needs a public no-arg constructor.
 */
public interface IExtraAction {

    /**
     * Returns true when it takes the intent; it then answers through the callback.
     */
    boolean extraAction(Activity activity, Intent intent, ExtraCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
