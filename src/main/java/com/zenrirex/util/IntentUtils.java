/*
 * Wraps common platform intents (view a URL, share text, compose an email, dial, get directions)
 * and sends each one through startActivitySafely. That method adds the new-task flag for contexts
 * that are not an Activity, and shows a missing handler as a long toast instead of letting the
 * exception escape.
 */
package com.zenrirex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/** Starts other apps with the platform's standard intents. */
public final class IntentUtils {

    private static final String NO_APP = "No application found to complete this action";

    private IntentUtils() {
    }

    public static void openUrl(Context context, String url) {
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), NO_APP);
    }

    public static void share(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks for a target each time; with a null title it shows the platform's
        // default.
        startActivitySafely(context, Intent.createChooser(intent, null), NO_APP);
    }

    public static void sendEmail(Context context, String[] to, String subject, String body) {
        // ACTION_SENDTO with a bare mailto: URI restricts handlers to email apps, and the
        // recipients go in EXTRA_EMAIL as an array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivitySafely(context, intent, NO_APP);
    }

    public static void dial(Context context, String number) {
        // ACTION_DIAL only fills in the number in the dialer and does not place the call.
        startActivitySafely(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)), NO_APP);
    }

    /** Opens driving directions to lat,lon; noAppMessage (null for the default) shows when no app can. */
    public static void openDirections(Context context, String lat, String lon, String label, String noAppMessage) {
        // The label is URL-encoded and appended in parentheses after the coordinates. For example,
        // lat 40.7, lon -74.0 and label Main St give daddr=40.7,-74.0(Main%20St), while a null or
        // empty label adds nothing.
        String url = "http://maps.google.com/maps?daddr=" + lat + "," + lon
                + (TextUtils.isEmpty(label) ? "" : "(" + Uri.encode(label) + ")");
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                noAppMessage != null ? noAppMessage : NO_APP);
    }

    /** Starts the intent, or shows message as a toast when no app can take it. */
    public static void startActivitySafely(Context context, Intent intent, String message) {
        // An activity started from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
