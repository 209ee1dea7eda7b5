package com.tordarex.muyi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tordarex.cqlm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ChaQiLianMeng";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
}
