/*
 * Gson-mapped component line of an item that can be parcelled and cloned; only the six annotated
 * fields survive a parcel round trip.
 */
package com.sylalin.sspostd.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ItemDetail implements Parcelable,Cloneable {

    @SerializedName("DetailItemId")
    public int detailItemId;
    @SerializedName("Qty")
    public double qty;
    @SerializedName("ItemId")
    public int itemId;
    /**
     * ID is a string that defaults to "0", not null.
     */
    @SerializedName("Id")
    public String ID = "0";
    @SerializedName("Code")
    public String code;
    @SerializedName("Name")
    public String name;

    /**
     * state has no SerializedName, so Gson maps it under "state". It is not written to the Parcel,
     * so it reads 0 after parcelling.
     */
    public int state = 0;

    @Override
    public ItemDetail clone() {
        try {
            return (ItemDetail) super.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The fallback copies the six annotated fields by hand and leaves state at 0.
            ItemDetail other = new ItemDetail();
            other.qty = this.qty;
            other.name = this.name;
            other.code = this.code;
            other.detailItemId = this.detailItemId;
            other.ID = this.ID;
            other.itemId = this.itemId;
            return other;
        }
    }

    public ItemDetail() {
    }

    protected ItemDetail(Parcel in) {
        this.detailItemId = in.readInt();
        this.qty = in.readDouble();
        this.itemId = in.readInt();
        this.ID = in.readString();
        this.code = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor: detailItemId, qty, itemId, ID,
        // code, name.
        dest.writeInt(this.detailItemId);
        dest.writeDouble(this.qty);
        dest.writeInt(this.itemId);
        dest.writeString(this.ID);
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<ItemDetail> CREATOR = new Parcelable.Creator<ItemDetail>() {
        @Override
        public ItemDetail createFromParcel(Parcel source) {
            return new ItemDetail(source);
        }

        @Override
        public ItemDetail[] newArray(int size) {
            return new ItemDetail[size];
        }
    };
}
