/*
 * Best-seller row of item code, name and quantity sold, in "t_rm_top_seller"; itemCode defaults to
 * null, itemName to "".
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

@Table("t_rm_top_seller")
public class TopSeller {
    @SerializedName("ItemCode")
    @Column public String itemCode;

    @SerializedName("ItemName")
    @Column public String itemName = "";

    @SerializedName("Qty")
    @Column public double qty;
}
