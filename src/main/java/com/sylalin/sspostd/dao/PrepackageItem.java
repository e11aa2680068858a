/*
 * Extends an item record with the quantity, amount and packing date of a prepackaged item, and
 * offers a constructor that fills the inherited fields from an existing ItemInfo.
 */
package com.sylalin.sspostd.dao;

public class PrepackageItem extends ItemInfo {  //扩展商品model，增加打包日期
    public double qty;  //数量
    public double amount;   //金额
    /**
     * Starts empty so a new item has no packing date rather than null.
     */
    public String packageDate = "";

    public PrepackageItem() {

    }

    /**
     * Copies inherited fields one by one from iteminfo, which must not be null; qty, amount and
     * packageDate are not copied and keep 0, 0 and the empty string. Only the listed fields are
     * transferred, so any ItemInfo field not named here stays at its default.
     */
    public PrepackageItem(ItemInfo iteminfo) {
        // Reference-typed fields are assigned, not duplicated, so any mutable object among them is
        // shared with iteminfo.
        this.ID = iteminfo.ID;
        this.brandId = iteminfo.brandId;
        this.categoryId = iteminfo.categoryId;
        this.categoryCode = iteminfo.categoryCode;
        this.deductType = iteminfo.deductType;
        this.deductValue = iteminfo.deductValue;
        this.descript = iteminfo.descript;
        this.firstPinYin9Code = iteminfo.firstPinYin9Code;
        this.imagePath = iteminfo.imagePath;
        this.isDiscount = iteminfo.isDiscount;
        this.isScore = iteminfo.isScore;
        this.scoreValue = iteminfo.scoreValue;
        this.isStock = iteminfo.isStock;
        this.itemCode = iteminfo.itemCode;
        this.itemName = iteminfo.itemName;
        this.itemType = iteminfo.itemType;
        this.measureFlag = iteminfo.measureFlag;
        this.minPrice = iteminfo.minPrice;
        this.mnemonic = iteminfo.mnemonic;
        this.packFactor = iteminfo.packFactor;
        this.pinYin9Code = iteminfo.pinYin9Code;
        this.purcPrice = iteminfo.purcPrice;
        this.salePrice = iteminfo.salePrice;
        this.shortName = iteminfo.shortName;
        this.specification = iteminfo.specification;
        this.status = iteminfo.status;
        this.unitId = iteminfo.unitId;
        this.unitName = iteminfo.unitName;
        this.validityDays = iteminfo.validityDays;
        this.vipPrice = iteminfo.vipPrice;
        this.vipPrice2 = iteminfo.vipPrice2;
        this.vipPrice3 = iteminfo.vipPrice3;
        this.vipPrice4 = iteminfo.vipPrice4;
        this.vipPrice5 = iteminfo.vipPrice5;
        this.tenantId = iteminfo.tenantId;
        this.productionDate = iteminfo.productionDate;
        this.barcodeKey = iteminfo.barcodeKey;
        this.selfCode = iteminfo.selfCode;
        this.allowMemberDiscount = iteminfo.allowMemberDiscount;

        this.isJuicing = iteminfo.isJuicing;
        this.isDailyClear = iteminfo.isDailyClear;
        this.allowPromotion = iteminfo.allowPromotion;
        this.allowDiscount = iteminfo.allowDiscount;
        this.allowGive = iteminfo.allowGive;
        this.allowChangePrice = iteminfo.allowChangePrice;
        this.itemColorId = iteminfo.itemColorId;
        this.itemSizeId = iteminfo.itemSizeId;
        this.producer = iteminfo.producer;
        this.brandCode = iteminfo.brandCode;
        this.labelPrintNum = iteminfo.labelPrintNum;
        this.isCheckNow = iteminfo.isCheckNow;
        this.toPrice = iteminfo.toPrice;
        this.stockQty = iteminfo.stockQty;


    }
}
