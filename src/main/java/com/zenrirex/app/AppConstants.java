package com.zenrirex.app;

/** Values the HTTP client sends with every request; AppInitializer.init fills them in. */
public class AppConstants {
    public static final String OS = "Android";
    /**
     * Not final so startup can set the real values; these defaults are sent until then.
     */
    public static String APP_VERSION = "1.0";
    public static String DEFAULT_USER_AGENT = "app/1.0 (Android)";
}
