package com.sylalin.sspostd.pojo;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of a WeChat micropay or order query (VMWxPay). The field names are the wire names.
 */
public class WxPayInfo {
    public String appid = "";
    public String mch_id = "";
    public String sub_mch_id = "";
    public String key = "";
    public String auth_code = "";
    public String body = "";
    public int total_fee;
    public String out_trade_no = "";
    public String device_info = "";
    public String store_id = "";
    public String softdog_id = "";
    public String branch_no = "";
    public String operator_id = "";
    public String goods_detail = "";
    public String server_ip = "";

    /**
     * For the log: the partner key is masked.
     */
    public JSONObject toJson() {
        try {
            JSONObject ret = new JSONObject(new Gson().toJson(this));
            if (!TextUtils.isEmpty(key)) {
                ret.put("key", "***");
            }
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
