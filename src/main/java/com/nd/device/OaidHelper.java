/*
 * Resolves the device OAID (the standard anonymous advertising identifier) through the
 * com.bun.miitmdid library, which it reaches only by reflection, and reports the result through an
 * OAIDProxyInvoke.InvokeCallback. getOaid first answers from a static cache, then checks the app's
 * assets and meta-data to choose one of three integration paths: new, H or L. The new and H paths
 * register a dynamic proxy listener built on OaidHProxyInvoke and start a timer. If the helper is
 * not cancelled first, the timer reports a timeout on the main thread. The L path uses
 * OaidLProxyInvoke and has no timeout.
 */
package com.nd.device;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Timer;
import java.util.TimerTask;

public class OaidHelper {
    // 是否初始化了证书
    private static boolean isCertInit = false;
    /**
     * Used both as the first delay and as the repeat period of the timeout timer.
     */
    private static final int TIMEOUT_MS = 3000;
    private OaidHProxyInvoke localdCallback;
    private OAIDProxyInvoke.InvokeCallback callback;
    private Context mContext;
    private Timer timer;
    /**
     * Set by setCancel or by the failure paths. The handler and getOaidNew read it to skip timeout
     * reporting or further work.
     */
    private boolean isCancel = false;
    /**
     * Shared cache across instances. null means not resolved yet, "" means a recorded failure, and
     * any other value is a cached OAID.
     */
    private static String s_oaid;
    /**
     * The timer thread only posts an empty message here, so the timeout handling and the callback
     * run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isCancel) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                return;
            }
            // oaid 获取超时时会回调callback，此时清空内部变量，以解除对外部类的引用
            if (callback != null) {
                // Caching "" makes later getOaid calls fail at once instead of starting another
                // lookup.
                setOaidToSp("");
                callback.onFailed("getOaid time out");
            }
            if (localdCallback != null) {
                localdCallback.setInvokeCallback(null);
                localdCallback.setOaidHelper(null);
            }
            // The task is scheduled with a period, so without this cancel a message would be
            // posted every 3000 ms.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    };

    public OaidHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only assigns the static cache. getOaid reads it back on its next call.
     */
    public void setOaidToSp(String oaid) {
        s_oaid = oaid;
    }

