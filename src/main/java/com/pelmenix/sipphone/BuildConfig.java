package com.pelmenix.sipphone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelmenix.sipphone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "onecc";
  public static final int VERSION_CODE = 4018;
  public static final String VERSION_NAME = "2.0.20160420.0";
}
