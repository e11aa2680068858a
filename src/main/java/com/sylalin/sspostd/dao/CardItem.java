package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

/**
 * 会员次卡 (member time card). Field names equal the mixed-case column names of t_rm_time_card,
 * which readModel looks up case-sensitively. Counts are kept as text.
 */
@Table("t_rm_time_card")
public class CardItem {
    @SerializedName("Id")
    @Column public int Id;

    @SerializedName("CardName")
    @Column public String CardName = "";

    @SerializedName("ShopName")
    @Column public String ShopName = "";

    @SerializedName("ItemCode")
    @Column public String ItemCode = "";

    @SerializedName("TotalNum")
    @Column public String TotalNum = "";

    @SerializedName("UsableNum")
    @Column public String usableNum = "";

    @SerializedName("ValidityDate")
    @Column public String validityDate = "";

    @SerializedName("PurCardNum")
    @Column public String purCardNum = "";

    @SerializedName("CardId")
    @Column public String CardId = "";

    @SerializedName("SalePrice")
    @Column public double salePrice;

    @SerializedName("MemberId")
    @Column public int memberId;

    public CardItem() {
    }
}
