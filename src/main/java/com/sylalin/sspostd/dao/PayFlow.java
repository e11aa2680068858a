/*
 * Describes one payment line of a bill, mapped to JSON by @SerializedName and to a table by @Table
 * and @Column. String fields start empty rather than null, and payFlag records what kind of entry
 * the line is.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

@Table("t_rm_payflow")
public class PayFlow implements Cloneable {
    /**
     * 小票号
     */
    @SerializedName("BillNo")
    @Column
    public String billNo = "";
    @SerializedName("PayCardNo")
    @Column
    public String payCardNo = "";
    @SerializedName("PayOrderNo")
    @Column
    public String payOrderNo = "";
    @SerializedName("Memo")
    @Column
    public String memo = "";
    /**
     * 支付方式编码
     */
    @SerializedName("PaymentCode")
    @Column
    public String paymentCode = "";
    /**
     * 支付方式名称
     */
    @SerializedName("PaymentName")
    @Column
    public String paymentName = "";
    /**
     * 币种编码
     */
    @SerializedName("CurrencyCode")
    @Column
    public String currencyCode = "";
    /**
     * 币种名称
     */
    @SerializedName("CurrencyName")
    @Column
    public String currencyName = "";
    /**
     * 日期
     */
    @SerializedName("OperDate")
    @Column
    public String operDate = "";
    /**
     * 操作员代码
     */
    @SerializedName("OperatorCode")
    @Column
    public String operatorCode = "";

    /**
     * 用户信息
     */
    @Expose
    @Column
    public String userInfo = "";
    @Column
    @SerializedName("PayMemberId")
    public int payMemberId;
    /**
     * 支付方式
     */
    @Column
    @SerializedName("PaymentId")
    public int paymentId;
    /**
     * 租户ID
     */
    @Column
    @SerializedName("TenantId")
    public int tenantId;
    /**
     * 序号
     */
    @Column
    @SerializedName("RowNo")
    public int rowNo;
    /**
     * 支付金额
     */
    @Column
    @SerializedName("PayAmt")
    public double payAmt;
    /**
     * 支付积分
     */
    @Column
    @SerializedName("PayScore")
    public int payScore;
    /**
     * 汇率
     */
    @Column
    @SerializedName("CurrencyRate")
    public double currencyRate;
    /**
     * 币种
     */
    @Column
    @SerializedName("CurrencyId")
    public int currencyId;
    /**
     * 流水类型
     */
    @Column
    @SerializedName("PayFlag")
    public int payFlag;

    /**
     * Returns a field-by-field copy made by Object.clone; every field is a primitive or an
     * immutable String, so changing the copy never changes the original. Because the class
     * implements Cloneable, Object.clone does not throw here, and the fallback would only hand
     * back this same instance.
     */
    @Override
    public PayFlow clone() {
        // Starts as this so the method still returns an object if cloning fails.
        PayFlow clone = this;
        try {
            clone = (PayFlow) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
