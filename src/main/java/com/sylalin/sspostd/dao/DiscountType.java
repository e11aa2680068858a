package com.sylalin.sspostd.dao;

/**
 * 优惠类型 for SaleFlow.discountType (0 none, 1 member price, 2 bargain, 3 line discount,
 * 4 bill discount, 5 gift, 6 time card, 20 promotion price are written as literals).
 */
public interface DiscountType {
    /**
     * 促销折扣: price from a promotion rate.
     */
    int PromotionsSpecDiscount = 21;
}
