/*
 * Keeps one login handler per configured platform and routes login requests, logout and Activity
 * lifecycle events to them. init turns each settings entry into a LoginConfig, instantiates the
 * handler class by name and calls its init before storing it. The map is keyed by that LoginConfig
 * instance, so getLoginConfigs and findConfig hand out the very keys that login and
 * getLoginHandler need. Broadcast methods visit handlers in HashMap order, not settings order, and
 * do nothing before a successful init.
 */
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.mode.LoginSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ThirdLoginManager {
    private static ThirdLoginManager instance;

    /**
     * Null until init sees at least one settings entry; keys compare by identity because
     * LoginConfig defines no equals or hashCode.
     */
    private Map<LoginConfig, IThirdLogin> loginHandlers;

    private ThirdLoginManager() {

    }

    /**
     * The method itself is synchronized, so every call takes the class lock and the inner check
     * always runs under it.
     */
    protected static synchronized ThirdLoginManager getInstance() {
        if (instance == null) {
            synchronized (ThirdLoginManager.class) {
                if (instance == null) {
                    instance = new ThirdLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * A config built elsewhere with the same values is not found; only the instance stored by init
     * matches.
     */
    protected IThirdLogin getLoginHandler(LoginConfig loginConfig){
        if (loginHandlers == null
                || loginHandlers.isEmpty()
                || ! loginHandlers.containsKey(loginConfig)){
            return null;
        }
        return loginHandlers.get(loginConfig);
    }


    protected Set<LoginConfig> getLoginConfigs() {
        if (loginHandlers != null) {
            // Returns the map's live key view, not a copy, so removing from it removes the handler
            // too; null means init never ran with settings.
            return loginHandlers.keySet();
        }

        return null;
    }

    protected void notifyStop(Activity activity) {

        if (loginHandlers == null || loginHandlers.isEmpty()) {
            return;
        }
        Set<LoginConfig> loginConfigs = loginHandlers.keySet();
        for (LoginConfig loginConfig : loginConfigs) {
            IThirdLogin handler = loginHandlers.get(loginConfig);
            if (handler != null) {
                handler.onStop(activity);
            }
        }
    }

    protected void notifyStart(Activity activity) {
        if (loginHandlers == null || loginHandlers.isEmpty()) {
            return;
        }
        Set<LoginConfig> loginConfigs = loginHandlers.keySet();
        for (LoginConfig loginConfig : loginConfigs) {
            IThirdLogin handler = loginHandlers.get(loginConfig);
            if (handler != null) {
                handler.onStart(activity);
            }
        }
    }

    protected void notifyResume(Activity activity) {
        if (loginHandlers == null || loginHandlers.isEmpty()) {
            return;
        }
        Set<LoginConfig> loginConfigs = loginHandlers.keySet();
        for (LoginConfig loginConfig : loginConfigs) {
            IThirdLogin handler = loginHandlers.get(loginConfig);
            if (handler != null) {
                handler.onResume(activity);
            }
        }
    }

    protected void init(Context context, List<LoginSettings> loginSettingses) {

        if (loginSettingses == null || loginSettingses.isEmpty()) {
            return;
        }

        // A non-empty map means init already succeeded; an empty one, left by an earlier pass
        // where no handler loaded, lets this call retry.
        if (loginHandlers != null && !loginHandlers.isEmpty()) {
            return;
        }
        loginHandlers = new HashMap<LoginConfig, IThirdLogin>();

        for (LoginSettings loginSettings : loginSettingses) {
            if (loginSettings == null){
                continue;
            }
            int platformCode = loginSettings.getPlatform();
            // Unknown platform codes give null and the entry is skipped.
            Platform platform = Platform.getPlatform(platformCode);
            if (platform == null) {
                continue;
            }

            String className = loginSettings.getClassName();

            // A fresh config is made per entry, so two entries for one platform both stay in the
            // map as separate keys.
            LoginConfig config = new LoginConfig();
            config.setAppId(loginSettings.getAppId());
            config.setPlatform(platform);
            config.setClassName(className);

            IThirdLogin thirdLogin = createLogin(config);

            if(thirdLogin != null){
                // Handler init runs before the handler becomes reachable through the map.
                thirdLogin.init(context);

                loginHandlers.put(config, thirdLogin);
            }
        }
    }
    private IThirdLogin createLogin(LoginConfig loginConfig) {
        if (loginConfig == null || TextUtils.isEmpty(loginConfig.getClassName())){
            return null;
        }

        try {
            Class<?> c = Class.forName(loginConfig.getClassName());
            // Requires a public no-argument constructor; load, cast or construction failures are
            // logged and return null.
            return (IThirdLogin) c.newInstance();
        } catch (Exception e) {
            Log.e("ThirdLoginManager", "exception:" + e.getMessage());
        }
        return null;
    }

    protected void logoutAll() {
        if (loginHandlers == null || loginHandlers.isEmpty()) {
            return;
        }
        Set<LoginConfig> loginConfigs = loginHandlers.keySet();
        for (LoginConfig loginConfig : loginConfigs) {
            IThirdLogin handler = loginHandlers.get(loginConfig);
            if (handler != null) {
                handler.logout();
            }
        }

    }

    protected void login(final Activity activity, LoginConfig loginConfig, ThirdLoginCallback loginCallback) {
        IThirdLogin handler = ThirdLoginManager.getInstance().getLoginHandler(loginConfig);

        if (handler == null){
            if (loginCallback != null) {
                // -10001 signals that no handler exists for this config, for example an unknown
                // instance or a class that failed to load.
                loginCallback.onError(-10001, null, null);
            }
            return;
        }
        handler.login(activity, loginCallback);
    }


    /**
     * Linear scan comparing enum constants with ==. With duplicate platforms the first key in
     * HashMap order wins, and null comes back if none match or before init.
     */
    public LoginConfig findConfig(Platform platform) {

        if (loginHandlers != null && !loginHandlers.isEmpty()) {
            Set<LoginConfig> loginConfigs = loginHandlers.keySet();

            for (LoginConfig loginConfig : loginConfigs) {
                if (loginConfig.getPlatform() == platform) {
                    return loginConfig;
                }
            }
        }

        return null;
    }


    protected void notifyActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (loginHandlers == null || loginHandlers.isEmpty()) {
            return;
        }
        Set<LoginConfig> loginConfigs = loginHandlers.keySet();
        for (LoginConfig loginConfig : loginConfigs) {
            IThirdLogin handler = loginHandlers.get(loginConfig);
            if (handler != null) {
                // Every handler receives every result with no short-circuit, so each also sees the
                // request codes meant for the others.
                handler.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    protected void notifyPause(Activity activity) {
        if (loginHandlers == null || loginHandlers.isEmpty()) {
            return;
        }
        Set<LoginConfig> loginConfigs = loginHandlers.keySet();
        for (LoginConfig loginConfig : loginConfigs) {
            IThirdLogin handler = loginHandlers.get(loginConfig);
            if (handler != null) {
                handler.onPause(activity);
            }
        }

    }

}
