/*
 * Gson-mapped request body; each field goes out under the capitalised key named in its
 * SerializedName.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CashierCheckoutRequest {

    @SerializedName("Id")
    public long id;
    @SerializedName("BranchId")
    public long branchId;
    @SerializedName("PosCode")
    public String posCode;
    /**
     * posType defaults to "M" and upLoadFlag to 1 unless the caller overwrites them.
     */
    @SerializedName("PosType")
    public String posType = "M";
    @SerializedName("OperId")
    public long operId;
    @SerializedName("StartTime")
    public Date startTime;
    @SerializedName("EndTime")
    public Date endTime;
    @SerializedName("OperDate")
    public Date operDate;
    @SerializedName("HandAmt")
    public double handAmt;
    @SerializedName("SaleAmt")
    public double saleAmt;
    /**
     * Defaults to the construction time; the wire key is spelled UpLaodDate exactly, and changing
     * the spelling changes what is sent.
     */
    @SerializedName("UpLaodDate")
    public Date upLoadDate = new Date();
    @SerializedName("UpLoadFlag")
    public int upLoadFlag = 1;
    /**
     * The field meme is sent under the key Memo and defaults to an empty string.
     */
    @SerializedName("Memo")
    public String meme = "";
    @SerializedName("TenantId")
    public long tenantId;
}
