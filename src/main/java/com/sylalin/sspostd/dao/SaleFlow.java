/*
 * Holds one line item of a sale, tied to its bill through billNo and mapped to table
 * "t_rm_saleflow". The class is Parcelable, so a line can travel inside an Android Intent or
 * Bundle, and Cloneable, so a line can be copied before it is edited. The Parcel constructor and
 * writeToParcel handle every instance field, including the ones without @Column. They must read
 * and write in one identical order, which is not the declaration order: memberTimesCardId follows
 * willReturnQty and unitName comes last.
 */
package com.sylalin.sspostd.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

@Table("t_rm_saleflow")
public class SaleFlow implements Parcelable,Cloneable {
    @SerializedName("BillNo")
    @Column public String billNo = "";

    @SerializedName("Id")
    @Column public int ID;

    @SerializedName("HexId")
    @Column public String hexId = "";

    @SerializedName("RowNo")
    @Column public int rowNo;

    @SerializedName("ItemId")
    @Column public int itemId;

    @SerializedName("HexItemId")
    @Column public String hexItemId = "";

    @SerializedName("OriginalPrice")
    @Column public double originalPrice;

    @SerializedName("Price")
    @Column public double price;

    @SerializedName("Qty")
    @Column public double qty;

    @SerializedName("Amount")
    @Column public double amount;

    @SerializedName("DiscountType")
    @Column public int discountType;

    @SerializedName("SalesmanId")
    @Column public int salesmanId;

    @SerializedName("SalesmanAmt")
    @Column public double salesmanAmt;

    @SerializedName("ReturnQty")
    @Column public double returnQty;

    @SerializedName("CategoryId")
    @Column public int categoryId;

    @SerializedName("Discount")
    @Column public int discount;

    /**
     * The no-arg constructor lets the field initializers run, so Gson and plain `new` both start
     * string fields at "" instead of null.
     */
    public SaleFlow()
    {

    }

    @SerializedName("ItemCode")
    @Column public String itemCode = "";

    @SerializedName("ItemName")
    @Column public String itemName = "";

    @Column
    public boolean discountAble = false;

    @Column
    public double minPrice;

    public double willReturnQty = 0;

    @SerializedName("AllowMemberDiscount")
    @Column
    public boolean allowMemberDiscount;

    @SerializedName("AllowPromotion")
    @Column
    public boolean allowPromotion;

    @SerializedName("AllowGive")
    @Column
    public boolean allowGive;

    @Column public String unitName = "";

    @SerializedName("AllowChangePrice")
    @Column public boolean allowChangePrice;

    @SerializedName("IsJuicing")
    @Column public boolean isJuicing;

    @SerializedName("ItemType")
    public String itemType = "";

    @SerializedName("MemberTimesCardId")
    @Column
    public String memberTimesCardId = "";

    @Column public String clsNo = "";

    @Column public String brandNo = "";

    @Column public double freshPrice = 0;

    @Column public int freshBit = 0;

    public boolean valueChanged = false;

    /**
     * The JSON key "DiscountSheetNo" differs from the field name plan_no, so code reading raw JSON
     * must use the key.
     */
    @SerializedName("DiscountSheetNo")
    @Column
    public String plan_no = "";
    
    public boolean is_sale_gift;

    @Column
    public double freshAmount = 0;

    @Expose public boolean isCheck = false;
    @Expose public double pushQty = 0;

    @Column
    public double saleTax;

    @Override
    public Object clone(){
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds a line by reading values in exactly the order writeToParcel wrote them. Booleans
     * come back from single bytes, where any non-zero byte means true. Adding or moving a field in
     * one method without the other shifts every later value.
     */
    protected SaleFlow(Parcel in) {
        billNo = in.readString();
        ID = in.readInt();
        hexId = in.readString();
        rowNo = in.readInt();
        itemId = in.readInt();
        hexItemId = in.readString();
        originalPrice = in.readDouble();
        price = in.readDouble();
        qty = in.readDouble();
        amount = in.readDouble();
        discountType = in.readInt();
        salesmanId = in.readInt();
        salesmanAmt = in.readDouble();
        returnQty = in.readDouble();
        categoryId = in.readInt();
        discount = in.readInt();
        itemCode = in.readString();
        itemName = in.readString();
        discountAble = in.readByte() != 0;
        minPrice = in.readDouble();
        willReturnQty = in.readDouble();
        memberTimesCardId = in.readString();
        allowMemberDiscount = in.readByte() != 0;
        allowPromotion = in.readByte() != 0;
        allowGive = in.readByte() != 0;
        allowChangePrice = in.readByte() != 0;
        clsNo = in.readString();
        brandNo = in.readString();
        freshPrice = in.readDouble();
        freshBit = in.readInt();
        valueChanged = in.readByte() != 0;
        plan_no = in.readString();
        is_sale_gift = in.readByte() != 0;
        freshAmount = in.readDouble();
        isJuicing = in.readByte() != 0;
        itemType = in.readString();
        isCheck = in.readByte() != 0;
        pushQty = in.readDouble();
        saleTax = in.readDouble();
        unitName = in.readString();
    }

    /**
     * The flags argument is not used; each boolean is written as byte 1 or 0 so the reader can
     * test for non-zero.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(billNo);
        dest.writeInt(ID);
        dest.writeString(hexId);
        dest.writeInt(rowNo);
        dest.writeInt(itemId);
        dest.writeString(hexItemId);
        dest.writeDouble(originalPrice);
        dest.writeDouble(price);
        dest.writeDouble(qty);
        dest.writeDouble(amount);
        dest.writeInt(discountType);
        dest.writeInt(salesmanId);
        dest.writeDouble(salesmanAmt);
        dest.writeDouble(returnQty);
        dest.writeInt(categoryId);
        dest.writeInt(discount);
        dest.writeString(itemCode);
        dest.writeString(itemName);
        dest.writeByte((byte) (discountAble ? 1 : 0));
        dest.writeDouble(minPrice);
        dest.writeDouble(willReturnQty);
        dest.writeString(memberTimesCardId);
        dest.writeByte((byte) (allowMemberDiscount ? 1 : 0));
        dest.writeByte((byte) (allowPromotion ? 1 : 0));
        dest.writeByte((byte) (allowGive ? 1 : 0));
        dest.writeByte((byte) (allowChangePrice ? 1 : 0));
        dest.writeString(clsNo);
        dest.writeString(brandNo);
        dest.writeDouble(freshPrice);
        dest.writeInt(freshBit);
        dest.writeByte((byte) (valueChanged ? 1 : 0));
        dest.writeString(plan_no);
        dest.writeByte((byte) (is_sale_gift ? 1 : 0));
        dest.writeDouble(freshAmount);
        dest.writeByte((byte) (isJuicing ? 1 : 0));
        dest.writeString(itemType);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeDouble(pushQty);
        dest.writeDouble(saleTax);
        dest.writeString(unitName);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to unparcel SaleFlow objects; newArray lets it
     * build typed arrays such as SaleFlow[].
     */
    public static final Creator<SaleFlow> CREATOR = new Creator<SaleFlow>() {
        @Override
        public SaleFlow createFromParcel(Parcel in) {
            return new SaleFlow(in);
        }

        @Override
        public SaleFlow[] newArray(int size) {
            return new SaleFlow[size];
        }
    };
}
