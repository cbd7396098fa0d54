package com.zenrirex.database;

/** An SQLite table definition: its name and its column definitions ("name TYPE ..."). */
public class Table {
    public final String name;
    public final String[] columns;

    public Table(String name, String... columns) {
        this.name = name;
        this.columns = columns;
    }

    /**
     * Definitions are joined verbatim. For example, ("_id INTEGER", "name TEXT") gives "... t (_id
     * INTEGER, name TEXT)".
     */
    String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + name + " (" + android.text.TextUtils.join(", ", columns) + ")";
    }
}
