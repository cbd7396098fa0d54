/*
 * Logs to logcat through static methods. debug and warn check one shared level, which starts at
 * WARN, so debug output is off by default; every error overload logs regardless of the level.
 */
package com.zenrirex.util;

import android.util.Log;

/** Static logging to logcat, filtered by level (0 errors, 1 warnings, 2 debug, 3 verbose). */
public class Logger {
    public static final int ERROR = 0;
    public static final int WARN = 1;
    public static final int DEBUG = 2;
    public static final int VERBOSE = 3;

    private static final String TAG = "App";
    private static int level = WARN;

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void debug(String tag, String msg) {
        // Uses the caller's tag, unlike warn, which always uses the fixed tag.
        if (level >= DEBUG) Log.d(tag, msg);
    }

    public static void warn(String msg) {
        if (level >= WARN) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Throwable t) {
        // String.valueOf turns a null exception message into the text "null" before it reaches
        // Log.e.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
