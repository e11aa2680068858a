/*
 * Keeps a local SQLite store of sale bills, their item rows (t_rm_saleflow) and payment rows
 * (t_rm_payflow), and answers the lookups, totals and cashier report built from them. Every method
 * except getDatabasePath works through the one static handle sDb, so init must run first. The
 * generic helpers build SQL either from a class's Table annotation or from an explicit table name,
 * append the caller's where text, and map rows through the inherited readModel, writeModel and
 * updateModel. Item rows are written and read column by column with compiled statements, and their
 * 34-column order appears in three places that must stay aligned. removeSaleBill, addSaleFlows,
 * clearData6MonthAgo, commitSaleData2Local and getCashierReport each run inside one transaction,
 * so a failure rolls back every statement in it.
 */
package com.sylalin.sspostd.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.annotation.Table;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.pojo.CashierReport;
import com.sylalin.sspostd.pojo.PaymentSummery;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * All members are static, and the only mutable state is the shared handle below.
 */
public class DbLocal extends SQLiteWrapper {
    /**
     * Shared handle that init assigns and every query and write here uses. It is null until init
     * runs, and each later init call assigns it again.
     */
    private static SQLiteDatabase sDb;
    /**
     * Schema version passed to DbSaleOpenHelper together with the file name.
     */
    private final static int sVersion = 2;
    /**
     * File name of the store. init and getDatabasePath both resolve this same name, so the path
     * returned always points at the file init opens.
     */
    private final static String sDbName = "com_sylalin_sspostd_local.db";

    /**
     * Item-row update with 34 set placeholders in the same column order as the inserts in
     * addSaleFlows and commitSaleData2Local, followed by two where placeholders (billNo, rowNo)
     * bound at positions 35 and 36. Adding a column means changing all three column lists and
     * every bind index after it.
     */
    private static final String sqlUpdateSaleFlow = "update t_rm_saleflow set billNo = ?, ID = ?, hexId = ?, rowNo = ?," +
            " itemId = ?, hexItemId = ?, originalPrice = ?, price = ?, qty = ?, amount = ?, discountType = ?," +
            " salesmanId = ?, salesmanAmt = ?, returnQty = ?, categoryId = ?, discount = ?, itemCode = ?," +
            " itemName = ?, discountAble = ?, minPrice = ?, memberTimesCardId = ?, allowMemberDiscount = ?," +
            " allowPromotion = ?, allowGive = ?, allowChangePrice = ?, clsNo = ?, brandNo = ?, freshPrice = ?," +
            " freshBit = ?, plan_no = ?, freshAmount = ?, isJuicing = ?, saleTax = ?, unitName = ? " +
            "where billNo = ? and rowNo = ? ";

    /**
     * Must run before any other method that touches sDb. It prefers a writable handle, and if
     * opening one throws it falls back to a readable handle, on which every write here would then
     * fail. createTable is called on whichever handle was obtained.
     */
    public static void init(Context ctx) {
        DbSaleOpenHelper openHelper = new DbSaleOpenHelper(ctx, sDbName, sVersion);

        try {
            sDb = openHelper.getWritableDatabase();
        } catch (Exception ex) {
            sDb = openHelper.getReadableDatabase();
        }

        // This runs on every init call, not only when the file is first created.
        openHelper.createTable(sDb);
    }

    /**
     * Only resolves the path through the Context. It needs no init and does not open the file.
     */
    public static String getDatabasePath(Context context) {
        return context.getDatabasePath(sDbName).getPath();
    }

    /**
     * Hands the instance to the inherited writeModel with no table name. The overload below passes
     * the table name explicitly.
     */
    private static <T> void insert(T instance) throws Exception {
        writeModel(sDb, instance);
    }

    private static <T> void insert(String tableName, T instance) throws Exception {
        writeModel(sDb, tableName, instance);
    }

