/*
 * Keeps step records in a SQLite file under keeboo on external storage, opened lazily through one
 * static connection that every instance shares. The connection is reopened if it was closed, and
 * the table is created when missing.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The step log: table tb_steps(demo_time ms, demo_steps) in keeboo/keeboo_steps.db on the
 * external storage, beside the app's other databases. All helpers share one connection.
 */
public class MySQLiteDatabaseHelper {
    private static final String DB_NAME = "keeboo_steps.db";
    /**
     * Static, so every helper instance and every thread uses the same connection.
     */
    private static SQLiteDatabase database;

    /**
     * Synchronized so two threads cannot both open the file at the same time. The "if not exists"
     * create runs on each reopen without harm.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            File dir = new File(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo");
            // The folder is made first because openOrCreateDatabase creates the file but not its
            // parent folders.
            dir.mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(new File(dir, DB_NAME), null);
            database.execSQL("create table if not exists tb_steps(_id integer primary key autoincrement, "
                    + "demo_time integer, demo_steps integer)");
        }
        return database;
    }

    public void insert(long time, int steps) {
        ContentValues values = new ContentValues();
        values.put("demo_time", time);
        values.put("demo_steps", steps);
        // The row id, or -1 on failure, that insert returns is ignored.
        getDatabase().insert("tb_steps", null, values);
    }

    /**
     * The caller must close the returned cursor. The SQL is run as given, with no bound arguments.
     */
    public Cursor selectCursor(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    public void excuSQL(String sql) {
        getDatabase().execSQL(sql);
    }
}
