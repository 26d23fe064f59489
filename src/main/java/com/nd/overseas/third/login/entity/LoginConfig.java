package com.nd.overseas.third.login.entity;

import com.nd.overseas.sdk.ExtendLoginCallback;

/**
 * Used as a key of the login handler map. It keeps Object's equals and hashCode, so lookups match
 * only the same instance, and callers must pass configs obtained from the manager.
 */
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
}
