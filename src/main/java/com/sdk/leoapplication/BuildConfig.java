package com.sdk.leoapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lmfbt.xiaotungame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "黎明风暴_taptap";
  public static final int VERSION_CODE = 269;
  public static final String VERSION_NAME = "2.2.29";
}
