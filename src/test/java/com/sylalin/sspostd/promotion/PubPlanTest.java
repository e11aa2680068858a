/*
 * Builds a cart of SaleFlow lines from three stored items and runs each promotion rule over it
 * through execForPluAll. It then checks line prices, amounts and discount types, any gift lines
 * added, and the flows saved for the current sale bill. setUp prepares the databases, client and
 * login and inserts A1 at 10, B1 at 8 and G1 at 3. The helpers plan, detail, sendExt and store
 * build and save a plan valid every weekday from 2000 to 2099. Passing true to run adds the
 * whole-bill rule.
 */
package com.sylalin.sspostd.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylalin.sspostd.dao.CardItem;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.ItemInfo;
import com.sylalin.sspostd.dao.PubPlanDetail;
import com.sylalin.sspostd.dao.PubPlanMaster;
import com.sylalin.sspostd.dao.PubPlanSendExt;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.sale.SaleRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each pub plan rule prices a cart through PubPlan.execForPluAll, the recalculation the sale
 * screen runs (m_pos_fgd_single adds the whole-bill rule DQ), with plans stored by DbBase.
 */
@RunWith(RobolectricTestRunner.class)
public class PubPlanTest {
    /**
     * Lines in cart order; line() numbers rows from its size, and execForPluAll may split, add or
     * remove lines in place.
     */
    private final ArrayList<SaleFlow> cart = new ArrayList<>();

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        DbBase.init(app);
        DbSale.init(app);
        DbLog.init(app);
        DbBase.setSysParam("productType", "10");
        ClientInfo client = new ClientInfo();
        client.clientCode = "01";
        DbBase.setClientInfo(client);
        UserLoginInfo login = new UserLoginInfo();
        login.tenantId = 1;
        login.branchCode = "0001";
        DbBase.setUserLoginInfo(login);

