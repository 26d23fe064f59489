package com.nd.overseas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkUtil {

    private static final String PREFS = "nd_overseas_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The login configs of the given platforms, in the order of the list; with an empty list, of
     * the app's default third login list. A platform without a configured sign-in is left out.
     * forBind leaves out the guest and account entries, to which nothing can be bound.
     */
    public static List<LoginConfig> parsePlatformList(Set<LoginConfig> configs, List<Platform> platforms, boolean forBind) {
        List<LoginConfig> result = new ArrayList<>();
        if ((platforms == null || platforms.isEmpty()) && SdkContext.getInstance().getConfig() != null) {
            platforms = SdkContext.getInstance().getConfig().getDefaultThirdLoginList();
        }
        if (platforms == null) {
            return result;
        }
        for (Platform platform : platforms) {
            if (forBind && (platform == Platform.GUEST || platform == Platform.ACCOUNT)) {
                continue;
            }
            LoginConfig config = findPlatform(configs, platform, "", false);
            if (config != null && !result.contains(config)) {
                result.add(config);
            }
        }
        return result;
    }

    /**
     * The login configs of the platforms in a bind list, in its order.
     */
    public static List<LoginConfig> bindListToPlatformList(Set<LoginConfig> configs, List<PlatformBindInfo> bindInfos) {
        List<LoginConfig> result = new ArrayList<>();
        if (bindInfos != null) {
            for (PlatformBindInfo info : bindInfos) {
                LoginConfig config = findPlatform(configs, Platform.getPlatform(info.getThirdType()), "", false);
                if (config != null) {
                    result.add(config);
                }
            }
        }
        return result;
    }

    /**
     * The config of the platform; with matchAppId, only one configured with that app id. Null
     * when none is.
     */
    public static LoginConfig findPlatform(Set<LoginConfig> configs, Platform platform, String appId, boolean matchAppId) {
        if (configs == null || platform == null) {
            return null;
        }
        for (LoginConfig config : configs) {
            if (config.getPlatform() == platform && (!matchAppId || TextUtils.equals(appId, config.getAppId()))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Adds the platforms of the server's list, [{"ThirdType":1},...], skipping unknown codes.
     */
    public static void parseThirdLoginList(Context context, List<Platform> list, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Platform platform = item != null ? Platform.getPlatform(item.optInt("ThirdType", -1)) : null;
            if (platform != null) {
                list.add(platform);
            } else {
                LogDebug.w("SdkUtil", "unknown platform in list: " + array.opt(i), context);
            }
        }
    }

    /**
     * The name analytics use for the platform of a login; "" for an unknown code.
     */
    public static String getLoginSourceName(int code) {
        Platform platform = Platform.getPlatform(code);
        return platform != null ? platform.getName() : "";
    }

    /**
     * The union device id when the game gave one; otherwise an id made once for this install.
     */
    public static String getDeviceId(Context context) {
        NdAppInfo appInfo = SdkContext.getInstance().getAppInfo();
        if (appInfo != null && !TextUtils.isEmpty(appInfo.getUniDeviceId())) {
            return appInfo.getUniDeviceId();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean checkEmailFormat(String email) {
        return InputUtil.isValidEmail(email);
    }

    /**
     * The members of a JSON object as strings; skipNull leaves out members that are JSON null. Text
     * that is not a JSON object gives an empty map.
     */
    public static Map<String, String> JsonStrToMap(String json, boolean skipNull) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (skipNull && object.isNull(key)) {
                    continue;
                }
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            LogDebug.w("SdkUtil", "not a JSON object: " + json, null);
        }
        return map;
    }
}
