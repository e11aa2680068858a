/*
 * Carries one member coupon's code, read from the JSON key CouponCode.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;

/**
 * 会员优惠券
 */
public class CouponInfo {
    @SerializedName("CouponCode")
    public String couponCode = "";

    public CouponInfo() {
    }
}
