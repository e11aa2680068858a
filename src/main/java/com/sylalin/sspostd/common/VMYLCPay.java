/*
 * Builds barcode-payment requests for a payment gateway, sends them, and polls their state,
 * reporting each outcome through a CompleteBlock on the main thread. makePayRequestParam gathers
 * store, device and order data and generates a fresh AES key and IV. It RSA-wraps that key with a
 * random string and AES-encrypts the order fields, producing a YLCHttpParams body. createTrans
 * posts that body to the pay endpoint. queryTransState posts the same body to the query endpoint
 * and needs the whole YLCParams, because it decrypts the reply with the key and IV generated for
 * that request.
 */
package com.sylalin.sspostd.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.pojo.YLCAes;
import com.sylalin.sspostd.pojo.YLCHttpParams;
import com.sylalin.sspostd.pojo.YLCParams;
import com.sylalin.sspostd.pojo.YLCPayRequestParam;
import com.sylalin.sspostd.pojo.YLCPayResponse;
import com.sylalin.sspostd.pojo.YLCQueryDecodeInfo;
import com.sylalin.sspostd.pojo.YLCRsa;
import com.sylalin.util.AES;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.GUid;
import com.sylalin.util.LibUtil;
import com.sylalin.util.Log;
import com.sylalin.util.RsaUtils;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class VMYLCPay {
    private static String server_ip = "apiu.pay-gateway.example";
    private static String aes_key = "";
    private static String aes_value = "";

    /**
     * Returns null when the DOWN_UnionPayCode system parameter is empty, so callers must check
     * before sending. auth_code must be non-null, because it is searched for the markers "verify",
     * "out_trade_no" and "FUIOU", which switch between a normal payment and a verification
     * request.
     */
    public static YLCParams makePayRequestParam(Context context, String tran_id, double tran_amount, String pay_way, String goods_detail2, String auth_code) {
        String siss_pay_id = DbBase.getSysParam("DOWN_UnionPayCode", "");
        if (TextUtils.isEmpty(siss_pay_id)) return null;

        String softdog_id = GCFunc.getTenantCode();

        // 版本号
        String version;
        // 获取软件版本号
        PackageManager manager = context.getPackageManager();
        // A missing package entry is logged and "unknown" is sent in both version fields instead
        // of aborting the request.
        try {
            version = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "unknown";
        }

        // 非核销时将订单号用随机数字补足到30位
        if (!auth_code.contains("verify")) {
            // For tran_id "A123", len is 26, so 26 random digits are appended to give 30
            // characters. A tran_id of 30 or more characters gives len <= 0, so the loop does not
            // run and the id is sent unchanged.
            int len = 30 - tran_id.length();
            StringBuilder suffix = new StringBuilder();
            for (int i = 0; i < len; i++) {
                suffix.append(new Random().nextInt(10));
            }
            tran_id += suffix.toString();
        }

        YLCParams params = new YLCParams();

        // 组装参数
        YLCPayRequestParam code = new YLCPayRequestParam();
        code.auth_code = auth_code;     // 支付码

        code.softdog_id = softdog_id;                           // 天店云租户码

        code.lock_serial_no = "00000000";                       // 设备锁序列号
        code.branch_no = GCFunc.getBranchNo();                  // 机构号(门店代码)
        code.app_ver = version;                                 // 应用版本号
        code.payc_ver = version;                                // 支付客户端版本号
        code.siss_pay_id = siss_pay_id;                         // 支付标记
        code.total_amount = ExtFunc.formatDoubleValueEx(tran_amount);               // 订单支付总金额
        code.discountable_amount = ExtFunc.formatDoubleValueEx(tran_amount);        // 可打折金额
        code.undiscountable_amount = "0";       // 不可打折金额
        code.refund_amount = "0";               // 已退款金额
        code.OrgTradeTime = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        // In verification mode the padding above was skipped, so the id is used as given. It goes
        // to out_trade_no when auth_code also contains out_trade_no or FUIOU. Otherwise it goes to
        // trade_no and out_trade_no stays blank.
        if (auth_code.contains("verify")) {
            if (auth_code.contains("out_trade_no")) {
                code.out_trade_no = tran_id;            // 订单号
                code.trade_no = "";
            } else if (auth_code.contains("FUIOU")) {
                code.out_trade_no = tran_id;            // 订单号
                code.trade_no = "";
            } else {
                code.out_trade_no = "";            // 订单号
                code.trade_no = tran_id;
            }
        } else {
            // trade_no is left unset here, so the AES payload below falls back to out_trade_no.
            code.out_trade_no = tran_id;            // 订单号
        }
        code.pay_way = pay_way;                 // 支付方式
        code.siss_posid = GCFunc.getPosID();
        code.siss_oper_id = GCFunc.getOperID();
        if (!TextUtils.isEmpty(goods_detail2)) {
            try {
                // Base64.DEFAULT inserts line breaks into long output. If encoding throws,
                // goods_detail2 stays unset and the request still goes out.
                code.goods_detail2 = Base64.encodeToString(goods_detail2.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        code.random_str_a = GUid.getGUID();
        code.random_str_b = GUid.getGUID();
        // 生成aes的key和value
        code.aesKey = GUid.getGUID();
        code.aesIV = GUid.getGUID();
        params.ylcGeneralParams = code;

        // Stored statically, so these always hold the values from the most recent call.
        aes_key = code.aesKey;
        aes_value = code.aesIV;

        // 构造rsa参数
        YLCRsa req_rsa = new YLCRsa();
        req_rsa.k = code.aesKey;
        req_rsa.v = code.aesIV;
        req_rsa.r = code.random_str_a;
        // The RSA block carries random_str_a plus the same key and IV that encrypt the AES block
        // below. RsaUtils encrypts it using the value returned by P3().
        String rsa_json = new Gson().toJson(req_rsa);
        params.ylcRsa = req_rsa;
        String req_rsa_data = RsaUtils.encryptedDataOnJava(rsa_json, new LibUtil(context).P3());

        // 构造aes参数
        YLCAes aes = new YLCAes();
        aes.random_str_b = code.random_str_b;
        aes.timestamp = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        aes.siss_pay_id = code.siss_pay_id;
        aes.softdog_id = code.softdog_id;
        aes.lock_serial_no = code.lock_serial_no;
        aes.branch_no = code.branch_no;
        aes.siss_posid = code.siss_posid;
        aes.siss_oper_id = code.siss_oper_id;
        // Uses trade_no when verification mode set it. Otherwise it uses out_trade_no, since
        // TextUtils.isEmpty treats an unset null trade_no as empty.
        aes.out_trade_no = TextUtils.isEmpty(code.trade_no) ? code.out_trade_no : code.trade_no;
        aes.total_amount = code.total_amount;
        aes.pay_way = code.pay_way;
        aes.auth_code = code.auth_code;
        aes.app_ver = code.app_ver;
        aes.payc_ver = code.payc_ver;
        // OrgTradeTime here copies the AES timestamp rather than code.OrgTradeTime, so the two can
        // differ when the clock crosses a second between the two reads.
        aes.OrgTradeTime = aes.timestamp;
        aes.goods_detail2 = code.goods_detail2;

        params.ylcAes = aes;
        Log.debug("req_aes: " + new Gson().toJson(aes));
        String req_aes_data = AES.encrypt(new Gson().toJson(aes), code.aesKey, code.aesIV);

        YLCHttpParams httpParams = new YLCHttpParams();
        httpParams.req_rsa_index = "20220118";
        httpParams.req_rsa_data = req_rsa_data;
        httpParams.req_aes_data = req_aes_data;
        httpParams.branch_name = GCFunc.getBranchName();
        httpParams.siss_oper_name = GCFunc.getOperID();
        httpParams.order_title = "条码支付-" + GCFunc.getBranchName();
        // Only product types 0, 10, 14 and 15 get their own display name; any other value falls
        // through to the default name.
        switch (ApplicationEx.getProductType()) {
            case 0: {
                httpParams.app_name = "天店标准版";
                break;
            }
            case 10: {
                httpParams.app_name = "天店星耀";
                break;
            }
            case 14: {
                httpParams.app_name = "天店星云";
                break;
            }
            case 15: {
                httpParams.app_name = "天店星火";
                break;
            }
            default:
                httpParams.app_name = "天店云POS";
                break;
        }
        params.httpParams = httpParams;

        return params;
    }

    /**
     * Expects the body built by makePayRequestParam. The reply is never decrypted here, so the key
     * and IV are not needed.
     */
    public static void createTrans(YLCHttpParams params, CompleteBlock block) {
        final String ylc_trans_url = "https://" + server_ip + "/sisspay/V3TradePay";

        JSONObject jsonObject;
        try {
            // Round-trips through Gson into a JSONObject because Http.asyncPostRaw takes a
            // JSONObject. A conversion failure is reported as FAILED with the stack trace, and
            // nothing is sent.
            jsonObject = new JSONObject(new Gson().toJson(params));
        } catch (Exception ex) {
            ex.printStackTrace();
            GCD.dispatch_async_in_main_thread(() ->
                    block.onComplete(ResultCode.FAILED, null, "参数转换错误：" + ExtFunc.getExceptionTrace(ex)));
            return;
        }
        // http异步请求查询服务器
        Http.asyncPostRaw(ylc_trans_url, jsonObject, true, (code, result, message) -> {
            // Transport errors reach the caller as FAILED, with the HTTP layer's message and a
            // null response.
            if (code != HttpResultCode.SUCCESS) {
                GCD.dispatch_async_in_main_thread(() ->
                        block.onComplete(ResultCode.FAILED, null, message));
                return;
            }

            try {
                YLCPayResponse response = new Gson().fromJson(result.toString(), YLCPayResponse.class);
                Log.debug("银联云交易结果：" + (response != null ? new Gson().toJson(response) : "response == null"));
                if (response != null) {
                    // A FAIL reply whose msg says the order is already paid, in Chinese or
                    // English, is reported as PROGRESS rather than FAILED. Any code other than
                    // FAIL counts as SUCCESS without looking inside the encrypted data.
                    if (response.code.equalsIgnoreCase(ResponseCode.FAIL)) {
                        if (response.msg.contains("订单已支付") || response.msg.contains("Order paid"))
                            GCD.dispatch_async_in_main_thread(() ->
                                    block.onComplete(ResultCode.PROGRESS, response, null));
                        else
                            GCD.dispatch_async_in_main_thread(() ->
                                    block.onComplete(ResultCode.FAILED, response, response.msg));
                    } else {
                        GCD.dispatch_async_in_main_thread(() ->
                                block.onComplete(ResultCode.SUCCESS, response, null));
                    }
                } else {
                    GCD.dispatch_async_in_main_thread(() ->
                            block.onComplete(ResultCode.FAILED, null, "返回结果无法解析"));
                }
            } catch (Exception ex) {
                // Also catches replies whose code or msg field is missing, because calling
                // equalsIgnoreCase or contains on null throws. These surface as EXCEPTION with the
                // trace as message.
                ex.printStackTrace();
                GCD.dispatch_async_in_main_thread(() ->
                        block.onComplete(ResultCode.EXCEPTION, null, ExtFunc.getExceptionTrace(ex)));
            }
        });
    }

    /**
     * params must be the same YLCParams whose httpParams were sent by createTrans, because the
     * reply is decrypted with its ylcRsa key and IV. That same httpParams body is what gets posted
     * to the query endpoint.
     */
    public static void queryTransState(YLCParams params, CompleteBlock block) {
        final String ylc_query_url = "https://" + server_ip + "/sisspay/V3TradeQuery";

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(new Gson().toJson(params.httpParams));
        } catch (Exception ex) {
            ex.printStackTrace();
            GCD.dispatch_async_in_main_thread(() ->
                    block.onComplete(ResultCode.FAILED, null, "参数转换错误：" + ExtFunc.getExceptionTrace(ex)));
            return;
        }

        // http异步请求查询服务器
        Http.asyncPostRaw(ylc_query_url, jsonObject, true, (code, result, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                GCD.dispatch_async_in_main_thread(() ->
                        block.onComplete(ResultCode.FAILED, null, message));
                return;
            }

            try {
                YLCPayResponse response = new Gson().fromJson(result.toString(), YLCPayResponse.class);
                Log.debug("银联云状态查询结果" + (response != null ? new Gson().toJson(response) : "response == null"));
                if (response != null) {
                    if (response.code.equalsIgnoreCase(ResponseCode.FAIL)) {
                        GCD.dispatch_async_in_main_thread(() ->
                                block.onComplete(ResultCode.FAILED, response, response.msg));
                    } else {
                        // The decrypted rsp_aes_data carries its own code and trade_status. These
                        // decide the result once the outer code is not FAIL.
                        String decode_info = AES.decrypt(response.rsp_aes_data, params.ylcRsa.k, params.ylcRsa.v);
                        YLCQueryDecodeInfo info = new Gson().fromJson(decode_info, YLCQueryDecodeInfo.class);
                        // An inner FAIL is reported using the outer response.msg, not a message
                        // from the decrypted data.
                        if (info.code.equalsIgnoreCase(ResponseCode.FAIL))
                            GCD.dispatch_async_in_main_thread(() ->
                                    block.onComplete(ResultCode.FAILED, response, response.msg));
                        else {
                            // TRADE_SUCCESS gives SUCCESS and WAIT_BUYER_PAY gives PROGRESS.
                            // TRADE_CLOSED and NOTPAY give FAILED with fixed messages. REFUND,
                            // TRADE_FAIL, any other value, or a null trade_status give FAILED with
                            // response.msg.
                            if (info.trade_status != null) {
                                if (info.trade_status.equalsIgnoreCase(TradeStatus.TRADE_SUCCESS))
                                    GCD.dispatch_async_in_main_thread(() ->
                                            block.onComplete(ResultCode.SUCCESS, response, null));
                                else if (info.trade_status.equalsIgnoreCase(TradeStatus.WAIT_BUYER_PAY)) {
                                    GCD.dispatch_async_in_main_thread(() ->
                                            block.onComplete(ResultCode.PROGRESS, response, "用户付款中"));
                                } else if (info.trade_status.equalsIgnoreCase(TradeStatus.TRADE_CLOSED)) {
                                    GCD.dispatch_async_in_main_thread(() ->
                                            block.onComplete(ResultCode.FAILED, response, "交易关闭"));
                                } else if (info.trade_status.equalsIgnoreCase(TradeStatus.NOTPAY)) {
                                    GCD.dispatch_async_in_main_thread(() ->
                                            block.onComplete(ResultCode.FAILED, response, "用户未支付"));
                                } else {
                                    GCD.dispatch_async_in_main_thread(() ->
                                            block.onComplete(ResultCode.FAILED, response, response.msg));
                                }
                            } else {
                                GCD.dispatch_async_in_main_thread(() ->
                                        block.onComplete(ResultCode.FAILED, response, response.msg));
                            }
                        }
                    }
                } else {
                    GCD.dispatch_async_in_main_thread(() ->
                            block.onComplete(ResultCode.FAILED, null, "返回结果无法解析"));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                GCD.dispatch_async_in_main_thread(() ->
                        block.onComplete(ResultCode.EXCEPTION, null, ExtFunc.getExceptionTrace(ex)));
            }
        });
    }

    /**
     * Status passed to CompleteBlock; the declaration order matches the numbering in its comment,
     * so ordinal() gives those numbers.
     */
    public enum ResultCode {
        SUCCESS,
        PROGRESS,
        FAILED,
        EXCEPTION
    }

    /**
     * Every invocation from this class is posted through GCD.dispatch_async_in_main_thread, so
     * implementations run on the main thread.
     */
    public interface CompleteBlock {
        void onComplete(ResultCode resultCode,  /// 0: 成功、1: 进行中、2: 失败、3: 异常
                        YLCPayResponse response,
                        String errorMessage);
    }

    /**
     * Compared case-insensitively against response.code. Only FAIL is tested in this class, and
     * any other value is treated as success.
     */
    public class ResponseCode {
        public static final String SUCCESS = "SUCCESS";         /// 成功
        public static final String FAIL = "FAIL";               /// 失败
        public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";   /// 等待用户付款
    }

    /**
     * Compared case-insensitively against the decrypted trade_status in queryTransState. REFUND
     * and TRADE_FAIL have no branch of their own there.
     */
    public class TradeStatus {
        public static final String TRADE_SUCCESS = "TRADE_SUCCESS";     /// 交易成功
        public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";   /// 交易未完成，等待用户付款
        public static final String REFUND = "REFUND";                   /// 交易已退款
        public static final String TRADE_FAIL = "TRADE_FAIL";           /// 交易失败
        public static final String TRADE_CLOSED = "TRADE_CLOSED";       /// 交易关闭
        public static final String NOTPAY = "NOTPAY";                   /// 用户未支付
    }
}
