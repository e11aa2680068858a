package com.sylalin.sspostd.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 品牌
 */
public class Brand implements Parcelable {
    @SerializedName("Id")
    public int ID;

    @SerializedName("Code")
    public String code;

    @SerializedName("Name")
    public String name;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        return 0;
    }
}
