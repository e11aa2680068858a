package com.sylalin.sspostd.pojo;

/**
 * The AES-encrypted order block of a YLC request (field names are the gateway's names).
 */
public class YLCAes {
    public String random_str_b;
    public String timestamp;
    public String siss_pay_id;
    public String softdog_id;
    public String lock_serial_no;
    public String branch_no;
    public String siss_posid;
    public String siss_oper_id;
    public String out_trade_no;
    public String total_amount;
    public String pay_way;
    public String auth_code;
    public String app_ver;
    public String payc_ver;
    public String OrgTradeTime;
    public String goods_detail2;
}
