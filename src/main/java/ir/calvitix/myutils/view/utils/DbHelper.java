/*
 * Creates and versions the SQLite database that DbHandler uses: one table with an autoincrement
 * _id and three text columns named name, value and value2.
 */
package ir.calvitix.myutils.view.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public static String table_name = "baje_settings";
    private static String db_name = "baje_db1";
    private static String column_id = "_id";

    public DbHelper(Context context) {
        super(context, db_name, null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table_name + " (" + column_id + " INTEGER PRIMARY KEY AUTOINCReMENT,name TEXT,value TEXT,value2 TEXT);");
    }

    /**
     * Any version change drops the table and recreates it, so stored rows are lost.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
