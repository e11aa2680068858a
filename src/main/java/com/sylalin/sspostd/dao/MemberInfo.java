/*
 * Holds one member record that moves between three forms: JSON through Gson, whose keys come from
 * the @SerializedName names, a table row described by @Table and @Column, and an Android Parcel.
 * The no-argument constructor and the Parcel constructor preset the same defaults, so a member
 * built either way starts with empty strings, status "0" and both exchange values at 1.0.
 * writeToParcel and the Parcel constructor must keep the same field order, because a Parcel is
 * read back purely by position. statusString turns the numeric status code into its display label.
 */
package com.sylalin.sspostd.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

import java.util.HashMap;

@Table("t_rm_member_info")
public class MemberInfo implements Parcelable {
    /**
     * Lets Android rebuild single instances and arrays of this class from a Parcel;
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel in) {
            return new MemberInfo(in);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };

    @SerializedName("Code")
    @Column
    public String code;
    @SerializedName("CardNo")
    @Column
    public String cardNo;
    @SerializedName("Name")
    @Column
    public String name;
    @SerializedName("PinYin9Code")
    @Column
    public String pinYin9Code;
    @SerializedName("FirstPinYin9Code")
    @Column
    public String firstPinYin9Code;
    @SerializedName("Sex")
    @Column
    public String sex;
    @SerializedName("Birthday")
    @Column
    public String birthday;
    @SerializedName("Phone")
    @Column
    public String phone;
    @SerializedName("Email")
    @Column
    public String email;
    @SerializedName("SavingRemainAmt")
    @Column
    public String savingRemainAmt;
    @SerializedName("Status")
    @Column
    public String status;

    @SerializedName("IsWriteCard")
    @Column
    public String isWriteCard;
    @SerializedName("CustomProperty1")
    @Column
    public String customProperty1;
    @SerializedName("CustomProperty2")
    @Column
    public String customProperty2;
    @SerializedName("CustomProperty3")
    @Column
    public String customProperty3;
    @SerializedName("CustomProperty4")
    @Column
    public String customProperty4;
    @SerializedName("CustomProperty5")
    @Column
    public String customProperty5;
    @SerializedName("CustomProperty6")
    @Column
    public String customProperty6;
    @SerializedName("BillNo")
    @Column
    public String billNo;
    @Column
    public String categoryCode;
    @Column
    public String categoryGsonStr;
    /**
     * isPaidByScore is a Boolean object and can be null; the Parcel code below keeps that third
     * state apart from true and false.
     */
    @SerializedName("IsPaidByScore")
    @Column
    public Boolean isPaidByScore;
    @SerializedName("ExchangeScoreForPaying")
    @Column
    public double exchangeScoreForPaying;
    @SerializedName("ExchangeScoreWorthAmount")
    @Column
    public double exchangeScoreWorthAmount;

    @SerializedName("Password")
    public String password;
    @SerializedName("UserId")
    public String userId;

    @SerializedName("Id")
    @Column
    public int ID;
    @SerializedName("MemberCategoryId")
    @Column
    public int memberCategoryId;
    @SerializedName("AccountScore")
    @Column
    public double accountScore;
    @SerializedName("RemainScore")
    @Column
    public double remainScore;
    @SerializedName("HasPassword")
    @Column
    public boolean hasPassword;

    /**
     * category and cardNum have neither annotation, yet both still travel through the Parcel.
     */
    public MemberCategory category;
    /**
     * Maps each status code from "0" to "4" to its Chinese display label: normal, reported lost,
     * disabled, voided and expired.
     */
    private static final HashMap<String, String> statusMap = new HashMap<String, String>() {{
        put("0", "正常");
        put("1", "挂失");
        put("2", "停用");
        put("3", "作废");
        put("4", "过期");
    }};

    @SerializedName("ChangePurse")
    @Column
    public double changePurse;
    public int cardNum = 0;


    /**
     * Gson uses a no-argument constructor where one exists, so these values survive for any key
     * missing from the JSON; numeric fields not listed, such as ID and accountScore, stay at the
     * Java default 0, and password is set to null rather than to an empty string.
     */
    public MemberInfo() {
        code = "";
        cardNo = "";
        name = "";
        pinYin9Code = "";
        firstPinYin9Code = "";
        sex = "";
        birthday = "";
        phone = "";
        email = "";
        savingRemainAmt = "";
        status = "0";
        isWriteCard = "";
        customProperty1 = "";
        customProperty2 = "";
        customProperty3 = "";
        customProperty4 = "";
        customProperty5 = "";
        customProperty6 = "";
        billNo = "";
        categoryCode = "";
        categoryGsonStr = "";
        isPaidByScore = false;
        exchangeScoreForPaying = 1.0d;
        exchangeScoreWorthAmount = 1.0d;
        cardNum = 0;

        password = null;
        userId = "";
    }


