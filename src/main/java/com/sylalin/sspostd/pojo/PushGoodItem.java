/*
 * Holds one item that a member has left in storage, with the stored quantity and the quantity
 * still remaining, read from JSON.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 会员寄存商品
 */
public class PushGoodItem {
    @SerializedName("ItemCode")
    public String itemCode = "";

    @SerializedName("ItemName")
    public String itemName = "";

    @SerializedName("StorageQty")
    public double storageQty;

    @SerializedName("RemainQty")
    public double remainQty;

    public PushGoodItem() {
    }
}
