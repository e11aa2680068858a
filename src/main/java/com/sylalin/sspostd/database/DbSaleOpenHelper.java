package com.sylalin.sspostd.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Declares no fields of its own, so every call works only on the SQLiteDatabase handed in by
 * SQLiteOpenHelper.
 */
public class DbSaleOpenHelper extends SQLiteOpenHelper {

    /**
     * @param context
     * @param name
     * @param version
     */
    DbSaleOpenHelper(Context context, String name, int version) {
        // A null factory makes the database use its default cursor type. SQLiteOpenHelper compares
        // version with the number stored in the file to decide whether onCreate or onUpgrade runs
        // when the database is first opened for use.
        super(context, name, null, version);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database
     * .sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper calls this inside a transaction when the file has no schema yet. The
        // create statements already hold every column, so the dbCheck pass at the end of
        // createTable finds no missing marker and runs no alter.
        this.createTable(database);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database
     * .sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The old and new version numbers are not used. An upgrade creates any missing tables,
        // then adds the missing columns that dbCheck looks for.
        this.createTable(database);
    }

    /**
     * For each group it lists one table's column names, then adds columns wherever a marker column
     * is absent. One marker can guard columns on several tables, so the suspend and backups copies
     * are judged by the main table's columns alone. SQLite throws when asked to add a column that
     * already exists, and SQLiteOpenHelper runs onUpgrade in a transaction, so a single failing
     * alter rolls back every change made in that upgrade and the stored version is left unchanged.
     */
    private void dbCheck(SQLiteDatabase database) {
        {// saleflow
            // ArrayList.contains compares with equals, so it is case-sensitive, and each marker
            // below must be spelled exactly as in the create statements.
            ArrayList<String> lstCOlumns = new ArrayList<String>();
            // table_info returns one row per column and no rows for a table that does not exist.
            // An empty list would make every alter below run, which createTable prevents by
            // creating the tables first.
            Cursor cursorColumns = database.rawQuery("pragma table_info(t_rm_saleflow)", null);
            while (cursorColumns.moveToNext()) { // 遍历所有列，添加到集合中
                lstCOlumns.add(cursorColumns.getString(cursorColumns.getColumnIndex("name")));
            }
            // The cursor is closed as soon as its names are copied; all later checks in this block
            // read only the list.
            cursorColumns.close();
            // plan_no is the last of nine columns added together, so its absence is taken to mean
            // all nine are absent from t_rm_saleflow and from its suspend and backups copies. If
            // only some of the nine existed on any of the three tables, the first duplicate alter
            // would throw and stop the upgrade.
            if (!lstCOlumns.contains("plan_no")) {
                database.execSQL("alter table t_rm_saleflow add column allowMemberDiscount integer");
                database.execSQL("alter table t_rm_saleflow add column allowPromotion integer");
                database.execSQL("alter table t_rm_saleflow add column allowGive integer");
                database.execSQL("alter table t_rm_saleflow add column allowChangePrice integer");
                database.execSQL("alter table t_rm_saleflow add column clsNo varchar(16)");
                database.execSQL("alter table t_rm_saleflow add column brandNo varchar(16)");
                // Bracketed [decimal](16,4) is a quoted type name. SQLite gives it NUMERIC
                // affinity and enforces neither the precision nor the scale.
                database.execSQL("alter table t_rm_saleflow add column freshPrice [decimal](16,4)");
                database.execSQL("alter table t_rm_saleflow add column freshBit integer");
                database.execSQL("alter table t_rm_saleflow add column plan_no varchar(64)");

                // The same nine columns, in the same order, are added to the suspend copy, so its
                // column set keeps matching its create statement.
                database.execSQL("alter table t_rm_saleflow_suspend add column allowMemberDiscount integer");
                database.execSQL("alter table t_rm_saleflow_suspend add column allowPromotion integer");
                database.execSQL("alter table t_rm_saleflow_suspend add column allowGive integer");
                database.execSQL("alter table t_rm_saleflow_suspend add column allowChangePrice integer");
                database.execSQL("alter table t_rm_saleflow_suspend add column clsNo varchar(16)");
                database.execSQL("alter table t_rm_saleflow_suspend add column brandNo varchar(16)");
                database
                        .execSQL("alter table t_rm_saleflow_suspend add column freshPrice [decimal](16,4)");
                database.execSQL("alter table t_rm_saleflow_suspend add column freshBit integer");
                database
                        .execSQL("alter table t_rm_saleflow_suspend add column plan_no varchar(64)");

                // The backups copy receives the same nine columns, so all three saleflow tables
                // stay in step under the one plan_no check.
                database
                        .execSQL("alter table t_rm_saleflow_backups add column allowMemberDiscount integer");
                database.execSQL("alter table t_rm_saleflow_backups add column allowPromotion integer");
                database.execSQL("alter table t_rm_saleflow_backups add column allowGive integer");
                database.execSQL("alter table t_rm_saleflow_backups add column allowChangePrice integer");
                database.execSQL("alter table t_rm_saleflow_backups add column clsNo varchar(16)");
                database.execSQL("alter table t_rm_saleflow_backups add column brandNo varchar(16)");
                database
                        .execSQL("alter table t_rm_saleflow_backups add column freshPrice [decimal](16,4)");
                database.execSQL("alter table t_rm_saleflow_backups add column freshBit integer");
                database
                        .execSQL("alter table t_rm_saleflow_backups add column plan_no varchar(64)");

            }

            // Each later marker guards one column on all three saleflow tables. Every check reads
            // the list taken once above, so a database missing several markers gets all of them in
            // one pass. For example, a table that has plan_no but lacks freshAmount, isJuicing,
            // saleTax and unitName skips the first block and runs the next four, twelve alters in
            // all.
            if (!lstCOlumns.contains("freshAmount")) {
                database.execSQL("alter table t_rm_saleflow add column freshAmount [decimal](16,4)");
                database
                        .execSQL("alter table t_rm_saleflow_suspend add column freshAmount [decimal](16,4)");
                database
                        .execSQL("alter table t_rm_saleflow_backups add column freshAmount [decimal](16,4)");
            }

            // isJuicing is added as a plain integer with no default, so rows that already exist
            // read it as null.
            if (!lstCOlumns.contains("isJuicing")) {
                database.execSQL("alter table t_rm_saleflow add column isJuicing integer");
                database.execSQL("alter table t_rm_saleflow_suspend add column isJuicing integer");
                database.execSQL("alter table t_rm_saleflow_backups add column isJuicing integer");
            }

            // saleTax uses the bracketed decimal spelling here, while the create statement writes
            // decimal(16, 4); both give NUMERIC affinity.
            if (!lstCOlumns.contains("saleTax")) {
                database.execSQL("alter table t_rm_saleflow add column saleTax [decimal](16,4)");
                database
                        .execSQL("alter table t_rm_saleflow_suspend add column saleTax [decimal](16,4)");
                database
                        .execSQL("alter table t_rm_saleflow_backups add column saleTax [decimal](16,4)");
            }

            // unitName is the last saleflow marker. As with the others, its presence is checked on
            // t_rm_saleflow only.
            if (!lstCOlumns.contains("unitName")) {
                database.execSQL("alter table t_rm_saleflow add column unitName varchar(16)");
                database.execSQL("alter table t_rm_saleflow_suspend add column unitName varchar(16)");
                database.execSQL("alter table t_rm_saleflow_backups add column unitName varchar(16)");
            }
        }

        {// member_info

            // A fresh list is built for t_rm_member_info, so no check in this block is judged
            // against another table's columns.
            ArrayList<String> lstCOlumns = new ArrayList<String>();
            Cursor cursorColumns = database.rawQuery("pragma table_info(t_rm_member_info)", null);
            while (cursorColumns.moveToNext()) { // 遍历所有列，添加到集合中
                lstCOlumns.add(cursorColumns.getString(cursorColumns.getColumnIndex("name")));
            }
            cursorColumns.close();

            // isPaidByScore guards three score-payment columns at once, with the same all-or-none
            // assumption as the plan_no block.
            if (!lstCOlumns.contains("isPaidByScore")) {
                database.execSQL("alter table t_rm_member_info add column isPaidByScore integer");
                database
                        .execSQL("alter table t_rm_member_info add column exchangeScoreForPaying decimal(16, 4)");
                database
                        .execSQL("alter table t_rm_member_info add column exchangeScoreWorthAmount decimal(16, 4)");
            }

            // changePurse has its own marker, so a table that already has the three score columns
            // still gets it.
            if (!lstCOlumns.contains("changePurse")) {
                database.execSQL("alter table t_rm_member_info add column changePurse decimal(16, 4)");
            }

        }

        {// sale_bill

            ArrayList<String> lstCOlumns = new ArrayList<String>();
            // The columns of t_rm_sale_bill decide every alter in this block, including the alters
            // on t_rm_sale_bill_suspend.
            Cursor cursorColumns = database.rawQuery("pragma table_info(t_rm_sale_bill)", null);
            while (cursorColumns.moveToNext()) { // 遍历所有列，添加到集合中
                lstCOlumns.add(cursorColumns.getString(cursorColumns.getColumnIndex("name")));
            }
            cursorColumns.close();

            // The marker is read from t_rm_sale_bill, but the column is added to both bill tables,
            // so the two must gain it together.
            if (!lstCOlumns.contains("memberName")) {
                database.execSQL("alter table t_rm_sale_bill add column memberName varchar(128)");
                database.execSQL("alter table t_rm_sale_bill_suspend add column memberName varchar(128)");
            }

            if (!lstCOlumns.contains("wsdCouponInfo")) {
                // varchar(1024) still has TEXT affinity; SQLite does not cut off or reject longer
                // values.
                database.execSQL("alter table t_rm_sale_bill add column wsdCouponInfo varchar(1024)");
                database.execSQL("alter table t_rm_sale_bill_suspend add column wsdCouponInfo varchar(1024)");
            }
            if (!lstCOlumns.contains("tenantId")) {
                // A constant default lets SQLite add the column to a table that already has rows,
                // and those rows then read tenantId as 0 instead of null.
                database.execSQL("alter table t_rm_sale_bill add column tenantId integer default(0)");
                database.execSQL("alter table t_rm_sale_bill_suspend add column tenantId integer default(0)");
            }

            // For lsStatus and for invoicingState only t_rm_sale_bill is altered. The suspend
            // table holds these two columns when its current create statement built it.
            if (!lstCOlumns.contains("lsStatus")) {
                database.execSQL("alter table t_rm_sale_bill add column [lsStatus] [integer] default(0)");
            }

            if (!lstCOlumns.contains("invoicingState")) {
                database.execSQL("alter table t_rm_sale_bill add column [invoicingState] [integer] default(0)");
            }
        }

        {// payflow
            ArrayList<String> lstCOlumns = new ArrayList<String>();
            // The payment table's columns are read once here for the four checks in this block.
            Cursor cursorColumns = database.rawQuery("pragma table_info(t_rm_payflow)", null);
            while (cursorColumns.moveToNext()) { // 遍历所有列，添加到集合中
                lstCOlumns.add(cursorColumns.getString(cursorColumns.getColumnIndex("name")));
            }
            cursorColumns.close();
            // Each payflow column has its own marker, so any subset of the four can be missing and
            // only the missing ones are added.
            if (!lstCOlumns.contains("operDate")) {
                database.execSQL("alter table t_rm_payflow add column operDate varchar(64)");
            }
            if (!lstCOlumns.contains("operatorCode")) {
                // default('') makes payment rows that already exist read operatorCode as an empty
                // string.
                database.execSQL("alter table t_rm_payflow add column operatorCode varchar(64) default('')");
            }
            if (!lstCOlumns.contains("payMemberId")) {
                // payMemberId has no default, so payment rows that already exist read it as null.
                database.execSQL("alter table t_rm_payflow add column payMemberId integer");
            }
            if (!lstCOlumns.contains("tenantId")) {
                database.execSQL("alter table t_rm_payflow add column tenantId integer default(0)");
            }
        }

        {// payflow
            // t_rm_payflow's columns are read into a new list, which reflects any columns the
            // block above has just added.
            ArrayList<String> lstCOlumns = new ArrayList<String>();
            Cursor cursorColumns = database.rawQuery("pragma table_info(t_rm_payflow)", null);
            while (cursorColumns.moveToNext()) { // 遍历所有列，添加到集合中
                lstCOlumns.add(cursorColumns.getString(cursorColumns.getColumnIndex("name")));
            }
            cursorColumns.close();
            // userInfo is added with an empty-string default, so older payment rows read '' for
            // it.
            if (!lstCOlumns.contains("userInfo")) {
                database.execSQL("alter table t_rm_payflow add column userInfo varchar(256) default('')");
            }
        }

        {// member_info

            // t_rm_member_info's columns are read again into a new list for the categoryGsonStr
            // check.
            ArrayList<String> lstCOlumns = new ArrayList<String>();
            Cursor cursorColumns = database.rawQuery("pragma table_info(t_rm_member_info)", null);
            while (cursorColumns.moveToNext()) { // 遍历所有列，添加到集合中
                lstCOlumns.add(cursorColumns.getString(cursorColumns.getColumnIndex("name")));
            }
            cursorColumns.close();

            // categoryGsonStr is added as text with an empty-string default, so member rows that
            // already exist read ''.
            if (!lstCOlumns.contains("categoryGsonStr")) {
                database.execSQL("alter table t_rm_member_info add column categoryGsonStr text default('')");
            }

        }
    }

