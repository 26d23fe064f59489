package com.nd.overseas.sdk;

/**
 * The game's own ids sent with bind and unbind requests. Empty values are left out of a request.
 */
public class GameParam {

    private int appId;
    private String areaCode;
    private String serverId;
    private String roleId;

    public GameParam(int appId, String areaCode, String serverId, String roleId) {
        this.appId = appId;
        this.areaCode = areaCode;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public int getAppId() {
        return appId;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
