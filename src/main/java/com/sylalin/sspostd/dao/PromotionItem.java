/*
 * Holds one price promotion as a row of t_bd_promotion_item read from JSON. It says where and when
 * the promotion applies (branch, date, time and weekday window), which item, brand or category it
 * targets, and the price or discount it sets.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

/**
 * 促销商品 (price promotions outside the Xy edition). modeType 20 carries specialPrice, 21 a
 * discount. Dates are yyyyMMdd, times HHmm, week a bit mask with Sunday = 1.
 */
@Table("t_bd_promotion_item")
public class PromotionItem {
    @SerializedName("Id")
    @Column public int ID;

    @SerializedName("TenantId")
    @Column public int tenantId;

    @SerializedName("BranchId")
    @Column public int branchId;

    @SerializedName("ModeType")
    @Column public int modeType;

    @SerializedName("RangeFlag")
    @Column public int rangeFlag;

    @SerializedName("BeginDate")
    @Column public int beginDate;

    @SerializedName("EndDate")
    @Column public int endDate;

    /**
     * Held as an int, so an HHmm time such as 09:30 is stored as 930 because the leading zero is
     * dropped.
     */
    @SerializedName("BeginTime")
    @Column public int beginTime;

    @SerializedName("EndTime")
    @Column public int endTime;

    @SerializedName("Week")
    @Column public int week;

    @SerializedName("ItemId")
    @Column public int itemId;

    @SerializedName("ItemCode")
    @Column public String itemCode = "";

    @SerializedName("ItemName")
    @Column public String itemName = "";

    @SerializedName("MemberCategoryId")
    @Column public int memberCategoryId;

    /**
     * The column name is given here as orignalPrice, so this field maps to that column and not to
     * one named after the field.
     */
    @SerializedName("OriginalPrice")
    @Column("orignalPrice") public double originalPrice;

    @SerializedName("VipPrice")
    @Column public double vipPrice;

    @SerializedName("SpecialPrice")
    @Column public double specialPrice;

    /**
     * Stored as an int, unlike the double price fields, so a discount has no fractional part.
     */
    @SerializedName("Discount")
    @Column public int discount;

    @SerializedName("Name")
    @Column public String name = "";

    @SerializedName("MasterId")
    @Column public int masterId;

    @SerializedName("BrandId")
    @Column public int brandId;

    @SerializedName("CategoryId")
    @Column public int categoryId;

    @SerializedName("SatisfyLimit")
    @Column public double satisfyLimit;

    @SerializedName("WelfareValue")
    @Column public double welfareValue;

    public PromotionItem() {
    }
}
