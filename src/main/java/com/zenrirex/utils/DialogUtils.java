/*
 * Shows an alert with a title, a message and one positive button; with a null listener, tapping
 * the button just dismisses the dialog.
 */
package com.zenrirex.utils;

import android.app.AlertDialog;
import android.content.Context;

/** Simple alert dialogs. */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void showMessage(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }
}
