package me.quanebex.rikkahub;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ailand.lastchat.rikkafork.cocolal";
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static final String BUGLY_APP_KEY = "YOUR_BUGLY_APP_KEY";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GITHUB_REPO = "example-owner/example-app";
    public static final String RELEASE_API_URL = "https://api.github.com";
    public static final int VERSION_CODE = 41;
    public static final String VERSION_NAME = "4.8.0";
}
