package com.nd.tool.share.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.model.Share;

import java.util.EnumMap;
import java.util.Map;

/**
 * Creates each platform once, by its class name, passes the activity lifecycle on to them, and
 * holds the extra JSON of the share in progress.
 */
public class ShareManager {
    private static ShareManager instance;
    private final Map<Share, IShare> platforms = new EnumMap<>(Share.class);
    private String extraJSON;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public String getExtraJSON() {
        return extraJSON;
    }

    public void setExtraJSON(String extraJSON) {
        this.extraJSON = extraJSON;
    }

    /**
     * The platform's instance, created and initialised on first use; null when its class is not
     * in the build.
     */
    public synchronized IShare getPlatform(Context context, Share share) {
        if (share == null) {
            return null;
        }
        IShare platform = platforms.get(share);
        if (platform == null) {
            try {
                platform = (IShare) Class.forName(share.getClassName()).getConstructor().newInstance();
                platform.init(context);
                platforms.put(share, platform);
            } catch (Exception e) {
                e.printStackTrace();
                platform = null;
            }
        }
        return platform;
    }

    public void init(Activity activity) {
        for (Share share : Share.values()) {
            getPlatform(activity, share);
        }
    }

    /**
     * Passes one lifecycle call (onStart, onStop, onPause, onResume, onActivityResult) to every
     * platform.
     */
    public synchronized void dispatch(String event, Activity activity, int requestCode, int resultCode, Intent data) {
        for (IShare platform : platforms.values()) {
            if (!(platform instanceof BaseCycle)) {
                continue;
            }
            BaseCycle cycle = (BaseCycle) platform;
            switch (event) {
                case "onStart":
                    cycle.onStart(activity);
                    break;
                case "onStop":
                    cycle.onStop(activity);
                    break;
                case "onPause":
                    cycle.onPause(activity);
                    break;
                case "onResume":
                    cycle.onResume(activity);
                    break;
                default:
                    cycle.onActivityResult(activity, requestCode, resultCode, data);
                    break;
            }
        }
    }
}
