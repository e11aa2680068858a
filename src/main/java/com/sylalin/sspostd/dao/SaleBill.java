/*
 * Holds one sale bill header, mapped to table "t_rm_sale_bill" through @Table/@Column and to
 * capitalised JSON keys through @SerializedName. Most string fields start as "" rather than null,
 * and operDate is stamped when the object is built. setMemberInfo is the one behaviour: it copies
 * a member's identity, balances and score flag onto the bill, or resets those fields when there is
 * no member.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.util.ExtFunc;

import java.util.Date;

@Table("t_rm_sale_bill")
public class SaleBill{
    @SerializedName("HexId")
    @Column public String hexId = "";

    @SerializedName("BillNo")
    @Column public String billNo = "";

    @SerializedName("TenantId")
    @Column public int tenantId;

    @SerializedName("MemberId")
    @Column public int memberId;

    @SerializedName("HexMemberId")
    @Column public String hexMemberId = "";

    @SerializedName("MemberCode")
    @Column public String memberCode = "";

    @SerializedName("MemberName")
    @Column public String memberName = "";

    @SerializedName("IsCountScore") public String isCountScore = "N";

    @SerializedName("RemainScore")
    @Column public double remainScore;

    @SerializedName("SourceHexId")
    @Column public String sourceHexId = "";

    @SerializedName("SourceBillNo")
    @Column public String sourceBillNo = "";

    @SerializedName("SourceBillId")
    @Column public int sourceBillId;

    @SerializedName("SaleWay")
    @Column public int saleWay;

    @SerializedName("Status")
    @Column public int status;

    @SerializedName("OperatorCode")
    @Column public String operatorCode = "";

    /**
     * Set from the clock when the object is constructed, formatted "yyyy-MM-dd HH:mm:ss", so it
     * records creation time unless overwritten before saving.
     */
    @SerializedName("OperDate")
    @Column public String operDate = ExtFunc.getDateStr(new Date(),"yyyy-MM-dd HH:mm:ss");

    @SerializedName("Memo")
    @Column public String memo = "";

    @Column public String saleManName = "";

    @SerializedName("SaleManId")
    @Column public int saleManId;

    @SerializedName("WechatMallSheetNo")
    @Column public String wechatMallSheetNo = "";

    @SerializedName("ClientCode")
    @Column public String clientCode = "";

    @SerializedName("SavingRemainAmt")
    @Column public double savingRemainAmt;

    @Expose
    @Column public String wsdCouponInfo = "";

    @Expose
    @Column public int lsStatus = 0;

    @Expose
    @Column public int invoicingState = 0;

    @SerializedName("SaleMoney")
    @Column public double saleMoney;

    /**
     * With a member, copies ID, name, code, score and saving balance and writes the ID as
     * lowercase hex; for example ID 255 gives "ff". With null, every member field goes back to its
     * empty value and hexMemberId becomes "0", the same text a zero ID would format to.
     */
    public void setMemberInfo(MemberInfo mi){
        if (mi!=null){
            this.memberId = mi.ID;
            this.memberName = mi.name;
            this.hexMemberId = String.format("%x",mi.ID);
            this.memberCode = mi.code;
            this.remainScore = mi.remainScore;
            // The member's saving balance goes through ExtFunc.parseDouble before it is stored as
            // a double here.
            this.savingRemainAmt = ExtFunc.parseDouble(mi.savingRemainAmt);

            if (mi.category != null){
                this.isCountScore = mi.category.isCountScore;
            }else {
                // When no category is loaded, it is fetched by categoryCode and stored back on the
                // passed MemberInfo, so the caller's object changes. If the lookup still returns
                // null, isCountScore keeps whatever value it had before.
                mi.category = DbBase.getMemberCategory(mi.categoryCode);
                if (mi.category != null){
                    this.isCountScore = mi.category.isCountScore;
                }
            }
        }else {
            this.memberId = 0;
            this.memberName = "";
            this.hexMemberId = "0";
            this.memberCode = "";
            this.remainScore = 0.0;
            this.savingRemainAmt = 0.0;
            this.isCountScore = "N";
        }
    }
}
