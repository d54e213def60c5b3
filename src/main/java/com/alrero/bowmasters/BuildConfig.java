package com.alrero.bowmasters;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alrero.bowmasters";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13463;
  public static final String VERSION_NAME = "9.2.2";
}
