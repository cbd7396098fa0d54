/*
 * Holds the schema of the siddur library's tables as enum constants, each wrapping a Table built
 * from a table name and column definitions, which callers reach through getTable(). The one
 * constant is the location table, whose column names come from LocationEntry.
 */
package com.zenrirex.siddurlib.db;

import com.zenrirex.database.Table;
import com.zenrirex.location.LocationEntry;

/** The siddur library's tables. */
public enum Tables {
    /**
     * ID is an autoincrementing integer key, and every other column is a plain INTEGER, TEXT or
     * REAL with no constraint.
     */
    rb_location(new Table("rb_location",
            LocationEntry.ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
            LocationEntry.TYPE + " INTEGER",
            LocationEntry.SELECTED + " INTEGER",
            LocationEntry.AUTO_DETECT + " INTEGER",
            LocationEntry.SOURCE + " INTEGER",
            LocationEntry.EDITED + " INTEGER",
            LocationEntry.NAME + " TEXT",
            LocationEntry.CITY + " TEXT",
            LocationEntry.STATE + " TEXT",
            LocationEntry.POSTAL_CODE + " TEXT",
            LocationEntry.COUNTRY_CODE + " TEXT",
            LocationEntry.TIME_ZONE + " TEXT",
            LocationEntry.LATITUDE + " REAL",
            LocationEntry.LONGITUDE + " REAL",
            LocationEntry.ELEVATION + " REAL",
            LocationEntry.IN_ISRAEL + " INTEGER",
            LocationEntry.CANDLE_LIGHTING_OFFSET + " INTEGER"));

    private final Table table;

    Tables(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }
}
