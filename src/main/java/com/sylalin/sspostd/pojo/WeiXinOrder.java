/*
 * Holds one WeChat order read from JSON: its header fields, its sale lines as SaleFlow objects,
 * the amounts, and how and when it is handed over.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.dao.SaleFlow;

import java.util.ArrayList;

/**
 * 微订单 (an order placed through WeChat). dealType 1 is delivery, otherwise pick-up.
 */
public class WeiXinOrder {
    @SerializedName("BillNo")
    public String billNo = "";

    /**
     * Dates and times stay as the strings the JSON sends, and nothing here parses them.
     */
    @SerializedName("OperDate")
    public String operDate = "";

    @SerializedName("MemberName")
    public String memberName = "";

    @SerializedName("MemberCode")
    public String memberCode = "";

    @SerializedName("Phone")
    public String phone = "";

    /**
     * Starts as an empty list, so a reply that has no SaleFlows still gives a list to iterate.
     */
    @SerializedName("SaleFlows")
    public ArrayList<SaleFlow> saleFlows = new ArrayList<>();

    @SerializedName("Amount")
    public double amount;

    @SerializedName("DavAmount")
    public double davAmount;

    @SerializedName("RealAmount")
    public double realAmount;

    @SerializedName("DealType")
    public int dealType;

    @SerializedName("DealTime")
    public String dealTime = "";

    @SerializedName("Address")
    public String address = "";

    @SerializedName("ExpressAmount")
    public double expressAmount;

    public WeiXinOrder() {
    }
}
