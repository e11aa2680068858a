package com.sylalin.sspostd.pay;

import static com.sylalin.sspostd.BackendSupport.idleUntil;
import static com.sylalin.sspostd.pay.GatewaySupport.checkout;
import static com.sylalin.sspostd.pay.GatewaySupport.choose;
import static com.sylalin.sspostd.pay.GatewaySupport.dialog;
import static com.sylalin.sspostd.pay.GatewaySupport.main;
import static com.sylalin.sspostd.pay.GatewaySupport.message;
import static com.sylalin.sspostd.pay.GatewaySupport.paid;
import static com.sylalin.sspostd.pay.GatewaySupport.scan;
import static com.sylalin.sspostd.pay.GatewaySupport.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.sylalin.sspostd.R;
import com.sylalin.sspostd.dao.PayFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.Gateway;

/** J2 Alipay face pay, J3 WeChat face pay, J4 group employee card, J5 write-off of a paid order. */
@RunWith(RobolectricTestRunner.class)
public class FaceCardVerifyJobsTest {
    @After
    public void tearDown() {
        GatewaySupport.stop();
    }

    @Test
    public void alipayFacePay() {
        // Sys params are applied before MainActivity opens, so the payment screen already sees
        // faceType when the face-pay entry is chosen below.
        GatewaySupport.start("faceType", "2");
        String billNo = checkout("6901234567892");
        choose("支付宝刷脸付");
        PayFlow flow = paid(billNo);
        assertEquals("ZFB", flow.paymentCode);
        // The pay flow's card number finds the ALI trade; the face auth code sent to it begins
        // with "fp", while the WeChat test expects "FC".
        assertTrue(trade("ALI", flow.payCardNo).get("auth_code").getAsString().startsWith("fp"));
    }

    @Test
    public void weChatFacePay() {
        GatewaySupport.start("faceType", "4");
        String billNo = checkout("6901234567892");
        choose("微信刷脸付");
        PayFlow flow = paid(billNo);
        assertEquals("WX", flow.paymentCode);
        assertTrue(trade("WX", flow.payCardNo).get("auth_code").getAsString().startsWith("FC"));
    }

    @Test
    public void groupEmployeeCard() {
        GatewaySupport.start(); // the shipped data: project 1 with its card app
        String billNo = checkout("6901234567892");
        choose("集团员工卡");
        // Scans are posted as global events, so the test waits for the card screen to be on top
        // before sending any.
        idleUntil("card screen", () -> main.getTopFragment() instanceof ClientCQCrdPayFragment);
        scan("EC12");
        // The short code is refused with a message and the sale stays unpaid, so the full-length
        // code below can still pay it.
        message("无效的员工卡二维码");
        scan("EC1234567890123456");
        PayFlow flow = paid(billNo);
        assertEquals("CRD", flow.paymentCode);
        // For a card payment the stored card number is the trade's trade_no and the pay order
        // number is its out_trade_no.
        assertEquals(flow.payCardNo, trade("CRD", flow.payCardNo).get("trade_no").getAsString());
        assertEquals(flow.payOrderNo, trade("CRD", flow.payCardNo).get("out_trade_no").getAsString());
    }

    /**
     * Opens the write-off screen with the "verification" scan, ticks the WeChat radio button, then
     * scans the order number to claim.
     */
    private void writeOff(String orderNo) {
        scan("verification");
        idleUntil("write-off screen", () -> main.getTopFragment() instanceof MobilePayVerifyFragment);
        ((RadioButton) main.getTopFragment().getView().findViewById(R.id.payTypeWxRb)).setChecked(true);
        scan(orderNo);
    }

    @Test
    public void writeOffAPaidOrderOnce() {
        GatewaySupport.start();
        String orderNo = "0101202401010009876543210";
        // The order is first paid straight at the gateway with the WX test code, so a paid trade
        // exists for the write-off to claim.
        Gateway.pay("WX", orderNo, ScanPayJobsTest.WX, "WX", "2.00"); // paid at the till, sale not finished
        String billNo = checkout("6901234567892");
        writeOff(orderNo);
        PayFlow flow = paid(billNo);
        assertEquals("WX", flow.paymentCode);
        // The written-off order number becomes the pay flow's card number.
        assertEquals(orderNo, flow.payCardNo);

        // A second sale claiming the same order gets a dialog instead of a payment: an order is
        // written off only once.
        checkout("6901234567892");
        writeOff(orderNo);
        dialog("不需要核销");
    }
}
