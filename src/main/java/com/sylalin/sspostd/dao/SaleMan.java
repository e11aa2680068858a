/*
 * Salesperson row of ID, code and name in "t_rm_sale_man"; code and name default to null.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

@Table("t_rm_sale_man")
public class SaleMan {
    @SerializedName("Id")
    @Column public int ID;

    @SerializedName("Code")
    @Column public String code;

    @SerializedName("Name")
    @Column public String name;
}
