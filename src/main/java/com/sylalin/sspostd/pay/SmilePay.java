/*
 * Wraps the face-verification SDK held in ApplicationEx.sZoloz in two asynchronous stages that
 * callers run in order. smilePay collects device meta info, posts it with the app ID to the
 * PayServer init endpoint, and returns the parsed result object whose zimId and zimInitClientData
 * feed smileVerify. smileVerify runs the face check and returns the face token. Both report
 * through AsyncCompleteBlock as success, value and error message, and log failures to DbLog with
 * the current bill number.
 */
package com.sylalin.sspostd.pay;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.smile2pay.MetaInfoCallback;
import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;
import com.alipay.zoloz.smile2pay.verify.VerifyCallback;
import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.pojo.AlipayParamV2;
import com.sylalin.util.ExtFunc;
import com.sylalin.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SmilePay {
    /**
     * Builds the getMetaInfo request from system params and the parameter object. deviceNum is a
     * fresh ExtFunc.uuid() on each call, geo is fixed, and the brand, area and network fields are
     * sent empty.
     */
    static public Map getMockInfo(final Context context, AlipayParamV2 param) {
        Map<String, String> info = new HashMap<>();
        info.put("partnerId", DbBase.getSysParam("isv_pid"));
        info.put("merchantId", DbBase.getSysParam("mch_pid"));
        info.put("appId", param.appid);
        info.put("deviceNum", ExtFunc.uuid());
        info.put("storeCode", param.storeId);
        info.put("brandCode", "");
        info.put("areaCode", "");
        info.put("geo", "0.000000,0.000000");
        info.put("wifiMac", "");
        info.put("wifiName", "");
        info.put("deviceMac", "");

        return info;
    }

    public static void smilePay(final Context context, final AlipayParamV2 param, final AsyncCompleteBlock<JSONObject> completeBlock) {
        // 调用获取配置信息接口
        Map map = getMockInfo(context, param);
        // An empty metaInfo means failure. When extInfo is present it supplies subCode and subMsg
        // for the error message.
        ApplicationEx.sZoloz.getMetaInfo(map, new MetaInfoCallback() {
            @Override
            public void onMetaInfo(String metaInfo, Map<String, Object> extInfo) {
                if (TextUtils.isEmpty(metaInfo)) {
                    String subCode = "";
                    String subMsg = "";
                    if (extInfo != null) {
                        subCode = (String) extInfo.get("subCode");
                        subMsg = (String) extInfo.get("subMsg");
                    }

                    // Copied into effectively final locals because subCode and subMsg are
                    // reassigned above and so cannot be captured by the lambda.
                    String finalSubCode = subCode;
                    String finalSubMsg = subMsg;
                    // This failure is delivered on the main thread, while the log write that
                    // follows runs on the callback's own thread.
                    GCD.dispatch_async_in_main_thread(() -> completeBlock.onComplete(false, null,
                            String.format("获取MetaInfo失败：[%s]%s", finalSubCode, finalSubMsg)));
                    DbLog.writeLog("smilePay", BillNoUtil.getCurrentBillNo(),
                            String.format("获取MetaInfo失败：[%s]%s", subCode, subMsg));
                } else {
                    Log.debug("smilePay:getMetaInfo: " + metaInfo);

                    // A plain http URL built from the configured server IP. The reply wraps its
                    // payload in an object keyed by the init response name.
                    String url = "http://" + param.serverip + "/PayServer/AlipayV2SmilepayInit";
                    try {
                        org.json.JSONObject request = new org.json.JSONObject();
                        request.put("app_id", param.appid);
                        request.put("zimmetainfo", metaInfo);
                        // Any exception while reading the response, including a missing wrapper
                        // object, falls to the outer catch and is reported as a failure.
                        Http.asyncPost(url, request, true, (code, response, errorInfo) -> {
                            try {
                                org.json.JSONObject root = response.getJSONObject("zoloz_authentication_customer_smilepay_initialize_response");
                                String rspCode = root.optString("code", "");
                                // Only code "10000" counts as success. For any other code, msg and
                                // sub_msg are joined into the failure message.
                                if (!rspCode.equalsIgnoreCase("10000")) {
                                    // Each log write is wrapped so that a logging error cannot
                                    // keep completeBlock from being called.
                                    try {
                                        DbLog.writeLog("smilePay", BillNoUtil.getCurrentBillNo(),
                                                "AlipayV2SmilepayInit失败:" + root.optString("msg", "") + root.optString("sub_msg", ""));
                                    } catch (Exception ignored) {
                                    }
                                    completeBlock.onComplete(false, null,
                                            "AlipayV2SmilepayInit失败:" + root.optString("msg", "") + root.optString("sub_msg", ""));
                                    return;
                                }
                                try {
                                    DbLog.writeLog("smilePay", BillNoUtil.getCurrentBillNo(), "发起刷脸支付请求成功");
                                } catch (Exception ignored) {
                                }

                                try {
                                    // The result field holds JSON text, parsed with fastjson, so
                                    // the caller gets a fastjson JSONObject. If the field is
                                    // absent, getString throws the JSONException handled below.
                                    JSONObject jo = JSON.parseObject(root.getString("result"));
                                    completeBlock.onComplete(true, jo, null);
                                } catch (org.json.JSONException e) {
                                    e.printStackTrace();
                                    try {
                                        DbLog.writeLog("smilePay", BillNoUtil.getCurrentBillNo(),
                                                "AlipayV2SmilepayInit失败:" + e.getLocalizedMessage());
                                    } catch (Exception ignored) {
                                    }
                                    completeBlock.onComplete(false, null,
                                            "AlipayV2SmilepayInit失败:" + e.getLocalizedMessage());
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    DbLog.writeLog("smilePay", BillNoUtil.getCurrentBillNo(),
                                            "AlipayV2SmilepayInit失败:" + e.getLocalizedMessage());
                                } catch (Exception ignored) {
                                }
                                completeBlock.onComplete(false, null,
                                        "AlipayV2SmilepayInit失败:" + e.getLocalizedMessage());
                            }
                        });
                    } catch (JSONException e) {
                        // Reached only when building the request object fails. As with the
                        // meta-info failure, the error is delivered on the main thread.
                        e.printStackTrace();
                        try {
                            DbLog.writeLog("smilePay", BillNoUtil.getCurrentBillNo(),
                                    "AlipayV2SmilepayInit失败:" + e.getLocalizedMessage());
                        } catch (Exception ignored) {
                        }

                        GCD.dispatch_async_in_main_thread(() -> completeBlock.onComplete(false, null,
                                "AlipayV2SmilepayInit失败:" + e.getLocalizedMessage()));
                    }
                }
            }
        });
    }

    /**
     * zimInitResp is handed to the SDK under the extParams key zim.init.resp. Only a non-null
     * response with code 1000 counts as success and returns its face token. Any other response
     * gives a message with subCode and subMsg, or a bare message when the response is null.
     */
    public static void smileVerify(final String zimId, final String zimInitResp, final AsyncCompleteBlock<String> completeBlock) {
        // VerifyCallback 回调为非UI线程
        Map<String, Object> extParams = new HashMap<>();
        // 初始化接口返回的 zim_init 结果（JSON字符串）
        extParams.put("zim.init.resp", zimInitResp);
        ApplicationEx.sZoloz.verify(zimId, extParams, new VerifyCallback() {
            @Override
            public void onResponse(Smile2PayResponse response) {
                if (response != null && response.getCode() == 1000) {
                    // 刷脸成功
                    GCD.dispatch_async_in_main_thread(() -> completeBlock.onComplete(true, response.getFaceToken(), null));
                } else {
                    // 刷脸失败
                    String message = response != null
                            ? String.format("verify失败:[%s]%s", response.getSubCode(), response.getSubMsg())
                            : "verify失败";
                    // Logging is wrapped so that a log failure still lets the failure reach
                    // completeBlock.
                    try {
                        DbLog.writeLog("smilePay", BillNoUtil.getCurrentBillNo(), message);
                    } catch (Exception ignored) {
                    }

                    GCD.dispatch_async_in_main_thread(() -> completeBlock.onComplete(false, null, message));
                }
            }
        });
    }
}
