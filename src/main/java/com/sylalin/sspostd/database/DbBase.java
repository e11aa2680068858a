/*
 * Static data-access layer over one SQLite database. It stores reference data for a point-of-sale
 * client: system parameters, login and client records, operators, salesmen, items with their
 * categories, brands, multi-codes and scale barcode keys, payments, promotions, plan tables, time
 * cards, top sellers, scales, ETags, provinces and industries. init opens the database into the
 * static sDb, which nearly every method uses without a null check, so init must run before any of
 * them. Generic helpers build SQL from a model class's @Table name plus a raw WHERE fragment and
 * map rows through readModel, writeModel and updateModel inherited from SQLiteWrapper. Item
 * methods instead use hand-written SQL read back through readItemInfo, and bulk loaders wrap their
 * writes in one transaction. Many methods print and swallow exceptions and return an empty list,
 * null, an empty string or a default value instead.
 */
package com.sylalin.sspostd.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.sylalin.sspostd.annotation.Table;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.BarcodeScale;
import com.sylalin.sspostd.pojo.Brand;
import com.sylalin.sspostd.dao.CardItem;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.Industry;
import com.sylalin.sspostd.dao.ItemCategory;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.ItemMultcode;
import com.sylalin.sspostd.dao.MemberCategory;
import com.sylalin.sspostd.dao.Operator;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.PromotionItem;
import com.sylalin.sspostd.dao.Province;
import com.sylalin.sspostd.dao.PubPlanDetail;
import com.sylalin.sspostd.dao.PubPlanMaster;
import com.sylalin.sspostd.dao.PubPlanSendExt;
import com.sylalin.sspostd.dao.SaleMan;
import com.sylalin.sspostd.dao.SysParam;
import com.sylalin.sspostd.dao.TenantOperationLogDetail;
import com.sylalin.sspostd.dao.TopSeller;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.pojo.SylaLinPayParam;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DbBase extends SQLiteWrapper {
    /**
     * File name handed to DbBaseOpenHelper and resolved by getDatabasePath. Changing it makes the
     * app open a different file, so data stored under the old name is no longer seen.
     */
    private static final String sDbName = "com_sylalin_sspostd.db";
    /**
     * Schema version passed to DbBaseOpenHelper together with the file name.
     */
    private static final int sVersion = 1;

    /**
     * Shared connection set only by init and used by almost every method below. It stays null
     * until init runs, so any data method called earlier fails with a NullPointerException.
     */
    private static SQLiteDatabase sDb;

    /**
     * Gives other classes the same connection, so their SQL runs against this database and can
     * join transactions begun here.
     */
    public static SQLiteDatabase getDb() {
        return sDb;
    }

    /**
     * Opens or creates the database and then makes sure the tables exist; call it once at startup
     * before any other data method. If opening for writing throws, it falls back to
     * getReadableDatabase, which may hand back a read-only connection on which the write methods
     * below would fail.
     */
    public static void init(Context context) {
        DbBaseOpenHelper dbHelper = new DbBaseOpenHelper(context, sDbName, sVersion);
        try {
            sDb = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            sDb = dbHelper.getReadableDatabase();
        }

        // 创建表
        dbHelper.createTable(sDb);
    }

    /**
     * Resolves the full file path for the database name through the context, without opening the
     * database or needing init to have run.
     */
    public static String getDatabasePath(Context context) {
        return context.getDatabasePath(sDbName).getPath();
    }

    /**
     * Writes one model as a new row through SQLiteWrapper.writeModel on the shared connection; the
     * table and columns come from how writeModel maps the model's class.
     */
    private static <T> void insert(T t) throws Exception {
        writeModel(sDb, t);
    }

    /**
     * Same as insert(t) but writes into the explicitly named table instead of the one tied to the
     * model's class.
     */
    private static <T> void insert(String tableName, T t) throws Exception {
        writeModel(sDb, tableName, t);
    }

    private static <T> ArrayList<T> query(Class<T> clazz, String condition, String[] bindArgs) throws Exception {
        ArrayList<T> items = new ArrayList<>();

        Table table = clazz.getAnnotation(Table.class);
        if (table != null) {
            String sql = "";
            if (!TextUtils.isEmpty(condition) && !TextUtils.isEmpty(condition.trim())) {
                sql = "select * from " + table.value() + " where " + condition;
            } else {
                sql = "select * from " + table.value();
            }

            if (!TextUtils.isEmpty(sql)) {
                Cursor cursor = sDb.rawQuery(sql, bindArgs);
                // Without ORDER BY in condition, rows arrive in whatever order SQLite returns
                // them.
                while (cursor.moveToNext()) {
                    T obj = readModel(cursor, clazz);
                    items.add(obj);
                }
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Table-name variant of query: the class only drives the column mapping in readModel, while
     * the rows come from tableName. A null tableName returns an empty list.
     */
    private static <T> ArrayList<T> query(Class<T> clazz, String tableName, String condition, String[] bindArgs) throws Exception {
        ArrayList<T> items = new ArrayList<>();

        if (tableName != null) {
            String sql = "";
            if (!TextUtils.isEmpty(condition) && !TextUtils.isEmpty(condition.trim())) {
                sql = "select * from " + tableName + " where " + condition;
            } else {
                sql = "select * from " + tableName;
            }

            if (!TextUtils.isEmpty(sql)) {
                Cursor cursor = sDb.rawQuery(sql, bindArgs);
                while (cursor.moveToNext()) {
                    T obj = readModel(cursor, clazz);
                    items.add(obj);
                }
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Returns the first matching row, or null when nothing matches. Every matching row is still
     * read and mapped before the first is taken, and without ORDER BY in condition, which row
     * counts as first is up to SQLite.
     */
    private static <T> T single(Class<T> clazz, String condition, String[] args) throws Exception {
        ArrayList<T> items = query(clazz, condition, args);
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * Table-name variant of single with the same first-row-or-null rule.
     */
    private static <T> T single(Class<T> clazz, String tableName, String condition, String[] args) throws Exception {
        ArrayList<T> items = query(clazz, tableName, condition, args);
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    private static <T> ArrayList<T> queryAll(Class<T> clazz) throws Exception {
        ArrayList<T> items = new ArrayList<>();

        Table table = clazz.getAnnotation(Table.class);
        if (table != null) {
            String sql = "select * from " + table.value();
            if (!TextUtils.isEmpty(sql)) {
                Cursor cursor = sDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    T obj = readModel(cursor, clazz);
                    items.add(obj);
                }
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Reads every row of tableName mapped into the class; a null tableName returns an empty list.
     */
    private static <T> ArrayList<T> queryAll(Class<T> clazz, String tableName) throws Exception {
        ArrayList<T> items = new ArrayList<>();

        if (tableName != null) {
            String sql = "select * from " + tableName;
            if (!TextUtils.isEmpty(sql)) {
                Cursor cursor = sDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    T obj = readModel(cursor, clazz);
                    items.add(obj);
                }
                cursor.close();
            }
        }

        return items;
    }

    private static <T> void delete(Class<T> clazz, String condition, Object[] bindArgs) {
        Table table = clazz.getAnnotation(Table.class);
        if (table != null) {
            if (!TextUtils.isEmpty(condition) && !TextUtils.isEmpty(condition.trim())) {
                String sql = "delete from " + table.value() + " where " + condition;
                sDb.execSQL(sql, bindArgs);
            } else {
                sDb.execSQL("delete from " + table.value());
            }
        }
    }

    /**
     * Table-name variant of delete. The class parameter is not used, and tableName is concatenated
     * into the SQL exactly as given.
     */
    private static <T> void delete(Class<T> clazz, String tableName, String condition, Object[] bindArgs) {

        if (!TextUtils.isEmpty(condition) && !TextUtils.isEmpty(condition.trim())) {
            String sql = "delete from " + tableName + " where " + condition;
            sDb.execSQL(sql, bindArgs);
        } else {
            sDb.execSQL("delete from " + tableName);
        }

    }

    /**
     * Overwrites the rows selected by condition with the model's values through
     * SQLiteWrapper.updateModel; callers name their key column in condition, for example "code =
     * ?" or "ID = ?".
     */
    private static <T> void update(T t, String condition, Object[] bindArgs) throws Exception {
        updateModel(sDb, t, condition, bindArgs);
    }

    /**
     * Table-name variant of update, passing tableName through to updateModel.
     */
    private static <T> void update(T t, String tableName, String condition, Object[] bindArgs) throws Exception {
        updateModel(sDb, tableName, t, condition, bindArgs);
    }

    private static <T> int count(Class<T> clazz, String condition, String[] bindArgs) {
        int cnt = 0;

        Table table = clazz.getAnnotation(Table.class);
        if (table != null) {
            String sql = "";
            if (!TextUtils.isEmpty(condition) && !TextUtils.isEmpty(condition.trim())) {
                sql = "select count(1) from " + table.value() + " where " + condition;
            } else {
                sql = "select count(1) from " + table.value();
            }

            if (!TextUtils.isEmpty(sql)) {
                Cursor cursor = sDb.rawQuery(sql, bindArgs);
                if (cursor.moveToNext()) {
                    cnt = cursor.getInt(0);
                }
                cursor.close();
            }
        }

        return cnt;
    }

    /**
     * Table-name variant of count; the class parameter is not used.
     */
    private static <T> int count(Class<T> clazz, String tableName, String condition, String[] bindArgs) {
        String sql = "";
        if (!TextUtils.isEmpty(condition) && !TextUtils.isEmpty(condition.trim())) {
            sql = "select count(1) from " + tableName + " where " + condition;
        } else {
            sql = "select count(1) from " + tableName;
        }

        if (!TextUtils.isEmpty(sql)) {
            int cnt = 0;
            Cursor cursor = sDb.rawQuery(sql, bindArgs);
            if (cursor.moveToNext()) {
                cnt = cursor.getInt(0);
            }
            cursor.close();
            return cnt;
        }

        return 0;
    }

    /**
     * True when at least one row matches. It runs a full count rather than stopping at the first
     * match.
     */
    private static <T> boolean exists(Class<T> clazz, String condition, String[] bindArgs) {
        return (count(clazz, condition, bindArgs) > 0);
    }

    /**
     * Table-name variant of exists.
     */
    private static <T> boolean exists(Class<T> clazz, String tableName, String condition, String[] bindArgs) {
        return (count(clazz, tableName, condition, bindArgs) > 0);
    }

    /**
     * 读取系统参数
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return SysParam.value
     */
    public static String getSysParam(String key, String defaultValue) {
        try {
            // Any exception is printed and falls through to defaultValue, so a read error and a
            // missing key look the same to the caller. A stored row whose value is null returns
            // null rather than defaultValue.
            SysParam sysParam = single(SysParam.class, "key = ?", new String[]{key});
            if (sysParam != null) {
                return sysParam.value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Shortcut that yields "" for a missing key or a failed read.
     */
    public static String getSysParam(String key) {
        return getSysParam(key, "");
    }

    /**
     * 设置系统参数
     *
     * @param key   键
     * @param value 值
     * @return 成功true, 失败false
     */
    public static boolean setSysParam(String key, String value) {
        try {
            SysParam sysParam = new SysParam(key, value);
            // Check-then-write upsert by key: an existing key is updated from the new SysParam,
            // otherwise a row is inserted. The two steps are separate statements with no
            // transaction around them. The method returns false only when an exception is thrown.
            if (exists(SysParam.class, "key = ?", new String[]{key})) {
                update(sysParam, "key = ?", new Object[]{key});
            } else {
                insert(sysParam);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Bulk upsert of parameters in one transaction, reusing three statements compiled once for the
     * whole list. For each parameter, counter checks whether the key exists; new keys are inserted
     * and existing ones get value and type replaced. A null value is stored as "" through
     * setEmptyIfNull, but key and type are bound directly. A null in either makes bindString
     * throw, and the catch then skips setTransactionSuccessful, so the whole batch rolls back.
     */
    public static void insertSysParams(ArrayList<SysParam> sysParams) {
        sDb.beginTransaction();
        try (
                final SQLiteStatement inserter = sDb.compileStatement("insert into t_sys_system([key], value, type) values(?, ?, ?) ");
                final SQLiteStatement updater = sDb.compileStatement("update t_sys_system set value = ?, type = ? where [key]  = ? ");
                final SQLiteStatement counter = sDb.compileStatement("select count(1) from t_sys_system where [key] = ? ")
        ) {
            for (SysParam param : sysParams) {
                // All three statements are cleared on each pass, so no binding from the previous
                // parameter is left on a statement.
                inserter.clearBindings();
                updater.clearBindings();
                counter.clearBindings();

                // Square brackets quote the column named key, which is a SQL keyword; the same
                // quoting appears in every statement that touches this column.
                counter.bindString(1, param.key);
                // simpleQueryForLong returns the single count value, and any value above 0 sends
                // the parameter down the update path.
                boolean exists = counter.simpleQueryForLong() > 0;
                if (!exists) {
                    inserter.bindString(1, param.key);
                    inserter.bindString(2, ExtFunc.setEmptyIfNull(param.value));
                    inserter.bindString(3, param.type);
                    inserter.executeInsert();
                } else {
                    updater.bindString(1, ExtFunc.setEmptyIfNull(param.value));
                    updater.bindString(2, param.type);
                    updater.bindString(3, param.key);
                    updater.executeUpdateDelete();
                }
            }

            // Reached only after every parameter has been written; endTransaction in finally then
            // commits, and without this call it rolls back.
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Returns parameters kept only on this device: every row whose type isn't 'system', minus
     * three named keys. In SQL, type != 'system' is not true for a NULL type, so rows with a NULL
     * type are left out as well. Columns are read by name, so the table must keep the key, value
     * and type columns.
     */
    public static ArrayList<SysParam> getLocalSysParams() {
        ArrayList<SysParam> sysParams = new ArrayList<>();
        Cursor cursor = sDb.rawQuery("select * from t_sys_system where type != 'system' and [key] != 'sessionInfo' and [key] != 'download_item_info_block_time' and [key] != 'isAiActivate'", null);
        while (cursor.moveToNext()) {
            SysParam sysParam = new SysParam();
            sysParam.key = cursor.getString(cursor.getColumnIndex("key"));
            sysParam.value = cursor.getString(cursor.getColumnIndex("value"));
            sysParam.type = cursor.getString(cursor.getColumnIndex("type"));
            sysParams.add(sysParam);
        }
        cursor.close();
        return sysParams;
    }

    /**
     * Replaces the stored login with this one. The table is emptied first, so getUserLoginInfo,
     * which returns the first row, sees only the new record. The delete and insert run without a
     * transaction, so if the insert throws, the table is left empty and false is returned. The log
     * entry is written only for a non-null argument.
     */
    public static boolean setUserLoginInfo(UserLoginInfo userLoginInfo) {
        try {
            delete(UserLoginInfo.class, null, null);
            insert(userLoginInfo);
            if (userLoginInfo != null) {
                DbLog.writeLog("登录信息", "全局信息", userLoginInfo.toString());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the stored login row, or null when none exists or the read fails. The promotion
     * lookups below read branchId from it without checking for null.
     */
    public static UserLoginInfo getUserLoginInfo() {
        try {
            return single(UserLoginInfo.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the stored client record with the same delete-then-insert pattern as
     * setUserLoginInfo, but reports no result; a failed insert leaves the table empty.
     */
    public static void setClientInfo(ClientInfo clientInfo) {
        try {
            delete(ClientInfo.class, null, null);
            insert(clientInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored client record, or null when none exists or the read fails.
     */
    public static ClientInfo getClientInfo() {
        try {
            return single(ClientInfo.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resets the item-info timestamp parameter to "0" and the block-time parameter to "", then
     * empties operators, categories, items, multi-codes, salesmen, promotion items, payments,
     * member categories, scale barcode keys and top sellers. Brands, plan tables, time cards,
     * barcode scales, operator logs, ETags, provinces, industries, login and client records are
     * not touched. Each step is its own statement with no surrounding transaction, so an exception
     * part-way leaves the earlier steps applied.
     */
    public static void clear() {
        setSysParam("timestamp_iteminfo", "0");
        setSysParam("download_item_info_block_time", "");
        clearOperators();
        clearItemCategories();
        clearItemInfos();
        clearItemMultcodes();
        clearSaleMans();
        clearPromotionItems();
        clearPayments();
        clearMemberCategories();
        clearItemBarcodeKey();
        clearTopSeller();
    }

    /**
     * Inserts every operator inside one transaction, which the finally block marks successful and
     * ends. The other list loaders that call insert in a loop follow the same pattern.
     */
    public static void insertOperators(ArrayList<Operator> operators) {
        try {
            sDb.beginTransaction();
            for (Operator operator : operators) {
                insert(operator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }
    }

    /**
     * Looks up an operator by its code column; returns null when none matches or the read fails.
     */
    public static Operator getOperator(String operatorNo) {
        Operator operator = null;
        try {
            operator = single(Operator.class, "code = ?", new String[]{operatorNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operator;
    }

    public static void clearOperators() {
        delete(Operator.class, null, null);
    }

    /**
     * Inserts salesmen in one transaction, marked successful and ended in finally like the other
     * list loaders.
     */
    public static void insertSaleMans(ArrayList<SaleMan> saleMen) {
        try {
            sDb.beginTransaction();
            for (SaleMan saleMan : saleMen) {
                insert(saleMan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }
    }

    /**
     * Looks up a salesman by code; returns null when none matches or the read fails.
     */
    public static SaleMan getSaleMan(String saleManNo) {
        SaleMan saleMan = null;
        try {
            saleMan = single(SaleMan.class, "code = ?", new String[]{saleManNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saleMan;
    }

    /**
     * Returns the salesman whose ID DbLocal recorded as last used. An ID of 0 or below means none
     * is recorded, and null is returned without querying.
     */
    public static SaleMan getLastSaleMan() {
        SaleMan saleMan = null;
        try {
            int lastSaleId = DbLocal.getLastSaleManId();
            if (lastSaleId > 0) {
                saleMan = single(SaleMan.class, "ID = ?", new String[]{String.valueOf(lastSaleId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saleMan;
    }

    /**
     * Deletes every salesman row; getLastSaleMan then returns null even though DbLocal may still
     * hold an ID.
     */
    public static void clearSaleMans() {
        delete(SaleMan.class, null, null);
    }

    /**
     * Inserts categories in one transaction, marked successful and ended in finally.
     */
    public static void insertItemCategories(ArrayList<ItemCategory> itemCategories) {
        try {
            sDb.beginTransaction();
            for (ItemCategory itemCategory : itemCategories) {
                insert(itemCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }
    }

    /**
     * Inserts one category through the model mapper; an exception is printed and swallowed.
     */
    public static void insertItemCategory(ItemCategory itemCategory) {
        try {
            insert(itemCategory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the category row whose code equals the object's current code. If the object's code
     * has been changed, the update hits whichever row already has the new code, or none.
     */
    public static void updateItemCategory(ItemCategory itemCategory) {
        try {
            update(itemCategory, "code = ?", new Object[]{itemCategory.code});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by code, so every row sharing that code is removed.
     */
    public static void removeItemCategory(ItemCategory itemCategory) {
        delete(ItemCategory.class, "code = ?", new Object[]{itemCategory.code});
    }

    /**
     * All categories in table order; an empty list if the read fails.
     */
    public static ArrayList<ItemCategory> getItemCategories() {
        ArrayList<ItemCategory> itemCategories = new ArrayList<>();
        try {
            itemCategories = query(ItemCategory.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemCategories;
    }

    /**
     * Top-level categories only (parentId = 0), ordered by sortNo. Only ID, code and name are
     * filled; other ItemCategory fields keep their defaults.
     */
    public static ArrayList<ItemCategory> getValidItemCategories() {
        ArrayList<ItemCategory> itemCategories = new ArrayList<>();
        try {
            Cursor cursor = sDb.rawQuery("select * from t_bd_item_category where parentId = 0 order by sortNo", null);
            ItemCategory itemCategory;
            while (cursor.moveToNext()) {
                itemCategory = new ItemCategory();
                itemCategory.ID = cursor.getInt(cursor.getColumnIndex("ID"));
                itemCategory.code = cursor.getString(cursor.getColumnIndex("code"));
                itemCategory.name = cursor.getString(cursor.getColumnIndex("name"));
                itemCategories.add(itemCategory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemCategories;
    }

    // 生鲜商品
    public static ArrayList<ItemCategory> getFreshCategories() {
        // Returns the top-level categories that hold at least one item with measureFlag Z or S and
        // status '0' or '1', ordered by sortNo. It first takes the length of one top-level code as
        // a prefix length, then cuts each matching item's category code to that length, so an item
        // in a sub-category still selects its top-level ancestor.
        ArrayList<ItemCategory> itemCategories = new ArrayList<>();
        try {
            Cursor cursorCode = sDb.rawQuery("select code from t_bd_item_category where parentId = 0 limit 1", null);
            // 3 is used when no top-level category exists. Otherwise the first top-level row sets
            // the length, so all top-level codes are treated as having that length. For example,
            // top-level code "01" gives 2, and an item in category "0103" yields substr "01",
            // which selects category "01".
            int codeLength = 3;
            if (cursorCode.moveToNext()) {
                codeLength = cursorCode.getString(0).length();
            }
            cursorCode.close();
            // The LEFT JOIN behaves as an inner join because the WHERE tests columns of b, so
            // categories without such items drop out. codeLength is an int, so only digits are
            // spliced into the SQL.
            String sql = "SELECT ID, code, name, parentId, sortNo FROM t_bd_item_category\nWHERE code in\n(SELECT DISTINCT substr(a.code, 1, "
                    + codeLength + ") FROM t_bd_item_category a LEFT JOIN t_bd_item_info b\nON a.ID = b.categoryId\nWHERE b.measureFlag in ('Z', 'S') AND b.status in ('0', '1')\n)\nORDER by sortNo";
            Cursor cursor = sDb.rawQuery(sql, null);
            ItemCategory itemCategory;
            while (cursor.moveToNext()) {
                itemCategory = new ItemCategory();
                itemCategory.ID = cursor.getInt(cursor.getColumnIndex("ID"));
                itemCategory.code = cursor.getString(cursor.getColumnIndex("code"));
                itemCategory.name = cursor.getString(cursor.getColumnIndex("name"));
                itemCategories.add(itemCategory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemCategories;
    }

    // 日常清理
    public static ArrayList<ItemCategory> getDateClearCategories() {
        // Same prefix technique as getFreshCategories, but it selects top-level categories holding
        // at least one item with isDailyClear = 1, with no status filter. Only ID, code and name
        // are filled.
        ArrayList<ItemCategory> itemCategories = new ArrayList<>();
        try {
            Cursor cursorCode = sDb.rawQuery("select code from t_bd_item_category where parentId = 0 limit 1", null);
            int codeLength = 3;
            if (cursorCode.moveToNext()) {
                codeLength = cursorCode.getString(0).length();
            }
            cursorCode.close();
            String sql = "SELECT ID, code, name, parentId, sortNo FROM t_bd_item_category\nWHERE code in\n(SELECT DISTINCT substr(a.code, 1, "
                    + codeLength + ") FROM t_bd_item_category a LEFT JOIN t_bd_item_info b\nON a.ID = b.categoryId\nWHERE b.isDailyClear = 1\n)\nORDER by sortNo";
            Cursor cursor = sDb.rawQuery(sql, null);
            ItemCategory itemCategory;
            while (cursor.moveToNext()) {
                itemCategory = new ItemCategory();
                itemCategory.ID = cursor.getInt(cursor.getColumnIndex("ID"));
                itemCategory.code = cursor.getString(cursor.getColumnIndex("code"));
                itemCategory.name = cursor.getString(cursor.getColumnIndex("name"));
                itemCategories.add(itemCategory);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemCategories;
    }

    /**
     * Returns the code of the category with this ID, or "" when none exists or the read fails.
     */
    public static String getCategoryCode(int categoryId) {
        try {
            ItemCategory itemCategory = single(ItemCategory.class, "ID = ?", new String[]{String.valueOf(categoryId)});
            if (itemCategory != null) {
                return itemCategory.code;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the name of the category with this ID, or "" when none exists or the read fails.
     */
    public static String getCategoryName(int categoryId) {
        try {
            ItemCategory itemCategory = single(ItemCategory.class, "ID = ?", new String[]{String.valueOf(categoryId)});
            if (itemCategory != null) {
                return itemCategory.name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Deletes every category. Items keep their categoryId and categoryCode, so category-based item
     * queries match nothing by ID until categories are reloaded.
     */
    public static void clearItemCategories() {
        delete(ItemCategory.class, null, null);
    }

    /**
     * Inserts brands in one transaction, marked successful and ended in finally.
     */
    public static void insertBrands(ArrayList<Brand> brands) {
        try {
            sDb.beginTransaction();
            for (Brand brand : brands) {
                insert(brand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }
    }

    /**
     * Deletes every brand by table name; clear() does not call this.
     */
    public static void clearBrands() {
        sDb.execSQL("delete from t_bd_brand");
    }

    /**
     * Returns the brand code for an ID, or "" when none exists. The bulk item loaders call this
     * once per item to fill brandCode, so brands must be loaded before items for those codes to be
     * stored.
     */
    public static String getBrandCode(int brandId) {
        try {
            Brand brand = single(Brand.class, "ID = ?", new String[]{String.valueOf(brandId)});
            if (brand != null) {
                return brand.code;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the brand name for an ID, or "" when none exists or the read fails.
     */
    public static String getBrandName(int brandId) {
        try {
            Brand brand = single(Brand.class, "ID = ?", new String[]{String.valueOf(brandId)});
            if (brand != null) {
                return brand.name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Counts every row in the item table, whatever its status. The loop reads the single count row
     * and then breaks.
     */
    public static int getItemCount() {
        int rowCount = 0;
        Cursor cursor = sDb.rawQuery("select count(1) from t_bd_item_info", null);
        while (cursor.moveToNext()) {
            rowCount = cursor.getInt(0);
            break;
        }
        cursor.close();
        return rowCount;
    }

    /**
     * Bulk-inserts items in one transaction with a single 47-column statement compiled once.
     * Before binding, each item's brandCode is replaced by the code looked up from its brandId, so
     * the caller's objects are changed. Strings go through setEmptyIfNull, booleans become 1 or 0,
     * and a null saleTax becomes 0.0; barcodeKey is not among the columns.
     * setTransactionSuccessful is reached only after the last row, so any exception rolls back the
     * whole list.
     */
    public static void insertItemInfos(ArrayList<ItemInfo> itemInfos) {
        sDb.beginTransaction();
        try (final SQLiteStatement inserter = sDb.compileStatement(
                "insert into t_bd_item_info(" +
                        "[ID]," +
                        "[tenantId]," +
                        "[itemCode]," +
                        "[itemName]," +
                        "[shortName]," +
                        "[mnemonic]," +
                        "[specification]," +
                        "[unitId]," +
                        "[categoryId]," +
                        "[brandId]," +
                        "[purcPrice]," +
                        "[salePrice]," +
                        "[vipPrice]," +
                        "[vipPrice2]," +
                        "[vipPrice3]," +
                        "[vipPrice4]," +
                        "[vipPrice5]," +
                        "[minPrice]," +
                        "[isDiscount]," +
                        "[itemType]," +
                        "[packFactor]," +
                        "[validityDays]," +
                        "[deductType]," +
                        "[deductValue]," +
                        "[isStock]," +
                        "[status]," +
                        "[imagePath]," +
                        "[descript]," +
                        "[measureFlag]," +
                        "[isScore]," +
                        "[scoreValue]," +
                        "[firstPinYin9Code]," +
                        "[pinYin9Code]," +
                        "[unitName]," +
                        "[producer]," +
                        "[productionDate]," +
                        "allowMemberDiscount, " +
                        "allowPromotion, " +
                        "allowDiscount, " +
                        "allowGive, " +
                        "allowChangePrice," +
                        "isJuicing, " +
                        "isDailyClear, " +
                        "selfCode, " +
                        "categoryCode, " +
                        "brandCode, " +
                        "saleTax) " +
                        "values( " +
                        " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        " ?, ?, ?, ?, ?, ?, ?" +
                        ")")) {
            // No clearBindings call is needed here because all 47 positions are bound again for
            // every item.
            for (ItemInfo itemInfo : itemInfos) {
                itemInfo.brandCode = getBrandCode(itemInfo.brandId);

                // Bind indexes must follow the column list one for one. A column added anywhere
                // but the end shifts every later index in both this method and
                // insertOrUpdateItemInfos.
                inserter.bindLong(1, itemInfo.ID);
                inserter.bindLong(2, itemInfo.tenantId);
                inserter.bindString(3, ExtFunc.setEmptyIfNull(itemInfo.itemCode));
                inserter.bindString(4, ExtFunc.setEmptyIfNull(itemInfo.itemName));
                inserter.bindString(5, ExtFunc.setEmptyIfNull(itemInfo.shortName));
                inserter.bindString(6, ExtFunc.setEmptyIfNull(itemInfo.mnemonic));
                inserter.bindString(7, ExtFunc.setEmptyIfNull(itemInfo.specification));
                inserter.bindLong(8, itemInfo.unitId);
                inserter.bindLong(9, itemInfo.categoryId);
                inserter.bindLong(10, itemInfo.brandId);
                inserter.bindDouble(11, itemInfo.purcPrice);
                inserter.bindDouble(12, itemInfo.salePrice);
                inserter.bindDouble(13, itemInfo.vipPrice);
                inserter.bindDouble(14, itemInfo.vipPrice2);
                inserter.bindDouble(15, itemInfo.vipPrice3);
                inserter.bindDouble(16, itemInfo.vipPrice4);
                inserter.bindDouble(17, itemInfo.vipPrice5);
                inserter.bindDouble(18, itemInfo.minPrice);
                inserter.bindString(19, ExtFunc.setEmptyIfNull(itemInfo.isDiscount));
                inserter.bindString(20, ExtFunc.setEmptyIfNull(itemInfo.itemType));
                inserter.bindDouble(21, itemInfo.packFactor);
                inserter.bindLong(22, itemInfo.validityDays);
                inserter.bindString(23, ExtFunc.setEmptyIfNull(itemInfo.deductType));
                inserter.bindDouble(24, itemInfo.deductValue);
                inserter.bindString(25, ExtFunc.setEmptyIfNull(itemInfo.isStock));
                inserter.bindString(26, ExtFunc.setEmptyIfNull(itemInfo.status));
                inserter.bindString(27, ExtFunc.setEmptyIfNull(itemInfo.imagePath));
                inserter.bindString(28, ExtFunc.setEmptyIfNull(itemInfo.descript));
                inserter.bindString(29, ExtFunc.setEmptyIfNull(itemInfo.measureFlag));
                inserter.bindString(30, ExtFunc.setEmptyIfNull(itemInfo.isScore));
                inserter.bindLong(31, itemInfo.scoreValue);
                inserter.bindString(32, ExtFunc.setEmptyIfNull(itemInfo.firstPinYin9Code));
                inserter.bindString(33, ExtFunc.setEmptyIfNull(itemInfo.pinYin9Code));
                inserter.bindString(34, ExtFunc.setEmptyIfNull(itemInfo.unitName));
                inserter.bindString(35, ExtFunc.setEmptyIfNull(itemInfo.producer));
                inserter.bindString(36, ExtFunc.setEmptyIfNull(itemInfo.productionDate));

                // Flags are stored as 1 or 0, matching readItemInfo, which treats only 1 as true.
                inserter.bindLong(37, itemInfo.allowMemberDiscount ? 1 : 0);
                inserter.bindLong(38, itemInfo.allowPromotion ? 1 : 0);
                inserter.bindLong(39, itemInfo.allowDiscount ? 1 : 0);
                inserter.bindLong(40, itemInfo.allowGive ? 1 : 0);
                inserter.bindLong(41, itemInfo.allowChangePrice ? 1 : 0);
                inserter.bindLong(42, itemInfo.isJuicing ? 1 : 0);
                inserter.bindLong(43, itemInfo.isDailyClear ? 1 : 0);
                inserter.bindString(44, ExtFunc.setEmptyIfNull(itemInfo.selfCode));
                inserter.bindString(45, ExtFunc.setEmptyIfNull(itemInfo.categoryCode));
                inserter.bindString(46, ExtFunc.setEmptyIfNull(itemInfo.brandCode));
                // saleTax is a boxed Double; a null is stored as 0.0, not as NULL.
                inserter.bindDouble(47, (itemInfo.saleTax == null ? 0.0 : itemInfo.saleTax));

                inserter.executeInsert();
            }
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Upserts items by ID in one transaction. counter checks each ID: a new ID goes through the
     * 47-column insert, and an existing one through a 49-parameter update that also writes
     * barcodeKey. brandCode is first refreshed from brandId, as in insertItemInfos. Any exception
     * skips setTransactionSuccessful, so the whole list rolls back.
     */
    public static void insertOrUpdateItemInfos(ArrayList<ItemInfo> itemInfos) {
        sDb.beginTransaction();
        try (
                final SQLiteStatement inserter = sDb.compileStatement(
                        "insert into t_bd_item_info(" +
                                "[ID]," +
                                "[tenantId]," +
                                "[itemCode]," +
                                "[itemName]," +
                                "[shortName]," +
                                "[mnemonic]," +
                                "[specification]," +
                                "[unitId]," +
                                "[categoryId]," +
                                "[brandId]," +
                                "[purcPrice]," +
                                "[salePrice]," +
                                "[vipPrice]," +
                                "[vipPrice2]," +
                                "[vipPrice3]," +
                                "[vipPrice4]," +
                                "[vipPrice5]," +
                                "[minPrice]," +
                                "[isDiscount]," +
                                "[itemType]," +
                                "[packFactor]," +
                                "[validityDays]," +
                                "[deductType]," +
                                "[deductValue]," +
                                "[isStock]," +
                                "[status]," +
                                "[imagePath]," +
                                "[descript]," +
                                "[measureFlag]," +
                                "[isScore]," +
                                "[scoreValue]," +
                                "[firstPinYin9Code]," +
                                "[pinYin9Code]," +
                                "[unitName]," +
                                "[producer]," +
                                "[productionDate]," +
                                "allowMemberDiscount, " +
                                "allowPromotion, " +
                                "allowDiscount, " +
                                "allowGive, " +
                                "allowChangePrice," +
                                "isJuicing, " +
                                "isDailyClear, " +
                                "selfCode, " +
                                "categoryCode, " +
                                "brandCode, " +
                                "saleTax) " +
                                "values( " +
                                " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                " ?, ?, ?, ?, ?, ?, ?" +
                                ")");
                final SQLiteStatement updater = sDb.compileStatement(
                        "update t_bd_item_info set" +
                                "[ID] = ?, " +
                                "[tenantId] = ?, " +
                                "[itemCode] = ?, " +
                                "[itemName] = ?, " +
                                "[shortName] = ?, " +
                                "[mnemonic] = ?, " +
                                "[specification] = ?, " +
                                "[unitId] = ?, " +
                                "[categoryId] = ?, " +
                                "[brandId] = ?, " +
                                "[purcPrice] = ?, " +
                                "[salePrice] = ?, " +
                                "[vipPrice] = ?, " +
                                "[vipPrice2] = ?, " +
                                "[vipPrice3] = ?, " +
                                "[vipPrice4] = ?, " +
                                "[vipPrice5] = ?, " +
                                "[minPrice] = ?, " +
                                "[isDiscount] = ?, " +
                                "[itemType] = ?, " +
                                "[packFactor] = ?, " +
                                "[validityDays] = ?, " +
                                "[deductType] = ?, " +
                                "[deductValue] = ?, " +
                                "[isStock] = ?, " +
                                "[status] = ?, " +
                                "[imagePath] = ?, " +
                                "[descript] = ?, " +
                                "[measureFlag] = ?, " +
                                "[isScore] = ?, " +
                                "[scoreValue] = ?, " +
                                "[firstPinYin9Code] = ?, " +
                                "[pinYin9Code] = ?, " +
                                "[unitName] = ?," +
                                "[producer] = ?, " +
                                "[productionDate] = ?, " +
                                "allowMemberDiscount = ?, " +
                                " allowPromotion = ?, " +
                                " allowDiscount = ?, " +
                                " allowGive = ?, " +
                                " allowChangePrice = ?, " +
                                "isJuicing = ?, " +
                                " isDailyClear = ?, " +
                                " selfCode = ?, " +
                                " categoryCode = ?, " +
                                " brandCode = ?, " +
                                "barcodeKey = ?, " +
                                "saleTax = ? " +
                                "where ID = ? "
                        );
                final SQLiteStatement counter = sDb.compileStatement("select count(1) from t_bd_item_info where ID = ?")
        ) {
            for (ItemInfo itemInfo : itemInfos) {
                // All three statements are cleared each pass so that no leftover value is used on
                // the path not taken this time.
                inserter.clearBindings();
                counter.clearBindings();
                updater.clearBindings();

                // Overwrites the caller's brandCode with the code of the stored brand, or with ""
                // when that brand isn't loaded.
                itemInfo.brandCode = getBrandCode(itemInfo.brandId);

                counter.bindLong(1, itemInfo.ID);
                // ID alone decides insert or update, so an item whose code changed but whose ID
                // stayed the same is updated in place.
                boolean exists = counter.simpleQueryForLong() > 0;
                if (!exists) {
                    inserter.bindLong(1, itemInfo.ID);
                    inserter.bindLong(2, itemInfo.tenantId);
                    inserter.bindString(3, ExtFunc.setEmptyIfNull(itemInfo.itemCode));
                    inserter.bindString(4, ExtFunc.setEmptyIfNull(itemInfo.itemName));
                    inserter.bindString(5, ExtFunc.setEmptyIfNull(itemInfo.shortName));
                    inserter.bindString(6, ExtFunc.setEmptyIfNull(itemInfo.mnemonic));
                    inserter.bindString(7, ExtFunc.setEmptyIfNull(itemInfo.specification));
                    inserter.bindLong(8, itemInfo.unitId);
                    inserter.bindLong(9, itemInfo.categoryId);
                    inserter.bindLong(10, itemInfo.brandId);
                    inserter.bindDouble(11, itemInfo.purcPrice);
                    inserter.bindDouble(12, itemInfo.salePrice);
                    inserter.bindDouble(13, itemInfo.vipPrice);
                    inserter.bindDouble(14, itemInfo.vipPrice2);
                    inserter.bindDouble(15, itemInfo.vipPrice3);
                    inserter.bindDouble(16, itemInfo.vipPrice4);
                    inserter.bindDouble(17, itemInfo.vipPrice5);
                    inserter.bindDouble(18, itemInfo.minPrice);
                    inserter.bindString(19, ExtFunc.setEmptyIfNull(itemInfo.isDiscount));
                    inserter.bindString(20, ExtFunc.setEmptyIfNull(itemInfo.itemType));
                    inserter.bindDouble(21, itemInfo.packFactor);
                    inserter.bindLong(22, itemInfo.validityDays);
                    inserter.bindString(23, ExtFunc.setEmptyIfNull(itemInfo.deductType));
                    inserter.bindDouble(24, itemInfo.deductValue);
                    inserter.bindString(25, ExtFunc.setEmptyIfNull(itemInfo.isStock));
                    inserter.bindString(26, ExtFunc.setEmptyIfNull(itemInfo.status));
                    inserter.bindString(27, ExtFunc.setEmptyIfNull(itemInfo.imagePath));
                    inserter.bindString(28, ExtFunc.setEmptyIfNull(itemInfo.descript));
                    inserter.bindString(29, ExtFunc.setEmptyIfNull(itemInfo.measureFlag));
                    inserter.bindString(30, ExtFunc.setEmptyIfNull(itemInfo.isScore));
                    inserter.bindLong(31, itemInfo.scoreValue);
                    inserter.bindString(32, ExtFunc.setEmptyIfNull(itemInfo.firstPinYin9Code));
                    inserter.bindString(33, ExtFunc.setEmptyIfNull(itemInfo.pinYin9Code));
                    inserter.bindString(34, ExtFunc.setEmptyIfNull(itemInfo.unitName));
                    inserter.bindString(35, ExtFunc.setEmptyIfNull(itemInfo.producer));
                    inserter.bindString(36, ExtFunc.setEmptyIfNull(itemInfo.productionDate));

                    inserter.bindLong(37, itemInfo.allowMemberDiscount ? 1 : 0);
                    inserter.bindLong(38, itemInfo.allowPromotion ? 1 : 0);
                    inserter.bindLong(39, itemInfo.allowDiscount ? 1 : 0);
                    inserter.bindLong(40, itemInfo.allowGive ? 1 : 0);
                    inserter.bindLong(41, itemInfo.allowChangePrice ? 1 : 0);
                    inserter.bindLong(42, itemInfo.isJuicing ? 1 : 0);
                    inserter.bindLong(43, itemInfo.isDailyClear ? 1 : 0);
                    inserter.bindString(44, ExtFunc.setEmptyIfNull(itemInfo.selfCode));
                    inserter.bindString(45, ExtFunc.setEmptyIfNull(itemInfo.categoryCode));
                    inserter.bindString(46, ExtFunc.setEmptyIfNull(itemInfo.brandCode));
                    inserter.bindDouble(47, (itemInfo.saleTax == null ? 0.0 : itemInfo.saleTax));

                    inserter.executeInsert();
                } else {
                    // One debug line per updated item, carrying its name.
                    Log.debug("update itemInfo - " + itemInfo.itemName);
                    updater.bindLong(1, itemInfo.ID);
                    updater.bindLong(2, itemInfo.tenantId);
                    updater.bindString(3, ExtFunc.setEmptyIfNull(itemInfo.itemCode));
                    updater.bindString(4, ExtFunc.setEmptyIfNull(itemInfo.itemName));
                    updater.bindString(5, ExtFunc.setEmptyIfNull(itemInfo.shortName));
                    updater.bindString(6, ExtFunc.setEmptyIfNull(itemInfo.mnemonic));
                    updater.bindString(7, ExtFunc.setEmptyIfNull(itemInfo.specification));
                    updater.bindLong(8, itemInfo.unitId);
                    updater.bindLong(9, itemInfo.categoryId);
                    updater.bindLong(10, itemInfo.brandId);
                    updater.bindDouble(11, itemInfo.purcPrice);
                    updater.bindDouble(12, itemInfo.salePrice);
                    updater.bindDouble(13, itemInfo.vipPrice);
                    updater.bindDouble(14, itemInfo.vipPrice2);
                    updater.bindDouble(15, itemInfo.vipPrice3);
                    updater.bindDouble(16, itemInfo.vipPrice4);
                    updater.bindDouble(17, itemInfo.vipPrice5);
                    updater.bindDouble(18, itemInfo.minPrice);
                    updater.bindString(19, ExtFunc.setEmptyIfNull(itemInfo.isDiscount));
                    updater.bindString(20, ExtFunc.setEmptyIfNull(itemInfo.itemType));
                    updater.bindDouble(21, itemInfo.packFactor);
                    updater.bindLong(22, itemInfo.validityDays);
                    updater.bindString(23, ExtFunc.setEmptyIfNull(itemInfo.deductType));
                    updater.bindDouble(24, itemInfo.deductValue);
                    updater.bindString(25, ExtFunc.setEmptyIfNull(itemInfo.isStock));
                    updater.bindString(26, ExtFunc.setEmptyIfNull(itemInfo.status));
                    updater.bindString(27, ExtFunc.setEmptyIfNull(itemInfo.imagePath));
                    updater.bindString(28, ExtFunc.setEmptyIfNull(itemInfo.descript));
                    updater.bindString(29, ExtFunc.setEmptyIfNull(itemInfo.measureFlag));
                    updater.bindString(30, ExtFunc.setEmptyIfNull(itemInfo.isScore));
                    updater.bindLong(31, itemInfo.scoreValue);
                    updater.bindString(32, ExtFunc.setEmptyIfNull(itemInfo.firstPinYin9Code));
                    updater.bindString(33, ExtFunc.setEmptyIfNull(itemInfo.pinYin9Code));
                    updater.bindString(34, ExtFunc.setEmptyIfNull(itemInfo.unitName));
                    updater.bindString(35, ExtFunc.setEmptyIfNull(itemInfo.producer));
                    updater.bindString(36, ExtFunc.setEmptyIfNull(itemInfo.productionDate));

                    updater.bindLong(37, itemInfo.allowMemberDiscount ? 1 : 0);
                    updater.bindLong(38, itemInfo.allowPromotion ? 1 : 0);
                    updater.bindLong(39, itemInfo.allowDiscount ? 1 : 0);
                    updater.bindLong(40, itemInfo.allowGive ? 1 : 0);
                    updater.bindLong(41, itemInfo.allowChangePrice ? 1 : 0);
                    updater.bindLong(42, itemInfo.isJuicing ? 1 : 0);
                    updater.bindLong(43, itemInfo.isDailyClear ? 1 : 0);
                    updater.bindString(44, ExtFunc.setEmptyIfNull(itemInfo.selfCode));
                    updater.bindString(45, ExtFunc.setEmptyIfNull(itemInfo.categoryCode));
                    updater.bindString(46, ExtFunc.setEmptyIfNull(itemInfo.brandCode));
                    // Only the update path writes barcodeKey, at position 47, which moves saleTax
                    // to 48 and the WHERE ID to 49. A null barcodeKey is stored as "", replacing
                    // any key the row had; new rows inserted above get no barcodeKey from this
                    // method.
                    updater.bindString(47, ExtFunc.setEmptyIfNull(itemInfo.barcodeKey));
                    updater.bindDouble(48, (itemInfo.saleTax == null ? 0.0 : itemInfo.saleTax));

                    // Position 49 is the WHERE ID; position 1 sets ID to the same value, so the
                    // key never changes.
                    updater.bindLong(49, itemInfo.ID);

                    updater.executeUpdateDelete();
                }
            }

            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Inserts one item through the model mapper rather than the explicit column list of the bulk
     * loaders; brandCode is written as the object holds it, without a lookup.
     */
    public static void insertItemInfo(ItemInfo itemInfo) {
        try {
            insert(itemInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates one item by ID with a statement compiled for this call and closed afterwards. Its
     * SET list leaves out producer, so every position from productionDate on is one lower than in
     * insertOrUpdateItemInfos: productionDate is 35, barcodeKey 46, saleTax 47 and the WHERE ID
     * 48. brandCode is written as the object holds it. An ID with no row updates nothing and
     * raises no error.
     */
    public static void updateItemInfo(ItemInfo itemInfo) {
        try {
            final SQLiteStatement updater = sDb.compileStatement(
                    "update t_bd_item_info set" +
                            "[ID] = ?, " +
                            "[tenantId] = ?, " +
                            "[itemCode] = ?, " +
                            "[itemName] = ?, " +
                            "[shortName] = ?, " +
                            "[mnemonic] = ?, " +
                            "[specification] = ?, " +
                            "[unitId] = ?, " +
                            "[categoryId] = ?, " +
                            "[brandId] = ?, " +
                            "[purcPrice] = ?, " +
                            "[salePrice] = ?, " +
                            "[vipPrice] = ?, " +
                            "[vipPrice2] = ?, " +
                            "[vipPrice3] = ?, " +
                            "[vipPrice4] = ?, " +
                            "[vipPrice5] = ?, " +
                            "[minPrice] = ?, " +
                            "[isDiscount] = ?, " +
                            "[itemType] = ?, " +
                            "[packFactor] = ?, " +
                            "[validityDays] = ?, " +
                            "[deductType] = ?, " +
                            "[deductValue] = ?, " +
                            "[isStock] = ?, " +
                            "[status] = ?, " +
                            "[imagePath] = ?, " +
                            "[descript] = ?, " +
                            "[measureFlag] = ?, " +
                            "[isScore] = ?, " +
                            "[scoreValue] = ?, " +
                            "[firstPinYin9Code] = ?, " +
                            "[pinYin9Code] = ?, " +
                            "[unitName] = ?, " +
                            " [productionDate] = ?, " +
                            "allowMemberDiscount = ?, " +
                            " allowPromotion = ?, " +
                            " allowDiscount = ?, " +
                            " allowGive = ?, " +
                            " allowChangePrice = ?, " +
                            "isJuicing = ?, " +
                            " isDailyClear = ?, " +
                            " selfCode = ?, " +
                            " categoryCode = ?, " +
                            " brandCode = ?, " +
                            "barcodekey = ?, " +
                            "saleTax = ? " +
                            "where ID = ? ");
            Log.debug("update itemInfo - " + itemInfo.itemName);
            updater.bindLong(1, itemInfo.ID);
            updater.bindLong(2, itemInfo.tenantId);
            updater.bindString(3, ExtFunc.setEmptyIfNull(itemInfo.itemCode));
            updater.bindString(4, ExtFunc.setEmptyIfNull(itemInfo.itemName));
            updater.bindString(5, ExtFunc.setEmptyIfNull(itemInfo.shortName));
            updater.bindString(6, ExtFunc.setEmptyIfNull(itemInfo.mnemonic));
            updater.bindString(7, ExtFunc.setEmptyIfNull(itemInfo.specification));
            updater.bindLong(8, itemInfo.unitId);
            updater.bindLong(9, itemInfo.categoryId);
            updater.bindLong(10, itemInfo.brandId);
            updater.bindDouble(11, itemInfo.purcPrice);
            updater.bindDouble(12, itemInfo.salePrice);
            updater.bindDouble(13, itemInfo.vipPrice);
            updater.bindDouble(14, itemInfo.vipPrice2);
            updater.bindDouble(15, itemInfo.vipPrice3);
            updater.bindDouble(16, itemInfo.vipPrice4);
            updater.bindDouble(17, itemInfo.vipPrice5);
            updater.bindDouble(18, itemInfo.minPrice);
            updater.bindString(19, ExtFunc.setEmptyIfNull(itemInfo.isDiscount));
            updater.bindString(20, ExtFunc.setEmptyIfNull(itemInfo.itemType));
            updater.bindDouble(21, itemInfo.packFactor);
            updater.bindLong(22, itemInfo.validityDays);
            updater.bindString(23, ExtFunc.setEmptyIfNull(itemInfo.deductType));
            updater.bindDouble(24, itemInfo.deductValue);
            updater.bindString(25, ExtFunc.setEmptyIfNull(itemInfo.isStock));
            updater.bindString(26, ExtFunc.setEmptyIfNull(itemInfo.status));
            updater.bindString(27, ExtFunc.setEmptyIfNull(itemInfo.imagePath));
            updater.bindString(28, ExtFunc.setEmptyIfNull(itemInfo.descript));
            updater.bindString(29, ExtFunc.setEmptyIfNull(itemInfo.measureFlag));
            updater.bindString(30, ExtFunc.setEmptyIfNull(itemInfo.isScore));
            updater.bindLong(31, itemInfo.scoreValue);
            updater.bindString(32, ExtFunc.setEmptyIfNull(itemInfo.firstPinYin9Code));
            updater.bindString(33, ExtFunc.setEmptyIfNull(itemInfo.pinYin9Code));
            updater.bindString(34, ExtFunc.setEmptyIfNull(itemInfo.unitName));
            // Position 35 is productionDate here, because producer isn't in this SET list.
            updater.bindString(35, ExtFunc.setEmptyIfNull(itemInfo.productionDate));

            updater.bindLong(36, itemInfo.allowMemberDiscount ? 1 : 0);
            updater.bindLong(37, itemInfo.allowPromotion ? 1 : 0);
            updater.bindLong(38, itemInfo.allowDiscount ? 1 : 0);
            updater.bindLong(39, itemInfo.allowGive ? 1 : 0);
            updater.bindLong(40, itemInfo.allowChangePrice ? 1 : 0);
            updater.bindLong(41, itemInfo.isJuicing ? 1 : 0);
            updater.bindLong(42, itemInfo.isDailyClear ? 1 : 0);
            updater.bindString(43, ExtFunc.setEmptyIfNull(itemInfo.selfCode));
            updater.bindString(44, ExtFunc.setEmptyIfNull(itemInfo.categoryCode));
            updater.bindString(45, ExtFunc.setEmptyIfNull(itemInfo.brandCode));
            updater.bindString(46, ExtFunc.setEmptyIfNull(itemInfo.barcodeKey));
            updater.bindDouble(47, (itemInfo.saleTax == null ? 0.0 : itemInfo.saleTax));

            updater.bindLong(48, itemInfo.ID);

            updater.executeUpdateDelete();
            updater.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every item row with this itemCode, not by ID; an exception from execSQL is printed
     * and swallowed.
     */
    public static void removeItemInfo(ItemInfo item) {
        try {
            delete(ItemInfo.class, "itemCode = ?", new Object[]{item.itemCode});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the item with this ID; exceptions reach the caller.
     */
    public static void removeItemInfoWithId(int itemId) {
        sDb.execSQL("delete from t_bd_item_info where ID = ?", new Object[]{itemId});
    }

    /**
     * Deletes every item. Multi-codes, scale barcode keys and top sellers that refer to items are
     * emptied only by their own clear methods.
     */
    public static void clearItemInfos() {
        delete(ItemInfo.class, null, null);
    }

    public static int getItemInfoCount() {
        return count(ItemInfo.class, null, null);
    }

    /**
     * Maps the cursor's current row to an ItemInfo by column name, so the query must return every
     * column read here, as select * or a.* does. A missing column gives index -1, and the read
     * then throws. Flags read as true only when the stored value is 1, matching the 1/0 written by
     * the loaders. The cursor position is not moved.
     */
    private static ItemInfo readItemInfo(Cursor cursor) {
        ItemInfo item = new ItemInfo();

        item.ID = cursor.getInt(cursor.getColumnIndex("ID"));
        item.brandId = cursor.getInt(cursor.getColumnIndex("brandId"));
        item.categoryId = cursor.getInt(cursor.getColumnIndex("categoryId"));
        item.deductType = cursor.getString(cursor.getColumnIndex("deductType"));
        item.deductValue = cursor.getDouble(cursor.getColumnIndex("deductValue"));
        item.descript = cursor.getString(cursor.getColumnIndex("descript"));
        item.firstPinYin9Code = cursor.getString(cursor.getColumnIndex("firstPinYin9Code"));
        item.imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
        item.isDiscount = cursor.getString(cursor.getColumnIndex("isDiscount"));
        item.isScore = cursor.getString(cursor.getColumnIndex("isScore"));
        item.scoreValue = cursor.getInt(cursor.getColumnIndex("scoreValue"));
        item.isStock = cursor.getString(cursor.getColumnIndex("isStock"));
        item.itemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
        item.itemName = cursor.getString(cursor.getColumnIndex("itemName"));
        item.itemType = cursor.getString(cursor.getColumnIndex("itemType"));
        item.measureFlag = cursor.getString(cursor.getColumnIndex("measureFlag"));
        item.minPrice = cursor.getDouble(cursor.getColumnIndex("minPrice"));
        item.mnemonic = cursor.getString(cursor.getColumnIndex("mnemonic"));
        item.packFactor = cursor.getDouble(cursor.getColumnIndex("packFactor"));
        item.pinYin9Code = cursor.getString(cursor.getColumnIndex("pinYin9Code"));
        item.purcPrice = cursor.getDouble(cursor.getColumnIndex("purcPrice"));
        item.salePrice = cursor.getDouble(cursor.getColumnIndex("salePrice"));
        item.shortName = cursor.getString(cursor.getColumnIndex("shortName"));
        item.specification = cursor.getString(cursor.getColumnIndex("specification"));
        item.status = cursor.getString(cursor.getColumnIndex("status"));
        item.unitId = cursor.getInt(cursor.getColumnIndex("unitId"));
        item.unitName = cursor.getString(cursor.getColumnIndex("unitName"));
        item.validityDays = cursor.getInt(cursor.getColumnIndex("validityDays"));
        item.vipPrice = cursor.getDouble(cursor.getColumnIndex("vipPrice"));
        item.vipPrice2 = cursor.getDouble(cursor.getColumnIndex("vipPrice2"));
        item.vipPrice3 = cursor.getDouble(cursor.getColumnIndex("vipPrice3"));
        item.vipPrice4 = cursor.getDouble(cursor.getColumnIndex("vipPrice4"));
        item.vipPrice5 = cursor.getDouble(cursor.getColumnIndex("vipPrice5"));
        // tenantId is read with getLong, unlike the other IDs, so values beyond int range are
        // kept.
        item.tenantId = cursor.getLong(cursor.getColumnIndex("tenantId"));
        item.productionDate = cursor.getString(cursor.getColumnIndex("productionDate"));
        // barcodeKey comes from the item table's own column; getBarcodScaleItemInfos overwrites it
        // with the key from the scale-code table.
        item.barcodeKey = cursor.getString(cursor.getColumnIndex("barcodeKey"));

        // 是否允许整单会员折扣
        item.allowMemberDiscount = cursor.getInt(cursor.getColumnIndex("allowMemberDiscount")) == 1;
        // 商品是否参与促销
        item.allowPromotion = cursor.getInt(cursor.getColumnIndex("allowPromotion")) == 1;
        // 是否允许手工折扣
        item.allowDiscount = cursor.getInt(cursor.getColumnIndex("allowDiscount")) == 1;
        // 是否赠送商品
        item.allowGive = cursor.getInt(cursor.getColumnIndex("allowGive")) == 1;
        // 是否允许修改单个商品售价
        item.allowChangePrice = cursor.getInt(cursor.getColumnIndex("allowChangePrice")) == 1;
        // 是否是鲜榨商品
        item.isJuicing = cursor.getInt(cursor.getColumnIndex("isJuicing")) == 1;
        // 日常清理
        item.isDailyClear = cursor.getInt(cursor.getColumnIndex("isDailyClear")) == 1;
        // 自定义编码
        item.selfCode = cursor.getString(cursor.getColumnIndex("selfCode"));
        // 分类编码
        item.categoryCode = cursor.getString(cursor.getColumnIndex("categoryCode"));
        // 品牌编码
        item.brandCode = cursor.getString(cursor.getColumnIndex("brandCode"));
        // 生产厂商
        item.producer = cursor.getString(cursor.getColumnIndex("producer"));
        // 增值税率
        item.saleTax = cursor.getDouble(cursor.getColumnIndex("saleTax"));

        return item;
    }

    /**
     * Finds an item by a scanned or typed code. It first matches itemCode, skipping status '3'. If
     * nothing matches, the code is looked up in the multi-code table and the linked item is
     * fetched by ID, again skipping status '3'. Returns null when neither step matches or on
     * error; when several rows match, only the first one SQLite returns is used.
     */
    public static ItemInfo getItemInfo(String itemCode) {
        try {
            ItemInfo item = null;
            Cursor cursor = sDb.rawQuery(" select * from t_bd_item_info where itemCode = ? and status != '3'", new String[]{itemCode});
            if (cursor.moveToNext()) {
                item = readItemInfo(cursor);
            }
            cursor.close();

            if (item == null) {
                int itemId = -1;
                cursor = sDb.rawQuery("select itemId from t_bd_item_multcode where code = ?", new String[]{itemCode});
                if (cursor.moveToNext()) {
                    itemId = cursor.getInt(0);
                }
                cursor.close();
                // itemId stays -1 when no multi-code matches, and any ID of 0 or below skips the
                // second lookup.
                if (itemId > 0) {
                    // The multi-code lookup itself has no status filter, so a code linked to a
                    // status '3' item returns null here rather than trying another link.
                    cursor = sDb.rawQuery("  select * from t_bd_item_info where ID = ?  and status != '3'", new String[]{String.valueOf(itemId)});
                    if (cursor.moveToNext()) {
                        item = readItemInfo(cursor);
                    }
                    cursor.close();
                }
            }

            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches by ID with no status filter, so status '3' items are returned too.
     */
    public static ItemInfo getItemInfoWithId(int itemId) {
        try {
            ItemInfo item = null;
            Cursor cursor = sDb.rawQuery(" select * from t_bd_item_info where ID = ? ", new String[]{String.valueOf(itemId)});
            if (cursor.moveToNext()) {
                item = readItemInfo(cursor);
            }
            cursor.close();
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first item with this selfCode, excluding status '3'; getItemInfosWithSelfCode
     * returns all of them.
     */
    public static ItemInfo getItemInfoWithSelfCode(String selfCode) {
        try {
            ItemInfo item = null;
            Cursor cursor = sDb.rawQuery(" select * from t_bd_item_info where selfCode = ? and status != '3'", new String[]{selfCode});
            if (cursor.moveToNext()) {
                item = readItemInfo(cursor);
            }
            cursor.close();

            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every item sharing this selfCode except status '3'; exceptions reach the caller.
     */
    public static ArrayList<ItemInfo> getItemInfosWithSelfCode(String selfCode) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        Cursor cursor = sDb.rawQuery(" select * from t_bd_item_info where selfCode = ? and status != '3'", new String[]{selfCode});
        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Broad search with a contains match on itemCode, selfCode, itemName, shortName, mnemonic and
     * multi-code, with no status filter and at most 100 rows. Without GROUP BY, an item joined to
     * several multi-code rows can appear once per joined row. Ranking puts an exact mnemonic match
     * first, then rows whose mnemonic does not have the keyword starting at its second character,
     * then itemCode. For keyword "ab", mnemonic "AB" ranks first and "ABC" comes before "XAB",
     * because SQLite LIKE ignores ASCII case.
     */
    public static ArrayList<ItemInfo> getItemInfos(String keyword) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        String sql = "select a.* from t_bd_item_info a left join t_bd_item_multcode b on a.ID = b.itemId " +
                "where a.itemCode like ? or a.selfCode like ? or a.itemName like ? or a.shortName like ? or a.mnemonic like ? or b.code like ? " +
                "order by a.mnemonic like ? desc, a.mnemonic like ? asc, a.itemCode asc limit 100 ";
        // The keyword is inserted into the patterns as typed, so a % or _ inside it also works as
        // a LIKE wildcard.
        String sufix = "%";
        String lContent = sufix + keyword + sufix;
        // _ matches exactly one character, so rContent tests whether the keyword starts at the
        // second position of the mnemonic.
        String rContent = "_" + keyword + sufix;
        Cursor cursor = sDb.rawQuery(sql, new String[]{lContent, lContent, lContent, lContent, lContent, lContent, keyword, rContent});
        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Same six-column contains search limited to status '0' or '1' and at most 100 items. GROUP BY
     * a.ID folds the multi-code join back to one row per item. There is no ORDER BY, so which 100
     * items come back is up to SQLite.
     */
    public static ArrayList<ItemInfo> getItemInfosForSale(String keyword) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        String sql = "select a.* from t_bd_item_info a left join t_bd_item_multcode b on a.ID = b.itemId " +
                "where a.status in ('0', '1') and (" +
                "a.itemCode like ? or a.selfCode like ? or a.itemName like ? or a.shortName like ? or a.mnemonic like ? or b.code like ? " +
                ")" +
                "group by a.ID limit 100 ";
        String sufix = "%";
        String lContent = sufix + keyword + sufix;
        Cursor cursor = sDb.rawQuery(sql, new String[]{lContent, lContent, lContent, lContent, lContent, lContent});
        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Same as above with a caller-chosen limit. resultCount is an int concatenated into the SQL,
     * and SQLite treats a negative LIMIT as no limit.
     */
    public static ArrayList<ItemInfo> getItemInfosForSale(String keyword, int resultCount) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        String sql = "select a.* from t_bd_item_info a left join t_bd_item_multcode b on a.ID = b.itemId " +
                "where a.status in ('0', '1') and (" +
                "a.itemCode like ? or a.selfCode like ? or a.itemName like ? or a.shortName like ? or a.mnemonic like ? or b.code like ? " +
                ")" +
                "group by a.ID limit " + resultCount + " ";
        String sufix = "%";
        String lContent = sufix + keyword + sufix;
        Cursor cursor = sDb.rawQuery(sql, new String[]{lContent, lContent, lContent, lContent, lContent, lContent});
        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Narrower sale search that leaves out itemName and shortName, matching only itemCode,
     * selfCode, mnemonic and multi-codes, with the mnemonic-first ranking of getItemInfos(String).
     * It has ORDER BY but no GROUP BY, so an item with several multi-code rows can repeat.
     */
    public static ArrayList<ItemInfo> getItemInfosForSaleEx(String keyword, int resultCount) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        String sql = "select a.* from t_bd_item_info a left join t_bd_item_multcode b on a.ID = b.itemId " +
                "where a.status in ('0', '1') and (" +
                "a.itemCode like ? or a.selfCode like ? or a.mnemonic like ? or b.code like ? " +
                ")" +
                "order by a.mnemonic like ? desc, a.mnemonic like ? asc, a.itemCode asc limit " + resultCount + " ";
        String sufix = "%";
        String lContent = sufix + keyword + sufix;
        String rContent = "_" + keyword + sufix;
        Cursor cursor = sDb.rawQuery(sql, new String[]{lContent, lContent, lContent, lContent, keyword, rContent});
        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Same as getItemInfosForSaleEx, but restricted to items with measureFlag Z or S.
     */
    public static ArrayList<ItemInfo> getFreshItemInfosForSale(String keyword, int resultCount) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        String sql = "select a.* from t_bd_item_info a left join t_bd_item_multcode b on a.ID = b.itemId " +
                "where a.status in ('0', '1') and a.measureFlag in ('Z', 'S') and (" +
                "a.itemCode like ? or a.selfCode like ? or a.mnemonic like ? or b.code like ? " +
                ")" +
                "order by a.mnemonic like ? desc, a.mnemonic like ? asc, a.itemCode asc limit " + resultCount + " ";
        String sufix = "%";
        String lContent = sufix + keyword + sufix;
        String rContent = "_" + keyword + sufix;
        Cursor cursor = sDb.rawQuery(sql, new String[]{lContent, lContent, lContent, lContent, keyword, rContent});
        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    // 绑定电子秤读取商品
    public static ArrayList<ItemInfo> getWeightItemInfosForDownloadScale(String keyword, int resultCount) {
        // Adds LENGTH(itemCode) = 5 to the weighed-item search, so only items with five-character
        // codes are returned; the rest matches getFreshItemInfosForSale.
        ArrayList<ItemInfo> items = new ArrayList<>();
        String sql = "select a.* from t_bd_item_info a left join t_bd_item_multcode b on a.ID = b.itemId where a.status in ('0', '1') and a.measureFlag in ('Z', 'S') and (a.itemCode like ? or a.selfCode like ? or a.mnemonic like ? or b.code like ? ) and LENGTH(a.itemCode) = 5 order by a.mnemonic like ? desc, a.mnemonic like ? asc, a.itemCode asc limit " + resultCount + " ";
        String sufix = "%";
        String lContent = sufix + keyword + sufix;
        String rContent = "_" + keyword + sufix;
        Cursor cursor = sDb.rawQuery(sql, new String[]{lContent, lContent, lContent, lContent, keyword, rContent});
        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Pages items for a category. Special IDs pick fixed lists: -2 gives items with isJuicing = 1,
     * -3 gives items joined to top sellers by itemCode ordered by qty, and -1 gives every item.
     * Any other ID selects that category, its children and grandchildren by ID, plus any item
     * whose categoryCode starts with the category code. Every branch keeps status '0' or '1'. A
     * null category returns an empty list.
     */
    public static ArrayList<ItemInfo> getItemInfos(ItemCategory category, int pageIndex, int pageSize) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        if (category != null) {
            if (category.ID == -2) {
                // offset = pageIndex × pageSize, so pageIndex is zero-based: pageIndex 2 with
                // pageSize 20 skips 40 rows and returns rows 41 to 60.
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') and isJuicing = 1 order by ID limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();

            } else if (category.ID == -3) {
                // 销售排行
                Cursor cursor = sDb.rawQuery("select a.* from t_bd_item_info a, t_rm_top_seller b where a.itemCode = b.itemCode and a.status in ('0', '1') order by b.qty desc limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();

            } else if (category.ID == -1) {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') order by ID limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    // This repeats the status filter already in the SQL. Because it runs after
                    // LIMIT, any row it skipped would shorten the page rather than pull in the
                    // next row.
                    if (itemInfo.status.equalsIgnoreCase("2") || itemInfo.status.equalsIgnoreCase("3")) {
                        continue;
                    }
                    items.add(itemInfo);
                }
                cursor.close();

            } else {
                // The ID list starts with the category itself and then adds children and
                // grandchildren. For category 5 with children 12 and 13, where 12 has child 40, it
                // becomes "5, 12, 40, 13". Deeper levels are reached only through the categoryCode
                // prefix. The values are ints, so only digits and separators enter the SQL.
                StringBuilder categoryIds = new StringBuilder();
                categoryIds.append(category.ID);
                try {
                    Cursor cursor1 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(category.ID)});
                    while (cursor1.moveToNext()) {
                        int childId = cursor1.getInt(cursor1.getColumnIndex("ID"));
                        categoryIds.append(", ").append(childId);

                        Cursor cursor2 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(childId)});
                        while (cursor2.moveToNext()) {
                            int grandChildId = cursor2.getInt(cursor2.getColumnIndex("ID"));
                            categoryIds.append(", ").append(grandChildId);
                        }
                        cursor2.close();
                    }
                    cursor1.close();
                } catch (Exception e) {
                    // If a lookup throws, the list keeps the IDs gathered so far and the item
                    // query still runs with them.
                    e.printStackTrace();
                }

                // The two tests are ORed, so an item counts if its categoryId is in the tree or
                // its categoryCode starts with the category code. For example, code "01" matches
                // "01" and "0102".
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') and (categoryId in (" + categoryIds + ") or categoryCode like ? )" +
                                "order by ID limit ? offset ? ",
                        new String[]{
                                category.code + "%",
                                String.valueOf(pageSize),
                                String.valueOf(pageIndex * pageSize)
                        });
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    if (itemInfo.status.equalsIgnoreCase("2") || itemInfo.status.equalsIgnoreCase("3")) {
                        continue;
                    }
                    items.add(itemInfo);
                }
                cursor.close();
            }
        }
        return items;
    }

    // weightOnly true，只查询称重商品
    public static ArrayList<ItemInfo> getItemInfos(ItemCategory category, int pageIndex, int pageSize, boolean weightOnly) {
        // Same as getItemInfos(category, pageIndex, pageSize), except that weightOnly adds
        // measureFlag in ('Z', 'S') to the -1 and regular-category branches; the -2 and -3
        // branches ignore it.
        ArrayList<ItemInfo> items = new ArrayList<>();
        if (category != null) {
            if (category.ID == -2) {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') and isJuicing = 1 order by ID limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();

            } else if (category.ID == -3) {
                // 销售排行
                Cursor cursor = sDb.rawQuery("select a.* from t_bd_item_info a, t_rm_top_seller b where a.itemCode = b.itemCode and a.status in ('0', '1') order by b.qty desc limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();

            } else if (category.ID == -1) {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') " + (weightOnly ? "and measureFlag in ('Z', 'S')" : "") + " order by ID limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    if (itemInfo.status.equalsIgnoreCase("2") || itemInfo.status.equalsIgnoreCase("3")) {
                        continue;
                    }
                    items.add(itemInfo);
                }
                cursor.close();

            } else {
                StringBuilder categoryIds = new StringBuilder();
                categoryIds.append(category.ID);
                try {
                    Cursor cursor1 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(category.ID)});
                    while (cursor1.moveToNext()) {
                        int childId = cursor1.getInt(cursor1.getColumnIndex("ID"));
                        categoryIds.append(", ").append(childId);

                        Cursor cursor2 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(childId)});
                        while (cursor2.moveToNext()) {
                            int grandChildId = cursor2.getInt(cursor2.getColumnIndex("ID"));
                            categoryIds.append(", ").append(grandChildId);
                        }
                        cursor2.close();
                    }
                    cursor1.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The optional filter ends with a space so that the following "and" stays a
                // separate word in the SQL text.
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') "
                                + (weightOnly ? "and measureFlag in ('Z', 'S') " : "") + "and (categoryId in (" + categoryIds + ") or categoryCode like ? )" +
                                "order by ID limit ? offset ? ",
                        new String[]{
                                category.code + "%",
                                String.valueOf(pageSize),
                                String.valueOf(pageIndex * pageSize)
                        });
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    if (itemInfo.status.equalsIgnoreCase("2") || itemInfo.status.equalsIgnoreCase("3")) {
                        continue;
                    }
                    items.add(itemInfo);
                }
                cursor.close();
            }
        }
        return items;
    }

    // 按分类编码分页查询商品
    public static ArrayList<ItemInfo> getItemInfosWithCategoryCode(ItemCategory category, int pageIndex, int pageSize, boolean weightOnly) {
        // Like the weightOnly variant of getItemInfos, but a regular category matches only by
        // categoryCode prefix, without collecting child IDs. An item whose categoryCode doesn't
        // start with the category code is left out even if its categoryId sits in the tree. Its
        // regular-category branch has no Java status check.
        ArrayList<ItemInfo> items = new ArrayList<>();
        if (category != null) {
            if (category.ID == -2) {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') and isJuicing = 1 order by ID limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();

            } else if (category.ID == -3) {
                // 销售排行
                Cursor cursor = sDb.rawQuery("select a.* from t_bd_item_info a, t_rm_top_seller b where a.itemCode = b.itemCode and a.status in ('0', '1') order by b.qty desc limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();

            } else if (category.ID == -1) {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') "
                                + (weightOnly ? "and measureFlag in ('Z', 'S')" : "") + " order by ID limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    if (itemInfo.status.equalsIgnoreCase("2") || itemInfo.status.equalsIgnoreCase("3")) {
                        continue;
                    }
                    items.add(itemInfo);
                }
                cursor.close();

            } else {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') "
                                + (weightOnly ? "and measureFlag in ('Z', 'S') " : "") + "and categoryCode like ? " +
                                "order by ID limit ? offset ? ",
                        new String[]{
                                category.code + "%",
                                String.valueOf(pageSize),
                                String.valueOf(pageIndex * pageSize)
                        });
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Pages items with isDailyClear = 1 and no status filter: -1 means all categories, and any
     * other ID filters by categoryCode prefix. getDateClearItemCount counts only status '0' or '1'
     * and also matches by the category ID tree, so its total can differ from the rows paged here.
     */
    public static ArrayList<ItemInfo> getDateClearItemsWithCategoryCode(ItemCategory category, int pageIndex, int pageSize) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        if (category != null) {
            if (category.ID == -1) {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where isDailyClear = 1 order by ID limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();

            } else {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where isDailyClear = 1 " +
                                "and categoryCode like ? " +
                                "order by ID limit ? offset ? ",
                        new String[]{
                                category.code + "%",
                                String.valueOf(pageSize),
                                String.valueOf(pageIndex * pageSize)
                        });
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();
            }
        }
        return items;
    }

    // 电子秤数据下载用，只取5位编码的商品
    public static ArrayList<ItemInfo> getWeightItemInfosForDownloadScale(ItemCategory category, int pageIndex, int pageSize, boolean weightOnly) {
        // Paged variant for scale downloads in which every branch also requires a five-character
        // itemCode. -2 and -1 behave as in the weightOnly getItemInfos, and a regular category
        // uses the ID tree plus code prefix. There is no -3 branch, so -3 is handled as an
        // ordinary category ID.
        ArrayList<ItemInfo> items = new ArrayList<>();
        if (category != null) {
            if (category.ID == -2) {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') and isJuicing = 1 and LENGTH(itemCode) = 5 order by ID limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    items.add(itemInfo);
                }
                cursor.close();

            } else if (category.ID == -1) {
                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') "
                                + (weightOnly ? "and measureFlag in ('Z', 'S')" : "") + " and LENGTH(itemCode) = 5 order by ID limit ? offset ? ",
                        new String[]{String.valueOf(pageSize), String.valueOf(pageIndex * pageSize)});
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    if (itemInfo.status.equalsIgnoreCase("2") || itemInfo.status.equalsIgnoreCase("3")) {
                        continue;
                    }
                    items.add(itemInfo);
                }
                cursor.close();

            } else {
                StringBuilder categoryIds = new StringBuilder();
                categoryIds.append(category.ID);
                try {
                    Cursor cursor1 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(category.ID)});
                    while (cursor1.moveToNext()) {
                        int childId = cursor1.getInt(cursor1.getColumnIndex("ID"));
                        categoryIds.append(", ").append(childId);

                        Cursor cursor2 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(childId)});
                        while (cursor2.moveToNext()) {
                            int grandChildId = cursor2.getInt(cursor2.getColumnIndex("ID"));
                            categoryIds.append(", ").append(grandChildId);
                        }
                        cursor2.close();
                    }
                    cursor1.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1') "
                                + (weightOnly ? "and measureFlag in ('Z', 'S') " : "") + "and (categoryId in (" + categoryIds + ") or categoryCode like ? ) " +
                                "and LENGTH(itemCode) = 5 order by ID limit ? offset ? ",
                        new String[]{
                                category.code + "%",
                                String.valueOf(pageSize),
                                String.valueOf(pageIndex * pageSize)
                        });
                while (cursor.moveToNext()) {
                    ItemInfo itemInfo = readItemInfo(cursor);
                    if (itemInfo.status.equalsIgnoreCase("2") || itemInfo.status.equalsIgnoreCase("3")) {
                        continue;
                    }
                    items.add(itemInfo);
                }
                cursor.close();
            }
        }
        return items;
    }

    // 查询存在已绑定快捷键的电子秤码
    public static ArrayList<ItemInfo> getBarcodScaleItemInfos() {
        // Returns weighed items (measureFlag Z or S) with a five-character itemCode that have a
        // row in the scale-code table, whatever their status. Each item's barcodeKey is then
        // replaced by the key from that table, which costs one extra query per item.
        ArrayList<ItemInfo> itemInfos = new ArrayList<>();

        String sql = "select a.* from t_bd_item_info a " +
                "where a.measureFlag in ('Z', 'S') and LENGTH(a.itemCode) = 5 " +
                "and exists(select 1 from t_rm_barcode_scale_code b where a.itemCode = b.itemCode)";
        Cursor cursor = sDb.rawQuery(sql, new String[]{});

        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            item.barcodeKey = getItemBarcodeKey(item.itemCode);
            itemInfos.add(item);
        }
        cursor.close();

        return itemInfos;
    }

    /**
     * True when the category tree (self, children and grandchildren by ID, or code prefix) holds
     * at least one item with measureFlag Z or S, status '0' or '1' and a five-character itemCode,
     * the same filters the weightOnly category branch of getWeightItemInfosForDownloadScale
     * applies. A null category gives false.
     */
    public static boolean clsExistsWeightItem(ItemCategory category) {
        if (category != null) {
            StringBuilder categoryIds = new StringBuilder();
            categoryIds.append(category.ID);
            try {
                Cursor cursor1 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(category.ID)});
                while (cursor1.moveToNext()) {
                    int childId = cursor1.getInt(cursor1.getColumnIndex("ID"));
                    categoryIds.append(", ").append(childId);

                    Cursor cursor2 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(childId)});
                    while (cursor2.moveToNext()) {
                        int grandChildId = cursor2.getInt(cursor2.getColumnIndex("ID"));
                        categoryIds.append(", ").append(grandChildId);
                    }
                    cursor2.close();
                }
                cursor1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Cursor cursor = sDb.rawQuery("select count(*) from t_bd_item_info where measureFlag in ('Z', 'S') and status in ('0', '1') and LENGTH(itemCode) = 5 and (categoryId in (" + categoryIds + ") or categoryCode like ?)",
                    new String[]{category.code + "%"});
            boolean exists = false;
            if (cursor.moveToNext()) {
                exists = cursor.getInt(0) > 0;
            }
            cursor.close();
            return exists;
        }
        return false;
    }

    /**
     * True when any item, of any status, falls in the category tree by ID or by code prefix; a
     * null category gives false.
     */
    public static boolean clsExistsItem(ItemCategory category) {
        if (category != null) {
            StringBuilder categoryIds = new StringBuilder();
            categoryIds.append(category.ID);
            try {
                Cursor cursor1 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(category.ID)});
                while (cursor1.moveToNext()) {
                    int childId = cursor1.getInt(cursor1.getColumnIndex("ID"));
                    categoryIds.append(", ").append(childId);

                    Cursor cursor2 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(childId)});
                    while (cursor2.moveToNext()) {
                        int grandChildId = cursor2.getInt(cursor2.getColumnIndex("ID"));
                        categoryIds.append(", ").append(grandChildId);
                    }
                    cursor2.close();
                }
                cursor1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Cursor cursor = sDb.rawQuery("select count(*) from t_bd_item_info where (categoryId in (" + categoryIds + ") or categoryCode like ?)",
                    new String[]{category.code + "%"});
            boolean exists = false;
            if (cursor.moveToNext()) {
                exists = cursor.getInt(0) > 0;
            }
            cursor.close();
            return exists;
        }
        return false;
    }

    // weightOnly true，只查询称重商品
    public static int getItemCount(ItemCategory category, boolean weightOnly) {
        // Counts the rows that getItemInfos(category, pageIndex, pageSize, weightOnly) pages over.
        // The -3 branch counts every top-seller row without the item join or the status filter
        // used by the list, so it can exceed what the list returns. There is no null check, so
        // category must not be null.
        int rowCount = 0;
        if (category.ID == -2) {
            Cursor cursor = sDb.rawQuery("select count(1) from t_bd_item_info where status in ('0', '1') and isJuicing = 1 ", new String[]{});
            if (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();
        } else if (category.ID == -3) {
            // 销售排行
            Cursor cursor = sDb.rawQuery("select count(1) from t_rm_top_seller", new String[]{});
            if (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();
        } else if (category.ID == -1) {
            Cursor cursor = sDb.rawQuery("select count(1) from t_bd_item_info where status in ('0', '1') " + (weightOnly ? "and measureFlag in ('Z', 'S')" : ""), new String[]{});
            if (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();
        } else {
            StringBuilder categoryIds = new StringBuilder();
            categoryIds.append(category.ID);
            try {
                Cursor cursor1 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(category.ID)});
                while (cursor1.moveToNext()) {
                    int childId = cursor1.getInt(cursor1.getColumnIndex("ID"));
                    categoryIds.append(", ").append(childId);

                    Cursor cursor2 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(childId)});
                    while (cursor2.moveToNext()) {
                        int grandChildId = cursor2.getInt(cursor2.getColumnIndex("ID"));
                        categoryIds.append(", ").append(grandChildId);
                    }
                    cursor2.close();
                }
                cursor1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Cursor cursor = sDb.rawQuery("select count(1) from t_bd_item_info where status in ('0', '1') "
                            + (weightOnly ? "and measureFlag in ('Z', 'S') " : "") + "and (categoryId in (" + categoryIds + ") or categoryCode like ? ) ",
                    new String[]{category.code + "%"});
            if (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();
        }
        return rowCount;
    }

    /**
     * Counts daily-clear items with status '0' or '1'. -1 means all categories; any other ID uses
     * the ID tree plus code prefix. category must not be null.
     */
    public static int getDateClearItemCount(ItemCategory category) {
        int rowCount = 0;
        if (category.ID == -1) {
            Cursor cursor = sDb.rawQuery("select count(1) from t_bd_item_info where status in ('0', '1') and isDailyClear = 1", new String[]{});
            if (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();
        } else {
            StringBuilder categoryIds = new StringBuilder();
            categoryIds.append(category.ID);
            try {
                Cursor cursor1 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(category.ID)});
                while (cursor1.moveToNext()) {
                    int childId = cursor1.getInt(cursor1.getColumnIndex("ID"));
                    categoryIds.append(", ").append(childId);

                    Cursor cursor2 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(childId)});
                    while (cursor2.moveToNext()) {
                        int grandChildId = cursor2.getInt(cursor2.getColumnIndex("ID"));
                        categoryIds.append(", ").append(grandChildId);
                    }
                    cursor2.close();
                }
                cursor1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Cursor cursor = sDb.rawQuery("select count(1) from t_bd_item_info where status in ('0', '1') " +
                    "and isDailyClear = 1 " +
                    "and (categoryId in (" + categoryIds + ") or categoryCode like ? ) ", new String[]{category.code + "%"});
            if (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();
        }
        return rowCount;
    }

    /**
     * Maps an item code to a scale barcode key in its own table. An empty or null key removes the
     * mapping; otherwise an existing row is updated and a missing one inserted. The existence
     * check and the write are separate statements, and updateItemInfoBarcodeKeys runs many of
     * these inside one transaction.
     */
    public static void setItemBarcodeKey(String itemCode, String barcodeKey) {
        if (TextUtils.isEmpty(barcodeKey)) {
            removeItemBarcodeKey(itemCode);
            return;
        }

        boolean exists = false;
        Cursor cursor = sDb.rawQuery("select count(*) from t_rm_barcode_scale_code where itemCode = ?", new String[]{itemCode});
        if (cursor.moveToNext()) {
            exists = cursor.getInt(0) > 0;
        }
        cursor.close();

        if (exists) {
            // 更新
            sDb.execSQL("update t_rm_barcode_scale_code set barcodeKey = ? where itemCode = ?", new String[]{barcodeKey, itemCode});

        } else {
            // 添加
            sDb.execSQL("insert into t_rm_barcode_scale_code(itemCode, barcodeKey) values(?, ?)", new String[]{itemCode, barcodeKey});
        }
    }

    /**
     * Applies each item's barcodeKey through setItemBarcodeKey in one transaction. An exception
     * skips setTransactionSuccessful and rolls back every change in the batch. The item table's
     * own barcodeKey column is not touched.
     */
    public static void updateItemInfoBarcodeKeys(ArrayList<ItemInfo> itemInfos) {
        try {
            sDb.beginTransaction();
            for (ItemInfo itemInfo : itemInfos) {
                setItemBarcodeKey(itemInfo.itemCode, itemInfo.barcodeKey);
            }

            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Removes the mapping for one item code; an item without a mapping is unaffected.
     */
    public static void removeItemBarcodeKey(String itemCode) {
        sDb.execSQL("delete from t_rm_barcode_scale_code where itemCode = ?", new String[]{itemCode});
    }

    /**
     * Empties the scale-code table only; clearBarcodeItemInfos also blanks the item table's
     * column.
     */
    public static void clearItemBarcodeKey() {
        sDb.execSQL("delete from t_rm_barcode_scale_code");
    }

    /**
     * Returns the key mapped to an item code, or "" when none is mapped.
     */
    public static String getItemBarcodeKey(String itemCode) {
        String barcodeKey = "";
        Cursor cursor = sDb.rawQuery("select barcodeKey from t_rm_barcode_scale_code where itemCode = ?", new String[]{itemCode});
        if (cursor.moveToNext()) {
            barcodeKey = cursor.getString(0);
        }
        cursor.close();
        return barcodeKey;
    }

    /**
     * Inserts multi-codes in one transaction, marked successful and ended in finally. getItemInfo
     * and the keyword searches find items through these codes.
     */
    public static void insertItemMultCodes(ArrayList<ItemMultcode> itemMultcodes) {
        try {
            sDb.beginTransaction();
            for (ItemMultcode itemMultcode : itemMultcodes) {
                insert(itemMultcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }

    }

    /**
     * Inserts one multi-code; an exception is printed and swallowed.
     */
    public static void insertItemMultCode(ItemMultcode itemMultcode) {
        try {
            insert(itemMultcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the multi-code row with the same ID.
     */
    public static void updateItemMultCode(ItemMultcode itemMultcode) {
        try {
            update(itemMultcode, "ID = ?", new Object[]{itemMultcode.ID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the multi-code row with the same ID.
     */
    public static void removeItemMultCode(ItemMultcode itemMultcode) {
        delete(ItemMultcode.class, "ID = ?", new Object[]{itemMultcode.ID});
    }

    public static void clearItemMultcodes() {
        delete(ItemMultcode.class, null, null);
    }

    /**
     * Inserts member categories in one transaction, marked successful and ended in finally.
     */
    public static void insertMemberCategories(ArrayList<MemberCategory> memberCategories) {
        try {
            sDb.beginTransaction();
            for (MemberCategory memberCategory : memberCategories) {
                insert(memberCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }
    }

    public static void clearMemberCategories() {
        delete(MemberCategory.class, null, null);
    }

    /**
     * All member categories in table order; an empty list if the read fails.
     */
    public static ArrayList<MemberCategory> getMemberCategories() {
        ArrayList<MemberCategory> memberCategories = new ArrayList<>();
        try {
            memberCategories = query(MemberCategory.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberCategories;
    }

    /**
     * Looks up a member category by code; returns null when none matches or the read fails.
     */
    public static MemberCategory getMemberCategory(String categoryCode) {
        MemberCategory category = null;
        try {
            category = single(MemberCategory.class, "code = ?", new String[]{categoryCode});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * Returns the lowest SpecialPrice among ModeType 20 promotion rows for this item that apply
     * now at the logged-in branch for the given member category. A row applies when today's
     * yyyyMMdd lies between BeginDate and EndDate, today's bit is set in Week, and either both
     * times are 0 or the current HHmm lies between BeginTime and EndTime. When no row matches, MIN
     * yields NULL. A login row must be stored, since branchId is read without a check.
     */
    public static double getPromotionMinSpecPrice(int itemId, int memberCategory) {
        double price = 0.0;
        UserLoginInfo loginInfo = getUserLoginInfo();
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();

        // MemberCategoryId -1 matches any member category; -2 matches only when memberCategory is
        // 404; 0 matches only when it is not 404; a positive value must equal memberCategory. The
        // same argument is bound three times, once for each of these tests, and compared as text.
        String sql = "select Min(SpecialPrice) from t_bd_promotion_item " +
                "where BranchId = ? and ModeType = ? and (MemberCategoryId = -1 " +
                " or (MemberCategoryId = -2 and '404' = ?) or (MemberCategoryId = 0 and '404' != ?) " +
                " or (MemberCategoryId > 0 and MemberCategoryId = ?)) " +
                "and (? between BeginDate and EndDate) " +
                "and ((? & [Week]) != 0) and ((BeginTime = 0 and EndTime = 0) or (? between BeginTime and EndTime)) " +
                "and ItemId = ?";

        // The week bit is 1 << (DAY_OF_WEEK − 1), with Calendar counting Sunday as 1: Sunday gives
        // 1, Monday 2, Wednesday 8 and Saturday 64. A row with Week 42 (2 + 8 + 32) therefore
        // applies on Monday, Wednesday and Friday. The time argument is the current HHmm, so 14:05
        // is bound as "1405".
        Cursor cursor = sDb.rawQuery(sql, new String[]{
                String.valueOf(loginInfo.branchId),
                String.valueOf(20),
                String.valueOf(memberCategory),
                String.valueOf(memberCategory),
                String.valueOf(memberCategory),
                ExtFunc.getDateStr(currentDate, "yyyyMMdd"),
                String.valueOf(1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1)),
                ExtFunc.getDateStr(currentDate, "HHmm"),
                String.valueOf(itemId)
        });
        if (cursor.moveToNext()) {
            price = cursor.getDouble(0);
        }
        cursor.close();
        return price;
    }

    /**
     * Same applicability rules as getPromotionMinSpecPrice, but for ModeType 21 rows, returning
     * their lowest Discount; it also needs a stored login row.
     */
    public static double getPromotionDiscount(int itemId, int memberCategory) {
        double discount = 0.0;
        UserLoginInfo loginInfo = getUserLoginInfo();
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();

        String sql = "select Min(Discount) from t_bd_promotion_item " +
                "where BranchId = ? and ModeType = ? and (MemberCategoryId = -1 " +
                " or (MemberCategoryId = -2 and '404' = ?) or (MemberCategoryId = 0 and '404' != ?) " +
                " or (MemberCategoryId > 0 and MemberCategoryId = ?)) " +
                "and (? between BeginDate and EndDate) " +
                "and ((? & [Week]) != 0) and ((BeginTime = 0 and EndTime = 0) or (? between BeginTime and EndTime)) " +
                "and ItemId = ?";

        Cursor cursor = sDb.rawQuery(sql, new String[]{
                String.valueOf(loginInfo.branchId),
                String.valueOf(21),
                String.valueOf(memberCategory),
                String.valueOf(memberCategory),
                String.valueOf(memberCategory),
                ExtFunc.getDateStr(currentDate, "yyyyMMdd"),
                String.valueOf(1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1)),
                ExtFunc.getDateStr(currentDate, "HHmm"),
                String.valueOf(itemId)
        });
        if (cursor.moveToNext()) {
            discount = cursor.getDouble(0);
        }
        cursor.close();
        return discount;
    }

    /**
     * Inserts payments in one transaction, marked successful and ended in finally.
     */
    public static void insertPayments(ArrayList<Payment> payments) {
        try {
            sDb.beginTransaction();
            for (Payment payment : payments) {
                insert(payment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }
    }

    /**
     * All payment methods in table order; an empty list if the read fails.
     */
    public static ArrayList<Payment> getPayments() {
        ArrayList<Payment> payments = new ArrayList<>();
        try {
            payments = query(Payment.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payments;
    }

    /**
     * Payments with paymentType 1 only. Unlike getPayments, it returns null rather than an empty
     * list when the query throws.
     */
    public static ArrayList<Payment> getUserDefinePayments() {
        ArrayList<Payment> payments = null;
        try {
            payments = query(Payment.class, "paymentType == 1 ", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payments;
    }

    /**
     * Returns an empty list when the query throws.
     */
    public static ArrayList<Payment> getOtherPayments() {
        ArrayList<Payment> payments = new ArrayList<>();
        try {
            // 未启用插件支付时，不包含自定义付款方式
            if ((SylaLinPayParam.getInstance() == null && getSysParam("IsPlugInPayAllowable", "N").equalsIgnoreCase("N") && !GCFunc.isVa25())) {
                // Custom payment types (paymentType 1) are left out only when three things all
                // hold: there is no SylaLinPayParam instance, IsPlugInPayAllowable is "N" (also the
                // result when the key is unset), and isVa25 is false. Both branches exclude the
                // listed built-in codes and carry ORDER BY sortNo inside the condition, which
                // query appends after WHERE.
                payments = query(Payment.class, "code not in ('CAS', 'ZFB', 'WX', 'SXP', 'SXP_ALI', 'SXP_WX', 'ODD', 'SYT', 'TMC','EF', 'CITICIB', 'LQB', 'SHP', 'CB','SJ', 'CCB', 'JYP', 'CQRCB', 'CWG') and paymentType != 1 order by sortNo", null);
            } else {
                payments = query(Payment.class, "code not in ('CAS', 'ZFB', 'WX', 'SXP', 'SXP_ALI', 'SXP_WX', 'ODD', 'SYT', 'TMC','EF', 'CITICIB', 'LQB', 'SHP', 'CB','SJ', 'CCB', 'JYP', 'CQRCB', 'CWG') order by sortNo", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payments;
    }

    /**
     * Looks up a payment by code; returns null when none matches or the read fails.
     */
    public static Payment getPayment(String code) {
        Payment payment = null;
        try {
            payment = single(Payment.class, "code = ?", new String[]{code});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payment;
    }

    public static void clearPayments() {
        delete(Payment.class, null, null);
    }

    /**
     * Updates the payment row whose code equals the object's code.
     */
    public static void updatePayment(Payment payment) {
        try {
            update(payment, "code = ?", new Object[]{payment.code});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads invoicingType for a payment code; returns -1 when the code isn't found. The loop reads
     * the first row and breaks.
     */
    public static int getPaymentInvoicingType(String paymentCode) {
        int invoicingType = -1;
        Cursor cursor = sDb.rawQuery("select invoicingType from t_bd_payment where code = ?", new String[]{paymentCode});
        while (cursor.moveToNext()) {
            invoicingType = cursor.getInt(0);
            break;
        }
        cursor.close();
        return invoicingType;
    }

    /**
     * Inserts promotion items in one transaction, marked successful and ended in finally; the
     * promotion lookups above read these rows.
     */
    public static void insertPromotionItems(ArrayList<PromotionItem> promotionItems) {
        try {
            sDb.beginTransaction();
            for (PromotionItem promotionItem : promotionItems) {
                insert(promotionItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }
    }

    /**
     * Inserts one promotion item; an exception is printed and swallowed.
     */
    public static void insertPromotionItem(PromotionItem promotionItem) {
        try {
            insert(promotionItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the promotion row with the same ID.
     */
    public static void updatePromotionItem(PromotionItem promotionItem) {
        try {
            update(promotionItem, "ID = ?", new Object[]{promotionItem.ID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by itemCode, so every promotion row for that item is removed, not only the row with
     * this object's ID.
     */
    public static void removePromotionItem(PromotionItem promotionItem) {
        delete(PromotionItem.class, "itemCode = ?", new Object[]{promotionItem.itemCode});
    }

    public static void clearPromotionItems() {
        delete(PromotionItem.class, null, null);
    }

    /**
     * Inserts plan master rows in one transaction with a 43-column statement compiled once. Blank
     * time_begin and time_end are set to 00:00:00 and 23:59:59 on the caller's object before
     * binding, so a blank window becomes the full-day range. Text fields are bound directly, and a
     * null in any of them, or a null time_begin or time_end reaching trim, throws and rolls back
     * the whole batch.
     */
    public static void addPubPlanMasters(ArrayList<PubPlanMaster> pubPlanMasters) {
        sDb.beginTransaction();
        try (final SQLiteStatement inserter = sDb.compileStatement(
                "insert into t_pub_plan_master(" +
                        " [plan_no]," +         //1
                        "[plan_name]," +
                        "[plan_memo]," +
                        "[begin_date]," +
                        "[end_date]," +
                        "[week]," +
                        "[vip_type]," +
                        "[oper_date]," +
                        "[oper_man]," +
                        "[confirm_date]," +     //10
                        "[confirm_man]," +
                        "[stop_date]," +
                        "[stop_man]," +
                        "[approve_flag]," +
                        "[rule_no]," +
                        "[range_flag]," +
                        "[oper_branch]," +
                        "[multiple_flag]," +
                        "[amt]," +
                        "[ex_amt]," +           //20
                        "[is_time]," +
                        "[time_begin]," +
                        "[time_end]," +
                        "[card_limit]," +
                        "[cross_flag]," +
                        "[sale_price]," +
                        "[ex_amt1]," +
                        "[notacc_flag]," +
                        "[gift_type]," +
                        "[sect_dis]," +     //30
                        "[over_nodis]," +
                        "[et_give_qty]," +
                        "[orgi_cond]," +
                        "[orgi_compute]," +
                        "[pub_flag]," +
                        "[other1]," +
                        "[other2]," +
                        "[other3]," +
                        "[other4]," +
                        "[other5]," +   //40
                        "[time_stamp]," +
                        "[include_promotion_item]," +        // 42
                        "[multime_discount_json]" +     // 43
                        ") values(" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        "?, ?, ?" +
                        ")")) {
            for (PubPlanMaster master : pubPlanMasters) {
                // trim makes a value of spaces count as blank too, so "  " is also replaced by the
                // full-day bound.
                if (TextUtils.isEmpty(master.time_begin.trim())) {
                    master.time_begin = "00:00:00";
                }
                if (TextUtils.isEmpty(master.time_end.trim())) {
                    master.time_end = "23:59:59";
                }

                // Bindings are cleared for every plan; the numbered markers in the column list
                // track positions 1, 10, 20, 30, 40, 42 and 43 to keep binds aligned.
                inserter.clearBindings();
                inserter.bindString(1, master.plan_no);
                inserter.bindString(2, master.plan_name);
                inserter.bindString(3, master.plan_memo);
                inserter.bindString(4, master.begin_date);
                inserter.bindString(5, master.end_date);
                inserter.bindString(6, master.week);
                inserter.bindString(7, master.vip_type);
                inserter.bindString(8, master.oper_date);
                inserter.bindString(9, master.oper_man);

                inserter.bindString(10, master.confirm_date);
                inserter.bindString(11, master.confirm_man);
                inserter.bindString(12, master.stop_date);
                inserter.bindString(13, master.stop_man);
                inserter.bindString(14, master.approve_flag);
                inserter.bindString(15, master.rule_no);
                inserter.bindString(16, master.range_flag);
                inserter.bindString(17, master.oper_branch);
                inserter.bindString(18, master.multiple_flag);
                inserter.bindDouble(19, master.amt);

                inserter.bindDouble(20, master.ex_amt);
                inserter.bindString(21, master.is_time);
                inserter.bindString(22, master.time_begin);
                inserter.bindString(23, master.time_end);
                inserter.bindString(24, master.card_limit);
                inserter.bindString(25, master.cross_flag);
                inserter.bindDouble(26, master.sale_price);
                inserter.bindDouble(27, master.ex_amt1);
                inserter.bindString(28, master.notacc_flag);
                inserter.bindString(29, master.gift_type);

                inserter.bindString(30, master.sect_dis);
                inserter.bindString(31, master.over_nodis);
                inserter.bindDouble(32, master.et_give_qty);
                inserter.bindString(33, master.orgi_cond);
                inserter.bindString(34, master.orgi_compute);
                inserter.bindString(35, master.pub_flag);
                inserter.bindString(36, master.other1);
                inserter.bindString(37, master.other2);
                inserter.bindString(38, master.other3);
                inserter.bindString(39, master.other4);

                inserter.bindString(40, master.other5);
                inserter.bindLong(41, master.time_stamp);
                inserter.bindLong(42, master.include_promotion_item);
                inserter.bindString(43, master.multime_discount_json);

                inserter.executeInsert();
            }

            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Inserts plan detail rows in one transaction, 18 columns per row keyed by plan_no and row_id.
     * A null text field makes bindString throw, and the whole batch rolls back. member_limited is
     * bound as a double.
     */
    public static void addPubPlanDetails(ArrayList<PubPlanDetail> pubPlanDetails) {
        sDb.beginTransaction();
        try (final SQLiteStatement inserter = sDb.compileStatement(
                "insert into t_pub_plan_detail(" +
                        " [plan_no]," +
                        "[row_id]," +
                        "[range_flag]," +
                        "[item_no]," +
                        "[value]," +
                        "[extvalue]," +
                        "[limit_qty]," +
                        "[group_id]," +
                        "[begin_time]," +
                        "[end_time]," +
                        "[num1]," +
                        "[num2]," +
                        "[num3]," +
                        "[other1]," +
                        "[other2]," +
                        "[other3]," +
                        "[item_name]," +    // 17
                        "[member_limited]" +
                        ") values(" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        "?, ?, ?, ?, ?, ?, ?, ?" +
                        ")")) {
            for (PubPlanDetail detail : pubPlanDetails) {
                inserter.clearBindings();
                inserter.bindString(1, detail.plan_no);
                inserter.bindLong(2, detail.row_id);
                inserter.bindString(3, detail.range_flag);
                inserter.bindString(4, detail.item_no);
                inserter.bindDouble(5, detail.value);
                inserter.bindDouble(6, detail.extvalue);
                inserter.bindDouble(7, detail.limit_qty);
                inserter.bindString(8, detail.group_id);
                inserter.bindString(9, detail.begin_time);
                inserter.bindString(10, detail.end_time);

                inserter.bindDouble(11, detail.num1);
                inserter.bindDouble(12, detail.num2);
                inserter.bindDouble(13, detail.num3);
                inserter.bindString(14, detail.other1);
                inserter.bindString(15, detail.other2);
                inserter.bindString(16, detail.other3);
                inserter.bindString(17, detail.item_name);
                inserter.bindDouble(18, detail.member_limited);

                inserter.executeInsert();
            }
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Inserts plan send-ext rows in one transaction, 12 columns per row keyed by plan_no and
     * row_id. A null text field makes bindString throw and rolls back the batch.
     */
    public static void addPubPlanSendExts(ArrayList<PubPlanSendExt> pubPlanSendExts) {
        sDb.beginTransaction();
        try (final SQLiteStatement inserter = sDb.compileStatement(
                "insert into t_pub_plan_sendext(" +
                        " [plan_no]," +
                        "[row_id]," +
                        "[item_flag]," +
                        "[item_no]," +
                        "[qty]," +
                        "[amt]," +
                        "[valid_day_mode]," +
                        "[valid_day]," +
                        "[valid_begin_date]," +
                        "[valid_end_date]," +   // 10
                        "[item_name]," +    // 11
                        "[sale_price]" +
                        ") values(" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                        "?, ?" +
                        ")")) {
            for (PubPlanSendExt ext : pubPlanSendExts) {
                inserter.clearBindings();

                inserter.bindString(1, ext.plan_no);
                inserter.bindLong(2, ext.row_id);
                inserter.bindString(3, ext.item_flag);
                inserter.bindString(4, ext.item_no);
                inserter.bindDouble(5, ext.qty);
                inserter.bindDouble(6, ext.amt);

                inserter.bindString(7, ext.valid_day_mode);
                inserter.bindDouble(8, ext.valid_day);
                inserter.bindString(9, ext.valid_begin_date);
                inserter.bindString(10, ext.valid_end_date);
                inserter.bindString(11, ext.item_name);
                inserter.bindDouble(12, ext.sale_price);

                inserter.executeInsert();
            }

            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Replaces one plan by plan_no: deletes its master, detail and send-ext rows, then inserts the
     * given ones. The three deletes run outside any transaction, and each add method commits its
     * own transaction, so a failure part-way leaves earlier steps applied, for example the new
     * master stored while its details are missing. The plan_no values of the details and send-exts
     * are not checked against the master.
     */
    public static void updatePubPlan(PubPlanMaster master, ArrayList<PubPlanDetail> pubPlanDetails, ArrayList<PubPlanSendExt> pubPlanSendExts) {
        sDb.execSQL("delete from t_pub_plan_master where plan_no = ?", new Object[]{master.plan_no});
        sDb.execSQL("delete from t_pub_plan_detail where plan_no = ?", new Object[]{master.plan_no});
        sDb.execSQL("delete from t_pub_plan_sendext where plan_no = ?", new Object[]{master.plan_no});

        ArrayList<PubPlanMaster> pubPlanMasters = new ArrayList<>();
        pubPlanMasters.add(master);
        addPubPlanMasters(pubPlanMasters);
        addPubPlanDetails(pubPlanDetails);
        addPubPlanSendExts(pubPlanSendExts);
    }

    /**
     * Deletes a plan's master, detail and send-ext rows by plan_no as three separate statements
     * with no transaction.
     */
    public static void deletePubPlan(String planNo) {
        sDb.execSQL("delete from t_pub_plan_master where plan_no = ?", new Object[]{planNo});
        sDb.execSQL("delete from t_pub_plan_detail where plan_no = ?", new Object[]{planNo});
        sDb.execSQL("delete from t_pub_plan_sendext where plan_no = ?", new Object[]{planNo});
    }

    /**
     * Deletes every plan master row without touching details or send-exts.
     */
    public static void clearPubPlanMaster() {
        sDb.execSQL("delete from t_pub_plan_master");
    }

    /**
     * Deletes every plan detail row.
     */
    public static void clearPubPlanDetail() {
        sDb.execSQL("delete from t_pub_plan_detail");
    }

    /**
     * Deletes every plan send-ext row.
     */
    public static void clearPubPlanSendExt() {
        sDb.execSQL("delete from t_pub_plan_sendext");
    }

    /**
     * Replaces a member's time cards: deletes the rows with this memberId, then inserts the given
     * cards, all in one transaction that commits only if every insert succeeds, so a failure keeps
     * the old cards. memberId is used only for the delete; each card is written with the memberId
     * it already carries.
     */
    public static void addTimeCards(int memberId, ArrayList<CardItem> cardItems) {
        try {
            sDb.beginTransaction();
            delete(CardItem.class, "memberId = ?", new Object[]{memberId});
            for (CardItem cardItem : cardItems) {
                insert(cardItem);
            }

            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    public static ArrayList<CardItem> getTimeCards(int memberId) {
        ArrayList<CardItem> cardItems = new ArrayList<>();
        try {
            cardItems = query(CardItem.class, "memberId = ?", new String[]{
                    String.valueOf(memberId)
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardItems;
    }

    /**
     * Looks up a card by CardId with hand-written SQL and maps it through readModel; returns null
     * when none matches or the read fails.
     */
    public static CardItem getTimeCard(String cardId) {
        CardItem cardItem = null;
        try {
            Cursor cursor = sDb.rawQuery("select * from t_rm_time_card where CardId = ?", new String[]{String.valueOf(cardId)});
            if (cursor.moveToNext()) {
                cardItem = readModel(cursor, CardItem.class);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardItem;
    }

    /**
     * Returns the cards a member can use for an item: usableNum above '0', and a validityDate that
     * is empty, the fixed no-expiry text, or not before today. Results are ordered by salePrice
     * ascending, so the lowest-priced card comes first. Today is bound as yyyy-MM-dd and compared
     * as text, which orders correctly only when validityDate uses the same format.
     */
    public static ArrayList<CardItem> getTimeCards(int memberId, String itemCode) {
        ArrayList<CardItem> cardItems = new ArrayList<>();
        try {
            Cursor cursor = sDb.rawQuery("select * from t_rm_time_card " +
                            "where memberId = ? and ItemCode = ? and usableNum > '0' and " +
                            "(ifnull(validityDate, '') = '' or validityDate = '永久有效' or ? <= validityDate)" +
                            "order by salePrice",
                    new String[]{
                            String.valueOf(memberId),
                            itemCode,
                            ExtFunc.getDateStr(new Date(), "yyyy-MM-dd")
                    });
            while (cursor.moveToNext()) {
                CardItem cardItem = readModel(cursor, CardItem.class);
                cardItems.add(cardItem);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardItems;
    }

    /**
     * Writes the new remaining count exactly as the given text; the caller computes the value.
     */
    public static void updateTimeCardUsableNum(String cardId, String newUsableNum) {
        sDb.execSQL("update t_rm_time_card set usableNum = ? where CardId = ?", new String[]{newUsableNum, cardId});
    }

    /**
     * Counts uses of a menu entry. The summed qty for menuName is read; if it is above 0, every
     * row for that menu gets qty set to that sum plus 1 and a new lastClickDate. Otherwise a first
     * row is inserted with qty 1 and both dates set to now. For a menu at qty 4, the update stores
     * "5". The read and the write are not in a transaction.
     */
    public static void addOperatorLog(String menuName) {
        try {
            int usedCount = 0;
            Cursor cursor = sDb.rawQuery("select sum(qty) from t_rm_operator_log where menuName = ?", new String[]{menuName});
            if (cursor.moveToNext()) {
                // sum(qty) is NULL when no row matches, and the insert branch below is taken when
                // that read does not come out above 0.
                usedCount = cursor.getInt(0);
            }
            cursor.close();
            if (usedCount > 0) {
                sDb.execSQL("update t_rm_operator_log set qty = ?, lastClickDate = ? where menuName = ?", new Object[]{String.valueOf(usedCount + 1), ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), menuName});
            } else {
                sDb.execSQL("insert into t_rm_operator_log(menuName, qty, firstClickDate, lastClickDate) values(?, ?, ?, ?)", new Object[]{menuName, String.valueOf(1), ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"), ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<TenantOperationLogDetail> getOperatorLogs() {
        ArrayList<TenantOperationLogDetail> operatorLogs = new ArrayList<>();
        try {
            operatorLogs = queryAll(TenantOperationLogDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operatorLogs;
    }

    /**
     * Deletes every operator-log row; addOperatorLog then starts each menu again at qty 1.
     */
    public static void clearOperatorLogs() {
        delete(TenantOperationLogDetail.class, null, null);
    }

    /**
     * Inserts one scale configuration; an exception is printed and swallowed.
     */
    public static void addBarcodeScale(BarcodeScale barcodeScale) {
        try {
            insert(barcodeScale);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All scale configurations in table order; an empty list if the read fails.
     */
    public static ArrayList<BarcodeScale> getBarcodeScales() {
        ArrayList<BarcodeScale> barcodeScales = new ArrayList<>();
        try {
            barcodeScales = queryAll(BarcodeScale.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return barcodeScales;
    }

    /**
     * Returns the first scale with isChecked = 1, or null when none is checked; if several are
     * checked, which one comes back is up to SQLite.
     */
    public static BarcodeScale getValidBarcodeScale() {
        BarcodeScale barcodeScale = null;
        try {
            barcodeScale = single(BarcodeScale.class, "isChecked = 1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return barcodeScale;
    }

    /**
     * An id below 0 marks a scale not yet stored, which is inserted; any other id, including 0,
     * updates the row with that id.
     */
    public static void updateBarcodeScale(BarcodeScale barcodeScale) {
        try {
            if (barcodeScale.id < 0) {
                addBarcodeScale(barcodeScale);

            } else {
                update(barcodeScale, "id = ?", new Object[]{barcodeScale.id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the scale row with the same id.
     */
    public static void removeBarcodeScale(BarcodeScale barcodeScale) {
        delete(BarcodeScale.class, "id = ?", new Object[]{barcodeScale.id});
    }

    /**
     * Blanks barcodeKey in the item table, then empties the scale-code table. Rows whose
     * barcodeKey is NULL are not matched by != '' and keep their NULL.
     */
    public static void clearBarcodeItemInfos() {
        sDb.execSQL("update t_bd_item_info set barcodeKey = '' where barcodeKey != ''");
        clearItemBarcodeKey();
    }

    /**
     * Returns the stored tag for a key, or "" when the key is unknown.
     */
    public static String getETag(String key) {
        String eTag = "";
        Cursor cursor = sDb.rawQuery("select value from t_rm_etag where [key] = ?", new String[]{key});
        if (cursor.moveToNext()) {
            eTag = cursor.getString(0);
        }
        cursor.close();
        return eTag;
    }

    /**
     * Upserts a tag by key: the count decides between update and insert, with no transaction
     * around the two steps.
     */
    public static void setETag(String key, String eTag) {
        boolean exists = false;
        Cursor cursor = sDb.rawQuery("select count(1) from t_rm_etag where [key] = ?", new String[]{key});
        if (cursor.moveToNext()) {
            exists = cursor.getInt(0) > 0;
        }
        cursor.close();

        if (exists) {
            sDb.execSQL("update t_rm_etag set value = ? where [key] = ?", new Object[]{eTag, key});

        } else {
            sDb.execSQL("insert into t_rm_etag([key], value) values(?, ?)", new Object[]{key, eTag});
        }
    }

    /**
     * Inserts provinces in one transaction, marked successful and ended in finally.
     */
    public static void insertProvinces(ArrayList<Province> provinces) {
        try {
            sDb.beginTransaction();
            for (Province province : provinces) {
                insert(province);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }
    }

    /**
     * All provinces in table order; an empty list if the read fails.
     */
    public static ArrayList<Province> getProvinces() {
        ArrayList<Province> provinces = new ArrayList<>();
        try {
            provinces = queryAll(Province.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provinces;
    }

    /**
     * Deletes every province by table name.
     */
    public static void clearProvinces() {
        sDb.execSQL("delete from t_bd_province");
    }

    /**
     * Inserts industries in one transaction, marked successful and ended in finally.
     */
    public static void insertIndustries(ArrayList<Industry> industries) {
        try {
            sDb.beginTransaction();
            for (Industry industry : industries) {
                insert(industry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        }
    }

    /**
     * All industries in table order; an empty list if the read fails.
     */
    public static ArrayList<Industry> getIndustries() {
        ArrayList<Industry> industries = new ArrayList<>();
        try {
            industries = queryAll(Industry.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return industries;
    }

    /**
     * Deletes every industry by table name.
     */
    public static void clearIndustries() {
        sDb.execSQL("delete from t_bd_industry");
    }

    /**
     * Category paging that also includes status '2', excluding only '3'. -1 lists all items, and
     * other IDs use the ID tree plus code prefix. Unlike getItemInfos there are no -2 or -3
     * branches, so those IDs are treated as category IDs. A null category returns an empty list.
     */
    public static ArrayList<ItemInfo> sk_getItemInfos(ItemCategory category, int pageIndex, int pageSize) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        if (category == null) {
            return items;
        }
        if (category.ID == -1) {
            Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1', '2') order by ID limit ? offset ? ",
                    new String[]{
                            String.valueOf(pageSize),
                            String.valueOf(pageIndex * pageSize)
                    });
            while (cursor.moveToNext()) {
                ItemInfo itemInfo = readItemInfo(cursor);
                // Repeats the SQL status filter after LIMIT, so a skipped row would shorten the
                // page.
                if (itemInfo.status.equalsIgnoreCase("3")) {
                    continue;
                }
                items.add(itemInfo);
            }
            cursor.close();

        } else {
            StringBuilder categoryIds = new StringBuilder();
            categoryIds.append(category.ID);
            try {
                Cursor cursor1 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(category.ID)});
                while (cursor1.moveToNext()) {
                    int childId = cursor1.getInt(cursor1.getColumnIndex("ID"));
                    categoryIds.append(", ").append(childId);

                    Cursor cursor2 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(childId)});
                    while (cursor2.moveToNext()) {
                        int grandChildId = cursor2.getInt(cursor2.getColumnIndex("ID"));
                        categoryIds.append(", ").append(grandChildId);
                    }
                    cursor2.close();
                }
                cursor1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1', '2') and (categoryId in (" + categoryIds + ") or categoryCode like ? )" +
                            "order by ID limit ? offset ? ",
                    new String[]{
                            category.code + "%",
                            String.valueOf(pageSize),
                            String.valueOf(pageIndex * pageSize)
                    });
            while (cursor.moveToNext()) {
                ItemInfo itemInfo = readItemInfo(cursor);
                if (itemInfo.status.equalsIgnoreCase("3")) {
                    continue;
                }
                items.add(itemInfo);
            }
            cursor.close();
        }
        return items;
    }

    // 按分类编码分页查询商品（含状态2）
    public static ArrayList<ItemInfo> sk_getItemInfosWithCategoryCode(ItemCategory category, int pageIndex, int pageSize) {
        // Same statuses as sk_getItemInfos, but a regular category matches only by categoryCode
        // prefix, and that branch has no Java status check.
        ArrayList<ItemInfo> items = new ArrayList<>();
        if (category == null) {
            return items;
        }
        if (category.ID == -1) {
            Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1', '2') order by ID limit ? offset ? ",
                    new String[]{
                            String.valueOf(pageSize),
                            String.valueOf(pageIndex * pageSize)
                    });
            while (cursor.moveToNext()) {
                ItemInfo itemInfo = readItemInfo(cursor);
                if (itemInfo.status.equalsIgnoreCase("3")) {
                    continue;
                }
                items.add(itemInfo);
            }
            cursor.close();

        } else {
            Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where status in ('0', '1', '2') " +
                            "and categoryCode like ? " +
                            "order by ID limit ? offset ? ",
                    new String[]{
                            category.code + "%",
                            String.valueOf(pageSize),
                            String.valueOf(pageIndex * pageSize)
                    });
            while (cursor.moveToNext()) {
                ItemInfo itemInfo = readItemInfo(cursor);
                items.add(itemInfo);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Keyword search over the six columns of getItemInfosForSale, but also including status '2',
     * grouped to one row per item, with a caller-chosen limit and no ORDER BY.
     */
    public static ArrayList<ItemInfo> sk_getItemInfos(String keyword, int resultCount) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        String sql = "select a.* from t_bd_item_info a left join t_bd_item_multcode b on a.ID = b.itemId " +
                "where a.status in ('0', '1', '2') and (" +
                "a.itemCode like ? or a.selfCode like ? or a.itemName like ? or a.shortName like ? or a.mnemonic like ? or b.code like ? " +
                ")" +
                "group by a.ID limit " + resultCount + " ";
        String sufix = "%";
        String lContent = sufix + keyword + sufix;

        Cursor cursor = sDb.rawQuery(sql, new String[]{lContent, lContent, lContent, lContent, lContent, lContent});
        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Counts the rows sk_getItemInfos pages over, with the same status set and category matching;
     * category must not be null.
     */
    public static int sk_getItemCount(ItemCategory category) {
        int rowCount = 0;
        if (category.ID == -1) {
            Cursor cursor = sDb.rawQuery("select count(1) from t_bd_item_info where status in ('0', '1', '2') ", new String[]{});
            if (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();
        } else {
            StringBuilder categoryIds = new StringBuilder();
            categoryIds.append(category.ID);
            try {
                Cursor cursor1 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(category.ID)});
                while (cursor1.moveToNext()) {
                    int childId = cursor1.getInt(cursor1.getColumnIndex("ID"));
                    categoryIds.append(", ").append(childId);

                    Cursor cursor2 = sDb.rawQuery("select ID from t_bd_item_category where parentId = ?", new String[]{String.valueOf(childId)});
                    while (cursor2.moveToNext()) {
                        int grandChildId = cursor2.getInt(cursor2.getColumnIndex("ID"));
                        categoryIds.append(", ").append(grandChildId);
                    }
                    cursor2.close();
                }
                cursor1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Cursor cursor = sDb.rawQuery("select count(1) from t_bd_item_info where status in ('0', '1', '2') " +
                            "and (categoryId in (" + categoryIds + ") or categoryCode like ? ) ",
                    new String[]{category.code + "%"});
            if (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            cursor.close();
        }
        return rowCount;
    }

    // 日常清理商品查询
    public static ArrayList<ItemInfo> dc_getItemInfos(String keyword, int resultCount) {
        // Keyword search limited to isDailyClear = 1, with any status, grouped to one row per
        // item, and a limit set by the caller.
        ArrayList<ItemInfo> items = new ArrayList<>();
        String sql = "select a.* from t_bd_item_info a left join t_bd_item_multcode b on a.ID = b.itemId " +
                "where a.isDailyClear = 1 " +
                "and (" +
                "a.itemCode like ? or a.selfCode like ? or a.itemName like ? or a.shortName like ? or a.mnemonic like ? or b.code like ? " +
                ")" +
                "group by a.ID limit " + resultCount + " ";
        String sufix = "%";
        String lContent = sufix + keyword + sufix;

        Cursor cursor = sDb.rawQuery(sql, new String[]{lContent, lContent, lContent, lContent, lContent, lContent});
        while (cursor.moveToNext()) {
            ItemInfo item = readItemInfo(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Upserts top-seller rows by itemCode in one transaction: existing codes get name and qty
     * replaced, and new ones are inserted. Only SQLException is caught. Other exceptions, such as
     * bindString rejecting a null itemName, still roll back in finally and then reach the caller.
     */
    public static void insertTopSellers(ArrayList<TopSeller> topSellers) {
        sDb.beginTransaction();
        try (
                final SQLiteStatement inserter = sDb.compileStatement("insert into t_rm_top_seller(itemCode, itemName, qty) values(?, ?, ?)");
                final SQLiteStatement updater = sDb.compileStatement("update t_rm_top_seller set itemName = ?, qty = ? where itemCode = ?");
                final SQLiteStatement counter = sDb.compileStatement("select count(1) from t_rm_top_seller where itemCode = ?")
        ) {
            for (TopSeller topSeller : topSellers) {
                inserter.clearBindings();
                updater.clearBindings();
                counter.clearBindings();

                counter.bindString(1, topSeller.itemCode);
                // Existence decides the path; since only this method writes the rows one code at a
                // time, each itemCode keeps a single row.
                boolean exists = counter.simpleQueryForLong() > 0;
                if (exists) {
                    updater.bindString(1, topSeller.itemName);
                    updater.bindDouble(2, topSeller.qty);
                    updater.bindString(3, topSeller.itemCode);
                    updater.executeUpdateDelete();

                } else {
                    inserter.bindString(1, topSeller.itemCode);
                    inserter.bindString(2, topSeller.itemName);
                    inserter.bindDouble(3, topSeller.qty);
                    inserter.executeInsert();
                }
            }

            sDb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * All top sellers ordered by qty, highest first; only itemCode, itemName and qty are filled.
     */
    public static ArrayList<TopSeller> queryTopSellers() {
        ArrayList<TopSeller> topSellers = new ArrayList<>();
        Cursor cursor = sDb.rawQuery("select * from t_rm_top_seller order by qty desc", null);
        while (cursor.moveToNext()) {
            TopSeller topSeller = new TopSeller();
            topSeller.itemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
            topSeller.itemName = cursor.getString(cursor.getColumnIndex("itemName"));
            topSeller.qty = cursor.getDouble(cursor.getColumnIndex("qty"));
            topSellers.add(topSeller);
        }
        cursor.close();
        return topSellers;
    }

    /**
     * Removes the ranking row for one item code.
     */
    public static void removeTopSeller(String itemCode) {
        sDb.execSQL("delete from t_rm_top_seller where itemCode = ?", new String[]{itemCode});
    }

    /**
     * Empties the ranking table; the -3 item pages then return nothing.
     */
    public static void clearTopSeller() {
        sDb.execSQL("delete from t_rm_top_seller");
    }

    /**
     * Items matching top-seller codes, ordered by qty with the highest first, with no status
     * filter, unlike the -3 category pages.
     */
    public static ArrayList<ItemInfo> queryItemInfosInTopSellers() {
        ArrayList<ItemInfo> items = new ArrayList<>();
        Cursor cursor = sDb.rawQuery("select a.* from t_bd_item_info a, t_rm_top_seller b where a.itemCode = b.itemCode order by b.qty desc ", null);
        while (cursor.moveToNext()) {
            items.add(readItemInfo(cursor));
        }
        cursor.close();
        return items;
    }

    /**
     * Returns the items whose IDs appear in the text from GCFunc.getBagItemInfos, which is placed
     * unchanged inside IN (...). An empty setting returns an empty list with no query. The setting
     * is read twice, once for the check and once to build the SQL.
     */
    public static ArrayList<ItemInfo> getBagItemInfos() {
        ArrayList<ItemInfo> items = new ArrayList<>();
        if (TextUtils.isEmpty(GCFunc.getBagItemInfos())) {
            return items;
        }
        Cursor cursor = sDb.rawQuery("select * from t_bd_item_info where ID in (" + GCFunc.getBagItemInfos() + ") ", null);
        while (cursor.moveToNext()) {
            items.add(readItemInfo(cursor));
        }
        cursor.close();
        return items;
    }
}
