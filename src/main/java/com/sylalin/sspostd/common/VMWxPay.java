package com.sylalin.sspostd.common;

import android.content.Context;

import com.google.gson.Gson;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.sspostd.pojo.WxPayInfo;
import com.sylalin.sspostd.pojo.WxPayParam;
import com.sylalin.sspostd.pojo.WxPayReturnInfo;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;


import org.json.JSONObject;

/**
 * Direct WeChat barcode / face payment through the WeChat pay server at
 * WxPayParam.wzf_wxpay_serverip (POST http://{server_ip}/wxpay/micropay and /wxpay/orderquery,
 * body WxPayInfo as JSON). Every callback result is delivered through
 * GCD.dispatch_async_in_main_thread.
 */
public class VMWxPay {

    /**
     * Returns null when WeChat pay is not configured (WxPayParam.getInstance() == null). With
     * auth_code "verify" the order number is queried as given; otherwise it is padded to 30
     * characters with random digits, like VMYLCPay. device_info, spbill_create_ip and attach
     * (parameters 5-7) are passed empty by every caller and are not sent.
     */
    public static WxPayInfo makePayRequestModel(Context context, String out_trade_no, double amount, String auth_code,
                                                String device_info, String spbill_create_ip, String attach,
                                                String goods_detail) {
        WxPayParam param = WxPayParam.getInstance();
        if (param == null) return null;

        if (!auth_code.contains("verify")) {
            out_trade_no += ExtFunc.randomStr(30 - out_trade_no.length());
        }

        WxPayInfo info = new WxPayInfo();
        info.appid = param.wzf_appid;
        info.mch_id = param.wzf_mch_id;
        info.sub_mch_id = param.wzf_sub_mch_id;
        info.key = param.wzf_paternerkey;
        info.server_ip = param.wzf_wxpay_serverip;
        info.auth_code = auth_code;
        info.out_trade_no = out_trade_no;
        info.total_fee = (int) Math.round(amount * 100);
        info.body = "条码支付-" + GCFunc.getBranchName();
        info.device_info = GCFunc.getPosID();
        info.store_id = GCFunc.getBranchNo();
        info.softdog_id = GCFunc.getTenantCode();
        info.branch_no = GCFunc.getBranchNo();
        info.operator_id = GCFunc.getOperID();
        info.goods_detail = goods_detail;
        return info;
    }

    /**
     * micropay: return_code and result_code SUCCESS is SUCCESS; err_code USERPAYING, SYSTEMERROR
     * or BANKERROR is PROGRESS (the outcome is still open); anything else is FAILED with
     * err_code_des or return_msg.
     */
    public static void createTrans(WxPayInfo info, CompleteBlock block) {
        post(info, "/wxpay/micropay", response -> {
            if (!ResponseCode.SUCCESS.equals(response.return_code)) {
                return ResultCode.FAILED;
            }
            if (ResponseCode.SUCCESS.equals(response.result_code)) {
                return ResultCode.SUCCESS;
            }
            if (ResponseCode.USERPAYING.equals(response.err_code) || ResponseCode.SYSTEMERROR.equals(response.err_code)
                    || ResponseCode.BANKERROR.equals(response.err_code)) {
                return ResultCode.PROGRESS;
            }
            return ResultCode.FAILED;
        }, block);
    }

    /**
     * orderquery: trade_state SUCCESS is SUCCESS; USERPAYING and NOTPAY are PROGRESS; CLOSED,
     * REVOKED, PAYERROR, REFUND and any failed reply are FAILED.
     */
    public static void queryTransState(WxPayInfo info, CompleteBlock block) {
        post(info, "/wxpay/orderquery", response -> {
            if (!ResponseCode.SUCCESS.equals(response.return_code) || !ResponseCode.SUCCESS.equals(response.result_code)) {
                return ResultCode.FAILED;
            }
            if (TradeState.SUCCESS.equals(response.trade_state)) {
                return ResultCode.SUCCESS;
            }
            if (TradeState.USERPAYING.equals(response.trade_state) || TradeState.NOTPAY.equals(response.trade_state)) {
                return ResultCode.PROGRESS;
            }
            return ResultCode.FAILED;
        }, block);
    }

    private interface Mapper {
        ResultCode map(WxPayReturnInfo response);
    }

    private static void post(WxPayInfo info, String path, Mapper mapper, CompleteBlock block) {
        final String url = "http://" + info.server_ip + path;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(new Gson().toJson(info));
        } catch (Exception ex) {
            ex.printStackTrace();
            GCD.dispatch_async_in_main_thread(() ->
                    block.onComplete(ResultCode.FAILED, null, "参数转换错误：" + ExtFunc.getExceptionTrace(ex)));
            return;
        }

        Http.asyncPost(url, jsonObject, true, (code, result, message) -> {
            if (code != HttpResultCode.SUCCESS) {
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(ResultCode.FAILED, null, message));
                return;
            }
            try {
                WxPayReturnInfo response = new Gson().fromJson(result.toString(), WxPayReturnInfo.class);
                Log.debug("微信支付结果：" + result);
                ResultCode resultCode = mapper.map(response);
                String msg = resultCode == ResultCode.SUCCESS ? null
                        : (response.err_code_des != null && !response.err_code_des.isEmpty() ? response.err_code_des
                        : (response.trade_state_desc != null && !response.trade_state_desc.isEmpty() ? response.trade_state_desc
                        : response.return_msg));
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(resultCode, response, msg));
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
        SUCCESS,
        PROGRESS,
        FAILED,
        EXCEPTION
    }

    public interface CompleteBlock {
        void onComplete(ResultCode resultCode, WxPayReturnInfo response, String errorMessage);
    }

    public class ResponseCode {
        public static final String SUCCESS = "SUCCESS";
        public static final String USERPAYING = "USERPAYING";   /// 用户支付中
        public static final String SYSTEMERROR = "SYSTEMERROR"; /// 结果未知
        public static final String BANKERROR = "BANKERROR";     /// 结果未知
    }

    public class TradeState {
        public static final String SUCCESS = "SUCCESS";
        public static final String USERPAYING = "USERPAYING";
        public static final String NOTPAY = "NOTPAY";
    }
}
