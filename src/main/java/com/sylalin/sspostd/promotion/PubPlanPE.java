package com.sylalin.sspostd.promotion;

import android.database.Cursor;

import com.sylalin.sspostd.dao.DiscountType;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;

/**
 * 套餐: rule 'PE'. The detail rows list the items of one set (one unit each) and each item's
 * price inside the set (value). When the bill holds a whole set, that many units of every item
 * take the set price; one set per bill unless multiple_flag is '1'. Units beyond the sets are
 * split off at their old price.
 */
public class PubPlanPE {
    public static void exec(PubPlan plan, SaleFlow saleFlow) {
        if (!PubPlanRule.open(saleFlow)) return;

        String sql = "select a.plan_no, a.multiple_flag from t_pub_plan_master a, t_pub_plan_detail b where a.rule_no = 'PE' "
                + PubPlanRule.ACTIVE + plan.getVipFilter()
                + "and b.plan_no = a.plan_no and b.item_no = ? order by a.plan_no desc";
        Cursor c = plan.getDb().rawQuery(sql, PubPlanRule.args(plan, saleFlow.itemCode));
        try {
            while (c.moveToNext()) {
                String planNo = c.getString(0);
                ArrayList<String> items = plan.getDetailItemNos(planNo);
                double sets = Double.MAX_VALUE;
                for (String itemNo : items) {
                    double have = 0;
                    for (SaleFlow flow : plan.getSaleFlows()) {
                        if (PubPlanRule.open(flow) && flow.itemCode.equalsIgnoreCase(itemNo)) {
                            have += flow.qty;
                        }
                    }
                    sets = Math.min(sets, Math.floor(have + 1e-9));
                }
                if (items.isEmpty() || sets < 1) continue;
                if (!"1".equals(c.getString(1))) sets = 1;

                for (String itemNo : items) {
                    double price = setPrice(plan, planNo, itemNo);
                    double left = sets;
                    for (int i = 0; i < plan.getSaleFlows().size(); i++) {
                        SaleFlow flow = plan.getSaleFlows().get(i);
                        if (left <= 0) break;
                        if (!PubPlanRule.open(flow) || !flow.itemCode.equalsIgnoreCase(itemNo)) continue;
                        if (flow.qty > left) PubPlanRule.split(plan, flow, left);
                        left = ExtFunc.round(left - flow.qty, 4);
                        plan.setResultToSaleFlow(flow, price, planNo, DiscountType.PromotionsSpecDiscount);
                    }
                }
                return;
            }
        } finally {
            c.close();
        }
    }

    private static double setPrice(PubPlan plan, String planNo, String itemNo) {
        try (Cursor c = plan.getDb().rawQuery("select value from t_pub_plan_detail where plan_no = ? and item_no = ?", new String[]{planNo, itemNo})) {
            return c.moveToNext() ? c.getDouble(0) : 0;
        }
    }
}