    /**
     * Builds "select * from <Table value>" and appends the caller's where text verbatim, so that
     * text may also carry order by or limit clauses, as getLsFailureSaleBills does. args bind only
     * the ? placeholders. A null, empty or blank where selects every row. A class without a Table
     * annotation yields an empty list rather than an error. Each row becomes a new instance
     * through readModel.
     */
    private static <T> ArrayList<T> query(Class<T> clazz, String where, String[] args) throws Exception {
        ArrayList<T> ret = new ArrayList<>();

        final Table tableName = clazz.getAnnotation(Table.class);
        if (tableName != null) {
            String sql;
            // isEmpty is checked before trim, so a null where never reaches where.trim().
            if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
                sql = "select * from " + tableName.value() + " where " + where;
            } else {
                sql = "select * from " + tableName.value();
            }

            Cursor c = sDb.rawQuery(sql, args);

            while (c.moveToNext()) {
                ret.add(readModel(c, clazz));
            }

            c.close();
        }
        return ret;
    }

    /**
     * Same as the annotated form, except the caller supplies the table name and the class only
     * drives readModel. A null table name returns an empty list.
     */
    private static <T> ArrayList<T> query(Class<T> clazz, String tableName, String where, String[] args) throws Exception {
        ArrayList<T> ret = new ArrayList<>();
        if (tableName != null) {
            String sql;
            if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
                sql = "select * from " + tableName + " where " + where;
            } else {
                sql = "select * from " + tableName;
            }

            Cursor c = sDb.rawQuery(sql, args);

            while (c.moveToNext()) {
                ret.add(readModel(c, clazz));
            }

            c.close();
        }
        return ret;
    }

    /**
     * Returns the first mapped row, or null when nothing matches. Every matching row is still read
     * and mapped, so callers that want one row rely on the where text to narrow the match.
     */
    private static <T> T single(Class<T> clazz, String where, String[] args) throws Exception {
        ArrayList<T> ret = query(clazz, where, args);
        if (ret.size() > 0) {
            return ret.get(0);
        }
        return null;
    }

    /**
     * Explicit-table variant of single, with the same null-on-empty result.
     */
    private static <T> T single(Class<T> clazz, String tableName, String where, String[] args) throws Exception {
        ArrayList<T> ret = query(clazz, tableName, where, args);
        if (ret.size() > 0) {
            return ret.get(0);
        }
        return null;
    }

    /**
     * Reads every row of the annotated table with no filter. A class without a Table annotation
     * gives an empty list.
     */
    private static <T> ArrayList<T> queryAll(Class<T> clazz) throws Exception {
        ArrayList<T> ret = new ArrayList<>();

        final Table tableName = clazz.getAnnotation(Table.class);
        if (tableName != null) {
            Cursor c = sDb.rawQuery("select * from " + tableName.value(), null);

            while (c.moveToNext()) {
                ret.add(readModel(c, clazz));
            }

            c.close();
        }
        return ret;
    }

    /**
     * Reads every row of the named table. A null name gives an empty list.
     */
    private static <T> ArrayList<T> queryAll(Class<T> clazz, String tableName) throws Exception {
        ArrayList<T> ret = new ArrayList<>();
        if (tableName != null) {
            Cursor c = sDb.rawQuery("select * from " + tableName, null);

            while (c.moveToNext()) {
                ret.add(readModel(c, clazz));
            }

            c.close();
        }
        return ret;
    }

    /**
     * Deletes the rows of the annotated table that match the where text, and a null, empty or
     * blank where removes every row. Without a Table annotation nothing happens. execSQL errors
     * are not caught here, so they reach the caller.
     */
    private static <T> void delete(Class<T> clazz, String where, Object[] args) {
        final Table tableName = clazz.getAnnotation(Table.class);
        if (tableName != null) {
            if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
                String sql = "delete from " + tableName.value() + " where " + where;
                sDb.execSQL(sql, args);
            } else {
                sDb.execSQL("delete from " + tableName.value());
            }
        }
    }

    /**
     * The table comes only from tableName. A blank where again clears the whole table.
     */
    private static <T> void delete(Class<T> clazz, String tableName, String where, Object[] args) {
        if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
            String sql = "delete from " + tableName + " where " + where;
            sDb.execSQL(sql, args);
        } else {
            sDb.execSQL("delete from " + tableName);
        }
    }

    /**
     * Hands the instance, where text and bind values to the inherited updateModel.
     */
    private static <T> void update(T instance, String where, Object[] args) throws Exception {
        updateModel(sDb, instance, where, args);
    }

    private static <T> void update(T instance, String tableName, String where, Object[] args) throws Exception {
        updateModel(sDb, tableName, instance, where, args);
    }

    /**
     * "count(1)" returns exactly one row even when nothing matches, so the loop reads that value
     * once and stops. The result is 0 when the class lacks a Table annotation. Example: a where of
     * "billNo = ?" with args {"B1"} that matches three rows yields 3.
     */
    private static <T> int count(Class<T> clazz, String where, String[] args) {
        int ret = 0;

        Table annotation = clazz.getAnnotation(Table.class);
        if (annotation != null) {
            String sql;
            if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
                sql = "select count(1) from " + annotation.value() + " where " + where;
            } else {
                sql = "select count(1) from " + annotation.value();
            }

            Cursor c = sDb.rawQuery(sql, args);

            while (c.moveToNext()) {
                ret = c.getInt(0);
                break;
            }

            c.close();
        }
        return ret;
    }

    /**
     * Explicit-table counterpart of the count above, with the same one-row read.
     */
    private static <T> int count(Class<T> clazz, String tableName, String where, String[] args) {
        int ret = 0;

        String sql;
        if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
            sql = "select count(1) from " + tableName + " where " + where;
        } else {
            sql = "select count(1) from " + tableName;
        }

        Cursor c = sDb.rawQuery(sql, args);

        while (c.moveToNext()) {
            ret = c.getInt(0);
            break;
        }

        c.close();

        return ret;
    }

    /**
     * True when the count above is at least 1.
     */
    private static <T> boolean exists(Class<T> clazz, String where, String[] args) {
        final int value = count(clazz, where, args);
        return value > 0;
    }

    /**
     * True when the explicit-table count is at least 1.
     */
    private static <T> boolean exists(Class<T> clazz, String tableName, String where, String[] args) {
        final int value = count(clazz, tableName, where, args);
        return value > 0;
    }

    /**
     * Inserts one bill through the generic writer. Failures are printed and swallowed, so the
     * caller gets no signal that the row was not stored.
     */
    public static void addSaleBill(SaleBill bill) {
        try {
            insert(bill);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the stored bill whose billNo equals this bill's billNo. If none matches, nothing is
     * inserted.
     */
    public static void updateSaleBill(SaleBill bill) {
        try {
            update(bill, "billNo = ?", new Object[]{bill.billNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These direct single-column updates on t_rm_sale_bill are keyed by billNo and have no try
     * block, unlike the helpers above, so an SQL error propagates to the caller. An unknown billNo
     * updates zero rows without error.
     */
    public static void updateSaleBillStatus(String billNo, int status) {
        sDb.execSQL("update t_rm_sale_bill set status = ? where billNo = ?", new Object[]{
                status, billNo
        });
    }

    /**
     * Same pattern as updateSaleBillStatus, but it writes lsStatus.
     */
    public static void updateSaleBillLsStatus(String billNo, int lsStatus) {
        sDb.execSQL("update t_rm_sale_bill set lsStatus = ? where billNo = ?", new Object[]{
                lsStatus, billNo
        });
    }

    /**
     * Same pattern again, but it writes invoicingState.
     */
    public static void updateSaleInvoicingState(String billNo, int invoicingState) {
        sDb.execSQL("update t_rm_sale_bill set invoicingState = ? where billNo = ?", new Object[]{
                invoicingState, billNo
        });
    }

    /**
     * Moves a bill from status 65535 back to 1 only when at least one of its item rows has
     * discountType 6 and a NULL or empty memberTimesCardId. ifnull makes NULL and '' compare alike
     * here. Other 65535 bills stay as they are, unlike in resetFailureBill.
     */
    public static void resetVersion2055ExceptionBill() {
        sDb.execSQL("update t_rm_sale_bill set status = 1 where status = 65535 and billNo in (select distinct billNo " +
                "from t_rm_saleflow where discountType = 6 and ifnull(memberTimesCardId, '') = '')");
    }

    /**
     * Moves every bill with status 65535 to status 1, across all tenants.
     */
    public static void resetFailureBill() {
        sDb.execSQL("update t_rm_sale_bill set status = 1 where status = 65535");
    }

    /**
     * A row stored with tenantId 0 matches any requested tenant, so two bills with the same billNo
     * can both match, and single then returns whichever comes back first. The method returns null
     * both when nothing matches and when the query fails.
     */
    public static SaleBill getSaleBill(int tenantId, String billNo) {
        try {
            return single(SaleBill.class, "(tenantId = 0 or tenantId = ?) and billNo = ?",
                    new String[]{String.valueOf(tenantId), billNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the tenant's bills of one status plus tenant-0 bills of that status. On failure it
     * returns an empty list, which looks the same as no matches.
     */
    public static ArrayList<SaleBill> getSaleBills(int tenantId, int status) {
        try {
            return query(SaleBill.class, "(tenantId = 0 or tenantId = ?) and status = ?",
                    new String[]{String.valueOf(tenantId), String.valueOf(status)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Picks bills whose lsStatus lies between 0 and 11 inclusive, newest operDate first, at most
     * 10. The order by and limit ride inside the where text that query appends.
     */
    public static ArrayList<SaleBill> getLsFailureSaleBills(int tenantId) {
        try {
            return query(SaleBill.class, "(tenantId = 0 or tenantId = ?) and lsStatus > -1 and lsStatus < 12" +
                            " order by operDate desc limit 10",
                    new String[]{String.valueOf(tenantId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static ArrayList<SaleBill> getVipSaleBillsForPush(int tenantId, int memberId) {
        try {
            // The cutoff is seven days before now. Setting DAY_OF_MONTH to the day minus 7 relies
            // on Calendar's default lenient mode, so on the 3rd the value -4 rolls back into the
            // previous month.
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 7);
            // Bills with status 65535 are included at any age, and other bills only when operDate
            // sorts after the cutoff date text. The case expression maps 65535 to 0, 1 to -1, 10
            // to -2, 0 to -3 and anything else to -4. Sorting that descending lists 65535 bills
            // first, then 1, 10, 0 and the rest, each group newest first, capped at 1000 rows.
            return query(SaleBill.class, "(tenantId = 0 or tenantId = ?)" +
                            " and memberId = ? and (status = 65535 or operDate > ?)" +
                            " order by case status" +
                            "                                 when 65535 then 0" +
                            "                                 when 1 then -1" +
                            "                                 when 10 then -2" +
                            "                                 when 0 then -3" +
                            "                                 else -4" +
                            "                                 end desc, operDate desc limit 1000",
                    new String[]{String.valueOf(tenantId), String.valueOf(memberId),
                            ExtFunc.getDateStr(cal.getTime(), "yyyy-MM-dd")});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * True when any bill of the tenant, or of tenant 0, has status 1 or 65535. The count always
     * comes back as one row, so the loop reads it once.
     */
    public static boolean existsLocalNotUploadBill(int tenantId) {
        boolean exists = false;
        Cursor c = sDb.rawQuery("select count(1) from t_rm_sale_bill where status in " +
                "(1, 65535) and (tenantId = 0 or tenantId = ?) ", new String[]{
                String.valueOf(tenantId)
        });
        while (c.moveToNext()) {
            exists = c.getInt(0) > 0;
            break;
        }
        c.close();
        return exists;
    }

    public static ArrayList<SaleBill> querySaleBills(int tenantId, String search) {
        try {
            // With no search text, this uses the same seven-day lenient cutoff and status ranking
            // as getVipSaleBillsForPush but without the member filter, again capped at 1000.
            if (TextUtils.isEmpty(search)) {
                final Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 7);
                return query(SaleBill.class, "(tenantId = 0 or tenantId = ?)" +
                                " and (status = 65535 or operDate > ?)" +
                                " order by case status" +
                                "                                 when 65535 then 0" +
                                "                                 when 1 then -1" +
                                "                                 when 10 then -2" +
                                "                                 when 0 then -3" +
                                "                                 else -4" +
                                "                                 end desc, operDate desc limit 1000",
                        new String[]{String.valueOf(tenantId), ExtFunc.getDateStr(cal.getTime(), "yyyy-MM-dd")});
            } else {
                // With search text, billNo is matched by prefix (search + "%") at any age and with
                // no limit. Any % or _ typed by the user also acts as a LIKE wildcard.
                return query(SaleBill.class, "(tenantId = 0 or tenantId = ?)" +
                                " and billNo like ? order by case status" +
                                "                                 when 65535 then 0" +
                                "                                 when 1 then -1" +
                                "                                 when 10 then -2" +
                                "                                 when 0 then -3" +
                                "                                 else -4" +
                                "                                 end desc, operDate desc",
                        new String[]{String.valueOf(tenantId), search + "%"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Deletes the bill and its item, payment and member rows in one transaction, so all four
     * deletes commit together or none do. A failure is printed and swallowed, and endTransaction
     * then rolls back because setTransactionSuccessful was never reached.
     */
    public static void removeSaleBill(String billNo) {
        try {
            sDb.beginTransaction();

            delete(SaleBill.class, "billNo = ?", new Object[]{billNo});
            delete(SaleFlow.class, "billNo = ?", new Object[]{billNo});
            delete(PayFlow.class, "billNo = ?", new Object[]{billNo});
            delete(MemberInfo.class, "billNo = ?", new Object[]{billNo});
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Takes saleManId from the bill with the latest operDate across all tenants, or returns 0 when
     * the table is empty.
     */
    public static int getLastSaleManId() {
        int id = 0;
        Cursor c = sDb.rawQuery("select saleManId from t_rm_sale_bill order by operDate desc limit 1", null);
        while (c.moveToNext()) {
            id = c.getInt(0);
            break;
        }
        c.close();
        return id;
    }

    /**
     * Inserts all rows in one transaction with a single compiled statement reused for each row,
     * and clearBindings resets it between rows. If any row fails, the whole batch rolls back and
     * the error is only printed.
     */
    public static void addSaleFlows(ArrayList<SaleFlow> list) {
        sDb.beginTransaction();
        try {
            final SQLiteStatement statement = sDb.compileStatement("insert into t_rm_saleflow(billNo,ID,hexId,rowNo," +
                    "itemId,hexItemId,originalPrice,price,qty,amount,discountType,salesmanId,salesmanAmt,returnQty," +
                    "categoryId,discount,itemCode,itemName,discountAble,minPrice,memberTimesCardId,allowMemberDiscount," +
                    "allowPromotion,allowGive,allowChangePrice,clsNo,brandNo,freshPrice,freshBit,plan_no," +
                    "freshAmount,isJuicing,saleTax,unitName) values(?, ?, ?, ?, ?, ?, ?," +
                    " ?, ?, ?, ?, ?, ?," +
                    " ?, ?, ?, ?, ?, ?," +
                    " ?, ?, ?, ?, ?, ?," +
                    " ?, ?, ?, ?, ?, ?," +
                    "?,?,?)");
            // Bind indices follow the column list above one to one. String fields go through
            // ExtFunc.setEmptyIfNull first because SQLiteStatement.bindString rejects null.
            // Booleans are stored as 1 or 0, and getSaleFlows reads them back by comparing with 1.
            for (SaleFlow saleFlow : list) {
                statement.clearBindings();
                statement.bindString(1, ExtFunc.setEmptyIfNull(saleFlow.billNo));
                statement.bindLong(2, saleFlow.ID);
                statement.bindString(3, ExtFunc.setEmptyIfNull(saleFlow.hexId));
                statement.bindLong(4, saleFlow.rowNo);
                statement.bindLong(5, saleFlow.itemId);
                statement.bindString(6, ExtFunc.setEmptyIfNull(saleFlow.hexItemId));
                statement.bindDouble(7, saleFlow.originalPrice);
                statement.bindDouble(8, saleFlow.price);
                statement.bindDouble(9, saleFlow.qty);
                statement.bindDouble(10, saleFlow.amount);
                statement.bindLong(11, saleFlow.discountType);
                statement.bindLong(12, saleFlow.salesmanId);
                statement.bindDouble(13, saleFlow.salesmanAmt);
                statement.bindDouble(14, saleFlow.returnQty);
                statement.bindLong(15, saleFlow.categoryId);
                statement.bindLong(16, saleFlow.discount);
                statement.bindString(17, ExtFunc.setEmptyIfNull(saleFlow.itemCode));
                statement.bindString(18, ExtFunc.setEmptyIfNull(saleFlow.itemName));
                statement.bindLong(19, saleFlow.discountAble ? 1 : 0);
                statement.bindDouble(20, saleFlow.minPrice);
                statement.bindString(21, ExtFunc.setEmptyIfNull(saleFlow.memberTimesCardId));
                statement.bindLong(22, saleFlow.allowMemberDiscount ? 1 : 0);
                statement.bindLong(23, saleFlow.allowPromotion ? 1 : 0);
                statement.bindLong(24, saleFlow.allowGive ? 1 : 0);
                statement.bindLong(25, saleFlow.allowChangePrice ? 1 : 0);
                statement.bindString(26, ExtFunc.setEmptyIfNull(saleFlow.clsNo));
                statement.bindString(27, ExtFunc.setEmptyIfNull(saleFlow.brandNo));
                statement.bindDouble(28, saleFlow.freshPrice);
                statement.bindLong(29, saleFlow.freshBit);
                statement.bindString(30, ExtFunc.setEmptyIfNull(saleFlow.plan_no));
                statement.bindDouble(31, saleFlow.freshAmount);
                statement.bindLong(32, saleFlow.isJuicing ? 1 : 0);
                statement.bindDouble(33, saleFlow.saleTax);
                statement.bindString(34, ExtFunc.setEmptyIfNull(saleFlow.unitName));

                statement.executeInsert();
            }
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Binds the same 34 values as the inserts, then billNo and rowNo again at 35 and 36 for the
     * where clause. A row is found by its current billNo and rowNo, and those two columns are
     * rewritten with the same values. Position 35 is bound without the null guard, so a null
     * billNo throws inside bindString, the catch prints it, and nothing is updated.
     */
    public static void updateSaleFlow(SaleFlow t) {
        try {
            final SQLiteStatement statement = sDb.compileStatement(sqlUpdateSaleFlow);
            statement.clearBindings();

            statement.bindString(1, ExtFunc.setEmptyIfNull(t.billNo));
            statement.bindLong(2, t.ID);
            statement.bindString(3, ExtFunc.setEmptyIfNull(t.hexId));
            statement.bindLong(4, t.rowNo);
            statement.bindLong(5, t.itemId);
            statement.bindString(6, ExtFunc.setEmptyIfNull(t.hexItemId));
            statement.bindDouble(7, t.originalPrice);
            statement.bindDouble(8, t.price);
            statement.bindDouble(9, t.qty);
            statement.bindDouble(10, t.amount);
            statement.bindLong(11, t.discountType);
            statement.bindLong(12, t.salesmanId);
            statement.bindDouble(13, t.salesmanAmt);
            statement.bindDouble(14, t.returnQty);
            statement.bindLong(15, t.categoryId);
            statement.bindLong(16, t.discount);
            statement.bindString(17, ExtFunc.setEmptyIfNull(t.itemCode));
            statement.bindString(18, ExtFunc.setEmptyIfNull(t.itemName));
            statement.bindLong(19, t.discountAble ? 1 : 0);
            statement.bindDouble(20, t.minPrice);
            statement.bindString(21, ExtFunc.setEmptyIfNull(t.memberTimesCardId));
            statement.bindLong(22, t.allowMemberDiscount ? 1 : 0);
            statement.bindLong(23, t.allowPromotion ? 1 : 0);
            statement.bindLong(24, t.allowGive ? 1 : 0);
            statement.bindLong(25, t.allowChangePrice ? 1 : 0);
            statement.bindString(26, ExtFunc.setEmptyIfNull(t.clsNo));
            statement.bindString(27, ExtFunc.setEmptyIfNull(t.brandNo));
            statement.bindDouble(28, t.freshPrice);
            statement.bindLong(29, t.freshBit);
            statement.bindString(30, ExtFunc.setEmptyIfNull(t.plan_no));
            statement.bindDouble(31, t.freshAmount);
            statement.bindLong(32, t.isJuicing ? 1 : 0);
            statement.bindDouble(33, t.saleTax);
            statement.bindString(34, ExtFunc.setEmptyIfNull(t.unitName));
            statement.bindString(35, t.billNo);
            statement.bindLong(36, t.rowNo);
            statement.executeUpdateDelete();
            statement.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads item rows by column name rather than by position, so the column order of select * does
     * not matter, and orders them by rowNo. Integer flags become booleans by comparing with 1.
     * Nothing here is caught, so an SQL error reaches the caller.
     */
    public static ArrayList<SaleFlow> getSaleFlows(String billNo) {
        ArrayList<SaleFlow> flows = new ArrayList<>();
        Cursor c = sDb.rawQuery("select * from t_rm_saleflow where billNo = ? order by rowNo", new String[]{billNo});
        while (c.moveToNext()) {
            SaleFlow saleFlow = new SaleFlow();
            saleFlow.billNo = c.getString(c.getColumnIndex("billNo"));
            saleFlow.ID = c.getInt(c.getColumnIndex("ID"));
            saleFlow.hexId = c.getString(c.getColumnIndex("hexId"));
            saleFlow.rowNo = c.getInt(c.getColumnIndex("rowNo"));
            saleFlow.itemId = c.getInt(c.getColumnIndex("itemId"));
            saleFlow.hexItemId = c.getString(c.getColumnIndex("hexItemId"));
            saleFlow.originalPrice = c.getDouble(c.getColumnIndex("originalPrice"));
            saleFlow.price = c.getDouble(c.getColumnIndex("price"));
            saleFlow.qty = c.getDouble(c.getColumnIndex("qty"));
            saleFlow.amount = c.getDouble(c.getColumnIndex("amount"));
            saleFlow.discountType = c.getInt(c.getColumnIndex("discountType"));
            saleFlow.salesmanId = c.getInt(c.getColumnIndex("salesmanId"));
            saleFlow.salesmanAmt = c.getDouble(c.getColumnIndex("salesmanAmt"));
            saleFlow.returnQty = c.getDouble(c.getColumnIndex("returnQty"));
            saleFlow.categoryId = c.getInt(c.getColumnIndex("categoryId"));
            saleFlow.discount = c.getInt(c.getColumnIndex("discount"));
            saleFlow.itemCode = c.getString(c.getColumnIndex("itemCode"));
            saleFlow.itemName = c.getString(c.getColumnIndex("itemName"));
            saleFlow.discountAble = c.getInt(c.getColumnIndex("discountAble")) == 1;
            saleFlow.minPrice = c.getDouble(c.getColumnIndex("minPrice"));
            saleFlow.memberTimesCardId = c.getString(c.getColumnIndex("memberTimesCardId"));
            saleFlow.allowMemberDiscount = c.getInt(c.getColumnIndex("allowMemberDiscount")) == 1;
            saleFlow.allowPromotion = c.getInt(c.getColumnIndex("allowPromotion")) == 1;
            saleFlow.allowGive = c.getInt(c.getColumnIndex("allowGive")) == 1;
            saleFlow.allowChangePrice = c.getInt(c.getColumnIndex("allowChangePrice")) == 1;
            saleFlow.clsNo = c.getString(c.getColumnIndex("clsNo"));
            saleFlow.brandNo = c.getString(c.getColumnIndex("brandNo"));
            saleFlow.freshPrice = c.getDouble(c.getColumnIndex("freshPrice"));
            saleFlow.freshBit = c.getInt(c.getColumnIndex("freshBit"));
            saleFlow.plan_no = c.getString(c.getColumnIndex("plan_no"));
            saleFlow.freshAmount = c.getDouble(c.getColumnIndex("freshAmount"));
            saleFlow.isJuicing = c.getInt(c.getColumnIndex("isJuicing")) == 1;
            saleFlow.saleTax = c.getDouble(c.getColumnIndex("saleTax"));
            saleFlow.unitName = c.getString(c.getColumnIndex("unitName"));

            flows.add(saleFlow);
        }
        c.close();
        return flows;
    }

    /**
     * Sums qty over the bill's item rows and passes the total through ExtFunc.round with 2. On
     * failure the message is printed and 0 is used. Example: quantities 1.5 and 2 give 3.5.
     */
    public static double getBillItemQty(String billNo) {
        double ret = 0;
        try {
            Cursor c = sDb.rawQuery("select sum(qty) from t_rm_saleflow where billNo = ?", new String[]{
                    billNo
            });

            while (c.moveToNext()) {
                ret = c.getDouble(0);
                break;
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ExtFunc.round(ret, 2);
    }

    /**
     * Returns the larger of two sums over the bill's rows: originalPrice times qty, and amount.
     * Example: rows (originalPrice 10, qty 2, amount 18) and (5, 1, 5) give 25 and 23, so 25 is
     * returned. Taking the max keeps this base from falling below the charged amount when amounts
     * exceed list prices.
     */
    public static double getBillSrcTotalAmount(String billNo) {
        double ret = 0;
        try {
            Cursor c = sDb.rawQuery("select sum(originalPrice * qty) as src_money, sum(amount) as sale_money from t_rm_saleflow where billNo = ?", new String[]{
                    billNo
            });

            while (c.moveToNext()) {
                ret = Math.max(c.getDouble(c.getColumnIndex("src_money")), c.getDouble(c.getColumnIndex("sale_money")));
                break;
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ExtFunc.round(ret, 2);
    }

    /**
     * Sums amount over the bill's rows, skipping rows with discountType 5, which contribute
     * nothing to this total.
     */
    public static double getBillTotalAmount(String billNo) {
        double ret = 0;
        try {
            Cursor c = sDb.rawQuery("select sum(amount) from t_rm_saleflow where billNo = ? and discountType != 5 ", new String[]{
                    billNo
            });

            while (c.moveToNext()) {
                ret = c.getDouble(0);
                break;
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ExtFunc.round(ret, 2);
    }

    /**
     * Difference of the two totals above, rounded. With the rows from the getBillSrcTotalAmount
     * example and no discountType 5 rows, 25 minus 23 gives 2.0. Each total runs its own query, so
     * the item table is read twice.
     */
    public static double getBillPromotionAmount(String billNo) {
        double ret = getBillSrcTotalAmount(billNo);
        ret -= getBillTotalAmount(billNo);
        return ExtFunc.round(ret, 2);
    }

    /**
     * Inserts one payment row through the generic writer. Failures are printed and swallowed.
     */
    public static void addPayFlow(PayFlow flow) {
        try {
            insert(flow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all payment rows of a bill in no set order, or an empty list on failure.
     */
    public static ArrayList<PayFlow> getPayFlows(String billNo) {
        try {
            return query(PayFlow.class, "billNo = ?", new String[]{billNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Same as above, narrowed further by paymentId, which is bound as a string.
     */
    public static ArrayList<PayFlow> getPayFlows(String billNo, int paymentId) {
        try {
            return query(PayFlow.class, "billNo = ? and paymentId = ?", new String[]{
                    billNo, String.valueOf(paymentId)
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Counts payment rows whose payCardNo ends with the given text, since only a leading % is
     * added. SQLite's LIKE ignores case for ASCII letters, and any % or _ inside payCardNo also
     * acts as a wildcard. A null argument is concatenated as the text "null".
     */
    public static boolean isBillWithPayCodeExists(String payCardNo) {
        Cursor c = sDb.rawQuery("select count(1) from t_rm_payflow where payCardNo like ?", new String[]{
                "%" + payCardNo
        });

        boolean ret = false;
        while (c.moveToNext()) {
            ret = c.getInt(0) > 0;
            break;
        }

        c.close();

        return ret;
    }

    public static void clearData6MonthAgo() {
        sDb.beginTransaction();
        try {
            Calendar calendar = Calendar.getInstance();
            // The cutoff computed here is one calendar month before now. MONTH is set to the month
            // minus 1, and lenient Calendar turns January's -1 into December of the year before.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
            String dateStr = ExtFunc.getDateStr(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
            // Deletes the item and payment rows of every bill the where clause selects, then
            // deletes those bills with the same clause and cutoff, all in one transaction. The
            // child rows go first because the bill rows are what identify them. The cutoff is
            // compared as text in "yyyy-MM-dd HH:mm:ss" form, so operDate must use that format to
            // order correctly.
            Cursor c = sDb.rawQuery("select billNo from t_rm_sale_bill where operDate < ? " +
                    "or (ifnull(operDate, '') = '' || operDate = '')", new String[]{dateStr});
            while (c.moveToNext()) {
                sDb.execSQL("delete from t_rm_saleflow where billNo = ?", new Object[]{c.getString(0)});
                sDb.execSQL("delete from t_rm_payflow where billNo = ?", new Object[]{c.getString(0)});
            }
            c.close();

            sDb.execSQL("delete from t_rm_sale_bill where operDate < ? " +
                    "or (ifnull(operDate, '') = '' || operDate = '')", new Object[]{dateStr});
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * Stores a bill with its item rows and payment rows atomically in one transaction: the bill
     * goes through the generic writer and the rows through compiled statements. It returns true
     * only if every insert succeeded. On any exception the whole sale rolls back and the method
     * returns false. Empty lists are allowed, and then only the bill is stored.
     */
    public static boolean commitSaleData2Local(SaleBill saleBill, ArrayList<SaleFlow> saleFlows, ArrayList<PayFlow> payFlows) {
        boolean ret = true;

        sDb.beginTransaction();
        try {
            insert(saleBill);

            // The column list and bind order must match addSaleFlows and sqlUpdateSaleFlow
            // exactly. SQLite accepts values of any type in any column, so a mismatch writes
            // values into the wrong columns without an error.
            final SQLiteStatement statement = sDb.compileStatement("insert into t_rm_saleflow(billNo,ID,hexId,rowNo," +
                    "itemId,hexItemId,originalPrice,price,qty,amount,discountType,salesmanId,salesmanAmt,returnQty," +
                    "categoryId,discount,itemCode,itemName,discountAble,minPrice,memberTimesCardId,allowMemberDiscount," +
                    "allowPromotion,allowGive,allowChangePrice,clsNo,brandNo,freshPrice,freshBit,plan_no," +
                    "freshAmount,isJuicing,saleTax,unitName) " +
                    "values(?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, " +
                    "?,?,?)");
            for (SaleFlow saleFlow : saleFlows) {
                statement.clearBindings();
                statement.bindString(1, ExtFunc.setEmptyIfNull(saleFlow.billNo));
                statement.bindLong(2, saleFlow.ID);
                statement.bindString(3, ExtFunc.setEmptyIfNull(saleFlow.hexId));
                statement.bindLong(4, saleFlow.rowNo);
                statement.bindLong(5, saleFlow.itemId);
                statement.bindString(6, ExtFunc.setEmptyIfNull(saleFlow.hexItemId));
                statement.bindDouble(7, saleFlow.originalPrice);
                statement.bindDouble(8, saleFlow.price);
                statement.bindDouble(9, saleFlow.qty);
                statement.bindDouble(10, saleFlow.amount);
                statement.bindLong(11, saleFlow.discountType);
                statement.bindLong(12, saleFlow.salesmanId);
                statement.bindDouble(13, saleFlow.salesmanAmt);
                statement.bindDouble(14, saleFlow.returnQty);
                statement.bindLong(15, saleFlow.categoryId);
                statement.bindLong(16, saleFlow.discount);
                statement.bindString(17, ExtFunc.setEmptyIfNull(saleFlow.itemCode));
                statement.bindString(18, ExtFunc.setEmptyIfNull(saleFlow.itemName));
                statement.bindLong(19, saleFlow.discountAble ? 1 : 0);
                statement.bindDouble(20, saleFlow.minPrice);
                statement.bindString(21, ExtFunc.setEmptyIfNull(saleFlow.memberTimesCardId));
                statement.bindLong(22, saleFlow.allowMemberDiscount ? 1 : 0);
                statement.bindLong(23, saleFlow.allowPromotion ? 1 : 0);
                statement.bindLong(24, saleFlow.allowGive ? 1 : 0);
                statement.bindLong(25, saleFlow.allowChangePrice ? 1 : 0);
                statement.bindString(26, ExtFunc.setEmptyIfNull(saleFlow.clsNo));
                statement.bindString(27, ExtFunc.setEmptyIfNull(saleFlow.brandNo));
                statement.bindDouble(28, saleFlow.freshPrice);
                statement.bindLong(29, saleFlow.freshBit);
                statement.bindString(30, ExtFunc.setEmptyIfNull(saleFlow.plan_no));
                statement.bindDouble(31, saleFlow.freshAmount);
                statement.bindLong(32, saleFlow.isJuicing ? 1 : 0);
                statement.bindDouble(33, saleFlow.saleTax);
                statement.bindString(34, ExtFunc.setEmptyIfNull(saleFlow.unitName));

                statement.executeInsert();
            }

            // The bracketed names are SQLite identifier quoting. Text fields are forced to empty
            // strings, so memo, operatorCode and operDate are never NULL for rows written here.
            // The report queries depend on this when they test memo and operatorCode against
            // literal values or ''.
            final SQLiteStatement paySt = sDb.compileStatement("insert into t_rm_payflow([billNo]," +
                    "[rowNo],[payFlag],[payAmt],[payScore],[payCardNo],[payOrderNo],[memo]," +
                    "[paymentId],[currencyId],[currencyRate],[paymentCode],[paymentName]," +
                    "[currencyCode],[currencyName],[operDate],[operatorCode],[tenantId],[userInfo]) " +
                    "values( ?, ?, ?, ?, " +
                    "?, ?, ?, ?, " +
                    "?, ?, ?, ?, " +
                    "?, ?, ?,?, " +
                    "?, ?, ?)");
            for (PayFlow payFlow : payFlows) {
                paySt.clearBindings();
                paySt.bindString(1, ExtFunc.setEmptyIfNull(payFlow.billNo));
                paySt.bindLong(2, payFlow.rowNo);
                paySt.bindLong(3, payFlow.payFlag);
                paySt.bindDouble(4, payFlow.payAmt);
                paySt.bindLong(5, payFlow.payScore);
                paySt.bindString(6, ExtFunc.setEmptyIfNull(payFlow.payCardNo));
                paySt.bindString(7, ExtFunc.setEmptyIfNull(payFlow.payOrderNo));
                paySt.bindString(8, ExtFunc.setEmptyIfNull(payFlow.memo));
                paySt.bindLong(9, payFlow.paymentId);
                paySt.bindLong(10, payFlow.currencyId);
                paySt.bindDouble(11, payFlow.currencyRate);
                paySt.bindString(12, ExtFunc.setEmptyIfNull(payFlow.paymentCode));
                paySt.bindString(13, ExtFunc.setEmptyIfNull(payFlow.paymentName));
                paySt.bindString(14, ExtFunc.setEmptyIfNull(payFlow.currencyCode));
                paySt.bindString(15, ExtFunc.setEmptyIfNull(payFlow.currencyName));
                paySt.bindString(16, ExtFunc.setEmptyIfNull(payFlow.operDate));
                paySt.bindString(17, ExtFunc.setEmptyIfNull(payFlow.operatorCode));
                paySt.bindLong(18, payFlow.tenantId);
                paySt.bindString(19, ExtFunc.setEmptyIfNull(payFlow.userInfo));

                paySt.executeInsert();
            }

            sDb.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        } finally {
            sDb.endTransaction();
        }

        return ret;
    }

    /**
     * Builds the cashier summary for the operator returned by GCFunc.getOperID over operDate from
     * beginTime to endTime. Both bounds are inclusive and compared as text, so they must share
     * operDate's format. Every query also requires operatorCode to equal that operator or be
     * empty, and tenantId to be 0 or the logged-in tenant, with 0 used when nobody is logged in.
     * On an exception the report filled so far is still returned.
     */
    public static CashierReport getCashierReport(final String beginTime, final String endTime) {
        final CashierReport report = new CashierReport();

        final String operID = GCFunc.getOperID();
        final UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
        final int tenantId = userLoginInfo == null ? 0 : userLoginInfo.tenantId;
        sDb.beginTransaction();
        try {
            // Fills NULL or empty operatorCode on payment rows from the bill with the same billNo.
            // This write is committed only if every query below succeeds. A payment row with no
            // matching bill gets NULL, which then fails both "operatorCode = ?" and "operatorCode
            // = ''".
            sDb.execSQL("update t_rm_payflow set operatorCode = (select operatorCode from t_rm_sale_bill where t_rm_payflow.billNo = t_rm_sale_bill.billNo) where ifnull(operatorCode, '') = ''");

            /**************************************全部笔数*************************************************/
            Cursor c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });

            // Counts every row in range except payFlag 2. The blocks that follow differ only in
            // which payFlag, sign and memo values they admit. A row whose memo is NULL fails every
            // "memo in" and "memo not in" test, because an SQL comparison with NULL is never true.
            while (c.moveToNext()) {
                report.allQty = c.getInt(0);
                break;
            }

            c.close();
            /**************************************全部笔数*************************************************/

            /**************************************最早销售小票*************************************************/
            c = sDb.rawQuery("select min(operDate) from t_rm_payflow where payFlag != 2 and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // min and max over the text operDate give the earliest and latest times in range. With
            // no rows they yield NULL, which becomes an empty string.
            while (c.moveToNext()) {
                report.firstItemTime = ExtFunc.setEmptyIfNull(c.getString(0));
                break;
            }
            c.close();
            /**************************************最早销售小票*************************************************/

            /**************************************最晚销售小票*************************************************/
            c = sDb.rawQuery("select max(operDate) from t_rm_payflow where payFlag != 2 and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            while (c.moveToNext()) {
                report.lastItemTime = ExtFunc.setEmptyIfNull(c.getString(0));
                break;
            }
            c.close();
            /**************************************最晚销售小票*************************************************/

            /**************************************销售总笔数*************************************************/
            c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and payFlag != 3 and memo not in ('会员充值', '次卡购买')  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // Example over the blocks in order: rows in range with payAmt 50 and -20 (payFlag 0,
            // ordinary memo) and 30 (payFlag 3) give allQty 3, totalQty 2, totalAmount 30,
            // totalSaleQty 1, totalSaleAmount 50, totalReturnQty 1 and totalReturnAmount -20. They
            // also give v_totalQty 1 and v_totalAmount 30, and 1 and 30 for the two payFlag 3
            // fields.
            while (c.moveToNext()) {
                report.totalQty = c.getInt(0);
                break;
            }
            c.close();
            /**************************************销售总笔数*************************************************/

            /**************************************销售总金额*************************************************/
            c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where payFlag != 3 and memo not in ('会员充值', '次卡购买')  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // totalAmount excludes only payFlag 3 and the two memo values, so payFlag 2 rows,
            // which totalQty leaves out, do add their payAmt here.
            while (c.moveToNext()) {
                report.totalAmount = c.getDouble(0);
                break;
            }
            c.close();
            /**************************************销售总金额*************************************************/

            /**************************************销售笔数*************************************************/
            c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and payFlag != 3 and memo not in ('会员充值', '次卡购买') and payAmt >= 0  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            while (c.moveToNext()) {
                report.totalSaleQty = c.getInt(0);
                break;
            }
            c.close();
            /**************************************销售笔数*************************************************/

            /**************************************销售金额*************************************************/
            c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where payFlag != 3 and memo not in ('会员充值', '次卡购买') and (payAmt >= 0 or payFlag == 2)  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // Rows with payAmt zero or above, plus every payFlag 2 row whatever its sign, count
            // toward the sale amount.
            while (c.moveToNext()) {
                report.totalSaleAmount = c.getDouble(0);
                break;
            }
            c.close();
            /**************************************销售金额*************************************************/

            /**************************************销售退货笔数*************************************************/
            c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and payFlag != 3 and memo not in ('会员充值', '次卡购买') and payAmt < 0  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            while (c.moveToNext()) {
                report.totalReturnQty = c.getInt(0);
                break;
            }
            c.close();
            /**************************************销售退货笔数*************************************************/

            /**************************************销售退货金额*************************************************/
            c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where payFlag != 3 and memo not in ('会员充值', '次卡购买') and payAmt < 0 and payFlag != 2 and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // The return amount keeps payAmt's negative sign, so totalReturnAmount is zero or
            // below.
            while (c.moveToNext()) {
                report.totalReturnAmount = c.getDouble(0);
                break;
            }
            c.close();
            /**************************************销售退货金额*************************************************/

            /**************************************会员充值消费笔数*************************************************/
            c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and (memo in ('会员充值', '次卡购买') or payFlag = 3) and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // Counts rows that carry either memo value or payFlag 3, leaving out payFlag 2.
            while (c.moveToNext()) {
                report.v_totalQty = c.getInt(0);
                break;
            }
            c.close();
            /**************************************会员充值消费笔数*************************************************/

            /**************************************会员充值消费金额*************************************************/
            c = sDb.rawQuery("select sum(abs(payAmt)) from t_rm_payflow where (memo in ('会员充值', '次卡购买') or payFlag = 3) and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // Sums absolute values, so negative rows in this group add to the total instead of
            // offsetting it. This sum does not exclude payFlag 2.
            while (c.moveToNext()) {
                report.v_totalAmount = c.getDouble(0);
                break;
            }
            c.close();
            /**************************************会员充值消费金额*************************************************/

            /**************************************会员充值笔数*************************************************/
            c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and memo in ('会员充值') and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // The charge count leaves out payFlag 2, while the charge sum below leaves out no
            // payFlag at all.
            while (c.moveToNext()) {
                report.v_totalChargeQty = c.getInt(0);
                break;
            }
            c.close();
            /**************************************会员充值笔数*************************************************/

            /**************************************会员充值金额*************************************************/
            c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where memo in ('会员充值')  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            while (c.moveToNext()) {
                report.v_totalChargeAmount = c.getDouble(0);
                break;
            }
            c.close();
            /**************************************会员充值金额*************************************************/

            /**************************************次卡购买笔数*************************************************/
            c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and memo in ('次卡购买')  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // The same split applies to the time-card count and sum: only the count leaves out
            // payFlag 2.
            while (c.moveToNext()) {
                report.v_totalTimeCardQty = c.getInt(0);
                break;
            }
            c.close();
            /**************************************次卡购买笔数*************************************************/

            /**************************************次卡购买金额*************************************************/
            c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where memo in ('次卡购买')  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            while (c.moveToNext()) {
                report.v_totalTimeCardAmount = c.getDouble(0);
                break;
            }
            c.close();
            /**************************************次卡购买金额*************************************************/

            /**************************************零钱包交易笔数*************************************************/
            c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag = 3 and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            // These two blocks admit only payFlag 3 rows, whatever their memo.
            while (c.moveToNext()) {
                report.v_totalChangePurseQty = c.getInt(0);
                break;
            }
            c.close();
            /**************************************零钱包交易笔数*************************************************/

            /**************************************零钱包交易金额*************************************************/
            c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where payFlag = 3 and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            while (c.moveToNext()) {
                report.v_totalChangePurseAmount = c.getDouble(0);
                break;
            }
            c.close();
            /**************************************零钱包交易金额*************************************************/

            ArrayList<Payment> payments = new ArrayList<>();

            // Collects each distinct paymentCode in range outside payFlag 2 and 3 and resolves it
            // through DbBase.getPayment. A code it returns null for gets a Payment built from the
            // code and a name read from the payment rows. The list is complete and the cursor
            // closed before the per-method queries below reuse c.
            c = sDb.rawQuery("select distinct paymentCode from t_rm_payflow where payFlag != 2 and payFlag != 3 and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                    beginTime, endTime, operID, String.valueOf(tenantId)
            });
            while (c.moveToNext()) {
                String paymentCode = c.getString(c.getColumnIndex("paymentCode"));
                Payment payment = DbBase.getPayment(paymentCode);
                if (payment == null) {
                    payment = new Payment();
                    payment.code = paymentCode;
                    payment.name = getPaymentNameFromPayFlow(paymentCode);
                }

                payments.add(payment);
            }

            c.close();

            // For each payment method, the report-wide filters are repeated with "paymentCode = ?"
            // added. Summaries are appended in the order the distinct query returned the codes.
            for (Payment payment : payments) {
                PaymentSummery summery = new PaymentSummery();
                summery.paymentCode = payment.code;
                summery.paymentName = payment.name;
                //总笔数
                c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and payFlag != 3 and paymentCode = ?  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                while (c.moveToNext()) {
                    summery.totalQty = c.getInt(0);
                    break;
                }
                c.close();

                //实收
                c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where paymentCode = ? and payFlag != 3 and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                while (c.moveToNext()) {
                    summery.totalAmount = c.getDouble(0);
                    break;
                }
                c.close();
                // handOverAmount takes the paid total of the method whose code equals CAS,
                // ignoring case. If no such method appears in range, it keeps CashierReport's
                // initial value.
                if (payment.code.equalsIgnoreCase("CAS")) {
                    report.handOverAmount = summery.totalAmount;
                }

                //销售笔数
                c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and payFlag != 3 and paymentCode = ? and payAmt >= 0 and memo not in ('会员充值', '次卡购买') and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                while (c.moveToNext()) {
                    summery.totalSaleQty = c.getInt(0);
                    break;
                }
                c.close();

                //销售金额
                c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where paymentCode = ? and (payAmt >= 0 or payFlag = 2) and payFlag != 3 and memo not in ('会员充值', '次卡购买') and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                // As in the report-wide sale amount, payFlag 2 rows count here whatever the sign
                // of payAmt.
                while (c.moveToNext()) {
                    summery.totalSaleAmount = c.getDouble(0);
                    break;
                }
                c.close();

                //退货笔数
                c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and payFlag != 3 and paymentCode = ? and payAmt < 0 and memo not in ('会员充值', '次卡购买') and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                while (c.moveToNext()) {
                    summery.totalReturnQty = c.getInt(0);
                    break;
                }
                c.close();

                //退货金额
                c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where paymentCode = ? and payAmt < 0 and payFlag != 2 and payFlag != 3 and memo not in ('会员充值', '次卡购买') and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                while (c.moveToNext()) {
                    summery.totalReturnAmount = c.getDouble(0);
                    break;
                }
                c.close();

                //会员充值笔数
                c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and payFlag != 3 and paymentCode = ? and memo in ('会员充值') and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                // The per-method charge and time-card counts leave out payFlag 2 and 3, while
                // their sums below filter on neither.
                while (c.moveToNext()) {
                    summery.totalChargeQty = c.getInt(0);
                    break;
                }
                c.close();

                //会员充值金额
                c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where paymentCode = ? and memo in ('会员充值')  and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                while (c.moveToNext()) {
                    summery.totalChargeAmount = c.getDouble(0);
                    break;
                }
                c.close();

                //次卡购买笔数
                c = sDb.rawQuery("select count(1) from t_rm_payflow where payFlag != 2 and payFlag != 3 and paymentCode = ? and memo in ('次卡购买') and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                while (c.moveToNext()) {
                    summery.totalTimeCardQty = c.getInt(0);
                    break;
                }
                c.close();

                //次卡购买金额
                c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where paymentCode = ? and memo in ('次卡购买') and operDate between ? and ? and (operatorCode = ? or operatorCode = '') and tenantId in (0, ?)", new String[]{
                        payment.code, beginTime, endTime, operID, String.valueOf(tenantId)
                });
                while (c.moveToNext()) {
                    summery.totalTimeCardAmount = c.getDouble(0);
                    break;
                }
                c.close();

                report.paymentSummeries.add(summery);
            }

            // Marks success so that endTransaction commits the operatorCode backfill.
            sDb.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sDb.endTransaction();
        }

        return report;
    }

    /**
     * Returns paymentName from the first payment row with this code, in whatever order SQLite
     * returns them and regardless of date or operator. If no row matches, the fixed fallback name
     * is kept. A NULL paymentName in the first row replaces the fallback with null.
     */
    private static String getPaymentNameFromPayFlow(String code) {
        String name = "未知付款方式";

        Cursor c = sDb.rawQuery("select paymentName from t_rm_payflow where paymentCode = ?", new String[]{
                code
        });

        while (c.moveToNext()) {
            name = c.getString(0);
            break;
        }

        c.close();

        return name;
    }

    /**
     * Finds the tenant's latest bill by operDate and reports three strings to block: the billNo,
     * its formatted payAmt sum outside payFlag 2, and the formatted absolute sum of its payFlag 2
     * rows. The work goes through GCD.dispatch_async_in_thread, and every outcome is posted
     * through GCD.dispatch_async_in_main_thread. Example: rows of 100 with payFlag 0 and -20 with
     * payFlag 2 give {billNo, formatted 100, formatted 20}.
     */
    public static void getLastBillInfo(final AsyncCompleteBlock<String[]> block) {
        GCD.dispatch_async_in_thread(() -> {
            try {
                final UserLoginInfo userLoginInfo = DbBase.getUserLoginInfo();
                final int tenantId = userLoginInfo == null ? 0 : userLoginInfo.tenantId;

                String billNo = "";
                Cursor c = sDb.rawQuery("select billNo from t_rm_sale_bill where (tenantId = 0 or tenantId = ?) order by operDate desc limit 1", new String[]{
                        String.valueOf(tenantId)
                });
                while (c.moveToNext()) {
                    billNo = c.getString(0);
                    break;
                }
                c.close();

                // When no bill is found, or the latest bill's billNo is NULL or empty, the method
                // reports false with three empty strings, the same shape used on failure.
                if (TextUtils.isEmpty(billNo)) {
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(false, new String[]{"", "", ""}, null));
                    return;
                }

                double payAmt = 0;
                c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where billNo = ? and payFlag != 2", new String[]{
                        billNo
                });

                while (c.moveToNext()) {
                    payAmt = c.getDouble(0);
                    break;
                }
                c.close();

                double returnAmt = 0;
                c = sDb.rawQuery("select sum(payAmt) from t_rm_payflow where billNo = ? and payFlag == 2", new String[]{
                        billNo
                });
                while (c.moveToNext()) {
                    returnAmt = c.getDouble(0);
                    break;
                }
                c.close();

                // Math.abs turns a negative payFlag 2 sum into a positive figure before
                // formatting.
                final String[] billInfo = new String[]{
                        billNo,
                        ExtFunc.formatDoubleValue(payAmt),
                        ExtFunc.formatDoubleValue(Math.abs(returnAmt))
                };

                GCD.dispatch_async_in_main_thread(() -> block.onComplete(true, billInfo, null));
            } catch (Exception e) {
                // Any exception is printed and reported as false with three empty strings, so a
                // result is posted on each path.
                e.printStackTrace();

                GCD.dispatch_async_in_main_thread(() -> block.onComplete(false, new String[]{"", "", ""}, null));
            }
        });
    }
}
