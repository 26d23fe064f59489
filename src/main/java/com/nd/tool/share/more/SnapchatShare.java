/*
 * Exposes the shared IShare operations for the app whose package is PKG_NAME by forwarding every
 * call unchanged to one SystemInternalShare fixed to that package, so each share goes straight to
 * that app instead of through a chooser.
 */
package com.nd.tool.share.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.more.inner.SystemInternalShare;

public class SnapchatShare extends BaseCycle
        implements IShare
{
    private static final String PKG_NAME = "com.snapchat.android";
    /**
     * Built once in the constructor and reused for every call; it holds the target package and the
     * error code reported when that app cannot be started.
     */
    private SystemInternalShare mInternalShare;

    public SnapchatShare()
    {
        // -20017 replaces the default not-installed code, so a missing target app reaches
        // callbacks with this value.
        mInternalShare = new SystemInternalShare(PKG_NAME, -20017);
    }

    @Override
    public void init(Context context)
    {
        mInternalShare.init(context);
    }

    @Override
    public void shareText(Context context, String text, ShareCallback callback)
    {
        mInternalShare.shareText(context, text, callback);
    }

    @Override
    public void shareImage(Context context, Uri uri, ShareCallback callback)
    {
        mInternalShare.shareImage(context, uri, callback);
    }

    @Override
    public void shareImage(Context context, Bitmap bitmap, ShareCallback callback)
    {
        mInternalShare.shareImage(context, bitmap, callback);
    }

    @Override
    public void shareVideo(Context context, Uri uri, ShareCallback callback)
    {
        mInternalShare.shareVideo(context, uri, callback);
    }

    @Override
    public void shareURL(Context context, String title, String content, Uri imgUri, String link, ShareCallback callback)
    {
		mInternalShare.shareURL(context, title, content, imgUri, link, callback);
    }

    @Override
    public void shareURL(Context context, String title, String content, Bitmap bitmap, String link,
                         ShareCallback callback)
    {
    	mInternalShare.shareURL(context, title, content, bitmap, link, callback);
    }
}
