package com.sylalin.sspostd.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclass of SQLiteOpenHelper that holds all table, column and index definitions, while the
 * caller supplies the file name and the schema version.
 */
public class DbBaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Package-private, so only code in this package can open the database through it. The null
     * cursor factory makes queries return the platform's default cursors. SQLiteOpenHelper
     * compares the version passed here with the version stored in the file when the database is
     * first opened, and from that decides whether to call onCreate or onUpgrade.
     */
    DbBaseOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Runs only on a file with no schema yet. Because the create statements already list every
     * column, the dbCheck at the end of createTable finds nothing to alter and only creates the
     * indexes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //create table of db
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not consulted. Whatever the jump, the same additive pass
        // runs, and each step checks the current schema first, so an upgrade across several
        // versions needs no per-version branches.
        dbCheck(db);
    }

    private void dbCheck(SQLiteDatabase db) {
        // Indexes on the time card's member, item code and sale price columns. IF NOT EXISTS lets
        // these lines run on every pass without error once the indexes exist. They do need
        // t_rm_time_card itself to exist, which createTable ensures by creating the tables before
        // calling this method.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_t_rm_time_card_memberId on t_rm_time_card (memberId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_t_rm_time_card_ItemCode on t_rm_time_card (ItemCode)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_t_rm_time_card_salePrice on t_rm_time_card (salePrice)");
        //===========================
        //t_rm_login_info
        List<String> columnList = new ArrayList<>();
        String sql = "pragma table_info(t_rm_login_info)";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        // The cursor is closed before any alter runs, so it is not left open over the old column
        // list while the table changes.
        cursor.close();
        // Each login-info column is checked on its own. For example, a file that has validDate,
        // hasInPriceGrant and cloudValidDate but lacks agentName and agentPhone gets exactly two
        // alters, one for each of the last two.
        if (!columnList.contains("validDate"))
            db.execSQL("alter table t_rm_login_info add column validDate varchar(32)");
        if (!columnList.contains("hasInPriceGrant"))
            db.execSQL("alter table t_rm_login_info add column hasInPriceGrant integer");
        if (!columnList.contains("cloudValidDate"))
            db.execSQL("alter table t_rm_login_info add column cloudValidDate varchar(32)");
        if (!columnList.contains("agentName"))
            db.execSQL("alter table t_rm_login_info add column agentName varchar(32)");
        if (!columnList.contains("agentPhone"))
            db.execSQL("alter table t_rm_login_info add column agentPhone varchar(32)");
        //===========================
        //t_bd_item_info
        columnList.clear();
        cursor = db.rawQuery("pragma table_info(t_bd_item_info)", null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        cursor.close();
        // One column stands for a whole group. If allowMemberDiscount is missing, all ten item
        // columns below are added together. If it is present, the group is taken as present and
        // none of the other nine names is looked up.
        if (!columnList.contains("allowMemberDiscount")) {
            db.execSQL("alter table t_bd_item_info add column allowMemberDiscount integer");
            db.execSQL("alter table t_bd_item_info add column allowPromotion integer");
            db.execSQL("alter table t_bd_item_info add column allowDiscount integer");
            db.execSQL("alter table t_bd_item_info add column allowGive integer");
            db.execSQL("alter table t_bd_item_info add column allowChangePrice integer");
            db.execSQL("alter table t_bd_item_info add column isJuicing integer");
            db.execSQL("alter table t_bd_item_info add column isDailyClear integer");
            db.execSQL("alter table t_bd_item_info add column selfCode varchar(24)");
            db.execSQL("alter table t_bd_item_info add column categoryCode varchar(16)");
            db.execSQL("alter table t_bd_item_info add column brandCode varchar(16)");
        }
        // saleTax sits outside that group, so a file that already has the ten columns can still
        // gain it.
        if (!columnList.contains("saleTax"))
            db.execSQL("alter table t_bd_item_info add column saleTax decimal(16, 4)");

        //===========================
        //t_bd_promotion_item
        columnList.clear();
        cursor = db.rawQuery("pragma table_info(t_bd_promotion_item)", null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        cursor.close();
        // name is the marker for these six promotion columns, so they are added together or not at
        // all.
        if (!columnList.contains("name")) {
            db.execSQL("alter table t_bd_promotion_item add column name varchar(128)");
            db.execSQL("alter table t_bd_promotion_item add column masterId integer");
            db.execSQL("alter table t_bd_promotion_item add column brandId integer");
            db.execSQL("alter table t_bd_promotion_item add column categoryId integer");
            db.execSQL("alter table t_bd_promotion_item add column satisfyLimit decimal(16, 4)");
            db.execSQL("alter table t_bd_promotion_item add column welfareValue decimal(16, 4)");
        }

        //===========================
        //t_pub_plan_master
        columnList.clear();
        cursor = db.rawQuery("pragma table_info(t_pub_plan_master)", null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        cursor.close();
        // The two plan-master columns are checked independently, so a file with only
        // include_promotion_item gets only multime_discount_json added.
        if (!columnList.contains("include_promotion_item"))
            db.execSQL("alter table t_pub_plan_master add column include_promotion_item integer");
        if (!columnList.contains("multime_discount_json"))
            db.execSQL("alter table t_pub_plan_master add column multime_discount_json text");

        //===========================
        //t_bd_item_info
        columnList.clear();
        // t_bd_item_info is read a second time, so this list includes any columns the earlier
        // item-info section just added; only producer is looked up here.
        cursor = db.rawQuery("pragma table_info(t_bd_item_info)", null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        cursor.close();
        if (!columnList.contains("producer")) {
            // Bracketed name and type match the style of createTableItemInfo. SQLite gives
            // nvarchar TEXT affinity because the type name contains CHAR.
            db.execSQL("alter table t_bd_item_info add column [producer] [nvarchar](32)");
        }

        //===========================
        //t_bd_item_category
        columnList.clear();
        cursor = db.rawQuery("pragma table_info(t_bd_item_category)", null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        cursor.close();
        if (!columnList.contains("sortNo")) {
            db.execSQL("alter table t_bd_item_category add column [sortNo] integer");
        }
        // The index is made only once the column is there, so an older file gets both.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_t_bd_item_category on t_bd_item_category (sortNo)");

        //===========================
        //t_sys_system
        columnList.clear();
        cursor = db.rawQuery("pragma table_info(t_sys_system)", null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        cursor.close();
        if (!columnList.contains("type")) {
            // The default matches createTableSysParam. SQLite also applies a column default to
            // rows that already exist when a column is added, so settings rows stored before this
            // alter get the same value new rows would.
            db.execSQL("alter table t_sys_system add column [type] varchar(8) default('')");
        }

        //===========================
        //t_rm_client_info
        columnList.clear();
        cursor = db.rawQuery("pragma table_info(t_rm_client_info)", null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        cursor.close();
        if (!columnList.contains("posId")) {
            db.execSQL("alter table t_rm_client_info add column [posId] integer");
        }

        //===========================
        //t_rm_barcode_scale
        columnList.clear();
        cursor = db.rawQuery("pragma table_info(t_rm_barcode_scale)", null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        cursor.close();
        if (!columnList.contains("barcodeNum")) {
            // After this alter, scale rows that were already stored read barcodeNum as 1, because
            // SQLite fills an added column with its default. New rows also get 1 when no value is
            // given, which matches createTableBarcodeScale.
            db.execSQL("alter table t_rm_barcode_scale add column [barcodeNum] integer default 1 ");
        }

        //===========================
        //t_bd_payment
        columnList.clear();
        cursor = db.rawQuery("pragma table_info(t_bd_payment)", null);
        while (cursor.moveToNext()) {
            String col = cursor.getString(cursor.getColumnIndex("name"));
            columnList.add(col);
        }
        cursor.close();
        // sortNo and invoicingType are checked separately, so a payment table that already has
        // sortNo gets only invoicingType added.
        if (!columnList.contains("sortNo")) {
            db.execSQL("alter table t_bd_payment add column sortNo integer");
        }
        if (!columnList.contains("invoicingType")) {
            db.execSQL("alter table t_bd_payment add column invoicingType integer");
        }
    }

    //create table of db
    void createTable(SQLiteDatabase db) {
        // Tables are created first and dbCheck is called last. Its index statements name
        // t_rm_time_card and t_bd_item_category, so those tables must already exist when it runs.
        // The order among the create calls does not matter, because no statement declares a
        // foreign key.
        createTableSysParam(db);
        createTableLoginInfo(db);
        createTableClientInfo(db);
        createTableOperator(db);
        createTableItemCategory(db);
        createTableItemInfo(db);
        createTableItemMultcode(db);
        createTablePayment(db);
        createTableMemberCategory(db);
        createTablePromotion(db);
        createTableBranchInfo(db);
        createTableSaleMan(db);
        createTableTimeCard(db);
        createTableLabelFormat(db);
        createTableOperatorLog(db);
        createTablePubPlanMaster(db);
        createTablePubPlanDetail(db);
        createTablePluPlanSendExt(db);

        createTableItemBrand(db);
        createTableBarcodeScale(db);
        createTableETag(db);
        createTableBarcodeScaleCode(db);

        createTableProvince(db);
        createTableIndustry(db);

        createTablePrepackageLabelFormat(db);

        createTableTopSellers(db);
        dbCheck(db);
    }

    /**
     * Looks for a sqlite_master row whose name is the table and whose stored create statement
     * contains columnName anywhere, using the LIKE pattern %columnName%. Any match returns true.
     * SQLite's LIKE ignores ASCII case, so a spelling that differs only in case also matches. An
     * exception is printed and leaves the result false, and the finally block closes the cursor on
     * both paths.
     */
    private static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName)
    {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery( sql, new String[]{tableName, "%" + columnName + "%"} ) ;
            if (null != cursor && cursor.moveToFirst()){
                result = true ;
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }
        return result;
    }

    private void createTableSysParam(SQLiteDatabase db) {
        // Key-value settings table. key is bracketed because KEY is an SQLite keyword. As the
        // primary key it allows one row per key, so inserting a second row with an existing key
        // violates the constraint. SQLite does not enforce the lengths in varchar(n) here or
        // elsewhere; the type text only sets column affinity.
        String sql = "create table if not exists t_sys_system (" +
                " [key] varchar(64)" +
                ", value varchar(255)" +
                ", type varchar(8) default('')" +
                ", primary key([key])" +
                ")";
        db.execSQL(sql);
    }

    private void createTableETag(SQLiteDatabase db) {
        // Same key-value shape as t_sys_system but without the type column, and with its own
        // one-row-per-key primary key.
        String sql = "create table if not exists t_rm_etag (" +
                " [key] varchar(64)" +
                ", value varchar(255)" +
                ", primary key([key])" +
                ")";
        db.execSQL(sql);
    }

    private void createTableLoginInfo(SQLiteDatabase db) {
        // No primary key, so the table can hold any number of rows, and nothing limits it to a
        // single login. The two password columns are blob, so values are stored as the raw bytes
        // given. The last five columns are the ones dbCheck adds to older files.
        String sql = "create table if not exists t_rm_login_info (" +
                "                 " +
                " tenantCode varchar(16)" +
                " ,tenantName varchar(128)" +
                " ,branchType varchar(16)" +
                " ,branchCode varchar(64)" +
                " ,branchId integer" +
                " ,branchName varchar(128)" +
                " ,quickLoginUser varchar(64)" +
                " ,quickLoginPassword blob" +
                " ,ordinaryLoginStoreId varchar(64)" +
                " ,ordinaryLoginUser varchar(64)" +
                " ,ordinaryLoginPassword blob(128)" +
                " ,storeId varchar(64)" +
                " ,operatorCode varchar(64)" +
                " ,operatorName varchar(64)" +
                " ,recentLoginMode integer" +
                " ,isAdministrator integer" +
                " ,isCashier integer" +
                " ,posGrant integer" +
                " ,tenantId integer" +
                " ,roleGrant integer" +
                " ,validDate varchar(32)" +
                " ,hasInPriceGrant integer" +
                " ,cloudValidDate varchar(32)" +
                " ,agentName varchar(32)" +
                " ,agentPhone varchar(32)" +
                "                 " +
                ")";
        db.execSQL(sql);
    }

    private void createTableClientInfo(SQLiteDatabase db) {
        // No key, so several client rows can coexist. billMaxNo and posId are integers and the
        // other fields are text. posId is the column dbCheck adds when an older file lacks it.
        String sql = "create table if not exists t_rm_client_info(" +
                "                 " +
                " clientCode varchar(64)" +
                " ,billDate varchar(64)" +
                " ,time varchar(64)" +
                " ,billMaxNo integer" +
                " ,hasMemberSavingGrant varchar(64)" +
                " ,offTimeLimit varchar(64)" +
                " ,posId integer" +
                "                 " +
                ")";
        db.execSQL(sql);
    }

    private void createTableOperator(SQLiteDatabase db) {
        // ID is the primary key, so each operator appears once by ID. isCashier is text here while
        // t_rm_login_info stores isCashier as an integer, so readers of each table must use the
        // matching type.
        String sql = "create table if not exists t_rm_operator(" +
                "                 " +
                " ID integer" +
                " ,employeeId integer" +
                " ,tenantId integer" +
                " ,tenantCode varchar(64)" +
                " ,code varchar(64)" +
                " ,name varchar(64)" +
                " ,password varchar(64)" +
                " ,branchId integer" +
                " ,branchCode varchar(64)" +
                " ,branchName varchar(64)" +
                " ,branchType varchar(64)" +
                " ,status varchar(64)" +
                " ,isCashier varchar(64)" +
                " ,posGrant integer" +
                " ,discountLimit integer" +
                " ,discountAmount decimal(16, 4)" +
                " ,primary key(ID)" +
                "                " + " )";
        db.execSQL(sql);
    }

    private void createTableItemCategory(SQLiteDatabase db) {
        // sortNo is already in the create statement, so on a new file dbCheck only creates the
        // index over it.
        String sql = "create table if not exists t_bd_item_category(" +
                "                 " +
                " ID integer" +
                " ,code varchar(255)" +
                " ,name varchar(255)" +
                " ,parentId integer" +
                " ,sortNo integer" +
                " ,primary key(ID)" +
                "                " + " )";
        db.execSQL(sql);
    }

    private void createTableItemBrand(SQLiteDatabase db) {
        // Brands keyed by ID; code and name have no uniqueness constraint.
        String sql = "create table if not exists t_bd_brand(" +
                "                 " +
                " ID integer" +
                " ,code varchar(255)" +
                " ,name varchar(255)" +
                " ,primary key(ID)" +
                "                " + " )";
        db.execSQL(sql);
    }

    private void createTableItemInfo(SQLiteDatabase db) {
        // Bracketed names and types are accepted by SQLite, which derives affinity from the type
        // text. Types containing CHAR (varchar, nvarchar, char) get TEXT, integer gets INTEGER,
        // and decimal gets NUMERIC. Flags such as isDiscount, status and measureFlag are
        // one-character text, while the allow*, isJuicing and isDailyClear flags are integers, so
        // each must be read with its own type.
        String sql = "create table if not exists t_bd_item_info(" +
                "                 " +
                // ID
                " [ID] [integer]" +
                // tenantId
                " ,[tenantId] [integer]" +
                // 商品编号
                "\t" + " ,[itemCode] [varchar](24)" +
                //名称
                "\t" + " ,[itemName] [nvarchar](64)" +
                //简写
                " ,[shortName] [nvarchar](32)" +
                //英文简写
                " ,[mnemonic] [varchar](10)" +
                //规格型号
                "\t" + " ,[specification] [nvarchar](32)" +
                //单位Id
                " ,[unitId] [integer]" +
                //商品分类
                " ,[categoryId] [integer]" +
                //品牌
                " ,[brandId] [integer]" +
                //进价
                " ,[purcPrice] [decimal](16,4)" +
                //零售价
                " ,[salePrice] [decimal](16,4)" +
                //会员价
                " ,[vipPrice] [decimal](16,4)" +
                //批发价
                " ,[vipPrice2] [decimal](16,4)" +
                //特殊价
                " ,[vipPrice3] [decimal](16,4)" +
                //金额折扣
                " ,[vipPrice4] [decimal](16,4)" +
                //比例折扣
                " ,[vipPrice5] [decimal](16,4)" +
                //低售价
                " ,[minPrice] [decimal](16,4)" +
                //是否打折
                " ,[isDiscount] [char](1)" +
                //商品类型
                " ,[itemType] [char](1)" +
                //包装因子
                "\t" + " ,[packFactor] [decimal](16,4)" +
                //有效期天数
                " ,[validityDays] [integer]" +
                //积分扣率类型
                " ,[deductType] [char](1)" +
                //积分扣率值
                " ,[deductValue] [decimal](16,4)" +
                //是否盘点
                " ,[isStock] [char](1)" +
                //启用状态
                " ,[status] [char](1)" +
                //是否串号管理
                " ,[isSerialNo] [char](1)" +
                //是否算色算码
                " ,[isColorSize] [char](1)" +
                //图片路径
                " ,[imagePath] [varchar](128)" +
                //描述
                " ,[descript] [nvarchar](256)" +
                //是否称重
                " ,[measureFlag] [char](1)" +
                "," +
                " [platformVendorId] [integer]" +
                " ,[vendorId] [integer]" +
                //款式Id
                "\t" + " ,[itemStyleId] [integer]" +
                //颜色Id
                " ,[itemColorId] [integer]" +
                //尺码Id
                " ,[itemSizeId] [integer]" +
                //是否参与积分
                " ,[isScore] [char](1)" +
                //积分比例
                " ,[scoreValue] [integer]" +
                //下限
                " ,[lowerStock] [decimal](19, 2)" +
                //上限
                " ,[upperStock] [decimal](19, 2)" +
                //首字母
                " ,[firstPinYin9Code] [varchar](128)" +
                //全拼
                " ,[pinYin9Code] [varchar](128)" +
                //单位
                " ,[unitName] [varchar](16)" +
                // 生产商
                " ,[producer] [nvarchar](32)" +
                " ,[productionDate] [varchar](32)" +
                // 生鲜码
                " ,[barcodeKey] [varchar](32)" +
                //允许折扣
                " ,[allowMemberDiscount] [integer]" +
                //参与促销
                " ,[allowPromotion] [integer]" +
                //参与折扣
                " ,[allowDiscount] [integer]" +
                //允许赠送
                " ,[allowGive] [integer]" +
                //允许改价
                " ,[allowChangePrice] [integer]" +
                //是否活鲜商品
                " ,[isJuicing] [integer]" +
                //是否每日清场
                " ,[isDailyClear] [integer]" +
                //自定义编码
                " ,[selfCode] [varchar](24)" +
                //商品分类
                " ,[categoryCode] [varchar](16)" +
                //品牌
                " ,[brandCode] [varchar](16)" +
                ", [saleTax] [decimal](16,4)" +

                ", primary key(ID)" +
                "                " + " )";
        db.execSQL(sql);
    }

    private void createTableItemMultcode(SQLiteDatabase db) {
        // No primary key and no uniqueness on code, so one item can have several codes, and an
        // identical code row can be stored twice.
        String sql = "create table if not exists t_bd_item_multcode(" +
                "                 " +
                // ID
                " [ID] [integer]" +
                // 编码
                "\t" + " ,[code] [varchar](64)" +
                // 商品Id
                "\t" + " ,[itemId] [integer]" +

                "" + " )";
        db.execSQL(sql);
    }

    private void createTablePayment(SQLiteDatabase db) {
        // Keyed by ID; currencyRate is NUMERIC. sortNo and invoicingType are the columns dbCheck
        // adds to older files.
        String sql = "create table if not exists t_bd_payment(" +
                "                 " +
                // ID
                " [ID] [integer]" +
                // 结算方式代码
                "\t" + " ,[code] [varchar](64)" +
                // 结算方式名称
                "\t" + " ,[name] [varchar](64)" +
                // 币种Id
                "\t" + " ,[currencyId] [integer]" +
                // 币种代码
                " ,[currencyCode] [varchar](64)" +
                // 币种名称
                " ,[currencyName] [varchar](64)" +
                // 币种汇率
                " ,[currencyRate] [decimal](16,4)" +
                // 结算方式性质
                " ,[paymentType] [integer]" +
                // 排序号
                " ,[sortNo] [integer]" +
                // 是否要求开发票
                " ,[invoicingType] [integer]" +
                ", primary key(ID)" +
                "" + " )";
        db.execSQL(sql);
    }

    private void createTableMemberCategory(SQLiteDatabase db) {
        // No primary key, so a category ID can repeat if it is inserted twice. isCountScore and
        // isSaving are stored as text, not integers.
        String sql = "create table if not exists t_bd_member_category(" +
                "                 " +
                // ID
                " [ID] [integer]" +
                // 会员类别编码
                " ,[code] [varchar](64)" +
                // 会员类别名称
                "," + " [name] [varchar](64)" +
                // 积分方案ID
                "," + " [scheme] [integer]" +
                // 默认折扣
                "," + " [discountRate] [integer]" +
                // 是否累计积分
                "," + " [isCountScore] [varchar](8)" +
                // 是否开放储值
                "," + " [isSaving] [varchar](8)" +

                "" + " )";
        db.execSQL(sql);
    }

    private void createTablePromotion(SQLiteDatabase db) {
        // Promotion rows with no primary key. Dates, times and week are integer columns, and
        // prices are decimal(16, 4), which SQLite stores with NUMERIC affinity. The last six
        // columns are the group dbCheck adds when name is missing.
        String sql = "create table if not exists t_bd_promotion_item(" +
                "                 " +
                // ID
                " ID [integer]" +
                // 租户ID
                " ,tenantId integer" +
                // 门店ID
                " ,branchId integer" +
                // 促销类型
                " ,modeType integer" +
                // 适用范围
                " ,rangeFlag integer" +
                // 开始日期
                " ,beginDate integer" +
                // 结束日期
                " ,endDate integer" +
                // 促销开始时间
                " ,beginTime integer" +
                // 促销结束时间
                " ,endTime integer" +
                // 星期
                " ,week integer" +
                // 货品Id
                " ,itemId integer" +
                // 货品编号
                " ,itemCode varchar(64)" +
                // 货品名称
                " ,itemName varchar(128)" +
                // 会员类别Id
                " ,memberCategoryId integer" +
                // 原价
                " ,orignalPrice decimal(16, 4)" +
                // 会员价
                " ,vipPrice decimal(16, 4)" +
                // 特价
                " ,specialPrice decimal(16, 4)" +
                // 折扣值
                " ,discount integer" +
                // 活动名称
                " ,name varchar(128)" +
                // 主表ID
                " ,masterId integer" +
                // 品牌ID
                " ,brandId integer" +
                // 商品分类
                " ,categoryId integer" +
                ", satisfyLimit decimal(16, 4)" +
                ", welfareValue decimal(16, 4)" +

                ")";
        db.execSQL(sql);
    }

    private void createTableBranchInfo(SQLiteDatabase db) {
        // Branch lookup rows with ID as a plain column rather than a key, so duplicates are
        // possible.
        String sql = "create table if not exists t_bd_branch(" +
                "                 " +
                // ID
                " ID [integer]" +
                // 组织类型
                "," + " type [varchar](64)" +
                // 组织代码
                "," + " code [varchar](64)" +
                // 组织名称
                "," + " name [varchar](64)" +
                "                 " + ")";
        db.execSQL(sql);
    }

    private void createTableSaleMan(SQLiteDatabase db) {
        // Salesperson lookup rows, keyed by nothing, holding only ID, code and name.
        String sql = "create table if not exists t_rm_sale_man(" +
                "                 " +
                // ID
                " ID [integer]" +
                // 编码
                "," + " code [varchar](64)" +
                // 名称
                "," + " name [varchar](64)" +
                "                 " + ")";
        db.execSQL(sql);
    }

    private void createTableTimeCard(SQLiteDatabase db) {
        // Counts such as TotalNum, usableNum and purCardNum are varchar, so they compare as text
        // in SQL unless cast. For example, '10' sorts before '9'. salePrice and memberId have
        // NUMERIC and INTEGER affinity and, together with ItemCode, carry the indexes that dbCheck
        // creates.
        String sql = "create table if not exists t_rm_time_card(" +
                "                 " +
                // ID
                " Id [integer]" +
                // 名称
                "," + " CardName [varchar](64)" +
                // 所属门店
                "," + " ShopName [varchar](64)" +
                // 商品编号
                "," + " ItemCode [varchar](64)" +
                // 总次数
                "," + " TotalNum [varchar](64)" +
                // 可用次数
                "," + " usableNum [varchar](64)" +
                // 有效期
                " ,validityDate [varchar](64)" +
                // 售卖数量
                " ,purCardNum [varchar](64)" +
                // 关联商品
                "," + " CardId [varchar](64)" +
                // 零售价格
                " ,salePrice decimal(16, 4)" +
                // 会员卡号
                " ,memberId integer" +
                "                 " + ")";
        db.execSQL(sql);
    }

    private void createTableLabelFormat(SQLiteDatabase db) {
        // The autoincrement id keeps rising and is not reused after deletes. Each row holds one
        // printable element of a label, with its position, scale, text or field, and print flag.
        String sql = "create table if not exists t_rm_label_format (" +
                " id integer primary key autoincrement" +
                ", name varchar(64)" +
                ", x integer" +
                ", y integer" +
                ", type varchar(16)" +
                ", text varchar(32)" +
                ", xScale integer" +
                ", yScale integer" +
                ", field varchar(32)" +
                ", hasPrefix integer" +
                ", isPrint integer " +
                ")";
        db.execSQL(sql);
    }

    private void createTablePrepackageLabelFormat(SQLiteDatabase db) {
        // Same autoincrement id scheme as t_rm_label_format. Here a font, prefix and suffix
        // replace the scale and prefix flag, and templateName lets rows for several templates
        // share the table.
        String sql = "create table if not exists t_rm_prepackage_label_format (" +
                " id integer primary key autoincrement" +
                ", name varchar(64)" +
                ", x integer" +
                ", y integer" +
                ", type varchar(16)" +
                ", text varchar(32)" +
                ", font integer" +
                ", field varchar(32)" +
                ", prefix varchar(32)" +
                ", suffix varchar(32)" +
                ", templateName varchar(32)" +
                ", enable integer" +
                ")";
        db.execSQL(sql);
    }

    private void createTableOperatorLog(SQLiteDatabase db) {
        // The click dates are stored as text of up to 32 characters, and qty is an integer
        // counter. No key on menuName, so uniqueness per menu depends on how rows are written.
        String sql = "create table if not exists t_rm_operator_log(" +
                "                 " +
                // 菜单名称
                " menuName [varchar](64)" +
                //首次点击时间
                "," + " firstClickDate varchar(32)" +
                // 上次点击时间
                "," + " lastClickDate varchar(32)" +
                // 累计次数
                "," + " qty integer               " +
                "" + " )";
        db.execSQL(sql);
    }

    private void createTableBarcodeScaleCode(SQLiteDatabase db) {
        // Maps item codes to scale barcode keys as unkeyed text pairs, so one item can appear with
        // several keys.
        String sql = "create table if not exists t_rm_barcode_scale_code(" +
                "                 " +
                // 商品编码
                "\t" + " [itemCode] [varchar](64)" +
                // 电子秤编码
                "\t" + " ,[barcodeKey] [varchar](64)" +
                "" + " )";
        db.execSQL(sql);
    }

    private void createTablePubPlanMaster(SQLiteDatabase db) {
        // plan_no is the primary key, so there is one row per plan. Every NOT NULL column must be
        // supplied on insert, or the insert fails. datetime and numeric columns get NUMERIC
        // affinity in SQLite. include_promotion_item and multime_discount_json are the columns
        // dbCheck adds to older files.
        String sql = "CREATE TABLE if not exists t_pub_plan_master (" +
                " [plan_no] [varchar](20) NOT NULL," +
                "[plan_name] [varchar](50) NOT NULL," +
                "[plan_memo] [varchar](200) NOT NULL," +
                "[begin_date] [datetime] NOT NULL," +
                "[end_date] [datetime] NOT NULL," +
                "[week] [varchar](7) NOT NULL," +
                "[vip_type] [varchar](6)," +
                "[oper_date] [datetime] NOT NULL," +
                "[oper_man] [varchar](6)," +
                "[confirm_date] [datetime]," +
                "[confirm_man] [varchar](6)," +
                "[stop_date] [datetime]," +
                "[stop_man] [varchar](6)," +
                "[approve_flag] [varchar](1) NOT NULL," +
                "[rule_no] [varchar](2) NOT NULL," +
                "[range_flag] [varchar](1) NOT NULL," +
                "[oper_branch] [varchar](8)," +
                "[multiple_flag] [char](1)," +
                "[amt] [numeric](16, 4)," +
                "[ex_amt] [numeric](16, 4)," +
                "[is_time] [char](1)," +
                "[time_begin] [varchar](8)," +
                "[time_end] [varchar](8)," +
                "[card_limit] [char](1)," +
                "[cross_flag] [char](1)," +
                "[sale_price] [numeric](16, 4)," +
                "[ex_amt1] [numeric](16, 4)," +
                "[notacc_flag] [char](1)," +
                "[gift_type] [varchar](4)," +
                "[sect_dis] [varchar](1)," +
                "[over_nodis] [varchar](1)," +
                "[et_give_qty] [numeric](16, 2)," +
                "[orgi_cond] [char](1)," +
                "[orgi_compute] [char](1)," +
                "[pub_flag] [char](1) NOT NULL," +
                "[other1] [varchar](10)," +
                "[other2] [varchar](10)," +
                "[other3] [varchar](10)," +
                "[other4] [varchar](10)," +
                "[other5] [varchar](10)," +
                "[time_stamp] integer" +
                ", [include_promotion_item] integer" +
                ", [multime_discount_json] text" +

                ", primary key(plan_no)" +
                ")";
        db.execSQL(sql);
    }

    private void createTablePubPlanDetail(SQLiteDatabase db) {
        // flow_id is an autoincrement key, so several detail rows can share a plan_no. They relate
        // to t_pub_plan_master only by matching text, because no foreign key is declared. [int]
        // gets INTEGER affinity.
        String sql = "CREATE TABLE if not exists t_pub_plan_detail (" +
                " [flow_id] integer primary key autoincrement," +
                "[plan_no] [varchar](20) NOT NULL," +
                "[row_id] [int] NOT NULL," +
                "[range_flag] [varchar](2) NOT NULL," +
                "[item_no] [varchar](20) NOT NULL," +
                "[value] [numeric](16, 4)," +
                "[extvalue] [numeric](16, 4)," +
                "[limit_qty] [numeric](10, 2)," +
                "[member_limited] [numeric](10, 2)," +
                "[group_id] [varchar](10)," +
                "[begin_time] [varchar](8)," +
                "[end_time] [varchar](8)," +
                "[num1] [numeric](16, 4)," +
                "[num2] [numeric](16, 4)," +
                "[num3] [numeric](16, 4)," +
                "[other1] [varchar](20)," +
                "[other2] [varchar](20)," +
                "[other3] [varchar](20)," +
                " [item_name] [varchar](60)" +

                ") ";
        db.execSQL(sql);
    }

    private void createTablePluPlanSendExt(SQLiteDatabase db) {
        // Same autoincrement flow_id and plan_no pairing as the detail table. item_flag, item_no
        // and row_id are required, while the quantity, amount and validity fields may be null.
        String sql = "CREATE TABLE if not exists t_pub_plan_sendext (" +
                " [flow_id] integer primary key autoincrement," +
                "[plan_no] [varchar](20) NOT NULL," +
                "[row_id] [int] NOT NULL," +
                "[item_flag] [char](1) NOT NULL," +
                "[item_no] [varchar](20) NOT NULL," +
                "[qty] [numeric](16, 4)," +
                "[amt] [numeric](16, 4)," +
                "[valid_day_mode] [char](1)," +
                "[valid_day] [int]," +
                "[valid_begin_date] [datetime]," +
                "[valid_end_date] [datetime]," +

                " [item_name] [varchar](60)," +
                " [sale_price] [numeric](16, 4)" +
                ") ";
        db.execSQL(sql);
    }

    private void createTableBarcodeScale(SQLiteDatabase db) {
        // id is autoincrement, and description is required on insert. barcodeNum defaults to 1
        // when omitted, which matches the value dbCheck sets for rows in older files.
        String sql = "CREATE TABLE if not exists t_rm_barcode_scale (" +
                " [id] integer primary key autoincrement," +
                "[type] integer," +
                "[ip] [varchar](128)," +
                "[port] integer," +
                "[description] [varchar](256) NOT NULL," +
                "[displayFullName] integer," +
                "[isChecked] integer" +
                ", [dataFormat] integer" +
                ", [barcodeNum] integer default 1" +
                ") ";
        db.execSQL(sql);
    }

    private void createTableProvince(SQLiteDatabase db) {
        // Region rows with ID and parentId as plain integers and no key or constraint. isLeaf is
        // stored as text.
        String sql = "CREATE TABLE if not exists t_bd_province (" +
                " cityLevel varchar(32)" +
                ", code varchar(32)" +
                ", flag integer" +
                ", ID integer" +
                ", initialIndex varchar(8)" +
                ", isLeaf varchar(8)" +
                ", name varchar(32)" +
                ", nationId integer" +
                ", parentId integer" +
                ", rowNo integer" +
                ") ";
        db.execSQL(sql);
    }

    private void createTableIndustry(SQLiteDatabase db) {
        // Code, ID and name triples with no key, so the same industry can be inserted more than
        // once.
        String sql = "CREATE TABLE if not exists t_bd_industry (" +
                " code varchar(32) " +
                ", ID integer " +
                ", name varchar(32)" +
                ") ";
        db.execSQL(sql);
    }

    private void createTableTopSellers(SQLiteDatabase db) {
        // No key on itemCode, so one item can appear in several rows. qty is numeric(16, 4) and
        // gets NUMERIC affinity.
        String sql = "CREATE TABLE IF NOT EXISTS t_rm_top_seller (" +
                " [itemCode] [varchar](24)" +
                ", [itemName] [nvarchar](64)" +
                ", qty [numeric](16, 4)" +
                ") ";
        db.execSQL(sql);
    }

}
