/*
 * One location row: column-name constants, public fields and conversion in both directions.
 * toValues writes every column except _id, so an insert lets SQLite assign it. fromCursor reads
 * back only name, time zone, coordinates, elevation and candle-lighting offset, and leaves the
 * other fields at their Java defaults.
 */
package com.zenrirex.location;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenrirex.database.DatabaseHelper;

/** A place for zmanim: a row of the rb_location table. */
public class LocationEntry implements DatabaseHelper.Row {
    /**
     * _id is the row key that selectLocation matches on; this class has no field for it.
     */
    public static final String ID = "_id";
    public static final String TYPE = "type";
    public static final String SELECTED = "selected";
    public static final String AUTO_DETECT = "auto_detect";
    public static final String SOURCE = "source";
    public static final String EDITED = "edited";
    public static final String NAME = "name";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String POSTAL_CODE = "postal_code";
    public static final String COUNTRY_CODE = "country_code";
    public static final String TIME_ZONE = "time_zone";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ELEVATION = "elevation";
    public static final String IN_ISRAEL = "in_israel";
    public static final String CANDLE_LIGHTING_OFFSET = "candle_lighting_offset";

    public int type;
    public boolean selected;
    public boolean autoDetect;
    public int source;
    public boolean edited;
    public String name;
    public String city;
    public String state;
    public String postalCode;
    public String countryCode;
    public String timeZone;
    public double latitude;
    public double longitude;
    public double elevation;
    public boolean inIsrael;
    public int candleLightingOffset;

    @Override
    public ContentValues toValues() {
        ContentValues v = new ContentValues();
        v.put(TYPE, type);
        // Booleans are put as ContentValues booleans, which SQLite stores as 1 and 0, so queries
        // test them with != 0.
        v.put(SELECTED, selected);
        v.put(AUTO_DETECT, autoDetect);
        v.put(SOURCE, source);
        v.put(EDITED, edited);
        v.put(NAME, name);
        v.put(CITY, city);
        v.put(STATE, state);
        v.put(POSTAL_CODE, postalCode);
        v.put(COUNTRY_CODE, countryCode);
        v.put(TIME_ZONE, timeZone);
        v.put(LATITUDE, latitude);
        v.put(LONGITUDE, longitude);
        v.put(ELEVATION, elevation);
        v.put(IN_ISRAEL, inIsrael);
        v.put(CANDLE_LIGHTING_OFFSET, candleLightingOffset);
        return v;
    }

    /** The place at the cursor's current row: what the zmanim need. */
    public static LocationEntry fromCursor(Cursor c) {
        LocationEntry e = new LocationEntry();
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so the query must return all six of these columns.
        e.name = c.getString(c.getColumnIndexOrThrow(NAME));
        // A NULL time zone stays null, and ZmanimFragment then uses the device's default zone.
        e.timeZone = c.getString(c.getColumnIndexOrThrow(TIME_ZONE));
        e.latitude = c.getDouble(c.getColumnIndexOrThrow(LATITUDE));
        e.longitude = c.getDouble(c.getColumnIndexOrThrow(LONGITUDE));
        e.elevation = c.getDouble(c.getColumnIndexOrThrow(ELEVATION));
        // A 0 offset makes ZmanimFragment fall back to 18 minutes.
        e.candleLightingOffset = c.getInt(c.getColumnIndexOrThrow(CANDLE_LIGHTING_OFFSET));
        return e;
    }
}
