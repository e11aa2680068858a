/*
 * Each test logs in and downloads through BackendSupport, clears the current sale bill and
 * initialises the shared VMPay. The helpers drive the SaleRepository singleton to sell items,
 * attach a member and pay the total by WeChat. VMPay.upload is then called, and the test waits
 * until a listener callback fires. The outcome is read from the Backend maps (bills, coupons,
 * handOvers), from the local bill status and from ManageActivity screens opened by GlobalEvent
 * posts. Status 10 marks a bill stored as uploaded. Status 1 marks a bill kept locally after
 * payAndUpload. Status 65535 marks an earlier failed upload.
 */
package com.sylalin.sspostd.pay;

import static com.sylalin.sspostd.BackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylalin.sspostd.BackendSupport;
import com.sylalin.sspostd.ManageActivity;
import com.sylalin.sspostd.R;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.common.VMTransaction;
import com.sylalin.sspostd.common.VMVip;
import com.sylalin.sspostd.dao.MemberInfo;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.sale.SaleRepository;
import com.sylalin.sspostd.sale.SaleViewModel;
import com.sylalin.sspostd.service.BillUploadServiceBinder;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** After payment: online commit, offline store + later upload, online query, re-upload, hand-over. */
@RunWith(RobolectricTestRunner.class)
public class BackendPayJobsTest {
    /**
     * Both fields are singletons shared with the app code, and setUp fetches them again before
     * every test.
     */
    private SaleRepository repo;
    private VMPay pay;

    @Before
    public void setUp() {
        BackendSupport.loginAndDownload();
        repo = SaleRepository.shareInstance();
        // The previous test's sale bill is cleared, so each test builds a fresh bill.
        repo.deleteSaleBill();
        pay = VMPay.shareInstance();
        pay.init(false);
    }

    private void sell(String itemCode) {
        // The one-element array lets the callback report back. idleUntil waits, under the given
        // label, until the callback has run.
        boolean[] done = {false};
        repo.addSaleFlow(DbBase.getItemInfo(itemCode), (ok, index, msg) -> done[0] = ok);
        idleUntil("item " + itemCode, () -> done[0]);
    }

    private void member(String code) {
        MemberInfo[] found = {null};
        // The member query and setMemberInfo are both asynchronous, so each one gets its own wait.
        VMVip.queryVipInfo(code, (ok, member, msg) -> found[0] = member);
        idleUntil("member", () -> found[0] != null);
        boolean[] set = {false};
        repo.setMemberInfo(found[0], (ok, data, msg) -> set[0] = true);
        idleUntil("member set", () -> set[0]);
    }

    /** Pays the due amount by WeChat, as MobilePayFragment records it. */
    private String payByWeChat() {
        String billNo = repo.getSaleBill().billNo;
        // The whole due total is recorded as a single WX pay flow, with "WX_" plus the bill number
        // as its reference.
        pay.addPayFlow(0, pay.getTotalAmount(), 0, "WX_" + billNo, billNo, "", DbBase.getPayment("WX"), null);
        return billNo;
    }

    /** The pay result screen's upload; returns the bill number. */
    private String payAndUpload() {
        String billNo = payByWeChat();
        // An "ok" here only means the upload step finished. The offline test shows a bill can
        // still be local, with status 1 and absent from Backend.bills.
        assertEquals("ok", upload(false));
        return billNo;
    }

    /** The pay result screen's upload, or its retry; returns "ok" or the failure. */
    private String upload(boolean retry) {
        String billNo = repo.getSaleBill().billNo;
        String[] result = {null};
        // A new SaleViewModel is used for each call and onPrint is ignored. Whichever of success
        // or failure fires first sets result[0] and ends the wait.
        pay.upload(RuntimeEnvironment.getApplication(), new SaleViewModel(), repo.getSaleBill(), retry, new VMPay.UploadListener() {
            @Override
            public void onPrint() {
            }

            @Override
            public void onSuccess(String msg) {
                result[0] = "ok";
            }

            @Override
            public void onFailure(String msg) {
                result[0] = "failure: " + msg;
            }
        });
        idleUntil("upload " + billNo, () -> result[0] != null);
        return result[0];
    }

    private static int localStatus(String billNo) {
        // Takes the first local bill matching the logged-in tenant and the bill number.
        return DbLocal.querySaleBills(DbBase.getUserLoginInfo().tenantId, billNo).get(0).status;
    }

    private String couponPackSaleCommittedOnline() {
        member("M0001");
        sell("QB001");
        repo.setSaleMan(DbBase.getSaleMan("S02"));
        String billNo = payAndUpload();
        // The upload callback can fire before the server holds the bill, so the test waits for
        // Backend.bills.
        idleUntil("online commit", () -> Backend.bills.containsKey(billNo));
        return billNo;
    }

    @Test
    public void couponPackSaleIsCommittedOnlineWithMemberAndSalesman() {
        String billNo = couponPackSaleCommittedOnline();
        JsonObject bill = Backend.bills.get(billNo);
        // Member M0001 and salesman S02 reach the server as ids 1 and 2.
        assertEquals(1, bill.get("MemberId").getAsInt());
        assertEquals(2, bill.get("SaleManId").getAsInt());
        assertEquals("QB001", bill.getAsJsonArray("SaleFlows").get(0).getAsJsonObject().get("ItemCode").getAsString());
        // The coupon purchase and the local status change land after the commit, so each one is
        // waited for.
        idleUntil("coupon pack bought", () -> Backend.coupons.stream().anyMatch(c -> billNo.equals(c.get("BillNo").getAsString())));
        idleUntil("stored as uploaded", () -> localStatus(billNo) == 10);
    }

