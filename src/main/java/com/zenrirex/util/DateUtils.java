package com.zenrirex.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date formats and the app's clock. */
public final class DateUtils {
    /** The source of "now" for dates and zmanim; tests may replace it. */
    public interface Clock {
        long currentTimeMillis();
    }

    /**
     * Replace this to fix "now". Whoever replaces it must restore the previous clock afterwards.
     */
    public static Clock clock = new Clock() {
        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    };

    /**
     * Locale.US keeps English day and month names whatever the device locale.
     */
    public static final DateFormat longDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);

    private DateUtils() {
    }
}
