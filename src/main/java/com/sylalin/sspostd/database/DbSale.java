/*
 * Keeps a point-of-sale terminal's local SQLite data: sale bill headers, their item rows (sale
 * flows), payment rows and attached member info, plus suspended bills, a one-bill backup of item
 * rows, and stocktaking, loss and date-clear lists. Every method is static and works on the one
 * connection that init opens, so init must run before any other call. Generic helpers find a table
 * from a model's Table annotation (or an explicit name) and map rows through SQLiteWrapper's
 * readModel, writeModel and updateModel, while the sale-flow and detail methods bind or read each
 * column by hand. Multi-table moves such as suspend, resume, rename and remove run in one
 * transaction, and most public methods log and swallow exceptions instead of throwing.
 */
package com.sylalin.sspostd.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sylalin.sspostd.annotation.Table;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.dao.DateClearItem;
import com.sylalin.sspostd.dao.MemberCategory;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.StocktakingDetail;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Static facade over one SQLite file; callers never hold an instance, and each public method runs
 * at once on the shared connection.
 */
public class DbSale extends SQLiteWrapper {
    private static final String sDbName = "com_sylalin_sspostd_sale.db";
    /**
     * The single connection shared by every method; it stays null until init runs, so any earlier
     * call throws a NullPointerException.
     */
    private static SQLiteDatabase sDb;
    /**
     * Schema version; init passes the literal 4 to the open helper rather than this field, so keep
     * the two in step when the schema changes.
     */
    private static final int sVersion = 4;

    /**
     * Opens the database and stores it in sDb. If a writable handle cannot be had, it falls back
     * to a readable one, and createTable still runs against whichever handle was obtained.
     */
    public static void init(Context context) {
        DbSaleOpenHelper helper = new DbSaleOpenHelper(context, sDbName, 4);
        try {
            sDb = helper.getWritableDatabase();
        } catch (Exception e) {
            sDb = helper.getReadableDatabase();
        }
        helper.createTable(sDb);
    }

    /**
     * Non-exclusive begin: other connections may still read while the transaction is open. Methods
     * here that call beginTransaction themselves then nest inside it, and on Android a nested
     * block that never reaches setTransactionSuccessful makes the outer transaction roll back too.
     */
    public static void beginTransaction() {
        sDb.beginTransactionNonExclusive();
    }

    /**
     * Marks the transaction opened by beginTransaction as successful; the commit happens only at
     * endTransaction.
     */
    public static void setTransactionSuccessful() {
        sDb.setTransactionSuccessful();
    }

    /**
     * Commits if setTransactionSuccessful was called since the begin, otherwise rolls back. Pair
     * it with every beginTransaction, even on failure.
     */
    public static void endTransaction() {
        sDb.endTransaction();
    }

    /**
     * Resolves the file path from the database name alone, so it works before init has opened
     * anything.
     */
    public static String getDatabasePath(Context context) {
        return context.getDatabasePath(sDbName).getPath();
    }

