package com.sylalin.sspostd.promotion;

import android.database.Cursor;

import com.sylalin.sspostd.dao.DiscountType;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.util.ExtFunc;

/**
 * 换购 / 特价: rule 'PS'. A detail row names an item (item_no) and its price (value). When the
 * master sets amt, the other lines of the bill must first come to amt (换购, trade-up). limit_qty
 * caps the units per bill at that price; the units above it are split off at the old price.
 */
public class PubPlanPS {
    private static final String SQL = "select a.plan_no, a.amt, b.value, b.limit_qty from t_pub_plan_master a, t_pub_plan_detail b "
            + "where a.rule_no = 'PS' " + PubPlanRule.ACTIVE;
    private static final String ORDER = "and b.plan_no = a.plan_no and b.item_no = ? order by b.value asc, a.plan_no desc";

    public static void exec(PubPlan plan, SaleFlow saleFlow) {
        if (!PubPlanRule.open(saleFlow)) return;

        Cursor c = plan.getDb().rawQuery(SQL + plan.getVipFilter() + ORDER, PubPlanRule.args(plan, saleFlow.itemCode));
        try {
            while (c.moveToNext()) {
                String planNo = c.getString(0);
                double price = c.getDouble(2);
                if (ExtFunc.round(price, 2) >= saleFlow.price) continue;

                double amt = c.getDouble(1);
                if (amt > 0) {
                    double others = 0;
                    for (SaleFlow flow : plan.getSaleFlows()) {
                        if (flow.discountType != 5 && !flow.itemCode.equalsIgnoreCase(saleFlow.itemCode)) {
                            others += flow.amount;
                        }
                    }
                    if (others < amt) continue;
                }

                double limit = c.getDouble(3);
                if (limit > 0) {
                    double room = limit - plan.getApplyCount(saleFlow, DiscountType.PromotionsSpecDiscount, planNo);
                    if (room <= 0) continue;
                    if (saleFlow.qty > room) PubPlanRule.split(plan, saleFlow, room);
                }
                plan.setResultToSaleFlow(saleFlow, price, planNo, DiscountType.PromotionsSpecDiscount);
                return;
            }
        } finally {
            c.close();
        }
    }

    /**
     * The plain special price of an item for anyone (no member, no trade-up amount), or price
     * when no plan gives a lower one. Scale labels priced at it are read back with it.
     */
    public static double specPriceNoVip(String itemCode, double price) {
        String sql = SQL + "and (a.vip_type = '无' or a.vip_type = 'N') and a.amt = 0 " + ORDER;
        try (Cursor c = DbBase.getDb().rawQuery(sql, new String[]{itemCode})) {
            if (c.moveToNext() && c.getDouble(2) > 0 && c.getDouble(2) < price) {
                return c.getDouble(2);
            }
        }
        return price;
    }
}
