/*
 * Builds Facebook share content and shows it in a ShareDialog. Text and links become link content
 * carrying a quote, and an image becomes photo content holding one photo. Every dialog this object
 * opens registers its result handler on the single callbackManager. The hosting activity therefore
 * has to forward onActivityResult here for a success, cancel or error to reach the
 * ThirdShareCallback. init only passes the context to FacebookSdk.sdkInitialize.
 */
package com.nd.third.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nd.overseas.third.share.ThirdShareCallback;

/**
 * Shares through Facebook's share dialog: text as a quote, a link with its description as the
 * quote (the title and image are Facebook's, read from the page), an image as a photo post.
 */
public class FacebookShareImpl {

    /** Facebook refused the content. */
    static final int ERROR_SHARE = -1;

    /**
     * Created once per instance and shared by every dialog that show opens; it delivers a result
     * only when onActivityResult feeds it one.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public void init(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    public void shareText(Activity activity, String content, ThirdShareCallback callback) {
        // No content URL is set, so the post consists of the quote alone.
        show(activity, new ShareLinkContent.Builder().setQuote(content).build(), callback);
    }

    public void shareURL(Activity activity, String title, String desc, Uri imageUri, String url, ThirdShareCallback callback) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setQuote(desc);
        // A null or empty url leaves the content URL unset, which makes this the same as shareText
        // with desc.
        if (!TextUtils.isEmpty(url)) {
            builder.setContentUrl(Uri.parse(url));
        }
        show(activity, builder.build(), callback);
    }

    public void shareImage(Activity activity, Uri uri, ThirdShareCallback callback) {
        show(activity, new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setImageUrl(uri).build()).build(), callback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Dialog results reach the callback registered in show only through this call.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * The share dialog follows the activity by itself: the lifecycle calls have nothing to do.
     */
    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    private void show(Activity activity, ShareContent content, final ThirdShareCallback callback) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    // Every Facebook failure gets the same code, -1, together with the exception's
                    // message.
                    callback.onError(ERROR_SHARE, error.getMessage(), null);
                }
            }
        });
        dialog.show(content);
    }
}
