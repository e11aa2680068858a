/*
 * Prices one sale line under the 'DD' rule: the new price is the line's base price times the
 * detail value of a plan that is active now. Four scopes are tried in order: all items, brand,
 * class, then the single item. Each scope sets the price only when its rounded result is below the
 * line's current price. Since each scope compares against the price the earlier ones may have
 * lowered, the line ends at the lowest price found. Lines with discount type 5 or with
 * allowPromotion off are left untouched.
 */
package com.sylalin.sspostd.promotion;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylalin.sspostd.dao.DiscountType;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.util.ExtFunc;

public class PubPlanDD {
    public static void exec(PubPlan pubPlan, SaleFlow saleFlow) {
        //DISCOUNT    商品     单品促销
        if (saleFlow.discountType != 5) {
            if (!saleFlow.allowPromotion) return;
            double preferentialPrice;
            // The discount applies to the base price (freshPrice for freshBit 18, otherwise
            // originalPrice), so a value of 0.8 on a base of 10 gives 8.00 whatever the current
            // price.
            if (saleFlow.freshBit == 18) {
                preferentialPrice = saleFlow.freshPrice;
            } else {
                preferentialPrice = saleFlow.originalPrice;
            }

            MemberInfo memberInfo = pubPlan.getMemberInfo();
            String vipFilter = pubPlan.getVipFilter();
            SQLiteDatabase db = pubPlan.getDb();
            Cursor cCheck;
            //全部商品
            {
                // When other1 is '0', the character of week at position weekday + 1 must be '1',
                // with Sunday as weekday 0, so Wednesday reads the 4th character. Otherwise other2
                // must be empty or contain today's day as '/dd/', for example '/05/'. The newest
                // active plan wins.
                String sSQL = "select a.plan_no, a.multiple_flag, b.value from t_pub_plan_master a, t_pub_plan_detail b " + "where a.rule_no = 'DD' and a.range_flag = 'A' " + "and " + "(CASE WHEN a.other1 = '0' THEN (substr(a.week, strftime('%w',datetime('now','localtime'))+1, 1) = '1') ELSE (a.other2 = '' or instr(a.other2, '/'||strftime('%d',datetime('now','localtime'))||'/') > 0) END) " + "and (date('now','localtime') between date(substr(a.begin_date, 1, 10)) and date(substr(a.end_date, 1, 10))) " + "and (time('now','localtime') between time(a.time_begin) and time(a.time_end)) " + vipFilter + "and a.plan_no = b.plan_no order by a.plan_no desc limit 1";
                // The placeholder in vipFilter comes before any other in the query, so the
                // member's category is bound first, and only when a member is set.
                Cursor cQueryAll = db.rawQuery(sSQL, memberInfo == null ? new String[0] : new String[]{memberInfo.categoryCode});
                if (cQueryAll.moveToNext()) {
                    String planNo = cQueryAll.getString(cQueryAll.getColumnIndex("plan_no"));
                    if (pubPlan.itemInRange(planNo, saleFlow)) {
                        double dV = cQueryAll.getDouble(cQueryAll.getColumnIndex("value")) * preferentialPrice;
                        // With a base of 10 and a value of 0.8, dV is 8.0; it is applied only if
                        // 8.00 is below the line's current price.
                        if (ExtFunc.round(dV, 2) < saleFlow.price) {
                            pubPlan.setResultToSaleFlow(saleFlow, dV, planNo, DiscountType.PromotionsSpecDiscount);
                        }
                    }
                }
                cQueryAll.close();
            }

            //BRAND    品牌    品牌促销
            {
                // Matches when the detail's upper-cased item_no equals the same-length start of
                // the line's brandNo, so a detail 'AB' matches brand 'ABC'. Rows come newest plan
                // first, lowest value first.
                String sSQL = "select a.plan_no, a.multiple_flag, b.value,b.row_id from t_pub_plan_master a, t_pub_plan_detail b " + "where a.rule_no = 'DD' and a.range_flag = 'B' " +  "and " + "(CASE WHEN a.other1 = '0' THEN (substr(a.week, strftime('%w',datetime('now','localtime'))+1, 1) = '1') ELSE (a.other2 = '' or instr(a.other2, '/'||strftime('%d',datetime('now','localtime'))||'/') > 0) END) " + "and (date('now','localtime') between date(substr(a.begin_date, 1, 10)) and date(substr(a.end_date, 1, 10))) " + "and (time('now','localtime') between time(a.time_begin) and time(a.time_end)) " + vipFilter + "and b.plan_no = a.plan_no and upper(b.item_no) = substr(?, 1, length(b.item_no)) order by a.plan_no desc, b.value asc ";
                cCheck = db.rawQuery(sSQL, memberInfo == null ? new String[]{saleFlow.brandNo} : new String[]{memberInfo.categoryCode, saleFlow.brandNo});
                while (cCheck.moveToNext()) {

                    String planNo = cCheck.getString(cCheck.getColumnIndex("plan_no"));
                    String row_id = cCheck.getString(cCheck.getColumnIndex("row_id"));
                    if (pubPlan.itemInRange(planNo, saleFlow )) {
                        double dV = preferentialPrice * cCheck.getDouble(cCheck.getColumnIndex("value"));
                        if (ExtFunc.round(dV, 2) < saleFlow.price) {
                            pubPlan.setResultToSaleFlow(saleFlow, dV, planNo, DiscountType.PromotionsSpecDiscount);
                        }
                        // Stops at the first row in range, even when that row does not lower the
                        // price.
                        break;
                    }
                }
                cCheck.close();
            }

            //CLASS    品类    品类促销
            {
                // Same prefix match as the brand scope, on clsNo, without upper-casing.
                String sSQL = "select a.plan_no, a.multiple_flag, b.value,b.row_id from t_pub_plan_master a, t_pub_plan_detail b " + "where a.rule_no = 'DD' and a.range_flag = 'C' " + "and " + "(CASE WHEN a.other1 = '0' THEN (substr(a.week, strftime('%w',datetime('now','localtime'))+1, 1) = '1') ELSE (a.other2 = '' or instr(a.other2, '/'||strftime('%d',datetime('now','localtime'))||'/') > 0) END) " + "and (date('now','localtime') between date(substr(a.begin_date, 1, 10)) and date(substr(a.end_date, 1, 10))) " + "and (time('now','localtime') between time(a.time_begin) and time(a.time_end)) " + vipFilter + "and b.plan_no = a.plan_no and b.item_no = substr(?, 1, length(b.item_no)) order by a.plan_no desc, b.value asc ";
                cCheck = db.rawQuery(sSQL, memberInfo == null ? new String[]{saleFlow.clsNo} : new String[]{memberInfo.categoryCode, saleFlow.clsNo});
                while (cCheck.moveToNext()) {
                    String planNo = cCheck.getString(cCheck.getColumnIndex("plan_no"));
                    String row_id = cCheck.getString(cCheck.getColumnIndex("row_id"));
                    if (pubPlan.itemInRange(planNo, saleFlow )) {
                        double dV = cCheck.getDouble(cCheck.getColumnIndex("value")) * preferentialPrice;
                        if (ExtFunc.round(dV, 2) < saleFlow.price) {
                            pubPlan.setResultToSaleFlow(saleFlow, dV, planNo, DiscountType.PromotionsSpecDiscount);
                        }
                        break;
                    }
                }
                cCheck.close();
            }

            //ITEM     商品    单品促销
            {
                // Requires an exact match on item code and skips the itemInRange check; it takes
                // the first row of the newest plan.
                String sSQL = "select a.plan_no, a.multiple_flag, b.value from t_pub_plan_master a, t_pub_plan_detail b " + "where a.rule_no = 'DD' and a.range_flag = 'I' " + "and " + "(CASE WHEN a.other1 = '0' THEN (substr(a.week, strftime('%w',datetime('now','localtime'))+1, 1) = '1') ELSE (a.other2 = '' or instr(a.other2, '/'||strftime('%d',datetime('now','localtime'))||'/') > 0) END) " + "and (date('now','localtime') between date(substr(a.begin_date, 1, 10)) and date(substr(a.end_date, 1, 10))) " + "and (time('now','localtime') between time(a.time_begin) and time(a.time_end)) " + vipFilter + "and b.plan_no = a.plan_no and b.item_no = ? order by a.plan_no desc limit 1";
                cCheck = db.rawQuery(sSQL, memberInfo == null ? new String[]{saleFlow.itemCode} : new String[]{memberInfo.categoryCode, saleFlow.itemCode});
                if (cCheck.moveToNext()) {
                    String planNo = cCheck.getString(cCheck.getColumnIndex("plan_no"));
                    double dV = preferentialPrice * cCheck.getDouble(cCheck.getColumnIndex("value"));
                    if (ExtFunc.round(dV, 2) < saleFlow.price) {
                        pubPlan.setResultToSaleFlow(saleFlow, dV, planNo, DiscountType.PromotionsSpecDiscount);
                    }
                }
                cCheck.close();
            }
        }
    }
}
