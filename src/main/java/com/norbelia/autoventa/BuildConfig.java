package com.norbelia.autoventa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norbelia.autoventa";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.04";
  public static final int VERSION_CODE = 304;
}
