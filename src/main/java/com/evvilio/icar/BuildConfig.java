package com.evvilio.icar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evvilio.icar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Alibaba";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.3";
  // Field from build type: release
  public static final String API_URL = "http://api.carapp.example/";
  // Field from build type: release
  public static final String API_TEST_URL = "http://api.carapp.example/";
  // Field from build type: release
  public static final String FILE_PROVIDER = "com.evvilio.icar.fileprovider";
  // Field from product flavor: Alibaba
  public static final String Channel = "Alibaba";
}
