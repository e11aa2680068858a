package com.sylalin.sspostd.promotion;

import android.database.Cursor;

import com.sylalin.sspostd.dao.DiscountType;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.util.ExtFunc;

/**
 * 组合: rule 'PQ'. The detail rows (each with its own range A/B/C/I) and the sendext filters form
 * a group of items. Once the bill holds amt units of the group in any mix, every unit of the
 * group costs sale_price, where that is lower than the line's price.
 */
public class PubPlanPQ {
    public static void exec(PubPlan plan, SaleFlow saleFlow) {
        if (!PubPlanRule.open(saleFlow)) return;

        String sql = "select a.plan_no, a.amt, a.sale_price from t_pub_plan_master a where a.rule_no = 'PQ' "
                + PubPlanRule.ACTIVE + plan.getVipFilter() + "order by a.plan_no desc";
        Cursor c = plan.getDb().rawQuery(sql, PubPlanRule.args(plan));
        try {
            while (c.moveToNext()) {
                String planNo = c.getString(0);
                if (!PubPlanRule.inPlan(plan, planNo, saleFlow)) continue;

                double units = 0;
                for (SaleFlow flow : plan.getSaleFlows()) {
                    if (PubPlanRule.inPlan(plan, planNo, flow)) units += flow.qty;
                }
                if (units + 1e-9 < Math.max(1, c.getDouble(1))) continue;

                double price = c.getDouble(2);
                for (SaleFlow flow : plan.getSaleFlows()) {
                    if (ExtFunc.round(price, 2) < flow.price && PubPlanRule.inPlan(plan, planNo, flow)) {
                        plan.setResultToSaleFlow(flow, price, planNo, DiscountType.PromotionsSpecDiscount);
                    }
                }
                return;
            }
        } finally {
            c.close();
        }
    }
}
