package com.nd.paysdk.outer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.nd.paysdk.outer";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "3.1.7.20240907";
  public static final String VERSION_NAME = "3.1.7";
  public static final int VERSION_CODE = 317;
  // one part of the raw/pay_channel_config key; the other is core.BuildConfig.DES_KEY
  public static final byte[] DES_KEY = {-36, 98, 73, 101, 19, 27, 61, 13, 18, 17, -38, -124, -5, 42, 75, -72, -14, 61, 107, -14, 69, -89, 70, 33};
  public static final boolean ENCRYPT_MODE = false;
  public static final boolean IGNORE_REINFORCE = false;
}
