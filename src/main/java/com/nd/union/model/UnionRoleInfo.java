package com.nd.union.model;

/**
 * The game role that the game last reported (enter_game, create_role, upgrade_level).
 */
public class UnionRoleInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public String zoneId;
    public String zoneName;
    public String roleCreateTime;
    public String roleVipLevel;
}
