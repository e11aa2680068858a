/*
 * Holds a POS operator's identity, tenant, branch and permission data, mapped from JSON by
 * @SerializedName and to a table by @Table and @Column, and passed between Android components as a
 * Parcel. posGrant is a bit set of permissions that the hasGrant methods test. The Parcel
 * constructor and writeToParcel must list the fields in the same order.
 */
package com.sylalin.sspostd.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

@Table("t_rm_operator")
public class Operator implements Parcelable {
    public static final Creator<Operator> CREATOR = new Creator<Operator>() {
        @Override
        public Operator createFromParcel(Parcel in) {
            return new Operator(in);
        }

        @Override
        public Operator[] newArray(int size) {
            return new Operator[size];
        }
    };

    @SerializedName("Id")
    @Column
    public int ID;
    @SerializedName("EmployeeId")
    @Column
    public int employeeId;
    @SerializedName("TenantId")
    @Column
    public int tenantId;
    @SerializedName("TenantCode")
    @Column
    public String tenantCode;
    @SerializedName("Code")
    @Column
    public String code;
    @SerializedName("Name")
    @Column
    public String name;
    @SerializedName("Password")
    @Column
    public String password;
    @SerializedName("BranchId")
    @Column
    public int branchId;
    @SerializedName("BranchCode")
    @Column
    public String branchCode;
    @SerializedName("BranchName")
    @Column
    public String branchName;
    @SerializedName("BranchType")
    @Column
    public String branchType;
    @SerializedName("Status")
    @Column
    public String status;
    @SerializedName("IsCashier")
    @Column
    public String isCashier;
    @SerializedName("PosGrant")
    @Column
    public int posGrant;
    @SerializedName("DiscountLimit")
    @Column
    public int discountLimit;
    /**
     * The JSON key is spelled DiscountAmout, so the annotation must keep that spelling for the
     * value to be read.
     */
    @SerializedName("DiscountAmout")
    @Column
    public double discountAmount;

    /**
     * Tests this operator's own posGrant against the mask g.
     */
    public boolean hasGrant(int g) {
        return hasGrant(posGrant, g);
    }

    /**
     * True only when every bit of g is set in posGrant: for posGrant 0x0B and g 0x03, 0x0B & 0x03
     * is 0x03, so true, while g 0x04 gives 0 and false. A g of 0 is always granted, and a g with
     * several bits needs all of them.
     */
    public static boolean hasGrant(int posGrant, int g) {
        return (posGrant & g) == g;
    }

    public Operator() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; strings come back null if they
     * were null when written.
     */
    protected Operator(Parcel in) {
        ID = in.readInt();
        employeeId = in.readInt();
        tenantId = in.readInt();
        tenantCode = in.readString();
        code = in.readString();
        name = in.readString();
        password = in.readString();
        branchId = in.readInt();
        branchCode = in.readString();
        branchName = in.readString();
        branchType = in.readString();
        status = in.readString();
        isCashier = in.readString();
        posGrant = in.readInt();
        discountLimit = in.readInt();
        discountAmount = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(employeeId);
        dest.writeInt(tenantId);
        dest.writeString(tenantCode);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(password);
        dest.writeInt(branchId);
        dest.writeString(branchCode);
        dest.writeString(branchName);
        dest.writeString(branchType);
        dest.writeString(status);
        dest.writeString(isCashier);
        dest.writeInt(posGrant);
        dest.writeInt(discountLimit);
        dest.writeDouble(discountAmount);
    }
}
