package com.sylalin.sspostd.promotion;

import android.database.Cursor;

import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;

/**
 * 交易促销: rule 'DQ', over the whole bill at checkout. The lines of the plan's range (detail rows
 * and sendext filters; lines already priced by another plan only with include_promotion_item 1)
 * must come to amt. Then ex_amt comes off their amount (per full amt with multiple_flag '1'),
 * spread by amount (type 61), or ex_amt1 rates their price (type 62), and the items of its
 * sendext rows of flag 'S' are given once (et_give_qty, at least 1). The plan with the highest amt
 * reached wins. Once a bill carries a type 61/62 line it is not worked again.
 */
public class PubPlanDQ {
    public static void exec(PubPlan plan) {
        for (SaleFlow flow : plan.getSaleFlows()) {
            if (flow.discountType == 61 || flow.discountType == 62) return;
        }

        String sql = "select a.plan_no, a.amt, a.ex_amt, a.ex_amt1, a.multiple_flag, a.include_promotion_item, a.et_give_qty "
                + "from t_pub_plan_master a where a.rule_no = 'DQ' " + PubPlanRule.ACTIVE + plan.getVipFilter()
                + "order by a.amt desc, a.plan_no desc";
        try (Cursor c = plan.getDb().rawQuery(sql, PubPlanRule.args(plan))) {
            while (c.moveToNext()) {
                String planNo = c.getString(0);
                double amt = c.getDouble(1);
                boolean withPromoted = c.getInt(5) == 1;

                ArrayList<SaleFlow> lines = new ArrayList<>();
                double total = 0;
                for (SaleFlow flow : plan.getSaleFlows()) {
                    if ((withPromoted || flow.discountType < 2 && flow.plan_no.isEmpty())
                            && PubPlanRule.inPlan(plan, planNo, flow)) {
                        lines.add(flow);
                        total += flow.amount;
                    }
                }
                if (lines.isEmpty() || total + 0.001 < amt) continue;

                double off = c.getDouble(2);
                double rate = c.getDouble(3);
                if (off > 0) {
                    if ("1".equals(c.getString(4)) && amt > 0) off *= Math.floor(total / amt + 1e-9);
                    off = Math.min(off, total);
                    double left = off;
                    for (int i = 0; i < lines.size(); i++) {
                        SaleFlow flow = lines.get(i);
                        double share = i == lines.size() - 1 ? left : ExtFunc.round(off * flow.amount / total, 2);
                        left = ExtFunc.round(left - share, 2);
                        double amount = ExtFunc.round(flow.amount - share, 2);
                        plan.setResultToSaleFlow(flow, amount / flow.qty, planNo, 61);
                        flow.amount = amount;
                    }
                } else if (rate > 0 && rate < 1) {
                    for (SaleFlow flow : lines) {
                        plan.setResultToSaleFlow(flow, flow.price * rate, planNo, 62);
                    }
                }

                double giveQty = c.getDouble(6) > 0 ? c.getDouble(6) : 1;
                for (String itemNo : plan.getSendExtItemNos(planNo, PubPlanRule.GIFT_FLAG)) {
                    PubPlanRule.setGift(plan, planNo, itemNo, giveQty, true);
                }
                return;
            }
        }
    }
}
