/*
 * Describes one payment method with its currency, exchange rate, type and sort order, mapped from
 * JSON by @SerializedName and to a table by @Table and @Column.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

@Table("t_bd_payment")
public class Payment {
    @SerializedName("Id")
    @Column
    public int ID;
    @SerializedName("Name")
    @Column
    public String name;
    @SerializedName("Code")
    @Column
    public String code;
    @SerializedName("CurrencyId")
    @Column
    public int currencyId;
    @SerializedName("CurrencyName")
    @Column
    public String currencyName;
    @SerializedName("PaymentType")
    @Column
    public int paymentType;
    @SerializedName("CurrencyRate")
    @Column
    public double currencyRate;//汇率
    @SerializedName("SortNo")
    @Column
    public int sortNo = 0;
    @SerializedName("CurrencyCode")
    @Column
    public String currencyCode;
    @SerializedName("InvoicingType")
    @Column
    public int invoicingType = 0;

    public int navImageId;

    /**
     * Compares codes ignoring case, so "cas" matches "CAS"; this.code must be non-null here, while
     * a null argument just gives false.
     */
    public boolean isPayment(String code) {
        return this.code.equalsIgnoreCase(code);
    }
}
