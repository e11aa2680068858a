package com.sylalin.sspostd.pojo;

import android.text.TextUtils;

import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.database.DbBase;

/**
 * WeChat pay settings. getInstance is null while the sub-merchant id (sysparam wx_sub_mch_id) is
 * not set. appid and mch_id may still be empty then; VMDownload fetches them from the proxy
 * (/wxpay/getmchid) into wx_app_id / wx_mch_id. The partner key is not kept on the client; the
 * proxy signs.
 */
public class WxPayParam {
    public String wzf_appid = "";
    public String wzf_mch_id = "";
    public String wzf_sub_mch_id = "";
    public String wzf_paternerkey = "";
    public String wzf_wxpay_serverip = "pay.example:18911";

    public static WxPayParam getInstance() {
        try {
            String subMchId = GCFunc.getWxPaySubMchId();
            if (TextUtils.isEmpty(subMchId)) {
                return null;
            }
            WxPayParam param = new WxPayParam();
            param.wzf_sub_mch_id = subMchId;
            param.wzf_appid = DbBase.getSysParam("wx_app_id", "");
            param.wzf_mch_id = DbBase.getSysParam("wx_mch_id", "");
            return param;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
