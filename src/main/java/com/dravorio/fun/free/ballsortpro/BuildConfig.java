package com.dravorio.fun.free.ballsortpro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dravorio.fun.free.ballsortpro";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10002;
  public static final String VERSION_NAME = "2.0.2";
}
