/*
 * Bundles request fields such as order numbers, amounts, store and terminal ids, key strings and
 * device data, and turns them into an org.json JSONObject through Gson.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.Gson;
import com.sylalin.sspostd.common.GCFunc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayInfoV2 {
    public String out_trade_no = "";
    public String auth_code = "";
    public String total_amount = "";
    public String subject = "";
    public String app_id = "";
    public String store_id = "";
    public String seller_id = "";
    public String terminal_id = "";
    public String discountable_amount = "";
    public String undiscountable_amount = "";

    public String trade_no = "";
    public String privite_key_str = "";
    public String privite_key_str_p2 = "";
    public String alipay_publick_key_str = "";
    public String alipay_publick_key_str_p2="";
    /**
     * version is read from GCFunc.getPayVersion() when the object is constructed, not when toJson
     * runs.
     */
    public String version = GCFunc.getPayVersion();
    public String request_data = "";
    public String server_ip = "";
    public String app_name = "";
    public String softdog_id = "";
    public String sell_way = "";
    public String flow_no = "";
    public String branch_no = "";
    public String refund_amount = "";
    public String out_request_no = "";
    public String alipay_store_id = "";
    public String operator_id = "";
    /**
     * scene and terminal_params have no default, so Gson leaves them out of the JSON while they
     * are null.
     */
    public String scene;
    public JSONArray goods_detail = null;
    public String terminal_params;
    public String lock_serial_no = "";
    public String is_self_help_pos = "1";

    public JSONObject toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        JSONObject ret;
        try {
            ret = new JSONObject(json);
            // privite_key_str and alipay_publick_key_str are written as empty strings in the
            // output whatever the fields hold.
            ret.put("privite_key_str", "");
            ret.put("alipay_publick_key_str", "");
            // Gson has no adapter for JSONArray, so goods_detail is put back directly; a null
            // value removes the key.
            ret.put("goods_detail", goods_detail);
        } catch (JSONException e) {
            // On a parse failure an empty object is returned, so toJson never returns null.
            e.printStackTrace();
            ret = new JSONObject();
        }
        return ret;
    }
}
