package cn.renridex.screencast;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.renridex.screencaster";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 404;
  public static final String VERSION_NAME = "4.0.4";
}
