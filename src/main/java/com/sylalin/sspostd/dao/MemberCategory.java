/*
 * Record for table t_bd_member_category with JSON keys from @SerializedName, passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the seven
 * fields in the same order: ID, code, name, scheme, discountRate, isCountScore, isSaving.
 */
package com.sylalin.sspostd.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

@Table("t_bd_member_category")
public class MemberCategory implements Parcelable {
	public MemberCategory() {
	}

	/**
	 * Any new field must be written here and read at the same position in the Parcel constructor,
	 * or every later value is read into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ID);
		dest.writeString(this.code);
		dest.writeString(this.name);
		dest.writeString(this.scheme);
		dest.writeInt(this.discountRate);
		dest.writeString(this.isCountScore);
		dest.writeString(this.isSaving);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SerializedName("Id")
	@Column
	public int ID;
	@SerializedName("Code")
	@Column
	public String code;
	@SerializedName("Name")
	@Column
	public String name;
	@SerializedName("Scheme")
	@Column
	public String scheme;
	@SerializedName("DiscountRate")
	@Column
	public int discountRate;
	@SerializedName("IsCountScore")
	@Column
	public String isCountScore;
	@SerializedName("IsSaving")
	@Column
	public String isSaving;

	/**
	 * Reads back in writeToParcel's order and is reached through CREATOR when a parcel is
	 * unpacked.
	 */
	protected MemberCategory(Parcel in) {
		this.ID = in.readInt();
		this.code = in.readString();
		this.name = in.readString();
		this.scheme = in.readString();
		this.discountRate = in.readInt();
		this.isCountScore = in.readString();
		this.isSaving = in.readString();
	}

	/**
	 * Android reads this static CREATOR field to rebuild MemberCategory objects, and newArray
	 * supplies the array when a parcel holds several of them.
	 */
	public static final Creator<MemberCategory> CREATOR = new Creator<MemberCategory>() {
		@Override
		public MemberCategory createFromParcel(Parcel source) {
			return new MemberCategory(source);
		}

		@Override
		public MemberCategory[] newArray(int size) {
			return new MemberCategory[size];
		}
	};
}
