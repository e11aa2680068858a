/*
 * Records usage of one menu: its name, a click count, and the first and last click times, in
 * "t_rm_operator_log". Both times default to the moment the object is built.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;
import com.sylalin.util.ExtFunc;

import java.util.Date;

@Table("t_rm_operator_log")
public class TenantOperationLogDetail {
    @SerializedName("MenuName")
    @Column
    public String menuName = "";

    @SerializedName("Qty")
    @Column
    public int qty;

    /**
     * Both dates use the "yyyy-MM-dd HH:mm:ss" format and are taken from separate Date calls, so
     * they can fall in different seconds.
     */
    @SerializedName("FirstClickDate")
    @Column
    public String firstClickDate = ExtFunc.getDateStr(new Date(),"yyyy-MM-dd HH:mm:ss");

    @SerializedName("LastClickDate")
    @Column
    public String lastClickDate = ExtFunc.getDateStr(new Date(),"yyyy-MM-dd HH:mm:ss");

    @SerializedName("ClientVersion")
    public String clientVersion = "2.0.11";

    @SerializedName("SourceType")
    public int sourceType = 12;
}
