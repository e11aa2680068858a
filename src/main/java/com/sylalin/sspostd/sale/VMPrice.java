/*
 * Works out the unit price and the line amount of a SaleFlow from its item record, the member's
 * category scheme and any active promotions. Prices pass through up to three stages: a member
 * price, then a promotion special price, then a promotion percentage discount. A stage replaces
 * the price only when its own price is positive and lower than the current one, and it then sets
 * discountType to that stage. initPrice starts from a base price, while updatePrice keeps the
 * current price and, when there is no member, first undoes member, card and promotion pricing.
 * Both end by recomputing amount.
 */
package com.sylalin.sspostd.sale;

import com.sylalin.sspostd.dao.CardItem;
import com.sylalin.sspostd.dao.DiscountType;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.MemberCategory;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.util.ExtFunc;

public class VMPrice {
  /**
   * Passed as the member category id to both promotion lookups when no member is given.
   */
  private static final int NO_MEMBER_CATEGORY_ID = 404;

  public static void initPrice(SaleFlow saleFlow, MemberInfo memberInfo) {
    ItemInfo itemInfo = DbBase.getItemInfoWithId(saleFlow.itemId);
    // An unknown item id leaves the sale flow unchanged, amount included.
    if (itemInfo == null) {
      return;
    }

    // The base price is the flow's originalPrice when the item code is "99999999" or its sale
    // price is zero. Otherwise it is freshPrice when freshBit is 18, else the item's salePrice.
    if (itemInfo.itemCode.equalsIgnoreCase("99999999") || itemInfo.salePrice == 0) {
      saleFlow.price = saleFlow.originalPrice;
    } else {
      if (saleFlow.freshBit == 18) {
        saleFlow.price = saleFlow.freshPrice;
      } else {
        saleFlow.price = itemInfo.salePrice;
      }
    }

    // Cleared here so a flow that wins no discount ends with type 0.
    saleFlow.discountType = 0;
    if (memberInfo != null) {
      MemberCategory memberCategory = memberInfo.category;
      if (memberCategory == null) {
        // When the member carries no category, it is looked up by code. If that also fails, no
        // member price applies.
        memberCategory = DbBase.getMemberCategory(memberInfo.categoryCode);
      }

      if (memberCategory != null) {
        // Stored on the member object so the promotion lookups below query with this category.
        memberInfo.memberCategoryId = memberCategory.ID;
        // newPrice is the price before the member stage. At most one scheme branch runs, and an
        // unknown scheme leaves the price unchanged.
        double newPrice = saleFlow.price;
        if (memberCategory.scheme.equalsIgnoreCase("P")) {
          if (itemInfo.vipPrice > 0 && itemInfo.vipPrice < newPrice) {
            saleFlow.price = itemInfo.vipPrice;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("2")) {
          if (itemInfo.vipPrice2 > 0 && itemInfo.vipPrice2 < newPrice) {
            saleFlow.price = itemInfo.vipPrice2;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("3")) {
          if (itemInfo.vipPrice3 > 0 && itemInfo.vipPrice3 < newPrice) {
            saleFlow.price = itemInfo.vipPrice3;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("4")) {
          if (itemInfo.vipPrice4 > 0 && itemInfo.vipPrice4 < newPrice) {
            saleFlow.price = itemInfo.vipPrice4;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("5")) {
          if (itemInfo.vipPrice5 > 0 && itemInfo.vipPrice5 < newPrice) {
            saleFlow.price = itemInfo.vipPrice5;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("D")) {
          if (itemInfo.isDiscount.equalsIgnoreCase("Y")) {
            // Scheme D takes a percentage of the item's salePrice and applies only to items whose
            // isDiscount is Y. For example, salePrice 10 with discountRate 90 gives 9.0, which is
            // used if it is below the current price.
            double vipPrice = itemInfo.salePrice * memberCategory.discountRate / 100;
            if (vipPrice > 0 && vipPrice < newPrice) {
              saleFlow.price = vipPrice;
              saleFlow.discountType = 1;
            }
          }
        }
      }
    }

    double promotionPrice = DbBase.getPromotionMinSpecPrice(itemInfo.ID, (memberInfo == null) ? NO_MEMBER_CATEGORY_ID : memberInfo.memberCategoryId);
    // Continuing the example, a promotion price of 8.5 beats the member price of 9.0 and sets type
    // 20.
    if (promotionPrice > 0 && promotionPrice < saleFlow.price) {
      saleFlow.price = promotionPrice;
      saleFlow.discountType = 20;
    }

    double promotionDiscount = DbBase.getPromotionDiscount(itemInfo.ID, (memberInfo == null) ? NO_MEMBER_CATEGORY_ID : memberInfo.memberCategoryId);
    if (promotionDiscount > 0 && promotionDiscount < 100) {
      // The percentage applies to originalPrice, not to the current price. originalPrice 10 at 80
      // gives 8.0, which beats 8.5. Values of 0, or of 100 and above, are ignored.
      double promotionPrice2 = saleFlow.originalPrice * promotionDiscount / 100;
      if (promotionPrice2 > 0 && promotionPrice2 < saleFlow.price) {
        saleFlow.price = promotionPrice2;
        saleFlow.discountType = DiscountType.PromotionsSpecDiscount;
      }
    }

    // Rounded to two places, so 8.0 with qty 3 gives 24.00.
    saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
  }

  public static void updatePrice(SaleFlow saleFlow, MemberInfo memberInfo) {
    ItemInfo itemInfo = DbBase.getItemInfoWithId(saleFlow.itemId);
    if (itemInfo == null) {
      return;
    }

    // There is no base-price reset and discountType is not cleared here. With a member, the member
    // stage competes with whatever price the flow already has.
    if (memberInfo != null) {
      MemberCategory memberCategory = memberInfo.category;
      if (memberCategory == null) {
        memberCategory = DbBase.getMemberCategory(memberInfo.categoryCode);
      }

      if (memberCategory != null) {
        memberInfo.memberCategoryId = memberCategory.ID;
        double newPrice = saleFlow.price;
        if (memberCategory.scheme.equalsIgnoreCase("P")) {
          if (itemInfo.vipPrice > 0 && itemInfo.vipPrice < newPrice) {
            saleFlow.price = itemInfo.vipPrice;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("2")) {
          if (itemInfo.vipPrice2 > 0 && itemInfo.vipPrice2 < newPrice) {
            saleFlow.price = itemInfo.vipPrice2;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("3")) {
          if (itemInfo.vipPrice3 > 0 && itemInfo.vipPrice3 < newPrice) {
            saleFlow.price = itemInfo.vipPrice3;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("4")) {
          if (itemInfo.vipPrice4 > 0 && itemInfo.vipPrice4 < newPrice) {
            saleFlow.price = itemInfo.vipPrice4;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("5")) {
          if (itemInfo.vipPrice5 > 0 && itemInfo.vipPrice5 < newPrice) {
            saleFlow.price = itemInfo.vipPrice5;
            saleFlow.discountType = 1;
          }
        } else if (memberCategory.scheme.equalsIgnoreCase("D")) {
          if (itemInfo.isDiscount.equalsIgnoreCase("Y")) {
            double vipPrice = itemInfo.salePrice * memberCategory.discountRate / 100;
            if (vipPrice > 0 && vipPrice < newPrice) {
              saleFlow.price = vipPrice;
              saleFlow.discountType = 1;
            }
          }
        }
      }
    } else {
      // Without a member, a flow priced by type 1 or 6 gives its quantity back to its time card:
      // usableNum "5" with qty 2 becomes "7". The price then returns to freshPrice when freshBit
      // is 18, or to originalPrice otherwise, and the card link is cleared.
      if (saleFlow.discountType == 1
          || saleFlow.discountType == 6) {
        CardItem cardItem = DbBase.getTimeCard(saleFlow.memberTimesCardId);
        if (cardItem != null) {
          double num = ExtFunc.parseDouble(cardItem.usableNum) + saleFlow.qty;
          DbBase.updateTimeCardUsableNum(cardItem.CardId, ExtFunc.formatDoubleValue(num));
        }

        saleFlow.price =
            (saleFlow.freshBit == 18) ? saleFlow.freshPrice : saleFlow.originalPrice;
        saleFlow.discountType = 0;
        saleFlow.memberTimesCardId = "";
      } else if (saleFlow.discountType == 20
          || saleFlow.discountType == DiscountType.PromotionsSpecDiscount) {
        // Promotion-priced flows are reset the same way but leave time cards alone, so the
        // promotion stages below can apply again at non-member terms.
        saleFlow.price =
            (saleFlow.freshBit == 18) ? saleFlow.freshPrice : saleFlow.originalPrice;
        saleFlow.discountType = 0;
        saleFlow.memberTimesCardId = "";
      }
    }

    // From here on the steps match initPrice, with NO_MEMBER_CATEGORY_ID used when no member is
    // given.
    double promotionPrice = DbBase.getPromotionMinSpecPrice(itemInfo.ID, (memberInfo == null) ? NO_MEMBER_CATEGORY_ID : memberInfo.memberCategoryId);
    if (promotionPrice > 0 && promotionPrice < saleFlow.price) {
      saleFlow.price = promotionPrice;
      saleFlow.discountType = 20;
    }

    double promotionDiscount = DbBase.getPromotionDiscount(itemInfo.ID, (memberInfo == null) ? NO_MEMBER_CATEGORY_ID : memberInfo.memberCategoryId);
    if (promotionDiscount > 0 && promotionDiscount < 100) {
      double promotionPrice2 = saleFlow.originalPrice * promotionDiscount / 100;
      if (promotionPrice2 > 0 && promotionPrice2 < saleFlow.price) {
        saleFlow.price = promotionPrice2;
        saleFlow.discountType = DiscountType.PromotionsSpecDiscount;
      }
    }

    saleFlow.amount = ExtFunc.round(saleFlow.price * saleFlow.qty, 2);
  }
}
