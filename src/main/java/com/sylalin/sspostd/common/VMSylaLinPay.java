/*
 * Builds SylaLin pay requests and sends pay and query calls for them through the tenant host. A
 * caller builds a SylaLinPayRequestParam with makePayRequestParam, then passes it to createTrans
 * or queryTransState. Each call maps the whole JSON reply with Gson and decides ResultCode from
 * its code and trade_status. Results reach the caller's block on the main thread; PROGRESS means a
 * query should settle the outcome.
 */
package com.sylalin.sspostd.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.pojo.SylaLinPayParam;
import com.sylalin.sspostd.pojo.SylaLinPayRequestParam;
import com.sylalin.sspostd.pojo.SylaLinPayResponse;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * SylaLin pay ("思迅Pay") barcode payment. The gateway is reached through the tenant host
 * (ApplicationEx.fullUrl): POST client/sisspay/tradepay and client/sisspay/tradequery, body
 * SylaLinPayRequestParam.toJson(). Every callback result is delivered through
 * GCD.dispatch_async_in_main_thread.
 */
public class VMSylaLinPay {

    /**
     * Returns null when SylaLin pay is not configured (SylaLinPayParam.getInstance() == null).
     * Order number handling as VMYLCPay: padded to 30 characters unless auth_code contains
     * "verify"; a verify request puts the number into out_trade_no when auth_code contains
     * "out_trade_no" or "FUIOU", and into trade_no otherwise.
     */
    public static SylaLinPayRequestParam makePayRequestParam(Context context, String tran_id, double tran_amount, String pay_way, String goods_detail2, String auth_code) {
        // SylaLinPayParam supplies siss_pay_id; without it there is nothing to build.
        SylaLinPayParam param = SylaLinPayParam.getInstance();
        if (param == null) return null;

        // The app version is sent as app_ver.
        String version = ExtFunc.getAppVersion(context);

        // A pay request gets a random suffix of 30 minus the number's length, so each attempt is a
        // new order number. A verify request keeps the number so it matches an earlier order.
        if (!auth_code.contains("verify")) {
            tran_id += ExtFunc.randomStr(30 - tran_id.length());
        }

        SylaLinPayRequestParam code = new SylaLinPayRequestParam();
        code.siss_pay_id = param.siss_pay_id;
        code.softdog_id = GCFunc.getTenantCode();
        // Always sent as the same constant.
        code.lock_serial_no = "00000000";
        code.branch_no = GCFunc.getBranchNo();
        code.branch_name = GCFunc.getBranchName();
        code.siss_posid = GCFunc.getPosID();
        code.siss_oper_id = GCFunc.getOperID();
        code.app_ver = version;
        code.app_name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        code.auth_code = auth_code;
        code.pay_way = pay_way;
        // Which field carries the number depends on the auth_code marker. For example, "verify"
        // plus "out_trade_no", or "verify" plus "FUIOU", fills out_trade_no. A bare "verify" fills
        // trade_no instead, and the other field is sent as "".
        if (auth_code.contains("verify")) {
            if (auth_code.contains("out_trade_no") || auth_code.contains("FUIOU")) {
                code.out_trade_no = tran_id;
                code.trade_no = "";
            } else {
                code.out_trade_no = "";
                code.trade_no = tran_id;
            }
        } else {
            // A pay request fills only out_trade_no and leaves trade_no as the class sets it.
            code.out_trade_no = tran_id;
        }
        code.total_amount = ExtFunc.formatDoubleValueEx(tran_amount);
        // The whole amount is sent as discountable and the undiscountable part as "0".
        code.discountable_amount = ExtFunc.formatDoubleValueEx(tran_amount);
        code.undiscountable_amount = "0";
        code.order_title = "条码支付-" + GCFunc.getBranchName();
        // The local device time is sent as OrgTradeTime, in "yyyy-MM-dd HH:mm:ss" form.
        code.OrgTradeTime = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        if (!TextUtils.isEmpty(goods_detail2)) {
            // UTF-8 bytes keep Chinese item names intact. NO_WRAP avoids line breaks, so the value
            // is one unbroken string inside the JSON body.
            code.goods_detail2 = Base64.encodeToString(goods_detail2.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        return code;
    }

    /**
     * Pay: code SUCCESS is SUCCESS, WAIT_BUYER_PAY (or any other non-FAIL code) is PROGRESS.
     * FAIL is FAILED, except a message that the order is already paid, which is PROGRESS so the
     * caller queries it. Transport errors are FAILED.
     */
    public static void createTrans(SylaLinPayRequestParam params, CompleteBlock block) {
        // The body is the same for pay and query; only the path differs.
        Http.asyncPost(ApplicationEx.fullUrl("client/sisspay/tradepay"), params.toJson(), true, (code, result, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                // Transport errors of any kind become FAILED with a null response.
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, null, message));
                return;
            }
            try {
                // The reply fields sit at the top level, so the whole result object is mapped
                // directly.
                SylaLinPayResponse response = new Gson().fromJson(result.toString(), SylaLinPayResponse.class);
                Log.debug("思迅Pay交易结果：" + result);
                // Case is ignored. A null code matches neither FAIL nor SUCCESS and ends in the
                // PROGRESS branch below.
                if (ResponseCode.FAIL.equalsIgnoreCase(response.code)) {
                    // null becomes "" so the contains checks cannot throw.
                    String msg = response.msg == null ? "" : response.msg;
                    // An already-paid order is PROGRESS, so a query can confirm it instead of
                    // reporting a failure.
                    if (msg.contains("订单已支付") || msg.contains("Order paid"))
                        GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.PROGRESS, response, msg));
                    else
                        GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, response, msg));
                } else if (ResponseCode.SUCCESS.equalsIgnoreCase(response.code)) {
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.SUCCESS, response, null));
                } else {
                    // Any code other than FAIL or SUCCESS, including WAIT_BUYER_PAY or a missing
                    // code, leaves the outcome open.
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.PROGRESS, response, response.msg));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The reply could not be read; the message carries the stack trace.
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.EXCEPTION, null, ExtFunc.getExceptionTrace(ex)));
            }
        });
    }

    /**
     * Query: trade_status TRADE_SUCCESS is SUCCESS, WAIT_BUYER_PAY is PROGRESS; code FAIL,
     * TRADE_CLOSED, NOTPAY and other statuses are FAILED (with the reply, which may name
     * siss_pay_channel).
     */
    public static void queryTransState(SylaLinPayRequestParam params, CompleteBlock block) {
        // Same request object as createTrans, sent to the query path.
        Http.asyncPost(ApplicationEx.fullUrl("client/sisspay/tradequery"), params.toJson(), true, (code, result, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, null, message));
                return;
            }
            try {
                SylaLinPayResponse response = new Gson().fromJson(result.toString(), SylaLinPayResponse.class);
                Log.debug("思迅Pay状态查询结果：" + result);
                // The null check comes first, so the equalsIgnoreCase calls below never run on a
                // null trade_status.
                if (ResponseCode.FAIL.equalsIgnoreCase(response.code) || response.trade_status == null) {
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, response, response.msg));
                } else if (response.trade_status.equalsIgnoreCase(TradeStatus.TRADE_SUCCESS)) {
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.SUCCESS, response, null));
                } else if (response.trade_status.equalsIgnoreCase(TradeStatus.WAIT_BUYER_PAY)) {
                    // The buyer is still confirming, so the outcome stays open.
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.PROGRESS, response, "用户付款中"));
                } else if (response.trade_status.equalsIgnoreCase(TradeStatus.TRADE_CLOSED)) {
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, response, "交易关闭"));
                } else if (response.trade_status.equalsIgnoreCase(TradeStatus.NOTPAY)) {
                    // NOTPAY is final here, not PROGRESS.
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, response, "用户未支付"));
                } else {
                    // Any unlisted status is FAILED, with the server's msg.
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, response, response.msg));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.EXCEPTION, null, ExtFunc.getExceptionTrace(ex)));
            }
        });
    }

    /**
     * PROGRESS means the outcome is not final yet.
     */
    public enum ResultCode {
        /**
         * Paid.
         */
        SUCCESS,
        /**
         * Not final yet; a query should follow.
         */
        PROGRESS,
        /**
         * Final failure or a transport error.
         */
        FAILED,
        /**
         * The reply could not be read.
         */
        EXCEPTION
    }

    /**
     * response is null when there was no readable reply.
     */
    public interface CompleteBlock {
        void onComplete(ResultCode resultCode, SylaLinPayResponse response, String errorMessage);
    }

    /**
     * Values of the reply's code field, compared ignoring case.
     */
    public class ResponseCode {
        public static final String SUCCESS = "SUCCESS";         /// 成功
        public static final String FAIL = "FAIL";               /// 失败
        public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";   /// 等待用户付款
    }

    /**
     * Values of the query reply's trade_status field, compared ignoring case.
     */
    public class TradeStatus {
        public static final String TRADE_SUCCESS = "TRADE_SUCCESS";     /// 交易成功
        public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";   /// 等待用户付款
        public static final String TRADE_CLOSED = "TRADE_CLOSED";       /// 交易关闭
        public static final String NOTPAY = "NOTPAY";                   /// 用户未支付
    }
}
