/*
 * Holds one industry record as a row of t_bd_industry read from JSON; the key Id fills the field
 * ID.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

/**
 * 行业
 */
@Table("t_bd_industry")
public class Industry {
    @SerializedName("Code")
    @Column public String code = "";

    @SerializedName("Id")
    @Column public int ID;

    @SerializedName("Name")
    @Column public String name = "";

    public Industry() {
    }
}
