package com.lorlazo.app.menu;

import android.content.Context;

import com.lorlazo.app.ThemeColors;

/** One configured menu entry: its title, the link handleLink routes, and its icon's drawable name. */
public class MenuEntry {

    public final String title;
    public final String link;
    public final String icon;

    public MenuEntry(String title, String link, String icon) {
        this.title = title;
        this.link = link;
        this.icon = icon;
    }

    /** The icon's drawable id, or null when there is no such drawable. */
    public Integer getIcon(Context context) {
        // Looked up on each call; an empty name or an unknown drawable gives null.
        return ThemeColors.resolveDrawable(context, icon);
    }
}
