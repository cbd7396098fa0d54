/*
 * Turns the server's sync JSON into a typed object with nested Settings and Info, keeping each
 * value as a string or null. fromJson creates the requested subclass by reflection, fills the
 * common fields and remembers the whole JSON text. toBundle stores only that text, and fromBundle
 * parses it back through fromJson. A saved state is therefore rebuilt exactly as first read,
 * including keys that no field uses.
 */
package com.lorlazo.app.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The synagogue's data from the server's settings answer (keys: stubs/server-data.json, "sync").
 * Values are kept as the strings the server sends; the Bundle holds the source JSON.
 */
public class SyncState {
    private static final String BUNDLE_KEY_JSON = "json";

    public String site;
    public boolean loggedIn;
    public String donateUrl;
    /**
     * Holds the raw "pages" value as JSON text for later parsing; it is "{}" when the key is
     * missing or null.
     */
    public String pagesJson;
    public Settings settings;
    public Info info;

    /**
     * The JSON text this state was built from, which toBundle saves in place of the separate
     * fields.
     */
    private String source;

    /** The zmanim location, zmanim options, beacon and sponsor link. */
    public static class Settings {
        public String name;
        public String city;
        public String state;
        public String postalCode;
        public String countryCode;
        public String timeZone;
        public String latitude;
        public String longitude;
        public String elevation;
        public String candleLightingOffset;
        public String havdalahOffset;
        public String tzaisFormula;
        public String alosFormula;
        public String tallisMinutes;
        public String nusach;
        public String beaconUuid;
        public String beaconMajor;
        public String beaconMinor;
        public String sponsorLink;
        public String defaultSponsorLink;
        public String donateBadge;

        /**
         * A missing or null key leaves its field null. Numbers become their text, so a latitude of
         * 35.5 is stored as "35.5" and an offset of 18 as "18".
         */
        void read(JSONObject json) {
            name = string(json, "name");
            city = string(json, "city");
            state = string(json, "state");
            postalCode = string(json, "postal_code");
            countryCode = string(json, "country_code");
            timeZone = string(json, "time_zone");
            latitude = string(json, "latitude");
            longitude = string(json, "longitude");
            elevation = string(json, "elevation");
            candleLightingOffset = string(json, "candle_lighting_offset");
            havdalahOffset = string(json, "havdalah_offset");
            tzaisFormula = string(json, "tzais_formula");
            alosFormula = string(json, "alos_formula");
            tallisMinutes = string(json, "tallis_minutes");
            nusach = string(json, "nusach");
            beaconUuid = string(json, "beacon_uuid");
            beaconMajor = string(json, "beacon_major");
            beaconMinor = string(json, "beacon_minor");
            sponsorLink = string(json, "sponsor_link");
            defaultSponsorLink = string(json, "default_sponsor_link");
            donateBadge = string(json, "donate_badge");
        }
    }

    /** The congregation's contact details and texts shown in the app. */
    public static class Info {
        public String congregationName;
        public String street;
        public String street2;
        public String city;
        public String state;
        public String zip;
        public String country;
        public String phone;
        public String email;
        public String website;
        public String latitude;
        public String longitude;
        public String currencySymbol;
        public String donateHtml;
        public String sponsorName;
        public String sponsorText;

        void read(JSONObject json) {
            congregationName = string(json, "congregation_name");
            street = string(json, "street");
            street2 = string(json, "street2");
            city = string(json, "city");
            state = string(json, "state");
            zip = string(json, "zip");
            country = string(json, "country");
            phone = string(json, "phone");
            email = string(json, "email");
            website = string(json, "website");
            latitude = string(json, "latitude");
            longitude = string(json, "longitude");
            currencySymbol = string(json, "currency_symbol");
            donateHtml = string(json, "donate_html");
            sponsorName = string(json, "sponsor_name");
            sponsorText = string(json, "sponsor_text");
        }
    }

    public static <T extends SyncState> T fromJson(Class<T> type, JSONObject json) {
        T result;
        try {
            // Needs a no-argument constructor on the requested type. A missing or inaccessible one
            // surfaces as IllegalArgumentException.
            result = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        // The cast to SyncState is needed because a type variable does not expose the private
        // source field; through SyncState it can be set.
        SyncState state = result;
        state.source = json.toString();
        state.site = string(json, "site");
        // loggedIn is read from the "remote_flag" key and is false when that key is absent.
        state.loggedIn = json.optBoolean("remote_flag");
        state.donateUrl = string(json, "donate_url");
        // For an object or array, toString gives its compact JSON text. A missing key also counts
        // as null here, so it gives "{}".
        state.pagesJson = json.isNull("pages") ? "{}" : json.opt("pages").toString();
        state.settings = new Settings();
        // object falls back to an empty JSONObject, so read never gets null and each field in that
        // group simply ends up null.
        state.settings.read(object(json, "settings"));
        state.info = new Info();
        state.info.read(object(json, "info"));
        return result;
    }

    /** Null when the Bundle holds no readable state. */
    public static <T extends SyncState> T fromBundle(Class<T> type, Bundle bundle) {
        // Only the JSON text is stored, so the caller must supply the type to rebuild again.
        String json = bundle.getString(BUNDLE_KEY_JSON);
        try {
            return json == null ? null : fromJson(type, new JSONObject(json));
        } catch (JSONException e) {
            // Text that no longer parses gives null rather than a half-filled state.
            return null;
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_JSON, source);
        return bundle;
    }

    private static JSONObject object(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        return value != null ? value : new JSONObject();
    }

    private static String string(JSONObject json, String key) {
        // isNull is true for both a missing key and JSON null, so both give Java null; any other
        // value becomes its string form.
        return json.isNull(key) ? null : json.optString(key);
    }
}
