/*
 * Holds one item row: the class is bound to table t_bd_item_info by the project's @Table
 * annotation, most fields carry @Column, and @SerializedName gives the JSON key Gson reads for
 * each field. Instances move between Android components as a Parcelable, where writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order and encoding, since a
 * parcel carries no field names. A few fields (labelPrintNum, isCheckNow, toPrice) have no
 * annotation at all and are only kept in memory and in the parcel. clone gives a shallow copy, so
 * the copy shares both ItemDetail lists with the original.
 */
package com.sylalin.sspostd.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;
import com.sylalin.sspostd.pojo.ItemDetail;

import java.util.ArrayList;

@Table("t_bd_item_info")
public class ItemInfo implements Parcelable,Cloneable {
	@SerializedName("Id")
	@Column
	public int ID;
	@SerializedName("BrandId")
	@Column
	public int brandId;
	@SerializedName("CategoryId")
	@Column
	public int categoryId;
	@SerializedName("CategoryCode")
	@Column
	public String categoryCode;
	/**
	 * Fields given initial values here ("N", "Y", "G", "P", "0") keep them on an instance made by
	 * the no-arg constructor until something assigns them, but the Parcel constructor always
	 * overwrites them with whatever was written.
	 */
	@SerializedName("DeductType")
	@Column
	public String deductType = "N";
	@SerializedName("DeductValue")
	@Column
	public double deductValue;
	@SerializedName("Descript")
	@Column
	public String descript;
	@SerializedName("FirstPinYin9Code")
	@Column
	public String firstPinYin9Code;
	@SerializedName("ImagePath")
	@Column
	public String imagePath;
	@SerializedName("IsDiscount")
	@Column
	public String isDiscount = "N";
	@SerializedName("IsScore")
	@Column
	public String isScore;
	@SerializedName("ScoreValue")
	@Column
	public int scoreValue;
	@SerializedName("IsStock")@Column
	public String isStock = "Y";
	/**
	 * Gson fills itemCode from the key ItemCode, or from Code when the JSON uses that name
	 * instead.
	 */
	@SerializedName(value = "ItemCode", alternate = "Code")
	@Column
	public String itemCode;
	@SerializedName("ItemName")
	@Column
	public String itemName;
	@SerializedName("ItemType")
	@Column
	public String itemType = "G";
	@SerializedName("MeasureFlag")
	@Column
	public String measureFlag = "P";
	@SerializedName("MinPrice")
	@Column
	public double minPrice;
	@SerializedName("Mnemonic")
	@Column
	public String mnemonic;
	@SerializedName("PackFactor")
	@Column
	public double packFactor;
	@SerializedName("PinYin9Code")
	@Column
	public String pinYin9Code;
	@SerializedName("PurcPrice")
	@Column
	public double purcPrice;
	@SerializedName("SalePrice")
	@Column
	public double salePrice;
	@SerializedName("ShortName")
	@Column
	public String shortName;
	@SerializedName("Specification")
	@Column
	public String specification;
	@SerializedName("Status")
	@Column
	public String status = "0";
	@SerializedName("UnitId")
	@Column
	public int unitId;
	@SerializedName("UnitName")
	@Column
	public String unitName;
	@SerializedName("ValidityDays")
	@Column
	public int validityDays;
	@SerializedName("VipPrice")
	@Column
	public double vipPrice;
	@SerializedName("VipPrice2")
	@Column
	public double vipPrice2;
	@SerializedName("VipPrice3")
	@Column
	public double vipPrice3;
	@SerializedName("VipPrice4")
	@Column
	public double vipPrice4;
	@SerializedName("VipPrice5")
	@Column
	public double vipPrice5;
	@SerializedName("TenantId")
	@Column
	public long tenantId;
	@SerializedName("ProductionDate")
	@Column
	public String productionDate;
	@SerializedName("BarcodeKey")
	@Column
	public String barcodeKey;
	@SerializedName("SelfCode")
	@Column
	public String selfCode;
	@SerializedName("AllowMemberDiscount")
	@Column
	public boolean allowMemberDiscount;
	@SerializedName("IsJuicing")
	@Column
	public boolean isJuicing;
	@SerializedName("IsDailyClear")
	@Column
	public boolean isDailyClear;
	@SerializedName("AllowPromotion")
	@Column
	public boolean allowPromotion;
	@SerializedName("AllowDiscount")
	@Column
	public boolean allowDiscount;
	@SerializedName("AllowGive")
	@Column
	public boolean allowGive;
	@SerializedName("AllowChangePrice")
	@Column
	public boolean allowChangePrice;
	@SerializedName("ItemColorId")
	@Column
	public long itemColorId;
	@SerializedName("ItemSizeId")
	@Column
	public long itemSizeId;
	@SerializedName("Producer")
	@Column
	public String producer;
	@Column
	public String brandCode;
	public int labelPrintNum = 1;
	public boolean isCheckNow = false;
	public double toPrice = -1;
	@SerializedName("StockQty")
	public double stockQty = 0;
	@SerializedName("InitialStock")
	public double initialStock = 0;

