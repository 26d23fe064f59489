/*
 * Stand-in for the Facebook SDK's ShareDialog (see com.facebook.FacebookSdk). No Facebook app or
 * page stands behind it: valid content is posted at once as the local user, and the success, or
 * why the content was refused, comes on the main thread through the registered CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    static final int REQUEST_CODE = 0xface + 2;
    /** What the local user has posted, oldest first. */
    public static final List<ShareContent> posted = new ArrayList<>();

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager = manager;
        ((CallbackManager.Impl) manager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String error = data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }

    public void show(ShareContent content) {
        final Intent data = new Intent();
        String error = content.validate();
        if (error != null) {
            data.putExtra("error", error);
        } else {
            synchronized (posted) {
                posted.add(content);
            }
        }
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager != null) {
                manager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }
}
