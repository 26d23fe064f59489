package com.co.draletra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.co.draletra";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 600;
  public static final String VERSION_NAME = "0.6.0";
}
