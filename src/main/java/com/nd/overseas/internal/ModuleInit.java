package com.nd.overseas.internal;

import android.content.Context;

import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.third.manager.ThirdManager;

/**
 * Starts the SDK's modules with the app's options: the resource ids, in the app's theme, and the
 * third-party sign-in, share and extra handlers.
 */
public class ModuleInit {

    private static ModuleInit instance;

    private NdAppInfo options;

    public static synchronized ModuleInit getInstance() {
        if (instance == null) {
            instance = new ModuleInit();
        }
        return instance;
    }

    void init(Context appContext, NdAppInfo options) {
        this.options = options;
        Res.init(appContext);
        ThemeRes.init(appContext, options.getTheme());
        ThirdManager.init(appContext);
    }

    /**
     * Null before the SDK is initialised.
     */
    public NdAppInfo getOptions() {
        return options;
    }
}
