package com.nd.paysdk.outer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.nd.paysdk.outer";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "3.1.7.20240907";
  public static final String VERSION_NAME = "3.1.7";
  public static final int VERSION_CODE = 317;
  // placeholder: supply the real 24-byte key
  public static final byte[] DES_KEY = new byte[24];
  public static final boolean ENCRYPT_MODE = false;
  public static final boolean IGNORE_REINFORCE = false;
}
