/*
 * Gives each Table a thin insert, update and query over one shared SQLite database file. Every
 * call goes through open(), which keeps a single OpenHelper for the application context and runs
 * the table's CREATE TABLE IF NOT EXISTS first, so each table comes into being on its first use
 * rather than in onCreate.
 */
package com.zenrirex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Reads and writes one table of the app's SQLite database (file {@link #DATABASE_NAME}). */
public class DatabaseHelper {
    public static final String DATABASE_NAME = "zenrirex.db";

    /** A row that can be written to a table. */
    public interface Row {
        ContentValues toValues();
    }

    /**
     * Shared by every instance and every table, and replaced only inside the class lock in open().
     */
    private static OpenHelper helper;
    private final Table table;

    public DatabaseHelper(Table table) {
        this.table = table;
    }

    public long insert(Context context, Row entry) {
        return open(context).insert(table.name, null, entry.toValues());
    }

    public int update(Context context, ContentValues values, String where, String... args) {
        return open(context).update(table.name, values, where, args);
    }

    public Cursor query(Context context, String where, String... args) {
        return open(context).query(table.name, null, where, args, null, null, null);
    }

    private SQLiteDatabase open(Context context) {
        Context app = context.getApplicationContext();
        synchronized (DatabaseHelper.class) {
            // The helper is rebuilt when none exists or the application context differs, and the
            // old one is closed first.
            if (helper == null || helper.context != app) {
                if (helper != null) {
                    helper.close();
                }
                helper = new OpenHelper(app);
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Runs on every open; IF NOT EXISTS makes each repeat do nothing once the table exists.
        db.execSQL(table.createSql());
        return db;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        final Context context;

        OpenHelper(Context context) {
            // Version 1 with empty onCreate and onUpgrade, so the schema comes only from each
            // Table's create statement.
            super(context, DATABASE_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
