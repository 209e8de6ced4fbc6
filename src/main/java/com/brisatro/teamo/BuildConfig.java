package com.brisatro.teamo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brisatro.teamo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 100394;
  public static final String VERSION_NAME = "2.1.75";
  public static final String AUTH_CLIENT_SECRET = "YOUR_AUTH_CLIENT_SECRET";
  public static final String AUTH_SHARED_KEY = "YOUR_AUTH_SHARED_KEY";
  public static final String AUTH_CLIENT_ID = "YOUR_AUTH_CLIENT_ID";
}
