package com.lorverio.videoconsultation;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.lorverio.videoconsultation";
  public static final String BUILD_TYPE = "debug";
  public static final String TWILIO_ACCESS_TOKEN = "YOUR_TWILIO_ACCESS_TOKEN";
  public static final boolean USE_TOKEN_SERVER = false;
  public static final String TWILIO_ACCESS_TOKEN_SERVER = "http://localhost:3000";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