    @Test
    public void couponPackWhosePurchaseFailedIsBoughtWhenTheUploadIsRetried() {
        member("M0001");
        sell("QB001");
        String billNo = payByWeChat();
        // the server does not know the member while the bill is committed, so the pack is not bought
        JsonElement known = Backend.data.getAsJsonArray("members").remove(0);
        // The failure message must start with this text, which the upload reports when the commit
        // worked but the pack purchase did not.
        assertTrue(upload(false).startsWith("failure: 数据上传成功，但券包购买失败"));
        Backend.data.getAsJsonArray("members").add(known);
        // The bill itself was committed even though the purchase failed. The retry with true then
        // buys the pack.
        assertTrue(Backend.bills.containsKey(billNo));
        assertEquals("ok", upload(true));
        assertTrue(Backend.coupons.stream().anyMatch(c -> billNo.equals(c.get("BillNo").getAsString())));
    }

    @Test
    public void offlineBillIsStoredThenUploadedByTheUploadService() {
        sell("6901234567892");
        String billNo = payAndUpload();
        // After payAndUpload this bill stays local with status 1, and the server does not have it
        // yet.
        assertEquals(1, localStatus(billNo));
        assertFalse(Backend.bills.containsKey(billNo));

        // Only after the upload service runs and event 65280 is posted does the bill reach the
        // server and turn to status 10.
        BillUploadServiceBinder.shareInstance().run();
        GlobalEvent.post(65280, null);
        idleUntil("later upload", () -> Backend.bills.containsKey(billNo) && localStatus(billNo) == 10);
    }

    @Test
    public void transactionQueryShowsTheServerBill() {
        String billNo = couponPackSaleCommittedOnline();
        ManageActivity activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
        // Event 9 opens the query screen, and the wait covers the switch view appearing
        // asynchronously.
        GlobalEvent.post(9, null);
        idleUntil("query screen", () -> activity.findViewById(R.id.queryOnlineSwitch) != null);
        ((CompoundButton) activity.findViewById(R.id.queryOnlineSwitch)).setChecked(true);
        ((TextView) activity.findViewById(R.id.billNoEditText)).setText(billNo);
        activity.findViewById(R.id.queryButton).performClick();
        TextView detail = activity.findViewById(R.id.billDetailTextView);
        // The online query shows the server bill, whose detail includes the coupon pack item's
        // name.
        idleUntil("bill detail", () -> detail.getText().toString().contains("十元券包"));
    }

    @Test
    public void failedBillIsReuploadedFromTheQueryScreen() {
        sell("6901234567892");
        String billNo = payByWeChat();
        SaleBill bill = repo.getSaleBill();
        // Setting status 65535 before commitToLocal stores the bill with its sale and pay flows as
        // a failed upload.
        bill.status = 65535; // an earlier upload failed
        VMTransaction.commitToLocal(bill, DbSale.getSaleFlows(billNo), DbSale.getPayFlows(billNo), null);
        assertEquals(65535, localStatus(billNo));

        ManageActivity activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
        GlobalEvent.post(9, null);
        idleUntil("bill list", () -> activity.findViewById(R.id.billRecyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.billRecyclerView)).getChildCount() > 0);
        RecyclerView list = activity.findViewById(R.id.billRecyclerView);
        // The failed bill is the first row in the list, and its upload button sends it again.
        list.getChildAt(0).findViewById(R.id.uploadButton).performClick();
        idleUntil("re-upload", () -> Backend.bills.containsKey(billNo) && localStatus(billNo) == 10);
    }

    @Test
    public void cashierReportIsPrintedAndHandedOver() throws Exception {
        sell("6901234567892");
        payAndUpload();
        // Printer output is captured before the report is printed, so the title check sees it.
        java.io.ByteArrayOutputStream printed = GatewaySupport.printer();
        ManageActivity activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
        GlobalEvent.post(8, null);
        idleUntil("report screen", () -> activity.findViewById(R.id.handOverTextView) != null);
        // A begin time of an earlier day stays when the picker is confirmed untouched.
        TextView begin = activity.findViewById(R.id.beginTimeEditText);
        // The begin time is set to a different day. Confirming the picker without touching it must
        // leave that value unchanged.
        begin.setText("2026-01-02 03:04:05");
        begin.performClick();
        idleUntil("picker", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        idleUntil("picked", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2026-01-02 03:04:05", begin.getText().toString());
        activity.findViewById(R.id.queryButton).performClick();
        activity.findViewById(R.id.printTextView).performClick();
        // The check passes when the captured print output contains the report title.
        GatewaySupport.printed(printed, "收银对账单");
        activity.findViewById(R.id.handOverTextView).performClick();
        String posCode = DbBase.getClientInfo().clientCode;
        // The hand-over reaches the server carrying the POS code from the stored client record.
        idleUntil("hand-over", () -> Backend.handOvers.stream().anyMatch(h -> posCode.equals(h.get("PosCode").getAsString())));
    }
}
