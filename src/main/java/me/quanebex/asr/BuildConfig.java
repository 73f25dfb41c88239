package me.quanebex.asr;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "me.quanebex.asr";

  public static final String BUILD_TYPE = "release";

  public static final String EVOLIA_ASR_API_KEY = "YOUR_ASR_API_KEY";
}
