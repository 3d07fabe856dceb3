package com.ralvario.app.router;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralvario.app.router";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wandoujia";
  public static final int VERSION_CODE = 133;
  public static final String VERSION_NAME = "1.6.0";
  /** Whether the Bugly log is open **/
  public static final boolean BUGLY_IS_DEBUG = false;
  /** Whether the debug type is open **/
  public static final boolean IS_DEBUG_TYPE = false;
  public static final boolean IS_CHECK_APP_UPDATE = true;
}
