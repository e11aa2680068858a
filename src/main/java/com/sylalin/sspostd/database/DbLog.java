/*
 * Keeps an application log in its own SQLite file with a single table, t_sys_log. init opens that
 * file once into the static sDb, which every other method uses, so init must run before any of
 * them. Writers add rows stamped with a local time string. Readers return either plain text blocks
 * or SysLog objects, with the list readers returning newest first. Trimming deletes rows by
 * comparing those time strings.
 */
package com.sylalin.sspostd.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylalin.sspostd.dao.SysLog;
import com.sylalin.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DbLog extends SQLiteWrapper {
    private final static String sDbName = "com_sylalin_sspostd_log.db";
    private final static int sVersion = 1;

    /**
     * Shared by all methods and set only by init; before init it is null.
     */
    private static SQLiteDatabase sDb;

    public static void init(Context context) {
        DbLogOpenHelper helper = new DbLogOpenHelper(context, sDbName, sVersion);
        // Falls back to the helper's readable handle when the writable open throws.
        try {
            sDb = helper.getWritableDatabase();
        } catch (Exception e) {
            sDb = helper.getReadableDatabase();
        }
        // Runs even when the file already existed, so t_sys_log is present whether or not onCreate
        // fired.
        helper.createTable(sDb);
    }

    public static String getDatabasePath(Context context) {
        return context.getDatabasePath(sDbName).getPath();
    }

    /**
     * Synchronized on the class, so concurrent writers insert one at a time. The yyyy-MM-dd
     * HH:mm:ss stamp has zero-padded fields in most-significant order, so comparing the strings
     * matches time order. Failures are printed and swallowed, so logging never throws to the
     * caller.
     */
    public synchronized static void writeLog(String operName, String billno, String operLog) {
        try {
            String dateStr = getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            sDb.execSQL("insert into t_sys_log(opername, billno, operlog, opertime) values(?,?,?,?)",
                    new Object[]{operName, billno, operLog, dateStr});
            Log.debug(String.format("日志 %s(%s) %s %s", dateStr, billno, operName, operLog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void clearLog() {
        try {
            sDb.execSQL("delete from t_sys_log");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void clearLog15DateAgo() {
        Calendar c = Calendar.getInstance();
        // Steps back 15 days on the day-of-year field. The default lenient Calendar carries values
        // below day 1 into the previous year; for example, day 10 becomes -5, which resolves to a
        // day in the previous December. This method has no try, so a database error reaches the
        // caller.
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 15);
        String dateStr = getDateStr(c.getTime(), "yyyy-MM-dd HH:mm:ss");
        sDb.execSQL("delete from t_sys_log where opertime < ?", new Object[]{dateStr});
    }

    public static String getExceptionLog() {
        String s = "";
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Each entry is a separator line, then the time and bill number split by a tab, then
            // the log text. An IOException on one row skips only that row; any other exception
            // returns the empty string.
            Cursor query = sDb.rawQuery("select * from t_sys_log where opername = 'Exception'", null);
            while (query.moveToNext()) {
                // billno,opername,operlog,opertime
                try {
                    String billNo = query.getString(query.getColumnIndex("billno"));
                    String operTime = query.getString(query.getColumnIndex("opertime"));
                    String operLog = query.getString(query.getColumnIndex("operlog"));

                    stream.write(("\r\n=======================================================================\r\n" + operTime + "\t" + billNo + "\n").getBytes(StandardCharsets.UTF_8));
                    stream.write((operLog + "\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            query.close();
            // toString decodes with the platform default charset, which is UTF-8 on Android and
            // matches the bytes written.
            s = stream.toString();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Same layout as getExceptionLog over every row, but only IOException is caught, so a database
     * error reaches the caller.
     */
    public static String getAllLog() {
        String s = "";
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Cursor query = sDb.rawQuery("select * from t_sys_log", null);
            while (query.moveToNext()) {
                // billno,opername,operlog,opertime
                String billNo = query.getString(query.getColumnIndex("billno"));
                String operTime = query.getString(query.getColumnIndex("opertime"));
                String operLog = query.getString(query.getColumnIndex("operlog"));

                stream.write(("\r\n=======================================================================\r\n" + operTime + "\t" + billNo + "\n").getBytes(StandardCharsets.UTF_8));
                stream.write((operLog + "\n").getBytes(StandardCharsets.UTF_8));
            }
            query.close();
            s = stream.toString();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static ArrayList<SysLog> getHttpLogs() {
        ArrayList<SysLog> logs = new ArrayList<>();
        try {
            // pkid is an autoincrement integer key and so aliases rowid, so descending rowid lists
            // the latest 100 rows logged with bill number http first.
            Cursor query = sDb.rawQuery("select * from t_sys_log where billno = 'http' order by rowid desc limit 100", null);
            while (query.moveToNext()) {
                // billno,opername,operlog,opertime
                SysLog s = new SysLog();
                s.billno = query.getString(query.getColumnIndex("billno"));
                s.opertime = query.getString(query.getColumnIndex("opertime"));
                s.operlog = query.getString(query.getColumnIndex("operlog"));
                s.opername = query.getString(query.getColumnIndex("opername"));
                logs.add(s);
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logs;
    }

    public static ArrayList<SysLog> getLogs() {
        ArrayList<SysLog> logs = new ArrayList<>();
        try {
            // Same as getHttpLogs without the filter, capped at the latest 1000 rows.
            Cursor query = sDb.rawQuery("select * from t_sys_log order by rowid desc limit 1000", null);
            while (query.moveToNext()) {
                // billno,opername,operlog,opertime
                SysLog s = new SysLog();
                s.billno = query.getString(query.getColumnIndex("billno"));
                s.opertime = query.getString(query.getColumnIndex("opertime"));
                s.operlog = query.getString(query.getColumnIndex("operlog"));
                s.opername = query.getString(query.getColumnIndex("opername"));
                logs.add(s);
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logs;
    }

    public static String getDateStr(Date date, String format) {
        // A new formatter per call, so no SimpleDateFormat instance, which keeps mutable state, is
        // shared between calls. It uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
