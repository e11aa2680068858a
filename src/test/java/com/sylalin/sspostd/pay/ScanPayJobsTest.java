package com.sylalin.sspostd.pay;

import static com.sylalin.sspostd.pay.GatewaySupport.checkout;
import static com.sylalin.sspostd.pay.GatewaySupport.message;
import static com.sylalin.sspostd.pay.GatewaySupport.paid;
import static com.sylalin.sspostd.pay.GatewaySupport.scan;
import static com.sylalin.sspostd.pay.GatewaySupport.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sylalin.sspostd.dao.PayFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J1 scan-to-pay from the payment screen through each gateway: a code of the wrong form is refused, a good code
 * pays at once, a code that waits for the buyer's password is paid by the screen's polling.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPayJobsTest {
    @After
    public void tearDown() {
        GatewaySupport.stop();
    }

    static final String WX = "134567890123456780", WX_WAIT = "134567890123456789", WX_BAD = "190000000000000000";
    static final String ALI = "284567890123456780", ALI_WAIT = "284567890123456789", ALI_BAD = "210000000000000000";
    static final String UNION = "6212345678901234560", UNION_WAIT = "6212345678901234569";

    /** Refused, then paid at once, then (next sale) paid after a wait; checks the pay flows recorded. */
    private void threeCodes(String payment, String gateway, String bad, String good, String prefix, String waiting, String prefix2) {
        String billNo = checkout("6901234567892");
        scan(bad);
        message("付款码无效");
        scan(good);
        check(paid(billNo), payment, gateway, prefix);

        billNo = checkout("6901234567908");
        scan(waiting);
        check(paid(billNo), payment, gateway, prefix2);
    }

    private void check(PayFlow flow, String payment, String gateway, String prefix) {
        assertEquals(payment, flow.paymentCode);
        assertTrue(flow.payCardNo, flow.payCardNo.startsWith(prefix));
        JsonObject t = trade(gateway, flow.payCardNo);
        assertEquals("TRADE_SUCCESS", t.get("trade_status").getAsString());
        assertEquals(flow.payAmt, t.get("total_amount").getAsDouble(), 0.001);
    }

    @Test
    public void ylcGateway() {
        GatewaySupport.start("DOWN_UnionPayCode", "YLC001", "DOWN_UnionPayType", "1");
        threeCodes("YLP", "YLC", WX_BAD, UNION, "UNIONPAY_", WX_WAIT, "WX_");
    }

    @Test
    public void sylaLinGateway() {
        GatewaySupport.start("SissPayCode", "SX001");
        threeCodes("SXP", "SXP", ALI_BAD, ALI, "ALI_", UNION_WAIT, "UNIONPAY_");
    }

    @Test
    public void directAlipay() {
        GatewaySupport.start(); // the shipped data
        threeCodes("ZFB", "ALI", ALI_BAD, ALI, "", ALI_WAIT, "");
    }

    @Test
    public void directWeChat() {
        GatewaySupport.start();
        threeCodes("WX", "WX", WX_BAD, WX, "", WX_WAIT, "");
    }
}
