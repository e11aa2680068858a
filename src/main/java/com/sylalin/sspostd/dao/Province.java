/*
 * Holds one region record as a row of t_bd_province read from JSON. The key Id fills the field ID,
 * and IsLeaf and CityLevel are kept as text rather than as flags or numbers.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

/**
 * 省市区
 */
@Table("t_bd_province")
public class Province {
    @SerializedName("CityLevel")
    @Column public String cityLevel = "";

    @SerializedName("Code")
    @Column public String code = "";

    @SerializedName("Flag")
    @Column public int flag;

    @SerializedName("Id")
    @Column public int ID;

    @SerializedName("InitialIndex")
    @Column public String initialIndex = "";

    /**
     * Kept as a string, so callers compare its text rather than test a boolean.
     */
    @SerializedName("IsLeaf")
    @Column public String isLeaf = "";

    @SerializedName("Name")
    @Column public String name = "";

    @SerializedName("NationId")
    @Column public int nationId;

    @SerializedName("ParentId")
    @Column public int parentId;

    @SerializedName("RowNo")
    @Column public int rowNo;

    public Province() {
    }
}
