package com.nd.overseas.third.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A third-party share, loaded by class name from the third config. It needs a public no-arg
 * constructor.
 */
public interface IThirdShare {

    void init(Context context);

    void shareText(Activity activity, String content, ThirdShareCallback callback);

    void shareURL(Activity activity, String title, String desc, Uri imageUri, String url, ThirdShareCallback callback);

    void shareImage(Activity activity, Uri uri, ThirdShareCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);
}
