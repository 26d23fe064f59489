/*
 * Application subclass that logs each process-level callback and forwards it to the union SDK
 * after the superclass has run. attachBaseContext runs before onCreate and hands the SDK the raw
 * base context, so onAppAttachBaseContext is the SDK's earliest hook, ahead of onAppCreate.
 */
package com.game.ndsupersdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nd.union.UnionGameSDK;

public class NDSApplication extends Application {

    @Override
    public void onCreate() {
        Log.d("NDSuperSDK_Wrapper_LOG", "appOnCreate");
        super.onCreate();
        UnionGameSDK.onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        Log.d("NDSuperSDK_Wrapper_LOG", "appOnTerminate");
        super.onTerminate();
        UnionGameSDK.onAppTerminate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d("NDSuperSDK_Wrapper_LOG", "appAttachBaseContext");
        super.attachBaseContext(base);
        UnionGameSDK.onAppAttachBaseContext(base);
    }

    @Override
    public void onLowMemory() {
        Log.d("NDSuperSDK_Wrapper_LOG", "onLowMemory");
        super.onLowMemory();
        UnionGameSDK.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("NDSuperSDK_Wrapper_LOG", "onTrimMemory");
        super.onTrimMemory(level);
        UnionGameSDK.onTrimMemory(level);
    }
}
