/*
 * Derives device identifiers and a third-party device token. getUnionDeviceId resolves one ID by
 * trying, in order, the in-memory cache, a local file, the IMEI, the OAID, and finally the Android
 * ID or a generated UUID. Each fresh source is MD5-hashed in lower case and written back to the
 * local file. The result is delivered only through the callback, because the OAID step is
 * asynchronous. getNEDeviceToken drives an optional library purely through reflection and relays
 * its token through a dynamic proxy.
 */
package com.nd.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nd.device.io.FileUtils;
import com.nd.device.sp.SPSecuredUtils;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;

public class NdDeviceUtils {

    public static String TAG = "NdDeviceUtils";

    /**
     * 获取 oaid，低于 Android 7.0 时直接回调失败
     */
    public static void getOaid(final Context context, final OAIDProxyInvoke.InvokeCallback callback) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            callback.onFailed("Build.VERSION.SDK_INT is not suppert!");
            return;
        }

        OaidHelper helper = new OaidHelper(context);
        helper.getOaid(context, callback);

    }

    /**
     * A stored ID equal to either constant is treated as unusable and recomputed in
     * getUnionDeviceId.
     */
    private static final String ZERO_MD5_1 = "1e4a1b03d1b6cd8a174a826f76e009f4";
    private static final String ZERO_MD5_2 = "9f89c84a559f573636a47ff8daed0d33";

    /**
     * True only for a non-empty value whose characters, once dashes are removed, are all '0':
     * "0000-0000" gives true, "" gives false, and "-" gives true because it strips to an empty
     * string and the loop never runs.
     */
    private static boolean isZeroStrForOaid(String oaid){
        if(TextUtils.isEmpty(oaid)){
            return false;
        }
        String toClean = oaid.replace("-","");
        int length = toClean.length();
        for(int i=0;i<length;i++){
            if(toClean.charAt(i) != '0'){
                return false;
            }
        }

        return true;
    }


    /**
     * Cached after the first lookup, including "" when the lookup throws, so a failed read is not
     * retried; a null result leaves the field null and the next call reads again.
     */
    static String androidId = null;

    public static String getAndroidId(Context ctx){
        synchronized (NdDeviceUtils.class){
            if(androidId == null){
                try{
                    androidId = android.provider.Settings.System.getString(ctx.getContentResolver(),"android_id");
                }catch (Exception ex){
                    androidId = "";
                }
            }
        }
        return androidId;
    }

    /**
     * Checks a secured preference first, then the file nd_tool/device_id on external storage. Only
     * if both are empty does it generate a random UUID and write it to both places. A value found
     * in the file is returned without being copied into the preference.
     */
    private static String createUniqueId(Context context) {
        String uniqueId = SPSecuredUtils.getString(context, "deviceInfo", "unique_id", null, true);

        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }

        File deviceIdFile = FileUtils.getFile(Environment.getExternalStorageDirectory(), "/nd_tool/device_id");

        if (deviceIdFile.exists()) {
            // 文件存在，读取
           uniqueId = FileUtils.readFile(deviceIdFile);
        }

        if (TextUtils.isEmpty(uniqueId)) {
            //创建uniqueId
            uniqueId = UUID.randomUUID().toString();
            FileUtils.writeFile(deviceIdFile, uniqueId);
            SPSecuredUtils.putString(context, "deviceInfo", "unique_id", uniqueId);
        }

        return  uniqueId;
    }


    /**
     * Uses the Android ID as it is unless it is empty, "unknown" or one of two fixed values; in
     * that case it combines build properties with the ID from createUniqueId.
     */
    public static String getAndroidIdOrUuid(Context context){
        String androidId = getAndroidId(context);
        String uuid;


        if(TextUtils.isEmpty(androidId) || TextUtils.equals("unknown", androidId) || TextUtils.equals("9774d56d682e549c", androidId) || TextUtils.equals("0000000000000000", androidId)) {
            androidId = createUniqueId(context);
            // hashCode() % 10 can be negative, so the digits vary in length: if BOARD gives 7 and
            // BRAND gives -2, the string starts "357-2".
            String build = "35" +
                        Build.BOARD.hashCode()%10 +
                        Build.BRAND.hashCode()%10 +
                        Build.CPU_ABI.hashCode()%10 +
                        Build.DEVICE.hashCode()%10 +
                        Build.DISPLAY.hashCode()%10 +
                        Build.HOST.hashCode()%10 +
                        Build.ID.hashCode()%10 +
                        Build.MANUFACTURER.hashCode()%10 +
                        Build.MODEL.hashCode()%10 +
                        Build.PRODUCT.hashCode()%10 +
                        Build.TAGS.hashCode()%10 +
                        Build.TYPE.hashCode()%10 +
                        Build.USER.hashCode()%10 ;

            // Both hashes are ints widened to long, so each half of the UUID carries only 32 bits
            // of variation, sign-extended.
            uuid = new UUID(build.hashCode(), androidId.hashCode()).toString();

            Log.d(TAG, "NdDeviceUtils getUnionDeviceId from UUID");
        }else{

            uuid = androidId;
            Log.d(TAG, "NdDeviceUtils getUnionDeviceId from androidId");
        }
        return uuid;
    }

    /**
     * Set before any callback fires, so later calls in the same process return it at once.
     */
    private static String unionDeviceId;

    /**
     * On the cache, file and IMEI paths the callback runs synchronously before this method
     * returns. Only the OAID path defers it to the helper's callback.
     */
    public static void getUnionDeviceId(final Context context, final DeviceCallback deviceCallback){

        Log.d(TAG, "NdDeviceUtils getUnionDeviceId");

        if(!TextUtils.isEmpty(unionDeviceId)){
            Log.d(TAG, "NdDeviceUtils getUnionDeviceId from cache");
            deviceCallback.onResult(unionDeviceId);
            return;
        }

        String localId = LocalFileManager.readLocalFile(context);

        // A stored ID that is empty or matches either constant is discarded and rebuilt from a
        // live source.
        if(TextUtils.isEmpty(localId) || ZERO_MD5_1.equals(localId) || ZERO_MD5_2.equals(localId)) {
            String imei = getImei(context);
            if (!TextUtils.isEmpty(imei)) {
                // The file stores the MD5 of the lower-cased source, not the source itself, so the
                // IMEI is never written out directly.
                unionDeviceId = getDeviceIdMd5(imei);
                LocalFileManager.writeLocalFile(context, unionDeviceId);
                deviceCallback.onResult(unionDeviceId);
                Log.d(TAG, "NdDeviceUtils getUnionDeviceId from imei");
            } else {

                // If the OAID fails or is blank or all zeros, the Android ID or UUID is used
                // instead, and either way the hashed result is written back.
                getOaid(context, new OAIDProxyInvoke.InvokeCallback() {
                    @Override
                    public void onFailed(String reason) {
                        unionDeviceId = getDeviceIdMd5(getAndroidIdOrUuid(context));
                        LocalFileManager.writeLocalFile(context, unionDeviceId);
                        deviceCallback.onResult(unionDeviceId);
                    }

                    @Override
                    public void onSuccess(String oaid) {

                        if (TextUtils.isEmpty(oaid) || isZeroStrForOaid(oaid)) {
                            unionDeviceId = getDeviceIdMd5(getAndroidIdOrUuid(context));
                        } else {
                            unionDeviceId = getDeviceIdMd5(oaid);
                            Log.d(TAG, "NdDeviceUtils getUnionDeviceId from oaid");
                        }
                        LocalFileManager.writeLocalFile(context, unionDeviceId);
                        deviceCallback.onResult(unionDeviceId);
                    }

                });
            }

        }else {
            // A usable stored ID is returned as read, without hashing it again.
            unionDeviceId = localId;
            deviceCallback.onResult(unionDeviceId);
        }
    }

    //////////////////////////////////////////////////device_id 获取结束//////////////////////////////////////

    private static String getDeviceIdMd5(final String deviceId) {
        // Empty input yields "" rather than the hash of an empty string.
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        return Md5Utils.getMD5(deviceId.toLowerCase());
    }

    //////////////////////////////////////////////////Imei开始//////////////////////////////////////////////////

    public static String getImei(Context context) {
        String imeiStr = "";

        // Calls a static getImei(Context) on a TelephoneUtil class found by name. If the class or
        // method is absent or the call throws, "" is returned, which getUnionDeviceId treats as
        // having no IMEI.
        try {
            Class clz = Class.forName("com.nd.common.device.TelephoneUtil");
            Method method = clz.getMethod("getImei",Context.class);
            method.setAccessible(true);
            Object obj = method.invoke(null, context);
            if (obj != null) {
                imeiStr = obj.toString();
            }
        }catch (Exception e){
        }

        return imeiStr;
    }

    //////////////////////////////////////////////////Imei结束//////////////////////////////////////////////////

    //////////////////////////////////////////////////NE_GUARD获取开始//////////////////////////////////////////////////

    private static Boolean hasInitNEDevice = false;

    /**
     * Answers "" through the callback when appId is empty or the library class cannot be loaded.
     * Otherwise it gets the singleton through a static get(), builds a config with a cache time of
     * 30, and runs init until it succeeds. It then calls getToken with a proxy for the library's
     * callback interface, so the token arrives later through that proxy.
     */
    public static void getNEDeviceToken(final Context context, final String appId, final String configurationModule, final DeviceCallback callback) {
        Log.d("NEDevice", "getNEDeviceToken");
        if (TextUtils.isEmpty(appId)) {
            Log.w("NEDevice", "NEDevice appId is null");
            callback.onResult("");
            return;
        }
        Class<?> nedeviceClass = null;
        String tokenStr = "";
        try {
            nedeviceClass = Class.forName("com.netease.mobsec.xs.NTESCSDevice");
        } catch (Error e) {
            Log.w("NEDevice", "NEDevice library load fail");
            callback.onResult("");
            return;
        } catch (Exception e) {
            Log.w("NEDevice", "No library configured for NEDevice");
            callback.onResult("");
            return;
        }
        if (nedeviceClass == null) {
            Log.w("NEDevice", "com.netease.mobsec.xs.NTESCSDevice" + " unfound");
            callback.onResult("");
            return;
        }

        //获取NTESCSDevice的实例
        try {
            Method getInstanceMethod = nedeviceClass.getMethod("get");
            if (getInstanceMethod != null) {
                getInstanceMethod.setAccessible(true);
                Object nedeviceInst = getInstanceMethod.invoke(null);

                if (nedeviceInst != null) {
                    //config
                    Class<?> nettstConfigClz = Class.forName("com.netease.mobsec.xs.NTESCSConfig");
                    Object nettstConfigInst = nettstConfigClz.getConstructor().newInstance();
                    if (nettstConfigInst != null) {
                        Method setCacheTimeMethod = nettstConfigClz.getMethod("setCacheTime", int.class);
                        if (setCacheTimeMethod != null) {
                            setCacheTimeMethod.setAccessible(true);
                            int cacheTime = 30;
                            setCacheTimeMethod.invoke(nettstConfigInst, cacheTime);
                        }
                    }

                    if (!hasInitNEDevice) {
                        //init
                        Method initMethod = nedeviceClass.getMethod("init", Context.class, String.class, String.class, nettstConfigClz);
                        if (initMethod != null) {
                            initMethod.setAccessible(true);
                            Object initResultObj = initMethod.invoke(nedeviceInst, context, appId, configurationModule, nettstConfigInst);
                            hasInitNEDevice = (Boolean) initResultObj;
                            Log.d("NEDevice", "initResult=" + initResultObj);
                        }
                    }

                    //callback
                    //定义callback传递结果的proxy
                    final Class<?> tokenCallbackClz = Class.forName("com.netease.mobsec.xs.NECallback");

                    // Every method called on the proxy, not only onResult, ends by passing a token
                    // to the callback, and that token is "" for any other method. For onResult,
                    // getCode and getToken are looked up on the declared type of the first
                    // parameter.
                    final Object tokenCallbackProxy = Proxy.newProxyInstance(tokenCallbackClz.getClassLoader(), new Class[]{tokenCallbackClz}, new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            Log.d("NEDevice", "tokenCallbackProxy->method=" + method.getName());
                            String tokenStr = "";
                            if (method.getName().equals("onResult")) {
                                Log.d("NEDevice", "getParameterTypes.length=" + method.getParameterTypes().length + ",args.length=" + args.length);
                                if (method.getParameterTypes().length > 0 && args.length > 0) {
                                    Class<?> nettstResultClz = method.getParameterTypes()[0];
                                    Object nettstResultInst = args[0];

                                    if (nettstResultClz != null) {
                                        Method getCodeMethod = nettstResultClz.getMethod("getCode");
                                        Method getTokenMethod = nettstResultClz.getMethod("getToken");

                                        if (getCodeMethod != null && getTokenMethod != null) {
                                            getCodeMethod.setAccessible(true);
                                            getTokenMethod.setAccessible(true);

                                            // The code is only logged, and the token is forwarded
                                            // whatever the code, so a failure such as 1003 still
                                            // reaches the callback with whatever getToken
                                            // returned.
                                            int code = (int) getCodeMethod.invoke(nettstResultInst);
                                            tokenStr = (String) getTokenMethod.invoke(nettstResultInst);
                                            Log.d("NEDevice", "onResult->code=" + code + ",token=" + tokenStr + ",msg=" + getNEDeviceErrorMsg(code));
                                        }
                                    }
                                }
                            }

                            if (callback != null) {
                                callback.onResult(tokenStr);
                            }
                            return null;
                        }
                    });

                    //获取设备唯一信息
                    if (tokenCallbackClz != null) {
                        Method getTokenMethod = nedeviceClass.getMethod("getToken", tokenCallbackClz);
                        if (getTokenMethod != null) {
                            getTokenMethod.setAccessible(true);
                            getTokenMethod.invoke(nedeviceInst, tokenCallbackProxy);
                            Log.d("NEDevice", "getToken");
                            // Returning here keeps the final line below from sending a second,
                            // empty result.
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            tokenStr = "";
        }
        // Reached when a reflective lookup yields null or any step threw; the caller then receives
        // "".
        callback.onResult(tokenStr);
    }

    /**
     * Turns a result code into a message used only in the log: 200 and 201 are successes, 1000 to
     * 1006 are listed errors, and any other code maps to the unknown-error text.
     */
    private static String getNEDeviceErrorMsg(int code) {
        String result;
        switch (code) {
            case 200:
                result = "请求成功，返回正常token";
                break;
            case 201:
                result = "网络异常，发送数据失败返回离线base64数据，可认为成功，长度为2000-3000字节，数据与正常token最终效果一致，传输时需注意编码问题";
                break;
            case 1000:
                result = "本地采集数据异常";
                break;
            case 1002:
                result = "服务端返回数据解析异常";
                break;
            case 1003:
                result = "SDK未初始化或初始化失败";
                break;
            case 1005:
                result = "服务端返回数据校验异常";
                break;
            case 1006:
                result = "同步getToken模式运行在主线程错误码";
                break;
            default:
                result = "未知异常";
                break;
        }
        return result;
    }

}
