package com.sylalin.sspostd.promotion;

import android.database.Cursor;

import com.sylalin.sspostd.dao.SaleFlow;

import java.util.ArrayList;

/**
 * 买赠: rule 'PP'. A detail row (item_no in the master's range A/B/C/I, as in PubPlanDD) asks for
 * value units bought; each time they are bought the plan gives et_give_qty (at least 1) of every
 * item its sendext rows of flag 'S' list for that row_id (only the first one unless several gifts
 * may go at once, isM_pos_one_fgmg). multiple_flag '1' repeats per value units, limit_qty caps
 * each gift's quantity. The newest plan whose row covers the line decides; when too few are
 * bought its gifts go back to 0.
 */
public class PubPlanPP {
    public static void exec(PubPlan plan, SaleFlow saleFlow) {
        if (!PubPlanRule.open(saleFlow)) return;

        String sql = "select a.plan_no, a.multiple_flag, a.et_give_qty, b.row_id, b.item_no, b.value, b.limit_qty, a.range_flag "
                + "from t_pub_plan_master a, t_pub_plan_detail b where a.rule_no = 'PP' "
                + PubPlanRule.ACTIVE + plan.getVipFilter()
                + "and b.plan_no = a.plan_no and (a.range_flag = 'A' "
                + "or (a.range_flag = 'B' and upper(b.item_no) = substr(upper(?), 1, length(b.item_no))) "
                + "or (a.range_flag = 'C' and b.item_no = substr(?, 1, length(b.item_no))) "
                + "or (a.range_flag = 'I' and b.item_no = ?)) order by a.plan_no desc";
        Cursor c = plan.getDb().rawQuery(sql, PubPlanRule.args(plan, saleFlow.brandNo, saleFlow.clsNo, saleFlow.itemCode));
        try {
            while (c.moveToNext()) {
                String planNo = c.getString(0);
                int rowId = c.getInt(3);
                String itemNo = c.getString(4);
                double need = c.getDouble(5);
                if (need <= 0 || !plan.itemInRange(planNo, saleFlow, String.valueOf(rowId))) continue;

                String rangeFlag = c.getString(7);
                // Bought units of the row's range over the whole bill.
                double bought = 0;
                for (SaleFlow flow : plan.getSaleFlows()) {
                    if (PubPlanRule.open(flow) && PubPlanRule.matches(rangeFlag, itemNo, flow)
                            && plan.itemInRange(planNo, flow, String.valueOf(rowId))) {
                        bought += flow.qty;
                    }
                }
                double times = Math.floor(bought / need + 1e-9);
                if (times > 1 && !"1".equals(c.getString(1))) times = 1;

                double giveQty = c.getDouble(2) > 0 ? c.getDouble(2) : 1;
                double qty = times * giveQty;
                double limit = c.getDouble(6);
                if (limit > 0 && qty > limit) qty = limit;

                ArrayList<String> gifts = plan.getSendExtItemNos(planNo, PubPlanRule.GIFT_FLAG, rowId);
                for (int i = 0; i < gifts.size() && (i == 0 || plan.isM_pos_one_fgmg()); i++) {
                    PubPlanRule.setGift(plan, planNo, gifts.get(i), qty, false);
                }
                return;
            }
        } finally {
            c.close();
        }
    }
}
