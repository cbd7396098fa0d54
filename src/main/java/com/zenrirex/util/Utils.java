/*
 * Static helpers for null-tolerant equality, converting dp to pixels by display density, and
 * checking for a connected active network.
 */
package com.zenrirex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Small helpers for comparison, units and connectivity. */
public final class Utils {

    private Utils() {
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int dpToPx(float dp, Context c) {
        // For example, 10dp at density 2.0 gives 20px, and 1.3dp at 1.5 gives 1.95, which rounds
        // to 2.
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
