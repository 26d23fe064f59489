/*
 * Sends text, images, videos and links to other apps with ACTION_SEND intents, aimed either at one
 * package or at the system chooser. Apart from the two Bitmap overloads, which only report -20007,
 * each share method checks the callback, builds the intent, asks getPkgNameFrom for a target and
 * calls startActivity. A missing handler is reported with mNotInstalledErrorId and any other
 * failure with -20007. The target package comes from the constructor or, when none was given, from
 * the packageName key of ShareManager's extra JSON, read again on each share. On API 29 and up,
 * image and video URIs are converted with FileUtils and read access is granted to the resolving
 * apps before the intent starts.
 */
package com.nd.tool.share.more.inner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.internal.ShareManager;
import com.nd.tool.share.utils.FileUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 如果不指定 packageName，
 * 走 extraJSON 的 packageName 配置
 */
public class SystemInternalShare extends BaseCycle
        implements IShare
{
    /**
     * Fixed target package; when empty, getPkgNameFrom falls back to the extra JSON every time a
     * share runs.
     */
    private String   mPackageName;
    /**
     * Error code passed to onError when startActivity throws ActivityNotFoundException; the
     * two-argument constructor replaces this default, while other failures use -20007.
     */
    private int      mNotInstalledErrorId = -20018;

    /**
     * With no package, every share takes its target from the extra JSON or, if that yields
     * nothing, opens the chooser.
     */
    public SystemInternalShare()
    {
    }

    public SystemInternalShare(String pkgName)
    {
        mPackageName = pkgName;
    }

    public SystemInternalShare(String pkgName, int notInstalled)
    {
        this(pkgName);
        mNotInstalledErrorId = notInstalled;
    }

    /**
     * Throws a RuntimeException when callback is null, before any intent is built, so the later
     * onError calls always have a callback; otherwise it returns true and does not use context.
     */
    private boolean initPlatform(Context context, ShareCallback callback)
    {
        if (null == callback)
        {
            throw new RuntimeException("callback is null");
        }

        return true;
    }

    @Override
    public void shareText(Context context, String text, ShareCallback callback)
    {
        if (!initPlatform(context, callback))
        {
            return;
        }

        try
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");// 纯文本
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // An explicit package sends the intent straight to that app and raises
            // ActivityNotFoundException if no activity there handles it; an empty name wraps the
            // intent in a chooser with an empty title.
            String pkgName = getPkgNameFrom();
            if (!TextUtils.isEmpty(pkgName))
            {
                shareIntent.setPackage(pkgName);
                context.startActivity(shareIntent);
            }
            else
            {
                context.startActivity(Intent.createChooser(shareIntent, ""));
            }
        }
        catch (ActivityNotFoundException e)
        {
            callback.onError(mNotInstalledErrorId);
            e.printStackTrace();
        }
        catch (Exception e)
        {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareImage(Context context, Uri uri, ShareCallback callback)
    {
        if (!initPlatform(context, callback))
        {
            return;
        }

        // From API 29 the incoming uri is converted and read access is granted to the receivers;
        // older versions pass the uri exactly as given.
        if (Build.VERSION.SDK_INT >= 29)
        {
            // 将 uri 转为 FileProvider uri
            uri = FileUtils.toFileProviderUri(context,uri,"img.png");
            try {
                Intent intent = new Intent();
                // 作用是跳转到分享页面
                intent.setAction(Intent.ACTION_SEND);
                // 传递文件 Uri
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // 设置分享文件的格式
                intent.setType("image/*");

                String pkgName = getPkgNameFrom();
                if (!TextUtils.isEmpty(pkgName))
                {
                    intent.setPackage(pkgName);
                }
                else
                {
                    intent = Intent.createChooser(intent, "");
                }
                // Runs after the intent gets its final package or chooser wrapping, because the
                // grant goes to whatever activities resolve this exact intent, and before
                // startActivity so the receiver can read the uri as soon as it opens.
                grantUriPermission(context,uri, intent);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                callback.onError(mNotInstalledErrorId);
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");// 图片
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);// 传递数据
                String pkgName = getPkgNameFrom();
                if (!TextUtils.isEmpty(pkgName))
                {
                    shareIntent.setPackage(pkgName);
                }
                else
                {
                    shareIntent = Intent.createChooser(shareIntent, "");
                }
                context.startActivity(shareIntent);
            }
            catch (ActivityNotFoundException e)
            {
                callback.onError(mNotInstalledErrorId);
                e.printStackTrace();
            }
            catch (Exception e)
            {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }
    }

    /**
     * Grants FLAG_GRANT_READ_URI_PERMISSION on uri to the package of each activity that
     * queryIntentActivities returns for intent with MATCH_DEFAULT_ONLY. An empty result grants
     * nothing, and any exception is printed and swallowed so the caller still goes on to start the
     * share.
     */
    private static void grantUriPermission(Context context,Uri uri, Intent intent) {
        try
        {
            // 授予可处理该 intent 的应用读取 uri 的权限
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shareImage(Context context, Bitmap bitmap, ShareCallback callback)
    {
        callback.onError(-20007);
    }

    @Override
    public void shareVideo(Context context, Uri uri, ShareCallback callback)
    {
        if (!initPlatform(context, callback))
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29)
        {
            // 将 uri 转为 FileProvider uri
            uri = FileUtils.toFileProviderUri(context,uri,"video.mp4");
            try {
                Intent intent = new Intent();
                // 作用是跳转到分享页面
                intent.setAction(Intent.ACTION_SEND);
                // 传递文件 Uri
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // 设置分享文件的格式
                intent.setType("video/*");

                String pkgName = getPkgNameFrom();
                if (!TextUtils.isEmpty(pkgName))
                {
                    intent.setPackage(pkgName);
                }
                else
                {
                    intent = Intent.createChooser(intent, "");
                }
                grantUriPermission(context,uri, intent);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                callback.onError(mNotInstalledErrorId);
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }
         else
        {
            try
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);// 传递数据
                String pkgName = getPkgNameFrom();
                if (!TextUtils.isEmpty(pkgName))
                {
                    shareIntent.setPackage(pkgName);
                }
                else
                {
                    shareIntent = Intent.createChooser(shareIntent, "");
                }
                context.startActivity(shareIntent);
            }
            catch (ActivityNotFoundException e)
            {
                callback.onError(mNotInstalledErrorId);
                e.printStackTrace();
            }
            catch (Exception e)
            {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void shareURL(Context context, String title, String content, Uri imgUri, String link,
                         ShareCallback callback)
    {
        if (!initPlatform(context, callback))
        {
            return;
        }

        try
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);// 设置分享行为
            shareIntent.setType("text/plain");
            // The link travels as the shared text and content as EXTRA_SUBJECT.
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, content);
            String pkgName = getPkgNameFrom();
            if (!TextUtils.isEmpty(pkgName))
            {
                shareIntent.setPackage(pkgName);
            }
            else
            {
                shareIntent = Intent.createChooser(shareIntent, "");
            }

            context.startActivity(shareIntent);
        }
        catch (ActivityNotFoundException e)
        {
            callback.onError(mNotInstalledErrorId);
            e.printStackTrace();
        }
        catch (Exception e)
        {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareURL(Context context, String title, String content, Bitmap bitmap, String link,
                         ShareCallback callback)
    {
        callback.onError(-20007);
    }

    @Override
    public void onResume(Activity activity)
    {
        super.onResume(activity);

    }

    /**
     * Returns mPackageName when set; otherwise parses ShareManager's extra JSON and takes its
     * packageName value, where optString yields an empty string for a missing key. For example,
     * extra JSON {"packageName":"a.b"} gives "a.b", while null, empty or unparsable JSON leaves
     * the result empty, since the parse error is swallowed, and callers then use the chooser.
     */
    private String getPkgNameFrom()
    {
        String pkgName = "";
        if (!TextUtils.isEmpty(mPackageName))
        {
            pkgName = mPackageName;
        }
        else
        {
            String extraJSON = ShareManager.getInstance().getExtraJSON();
            try
            {
                if (!TextUtils.isEmpty(extraJSON))
                {
                    JSONObject json = new JSONObject(extraJSON);
                    pkgName = json.optString("packageName");
                }
            }
            catch (Exception e)
            {
            }
        }

        return pkgName;
    }

    /**
     * Needs no setup, because the target is resolved on each share.
     */
    @Override
    public void init(Context context)
    {
    }
}
