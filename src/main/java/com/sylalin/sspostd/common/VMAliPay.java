/*
 * Builds Alipay payment requests and sends pay and query calls for them to the configured pay
 * server. A caller first builds an AlipayInfoV2 with makePayRequestModel, then passes it to
 * createTrans or queryTransState. Those two methods read the nested reply object with Gson and map
 * Alipay's code, and for a query its trade_status, onto the four-value ResultCode. PROGRESS marks
 * an outcome that is not final yet. Both methods hand their result to the caller's block on the
 * main thread.
 */
package com.sylalin.sspostd.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.sspostd.pojo.AlipayInfoV2;
import com.sylalin.sspostd.pojo.AlipayParamV2;
import com.sylalin.sspostd.pojo.AlipayTradePayResponse;
import com.sylalin.sspostd.pojo.AlipayTradeQueryResponse;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Direct Alipay barcode / face payment through the pay server at AlipayParamV2.serverip
 * (POST http://{server_ip}/PayServer/AlipayV2TradePay and /PayServer/AlipayV2TradeQuery, body
 * AlipayInfoV2.toJson()). Every callback result is delivered through
 * GCD.dispatch_async_in_main_thread.
 */
public class VMAliPay {

    /**
     * Returns null when Alipay is not configured (AlipayParamV2.getInstance() == null). With
     * auth_code "verify" the order number is queried as given; otherwise it is padded to 30
     * characters with random digits, like VMYLCPay.
     */
    public static AlipayInfoV2 makePayRequestModel(Context context, String out_trade_no, double total_amount,
                                                   double discountable_amount, double undiscountable_amount,
                                                   String goods_detail, String auth_code, String security_code,
                                                   String iot_face_token) {
        // AlipayParamV2 holds the configured appid, storeId, version and serverip; without it
        // there is nothing to build.
        AlipayParamV2 param = AlipayParamV2.getInstance();
        if (param == null) return null;

        // The caller's number becomes the prefix of the sent out_trade_no. For example, a
        // 20-character bill number gets 10 random characters from ExtFunc.randomStr, so every pay
        // attempt is a different order. A verify call keeps the number unchanged so it can find
        // that earlier order.
        if (!auth_code.contains("verify")) {
            out_trade_no += ExtFunc.randomStr(30 - out_trade_no.length());
        }

        AlipayInfoV2 info = new AlipayInfoV2();
        info.out_trade_no = out_trade_no;
        info.auth_code = auth_code;
        // All three amounts are sent as strings formatted by ExtFunc.formatDoubleValueEx rather
        // than as raw doubles.
        info.total_amount = ExtFunc.formatDoubleValueEx(total_amount);
        info.discountable_amount = ExtFunc.formatDoubleValueEx(discountable_amount);
        info.undiscountable_amount = ExtFunc.formatDoubleValueEx(undiscountable_amount);
        info.subject = "条码支付-" + GCFunc.getBranchName();
        info.app_id = param.appid;
        info.store_id = param.storeId;
        info.terminal_id = GCFunc.getPosID();
        // An empty configured version leaves whatever version AlipayInfoV2 starts with.
        if (!TextUtils.isEmpty(param.version)) {
            info.version = param.version;
        }
        info.server_ip = param.serverip;
        // The app's display label from the package manager, not a fixed string.
        info.app_name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        info.softdog_id = GCFunc.getTenantCode();
        info.branch_no = GCFunc.getBranchNo();
        info.operator_id = GCFunc.getOperID();
        // Always sent as the same constant.
        info.lock_serial_no = "00000000";
        // 刷脸支付用安全码场景, 其余为条码
        info.scene = "security_code".equalsIgnoreCase(security_code) ? "security_code" : "bar_code";
        // Left unset when there is no face token.
        if (!TextUtils.isEmpty(iot_face_token)) {
            info.terminal_params = iot_face_token;
        }
        // goods_detail must be a JSON array text. If parsing fails, the error is only printed and
        // the request is still returned without goods_detail.
        if (!TextUtils.isEmpty(goods_detail)) {
            try {
                info.goods_detail = new JSONArray(goods_detail);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Pay: code 10000 is SUCCESS, 10003 (waiting for the buyer) and 20000 (unknown) are PROGRESS,
     * any other code is FAILED with sub_msg. Transport errors are FAILED, a reply that cannot be
     * read is EXCEPTION.
     */
    public static void createTrans(AlipayInfoV2 info, PayCompleteBlock block) {
        // Plain http to whatever host and port are in server_ip.
        final String url = "http://" + info.server_ip + "/PayServer/AlipayV2TradePay";

        Http.asyncPost(url, info.toJson(), true, (code, result, message) -> {
            // Any transport-level result, whether FAILED, NETWORK_EXCEPTION or EXCEPTION, becomes
            // FAILED with a null response and the Http message.
            if (code != HttpResultCode.SUCCESS) {
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, null, message));
                return;
            }
            try {
                // getJSONObject throws if the wrapper key is missing, which lands in the EXCEPTION
                // branch below.
                JSONObject root = result.getJSONObject("alipay_trade_pay_response");
                // The nested object is turned back into text so Gson can map it onto
                // AlipayTradePayResponse.
                AlipayTradePayResponse response = new Gson().fromJson(root.toString(), AlipayTradePayResponse.class);
                Log.debug("支付宝交易结果：" + root);
                // The constant is the receiver of equals, so a null code falls through to the
                // FAILED branch instead of throwing.
                if (ResponseCode.SUCCESS.equals(response.code)) {
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.SUCCESS, response, null));
                } else if (ResponseCode.WAIT_BUYER_PAY.equals(response.code) || ResponseCode.UNKNOWN.equals(response.code)) {
                    // The payment may still settle, so the response is passed on and the outcome
                    // is left open.
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.PROGRESS, response, response.msg));
                } else {
                    // The reply is still passed on, with sub_msg preferred as the message.
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, response, errorText(response.msg, response.sub_msg)));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The full stack trace text becomes the message; response is null because parsing
                // failed.
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.EXCEPTION, null, ExtFunc.getExceptionTrace(ex)));
            }
        });
    }

    /**
     * Query: code 10000 with trade_status TRADE_SUCCESS or TRADE_FINISHED is SUCCESS,
     * WAIT_BUYER_PAY is PROGRESS, TRADE_CLOSED is FAILED; code 20000 is PROGRESS; other codes are
     * FAILED with sub_msg.
     */
    public static void queryTransState(AlipayInfoV2 info, QueryCompleteBlock block) {
        // Same host as createTrans, with the query path and the same request body.
        final String url = "http://" + info.server_ip + "/PayServer/AlipayV2TradeQuery";

        Http.asyncPost(url, info.toJson(), true, (code, result, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, null, message));
                return;
            }
            try {
                JSONObject root = result.getJSONObject("alipay_trade_query_response");
                AlipayTradeQueryResponse response = new Gson().fromJson(root.toString(), AlipayTradeQueryResponse.class);
                Log.debug("支付宝查询结果：" + root);
                if (ResponseCode.SUCCESS.equals(response.code)) {
                    // Both TRADE_SUCCESS and TRADE_FINISHED count as paid.
                    if (TradeStatus.TRADE_SUCCESS.equals(response.trade_status) || TradeStatus.TRADE_FINISHED.equals(response.trade_status)) {
                        GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.SUCCESS, response, null));
                    } else if (TradeStatus.WAIT_BUYER_PAY.equals(response.trade_status)) {
                        GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.PROGRESS, response, "用户付款中"));
                    } else if (TradeStatus.TRADE_CLOSED.equals(response.trade_status)) {
                        GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, response, "交易关闭"));
                    } else {
                        // Any other status is FAILED, with the raw status in the message. A
                        // missing trade_status, for example, gives "交易状态：null".
                        GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, response, "交易状态：" + response.trade_status));
                    }
                } else if (ResponseCode.UNKNOWN.equals(response.code)) {
                    // Only 20000 is PROGRESS here; 10003 is not listed in this method, so it
                    // reaches the FAILED branch.
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.PROGRESS, response, response.msg));
                } else {
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, response, errorText(response.msg, response.sub_msg)));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.EXCEPTION, null, ExtFunc.getExceptionTrace(ex)));
            }
        });
    }

    /**
     * Prefers the specific sub_msg. For example, msg "Business Failed" with sub_msg set returns
     * sub_msg, while a null or empty sub_msg returns msg.
     */
    private static String errorText(String msg, String subMsg) {
        return TextUtils.isEmpty(subMsg) ? msg : subMsg;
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
         * Not final yet; the trade may still complete or close.
         */
        PROGRESS,
        /**
         * Final failure, a transport error, or a closed trade.
         */
        FAILED,
        /**
         * The reply could not be read; the message holds the stack trace.
         */
        EXCEPTION
    }

    /**
     * Receives the parsed pay response, or null when there was none.
     */
    public interface PayCompleteBlock {
        void onComplete(ResultCode resultCode, AlipayTradePayResponse response, String errorMessage);
    }

    /**
     * Receives the parsed query response, or null when there was none.
     */
    public interface QueryCompleteBlock {
        void onComplete(ResultCode resultCode, AlipayTradeQueryResponse response, String errorMessage);
    }

    /**
     * Values of the reply's code field. This is an inner class used only for its static constants.
     */
    public class ResponseCode {
        public static final String SUCCESS = "10000";           /// 成功
        public static final String WAIT_BUYER_PAY = "10003";    /// 等待用户付款
        public static final String UNKNOWN = "20000";           /// 结果未知
    }

    /**
     * Values of the query reply's trade_status field.
     */
    public class TradeStatus {
        public static final String TRADE_SUCCESS = "TRADE_SUCCESS";     /// 交易成功
        public static final String TRADE_FINISHED = "TRADE_FINISHED";   /// 交易结束
        public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";   /// 等待用户付款
        public static final String TRADE_CLOSED = "TRADE_CLOSED";       /// 交易关闭
    }
}
