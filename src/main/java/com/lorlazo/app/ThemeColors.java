package com.lorlazo.app;

import android.content.Context;
import android.text.TextUtils;

/** Looks up the theme's images by name. */
public class ThemeColors {

    /** The drawable id for a name, or null for no name or no such drawable. */
    public static Integer resolveDrawable(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name; this maps it to null.
        return id == 0 ? null : id;
    }
}
