/*
 * Implements IThirdShare by forwarding init, lifecycle, activity-result and image, text and URL
 * share calls to its own FacebookShareImpl. It adds no checks or state, so argument handling,
 * ordering and callback delivery are decided by the implementation.
 */
package com.nd.third.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.overseas.third.share.IThirdShare;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.third.facebook.internal.FacebookShareImpl;

public class FacebookShare implements IThirdShare {
    /**
     * Created with the wrapper, so init, lifecycle and share calls all reach the same
     * implementation instance.
     */
    private FacebookShareImpl mInternalShare = new FacebookShareImpl();

    @Override
    public void init(Context context) {
        mInternalShare.init(context);
    }

    @Override
    public void onStart(Activity activity) {
        mInternalShare.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mInternalShare.onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mInternalShare.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void shareImage(Activity activity, Uri uri, ThirdShareCallback callback) {
        // The image Uri and callback are passed through unchanged; null handling is left to the
        // implementation.
        mInternalShare.shareImage(activity, uri, callback);
    }

    @Override
    public void shareText(Activity activity, String content, ThirdShareCallback callback) {
        mInternalShare.shareText(activity, content, callback);
    }

    @Override
    public void shareURL(Activity activity, String title, String desc, Uri imageUri, String url, ThirdShareCallback callback) {
        // All six arguments go through in the same order, so title, description, image Uri and
        // link must be supplied in that order.
        mInternalShare.shareURL(activity, title, desc, imageUri, url, callback);
    }

    @Override
    public void onPause(Activity activity) {
        mInternalShare.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mInternalShare.onResume(activity);
    }
}