    /**
     * Stopping the timer here means no timeout message is posted after cancellation. A message
     * that is already queued still reaches the handler and returns early.
     */
    public void setCancel(boolean cancel) {
        isCancel = cancel;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private boolean isHVersion(Context context) {
        return isAssetsFileExist(context, "zlsioh.dat");
    }

    /**
     * True when the manifest meta-data "assets_oaid_cert_file" is non-empty. getOaidNew then loads
     * the certificate through OaidHelprNew.
     */
    private boolean isNewVersion(Context context) {
        return !TextUtils.isEmpty(ConfigUtils.getMetaData(context, "assets_oaid_cert_file"));
    }

    /**
     * The checks run in order: cache, then supplierconfig.json, then the new / H / L choice. The
     * new check comes first, so an app with both the meta-data and zlsioh.dat takes the new path.
     */
    public void getOaid(final Context context, final OAIDProxyInvoke.InvokeCallback callback) {
        // 优先读取全局缓存数据
        if (s_oaid != null) {
            // For example, after a timeout has set s_oaid to "", every later call gets
            // onFailed("oaid is empty").
            if (s_oaid.length() == 0) {
                callback.onFailed("oaid is empty");
            } else {
                callback.onSuccess(s_oaid);
            }
            return;
        }
        // 未配置supplierconfig.json文件的情况下,oaid 不可用
        if (!isAssetsFileExist(context, "supplierconfig.json")) {
            Log.w("OaidHelper", "oaid does not configure supplierconfig.json in the assets folder");
            callback.onFailed("oaid does not configure supplierconfig.json in the assets folder");
            return;
        }
        boolean isIncludeNew = false; // 是否是新版本集成的包
        boolean isIncludeH = false; // 是否是H版本集成的包
        boolean isIncludeL = false; // 是否是L版本集成的包
        if (isNewVersion(context)) {
            isIncludeNew = true;
        } else if (isHVersion(context)) {
            isIncludeH = true; // assets目录中包含zlsioh.dat文件
        } else {
            isIncludeL = true;
        }
        Log.d("OaidHelper", "isIncludeNew=" + isIncludeNew + ",isIncludeH=" + isIncludeH + ",isIncludeL=" + isIncludeL);
        // The new path returns before the MdidSdkHelper class check. A missing class there is
        // reported by the catch in getOaidNew instead.
        if (isIncludeNew) { // 集成了升级版
            getOaidNew(context, callback);
            return;
        }
        // 根据 MdidSdkHelper 是否存在可以确认到库已配置并正确加载
        try {
            // A linkage Error (the class is present but cannot load) and an Exception (such as
            // ClassNotFoundException) produce different failure messages.
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (Error error) {
            Log.w("OaidHelper", "oaid library load fail");
            callback.onFailed("oaid library load fail");
            return;
        } catch (Exception e) {
            Log.w("OaidHelper", "No library configured for oaid");
            callback.onFailed("No library configured for oaid");
            return;
        }
        if (isIncludeH) {
            // 到这里可确认集成了H版本
            getOaidH(callback);
            return;
        }
        if (isIncludeL) { // 这里可确认集成了L版本
            if (!isAssetsFileExist(context, "39285EFA.dex")) {
                Log.w("OaidHelper", "oaid does not configure 39285EFA.dex in the assets folder");
                callback.onFailed("oaid does not configure 39285EFA.dex in the assets folder");
                return;
            }
            getOaidL(context, callback);
        }
    }

    /**
     * Existence is tested by opening the asset. An IOException counts as absent, and an opened
     * stream is always closed in finally.
     */
    private boolean isAssetsFileExist(Context context, String fileName) {
        InputStream inputStream = null;
        AssetManager assetManager = context.getAssets();
        try {
            inputStream = assetManager.open(fileName);
            if (inputStream != null) {
                return true;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 初始化OAID
     *
     * @param context  context
     * @param callback callback
     */
    private void getOaidNew(final Context context, final OAIDProxyInvoke.InvokeCallback callback) {
        // this.callback must be assigned before initCert and init, because their catch blocks
        // report through this field.
        try {
            this.callback = callback;
            String certPem = OaidHelprNew.loadPemFromAssetFile(context);
            // 初始化证书
            initCert(context, certPem);
            // initCert sets isCancel only after it has already called onFailed, so returning here
            // avoids a second report.
            if (isCancel) {
                return;
            }

            localdCallback = new OaidHProxyInvoke(OaidHelper.this, callback);
            Class type =
                    Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Object listener = Proxy.newProxyInstance(
                    type.getClassLoader(), new Class[]{type}, localdCallback);
            int result = init(mContext, type, listener);
            // These codes are only logged. Execution goes on and the timer is still started, so a
            // code that never leads to a listener result ends in the timeout path.
            if (result == 1008612) {
                Log.w("OaidHelper", "ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT 不支持的设备");
            } else if (result == 1008613) {
                Log.w("OaidHelper", "ErrorCode.INIT_ERROR_LOAD_CONFIGFILE 加载配置文件出错");
            } else if (result == 1008611) {
                Log.w("OaidHelper", "ErrorCode.INIT_ERROR_MANUFACTURER_NOSUPPORT 不支持的设备厂商");
            } else if (result == 1008614) {
                Log.w("OaidHelper", "ErrorCode.INIT_ERROR_RESULT_DELAY 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (result == 1008615) {
                Log.w("OaidHelper", "ErrorCode.INIT_HELPER_CALL_ERROR 反射调用出错");
            } else if (result == 1008616) {
                Log.w("OaidHelper", "ErrorCode.INIT_ERROR_CERT_ERROR 反射调用出错");
            }
            // The first tick comes 3000 ms after scheduling. If the helper is not cancelled before
            // then, the handler reports the timeout and cancels the timer.
            timer = new Timer();
            TimerTask localTimerTask = new TimerTask() {
                public void run() {
                    handler.obtainMessage().sendToTarget();
                }
            };
            timer.schedule(localTimerTask, TIMEOUT_MS, TIMEOUT_MS);
        } catch (Exception e) {
            callback.onFailed("getOaid com.bun.miitmdid.interfaces.MdidSdkHelper is unfound!");
            // Prevents any timeout handling for this attempt after the failure has been reported.
            isCancel = true;
        }
    }

    /**
     * 初始化OAID
     *
     * @param callback callback
     */
    private void getOaidH(final OAIDProxyInvoke.InvokeCallback callback) {
        // Same flow as getOaidNew but without certificate setup, and without the 1008616 log
        // branch.
        try {
            this.callback = callback;
            localdCallback = new OaidHProxyInvoke(OaidHelper.this, callback);
            Class type =
                    Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Object listener = Proxy.newProxyInstance(
                    type.getClassLoader(), new Class[]{type}, localdCallback);
            int result = init(mContext, type, listener);
            if (result == 1008612) {
                Log.w("OaidHelper", "ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT 不支持的设备");
            } else if (result == 1008613) {
                Log.w("OaidHelper", "ErrorCode.INIT_ERROR_LOAD_CONFIGFILE 加载配置文件出错");
            } else if (result == 1008611) {
                Log.w("OaidHelper", "ErrorCode.INIT_ERROR_MANUFACTURER_NOSUPPORT 不支持的设备厂商");
            } else if (result == 1008614) {
                Log.w("OaidHelper", "ErrorCode.INIT_ERROR_RESULT_DELAY 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (result == 1008615) {
                Log.w("OaidHelper", "ErrorCode.INIT_HELPER_CALL_ERROR 反射调用出错");
            }
            timer = new Timer();
            TimerTask localTimerTask = new TimerTask() {
                public void run() {
                    handler.obtainMessage().sendToTarget();
                }
            };
            timer.schedule(localTimerTask, TIMEOUT_MS, TIMEOUT_MS);
        } catch (Exception e) {
            callback.onFailed("getOaid com.bun.miitmdid.interfaces.MdidSdkHelper is unfound!");
            isCancel = true;
        }
    }

    /**
     * Calls the static MdidSdkHelper.InitSdk(Context, boolean, listener) with true and the proxy
     * listener. On any reflection failure it reports through this.callback, marks the helper
     * cancelled and returns -1, which matches none of the logged codes. It passes mContext from
     * the constructor, not the context given to getOaid.
     */
    private int init(Context context, Class listenerClazz, Object listener) {
        try {
            Class helperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method method =
                    helperClass.getDeclaredMethod("InitSdk", Context.class, boolean.class, listenerClazz);
            method.setAccessible(true);
            return (int) method.invoke(null, context, true, listener);
        } catch (Exception e) {
            callback.onFailed("getOaid init com.bun.miitmdid.core.MdidSdkHelper is unfound!");
            this.isCancel = true;
        }
        return -1;
    }

    /**
     * Calls the static MdidSdkHelper.InitCert(Context, String) with the PEM text. Both Errors and
     * Exceptions are reported through this.callback and set isCancel, which getOaidNew checks
     * next.
     */
    private void initCert(Context context, String pem) {
        // 只需要执行一次
        if (isCertInit) {
            return;
        }
        try {
            Class helperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method method =
                    helperClass.getDeclaredMethod("InitCert", Context.class, String.class);
            method.setAccessible(true);
            // 记录证书是否初始化成功
            isCertInit = (boolean) method.invoke(null, context, pem);
        } catch (Error ex) {
            callback.onFailed(ex.getMessage());
            this.isCancel = true;
        } catch (Exception e) {
            callback.onFailed(e.getMessage());
            this.isCancel = true;
        }
    }

    /**
     * Uses the older API. JLibrary.InitEntry is invoked first, and then an MdidSdk instance gets
     * InitSdk with a proxy of com.bun.supplier.IIdentifierListener. No timer is started, so the
     * result depends only on OaidLProxyInvoke. Every failure branch here caches "" before calling
     * onFailed.
     */
    private void getOaidL(final Context context, final OAIDProxyInvoke.InvokeCallback callback) {
        try {
            Class JLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (JLibraryClass == null) {
                setOaidToSp("");
                callback.onFailed("com.bun.miitmdid.core.JLibrary is unfound!");
                return;
            }
            Method InitEntry = JLibraryClass.getDeclaredMethod("InitEntry", Context.class);
            if (InitEntry == null) {
                setOaidToSp("");
                callback.onFailed("com.bun.miitmdid.core.JLibrary.InitEntry() is unfound!");
                return;
            }
            InitEntry.setAccessible(true);
            InitEntry.invoke(null, context);
            Class MdidSdkClass = Class.forName("com.bun.miitmdid.core.MdidSdk");
            Class IIdentifierListenerClass = Class.forName("com.bun.supplier.IIdentifierListener");
            if (MdidSdkClass == null || IIdentifierListenerClass == null) {
                Log.e("getOaidL", "com.bun.miitmdid.core.MdidSdk is unfound!");
                setOaidToSp("");
                callback.onFailed("com.bun.miitmdid.core.MdidSdk is unfound!");
                return;
            }
            OaidLProxyInvoke logicOaidCallback = new OaidLProxyInvoke(OaidHelper.this, callback);
            Object arg = Proxy.newProxyInstance(IIdentifierListenerClass.getClassLoader(),
                    new Class[]{IIdentifierListenerClass}, logicOaidCallback);
            Method InitSdk =
                    MdidSdkClass.getDeclaredMethod("InitSdk", Context.class, IIdentifierListenerClass);
            if (InitSdk != null) {
                InitSdk.setAccessible(true);
                // newInstance needs an accessible no-argument constructor on MdidSdk. If it fails,
                // the Throwable catch below handles it.
                Object MdidSdkInstance = MdidSdkClass.newInstance();
                InitSdk.invoke(MdidSdkInstance, context, arg);
            } else {
                Log.w("getOaidL", "InitSdk is unfound!");
                setOaidToSp("");
                callback.onFailed("InitSdk is unfound!");
            }
        } catch (Throwable e) {
            Log.e("getOaidL", "init oaid err:" + e.getMessage());
            setOaidToSp("");
            callback.onFailed("init oaid err:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
