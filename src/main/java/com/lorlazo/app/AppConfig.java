/*
 * Reads assets/config.json into plain public fields grouped as theme, site, api and the menu
 * entries, and MyApplication.get calls read and keeps the result. Theme stores colours as strings
 * and turns them into colour ints only when a getter is called, so a badly formed colour fails
 * there rather than while reading. A missing required key or an unreadable asset makes read throw
 * IllegalStateException.
 */
package com.lorlazo.app;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.lorlazo.app.menu.MenuEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The app's configuration as given in assets/config.json. */
public class AppConfig {

    public final Theme theme = new Theme();
    public final Site site = new Site();
    public final Api api = new Api();
    public MenuEntry[] menuEntries;

    public static class Theme {
        /** "default" or "light_imageHeader". */
        public String headerStyle;
        public String headerImageName;
        public String logoImageName;
        /** Colours as "#RRGGBB". */
        public String primaryColor;
        public String lightBackgroundColor;
        public String normalBackgroundColor;

        public Integer getPrimaryColor() {
            return parseColor(primaryColor);
        }

        public Integer getLightBackgroundColor() {
            return parseColor(lightBackgroundColor);
        }

        public Integer getNormalBackgroundColor() {
            return parseColor(normalBackgroundColor);
        }

        /**
         * TextUtils.isEmpty covers both null and "", so an empty colour in the JSON means no
         * colour rather than a parse error. Otherwise Color.parseColor runs, and "#FF0000" yields
         * 0xFFFF0000, with the alpha filled in as opaque.
         */
        private static Integer parseColor(String color) {
            return TextUtils.isEmpty(color) ? null : Color.parseColor(color);
        }
    }

    public static class Site {
        public String baseUrl;
    }

    public static class Api {
        public boolean useIsrael;
        /** The server's default address, used when no server URL is stored. */
        public String serverUrl;
    }

    static AppConfig read(Context context) {
        try {
            InputStream in = context.getAssets().open("config.json");
            // The "\\A" delimiter matches the start of input, so next() returns the whole stream
            // as one UTF-8 token.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            AppConfig config = new AppConfig();

            JSONObject theme = json.getJSONObject("theme");
            // An absent key gives the fallback, so each optional theme field ends up null when it
            // is missing. The "theme" object itself is still required by getJSONObject.
            config.theme.headerStyle = theme.optString("headerStyle", "default");
            config.theme.headerImageName = theme.optString("headerImageName", null);
            config.theme.logoImageName = theme.optString("logoImageName", null);
            config.theme.primaryColor = theme.optString("primaryColor", null);
            config.theme.lightBackgroundColor = theme.optString("lightBackgroundColor", null);
            config.theme.normalBackgroundColor = theme.optString("normalBackgroundColor", null);

            // site.baseUrl is required here, and so is api.serverUrl below. getString throws
            // JSONException when either is missing, and the catch turns that into
            // IllegalStateException.
            config.site.baseUrl = json.getJSONObject("site").getString("baseUrl");

            JSONObject api = json.getJSONObject("api");
            config.api.useIsrael = api.optBoolean("useIsrael", false);
            config.api.serverUrl = api.getString("serverUrl");

            // The array is sized from the JSON and filled by index, so the menu keeps the file's
            // order. Each entry needs a title and a link, while its icon may be absent and is then
            // null.
            JSONArray entries = json.getJSONArray("menuEntries");
            config.menuEntries = new MenuEntry[entries.length()];
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                config.menuEntries[i] = new MenuEntry(entry.getString("title"), entry.getString("link"),
                        entry.optString("icon", null));
            }
            return config;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read assets/config.json", e);
        }
    }
}