        ArrayList<ItemInfo> items = new ArrayList<>();
        items.add(item(1, "A1", "0101", 10));
        items.add(item(2, "B1", "0102", 8));
        items.add(item(3, "G1", "0201", 3));
        DbBase.insertItemInfos(items);
    }

    @Test
    public void specialPriceIsLimitedPerBillAndTradeUpNeedsTheAmount() {
        // A1 drops to 7 for at most 2 units per bill; the second plan sells B1 at 5 only once the
        // bill reaches 100.
        store(plan("PS1", "PS", "I", 0), Collections.singletonList(detail("PS1", 1, "I", "A1", 7, 2)), null);
        PubPlanMaster tradeUp = plan("PS2", "PS", "I", 0);
        tradeUp.amt = 100;
        store(tradeUp, Collections.singletonList(detail("PS2", 1, "I", "B1", 5, 0)), null);

        line("A1", 3);
        line("B1", 1);
        run(false);

        // The three A1 units split into 2 at 7 and 1 at 10; the bill is then 14 + 10 + 8 = 32,
        // under 100, so B1 keeps 8.
        assertEquals(7, find("A1", 2).price, 0.001);
        assertEquals(10, find("A1", 1).price, 0.001);
        assertEquals(8, find("B1", 1).price, 0.001);
        // The split leaves three lines, all saved for the current bill.
        assertEquals(3, stored().size());
        // Outside a cart the special price is 7 for A1, while B1 keeps the given 8 because its
        // plan depends on the bill amount.
        assertEquals(7, PubPlanPS.specPriceNoVip("A1", 10), 0.001);
        assertEquals(8, PubPlanPS.specPriceNoVip("B1", 8), 0.001);
    }

    @Test
    public void buyGiftFollowsTheBoughtQuantity() {
        // multiple_flag 1 makes the gift repeat: each 2 A1 give one G1, so 5 units give 2 gifts.
        PubPlanMaster master = plan("PP1", "PP", "I", 1);
        store(master, Collections.singletonList(detail("PP1", 1, "I", "A1", 2, 0)),
                Collections.singletonList(sendExt("PP1", 1, "S", "G1")));

        SaleFlow a = line("A1", 5);
        run(false);
        SaleFlow gift = find("G1", 2);
        assertEquals(0, gift.amount, 0.001);
        // The gift line costs 0 and is marked with discountType 5.
        assertEquals(5, gift.discountType);
        assertEquals(2, stored().size());

        // Below the 2 needed, the gift line is removed from both the cart and the stored flows.
        a.qty = 1;
        run(false);
        assertEquals(1, cart.size());
        assertEquals(1, stored().size());
    }

    @Test
    public void setPackagePricesWholeSetsOnly() {
        ArrayList<PubPlanDetail> details = new ArrayList<>();
        // One set is one A1 at 6 plus one B1 at 4.
        details.add(detail("PE1", 1, "I", "A1", 6, 0));
        details.add(detail("PE1", 2, "I", "B1", 4, 0));
        store(plan("PE1", "PE", "I", 0), details, null);

        line("A1", 2);
        line("B1", 1);
        run(false);

        // Only whole sets are priced: one A1 and B1 form a set at 6 + 4, the second A1 stays at
        // 10, total 20.
        assertEquals(6, find("A1", 1).price, 0.001);
        assertEquals(4, find("B1", 1).price, 0.001);
        assertEquals(20, total(), 0.001);
    }

    @Test
    public void groupPriceNeedsTheUnitsOfItsRange() {
        // Range C covers categories by the code in the detail, here 01 for A1 and B1; B1 is
        // excluded, and 3 units in range sell at 5 each.
        PubPlanMaster master = plan("PQ1", "PQ", "C", 0);
        master.amt = 3;
        master.sale_price = 5;
        store(master, Collections.singletonList(detail("PQ1", 1, "C", "01", 0, 0)),
                Collections.singletonList(sendExt("PQ1", 1, "E", "B1")));

        line("A1", 2);
        line("B1", 1);
        run(false);
        // Only 2 A1 units are in range, fewer than 3, so prices stay full: 2 × 10 + 8 = 28.
        assertEquals(28, total(), 0.001);

        line("A1", 1);
        run(false);
        // The third A1 unit completes the range: 3 × 5 for A1 plus B1's 8 = 23.
        assertEquals(5 * 3 + 8, total(), 0.001);
    }

    @Test
    public void billPromotionTakesAmountOffOnceAndGivesItsGift() {
        // A bill of at least 20 gets 5 off and a G1 gift.
        PubPlanMaster master = plan("DQ1", "DQ", "A", 0);
        master.amt = 20;
        master.ex_amt = 5;
        store(master, Collections.singletonList(detail("DQ1", 1, "A", "", 0, 0)),
                Collections.singletonList(sendExt("DQ1", 1, "S", "G1")));

        line("A1", 3);
        line("B1", 1);
        run(false);
        // Without the bill flag the whole-bill rule does not run: 3 × 10 + 8 = 38.
        assertEquals(38, total(), 0.001);

        run(true);
        // 38 − 5 = 33, so the added gift line adds nothing to the total; the A1 line carries
        // discountType 61.
        assertEquals(33, total(), 0.001);
        assertEquals(61, find("A1", 3).discountType);
        assertTrue(find("G1", 1).is_sale_gift);

        // A second run neither takes another 5 off nor adds a second gift: three lines stay
        // stored.
        run(true);
        assertEquals(33, total(), 0.001);
        assertEquals(3, stored().size());
    }

    @Test
    public void timeCardUnitsGoBackWhenTheBillHasNoMember() {
        // Card C1 of member 5 has 1 unit left; the A1 line below uses it for 2 units at price 0
        // with discountType 6.
        CardItem card = new CardItem();
        card.CardId = "C1";
        card.ItemCode = "A1";
        card.usableNum = "1";
        card.memberId = 5;
        DbBase.addTimeCards(5, new ArrayList<>(Collections.singletonList(card)));
        SaleFlow a = line("A1", 2);
        a.price = 0;
        a.amount = 0;
        a.discountType = 6;
        a.memberTimesCardId = "C1";

        run(false);

        // With no member on the bill the 2 units go back, 1 + 2 = 3, and the line is priced again
        // at 2 × 10 with its card id cleared.
        assertEquals("3", DbBase.getTimeCard("C1").usableNum);
        assertEquals(20, total(), 0.001);
        assertEquals("", a.memberTimesCardId);
    }

    private static ItemInfo item(int id, String code, String cls, double price) {
        ItemInfo item = new ItemInfo();
        item.ID = id;
        item.itemCode = code;
        item.itemName = code;
        item.categoryCode = cls;
        item.salePrice = price;
        // Both flags are set so that every rule tested may discount or give the item.
        item.allowPromotion = true;
        item.allowGive = true;
        return item;
    }

    private SaleFlow line(String code, double qty) {
        // The line takes the item's sale price; its amount is set here as price × quantity because
        // the rules start from it.
        SaleFlow flow = SaleRepository.shareInstance().getSaleFlow(DbBase.getItemInfo(code));
        flow.rowNo = cart.size() + 1;
        flow.qty = qty;
        flow.amount = flow.price * qty;
        cart.add(flow);
        return flow;
    }

    private void run(boolean bill) {
        // The callback is ignored: the rules change the cart list in place, which the assertions
        // read; null leaves the bill without a member, as the time card case relies on.
        new PubPlan().execForPluAll(cart, null, bill, (ok, flows, error) -> { });
    }

    private SaleFlow find(String code, double qty) {
        for (SaleFlow flow : cart) {
            // Matching on the exact quantity tells split lines of one item apart.
            if (flow.itemCode.equals(code) && flow.qty == qty) return flow;
        }
        throw new AssertionError("no line " + code + " x " + qty + " in " + cart.size() + " lines");
    }

    private double total() {
        double sum = 0;
        for (SaleFlow flow : cart) sum += flow.amount;
        return sum;
    }

    private static ArrayList<SaleFlow> stored() {
        // The flows saved for the repository's current sale bill.
        return DbSale.getSaleFlows(SaleRepository.shareInstance().getSaleBill().billNo);
    }

    public static PubPlanMaster plan(String no, String rule, String range, int multiple) {
        PubPlanMaster m = new PubPlanMaster();
        m.plan_no = no;
        m.rule_no = rule;
        m.range_flag = range;
        m.begin_date = "2000-01-01T00:00:00";
        m.end_date = "2099-12-31T00:00:00";
        // One flag for each weekday, all set.
        m.week = "1111111";
        m.other1 = "0";
        m.vip_type = "N";
        m.approve_flag = "1";
        m.pub_flag = "1";
        m.multiple_flag = String.valueOf(multiple);
        return m;
    }

    public static PubPlanDetail detail(String no, int row, String range, String itemNo, double value, double limit) {
        PubPlanDetail d = new PubPlanDetail();
        d.plan_no = no;
        d.row_id = row;
        d.range_flag = range;
        d.item_no = itemNo;
        d.value = value;
        d.limit_qty = limit;
        return d;
    }

    public static PubPlanSendExt sendExt(String no, int row, String flag, String itemNo) {
        PubPlanSendExt s = new PubPlanSendExt();
        s.plan_no = no;
        s.row_id = row;
        s.item_flag = flag;
        s.item_no = itemNo;
        return s;
    }

    public static void store(PubPlanMaster master, java.util.List<PubPlanDetail> details, java.util.List<PubPlanSendExt> sendExts) {
        // A null gift list is stored as an empty one.
        DbBase.updatePubPlan(master, new ArrayList<>(details),
                sendExts == null ? new ArrayList<>() : new ArrayList<>(sendExts));
    }
}
