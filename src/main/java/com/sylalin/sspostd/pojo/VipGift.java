package com.sylalin.sspostd.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 积分兑换礼品: perScore points buy qty units; checkQty is the number chosen.
 */
public class VipGift {
    @SerializedName("ItemName")
    public String itemName = "";

    @SerializedName("PerScore")
    public int perScore;

    @SerializedName("Qty")
    public double qty;

    public double checkQty;

    public VipGift() {
    }
}
