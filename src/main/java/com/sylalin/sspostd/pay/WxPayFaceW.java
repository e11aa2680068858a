/*
 * Gets the face-payment authinfo string and hands it to a caller through an AsyncCompleteBlock,
 * either from a cached copy in the system parameter table or from a new round trip. A new round
 * trip first asks the WxPayFace SDK for rawdata. It then posts that rawdata, with the merchant and
 * store identity, to the configured pay server. On success it writes the request object, extended
 * with the token and its timing, back to the same system parameter so later calls can reuse it.
 * Failures, including caught exceptions, are reported as onComplete(false, null, message).
 */
package com.sylalin.sspostd.pay;

import android.text.TextUtils;

import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLog;
import com.sylalin.sspostd.pojo.WxPayParam;
import com.sylalin.util.ExtFunc;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayFaceW {
    /**
     * Returns right away; the result may come later from the SDK and HTTP callbacks, as true with
     * the authinfo or false with an error message.
     */
    public static void getWxPayFaceAuthInfo(AsyncCompleteBlock<String> completeBlock) {
        WxPayParam wxpayParam = WxPayParam.getInstance();
        // Without merchant parameters neither the cache check nor the request can be built, so the
        // call fails at once.
        if (wxpayParam == null) {
            completeBlock.onComplete(false, null, "后台未设置微信商户ID或未下传到本地");
            return;
        }
        // The cached JSON is the previous request object plus authinfo, expires_in and call_time,
        // as written further down.
        String wxPayFaceAuthInfo = DbBase.getSysParam("wxpayfaceAuthinfo", "");
        if (!TextUtils.isEmpty(wxPayFaceAuthInfo)) {
            try {
                JSONObject jObjTemp = new JSONObject(wxPayFaceAuthInfo);
                // The cache only counts if it was issued for the same appid, merchant,
                // sub-merchant, store number and store name, compared without regard to case; any
                // mismatch, such as a branch change, falls through to a new request.
                if (jObjTemp.optString("appid", "").equalsIgnoreCase(wxpayParam.wzf_appid)
                        && jObjTemp.optString("mch_id", "").equalsIgnoreCase(wxpayParam.wzf_mch_id)
                        && jObjTemp.optString("sub_mch_id", "").equalsIgnoreCase(wxpayParam.wzf_sub_mch_id)
                        && jObjTemp.optString("store_id", "").equalsIgnoreCase(GCFunc.getBranchNo())
                        && jObjTemp.optString("store_name", "").equalsIgnoreCase(GCFunc.getBranchName())) {
                    long callTime = ExtFunc.parseLong(jObjTemp.optString("call_time", ""));
                    long expiresIn = ExtFunc.parseLong(jObjTemp.optString("expires_in", ""));
                    // Seconds, the same unit used when call_time is stored.
                    long now = System.currentTimeMillis() / 1000;

                    // Keeps a 60-second margin: with call_time 1000 and expires_in 3600, the
                    // cached authinfo is reused while now is below 4540 and fetched anew from then
                    // on.
                    if (now - callTime < (expiresIn - 60)) {
                        DbLog.writeLog("微信刷脸支付-获取authinfo", BillNoUtil.getCurrentBillNo(), "authinfo已存在，信息一致且未超时，直接使用");
                        completeBlock.onComplete(true, jObjTemp.optString("authinfo", ""), null);
                        return;
                    }
                }
            } catch (Exception e) {
                // A cached value that cannot be parsed ends the call as a failure; no new request
                // is made in that case.
                e.printStackTrace();
                completeBlock.onComplete(false, null, e.getLocalizedMessage());
                return;
            }
        }

        // Reached when there is no cache, the identity differs, or the token is inside its last 60
        // seconds.
        DbLog.writeLog("微信刷脸支付-获取authinfo", BillNoUtil.getCurrentBillNo(), "getWxpayfaceRawdata");
        // 获取rawdata
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                try {
                    // A missing return_code throws a NullPointerException here, which the outer
                    // catch reports as a failure.
                    if (info.get("return_code").equals("SUCCESS")) {
                        DbLog.writeLog("微信刷脸支付-获取authinfo", BillNoUtil.getCurrentBillNo(), "getWxpayfaceRawdata返回:" + info.toString());
                        JSONObject jParamObj = new JSONObject();
                        jParamObj.put("appid", wxpayParam.wzf_appid);
                        jParamObj.put("mch_id", wxpayParam.wzf_mch_id);
                        jParamObj.put("sub_mch_id", wxpayParam.wzf_sub_mch_id);
                        jParamObj.put("key", wxpayParam.wzf_paternerkey);
                        jParamObj.put("store_id", GCFunc.getBranchNo());
                        jParamObj.put("store_name", GCFunc.getBranchName());
                        // device_id comes from ExtFunc.uuid() on every request.
                        jParamObj.put("device_id", ExtFunc.uuid());
                        jParamObj.put("rawdata", info.get("rawdata"));
                        // 日志中隐藏商户密钥
                        JSONObject logParamObj = new JSONObject(jParamObj.toString());
                        // The copy was rebuilt from text, so masking key here leaves jParamObj,
                        // which is posted, unchanged.
                        logParamObj.put("key", "***");
                        DbLog.writeLog("微信刷脸支付-获取authinfo", BillNoUtil.getCurrentBillNo(), "param:" + logParamObj);
                        // The URL is built from the configured server address; a transport or HTTP
                        // failure arrives as a non-SUCCESS code with result as the message.
                        Http.asyncPost("http://" + wxpayParam.wzf_wxpay_serverip + "/wxpay/faceauthinfo", jParamObj, true, (code, jObjTemp, result) -> {
                            if (code != HttpResultCode.SUCCESS) {
                                completeBlock.onComplete(false, null, result);
                                try {
                                    DbLog.writeLog("微信刷脸支付-获取authinfo", BillNoUtil.getCurrentBillNo(), "errMessage:" + result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            try {
                                DbLog.writeLog("微信刷脸支付-获取authinfo", BillNoUtil.getCurrentBillNo(), "response:" + jObjTemp.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // An HTTP success is not enough; the body's return_code must also be
                            // SUCCESS, otherwise return_msg, or a default text, is passed back.
                            if (!jObjTemp.optString("return_code", "").equalsIgnoreCase("SUCCESS")) {
                                completeBlock.onComplete(false, null, jObjTemp.optString("return_msg", "未知错误"));
                                return;
                            }
                            try {
                                // jParamObj doubles as the cache record, so the stored JSON
                                // carries the same identity fields checked above plus the new
                                // token and timing.
                                jParamObj.put("authinfo", jObjTemp.optString("authinfo", ""));
                                jParamObj.put("expires_in", jObjTemp.optString("expires_in", ""));
                                // Stored as a number of seconds; it is read back with optString
                                // and then parseLong.
                                jParamObj.put("call_time", System.currentTimeMillis() / 1000);
                                DbBase.setSysParam("wxpayfaceAuthinfo", jParamObj.toString());

                                // authinfo was put just above, so getString returns the stored
                                // value, which is empty if the server sent none.
                                completeBlock.onComplete(true, jParamObj.getString("authinfo"), null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                completeBlock.onComplete(false, null, e.getLocalizedMessage());
                            }
                        });
                    } else {
                        // A failure reported by the SDK passes its return_msg straight to the
                        // caller.
                        completeBlock.onComplete(false, null, (String) info.get("return_msg"));
                        DbLog.writeLog("微信刷脸支付-获取authinfo", BillNoUtil.getCurrentBillNo(), "getWxpayfaceRawdata返回:" + info.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    completeBlock.onComplete(false, null, e.getLocalizedMessage());
                }
            }
        });
    }
}