    /**
     * Despite the name, the cutoff is one month before now: field 2 is Calendar.MONTH and it is
     * moved back by one. For 15 Mar 10:00 the cutoff is 15 Feb 10:00; in January the lenient
     * calendar rolls back to December of the year before. The fixed-width yyyy-MM-dd HH:mm:ss
     * format makes the string comparison with operDate follow date order.
     */
    public static void clearData6MonthAgo() {
        sDb.beginTransaction();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2, calendar.get(2) - 1);
            String dateTime = ExtFunc.getDateStr(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
            // Collects the old bill numbers first so their item and payment rows can be deleted
            // before the headers that hold the operDate test are removed.
            Cursor cursor = sDb.rawQuery("select billNo from t_rm_sale_bill where operDate < ?", new String[]{dateTime});
            while (cursor.moveToNext()) {
                sDb.execSQL("delete from t_rm_saleflow where billNo = ?", new Object[]{cursor.getString(0)});
                sDb.execSQL("delete from t_rm_payflow where billNo = ?", new Object[]{cursor.getString(0)});
            }
            cursor.close();
            // Headers go last; removing them first would lose the billNo list that the child
            // deletes rely on. Only the bill, sale-flow and pay-flow tables are touched.
            sDb.execSQL("delete from t_rm_sale_bill where operDate < ?", new Object[]{dateTime});
            // Any exception skips this mark, so endTransaction rolls back all of the deletes
            // together.
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Inserts by reflection into the table named by the model class's Table annotation.
     */
    private static <T> void insert(T model) throws Exception {
        writeModel(sDb, model);
    }

    /**
     * Same as insert(model), but writes into tableName instead of the annotated table.
     */
    private static <T> void insert(String tableName, T model) throws Exception {
        writeModel(sDb, tableName, model);
    }

    /**
     * Builds "select * from <table> [where <where>]". A null or blank where selects the whole
     * table, and a class without a Table annotation yields an empty list. The where text is
     * spliced in as given, so only args are bound as parameters.
     */
    private static <T> ArrayList<T> query(Class<T> clazz, String where, String[] args) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        Table table = clazz.getAnnotation(Table.class);
        if (table != null) {
            String sql = !TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim()) ? "select * from " + table.value() + " where " + where : "select * from " + table.value();
            Cursor cursor = sDb.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                list.add(readModel(cursor, clazz));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Explicit-table variant of query; a null tableName gives an empty list rather than an error.
     */
    private static <T> ArrayList<T> query(Class<T> clazz, String tableName, String where, String[] args) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        if (tableName != null) {
            String sql = !TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim()) ? "select * from " + tableName + " where " + where : "select * from " + tableName;
            Cursor cursor = sDb.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                list.add(readModel(cursor, clazz));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the first row query finds, or null when there is none. With no ORDER BY, which row
     * comes first when several match is up to SQLite.
     */
    private static <T> T single(Class<T> clazz, String where, String[] args) throws Exception {
        ArrayList<T> list = query(clazz, where, args);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Explicit-table variant of single, with the same first-row and null rules.
     */
    private static <T> T single(Class<T> clazz, String tableName, String where, String[] args) throws Exception {
        ArrayList<T> list = query(clazz, tableName, where, args);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Loads every row of the annotated table; an unannotated class gives an empty list.
     */
    private static <T> ArrayList<T> queryAll(Class<T> clazz) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        Table table = clazz.getAnnotation(Table.class);
        if (table != null) {
            Cursor cursor = sDb.rawQuery("select * from " + table.value(), null);
            while (cursor.moveToNext()) {
                list.add(readModel(cursor, clazz));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Loads every row of tableName; a null tableName gives an empty list.
     */
    private static <T> ArrayList<T> queryAll(Class<T> clazz, String tableName) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        if (tableName != null) {
            Cursor cursor = sDb.rawQuery("select * from " + tableName, null);
            while (cursor.moveToNext()) {
                list.add(readModel(cursor, clazz));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * With a null or blank where this empties the whole annotated table, so a caller that passes
     * an empty condition by mistake loses every row. An unannotated class deletes nothing.
     */
    private static <T> void delete(Class<T> clazz, String where, Object[] args) {
        Table table = clazz.getAnnotation(Table.class);
        if (table != null) {
            if (TextUtils.isEmpty(where) || TextUtils.isEmpty(where.trim())) {
                sDb.execSQL("delete from " + table.value());
            } else {
                String sql = "delete from " + table.value() + " where " + where;
                sDb.execSQL(sql, args);
            }
        }
    }

    /**
     * Unlike the annotated variant there is no null check, so a null tableName reaches SQLite as
     * the text "null"; the clazz parameter is not used.
     */
    private static <T> void delete(Class<T> clazz, String tableName, String where, Object[] args) {
        if (TextUtils.isEmpty(where) || TextUtils.isEmpty(where.trim())) {
            sDb.execSQL("delete from " + tableName);
        } else {
            String sql = "delete from " + tableName + " where " + where;
            sDb.execSQL(sql, args);
        }
    }

    /**
     * Updates the annotated table's rows matching where with the model's values via updateModel.
     */
    private static <T> void update(T model, String where, Object[] args) throws Exception {
        updateModel(sDb, model, where, args);
    }

    private static <T> void update(T model, String tableName, String where, Object[] args) throws Exception {
        updateModel(sDb, tableName, model, where, args);
    }

    /**
     * Runs "select count(1)" with the same blank-where rule as query; it returns 0 when the class
     * has no Table annotation.
     */
    private static <T> int count(Class<T> clazz, String where, String[] args) {
        Table table = clazz.getAnnotation(Table.class);
        int count = 0;
        if (table != null) {
            String sql = !TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim()) ? "select count(1) from " + table.value() + " where " + where : "select count(1) from " + table.value();
            Cursor cursor = sDb.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Explicit-table count; clazz is not used in the SQL.
     */
    private static <T> int count(Class<T> clazz, String tableName, String where, String[] args) {
        String sql = !TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim()) ? "select count(1) from " + tableName + " where " + where : "select count(1) from " + tableName;
        Cursor cursor = sDb.rawQuery(sql, args);
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * True when at least one annotated-table row matches where.
     */
    private static <T> boolean exists(Class<T> clazz, String where, String[] args) {
        return count(clazz, where, args) > 0;
    }

    private static <T> boolean exists(Class<T> clazz, String tableName, String where, String[] args) {
        return count(clazz, tableName, where, args) > 0;
    }

    /**
     * Inserts the header by reflection; a failure is logged, so the caller cannot tell whether the
     * row was written.
     */
    public static void addSaleBill(SaleBill model) {
        try {
            insert(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on billNo alone, without the tenant filter the getters apply, so every header with
     * that number is overwritten.
     */
    public static void updateSaleBill(SaleBill model) {
        try {
            update(model, "billNo = ?", new Object[]{model.billNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The open bill is the header with status 0. Rows with tenantId 0 match every tenant, so a
     * shared row can be returned for any tenantId; if several match, single takes whichever SQLite
     * lists first.
     */
    public static SaleBill getCurrentSaleBill(int tenantId) {
        try {
            return single(SaleBill.class, "(tenantId = 0 or tenantId = ?) and status = ?", new String[]{String.valueOf(tenantId), String.valueOf(0)});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up one header by number for this tenant or for tenant 0; returns null when absent or
     * on error.
     */
    public static SaleBill getSaleBill(int tenantId, String billNo) {
        try {
            return single(SaleBill.class, "(tenantId = 0 or tenantId = ?) and billNo = ?", new String[]{String.valueOf(tenantId), billNo});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns all headers with the given status for this tenant plus tenant 0 rows, or an empty
     * list on error.
     */
    public static ArrayList<SaleBill> getSaleBills(int tenantId, int status) {
        try {
            return query(SaleBill.class, "(tenantId = 0 or tenantId = ?) and status = ?", new String[]{String.valueOf(tenantId), String.valueOf(status)});
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Deletes the header, item rows, payment rows, member info and backed-up item rows of one bill
     * in one transaction. Only the header delete checks tenantId; the child deletes match billNo
     * alone. Any exception skips setTransactionSuccessful, so endTransaction rolls back all five
     * deletes.
     */
    public static void removeSaleBill(int tenantId, String billNo) {
        try {
            try {
                sDb.beginTransaction();
                delete(SaleBill.class, "(tenantId = 0 or tenantId = ?) and billNo = ?", new Object[]{String.valueOf(tenantId), billNo});
                delete(SaleFlow.class, "billNo = ?", new Object[]{billNo});
                delete(PayFlow.class, "billNo = ?", new Object[]{billNo});
                delete(MemberInfo.class, "billNo = ?", new Object[]{billNo});
                sDb.execSQL("delete from t_rm_saleflow_backups where billNo = ?", new Object[]{billNo});
                sDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Renames a bill number in the header, sale-flow and pay-flow tables together. Member info and
     * the backup table keep the old number; a failure rolls all three updates back.
     */
    public static void changeSaleBillNo(String srcBillNo, String destBillNo) {
        try {
            try {
                sDb.beginTransaction();
                sDb.execSQL("update t_rm_sale_bill set billNo = ? where billNo = ?", new Object[]{destBillNo, srcBillNo});
                sDb.execSQL("update t_rm_saleflow set billNo = ? where billNo = ?", new Object[]{destBillNo, srcBillNo});
                sDb.execSQL("update t_rm_payflow set billNo = ? where billNo = ?", new Object[]{destBillNo, srcBillNo});
                sDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Column list for sale-flow inserts: 34 columns and 34 placeholders. The bind indexes in
     * addSaleFlow and addSaleFlows follow this order, and both methods repeat the same SQL text
     * inline, so any column change must be made in all three places.
     */
    private static final String sqlInsertSaleFlow = "insert into t_rm_saleflow(billNo,ID,hexId,rowNo,itemId,hexItemId,originalPrice,price,qty,amount,discountType,salesmanId,salesmanAmt,returnQty,categoryId,discount,itemCode,itemName,discountAble,minPrice,memberTimesCardId,allowMemberDiscount,allowPromotion,allowGive,allowChangePrice,clsNo,brandNo,freshPrice,freshBit,plan_no,freshAmount,isJuicing,saleTax,unitName) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)";

    /**
     * Inserts one item row and writes the chosen rowNo and ID back into inModel, so the caller's
     * object ends up with the stored key.
     */
    public static void addSaleFlow(SaleFlow inModel) {
        try {
            // getMaxSaleFlowRowNo already returns the highest rowNo plus one, and the check below
            // calls it again.
            int maxRowNo = getMaxSaleFlowRowNo(inModel.billNo);
            // A rowNo below the next free number is moved past it by one more. With rows 1..3
            // stored, the call returns 4, so a rowNo of 0 becomes 5 and leaves a gap at 4; a rowNo
            // of 4 or more is kept as given.
            if (inModel.rowNo < getMaxSaleFlowRowNo(inModel.billNo)) {
                inModel.rowNo = maxRowNo + 1;
            }
            if (inModel.ID == -1) {
                inModel.ID = inModel.rowNo;
            }
            SQLiteStatement statement = sDb.compileStatement("insert into t_rm_saleflow(billNo,ID,hexId,rowNo,itemId,hexItemId,originalPrice,price,qty,amount,discountType,salesmanId,salesmanAmt,returnQty,categoryId,discount,itemCode,itemName,discountAble,minPrice,memberTimesCardId,allowMemberDiscount,allowPromotion,allowGive,allowChangePrice,clsNo,brandNo,freshPrice,freshBit,plan_no,freshAmount,isJuicing,saleTax,unitName) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)");
            statement.clearBindings();
            // Whatever the -1 check set, ID is forced to equal rowNo here, so the stored ID is
            // always the row number.
            inModel.ID = inModel.rowNo;
            // bindString throws on null, so every string column passes through
            // ExtFunc.setEmptyIfNull before it is bound.
            statement.bindString(1, ExtFunc.setEmptyIfNull(inModel.billNo));
            statement.bindLong(2, inModel.ID);
            statement.bindString(3, ExtFunc.setEmptyIfNull(inModel.hexId));
            statement.bindLong(4, inModel.rowNo);
            statement.bindLong(5, inModel.itemId);
            statement.bindString(6, ExtFunc.setEmptyIfNull(inModel.hexItemId));
            statement.bindDouble(7, inModel.originalPrice);
            statement.bindDouble(8, inModel.price);
            statement.bindDouble(9, inModel.qty);
            statement.bindDouble(10, inModel.amount);
            // Booleans below are stored as 1 or 0, and getSaleFlows reads them back as true only
            // when the stored value equals 1.
            statement.bindLong(11, inModel.discountType);
            statement.bindLong(12, inModel.salesmanId);
            statement.bindDouble(13, inModel.salesmanAmt);
            statement.bindDouble(14, inModel.returnQty);
            statement.bindLong(15, inModel.categoryId);
            statement.bindLong(16, inModel.discount);
            statement.bindString(17, ExtFunc.setEmptyIfNull(inModel.itemCode));
            statement.bindString(18, ExtFunc.setEmptyIfNull(inModel.itemName));
            statement.bindLong(19, inModel.discountAble ? 1L : 0L);
            statement.bindDouble(20, inModel.minPrice);
            statement.bindString(21, ExtFunc.setEmptyIfNull(inModel.memberTimesCardId));
            statement.bindLong(22, inModel.allowMemberDiscount ? 1L : 0L);
            statement.bindLong(23, inModel.allowPromotion ? 1L : 0L);
            statement.bindLong(24, inModel.allowGive ? 1L : 0L);
            statement.bindLong(25, inModel.allowChangePrice ? 1L : 0L);
            statement.bindString(26, ExtFunc.setEmptyIfNull(inModel.clsNo));
            statement.bindString(27, ExtFunc.setEmptyIfNull(inModel.brandNo));
            statement.bindDouble(28, inModel.freshPrice);
            statement.bindLong(29, inModel.freshBit);
            statement.bindString(30, ExtFunc.setEmptyIfNull(inModel.plan_no));
            statement.bindDouble(31, inModel.freshAmount);
            statement.bindLong(32, inModel.isJuicing ? 1 : 0);
            statement.bindDouble(33, inModel.saleTax);
            statement.bindString(34, ExtFunc.setEmptyIfNull(inModel.unitName));
            // Runs outside any transaction opened here; if a caller has one open, the insert joins
            // it.
            statement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a whole list in one transaction and numbers the rows 1, 2, 3... in list order,
     * ignoring any rowNo the models carried. Rows already stored for the bill are not removed
     * first. Any failure rolls back every row of the batch.
     */
    public static void addSaleFlows(ArrayList<SaleFlow> arrayList) {
        sDb.beginTransaction();
        try {
            SQLiteStatement statement = sDb.compileStatement("insert into t_rm_saleflow(billNo,ID,hexId,rowNo,itemId,hexItemId,originalPrice,price,qty,amount,discountType,salesmanId,salesmanAmt,returnQty,categoryId,discount,itemCode,itemName,discountAble,minPrice,memberTimesCardId,allowMemberDiscount,allowPromotion,allowGive,allowChangePrice,clsNo,brandNo,freshPrice,freshBit,plan_no,freshAmount,isJuicing,saleTax,unitName) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)");
            int rowNo = 1;
            Iterator<SaleFlow> it = arrayList.iterator();
            while (it.hasNext()) {
                SaleFlow inModel = it.next();
                statement.clearBindings();
                // The next number is computed before this model takes the current one. With a list
                // of three, the models get rowNo and ID 1, 2 and 3, and the counter ends at 4.
                int rowNo2 = rowNo + 1;
                inModel.rowNo = rowNo;
                // ID mirrors rowNo, the same rule addSaleFlow keeps.
                inModel.ID = inModel.rowNo;
                statement.bindString(1, ExtFunc.setEmptyIfNull(inModel.billNo));
                statement.bindLong(2, inModel.ID);
                statement.bindString(3, ExtFunc.setEmptyIfNull(inModel.hexId));
                statement.bindLong(4, inModel.rowNo);
                statement.bindLong(5, inModel.itemId);
                statement.bindString(6, ExtFunc.setEmptyIfNull(inModel.hexItemId));
                statement.bindDouble(7, inModel.originalPrice);
                statement.bindDouble(8, inModel.price);
                statement.bindDouble(9, inModel.qty);
                statement.bindDouble(10, inModel.amount);
                statement.bindLong(11, inModel.discountType);
                statement.bindLong(12, inModel.salesmanId);
                statement.bindDouble(13, inModel.salesmanAmt);
                statement.bindDouble(14, inModel.returnQty);
                statement.bindLong(15, inModel.categoryId);
                statement.bindLong(16, inModel.discount);
                statement.bindString(17, ExtFunc.setEmptyIfNull(inModel.itemCode));
                statement.bindString(18, ExtFunc.setEmptyIfNull(inModel.itemName));
                statement.bindLong(19, inModel.discountAble ? 1L : 0L);
                statement.bindDouble(20, inModel.minPrice);
                statement.bindString(21, ExtFunc.setEmptyIfNull(inModel.memberTimesCardId));
                statement.bindLong(22, inModel.allowMemberDiscount ? 1L : 0L);
                statement.bindLong(23, inModel.allowPromotion ? 1L : 0L);
                statement.bindLong(24, inModel.allowGive ? 1L : 0L);
                statement.bindLong(25, inModel.allowChangePrice ? 1L : 0L);
                statement.bindString(26, ExtFunc.setEmptyIfNull(inModel.clsNo));
                statement.bindString(27, ExtFunc.setEmptyIfNull(inModel.brandNo));
                statement.bindDouble(28, inModel.freshPrice);
                statement.bindLong(29, inModel.freshBit);
                statement.bindString(30, ExtFunc.setEmptyIfNull(inModel.plan_no));
                statement.bindDouble(31, inModel.freshAmount);
                statement.bindLong(32, inModel.isJuicing ? 1 : 0);
                statement.bindDouble(33, inModel.saleTax);
                statement.bindString(34, ExtFunc.setEmptyIfNull(inModel.unitName));
                statement.executeInsert();
                rowNo = rowNo2;
            }
            // Reached only when every insert succeeded; an exception skips it, so endTransaction
            // discards the partial batch.
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Rewrites all 34 columns of one row; placeholders 35 and 36 are the billNo and rowNo key in
     * the where clause. The bind indexes in updateSaleFlow follow this order.
     */
    private static final String sqlUpdateSaleFlow = "update t_rm_saleflow set billNo = ?, ID = ?, hexId = ?, rowNo = ?, itemId = ?, hexItemId = ?, originalPrice = ?, price = ?, qty = ?, amount = ?, discountType = ?, salesmanId = ?, salesmanAmt = ?, returnQty = ?, categoryId = ?, discount = ?, itemCode = ?, itemName = ?, discountAble = ?, minPrice = ?, memberTimesCardId = ?, allowMemberDiscount = ?, allowPromotion = ?, allowGive = ?, allowChangePrice = ?, clsNo = ?, brandNo = ?, freshPrice = ?, freshBit = ?, plan_no = ?, freshAmount = ?, isJuicing = ?, saleTax = ?, unitName = ? where billNo = ? and rowNo = ? ";

    /**
     * A quantity of zero or less removes the row instead of updating it, so a row never stays
     * stored with a non-positive qty through this path.
     */
    public static void updateSaleFlow(SaleFlow inModel) {
        try {
            if (inModel.qty <= 0.0d) {
                removeSaleFlow(inModel);
            } else {
                SQLiteStatement statement = sDb.compileStatement("update t_rm_saleflow set billNo = ?, ID = ?, hexId = ?, rowNo = ?, itemId = ?, hexItemId = ?, originalPrice = ?, price = ?, qty = ?, amount = ?, discountType = ?, salesmanId = ?, salesmanAmt = ?, returnQty = ?, categoryId = ?, discount = ?, itemCode = ?, itemName = ?, discountAble = ?, minPrice = ?, memberTimesCardId = ?, allowMemberDiscount = ?, allowPromotion = ?, allowGive = ?, allowChangePrice = ?, clsNo = ?, brandNo = ?, freshPrice = ?, freshBit = ?, plan_no = ?, freshAmount = ?, isJuicing = ?, saleTax = ?, unitName = ? where billNo = ? and rowNo = ? ");
                statement.clearBindings();
                statement.bindString(1, ExtFunc.setEmptyIfNull(inModel.billNo));
                statement.bindLong(2, inModel.ID);
                statement.bindString(3, ExtFunc.setEmptyIfNull(inModel.hexId));
                statement.bindLong(4, inModel.rowNo);
                statement.bindLong(5, inModel.itemId);
                statement.bindString(6, ExtFunc.setEmptyIfNull(inModel.hexItemId));
                statement.bindDouble(7, inModel.originalPrice);
                statement.bindDouble(8, inModel.price);
                statement.bindDouble(9, inModel.qty);
                statement.bindDouble(10, inModel.amount);
                statement.bindLong(11, inModel.discountType);
                statement.bindLong(12, inModel.salesmanId);
                statement.bindDouble(13, inModel.salesmanAmt);
                statement.bindDouble(14, inModel.returnQty);
                statement.bindLong(15, inModel.categoryId);
                statement.bindLong(16, inModel.discount);
                statement.bindString(17, ExtFunc.setEmptyIfNull(inModel.itemCode));
                statement.bindString(18, ExtFunc.setEmptyIfNull(inModel.itemName));
                statement.bindLong(19, inModel.discountAble ? 1L : 0L);
                statement.bindDouble(20, inModel.minPrice);
                statement.bindString(21, ExtFunc.setEmptyIfNull(inModel.memberTimesCardId));
                statement.bindLong(22, inModel.allowMemberDiscount ? 1L : 0L);
                statement.bindLong(23, inModel.allowPromotion ? 1L : 0L);
                statement.bindLong(24, inModel.allowGive ? 1L : 0L);
                statement.bindLong(25, inModel.allowChangePrice ? 1L : 0L);
                statement.bindString(26, ExtFunc.setEmptyIfNull(inModel.clsNo));
                statement.bindString(27, ExtFunc.setEmptyIfNull(inModel.brandNo));
                statement.bindDouble(28, inModel.freshPrice);
                statement.bindLong(29, inModel.freshBit);
                statement.bindString(30, ExtFunc.setEmptyIfNull(inModel.plan_no));
                statement.bindDouble(31, inModel.freshAmount);
                statement.bindLong(32, inModel.isJuicing ? 1 : 0);
                statement.bindDouble(33, inModel.saleTax);
                statement.bindString(34, ExtFunc.setEmptyIfNull(inModel.unitName));
                // The key reuses the model's own billNo and rowNo, so a model whose rowNo differs
                // from the stored one matches no row and nothing changes.
                statement.bindString(35, inModel.billNo);
                statement.bindLong(36, inModel.rowNo);
                statement.executeUpdateDelete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the single row keyed by billNo and rowNo. Unlike most methods here it does not catch
     * exceptions.
     */
    public static void removeSaleFlow(SaleFlow model) {
        sDb.execSQL("delete from t_rm_saleflow where billNo = ? and rowNo = ?", new Object[]{model.billNo, Integer.valueOf(model.rowNo)});
    }

    /**
     * Deletes every item row of the bill, leaving the header and payments in place.
     */
    public static void removeSaleFlows(String billNo) {
        sDb.execSQL("delete from t_rm_saleflow where billNo = ?", new Object[]{billNo});
    }

    /**
     * Same zero-or-less rule as updateSaleFlow, but only qty and amount are written, so the caller
     * must have recomputed amount already.
     */
    public static void updateSaleFlowQty(SaleFlow inModel) {
        if (inModel.qty <= 0.0d) {
            removeSaleFlow(inModel);
        } else {
            sDb.execSQL("update t_rm_saleflow set qty = ?, amount = ? where billNo = ? and rowNo = ?", new Object[]{Double.valueOf(inModel.qty), Double.valueOf(inModel.amount), inModel.billNo, Integer.valueOf(inModel.rowNo)});
        }
    }

    /**
     * Writes only the price; amount is left as stored and is not recomputed.
     */
    public static void updateSaleFlowPrice(SaleFlow inModel) {
        sDb.execSQL("update t_rm_saleflow set price = ? where billNo = ? and rowNo = ?", new Object[]{Double.valueOf(inModel.price), inModel.billNo, Integer.valueOf(inModel.rowNo)});
    }

    /**
     * Assigns one salesman to every item row of the bill.
     */
    public static void updateSaleFlowSaleMan(String billNo, int salesmanId) {
        sDb.execSQL("update t_rm_saleflow set salesmanId = ? where billNo = ?", new Object[]{Integer.valueOf(salesmanId), billNo});
    }

    /**
     * Same effect as removeSaleFlows, through the generic delete on SaleFlow's annotated table.
     */
    public static void clearSaleFlow(String billNo) {
        delete(SaleFlow.class, "billNo = ?", new Object[]{billNo});
    }

    /**
     * Returns the next free row number, not the current maximum. For an empty bill max(rowNo)
     * yields one NULL row, which getInt reads as 0 here, giving 1; with rows 1..3 it returns 4.
     */
    public static int getMaxSaleFlowRowNo(String billNo) {
        Cursor cursor = sDb.rawQuery("select max(rowNo) from t_rm_saleflow where billNo = ?", new String[]{billNo});
        int nRowNo = 0;
        if (cursor.moveToNext()) {
            nRowNo = cursor.getInt(0);
        }
        cursor.close();
        return nRowNo + 1;
    }

    /**
     * Maps each column by name into a new SaleFlow, in rowNo order, so the list matches the
     * display sequence of the bill.
     */
    public static ArrayList<SaleFlow> getSaleFlows(String billNo) {
        ArrayList<SaleFlow> lstSaleFlow = new ArrayList<>();
        Cursor cursor = sDb.rawQuery("select * from t_rm_saleflow where billNo = ? order by rowNo", new String[]{billNo});
        while (cursor.moveToNext()) {
            SaleFlow saleFlow = new SaleFlow();
            saleFlow.billNo = cursor.getString(cursor.getColumnIndex("billNo"));
            saleFlow.ID = cursor.getInt(cursor.getColumnIndex("ID"));
            saleFlow.hexId = cursor.getString(cursor.getColumnIndex("hexId"));
            saleFlow.rowNo = cursor.getInt(cursor.getColumnIndex("rowNo"));
            saleFlow.itemId = cursor.getInt(cursor.getColumnIndex("itemId"));
            saleFlow.hexItemId = cursor.getString(cursor.getColumnIndex("hexItemId"));
            saleFlow.originalPrice = cursor.getDouble(cursor.getColumnIndex("originalPrice"));
            saleFlow.price = cursor.getDouble(cursor.getColumnIndex("price"));
            saleFlow.qty = cursor.getDouble(cursor.getColumnIndex("qty"));
            saleFlow.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
            saleFlow.discountType = cursor.getInt(cursor.getColumnIndex("discountType"));
            saleFlow.salesmanId = cursor.getInt(cursor.getColumnIndex("salesmanId"));
            saleFlow.salesmanAmt = cursor.getDouble(cursor.getColumnIndex("salesmanAmt"));
            saleFlow.returnQty = cursor.getDouble(cursor.getColumnIndex("returnQty"));
            saleFlow.categoryId = cursor.getInt(cursor.getColumnIndex("categoryId"));
            saleFlow.discount = cursor.getInt(cursor.getColumnIndex("discount"));
            saleFlow.itemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
            saleFlow.itemName = cursor.getString(cursor.getColumnIndex("itemName"));
            saleFlow.discountAble = cursor.getInt(cursor.getColumnIndex("discountAble")) == 1;
            saleFlow.minPrice = cursor.getDouble(cursor.getColumnIndex("minPrice"));
            saleFlow.memberTimesCardId = cursor.getString(cursor.getColumnIndex("memberTimesCardId"));
            saleFlow.allowMemberDiscount = cursor.getInt(cursor.getColumnIndex("allowMemberDiscount")) == 1;
            saleFlow.allowPromotion = cursor.getInt(cursor.getColumnIndex("allowPromotion")) == 1;
            saleFlow.allowGive = cursor.getInt(cursor.getColumnIndex("allowGive")) == 1;
            saleFlow.allowChangePrice = cursor.getInt(cursor.getColumnIndex("allowChangePrice")) == 1;
            saleFlow.clsNo = cursor.getString(cursor.getColumnIndex("clsNo"));
            saleFlow.brandNo = cursor.getString(cursor.getColumnIndex("brandNo"));
            saleFlow.freshPrice = cursor.getDouble(cursor.getColumnIndex("freshPrice"));
            saleFlow.freshBit = cursor.getInt(cursor.getColumnIndex("freshBit"));
            saleFlow.plan_no = cursor.getString(cursor.getColumnIndex("plan_no"));
            saleFlow.freshAmount = cursor.getDouble(cursor.getColumnIndex("freshAmount"));
            saleFlow.isJuicing = cursor.getInt(cursor.getColumnIndex("isJuicing")) == 1;
            saleFlow.saleTax = cursor.getDouble(cursor.getColumnIndex("saleTax"));
            saleFlow.unitName = cursor.getString(cursor.getColumnIndex("unitName"));
            lstSaleFlow.add(saleFlow);
        }
        cursor.close();
        return lstSaleFlow;
    }

    /**
     * Sums qty over the bill's rows and rounds to 4 places; a bill with no rows gives 0.
     */
    public static double getBillItemQty(String billNo) {
        double value = 0.0d;
        try {
            Cursor cursor = sDb.rawQuery("select sum(qty) from t_rm_saleflow where billNo = ?", new String[]{billNo});
            if (cursor.moveToNext()) {
                value = cursor.getDouble(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ExtFunc.round(value, 4);
    }

    /**
     * The list value is the larger of two sums: each row's max(originalPrice, price) times qty,
     * and the stored amounts. One row with originalPrice 10, price 8, qty 2 and amount 16 gives 20
     * against 16, so 20 is returned, rounded to 2 places.
     */
    public static double getBillSrcTotalAmount(String billNo) {
        double totalAmount = 0.0d;
        try {
            Cursor cursor = sDb.rawQuery("select sum(max(originalPrice, price) * qty) as src_money, sum(amount) as sale_money from t_rm_saleflow where billNo = ?", new String[]{billNo});
            if (cursor.moveToNext()) {
                totalAmount = Math.max(cursor.getDouble(cursor.getColumnIndex("src_money")), cursor.getDouble(cursor.getColumnIndex("sale_money")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ExtFunc.round(totalAmount, 2);
    }

    /**
     * Sums amount over rows whose discountType is not 5 and rounds to 2 places.
     */
    public static double getBillTotalAmount(String billNo) {
        double totalAmount = 0.0d;
        try {
            Cursor cursor = sDb.rawQuery("select sum(amount) from t_rm_saleflow where billNo = ? and discountType != 5 ", new String[]{billNo});
            if (cursor.moveToNext()) {
                totalAmount = cursor.getDouble(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ExtFunc.round(totalAmount, 2);
    }

    /**
     * List value minus payable total. With a list value of 20 and a total of 16 it returns 4. Rows
     * with discountType 5 count in the list value but not in the total, so their value also lands
     * in this difference.
     */
    public static double getBillPromotionAmount(String billNo) {
        return ExtFunc.round(getBillSrcTotalAmount(billNo) - getBillTotalAmount(billNo), 2);
    }

    /**
     * Keeps a backup of one bill only: the whole backup table is emptied first, dropping rows
     * saved for any other bill. select * needs the two tables to have the same columns in the same
     * order.
     */
    public static void backupsSaleFlows(String billNo) {
        sDb.execSQL("delete from t_rm_saleflow_backups");
        sDb.execSQL("insert into t_rm_saleflow_backups select * from t_rm_saleflow where billNo = ? ", new Object[]{billNo});
    }

    /**
     * Synchronized on the class, so two restores cannot interleave. The delete runs before the try
     * with no transaction of its own; if the copy then throws, the exception is logged and the
     * bill is left with no live rows. The backup rows are not removed after copying.
     */
    public static synchronized void restoreSaleFlows(String billNo) {
        sDb.execSQL("delete from t_rm_saleflow where billNo = ?", new Object[]{billNo});
        try {
            sDb.execSQL("insert into t_rm_saleflow select * from t_rm_saleflow_backups where billNo = ? ", new Object[]{billNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the backup table for every bill.
     */
    public static void clearBackupSaleFlows() {
        sDb.execSQL("delete from t_rm_saleflow_backups");
    }

    /**
     * True when at least one backed-up row carries this bill number.
     */
    public static boolean existsBackupSaleFlows(String billNo) {
        boolean exists = false;
        Cursor cursor = sDb.rawQuery("select count(1) from t_rm_saleflow_backups where billNo = ?", new String[]{billNo});
        if (cursor.moveToNext()) {
            exists = cursor.getInt(0) > 0;
        }
        cursor.close();
        return exists;
    }

    /**
     * Numbers payments one past the current maximum: with rows 1 and 2 stored the new row is 3,
     * and the first payment of a bill is 1. The model's rowNo is overwritten before the insert.
     */
    public static void addPayFlow(PayFlow model) {
        try {
            model.rowNo = getMaxRowNoInPayFlows(model.billNo) + 1;
            insert(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every payment row of the bill.
     */
    public static void removePayFlow(String billNo) {
        delete(PayFlow.class, "billNo = ?", new Object[]{billNo});
    }

    /**
     * Deletes only the payment row with this row number.
     */
    public static void removePayFlow(String billNo, int rowNo) {
        delete(PayFlow.class, "billNo = ? and rowNo = ?", new Object[]{billNo, Integer.valueOf(rowNo)});
    }

    /**
     * Deletes the bill's payment rows whose paymentCode is exactly 'ODD'; the literal is part of
     * the SQL text, not a bound value.
     */
    public static void removeOddPayFlow(String billNo) {
        delete(PayFlow.class, "billNo = ? and paymentCode = 'ODD'", new Object[]{billNo});
    }

    /**
     * All payment rows of the bill, unordered; an empty list on error.
     */
    public static ArrayList<PayFlow> getPayFlows(String billNo) {
        try {
            return query(PayFlow.class, "billNo = ?", new String[]{billNo});
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Payment rows of one payment id on the bill; an empty list on error.
     */
    public static ArrayList<PayFlow> getPayFlows(String billNo, int paymentId) {
        try {
            return query(PayFlow.class, "billNo = ? and paymentId = ?", new String[]{billNo, String.valueOf(paymentId)});
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Keys on billNo, paymentId and rowNo together, so changing any of those three in the model
     * makes the update miss its row.
     */
    public static void updatePayFlow(PayFlow inModel) {
        try {
            update(inModel, "billNo = ? and paymentId = ? and rowNo = ?", new Object[]{inModel.billNo, Integer.valueOf(inModel.paymentId), Integer.valueOf(inModel.rowNo)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw highest payment row number, 0 when the bill has none. Unlike
     * getMaxSaleFlowRowNo, no one is added here.
     */
    public static int getMaxRowNoInPayFlows(String billNo) {
        Cursor cursor = sDb.rawQuery("select max(rowNo) from t_rm_payflow where billNo = ?", new String[]{billNo});
        int rowNo = 0;
        if (cursor.moveToNext()) {
            rowNo = cursor.getInt(0);
        }
        cursor.close();
        return rowNo;
    }

    /**
     * The member's category is stored as JSON text in categoryGsonStr and rebuilt into category
     * here; a missing member returns null.
     */
    public static MemberInfo getSaleBillMemberInfo(String billNo) {
        try {
            MemberInfo member = single(MemberInfo.class, "billNo = ?", new String[]{billNo});
            if (member != null) {
                member.category = new Gson().fromJson(member.categoryGsonStr, MemberCategory.class);
            }
            return member;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops the member row attached to the bill.
     */
    public static void removeSaleBillMemberInfo(String billNo) {
        delete(MemberInfo.class, "billNo = ?", new Object[]{billNo});
    }

    /**
     * Serialises category to JSON before the reflective insert, since only the string field
     * reaches the table. It does not check for an existing member row for the same bill.
     */
    public static void setSaleBillMemberInfo(MemberInfo model) {
        try {
            model.categoryGsonStr = new Gson().toJson(model.category);
            insert(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the current bill out of the live tables under a new number, all in one transaction.
     */
    public static void suspendBill() {
        sDb.beginTransaction();
        try {
            String curBillNo = BillNoUtil.getCurrentBillNo();
            // suspended bills are numbered as MMdd followed by a four-digit sequence
            String prefix = ExtFunc.getDateStr(new Date(), "MMdd");
            String likeStr = prefix + "%";
            // The next number is read from the suspended item table, not the suspended header
            // table, so a suspended bill that had no item rows does not move the sequence.
            Cursor cursor = sDb.rawQuery("select max(billNo) as billNo from t_rm_saleflow_suspend where billNo like ?", new String[]{likeStr});
            String maxBillNo = null;
            if (cursor.moveToNext()) {
                maxBillNo = cursor.getString(0);
            }
            cursor.close();
            String newBillNo = null;
            if (maxBillNo == null) {
                newBillNo = prefix + "0001";
            } else {
                // Digits after the 4-character date prefix are the sequence. A maximum of 03150007
                // gives 7 and then 03150008; a maximum ending in 9999, or digits that parse to 0,
                // restart the sequence so the next number ends in 0001.
                int inMaxBillNo = ExtFunc.parseInt(maxBillNo.substring(4));
                if (inMaxBillNo == 0 || inMaxBillNo == 9999) {
                    inMaxBillNo = 0;
                }
                newBillNo = String.format("%s%04d", prefix, Integer.valueOf(inMaxBillNo + 1));
            }
            // Copy, then rename inside the suspend table, so the live header keeps its number
            // until the delete below.
            sDb.execSQL("insert into t_rm_sale_bill_suspend select * from t_rm_sale_bill where billNo = ? ", new Object[]{curBillNo});
            sDb.execSQL("update t_rm_sale_bill_suspend set billNo = ? where billNo = ?", new Object[]{newBillNo, curBillNo});
            sDb.execSQL("insert into t_rm_saleflow_suspend select * from t_rm_saleflow where billNo = ? ", new Object[]{curBillNo});
            sDb.execSQL("update t_rm_saleflow_suspend set billNo = ? where billNo = ?", new Object[]{newBillNo, curBillNo});
            // Member info is not copied; its row stays in t_rm_member_info and is renamed in
            // place. Any row already holding the new number is cleared first so two members cannot
            // share it.
            sDb.execSQL("delete from t_rm_member_info where billNo = ?", new String[]{newBillNo});
            sDb.execSQL("update t_rm_member_info set billNo = ? where billNo = ?", new Object[]{newBillNo, curBillNo});
            // Live header and item rows are deleted only after both copies exist; payment rows are
            // left untouched.
            sDb.execSQL("delete from t_rm_sale_bill where billNo = ?", new Object[]{curBillNo});
            sDb.execSQL("delete from t_rm_saleflow where billNo = ?", new Object[]{curBillNo});
            sDb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Brings a suspended bill back under the current live bill number and deletes its suspended
     * copies, in one transaction.
     */
    public static void resumeSuspendBill(String suspendBillNo) {
        sDb.beginTransaction();
        try {
            String curBillNo = BillNoUtil.getCurrentBillNo();
            // Only the live header is cleared first; item rows already stored under the current
            // number are left as they are, and the restored rows are added beside them.
            sDb.execSQL("delete from t_rm_sale_bill where billNo = ?", new Object[]{curBillNo});
            sDb.execSQL("insert into t_rm_sale_bill select * from t_rm_sale_bill_suspend where billNo = ? ", new Object[]{suspendBillNo});
            sDb.execSQL("update t_rm_sale_bill set billNo = ? where billNo = ?", new Object[]{curBillNo, suspendBillNo});
            sDb.execSQL("insert into t_rm_saleflow select * from t_rm_saleflow_suspend where billNo = ? ", new Object[]{suspendBillNo});
            sDb.execSQL("update t_rm_saleflow set billNo = ? where billNo = ?", new Object[]{curBillNo, suspendBillNo});
            // Member info was renamed in place when suspended, so renaming it back is enough here.
            sDb.execSQL("update t_rm_member_info set billNo = ? where billNo = ?", new Object[]{curBillNo, suspendBillNo});
            sDb.execSQL("delete from t_rm_sale_bill_suspend where billNo = ?", new String[]{suspendBillNo});
            sDb.execSQL("delete from t_rm_saleflow_suspend where billNo = ?", new String[]{suspendBillNo});
            sDb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Removes one suspended bill's header, item rows and member info. There is no transaction, so
     * an exception partway leaves the earlier deletes applied.
     */
    public static void removeSuspendBill(String billNo) {
        sDb.execSQL("delete from t_rm_sale_bill_suspend where billNo = ?", new String[]{billNo});
        sDb.execSQL("delete from t_rm_saleflow_suspend where billNo = ? ", new Object[]{billNo});
        sDb.execSQL("delete from t_rm_member_info where billNo = ?", new String[]{billNo});
    }

    /**
     * Empties both suspend tables and the whole member-info table, which also removes the member
     * attached to the live bill.
     */
    public static void clearSuspendBill() {
        sDb.execSQL("delete from t_rm_sale_bill_suspend");
        sDb.execSQL("delete from t_rm_saleflow_suspend");
        sDb.execSQL("delete from t_rm_member_info");
    }

    /**
     * Suspended bills last only for the day: rows whose number does not start with today's MMdd
     * are deleted before counting. The count comes from the header table alone.
     */
    public static int getSuspendBillNum() {
        BillNoUtil.getCurrentBillNo();
        String prefix = ExtFunc.getDateStr(new Date(), "MMdd");
        sDb.execSQL("delete from t_rm_sale_bill_suspend where billNo not like ?", new String[]{prefix + "%"});
        sDb.execSQL("delete from t_rm_saleflow_suspend where billNo not like ?", new String[]{prefix + "%"});
        int billNum = 0;
        Cursor cursor = sDb.rawQuery("select count(1) from t_rm_sale_bill_suspend", null);
        if (cursor.moveToNext()) {
            billNum = cursor.getInt(0);
        }
        cursor.close();
        return billNum;
    }

    /**
     * Lists today's suspended bill numbers from the header table, with no defined order.
     */
    public static ArrayList<String> getSuspendBills() {
        ArrayList<String> lstBill = new ArrayList<>();
        String prefix = ExtFunc.getDateStr(new Date(), "MMdd");
        Cursor cursor = sDb.rawQuery("select distinct billNo from t_rm_sale_bill_suspend where billNo like ?", new String[]{prefix + "%"});
        while (cursor.moveToNext()) {
            lstBill.add(cursor.getString(0));
        }
        cursor.close();
        return lstBill;
    }

    /**
     * Reads suspended rows through the generic readModel with no ORDER BY. If mapping one row
     * throws, the loop stops and the rows read so far are returned.
     */
    public static ArrayList<SaleFlow> getSuspendSaleFlows(String billNo) {
        ArrayList<SaleFlow> list = new ArrayList<>();
        Cursor cursor = sDb.rawQuery("select * from t_rm_saleflow_suspend where billNo = ?", new String[]{billNo});
        try {
            while (cursor.moveToNext()) {
                list.add(readModel(cursor, SaleFlow.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return list;
    }

    /**
     * Upsert keyed by sheetNo and itemCode. An existing line has checkQty and largeQty
     * overwritten, not added to, and keeps its rowNo; a new line gets the next rowNo within its
     * sheet.
     */
    public static void addStocktakingDetail(StocktakingDetail item) {
        try {
            Cursor cursor = sDb.rawQuery("select count(1) from t_rm_stocktaking_detail where sheetNo = ? and itemCode = ?", new String[]{item.sheetNo, item.itemCode});
            boolean bExists = false;
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                bExists = true;
            }
            cursor.close();
            if (bExists) {
                sDb.execSQL("update t_rm_stocktaking_detail set checkQty = ?, largeQty =? where sheetNo = ? and itemCode = ?", new Object[]{Double.valueOf(item.checkQty), Double.valueOf(item.largeQty), item.sheetNo, item.itemCode});
                return;
            }
            Cursor cursor2 = sDb.rawQuery("select max(rowNo) from t_rm_stocktaking_detail where sheetNo = ?", new String[]{item.sheetNo});
            if (cursor2.moveToNext()) {
                // max(rowNo) is NULL for an empty sheet and reads as 0, so the first line becomes
                // 1.
                item.rowNo = cursor2.getInt(0) + 1;
            }
            cursor2.close();
            // The model's rowNo was set just above, so the reflective insert stores the computed
            // number.
            insert(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the two counted quantities of one line; no row is created if it is missing.
     */
    public static void updateStocktakingDetail(StocktakingDetail item) {
        sDb.execSQL("update t_rm_stocktaking_detail set checkQty = ?, largeQty =? where sheetNo = ? and itemCode = ?", new Object[]{Double.valueOf(item.checkQty), Double.valueOf(item.largeQty), item.sheetNo, item.itemCode});
    }

    /**
     * Deletes one line of one sheet.
     */
    public static void removeStocktakingDetail(String sheetNo, String itemCode) {
        sDb.execSQL("delete from t_rm_stocktaking_detail where sheetNo = ? and itemCode = ?", new Object[]{sheetNo, itemCode});
    }

    /**
     * Empties the table for every sheet.
     */
    public static void clearStocktakingDetail() {
        sDb.execSQL("delete from t_rm_stocktaking_detail");
    }

    /**
     * Reads lines from every sheet ordered by rowNo alone, so lines of different sheets
     * interleave. try-with-resources closes the cursor even when a column read throws; the list
     * then holds the rows read before the error.
     */
    public static ArrayList<StocktakingDetail> getStocktakingDetails() {
        ArrayList<StocktakingDetail> list = new ArrayList<>();
        try (Cursor cursor = sDb.rawQuery("select * from t_rm_stocktaking_detail order by rowNo", null)) {
            while (cursor.moveToNext()) {
                StocktakingDetail item = new StocktakingDetail();
                item.rowNo = cursor.getInt(cursor.getColumnIndex("rowNo"));
                item.sheetNo = cursor.getString(cursor.getColumnIndex("sheetNo"));
                item.originSheetNo = cursor.getString(cursor.getColumnIndex("originSheetNo"));
                item.ID = cursor.getInt(cursor.getColumnIndex("ID"));
                item.itemId = cursor.getInt(cursor.getColumnIndex("itemId"));
                item.unitId = cursor.getInt(cursor.getColumnIndex("unitId"));
                item.itemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
                item.itemName = cursor.getString(cursor.getColumnIndex("itemName"));
                item.specification = cursor.getString(cursor.getColumnIndex("specification"));
                item.unitName = cursor.getString(cursor.getColumnIndex("unitName"));
                item.packFactor = cursor.getDouble(cursor.getColumnIndex("packFactor"));
                item.stockQty = cursor.getDouble(cursor.getColumnIndex("stockQty"));
                item.largeQty = cursor.getDouble(cursor.getColumnIndex("largeQty"));
                item.checkQty = cursor.getDouble(cursor.getColumnIndex("checkQty"));
                item.costPrice = cursor.getDouble(cursor.getColumnIndex("costPrice"));
                item.salePrice = cursor.getDouble(cursor.getColumnIndex("salePrice"));
                item.diffQty = cursor.getDouble(cursor.getColumnIndex("diffQty"));
                item.diffAmtCost = cursor.getDouble(cursor.getColumnIndex("diffAmtCost"));
                item.diffAmtSale = cursor.getDouble(cursor.getColumnIndex("diffAmtSale"));
                item.memo = cursor.getString(cursor.getColumnIndex("memo"));
                item.isStock = cursor.getString(cursor.getColumnIndex("isStock"));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same upsert rule as addStocktakingDetail, on the loss table.
     */
    public static void addLossDetail(StocktakingDetail item) {
        try {
            Cursor cursor = sDb.rawQuery("select count(1) from t_rm_loss_detail where sheetNo = ? and itemCode = ?", new String[]{item.sheetNo, item.itemCode});
            boolean bExists = false;
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                bExists = true;
            }
            cursor.close();
            if (bExists) {
                sDb.execSQL("update t_rm_loss_detail set checkQty = ?, largeQty =? where sheetNo = ? and itemCode = ?", new Object[]{Double.valueOf(item.checkQty), Double.valueOf(item.largeQty), item.sheetNo, item.itemCode});
                return;
            }
            Cursor cursor2 = sDb.rawQuery("select max(rowNo) from t_rm_loss_detail where sheetNo = ?", new String[]{item.sheetNo});
            if (cursor2.moveToNext()) {
                item.rowNo = cursor2.getInt(0) + 1;
            }
            cursor2.close();
            // Explicit insert of 21 columns; the Object array follows the column list position by
            // position, so reorder both together.
            sDb.execSQL("insert into t_rm_loss_detail(ID,checkQty,costPrice,diffAmtCost,diffAmtSale,diffQty,isStock,itemCode,itemId,itemName,largeQty,memo,originSheetNo,packFactor,rowNo,salePrice,sheetNo,specification,stockQty,unitId,unitName) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{Integer.valueOf(item.ID), Double.valueOf(item.checkQty), Double.valueOf(item.costPrice), Double.valueOf(item.diffAmtCost), Double.valueOf(item.diffAmtSale), Double.valueOf(item.diffQty), item.isStock, item.itemCode, Integer.valueOf(item.itemId), item.itemName, Double.valueOf(item.largeQty), item.memo, item.originSheetNo, Double.valueOf(item.packFactor), Integer.valueOf(item.rowNo), Double.valueOf(item.salePrice), item.sheetNo, item.specification, Double.valueOf(item.stockQty), Integer.valueOf(item.unitId), item.unitName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites checkQty and largeQty for one loss line.
     */
    public static void updateLossDetail(StocktakingDetail item) {
        sDb.execSQL("update t_rm_loss_detail set checkQty = ?, largeQty =? where sheetNo = ? and itemCode = ?", new Object[]{Double.valueOf(item.checkQty), Double.valueOf(item.largeQty), item.sheetNo, item.itemCode});
    }

    /**
     * Deletes one loss line by sheet and item code.
     */
    public static void removeLossDetail(String sheetNo, String itemCode) {
        sDb.execSQL("delete from t_rm_loss_detail where sheetNo = ? and itemCode = ?", new Object[]{sheetNo, itemCode});
    }

    /**
     * Empties the loss table for every sheet.
     */
    public static void clearLossDetail() {
        sDb.execSQL("delete from t_rm_loss_detail");
    }

    /**
     * Same column mapping as getStocktakingDetails, read from the loss table in rowNo order.
     */
    public static ArrayList<StocktakingDetail> getLossDetails() {
        ArrayList<StocktakingDetail> list = new ArrayList<>();
        try (Cursor cursor = sDb.rawQuery("select * from t_rm_loss_detail order by rowNo", null)) {
            while (cursor.moveToNext()) {
                StocktakingDetail item = new StocktakingDetail();
                item.rowNo = cursor.getInt(cursor.getColumnIndex("rowNo"));
                item.sheetNo = cursor.getString(cursor.getColumnIndex("sheetNo"));
                item.originSheetNo = cursor.getString(cursor.getColumnIndex("originSheetNo"));
                item.ID = cursor.getInt(cursor.getColumnIndex("ID"));
                item.itemId = cursor.getInt(cursor.getColumnIndex("itemId"));
                item.unitId = cursor.getInt(cursor.getColumnIndex("unitId"));
                item.itemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
                item.itemName = cursor.getString(cursor.getColumnIndex("itemName"));
                item.specification = cursor.getString(cursor.getColumnIndex("specification"));
                item.unitName = cursor.getString(cursor.getColumnIndex("unitName"));
                item.packFactor = cursor.getDouble(cursor.getColumnIndex("packFactor"));
                item.stockQty = cursor.getDouble(cursor.getColumnIndex("stockQty"));
                item.largeQty = cursor.getDouble(cursor.getColumnIndex("largeQty"));
                item.checkQty = cursor.getDouble(cursor.getColumnIndex("checkQty"));
                item.costPrice = cursor.getDouble(cursor.getColumnIndex("costPrice"));
                item.salePrice = cursor.getDouble(cursor.getColumnIndex("salePrice"));
                item.diffQty = cursor.getDouble(cursor.getColumnIndex("diffQty"));
                item.diffAmtCost = cursor.getDouble(cursor.getColumnIndex("diffAmtCost"));
                item.diffAmtSale = cursor.getDouble(cursor.getColumnIndex("diffAmtSale"));
                item.memo = cursor.getString(cursor.getColumnIndex("memo"));
                item.isStock = cursor.getString(cursor.getColumnIndex("isStock"));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Upsert keyed by itemId alone: an existing item has qty and largeQty overwritten and the
     * other fields kept.
     */
    public static void addDateClearItem(DateClearItem model) {
        try {
            Cursor cursor = sDb.rawQuery("select count(1) from t_rm_date_clear where itemId = ?", new String[]{String.valueOf(model.itemId)});
            boolean exists = false;
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                exists = true;
            }
            cursor.close();
            if (exists) {
                sDb.execSQL("update t_rm_date_clear set qty = ?, largeQty =? where itemId = ?", new Object[]{Double.valueOf(model.qty), Double.valueOf(model.largeQty), Integer.valueOf(model.itemId)});
                return;
            }
            // No rowNo is supplied, so whatever value the table assigns decides the order
            // getDateClearItems returns.
            sDb.execSQL("insert into t_rm_date_clear(itemCode,itemId,itemName,qty,largeQty,memo,packFactor,stockQty,salePrice) values(?,?,?,?,?,?,?,?,?)", new Object[]{model.itemCode, Integer.valueOf(model.itemId), model.itemName, Double.valueOf(model.qty), Double.valueOf(model.largeQty), model.memo, Double.valueOf(model.packFactor), Double.valueOf(model.stockQty), Double.valueOf(model.salePrice)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the two quantities of the item; nothing is inserted if it is missing.
     */
    public static void updateDateClearItem(DateClearItem model) {
        sDb.execSQL("update t_rm_date_clear set qty = ?, largeQty = ? where itemId = ?", new Object[]{Double.valueOf(model.qty), Double.valueOf(model.largeQty), Integer.valueOf(model.itemId)});
    }

    /**
     * Removes the item's row from the date-clear list.
     */
    public static void removeDateClearItem(int itemId) {
        sDb.execSQL("delete from t_rm_date_clear where itemId = ?", new Object[]{Integer.valueOf(itemId)});
    }

    /**
     * Empties the date-clear list.
     */
    public static void clearDateClearItem() {
        sDb.execSQL("delete from t_rm_date_clear");
    }

    /**
     * Maps every date-clear row in rowNo order; on a read error the rows read so far are returned
     * and the cursor is still closed.
     */
    public static ArrayList<DateClearItem> getDateClearItems() {
        ArrayList<DateClearItem> list = new ArrayList<>();
        try (Cursor cursor = sDb.rawQuery("select * from t_rm_date_clear order by rowNo", null)) {
            while (cursor.moveToNext()) {
                DateClearItem item = new DateClearItem();
                item.rowNo = cursor.getInt(cursor.getColumnIndex("rowNo"));
                item.itemId = cursor.getInt(cursor.getColumnIndex("itemId"));
                item.itemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
                item.itemName = cursor.getString(cursor.getColumnIndex("itemName"));
                item.packFactor = cursor.getDouble(cursor.getColumnIndex("packFactor"));
                item.stockQty = cursor.getDouble(cursor.getColumnIndex("stockQty"));
                item.largeQty = cursor.getDouble(cursor.getColumnIndex("largeQty"));
                item.qty = cursor.getDouble(cursor.getColumnIndex("qty"));
                item.memo = cursor.getString(cursor.getColumnIndex("memo"));
                item.salePrice = cursor.getDouble(cursor.getColumnIndex("salePrice"));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
