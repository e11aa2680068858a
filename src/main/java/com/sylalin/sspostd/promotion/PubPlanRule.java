package com.sylalin.sspostd.promotion;

import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.PubPlanDetail;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.sale.SaleRepository;
import com.sylalin.util.ExtFunc;

/**
 * What the PubPlan calculators share: the "plan runs now" condition that PubPlanDD spells out,
 * range matching of detail rows, line splitting and gift lines.
 */
final class PubPlanRule {
    /**
     * Week or day list, date window and time window of master a, as in PubPlanDD.
     */
    static final String ACTIVE = "and (CASE WHEN a.other1 = '0' THEN (substr(a.week, strftime('%w',datetime('now','localtime'))+1, 1) = '1') ELSE (a.other2 = '' or instr(a.other2, '/'||strftime('%d',datetime('now','localtime'))||'/') > 0) END) "
            + "and (date('now','localtime') between date(substr(a.begin_date, 1, 10)) and date(substr(a.end_date, 1, 10))) "
            + "and (time('now','localtime') between time(a.time_begin) and time(a.time_end)) ";

    /**
     * Sendext rows with this flag list the items a plan gives (beside 'F' include, 'E' exclude).
     */
    static final String GIFT_FLAG = "S";

    private PubPlanRule() {
    }

    /**
     * Bind arguments for a query using the plan's vip filter: the member's category code first.
     */
    static String[] args(PubPlan plan, String... rest) {
        if (plan.getMemberInfo() == null) {
            return rest;
        }
        String[] all = new String[rest.length + 1];
        all[0] = plan.getMemberInfo().categoryCode;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    /**
     * Range rule of PubPlanDD: A all, B brand prefix, C class prefix, I item code.
     */
    static boolean matches(String rangeFlag, String itemNo, SaleFlow flow) {
        switch (rangeFlag) {
            case "A":
                return true;
            case "B":
                return flow.brandNo != null && flow.brandNo.toUpperCase().startsWith(itemNo.toUpperCase());
            case "C":
                return flow.clsNo != null && flow.clsNo.startsWith(itemNo);
            case "I":
                return flow.itemCode.equalsIgnoreCase(itemNo);
            default:
                return false;
        }
    }

    /**
     * A line counts for a plan when it is open to promotions, matches one of the plan's
     * detail rows and is not excluded by the plan's sendext rows.
     */
    static boolean inPlan(PubPlan plan, String planNo, SaleFlow flow) {
        if (!open(flow)) {
            return false;
        }
        for (PubPlanDetail detail : plan.getDetails(planNo)) {
            if (matches(detail.range_flag, detail.item_no, flow)) {
                return plan.itemInRange(planNo, flow);
            }
        }
        return false;
    }

    /**
     * A line a plan may price: promotion allowed, and no gift, bargain, hand discount or time
     * card line (types 2 to 6 keep their price, as in PubPlan.execForPluAll).
     */
    static boolean open(SaleFlow flow) {
        return flow.allowPromotion && (flow.discountType < 2 || flow.discountType > 6);
    }

    static double basePrice(SaleFlow flow) {
        return flow.freshBit == 18 ? flow.freshPrice : flow.originalPrice;
    }

    /**
     * Keeps keepQty on the line and moves the rest to a new unstored line at the same price,
     * which PubPlan then stores.
     */
    static void split(PubPlan plan, SaleFlow flow, double keepQty) {
        SaleFlow rest = (SaleFlow) flow.clone();
        rest.ID = -1;
        rest.rowNo = 0;
        rest.qty = ExtFunc.round(flow.qty - keepQty, 4);
        rest.amount = ExtFunc.round(rest.price * rest.qty, 2);
        rest.valueChanged = true;
        flow.qty = keepQty;
        flow.amount = ExtFunc.round(flow.price * flow.qty, 2);
        flow.valueChanged = true;
        plan.getSaleFlows().add(rest);
    }

    /**
     * Brings the plan's free line of itemNo to qty: an existing gift line is set to it (0 drops
     * it), otherwise a new line at price 0 is added. Items that may not be given are skipped.
     */
    static void setGift(PubPlan plan, String planNo, String itemNo, double qty, boolean saleGift) {
        for (SaleFlow flow : plan.getSaleFlows()) {
            if (flow.discountType == 5 && planNo.equalsIgnoreCase(flow.plan_no) && flow.itemCode.equalsIgnoreCase(itemNo)) {
                if (flow.qty != qty) {
                    flow.qty = qty;
                    flow.amount = 0;
                    flow.valueChanged = true;
                }
                return;
            }
        }
        if (qty <= 0) {
            return;
        }
        ItemInfo item = DbBase.getItemInfo(itemNo);
        if (item == null || !item.allowGive) {
            return;
        }
        SaleFlow gift = SaleRepository.shareInstance().getSaleFlow(item);
        gift.ID = -1;
        gift.qty = qty;
        plan.setResultToSaleFlow(gift, 0, planNo, 5);
        gift.is_sale_gift = saleGift;
        plan.getSaleFlows().add(gift);
    }
}
