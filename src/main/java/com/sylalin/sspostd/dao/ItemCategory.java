/*
 * Holds one goods category as a row of t_bd_item_category filled from JSON, and is Parcelable so
 * it can be passed through an Android Parcel. writeToParcel and the protected Parcel constructor
 * must handle the same fields in the same order (ID, code, name, parentId, sortNo), so adding a
 * field means changing both.
 */
package com.sylalin.sspostd.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

/**
 * 商品类别. parentId 0 marks a top-level category; sortNo orders them.
 */
@Table("t_bd_item_category")
public class ItemCategory implements Parcelable {
    @SerializedName("Id")
    @Column public int ID;

    @SerializedName("Code")
    @Column public String code = "";

    @SerializedName("Name")
    @Column public String name = "";

    @SerializedName("ParentId")
    @Column public int parentId;

    @SerializedName("SortNo")
    @Column public int sortNo;

    public ItemCategory() {
    }

    protected ItemCategory(Parcel in) {
        this.ID = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.parentId = in.readInt();
        this.sortNo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeInt(this.parentId);
        dest.writeInt(this.sortNo);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild objects and arrays from a Parcel.
     */
    public static final Creator<ItemCategory> CREATOR = new Creator<ItemCategory>() {
        @Override
        public ItemCategory createFromParcel(Parcel source) {
            return new ItemCategory(source);
        }

        @Override
        public ItemCategory[] newArray(int size) {
            return new ItemCategory[size];
        }
    };
}