	/**
	 * Boxed Double so the tax can be null; writeToParcel marks that case with a flag byte instead
	 * of writing a double.
	 */
	@SerializedName("SaleTax")
	@Column
	public Double saleTax;

	/**
	 * Both lists start empty rather than null and are written to the parcel as typed lists of
	 * ItemDetail.
	 */
	public ArrayList<ItemDetail> suitDetails = new ArrayList<>();
	public ArrayList<ItemDetail> deleteSuitDetails = new ArrayList<>();
	//ai串号key
	public String aiSid = "";

	/**
	 * Object.clone copies each field as is, so the copy's suitDetails and deleteSuitDetails are
	 * the same list objects as the original's, and adding to one copy's list changes the other's.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Lists each field as name=value, quoting strings, and shows the ItemDetail lists through
	 * their own toString; saleTax and aiSid are not included.
	 */
	@Override
	public String toString() {
		return "ItemInfo{" +
				"ID=" + ID +
				", brandId=" + brandId +
				", categoryId=" + categoryId +
				", categoryCode='" + categoryCode + '\'' +
				", deductType='" + deductType + '\'' +
				", deductValue=" + deductValue +
				", descript='" + descript + '\'' +
				", firstPinYin9Code='" + firstPinYin9Code + '\'' +
				", imagePath='" + imagePath + '\'' +
				", isDiscount='" + isDiscount + '\'' +
				", isScore='" + isScore + '\'' +
				", scoreValue=" + scoreValue +
				", isStock='" + isStock + '\'' +
				", itemCode='" + itemCode + '\'' +
				", itemName='" + itemName + '\'' +
				", itemType='" + itemType + '\'' +
				", measureFlag='" + measureFlag + '\'' +
				", minPrice=" + minPrice +
				", mnemonic='" + mnemonic + '\'' +
				", packFactor=" + packFactor +
				", pinYin9Code='" + pinYin9Code + '\'' +
				", purcPrice=" + purcPrice +
				", salePrice=" + salePrice +
				", shortName='" + shortName + '\'' +
				", specification='" + specification + '\'' +
				", status='" + status + '\'' +
				", unitId=" + unitId +
				", unitName='" + unitName + '\'' +
				", validityDays=" + validityDays +
				", vipPrice=" + vipPrice +
				", vipPrice2=" + vipPrice2 +
				", vipPrice3=" + vipPrice3 +
				", vipPrice4=" + vipPrice4 +
				", vipPrice5=" + vipPrice5 +
				", tenantId=" + tenantId +
				", productionDate='" + productionDate + '\'' +
				", barcodeKey='" + barcodeKey + '\'' +
				", selfCode='" + selfCode + '\'' +
				", allowMemberDiscount=" + allowMemberDiscount +
				", isJuicing=" + isJuicing +
				", isDailyClear=" + isDailyClear +
				", allowPromotion=" + allowPromotion +
				", allowDiscount=" + allowDiscount +
				", allowGive=" + allowGive +
				", allowChangePrice=" + allowChangePrice +
				", itemColorId=" + itemColorId +
				", itemSizeId=" + itemSizeId +
				", producer='" + producer + '\'' +
				", brandCode='" + brandCode + '\'' +
				", labelPrintNum=" + labelPrintNum +
				", isCheckNow=" + isCheckNow +
				", toPrice=" + toPrice +
				", stockQty=" + stockQty +
				", initialStock=" + initialStock +
				", suitDetails=" + suitDetails +
				", deleteSuitDetails=" + deleteSuitDetails +
				'}';
	}

