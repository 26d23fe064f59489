/*
 * Contract for one share platform. ShareManager creates each platform by reflection and calls init
 * once. After that, text, images, video or links can be shared, given as a Uri or a Bitmap, and
 * each share reports through ShareCallback.
 */
package com.nd.tool.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One share platform.
 */
public interface IShare {
    void init(Context context);

    void shareText(Context context, String text, ShareCallback callback);

    void shareImage(Context context, Uri uri, ShareCallback callback);

    void shareImage(Context context, Bitmap bitmap, ShareCallback callback);

    void shareVideo(Context context, Uri uri, ShareCallback callback);

    void shareURL(Context context, String title, String content, Uri imgUri, String link, ShareCallback callback);

    void shareURL(Context context, String title, String content, Bitmap bitmap, String link, ShareCallback callback);
}
