package com.nd.tool.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.tool.share.internal.ShareManager;
import com.nd.tool.share.model.Share;
import com.nd.tool.share.r.Res;

/**
 * The sharing module's entry: the game's activity passes its lifecycle here, and the game shares
 * through a platform chosen with Share.
 */
public class NdShare {
    /**
     * Code for a platform that is unknown or not in the build.
     */
    private static final int ERROR_SHARE_FAILED = -20007;

    public static void init(Activity activity) {
        Res.init(activity);
        ShareManager.getInstance().init(activity);
    }

    public static void onStart(Activity activity) {
        ShareManager.getInstance().dispatch("onStart", activity, 0, 0, null);
    }

    public static void onStop(Activity activity) {
        ShareManager.getInstance().dispatch("onStop", activity, 0, 0, null);
    }

    public static void onPause(Activity activity) {
        ShareManager.getInstance().dispatch("onPause", activity, 0, 0, null);
    }

    public static void onResume(Activity activity) {
        ShareManager.getInstance().dispatch("onResume", activity, 0, 0, null);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ShareManager.getInstance().dispatch("onActivityResult", activity, requestCode, resultCode, data);
    }

    /**
     * extension is the share's extra JSON, e.g. {"packageName":"..."} to pick the receiving app.
     */
    public static void shareURL(Context context, Share share, String title, String content, Uri imgUri, String link, String extension, ShareCallback callback) {
        IShare platform = ShareManager.getInstance().getPlatform(context, share);
        if (platform == null) {
            callback.onError(ERROR_SHARE_FAILED);
            return;
        }
        ShareManager.getInstance().setExtraJSON(extension);
        platform.shareURL(context, title, content, imgUri, link, callback);
    }

    public static void shareImage(Context context, Share share, Uri uri, String title, ShareCallback callback) {
        IShare platform = ShareManager.getInstance().getPlatform(context, share);
        if (platform == null) {
            callback.onError(ERROR_SHARE_FAILED);
            return;
        }
        ShareManager.getInstance().setExtraJSON(null);
        platform.shareImage(context, uri, callback);
    }
}
