/*
 * Gson-mapped connection settings made of host, appId, signKey and sn.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.annotations.SerializedName;

public class Client_CQConfig {
    /**
     * IP和端口
     */
    @SerializedName("host")
    public String host;

    /**
     * AppId
     */
    @SerializedName("appId")
    public String appId;


    /**
     * 签名密钥
     */
    @SerializedName("signKey")
    public String signKey;

    /**
     * 序列号
     */
    @SerializedName("sn")
    public String sn;


    /**
     * Prints all four fields, signKey included, under a label that differs from the class name.
     */
    @Override
    public String toString() {
        return "HanZhouChangQiConfig{" +
                "host='" + host + '\'' +
                ", appId='" + appId + '\'' +
                ", signKey='" + signKey + '\'' +
                ", sn='" + sn + '\'' +
                '}';
    }
}
