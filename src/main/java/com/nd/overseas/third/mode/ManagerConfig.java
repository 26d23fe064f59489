/*
 * Gson fills the three private lists from the JSON keys "login", "share" and "extra". A missing
 * key leaves its list null, and each getter returns the list as read.
 */
package com.nd.overseas.third.mode;

import java.util.List;

/**
 * The third config file as Gson reads it.
 */
public class ManagerConfig {

    private List<LoginSettings> login;
    private List<ShareSettings> share;
    private List<ExtraConfig> extra;

    public List<LoginSettings> getLoginSettings() {
        return login;
    }

    public List<ShareSettings> getShareSettings() {
        return share;
    }

    public List<ExtraConfig> getExtraConfigs() {
        return extra;
    }
}
