/*
 * Key/value store on one SQLite table where each row has a name and two text values, `value` and
 * `value2`. Each data method opens the writable database itself before working, so callers never
 * need to call `open` first. `insertAndUpdate` is the upsert entry point, choosing between
 * `insert` and `update`, and `getString` reads one column of the first row matching a name.
 */
package ir.calvitix.myutils.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbHandler {
    private DbHelper dbhelper;
    private final Context context;
    private SQLiteDatabase database;

    public DbHandler(Context context) {
        this.context = context;
        dbhelper = new DbHelper(context);
    }

    /**
     * Re-fetches the writable database through `DbHelper`; `close` closes only the handle stored
     * by the latest call.
     */
    public void open() throws SQLException {
        database = dbhelper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }

    public void insert(String name, String value, String value2) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", name);
        initialValues.put("value", value);
        initialValues.put("value2", value2);

        open();
        database.insert(dbhelper.getTableName(), "name", initialValues);
    }

    /**
     * Upsert keyed on name: if no row has that name a new one is inserted, otherwise every row
     * with that name gets both values replaced. The `ContentValues` built here is not passed to
     * either branch.
     */
    public void insertAndUpdate(String name, String value, String value2) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", name);
        initialValues.put("value", value);
        initialValues.put("value2", value2);
        open();
        if (DatabaseUtils.queryNumEntries(database, dbhelper.getTableName(), "name=?", new String[]{name}) == 0) {
            insert(name, value, value2);
        } else {
            update(name, value, value2);
        }
    }

    /**
     * Matches on the `_id` primary key column, with the number put directly into the where clause.
     */
    public void delete(long _id) {
        open();
        database.delete(dbhelper.getTableName(), dbhelper.getRowIdName() + "=" + _id, null);
    }

    public void delete(String name) {
        open();
        database.delete(dbhelper.getTableName(), "name" + "=?", new String[]{String.valueOf(name)});
    }

    /**
     * Changes only rows whose name matches and adds none when nothing matches. `String.valueOf`
     * turns a null value into the text "null" before storing.
     */
    public void update(String name, String value, String value2) {
        ContentValues args = new ContentValues();
        args.put("name", name);
        args.put("value", value);
        args.put("value2", value2);
        open();
        database.execSQL("UPDATE " + dbhelper.getTableName() + " SET value=?,value2=? WHERE " + "name" + "=?;",
                new Object[]{String.valueOf(value), String.valueOf(value2), String.valueOf(name)});
    }

    public void clearTable() {
        open();
        database.delete(dbhelper.getTableName(), null, null);
    }

    // Returns the string "null" when no row with the given name exists
    public String getString(String name, String col) {

        open();
        Cursor crs = database.rawQuery("SELECT  * FROM " + dbhelper.getTableName()
                + " WHERE " + "name" + "=?", new String[]{String.valueOf(name)});
        // When several rows share the name, only the first row returned is read. `col` must be one
        // of `_id`, `name`, `value` or `value2`.
        if (crs.getCount() > 0) {
            crs.moveToFirst();
            return crs.getString(crs.getColumnIndex(col));
        } else {
            return "null";
        }
    }

}
