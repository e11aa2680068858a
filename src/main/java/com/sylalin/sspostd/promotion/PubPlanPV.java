/*
 * Picks a member price for one sale line from the member category's price scheme and hands it to
 * the plan only when it undercuts the line's current price. The item row is read by the line's
 * item id, and the category comes from the member object or, if absent, is looked up by its code.
 * Schemes P and 2 to 5 each select one fixed member price column, while D scales the item's sale
 * price by a percentage rate; any other scheme leaves the line unchanged.
 */
package com.sylalin.sspostd.promotion;

import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.MemberCategory;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.database.DbBase;

public class PubPlanPV {

    /**
     * 按会员等级的价格方案计算会员价，低于当前售价时写入流水
     * 赠品和限时活动的流水不参与
     *
     * @param plan
     * @param saleFlow
     */
    public static void exec(PubPlan plan, SaleFlow saleFlow) {
        if (saleFlow.discountType == 5 || saleFlow.discountType == 6) {
            return;
        }

        ItemInfo itemInfo = DbBase.getItemInfoWithId(saleFlow.itemId);
        if (itemInfo == null) {
            return;
        }
        // Without a member there is no category to read, so the line keeps its price.
        if (plan.mMemberInfo == null) {
            return;
        }

        MemberCategory category = plan.mMemberInfo.category;
        if (category == null) {
            category = DbBase.getMemberCategory(plan.mMemberInfo.categoryCode);
        }

        if (category != null) {
            // The resolved category id is written back onto the member even when no scheme branch
            // below ends up changing the price.
            plan.mMemberInfo.memberCategoryId = category.ID;

            double srcOldSalePrice = 0;

            // The base decides whether a member price counts as cheaper; for freshBit 18 lines it
            // is freshPrice, for all others the line's price.
            if (saleFlow.freshBit == 18) {
                srcOldSalePrice = saleFlow.freshPrice;
            } else {
                srcOldSalePrice = saleFlow.price;
            }

            double calPrice;

            // Scheme codes are compared ignoring case. Each branch also requires a positive price,
            // so a member price left at zero is never applied.
            if (category.scheme.equalsIgnoreCase("P")) {
                if (itemInfo.vipPrice > 0 && itemInfo.vipPrice < srcOldSalePrice) {
                    calPrice = itemInfo.vipPrice;
                    plan.setResultToSaleFlow(saleFlow, calPrice, "", 1);
                }
            } else if (category.scheme.equalsIgnoreCase("2")) {
                if (itemInfo.vipPrice2 > 0 && itemInfo.vipPrice2 < srcOldSalePrice) {
                    plan.setResultToSaleFlow(saleFlow, itemInfo.vipPrice2, "", 1);
                }
            } else if (category.scheme.equalsIgnoreCase("3")) {
                if (itemInfo.vipPrice3 > 0 && itemInfo.vipPrice3 < srcOldSalePrice) {
                    plan.setResultToSaleFlow(saleFlow, itemInfo.vipPrice3, "", 1);
                }
            } else if (category.scheme.equalsIgnoreCase("4")) {
                if (itemInfo.vipPrice4 > 0 && itemInfo.vipPrice4 < srcOldSalePrice) {
                    plan.setResultToSaleFlow(saleFlow, itemInfo.vipPrice4, "", 1);
                }
            } else if (category.scheme.equalsIgnoreCase("5")) {
                if (itemInfo.vipPrice5 > 0 && itemInfo.vipPrice5 < srcOldSalePrice) {
                    plan.setResultToSaleFlow(saleFlow, itemInfo.vipPrice5, "", 1);
                }
            } else if (category.scheme.equalsIgnoreCase("D")) {
                //允许会员折扣
                if (itemInfo.allowMemberDiscount) {
                    // discountRate is a percentage of the item's sale price, not of the line's
                    // base: a sale price of 20.00 at rate 85 gives 20.00 * 85 / 100 = 17.00,
                    // written only if below the base.
                    calPrice = itemInfo.salePrice * category.discountRate / 100;
                    if (calPrice > 0 && calPrice < srcOldSalePrice) {
                        plan.setResultToSaleFlow(saleFlow, calPrice, "", 1);
                    }
                }
            }
        }
    }

}