	/**
	 * No file descriptors are written, so the contents flag is 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in a fixed sequence that the Parcel constructor reads back one for one;
	 * inserting, removing or reordering a write without the matching read shifts every later value
	 * into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ID);
		dest.writeInt(this.brandId);
		dest.writeInt(this.categoryId);
		dest.writeString(this.categoryCode);
		dest.writeString(this.deductType);
		dest.writeDouble(this.deductValue);
		dest.writeString(this.descript);
		dest.writeString(this.firstPinYin9Code);
		dest.writeString(this.imagePath);
		dest.writeString(this.isDiscount);
		dest.writeString(this.isScore);
		dest.writeInt(this.scoreValue);
		dest.writeString(this.isStock);
		dest.writeString(this.itemCode);
		dest.writeString(this.itemName);
		dest.writeString(this.itemType);
		dest.writeString(this.measureFlag);
		dest.writeDouble(this.minPrice);
		dest.writeString(this.mnemonic);
		dest.writeDouble(this.packFactor);
		dest.writeString(this.pinYin9Code);
		dest.writeDouble(this.purcPrice);
		dest.writeDouble(this.salePrice);
		dest.writeString(this.shortName);
		dest.writeString(this.specification);
		dest.writeString(this.status);
		dest.writeInt(this.unitId);
		dest.writeString(this.unitName);
		dest.writeInt(this.validityDays);
		dest.writeDouble(this.vipPrice);
		dest.writeDouble(this.vipPrice2);
		dest.writeDouble(this.vipPrice3);
		dest.writeDouble(this.vipPrice4);
		dest.writeDouble(this.vipPrice5);
		dest.writeLong(this.tenantId);
		dest.writeString(this.productionDate);
		dest.writeString(this.barcodeKey);
		dest.writeString(this.selfCode);
		// Each boolean goes out as one byte, 1 for true and 0 for false; the reader maps any
		// nonzero byte back to true.
		dest.writeByte(this.allowMemberDiscount ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isJuicing ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isDailyClear ? (byte) 1 : (byte) 0);
		dest.writeByte(this.allowPromotion ? (byte) 1 : (byte) 0);
		dest.writeByte(this.allowDiscount ? (byte) 1 : (byte) 0);
		dest.writeByte(this.allowGive ? (byte) 1 : (byte) 0);
		dest.writeByte(this.allowChangePrice ? (byte) 1 : (byte) 0);
		dest.writeLong(this.itemColorId);
		dest.writeLong(this.itemSizeId);
		dest.writeString(this.producer);
		dest.writeString(this.brandCode);
		dest.writeInt(this.labelPrintNum);
		dest.writeByte(this.isCheckNow ? (byte) 1 : (byte) 0);
		dest.writeDouble(this.toPrice);
		dest.writeDouble(this.stockQty);
		dest.writeDouble(this.initialStock);
		// saleTax is preceded by a presence byte: null writes just 0, while 0.13 writes 1 followed
		// by the double 0.13, so the reader knows whether a double follows.
		if (saleTax == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeDouble(saleTax);
		}
		// Each ItemDetail is written through its own Parcelable writer; the reader rebuilds the
		// lists with ItemDetail.CREATOR.
		dest.writeTypedList(this.suitDetails);
		dest.writeTypedList(this.deleteSuitDetails);
		dest.writeString(this.aiSid);
	}

	/**
	 * Leaves every field at its declared initial value; Gson uses a no-arg constructor when one
	 * exists, so JSON parsing starts from these defaults and only keys present in the JSON replace
	 * them.
	 */
	public ItemInfo() {
	}

	/**
	 * Reads values in the same order writeToParcel wrote them; reached through CREATOR when a
	 * parcel is unpacked.
	 */
	protected ItemInfo(Parcel in) {
		this.ID = in.readInt();
		this.brandId = in.readInt();
		this.categoryId = in.readInt();
		this.categoryCode = in.readString();
		this.deductType = in.readString();
		this.deductValue = in.readDouble();
		this.descript = in.readString();
		this.firstPinYin9Code = in.readString();
		this.imagePath = in.readString();
		this.isDiscount = in.readString();
		this.isScore = in.readString();
		this.scoreValue = in.readInt();
		this.isStock = in.readString();
		this.itemCode = in.readString();
		this.itemName = in.readString();
		this.itemType = in.readString();
		this.measureFlag = in.readString();
		this.minPrice = in.readDouble();
		this.mnemonic = in.readString();
		this.packFactor = in.readDouble();
		this.pinYin9Code = in.readString();
		this.purcPrice = in.readDouble();
		this.salePrice = in.readDouble();
		this.shortName = in.readString();
		this.specification = in.readString();
		this.status = in.readString();
		this.unitId = in.readInt();
		this.unitName = in.readString();
		this.validityDays = in.readInt();
		this.vipPrice = in.readDouble();
		this.vipPrice2 = in.readDouble();
		this.vipPrice3 = in.readDouble();
		this.vipPrice4 = in.readDouble();
		this.vipPrice5 = in.readDouble();
		this.tenantId = in.readLong();
		this.productionDate = in.readString();
		this.barcodeKey = in.readString();
		this.selfCode = in.readString();
		this.allowMemberDiscount = in.readByte() != 0;
		this.isJuicing = in.readByte() != 0;
		this.isDailyClear = in.readByte() != 0;
		this.allowPromotion = in.readByte() != 0;
		this.allowDiscount = in.readByte() != 0;
		this.allowGive = in.readByte() != 0;
		this.allowChangePrice = in.readByte() != 0;
		this.itemColorId = in.readLong();
		this.itemSizeId = in.readLong();
		this.producer = in.readString();
		this.brandCode = in.readString();
		this.labelPrintNum = in.readInt();
		this.isCheckNow = in.readByte() != 0;
		this.toPrice = in.readDouble();
		this.stockQty = in.readDouble();
		this.initialStock = in.readDouble();
		// Presence byte 0 means no tax was written, so no double is read; any other value means
		// the next double is the tax.
		if (in.readByte() == 0) {
			saleTax = null;
		} else {
			saleTax = in.readDouble();
		}
		// These replace the empty lists set at declaration with new lists built from the parcel.
		this.suitDetails = in.createTypedArrayList(ItemDetail.CREATOR);
		this.deleteSuitDetails = in.createTypedArrayList(ItemDetail.CREATOR);
		this.aiSid = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild ItemInfo objects, and newArray
	 * supplies the array when a parcel holds several of them.
	 */
	public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
		@Override
		public ItemInfo createFromParcel(Parcel source) {
			return new ItemInfo(source);
		}

		@Override
		public ItemInfo[] newArray(int size) {
			return new ItemInfo[size];
		}
	};
}
