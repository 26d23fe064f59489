package com.nd.browser.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nd.browser.def.BridgeWebViewFactory;
import com.nd.browser.logic.LogicHandler;
import com.nd.browser.manager.DialogManager;
import com.nd.browser.manager.OnDialogBackListener;
import com.nd.browser.mvp.view.BaseDialog;
import com.nd.browser.mvp.view.BrowserDialog;
import com.nd.browser.r.Res;
import com.nd.browser.sdk.BwCallback;
import com.nd.browser.sdk.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * What NDBrowser does: shows the browser dialog through DialogManager, keeps the host's callback
 * and its own JS handlers, and hands activity results to the dialog on top.
 */
public class NDBrowserCore {
    private static final String TAG = "NDBrowserCore";
    private static final String TBS_ENGINE_CLS = "com.nd.browser.tbs.TbsEngine";
    private static NDBrowserCore instance;

    private final Map<String, LogicHandler> allLogic = new HashMap<String, LogicHandler>();
    private BwCallback callback;
    private String launchUrl;

    public static synchronized NDBrowserCore getInstance() {
        if (instance == null) {
            instance = new NDBrowserCore();
        }
        return instance;
    }

    public void init(Context context) {
        Res.init(context);
        BridgeWebViewFactory.init(context);
    }

    public void launch(Context context, String url) {
        launch(context, url, null, null);
    }

    /**
     * The context must be an Activity. onClose is called when the last browser dialog has closed,
     * through the close icon, Back, closePage or close().
     */
    public void launch(Context context, String url, Config config, final BwCallback callback) {
        this.callback = callback;
        this.launchUrl = url;
        DialogManager.setOnDialogBackListener(new OnDialogBackListener() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
        BaseDialog dialog = DialogManager.showDialog(BrowserDialog.class, (Activity) context,
                new Class[]{String.class, Config.class}, new Object[]{url, config});
        if (dialog != null && callback != null) {
            callback.onLaunch();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BaseDialog current = DialogManager.getCurrent();
        if (current != null) {
            current.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void registerLogic(String methodName, LogicHandler logicHandler) {
        allLogic.put(methodName, logicHandler);
    }

    public Map<String, LogicHandler> getAllLogic() {
        return allLogic;
    }

    /**
     * The address the app last launched the browser with; pages of its origin alone get the
     * token, the device id and the native handles.
     */
    public String getLaunchUrl() {
        return launchUrl;
    }

    public BwCallback getCallback() {
        return callback;
    }

    public void close() {
        DialogManager.clear();
    }

    /**
     * Asks the optional TBS engine, when it is there; null without it.
     */
    public String getX5CrashInfo(Context context) {
        try {
            return (String) Class.forName(TBS_ENGINE_CLS).getMethod("getX5CrashInfo", Context.class)
                    .invoke(null, context);
        } catch (Exception e) {
            Log.d(TAG, "getX5CrashInfo:" + e);
            return null;
        }
    }
}
