/*
 * Checks the pay request objects that VMAliPay, VMWxPay and VMSylaLinPay build from a bill number,
 * an amount and a code. Each builder returns null until its channel's system parameter is set.
 * Once the parameters are set, a pay request pads the bill number to 30 characters. A "verify"
 * code instead passes the typed number through for a query.
 */
package com.sylalin.sspostd.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.pojo.AlipayInfoV2;
import com.sylalin.sspostd.pojo.SylaLinPayRequestParam;
import com.sylalin.sspostd.pojo.WxPayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayRequestModelTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void noRequestUntilTheChannelIsConfigured() {
        // No channel parameter has been set here, so each builder returns null instead of a partly
        // filled request.
        assertNull(VMAliPay.makePayRequestModel(ctx, "B1", 1, 1, 0, "", "281234", "", ""));
        assertNull(VMWxPay.makePayRequestModel(ctx, "B1", 1, "131234", "", "", "", ""));
        assertNull(VMSylaLinPay.makePayRequestParam(ctx, "B1", 1, "WX", "", "131234"));
    }

    @Test
    public void payPadsTheOrderNoAndVerifyQueriesTheTypedNo() {
        DbBase.setSysParam("AliPayApp_Id", "app1");
        DbBase.setSysParam("wx_sub_mch_id", "sub1");
        DbBase.setSysParam("SissPayCode", "siss1");

        // The code "fp-token" is not "verify", so this is a pay request and its out_trade_no gets
        // padded.
        AlipayInfoV2 ali = VMAliPay.makePayRequestModel(ctx, "0101202401010001", 12.5, 12.5, 0,
                "[{\"goods_id\":\"1\"}]", "fp-token", "security_code", "iot-sign");
        // The 16-character bill number is kept as the prefix and padded out to 30 characters.
        assertEquals(30, ali.out_trade_no.length());
        assertTrue(ali.out_trade_no.startsWith("0101202401010001"));
        assertEquals("security_code", ali.scene);
        assertEquals("iot-sign", ali.terminal_params);
        assertEquals(1, ali.goods_detail.length());
        // With "verify" as the code the request is a query, so out_trade_no is the number exactly
        // as typed, with no padding.
        assertEquals("ORDER-77", VMAliPay.makePayRequestModel(ctx, "ORDER-77", 5, 5, 0, "", "verify", "", "").out_trade_no);

        WxPayInfo wx = VMWxPay.makePayRequestModel(ctx, "0101202401010001", 12.34, "131234", "", "", "", "[]");
        assertEquals(30, wx.out_trade_no.length());
        // 12.34 becomes the integer 1234, which is the amount times 100.
        assertEquals(1234, wx.total_fee);
        assertEquals("ORDER-77", VMWxPay.makePayRequestModel(ctx, "ORDER-77", 5, "verify", "", "", "", "").out_trade_no);

        // For this channel a plain "verify" puts the number in trade_no and leaves out_trade_no
        // empty. The "|FUIOU" suffix below moves it to out_trade_no instead.
        SylaLinPayRequestParam sx = VMSylaLinPay.makePayRequestParam(ctx, "ORDER-77", 5, "ALI", "", "verify");
        assertEquals("ORDER-77", sx.trade_no);
        assertEquals("", sx.out_trade_no);
        sx = VMSylaLinPay.makePayRequestParam(ctx, "ORDER-77", 5, "ALI", "", "verify|FUIOU");
        assertEquals("ORDER-77", sx.out_trade_no);
        // Even the two-character "B1" is padded to 30 when the code is a pay code.
        assertEquals(30, VMSylaLinPay.makePayRequestParam(ctx, "B1", 5, "WX", "", "131234").out_trade_no.length());
    }
}
