package com.nd.union.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nd.device.Md5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnionTool {
    /**
     * The asset's bytes, or null when there is no such asset.
     */
    public static byte[] readAssetsArray(Context context, String fileName) {
        try {
            return DataUtils.readBytes(context.getAssets().open(fileName));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether a class is in the build, e.g. an optional component.
     */
    public static boolean isExistClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }

    public static JSONObject bundleToJson(Bundle bundle) {
        return new JSONObject(bundleToMap(bundle));
    }

    /**
     * MD5 of the package's first signing certificate, or "" when it has none.
     */
    public static String getSign(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                return Md5Utils.getMD5(info.signatures[0].toCharsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Answers at once whether Google Play services is installed and enabled; tag names the caller
     * in the log.
     */
    public static void checkGoogleService(Context context, CheckGsCallback callback, String tag) {
        boolean hasService;
        try {
            hasService = context.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (Exception e) {
            hasService = false;
        }
        LogUtils.d(tag + " google service available:" + hasService);
        callback.onResult(hasService);
    }
}
