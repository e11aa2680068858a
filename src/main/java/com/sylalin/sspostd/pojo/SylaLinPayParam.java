package com.sylalin.sspostd.pojo;

import android.text.TextUtils;

import com.sylalin.sspostd.common.GCFunc;

/**
 * SylaLin pay ("思迅Pay") settings. getInstance is null while the merchant code (sysparam
 * SissPayCode) is not set, which means SylaLin pay is not enabled.
 */
public class SylaLinPayParam {
    public String siss_pay_id = "";

    public static SylaLinPayParam getInstance() {
        try {
            String payId = GCFunc.getSxPayAppId();
            if (TextUtils.isEmpty(payId)) {
                return null;
            }
            SylaLinPayParam param = new SylaLinPayParam();
            param.siss_pay_id = payId;
            return param;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
