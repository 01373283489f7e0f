/*
 * Creates and versions the SQLite database behind `DbHandler`, at schema version 1. Its single
 * table holds an auto-increment `_id` and the text columns `name`, `value` and `value2`.
 */
package ir.calvitix.myutils.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static String db_name = "baje_db1";
    public static String table_name = "baje_settings";

    private static String column_id = "_id";

    public DbHelper(Context context) {
        super(context, db_name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + table_name + " (" + column_id + " INTEGER PRIMARY KEY AUTOINCReMENT" + "," + "name" + " TEXT" + ","
                + "value" + " TEXT" + ","
                + "value2" + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so all stored rows are lost
        // on upgrade.
        db.execSQL("DROP table if exists " + table_name);
        onCreate(db);
    }

    public String getTableName() {
        return table_name;
    }

    public String getRowIdName() {
        return column_id;
    }
}
