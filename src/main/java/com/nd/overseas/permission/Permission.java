package com.nd.overseas.permission;

/**
 * A runtime permission and whether the player granted it.
 */
public class Permission {

    private final String name;
    private final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted() {
        return granted;
    }
}
