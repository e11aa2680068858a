package com.sylalin.sspostd.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DbLocalOpenHelper extends SQLiteOpenHelper {
    /**
     * Passes a null cursor factory, so queries use the default cursors. The framework compares
     * this version with the one stored in the file and calls onUpgrade on open when this one is
     * higher.
     */
    DbLocalOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // createTable itself ends with dbCheck. On a new file the tables were just made with all
        // columns, so neither dbCheck pass issues an ALTER.
        createTable(db);
        dbCheck(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades only add columns: no table is created or dropped, no stored rows are rewritten,
        // and the old and new version numbers are not consulted.
        dbCheck(db);
    }

    /**
     * Brings t_rm_payflow, t_rm_saleflow and t_rm_sale_bill up to the current column set by
     * collecting each table's column names and issuing one ALTER per absent name. SQLite ADD
     * COLUMN fills existing rows with the given default, or NULL where none is given; for example,
     * old payflow rows get tenantId 0 but operDate NULL.
     */
    private void dbCheck(SQLiteDatabase db) {
        // 检查可能刚添加的字段是否存在
        // t_rm_payflow
        ArrayList<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("pragma table_info(t_rm_payflow)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        // ArrayList.contains uses String.equals, so the match is exact and case sensitive against
        // the names SQLite reports.
        if (!columns.contains("operDate")) {
            db.execSQL("alter table t_rm_payflow add column operDate varchar(64)");
        }
        if (!columns.contains("operatorCode")) {
            db.execSQL("alter table t_rm_payflow add column operatorCode varchar(64) default('')");
        }
        if (!columns.contains("tenantId")) {
            db.execSQL("alter table t_rm_payflow add column tenantId integer default(0)");
        }

        // t_rm_saleflow
        columns.clear();
        // The list is cleared before each table is read, so names from t_rm_payflow cannot hide
        // columns missing from t_rm_saleflow.
        cursor = db.rawQuery("pragma table_info(t_rm_saleflow)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        if (!columns.contains("plan_no")) {
            db.execSQL("alter table t_rm_saleflow add column plan_no varchar(64)");
        }
        if (!columns.contains("freshBit")) {
            db.execSQL("alter table t_rm_saleflow add column freshBit integer");
        }
        if (!columns.contains("freshAmount")) {
            db.execSQL("alter table t_rm_saleflow add column freshAmount [decimal](16,4)");
        }
        if (!columns.contains("isJuicing")) {
            db.execSQL("alter table t_rm_saleflow add column isJuicing integer");
        }
        if (!columns.contains("saleTax")) {
            db.execSQL("alter table t_rm_saleflow add column saleTax [decimal](16,4)");
        }
        if (!columns.contains("unitName")) {
            db.execSQL("alter table t_rm_saleflow add column unitName varchar(16)");
        }
        // t_rm_sale_bill
        columns.clear();
        cursor = db.rawQuery("pragma table_info(t_rm_sale_bill)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        if (!columns.contains("memberName")) {
            db.execSQL("alter table t_rm_sale_bill add column memberName varchar(128)");
        }
        // The suspend table gets the same column in the same step, keyed only on whether
        // t_rm_sale_bill lacks it. The suspend table's own columns are never read, so the two
        // tables are expected to gain these columns together.
        if (!columns.contains("wsdCouponInfo")) {
            db.execSQL("alter table t_rm_sale_bill add column wsdCouponInfo varchar(1024)");
            db.execSQL("alter table t_rm_sale_bill_suspend add column wsdCouponInfo varchar(1024)");
        }
        if (!columns.contains("tenantId")) {
            db.execSQL("alter table t_rm_sale_bill add column tenantId integer default(0)");
            db.execSQL("alter table t_rm_sale_bill_suspend add column tenantId integer default(0)");
        }
        if (!columns.contains("lsStatus")) {
            // SQLite accepts square brackets as identifier quotes, so [lsStatus] [integer]
            // declares the same name and integer affinity as the unbracketed form.
            db.execSQL("alter table t_rm_sale_bill add column [lsStatus] [integer] default(0)");
        }
        if (!columns.contains("invoicingState")) {
            db.execSQL("alter table t_rm_sale_bill add column [invoicingState] [integer] default(0)");
        }
        // t_rm_payflow
        columns.clear();
        // Reads t_rm_payflow's columns again rather than reusing the first list, so userInfo is
        // judged against the table as it stands at this point.
        cursor = db.rawQuery("pragma table_info(t_rm_payflow)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        if (!columns.contains("userInfo")) {
            db.execSQL("alter table t_rm_payflow add column userInfo varchar(256) default('')");
        }
    }

    /**
     * Creates the sale bill, sale flow and pay flow tables in that order, then runs dbCheck to
     * extend any table that already existed with fewer columns. Because of if not exists, existing
     * tables and their rows stay in place.
     */
    void createTable(SQLiteDatabase db) {
        createTableSaleBill(db);
        createTableSaleFlow(db);
        createTablePayFlow(db);
        dbCheck(db);
    }

    /**
     * Reports whether the CREATE text stored in sqlite_master for tableName contains columnName
     * anywhere, using LIKE with wildcards on both sides. This is a substring test on the SQL text,
     * so asking for memo on a table with a column named memoText would also return true, and
     * SQLite LIKE ignores ASCII case. Any exception is printed and yields false.
     */
    private static boolean checkColumnExists(SQLiteDatabase db, String tableName,
                                             String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName, "%" + columnName + "%"});

            // True only when at least one sqlite_master row matched both the name and the pattern.
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    private void createTableSaleBill(SQLiteDatabase db) {
        // The primary key (tenantId, billNo) lets the same bill number appear once per tenant. A
        // second plain insert with the same pair violates the key and fails.
        db.execSQL("create table if not exists t_rm_sale_bill(" +
                "                 [hexId] [varchar](64), " +
                "                  [billNo] [varchar](64), " +
                "                  [clientCode] [varchar](64), " +
                "                 [saleWay] integer, " +
                "                 [saleMoney] [decimal](16,4), " +
                "                  [memberId] [integer], " +
                "                  [saleManId] [integer], " +
                "                  [hexMemberId] [varchar](64), " +
                "                  [memberCode] [varchar](64), " +
                "                  [remainScore] [decimal](16,4), " +
                "                  [savingRemainAmt] [decimal](16,4), " +
                "                  [sourceBillId] [integer], " +
                "                  [sourceHexId] [varchar](64), " +
                "                  [sourceBillNo] [varchar](64), " +
                "                  [operatorCode] [varchar](64), " +
                "                  [operDate] [varchar](64), " +
                "                  [memo] [varchar](128), " +
                "                  [status] [integer], " +
                "                  [saleManName] [varchar](128), " +
                "                  [memberName] [varchar](128), " +
                "                  [wsdCouponInfo] [varchar](1024), " +
                "                  [tenantId] [integer] default(0), " +
                "                  [lsStatus] [integer] default(0), " +
                "                  [invoicingState] [integer] default(0), " +
                "                  primary key(tenantId, billNo) " +
                "                 )");
    }

    private void createTableSaleFlow(SQLiteDatabase db) {
        // Item rows are keyed by (billNo, rowNo, itemId) and carry no tenantId, so bills with
        // equal numbers in different tenants share one key space here.
        db.execSQL("create table if not exists t_rm_saleflow(" +
                "                 [billNo] [varchar](64), " +
                "                  [ID] [integer], " +
                "                  [hexId] [varchar](64),	" +
                "                 [rowNo] [integer],	" +
                "                 [itemId] [integer], " +
                "                  [hexItemId] [varchar](64), " +
                "                  [originalPrice] [decimal](16,4), " +
                "                  [price] [decimal](16,4), " +
                "                  [qty] [decimal](16,4), " +
                "                  [amount] [decimal](16,4), " +
                "                  [discountType] [integer], " +
                "                  [salesmanId] [integer],	" +
                "                 [salesmanAmt] [decimal](16,4), " +
                "                  [returnQty] [decimal](16,4), " +
                "                  [categoryId] [integer], " +
                "                  [discount] [integer], " +
                "                  [itemCode] [varchar](64), " +
                "                  [itemName] [varchar](128), " +
                "                  [discountAble] [integer], " +
                "                  [minPrice] [decimal](16,4), " +
                "                  [plan_no] varchar(64), " +
                "                  [freshBit] integer, " +
                "                  [freshAmount] [decimal](16,4), " +
                "                  [isJuicing] [integer], " +
                "                  [saleTax] decimal(16, 4), " +
                "                  [unitName] [varchar](16), " +
                "                  primary key(billNo, rowNo, itemId) " +
                "                 )");
    }

    private void createTablePayFlow(SQLiteDatabase db) {
        // Payment rows are keyed by (billNo, rowNo), one row per payment line of a bill. tenantId
        // becomes 0 when an insert omits it.
        db.execSQL("create table if not exists t_rm_payflow(" +
                "                 [tenantId] [integer] default(0), " +
                "                  [billNo] [varchar](64), " +
                "                 [rowNo] [integer], " +
                "                 [payFlag] [integer], " +
                "                [payAmt] [decimal](16,4), " +
                "                [payScore] [integer], " +
                "                  [payCardNo] [varchar](64), " +
                "                  [payOrderNo] [varchar](64), " +
                "                  [memo] [varchar](128), " +
                "                  [paymentId] [integer], " +
                "                  [currencyId] [integer], " +
                "                  [currencyRate] [decimal](16,4), " +
                "                  [paymentCode] [varchar](32), " +
                "                [paymentName] [varchar](64), " +
                "                  [currencyCode] [varchar](32), " +
                "                  [currencyName] [varchar](64), " +
                "                  [operDate] [varchar](64), " +
                "                  [operatorCode] [varchar](64), " +
                "                  [userInfo] [varchar](256), " +
                "                  primary key(billNo, rowNo) " +
                "                 )");
    }
}
