/*
 * Supplies a device-fingerprint token from the Tongdun FMAgent SDK through the union component
 * message interface. A getTDDeviceToken request runs on a worker thread and waits on a shared lock
 * while another request is in progress. It then either returns the cached token or initialises
 * FMAgent, whose onEvent callback stores the token and clears the in-progress flag. That callback
 * also wakes one waiting request, delivers the token on the UI thread and logs an init event
 * through ComponentManager. Later callers therefore reuse the first token instead of initialising
 * again.
 */
package com.nd.union.component.tddevice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;

import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.util.LogUtils;

import org.json.JSONObject;

public class TDDeviceComponent implements IComponent {

    private static final int PERMISSIONS_REQUEST = 0x81;
    /**
     * Written by the FMAgent callback and read by later requests as the cache; empty means no
     * token has arrived yet.
     */
    private String mTdDeviceToken;
    /**
     * True from the moment a request claims the lock until a cache hit or FMAgent's onEvent clears
     * it.
     */
    private boolean isGetTdTokenIng = false;
    private Object getTokenLock = new Object();

    @Override
    public <T> boolean sendMessage(Context context, String messageType, Bundle params, UnionCallback<T> callback) {
        // messageType must not be null here, because switching on a null String throws a
        // NullPointerException.
        switch (messageType) {
            case "onCreate":
                onCreate(context);
                break;
            case "onRequestPermissionResult":
                onRequestPermissionsResult(context, params);
                break;
            case "getTDDeviceToken":
                // The caller's callback is cast unchecked to deliver a String token.
                getTDDeviceToken(context, (UnionCallback<String>) callback);
                break;
        }
        return false;
    }

    private void initSDK(final Context context, final UnionCallback<String> callback) {
        LogUtils.d("TDDeviceComponent initWithCallback");
        // Reached only when no token is cached; the token arrives later in onEvent, not as a
        // result of this call.
        FMAgent.init(context, new FMAgent.Builder()
                .production(true)
                .domain("https://usfp.tongdun.net")
                .callback(new FMCallback() {
                    @Override
                    public void onEvent(final String tokenId) {
                        LogUtils.d("TDDeviceComponent TDDeviceComponent initSDK success");
                        // The token is stored before the flag is cleared, so a request woken by
                        // the notify finds it and takes the cache path.
                        mTdDeviceToken = tokenId;

                        // wake up callers waiting in getTDDeviceToken
                        synchronized (getTokenLock) {
                            isGetTdTokenIng = false;
                            getTokenLock.notify();
                        }

                        // The callback is posted to the UI thread because onEvent's thread is not
                        // controlled here.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.callback(0, tokenId);
                                }

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("deviceToken", tokenId);
                                } catch (Exception ex) {
                                }
                                // Logs that the fingerprint was initialised, with the token
                                // wrapped in a JSON "deviceToken" field.
                                uploadLog(context, "TDDevice", "Init", "初始化设备指纹", jsonObject.toString());
                            }
                        });

                    }
                }).build());
    }

    private void onRequestPermissionsResult(Context context, Bundle params) {
    }

    private void onCreate(final Context context) {
    }

    private void getTDDeviceToken(final Context context, final UnionCallback<String> callback) {
        // Runs on a worker thread because the wait below can block until another request's FMAgent
        // initialisation completes.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("TDDeviceComponent getTDDeviceToken");
                // another request is in progress; wait for it to finish
                synchronized (getTokenLock) {
                    // The loop re-checks the flag after every wakeup, so a request proceeds only
                    // once no other request holds it.
                    while (isGetTdTokenIng) {
                        try {
                            LogUtils.d("TDDeviceComponent wait");
                            getTokenLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.d("TDDeviceComponent continue...");
                    // Claims the flag while still holding the lock, so only one request at a time
                    // reaches the cache check.
                    isGetTdTokenIng = true;
                }
                if (!TextUtils.isEmpty(mTdDeviceToken)) {
                    LogUtils.d("TDDeviceComponent cache success...");
                    // On a cache hit the flag is released at once and one waiter is woken, so
                    // queued requests each return the same cached token in turn.
                    synchronized (getTokenLock) {
                        isGetTdTokenIng = false;
                        getTokenLock.notify();
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(0, mTdDeviceToken);
                            }
                        }
                    });
                } else {
                    // On a miss the flag stays true until onEvent clears it, holding later
                    // requests until the token exists.
                    initSDK(context, callback);
                }
            }
        });
    }

    /**
     * Packs the event fields into a Bundle and forwards them as an onLogEvent message to whichever
     * component ComponentManager routes it to.
     */
    private void uploadLog(Context context, String category, String eventCode, String eventName, String extra) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("eventCode", eventCode);
        bundle.putString("eventName", eventName);
        bundle.putString("extra", extra);
        ComponentManager.getInstance().sendComponentMessage(context, "onLogEvent", bundle);
    }

}
