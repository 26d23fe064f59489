/*
 * Starts an optional device SDK through reflection, so this library compiles and runs without it.
 * It builds that SDK's Config object by calling its setters with values from ConstantParam and the
 * given AnalyConfig. It then calls the static init, passing a dynamic proxy of the SDK's callback
 * interface that forwards results to an InitResultListener. A true return means only that init was
 * invoked; the actual result arrives later through onResult.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.sdk.config.AnalyConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 设备SDK初始化类，通过反射调用
 */

public class DeviceSdkInitializer {
    /**
     * ConstantParam's app id, channel, ad channel and device type must already be set, because
     * they are read here.
     */
    public static boolean initDeviceSdk(Context activity, AnalyConfig config, InitResultListener resultListener) {
        try {
            Class<?> deviceSdkClass = Class.forName("com.nd.device.sdk.NDSCSDevice");
            Class<?> configClass = Class.forName("com.nd.device.sdk.Config");
            Class<?> initCallbackClass = Class.forName("com.nd.device.sdk.InitCallback");
            // Requires an accessible no-argument constructor on the Config class.
            Object configObj = configClass.newInstance();
            // (String)
            Method appId = configClass.getDeclaredMethod("setAppId", String.class);
            appId.setAccessible(true);
            appId.invoke(configObj,  ConstantParam.app_id);
            // (String)
            Method sdkVersion = configClass.getDeclaredMethod("setSdkVersion", String.class);
            sdkVersion.setAccessible(true);
            sdkVersion.invoke(configObj,  "2.3.8");
            // (String)
            Method channel = configClass.getDeclaredMethod("setChannel", String.class);
            channel.setAccessible(true);
            channel.invoke(configObj,  ConstantParam.channel);
            // (String)
            Method adChannel = configClass.getDeclaredMethod("setAdChannel", String.class);
            adChannel.setAccessible(true);
            adChannel.invoke(configObj,  ConstantParam.adChannel);
            // (String)
            Method deviceType = configClass.getDeclaredMethod("setDeviceType", String.class);
            deviceType.setAccessible(true);
            deviceType.invoke(configObj,  ConstantParam.device_type);
            // (String)
            Method extra = configClass.getDeclaredMethod("setExtra", String.class);
            extra.setAccessible(true);
            // The device SDK always gets an empty JSON extra, not the extra from AnalyConfig.
            extra.invoke(configObj,  "{}");
            // (String)
            Method externalSdkVersion = configClass.getDeclaredMethod("setExternalSdkVersion", String.class);
            externalSdkVersion.setAccessible(true);
            externalSdkVersion.invoke(configObj, config.getExternalSdkVersion());

            Method sdkSessionId = configClass.getDeclaredMethod("setExternalSdkSessionId", String.class);
            sdkSessionId.setAccessible(true);
            sdkSessionId.invoke(configObj, config.getExternalSdkSessionId());

            // The exact parameter types must match the SDK's signature, or NoSuchMethodException
            // sends control to the catch and false is returned.
            Method init = deviceSdkClass.getDeclaredMethod("init", Context.class, configClass, initCallbackClass);
            Object initCallbackObj = Proxy.newProxyInstance(initCallbackClass.getClassLoader(), new Class[] {initCallbackClass}, new InitCallbackProxy(resultListener));
            init.setAccessible(true);
            // 初始化
            init.invoke(null, activity, configObj, initCallbackObj);
            return true;
        } catch (Exception e) {
            // Every failure, including a missing SDK class, is only logged at debug level.
            Logger2.debug(activity, "NdAnalytics", e.getMessage());
            return false;
        }
    }

    /** InitCallback 监听回调 **/
    public static class InitCallbackProxy implements InvocationHandler {
        private InitResultListener listener;

        InitCallbackProxy(InitResultListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only onResult, matched case-insensitively, is forwarded; every other proxied method,
            // including Object methods, returns null.
            if (method.getName().equalsIgnoreCase("onResult")) {
                // With two or more arguments the second is forwarded as the result string,
                // otherwise the first; a non-String argument throws ClassCastException.
                if (method.getParameterTypes().length > 1) {
                    listener.onResult((String) args[1]);
                } else {
                    listener.onResult((String) args[0]);
                }
            }
            return null;
        }
    }
}
