package com.nd.paysdk.permission;

/**
 * One permission to request: its name, a description shown to the user, and whether it is granted,
 * which PermissionActivity fills in from the request's result.
 */
public class NdPermission {
    public final String permission;
    public final String desc;
    public boolean granted;

    public NdPermission(String permission, String label, String desc, boolean granted) {
        this.permission = permission;
        this.desc = desc;
        this.granted = granted;
    }
}
