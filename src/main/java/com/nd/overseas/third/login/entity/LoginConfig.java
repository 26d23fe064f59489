/*
 * Holds one login platform's settings as plain fields and maps the platform to a display name and
 * an icon resource. ThirdLoginManager fills platform, appId and className from the loaded
 * settings. It then keys its handler map by the instance itself. This class defines no equals or
 * hashCode, so lookups match only that same object. Callers must therefore pass back a config
 * obtained from the manager.
 */
package com.nd.overseas.third.login.entity;

import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.ExtendLoginCallback;

public class LoginConfig {

    private Platform platform;
    private String appId;
    private String className;
    private int index;
    private boolean enabled;
    private ExtendLoginCallback extendLoginCallback;

	public void setPlatform(Platform platform){
		this.platform = platform;
	}

	public void setAppId(String appId){
		this.appId = appId;
	}

	public String getClassName(){
		return className;
	}

	public Platform getPlatform() {
		return platform;
	}

	public String getAppId() {
		return appId;
	}
    
    public boolean isEnabled() {
    	return enabled;
    }

	public void setClassName(String className){
		this.className = className;
	}

	public int getIndex(){
		return index;
	}

	public void setIndex(int index){
		this.index = index;
	}

	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}

    public ExtendLoginCallback getExtendLoginCallback() {
        return extendLoginCallback;
    }

    public void setExtendLoginCallback(ExtendLoginCallback extendLoginCallback) {
        this.extendLoginCallback = extendLoginCallback;
    }

    /**
     * The platform's name, shown on its login button.
     */
    public String getName() {
        // Needs platform set first; a null platform throws NullPointerException here.
        return platform.getName();
    }

    /**
     * The platform's login icon; the guest icon for a platform without one of its own.
     */
    public int getIconRes() {
        // Switching on a null platform throws NullPointerException, so platform must be set before
        // this is called.
        switch (platform) {
            case GOOGLE:
                return Res.drawable.nd_icon_login_googleplay;
            case FACEBOOK:
                return Res.drawable.nd_icon_login_facebook;
            case LINE:
                return Res.drawable.nd_icon_login_line;
            case WE_CHAT:
                return Res.drawable.nd_icon_login_wechat;
            case INSTAGRAM:
                return Res.drawable.nd_icon_login_instagram;
            case VTC:
                return Res.drawable.nd_icon_login_vtc;
            case GOOGLE_GAME:
                return Res.drawable.nd_icon_login_google_game;
            case VK:
                return Res.drawable.nd_icon_login_vk;
            default:
                return Res.drawable.nd_icon_login_guest;
        }
    }
}