    void createTable(SQLiteDatabase db) {
        this.createTableSaleBill(db);
        this.createTableSaleFlow(db);
        this.createTablePayFlow(db);
        this.createTableMemberInfo(db);
        this.createTableStocktakingDetail(db);
        this.createTableLossReport(db);
        this.createTableDateClear(db);
        this.dbCheck(db);
    }

    /**
     * 检测字段是否存在
     *
     * @param database
     * @param tableName
     * @param fieldName
     * @return
     */
    private static boolean checkColumnExists(SQLiteDatabase database, String tableName,
                                             String fieldName) {
        // The result stays false unless the query returns at least one row. An exception from the
        // query is printed and also leaves the result false.
        boolean result = false;
        Cursor cursor = null;
        try {
            // The query matches the sql text that sqlite_master stores for the entry with this
            // name. The % wildcards make it a substring test, and SQLite's LIKE ignores ASCII
            // case. For example, fieldName qty is reported present in t_rm_saleflow because its
            // text holds [qty], and it would also match text that held only returnQty. The stored
            // text is rewritten on each alter table add column, so added columns are matched too.
            cursor = database.rawQuery(
                    "select * from sqlite_master where name = ? and sql like ?", new String[]{
                            tableName, "%" + fieldName + "%"});
            // moveToFirst returns false on an empty result, which means no entry of that name has
            // the text in its sql.
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on both the normal path and the exception path. The cursor is still null
            // if rawQuery itself threw.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 创建销售单据表 <br>
     *
     * @param db <br>
     */
    private void createTableSaleBill(SQLiteDatabase db) {

        {

            // Bracketed names are quoted identifiers, and [varchar](n) gives TEXT affinity without
            // enforcing n. The key (tenantId, billNo) accepts the same billNo under different
            // tenantId values and rejects a second row for the same pair. tenantId becomes 0 when
            // an insert leaves it out.
            String sqlCreate = "create table if not exists t_rm_sale_bill("
                    + "                 [hexId] [varchar](64),"
                    + "                  [billNo] [varchar](64),"
                    + "                  [clientCode] [varchar](64),"
                    + "                 [saleWay] integer,"
                    + "                 [saleMoney] [decimal](16,4),"
                    + "                  [memberId] [integer],"
                    + "                  [saleManId] [integer],"
                    + "                  [hexMemberId] [varchar](64),"
                    + "                  [memberCode] [varchar](64),"
                    + "                  [remainScore] [decimal](16,4),"
                    + "                  [savingRemainAmt] [decimal](16,4),"
                    + "                  [sourceBillId] [integer],"
                    + "                  [sourceHexId] [varchar](64),"
                    + "                  [sourceBillNo] [varchar](64),"
                    + "                  [operatorCode] [varchar](64),"
                    + "                  [operDate] [varchar](64),"
                    + "                  [memo] [varchar](128),"
                    + "                  [status] [integer]," + "                  [saleManName] [varchar](128),"
                    + "                  [wechatMallSheetNo] [varchar](128),"
                    + "                  [memberName] [varchar](128),"
                    + "                  [wsdCouponInfo] [varchar](1024),"
                    + "                  [tenantId] [integer] default(0),"
                    + "                  [lsStatus] [integer] default(0),"
                    + "                  [invoicingState] [integer] default(0),"
                    + "                  primary key(tenantId, billNo)" + "                 )";

            // if not exists turns this into a no-op whenever the table is already present, even if
            // its columns differ from this statement. dbCheck adds the missing columns afterwards.
            db.execSQL(sqlCreate);
        }

        {
            // The suspend table repeats t_rm_sale_bill column for column, key included, so any
            // change must be made to both statements and to the matching alters in dbCheck.
            String sqlCreate = "create table if not exists t_rm_sale_bill_suspend("
                    + "                 [hexId] [varchar](64),"
                    + "                  [billNo] [varchar](64),"
                    + "                  [clientCode] [varchar](64),"
                    + "                 [saleWay] integer,"
                    + "                 [saleMoney] [decimal](16,4),"
                    + "                  [memberId] [integer],"
                    + "                  [saleManId] [integer],"
                    + "                  [hexMemberId] [varchar](64),"
                    + "                  [memberCode] [varchar](64),"
                    + "                  [remainScore] [decimal](16,4),"
                    + "                  [savingRemainAmt] [decimal](16,4),"
                    + "                  [sourceBillId] [integer],"
                    + "                  [sourceHexId] [varchar](64),"
                    + "                  [sourceBillNo] [varchar](64),"
                    + "                  [operatorCode] [varchar](64),"
                    + "                  [operDate] [varchar](64),"
                    + "                  [memo] [varchar](128),"
                    + "                  [status] [integer]," + "                  [saleManName] [varchar](128),"
                    + "                  [wechatMallSheetNo] [varchar](128),"
                    + "                  [memberName] [varchar](128),"
                    + "                  [wsdCouponInfo] [varchar](1024),"
                    + "                  [tenantId] [integer] default(0),"
                    + "                  [lsStatus] [integer] default(0),"
                    + "                  [invoicingState] [integer] default(0),"
                    + "                  primary key(tenantId, billNo)" + "                 )";

            db.execSQL(sqlCreate);
        }
    }

    /**
     * 创建销售单据明细表 <br>
     *
     * @param db <br>
     */
    private void createTableSaleFlow(SQLiteDatabase db) {
        {

            // Line rows are keyed by (billNo, rowNo, itemId), so a bill can hold many rows and the
            // same item can appear on different rows. Inserting the same triple twice raises a
            // constraint error. The columns from allowMemberDiscount through unitName are the ones
            // dbCheck adds to older tables, and their types must agree with the alters there.
            String sqlCreate = "create table if not exists t_rm_saleflow("
                    + "                 [billNo] [varchar](64),"
                    + "                  [ID] [integer],"
                    + "                  [hexId] [varchar](64),	"
                    + "                 [rowNo] [integer],	"
                    + "                 [itemId] [integer],"
                    + "                  [hexItemId] [varchar](64),"
                    + "                  [originalPrice] [decimal](16,4),"
                    + "                  [price] [decimal](16,4),"
                    + "                  [qty] [decimal](16,4),"
                    + "                  [amount] [decimal](16,4),"
                    + "                  [discountType] [integer],"
                    + "                  [salesmanId] [integer],	"
                    + "                 [salesmanAmt] [decimal](16,4),"
                    + "                  [returnQty] [decimal](16,4),"
                    + "                  [categoryId] [integer],"
                    + "                  [discount] [integer],"
                    + "                  [itemCode] [varchar](64),"
                    + "                  [itemName] [varchar](128),"
                    + "                  [discountAble] [integer],"
                    + "                  [minPrice] [decimal](16,4),"
                    + "                  [memberTimesCardId] [varchar](64),"
                    + "                 [allowMemberDiscount] [integer],"
                    + "                  [allowPromotion] [integer],"
                    + "                  [allowGive] [integer],"
                    + "                  [allowChangePrice] [integer],"
                    + "                  [clsNo] [varchar](16),"
                    + "                  [brandNo] [varchar](16),"
                    + "                  [freshPrice] decimal(16, 4),"
                    + "                  [freshBit] integer,"
                    + "                  [plan_no] varchar(64),"
                    + "                  [freshAmount] [decimal](16,4),"
                    + "                  [isJuicing] [integer],"
                    + "                  [saleTax] decimal(16, 4),"
                    + "                  [unitName] [varchar](16),"
                    + "                  primary key(billNo, rowNo, itemId)" + "                 )";

            // If t_rm_saleflow already exists this does nothing, and its missing columns come only
            // from dbCheck.
            db.execSQL(sqlCreate);

        }

        {

            // The suspend copy has the same columns and key as t_rm_saleflow, which is the shape
            // the shared plan_no and later checks assume.
            String sqlCreate = "create table if not exists t_rm_saleflow_suspend("
                    + "                 [billNo] [varchar](64),"
                    + "                  [ID] [integer],"
                    + "                  [hexId] [varchar](64),	"
                    + "                 [rowNo] [integer],	"
                    + "                 [itemId] [integer],"
                    + "                  [hexItemId] [varchar](64),"
                    + "                  [originalPrice] [decimal](16,4),"
                    + "                  [price] [decimal](16,4),"
                    + "                  [qty] [decimal](16,4),"
                    + "                  [amount] [decimal](16,4),"
                    + "                  [discountType] [integer],"
                    + "                  [salesmanId] [integer],	"
                    + "                 [salesmanAmt] [decimal](16,4),"
                    + "                  [returnQty] [decimal](16,4),"
                    + "                  [categoryId] [integer],"
                    + "                  [discount] [integer],"
                    + "                  [itemCode] [varchar](64),"
                    + "                  [itemName] [varchar](128),"
                    + "                  [discountAble] [integer],"
                    + "                  [minPrice] [decimal](16,4),"
                    + "                  [memberTimesCardId] [varchar](64),"
                    + "                 [allowMemberDiscount] [integer],"
                    + "                  [allowPromotion] [integer],"
                    + "                  [allowGive] [integer],"
                    + "                  [allowChangePrice] [integer],"
                    + "                  [clsNo] [varchar](16),"
                    + "                  [brandNo] [varchar](16),"
                    + "                  [freshPrice] decimal(16, 4),"
                    + "                  [freshBit] integer,"
                    + "                  [plan_no] varchar(64),"
                    + "                  [freshAmount] [decimal](16,4),"
                    + "                  [isJuicing] [integer],"
                    + "                  [saleTax] decimal(16, 4),"
                    + "                  [unitName] [varchar](16),"
                    + "                  primary key(billNo, rowNo, itemId)" + "                 )";

            // When this runs on an existing database it leaves the suspend table's rows and
            // columns as they are.
            db.execSQL(sqlCreate);

        }

        {

            // The backups copy repeats the same column list and key, so the three saleflow
            // statements must change together.
            String sqlCreate = "create table if not exists t_rm_saleflow_backups("
                    + "                 [billNo] [varchar](64),"
                    + "                  [ID] [integer],"
                    + "                  [hexId] [varchar](64),	"
                    + "                 [rowNo] [integer],	"
                    + "                 [itemId] [integer],"
                    + "                  [hexItemId] [varchar](64),"
                    + "                  [originalPrice] [decimal](16,4),"
                    + "                  [price] [decimal](16,4),"
                    + "                  [qty] [decimal](16,4),"
                    + "                  [amount] [decimal](16,4),"
                    + "                  [discountType] [integer],"
                    + "                  [salesmanId] [integer],	"
                    + "                 [salesmanAmt] [decimal](16,4),"
                    + "                  [returnQty] [decimal](16,4),"
                    + "                  [categoryId] [integer],"
                    + "                  [discount] [integer],"
                    + "                  [itemCode] [varchar](64),"
                    + "                  [itemName] [varchar](128),"
                    + "                  [discountAble] [integer],"
                    + "                  [minPrice] [decimal](16,4),"
                    + "                  [memberTimesCardId] [varchar](64),"
                    + "                 [allowMemberDiscount] [integer],"
                    + "                  [allowPromotion] [integer],"
                    + "                  [allowGive] [integer],"
                    + "                  [allowChangePrice] [integer],"
                    + "                  [clsNo] [varchar](16),"
                    + "                  [brandNo] [varchar](16),"
                    + "                  [freshPrice] decimal(16, 4),"
                    + "                  [freshBit] integer,"
                    + "                  [plan_no] varchar(64),"
                    + "                  [freshAmount] [decimal](16,4),"
                    + "                  [isJuicing] [integer],"
                    + "                  [saleTax] decimal(16, 4),"
                    + "                  [unitName] [varchar](16),"
                    + "                  primary key(billNo, rowNo, itemId)" + "                 )";

            // This is the last saleflow create. dbCheck reads only t_rm_saleflow's columns to
            // decide the alters for all three tables.
            db.execSQL(sqlCreate);
        }

    }

    /**
     * 创建付款明细表 <br>
     *
     * @param db <br>
     */
    private void createTablePayFlow(SQLiteDatabase db) {


        // The key is (billNo, rowNo). tenantId is a column but not part of the key, so two rows
        // with the same billNo and rowNo conflict whatever their tenantId.
        String sqlCreate = "create table if not exists t_rm_payflow("
                + "                 [tenantId] [integer] default(0),"
                + "                  [billNo] [varchar](64),"
                + "                  [rowNo] [integer],"
                + "                  [payFlag] [integer],"
                + "                 [payAmt] [decimal](16,4),"
                + "                 [payScore] [integer],"
                + "                  [payCardNo] [varchar](64),"
                + "                  [payOrderNo] [varchar](64),"
                + "                  [memo] [varchar](128),"
                + "                  [paymentId] [integer],"
                + "                  [currencyId] [integer],"
                + "                  [currencyRate] [decimal](16,4),"
                + "                  [paymentCode] [varchar](32),"
                + "                 [paymentName] [varchar](64),"
                + "                  [currencyCode] [varchar](32),"
                + "                  [currencyName] [varchar](64),"
                + "                  [operDate] [varchar](64),"
                + "                  [operatorCode] [varchar](64),"
                + "                  [payMemberId] [integer],"
                + "                  [userInfo] [varchar](256),"
                + "                  primary key(billNo, rowNo)" + "                 )";

        // With the table already present this changes nothing. operDate, operatorCode,
        // payMemberId, tenantId and userInfo reach older tables through dbCheck instead.
        db.execSQL(sqlCreate);

    }

    /**
     * 创建会员基本信息表 <br>
     *
     * @param db <br>
     */
    private void createTableMemberInfo(SQLiteDatabase db) {

        // No primary key is declared, so SQLite keys rows by its hidden rowid and accepts repeated
        // ID, code or cardNo values. savingRemainAmt and status are declared varchar, which gives
        // them TEXT affinity, while remainScore and accountScore are decimal.
        String sqlCreate = "create table if not exists t_rm_member_info("
                + "                 [ID] [integer],"
                + "                  [code] [varchar](64),"
                + "                 [cardNo] [varchar](64),"
                + "                 [name] [varchar](64),"
                + "                  [pinYin9Code] [varchar](64),"
                + "                 [firstPinYin9Code] [varchar](64),"
                + "                 [memberCategoryId] integer,"
                + "                 [sex] [varchar](8),"
                + "                 [birthday] [varchar](64),"
                + "                 [phone] [varchar](64),"
                + "                 [email] [varchar](64),"
                + "                 [accountScore] decimal(16, 4),"
                + "                 [remainScore] decimal(16, 4),"
                + "                 [savingRemainAmt] [varchar](64),"
                + "                 [status] [varchar](16),"
                + "                 [hasPassword] integer,"
                + "                 [isWriteCard] [varchar](8),"
                + "                 [customProperty1] [varchar](64),"
                + "                 [customProperty2] [varchar](64),"
                + "                 [customProperty3] [varchar](64),"
                + "                 [customProperty4] [varchar](64),"
                + "                 [customProperty5] [varchar](64),"
                + "                 [customProperty6] [varchar](64),"
                + "                 [billNo] [varchar](32),"
                + "                 [categoryCode] [varchar](32),"
                + "                 [isPaidByScore] [integer],"
                + "                  [exchangeScoreForPaying] decimal(16, 4),"
                + "                  [exchangeScoreWorthAmount] decimal(16, 4),"
                + "                  [changePurse] decimal(16, 4),"
                + "                  [categoryGsonStr] text" + "                  )";

        // An existing t_rm_member_info is left unchanged here. The score, changePurse and
        // categoryGsonStr columns are added by dbCheck when missing.
        db.execSQL(sqlCreate);

    }

    /**
     * 盘点子表
     *
     * @param db
     */
    private void createTableStocktakingDetail(SQLiteDatabase db) {

        // Keyed by (sheetNo, itemCode), so one sheet holds each item code once. sheetNo defaults
        // to an empty string, so rows inserted without it all belong to sheet '' and conflict when
        // an item code repeats.
        String sqlCreate = "create table if not exists t_rm_stocktaking_detail("
                + "                 [rowNo] integer,"
                + "                  [sheetNo] [varchar](64) default(''),"
                + "                  [originSheetNo] [varchar](64),"
                + "                  [ID] [integer],"
                + "                  [itemId] [integer],"
                + "                  [unitId] [integer],"
                + "                  [itemCode] [varchar](64),"
                + "                  [itemName] [varchar](64),"
                + "                  [specification] [varchar](64),"
                + "                  [unitName] [varchar](64),"
                + "                  [packFactor] decimal(16, 4),"
                + "                  [stockQty] decimal(16, 4),"
                + "                  [largeQty] decimal(16, 4),"
                + "                  [checkQty] decimal(16, 4),"
                + "                  [costPrice] decimal(16, 4),"
                + "                  [salePrice] decimal(16, 4),"
                + "                  [diffQty] decimal(16, 4),"
                + "                  [diffAmtCost] decimal(16, 4),"
                + "                  [diffAmtSale] decimal(16, 4),"
                + "                  [memo] [varchar](64),"
                + "                  [isStock] [varchar](64),"
                + "                  primary key(sheetNo, itemCode)"
                + "                 )";

        // dbCheck has no checks for this table, so its columns only change through this create
        // statement on a database that lacks the table.
        db.execSQL(sqlCreate);

    }

    /**
     * 报损子表
     *
     * @param db
     */
    private void createTableLossReport(SQLiteDatabase db) {

        // Same columns and key as t_rm_stocktaking_detail, but as a separate table, so stocktaking
        // and loss rows with equal sheetNo and itemCode never collide.
        String sqlCreate = "create table if not exists t_rm_loss_detail("
                + "                 [rowNo] integer,"
                + "                  [sheetNo] [varchar](64) default(''),"
                + "                  [originSheetNo] [varchar](64),"
                + "                  [ID] [integer],"
                + "                  [itemId] [integer],"
                + "                  [unitId] [integer],"
                + "                  [itemCode] [varchar](64),"
                + "                  [itemName] [varchar](64),"
                + "                  [specification] [varchar](64),"
                + "                  [unitName] [varchar](64),"
                + "                  [packFactor] decimal(16, 4),"
                + "                  [stockQty] decimal(16, 4),"
                + "                  [largeQty] decimal(16, 4),"
                + "                  [checkQty] decimal(16, 4),"
                + "                  [costPrice] decimal(16, 4),"
                + "                  [salePrice] decimal(16, 4),"
                + "                  [diffQty] decimal(16, 4),"
                + "                  [diffAmtCost] decimal(16, 4),"
                + "                  [diffAmtSale] decimal(16, 4),"
                + "                  [memo] [varchar](64),"
                + "                  [isStock] [varchar](64),"
                + "                  primary key(sheetNo, itemCode)"
                + "                 )";

        // As with the stocktaking table, dbCheck adds no columns to t_rm_loss_detail later.
        db.execSQL(sqlCreate);

    }

    /**
     * 商品清场
     *
     * @param db
     */
    private void createTableDateClear(SQLiteDatabase db) {

        // rowNo integer primary key makes rowNo the rowid alias, and SQLite assigns it when an
        // insert omits it. autoincrement records the highest value used in sqlite_sequence, so
        // numbers are not reused after deletes. No other key is declared, so the same itemId may
        // appear in many rows.
        String sqlCreate = "create table if not exists t_rm_date_clear("
                + "                 [rowNo] integer primary key autoincrement,"
                + "                  [itemId] [integer],"
                + "                  [itemCode] [varchar](64),"
                + "                  [itemName] [varchar](64),"
                + "                  [packFactor] decimal(16, 4),"
                + "                  [stockQty] decimal(16, 4),"
                + "                  [largeQty] decimal(16, 4),"
                + "                  [qty] decimal(16, 4),"
                + "                  [salePrice] decimal(16, 4),"
                + "                  [memo] [varchar](64)"
                + "                 )";

        // Like the other creates this does nothing when the table exists, and dbCheck has no
        // checks for t_rm_date_clear.
        db.execSQL(sqlCreate);

    }
}
