/*
 * Holds one stock-clearing line as plain fields with no annotations, so no column or JSON name is
 * attached here.
 */
package com.sylalin.sspostd.dao;

/**
 * 商品清场 line of t_rm_date_clear.
 */
public class DateClearItem {
    public int rowNo;
    public int itemId;
    public String itemCode = "";
    public String itemName = "";
    public double packFactor;
    public double stockQty;
    public double largeQty;
    public double qty;
    public String memo = "";
    public double salePrice;

    public DateClearItem() {
    }
}