    /**
     * Presets the same defaults as the public constructor, then reads every one of those fields
     * again from the Parcel in the exact order writeToParcel wrote them; a change to either
     * method's order must be mirrored in the other, or later values land in the wrong fields.
     */
    protected MemberInfo(Parcel in) {
        cardNum = 0;
        code = "";
        cardNo = "";
        name = "";
        pinYin9Code = "";
        firstPinYin9Code = "";
        sex = "";
        birthday = "";
        phone = "";
        email = "";
        savingRemainAmt = "";
        status = "0";
        isWriteCard = "";
        customProperty1 = "";
        customProperty2 = "";
        customProperty3 = "";
        customProperty4 = "";
        customProperty5 = "";
        customProperty6 = "";
        billNo = "";
        categoryCode = "";
        categoryGsonStr = "";
        isPaidByScore = false;
        exchangeScoreForPaying = 1.0d;
        exchangeScoreWorthAmount = 1.0d;
        password = null;
        userId = "";

        cardNum = in.readInt();
        ID = in.readInt();
        code = in.readString();
        cardNo = in.readString();
        name = in.readString();
        pinYin9Code = in.readString();
        firstPinYin9Code = in.readString();
        memberCategoryId = in.readInt();
        sex = in.readString();
        birthday = in.readString();
        phone = in.readString();
        email = in.readString();
        accountScore = in.readDouble();
        remainScore = in.readDouble();
        savingRemainAmt = in.readString();
        status = in.readString();
        hasPassword = in.readByte() != 0;
        isWriteCard = in.readString();
        customProperty1 = in.readString();
        customProperty2 = in.readString();
        customProperty3 = in.readString();
        customProperty4 = in.readString();
        customProperty5 = in.readString();
        customProperty6 = in.readString();
        billNo = in.readString();
        categoryCode = in.readString();
        // The nested category is read with MemberCategory's class loader so its CREATOR can be
        // found; a null written on the other side comes back as null.
        category = in.readParcelable(MemberCategory.class.getClassLoader());
        categoryGsonStr = in.readString();
        // Decodes the three-state flag written below: byte 0 gives null, 1 gives true, and any
        // other value, normally 2, gives false.
        byte tmpIsPaidByScore = in.readByte();
        isPaidByScore = tmpIsPaidByScore == 0 ? null : tmpIsPaidByScore == 1;
        exchangeScoreForPaying = in.readDouble();
        exchangeScoreWorthAmount = in.readDouble();

        password = in.readString();
        changePurse = in.readDouble();
        userId = in.readString();
    }

    /**
     * Returns null for a status outside "0" to "4", including a null status, because HashMap.get
     * finds no entry for it.
     */
    public String statusString() {
        return statusMap.get(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; hasPassword goes out as a
     * single byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardNum);
        dest.writeInt(ID);
        dest.writeString(code);
        dest.writeString(cardNo);
        dest.writeString(name);
        dest.writeString(pinYin9Code);
        dest.writeString(firstPinYin9Code);
        dest.writeInt(memberCategoryId);
        dest.writeString(sex);
        dest.writeString(birthday);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeDouble(accountScore);
        dest.writeDouble(remainScore);
        dest.writeString(savingRemainAmt);
        dest.writeString(status);
        dest.writeByte((byte) (hasPassword ? 1 : 0));
        dest.writeString(isWriteCard);
        dest.writeString(customProperty1);
        dest.writeString(customProperty2);
        dest.writeString(customProperty3);
        dest.writeString(customProperty4);
        dest.writeString(customProperty5);
        dest.writeString(customProperty6);
        dest.writeString(billNo);
        dest.writeString(categoryCode);
        dest.writeParcelable(category, flags);
        dest.writeString(categoryGsonStr);
        // Encodes isPaidByScore in one byte so that null survives the trip: null becomes 0, true 1
        // and false 2. For example, a member with isPaidByScore false writes 2, which the reader
        // maps back to false because 2 is not 0 and not 1.
        dest.writeByte((byte) (isPaidByScore == null ? 0 : isPaidByScore ? 1 : 2));
        dest.writeDouble(exchangeScoreForPaying);
        dest.writeDouble(exchangeScoreWorthAmount);

        dest.writeString(password);
        dest.writeDouble(changePurse);
        dest.writeString(userId);
    }
}
