/*
 * Holds one top-up bonus rule as two doubles read from the JSON keys PayAmount and DonateAmount.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 会员充值赠送规则: paying payAmount adds donateAmount.
 */
public class VipChargeRule {
    @SerializedName("PayAmount")
    public double payAmount;

    @SerializedName("DonateAmount")
    public double donateAmount;

    public VipChargeRule() {
    }
}
