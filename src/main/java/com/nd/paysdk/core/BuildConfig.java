package com.nd.paysdk.core;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.nd.paysdk.core";
    public static final boolean IGNORE_REINFORCE = false;
    public static final boolean REINFORCE_MODE = false;
    public static final String VERSION_NAME = "3.1.7";
    public static final int VERSION_CODE = 317;
    public static final byte[] DES_KEY = new byte[24];
}
