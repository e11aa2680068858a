/*
 * Carries a SylaLin pay request and turns it into an org.json JSONObject by serialising itself
 * with Gson, so each JSON key is the name of a field.
 */
package com.sylalin.sspostd.pojo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of a SylaLin pay or query (VMSylaLinPay). The field names are the wire names.
 */
public class SylaLinPayRequestParam {
    public String siss_pay_id = "";
    public String softdog_id = "";
    public String lock_serial_no = "";
    public String branch_no = "";
    public String branch_name = "";
    public String siss_posid = "";
    public String siss_oper_id = "";
    public String app_ver = "";
    public String app_name = "";
    public String auth_code = "";
    public String pay_way = "";
    public String out_trade_no = "";
    public String trade_no = "";
    public String total_amount = "";
    public String discountable_amount = "";
    public String undiscountable_amount = "";
    public String order_title = "";
    public String OrgTradeTime = "";
    public String goods_detail2 = "";

    public JSONObject toJson() {
        try {
            // Every field starts as an empty string rather than null, so Gson writes all of them
            // and the text is parsed back into a JSONObject.
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
