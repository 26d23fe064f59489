/*
 * Keeps one share handler per share target and routes text, link and image shares plus Activity
 * lifecycle events to them. init reads each settings entry, instantiates the configured class by
 * name, calls its init and stores it under the Share value. Share requests look up that value and
 * report error -10003 when no handler is stored. Unlike the login manager, the map is keyed by the
 * Share value itself, so callers need no instance handed out earlier. Broadcasts follow HashMap
 * order and do nothing before a successful init.
 */
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.third.mode.ShareSettings;
import com.nd.overseas.third.share.IThirdShare;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.third.share.entity.ShareConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ThirdShareManager {

    private static ThirdShareManager instance;

    /**
     * Null until init runs with settings; holds at most one handler per Share value.
     */
    private Map<Share, IThirdShare> shareHandlers;

    private ThirdShareManager() {

    }

    /**
     * The whole method is synchronized, so the inner lock and second null check always run while
     * already holding the lock.
     */
    protected static synchronized ThirdShareManager getInstance() {
        if (instance == null) {
            synchronized (ThirdShareManager.class) {
                if (instance == null) {
                    instance = new ThirdShareManager();
                }
            }
        }
        return instance;
    }

    protected void notifyResume(Activity activity) {
        if (shareHandlers == null || shareHandlers.isEmpty()) {
            return;
        }
        Set<Share> shares = shareHandlers.keySet();
        for (Share share : shares) {
            IThirdShare handler = shareHandlers.get(share);
            if (handler != null) {
                handler.onResume(activity);
            }
        }
    }

    protected void notifyStart(Activity activity) {
        if (shareHandlers == null || shareHandlers.isEmpty()) {
            return;
        }
        Set<Share> shares = shareHandlers.keySet();
        for (Share share : shares) {
            IThirdShare handler = shareHandlers.get(share);
            if (handler != null) {
                handler.onStart(activity);
            }
        }
    }

    protected void notifyStop(Activity activity) {
        if (shareHandlers == null || shareHandlers.isEmpty()) {
            return;
        }
        Set<Share> shares = shareHandlers.keySet();
        for (Share share : shares) {
            IThirdShare handler = shareHandlers.get(share);
            if (handler != null) {
                handler.onStop(activity);
            }
        }
    }


    protected void init(Context context, List<ShareSettings> shareSettingses) {
        if (shareSettingses == null || shareSettingses.isEmpty()) {
            return;
        }
        // A non-empty map means init already succeeded; an empty map, left by a pass where nothing
        // loaded, lets a later call retry.
        if (shareHandlers != null && !shareHandlers.isEmpty()) {
            return;
        }

        shareHandlers = new HashMap<Share, IThirdShare>();

        for (ShareSettings shareSettings : shareSettingses) {
            if (shareSettings == null) {
                continue;
            }
            int shareCode = shareSettings.getShare();
            // Whatever getShare returns, null included, becomes the map key; HashMap accepts one
            // null key.
            Share share = Share.getShare(shareCode);


            String className = shareSettings.getClassName();
            // The ShareConfig only carries the class name into createShare and is not stored.
            ShareConfig config = new ShareConfig();
            config.setShare(share);
            config.setClassName(className);

            IThirdShare thirdShare = createShare(config);
            if (thirdShare != null) {
                thirdShare.init(context);

                // Two entries with the same Share replace each other: the later handler is kept,
                // though the earlier one has already run init.
                shareHandlers.put(share, thirdShare);
            }
        }
    }

    private IThirdShare createShare(ShareConfig shareConfig) {
        if (shareConfig == null || TextUtils.isEmpty(shareConfig.getClassName())) {
            return null;
        }

        try {
            Class<?> c = Class.forName(shareConfig.getClassName());
            // Requires a public no-argument constructor; load, cast or construction failures are
            // logged and return null, which skips the entry.
            return (IThirdShare) c.newInstance();
        } catch (Exception e) {
            Log.e("ThirdShareManager", "exception:" + e.getMessage());
        }
        return null;
    }


    protected IThirdShare getShareHandler(Share share) {
        if (shareHandlers == null || shareHandlers.isEmpty() || !shareHandlers.containsKey(share)) {
            return null;
        }
        return shareHandlers.get(share);
    }





    protected void shareText(Activity activity, Share share, String text, ThirdShareCallback callback) {
        IThirdShare handler = getShareHandler(share);
        if (handler == null) {
            if (callback != null) {
                // -10003 means no handler is stored for this Share; if callback is null, the
                // request ends with no notice.
                callback.onError(-10003, null, null);
            }
            return;
        }

        handler.shareText(activity, text, callback);
    }

    protected void shareUrl(Activity activity, Share share, String title, String description, Uri imageURI, String URL, ThirdShareCallback callback) {
        IThirdShare handler = getShareHandler(share);
        if (handler == null) {
            if (callback != null) {
                callback.onError(-10003, null, null);
            }
            return;
        }

        // Title, description, thumbnail and link go to the handler unchecked, and the handler
        // decides how to use them.
        handler.shareURL(activity, title, description, imageURI, URL, callback);
    }

    protected void shareImage(Activity activity, Share share, Uri imageURI, ThirdShareCallback callback) {
        IThirdShare handler = getShareHandler(share);
        if (handler == null) {
            if (callback != null) {
                callback.onError(-10003, null, null);
            }
            return;
        }

        handler.shareImage(activity, imageURI, callback);
    }

    protected void notifyActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {


        if (shareHandlers == null || shareHandlers.isEmpty()) {
            return;
        }
        Set<Share> shares = shareHandlers.keySet();
        for (Share share : shares) {
            IThirdShare handler = shareHandlers.get(share);
            if (handler != null) {
                // Every handler receives every result; none can stop delivery to the rest.
                handler.onActivityResult(activity, requestCode, resultCode, data);


            }
        }
    }

    protected void notifyPause(Activity activity) {
        if (shareHandlers == null || shareHandlers.isEmpty()) {
            return;
        }
        Set<Share> shares = shareHandlers.keySet();
        for (Share share : shares) {
            IThirdShare handler = shareHandlers.get(share);
            if (handler != null) {
                // Like the other lifecycle forwards, pause reaches every stored handler.
                handler.onPause(activity);
            }

        }
    }
}
