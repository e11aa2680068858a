package com.sylalin.sspostd.pojo;

/**
 * Reply of the WeChat proxy to micropay / orderquery. total_fee is in cents.
 */
public class WxPayReturnInfo {
    public String return_code;
    public String return_msg;
    public String result_code;
    public String err_code;
    public String err_code_des;
    public String trade_state;
    public String trade_state_desc;
    public String out_trade_no;
    public String transaction_id;
    public int total_fee;
    public String time_end;
}
