package com.zenrirex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenrirex.app.AppConstants;
import com.zenrirex.util.Logger;

/** Sets the app's version, user agent and log level once at start. */
public class AppInitializer {

    /** logLevel is Logger's level; debug raises it to at least Logger.DEBUG. */
    public static void init(Context context, String name, int logLevel, boolean debug) {
        // With debug, a level of 1 (WARN) becomes 2 (DEBUG) and 3 stays 3. Without debug, logLevel
        // is used as given.
        Logger.setLevel(debug ? Math.max(logLevel, Logger.DEBUG) : logLevel);
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName keeps the APP_VERSION already set.
            if (version != null) AppConstants.APP_VERSION = version;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        // Built after the version lookup, so it carries the found version, or the old value when
        // the lookup failed.
        AppConstants.DEFAULT_USER_AGENT = name + "/" + AppConstants.APP_VERSION + " (Android " + Build.VERSION.SDK_INT + ")";
    }
}
