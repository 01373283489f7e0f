/*
 * Wraps DbHelper's single table as a store keyed by name, with two text values per row. Every
 * operation calls open() first to get the writable database, so callers need not open it; close()
 * releases it. insertAndUpdate counts the rows that match the name and then picks insert or
 * update.
 */
package ir.calvitix.myutils.view.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Helper class for operating on sqlite table
 */

public class DbHandler {
    private SQLiteDatabase database;
    private DbHelper dbhelper;

    public DbHandler(Context context) {
        dbhelper = new DbHelper(context);
    }

    public void open() throws SQLException {
        database = dbhelper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }

    /**
     * Always adds a new row, even when the name already exists; insertAndUpdate keeps one row per
     * name instead.
     */
    public void insert(String name, String value, String value2) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("value", value);
        row.put("value2", value2);

        open();
        database.insert(dbhelper.getTableName(), "name", row);
    }

    public void insertAndUpdate(String name, String value, String value2) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("value", value);
        row.put("value2", value2);

        open();
        // A count of zero means the name has no row yet; otherwise every row with that name is
        // updated.
        if (DatabaseUtils.queryNumEntries(database, dbhelper.getTableName(), "name=?", new String[]{name}) == 0) {
            insert(name, value, value2);
        } else {
            update(name, value, value2);
        }
    }

    /**
     * Deletes by the autoincrement id column that DbHelper names.
     */
    public void delete(long id) {
        open();
        database.delete(dbhelper.getTableName(), dbhelper.getRowIdName() + "=" + id, null);
    }

    /**
     * Returns the given column of the first row that matches the name, or the text "null" when
     * none matches, so callers compare against that string.
     */
    public String getString(String name, String columnName) {
        open();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + dbhelper.getTableName() + " WHERE name=?", new String[]{String.valueOf(name)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(columnName));
        }
        return "null";
    }

    public void delete(String name) {
        open();
        database.delete(dbhelper.getTableName(), "name=?", new String[]{String.valueOf(name)});
    }

    /**
     * Changes value and value2 in every row whose name matches; nothing is inserted when no row
     * matches.
     */
    public void update(String name, String value, String value2) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("value", value);
        row.put("value2", value2);
        open();
        // String.valueOf keeps null arguments stored as the text 'null'
        database.execSQL("UPDATE " + dbhelper.getTableName() + " SET value=?,value2=? WHERE name=?;",
                new Object[]{String.valueOf(value), String.valueOf(value2), String.valueOf(name)});
    }

    /**
     * Removes all rows but keeps the table.
     */
    public void clearTable() {
        open();
        database.delete(dbhelper.getTableName(), null, null);
    }
}
