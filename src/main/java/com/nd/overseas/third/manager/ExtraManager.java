/*
 * Builds a list of extra-action handlers from configured class names and hands intents and
 * activity results to them. init must run first, which ThirdManager.init does. Until it fills the
 * list, handleExtra answers -1 at once and activity results are dropped. handleExtra stops at the
 * first handler that claims the intent, while dispatchActivityResult reaches every handler in list
 * order.
 */
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.third.extra.ExtraCallback;
import com.nd.overseas.third.extra.IExtraAction;
import com.nd.overseas.third.mode.ExtraConfig;

import java.util.ArrayList;
import java.util.List;

public class ExtraManager {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ExtraManager instance;

    private List<IExtraAction> extraActions;

    private ExtraManager() {

    }

    public static ExtraManager getInstance() {
        if (instance == null) {
            synchronized (ExtraManager.class) {
                if (instance == null) {
                    instance = new ExtraManager();
                }
            }
        }
        return instance;
    }

    protected void init(List<ExtraConfig> extraConfigs) {
        if (extraConfigs == null || extraConfigs.isEmpty()) {
            return;
        }

        // Only a non-empty list blocks re-initialising; if every class failed to load, the list is
        // empty and a later call tries again.
        if (extraActions != null && !extraActions.isEmpty()) {
            return;
        }

        extraActions = new ArrayList<IExtraAction>();

        for (ExtraConfig extraConfig : extraConfigs) {
            if (extraConfig != null) {
                IExtraAction action = createExtraAction(extraConfig.getClassName());
                if (action != null) {
                    extraActions.add(action);
                }
            }
        }
    }


    private IExtraAction createExtraAction(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            Class<?> c = Class.forName(className);
            // Each class needs a public no-argument constructor; a missing class, failed cast or
            // constructor error is logged and yields null, so that entry is skipped.
            return (IExtraAction) c.newInstance();
        } catch (Exception e) {
            Log.e("ThirdExtraManager", "exception:" + e.getMessage());
        }
        return null;
    }


    /**
     * 依次交给各个处理者，首个返回true的处理者结束分发；无人处理时回调-1
     */
    public void handleExtra(Activity activity, Intent intent, ExtraCallback callback){

        if (extraActions == null || extraActions.isEmpty()) {
            // callback is used without a null check, so it must be non-null.
            callback.onResult(-1, null);
            return;
        }

        for (IExtraAction action : extraActions) {
            boolean result = action.extraAction(activity, intent, callback);
            if (result) {
                return;
            }
        }
        callback.onResult(-1, null);
    }


    protected void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (extraActions == null || extraActions.isEmpty()) {
            return;
        }

        for (IExtraAction action : extraActions) {
            action.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


}
