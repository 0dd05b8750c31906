package com.pelleza.hims.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelleza.hims.tv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 58932;
  public static final String VERSION_NAME = "5.8.932";
  public static final String GitDate = "Tue Nov 14 16:53:02 2023";
  public static final String GitHash = "342d15c";
}
