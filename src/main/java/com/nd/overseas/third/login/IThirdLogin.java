package com.nd.overseas.third.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A third-party sign-in, loaded by class name from the third config. It needs a public no-arg
 * constructor.
 */
public interface IThirdLogin {

    void init(Context context);

    void login(Activity activity, ThirdLoginCallback callback);

    void logout();

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);
}
