/*
 * Builds pay settings from GCFunc: the app id and store id are filled in, and every other field
 * keeps its default.
 */
package com.sylalin.sspostd.pojo;

import android.text.TextUtils;

import com.sylalin.sspostd.common.GCFunc;

public class AlipayParamV2 {
    public String serverip = "pay.example:18911";
    public String version = "";
    public String appid = "";
    public String storeId = "";
    public String privite_key_str = "";
    public String privite_key_str_p2="";
    public String alipay_publick_key_str = "";
    public String alipay_publick_key_str_p2="";
    public String alipay_dis_mode="";

    /**
     * Returns null both when no app id is configured and when reading the settings throws, so
     * callers must treat null as "not available" for either reason.
     */
    public static AlipayParamV2 getInstance(){
        try {
            String appid = GCFunc.getAliPayAppId();
            if (TextUtils.isEmpty(appid)) {
                return null;
            }
            AlipayParamV2 param = new AlipayParamV2();
            param.appid = appid;
            param.storeId=GCFunc.getAliPayStoreId();
            return param;
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
}
