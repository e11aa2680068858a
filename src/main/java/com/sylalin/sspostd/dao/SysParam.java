/*
 * Stores one system setting as a key, type and value in "t_sys_system". key is the primary key,
 * and the @Column annotations give explicit column names.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.PrimaryKey;
import com.sylalin.sspostd.annotation.Table;

@Table("t_sys_system")
public class SysParam {
    @PrimaryKey
    @SerializedName("Code")
    @Column("key")
    public String key;

    @SerializedName("Type")
    @Column("type")
    public String type = "";

    @SerializedName("Value")
    @Column("value")
    public String value;

    public SysParam(){

    }

    /**
     * Sets only key and value; type keeps its "" default.
     */
    public SysParam(String k,String v){
        this.key=k;
        this.value =v;
    }
}
