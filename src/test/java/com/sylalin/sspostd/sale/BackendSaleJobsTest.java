/*
 * Drives SaleRepository and SaleViewModel against the data loaded by
 * BackendSupport.loginAndDownload. setUp runs that load and clears the current bill with
 * deleteSaleBill before each test, so every test starts on an empty sale. Items are added through
 * the repository's callback API. The test waits until the callback has run or the flow list shows
 * the item, then reads prices and local item records back.
 */
package com.sylalin.sspostd.sale;

import static com.sylalin.sspostd.BackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sylalin.sspostd.BackendSupport;
import com.sylalin.sspostd.common.VMVip;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.database.DbBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sale-screen jobs that ask the backend stand-in: online item lookup, member lookup. */
@RunWith(RobolectricTestRunner.class)
public class BackendSaleJobsTest {
    private SaleRepository repo;

    @Before
    public void setUp() {
        BackendSupport.loginAndDownload();
        repo = SaleRepository.shareInstance();
        repo.deleteSaleBill();
    }

    /** Adds an item as the sale screen does; returns the refusal message, or null when added. */
    private String sell(String itemCode) {
        // Slot 0 marks that the callback ran and slot 1 keeps its message. The arrays let the
        // lambda write results that the waiting code reads afterwards. A successful add leaves
        // slot 1 null, so a null return means the item was added.
        String[] result = {null, null};
        repo.addSaleFlow(DbBase.getItemInfo(itemCode), (ok, index, msg) -> {
            result[0] = "done";
            result[1] = ok ? null : msg;
        });
        idleUntil("item " + itemCode, () -> result[0] != null);
        return result[1];
    }

    private SaleFlow flowOf(String itemCode) {
        // Linear scan of the current bill's flows. It returns the first flow whose item code
        // matches, or null when that item is not on the bill yet.
        for (SaleFlow flow : repo.getSaleFlows()) if (itemCode.equals(flow.itemCode)) return flow;
        return null;
    }

    @Test
    public void onlineLookupSellsAnItemTheDeviceHasNotDownloaded() {
        // Precondition: this code is absent from the local item table after the download, so any
        // price the sale gets can only come from the online lookup.
        assertNull(DbBase.getItemInfo("6901234567915"));
        SaleViewModel viewModel = new SaleViewModel();
        viewModel.getSaleFlowLiveData();
        // The remote add runs on its own thread with no callback, so the test waits until the flow
        // appears in the bill instead.
        new Thread(() -> viewModel.addSaleFlowFromRemote("6901234567915")).start();
        idleUntil("online item", () -> flowOf("6901234567915") != null);
        assertEquals(5.0, flowOf("6901234567915").price, 0.001);
        // After the sale the item exists in the local table as well, so the online lookup result
        // is stored on the device.
        assertNotNull(DbBase.getItemInfo("6901234567915"));
    }

    @Test
    public void memberLookupGivesMemberPriceAndAllowsCouponPacks() {
        // Without a member set, the coupon-pack item QB001 is refused with this exact message.
        assertEquals("券包商品输入会员后才能销售", sell("QB001"));
        String[] refusal = {null};
        VMVip.queryVipInfo("nobody", (ok, member, msg) -> refusal[0] = msg);
        idleUntil("unknown member", () -> refusal[0] != null);
        assertEquals("会员不存在", refusal[0]);

        MemberInfo[] found = {null};
        VMVip.queryVipInfo("13800000001", (ok, member, msg) -> found[0] = member);
        idleUntil("member", () -> found[0] != null);
        boolean[] set = {false};
        // The member is set on the repository before any add, so the member price applies to the
        // items sold next.
        repo.setMemberInfo(found[0], (ok, data, msg) -> set[0] = true);
        idleUntil("member set", () -> set[0]);

        assertNull(sell("6901234567892"));
        // With the member set, the flow carries 1.5 as its price, and QB001 is now added without a
        // refusal.
        assertEquals(1.5, flowOf("6901234567892").price, 0.001);
        assertNull(sell("QB001"));
    }
}
