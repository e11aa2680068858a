/*
 * Opens the log database and creates its one table, t_sys_log, whose autoincrement pkid orders
 * rows by insertion.
 */
package com.sylalin.sspostd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbLogOpenHelper extends SQLiteOpenHelper {
    DbLogOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Uses if not exists, so DbLog.init can call it on every start without touching existing rows.
     */
    protected void createTable(SQLiteDatabase db) {
        createTableSysLog(db);
    }

    private void createTableSysLog(SQLiteDatabase db) {
        db.execSQL("create table if not exists t_sys_log(\n" +
                "pkid integer primary key autoincrement, opername varchar(256)," +
                "billno   varchar(100)," +
                "operlog  text, " +
                "opertime varchar(20)" +
                ")");
    }
}
