package com.rennevo.aos.stderp.uk.v80;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rennevo.aos.stderp.uk.v80";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "8.5.640";
  public static final int VERSION_CODE = 85557640;
}
