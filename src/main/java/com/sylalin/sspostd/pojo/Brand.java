/*
 * A brand row, mapped to table t_bd_brand through the Table and Column annotations, filled by Gson
 * from the JSON keys Id, Code and Name, and passed between Android components as a Parcelable.
 */
package com.sylalin.sspostd.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

/**
 * 品牌
 */
@Table("t_bd_brand")
public class Brand implements Parcelable {
    @SerializedName("Id")
    @Column
    public int ID;

    @SerializedName("Code")
    @Column
    public String code;

    @SerializedName("Name")
    @Column
    public String name;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel and the Parcel constructor must keep the same order (ID, code, name);
        // changing one without the other mixes up the fields.
        dest.writeInt(this.ID);
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    public Brand() {
    }

    protected Brand(Parcel in) {
        this.ID = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }
}
