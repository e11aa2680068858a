/*
 * Holds the general fields of a YLC request as strings with no defaults, so any field left unset
 * is null and amounts are carried as text.
 */
package com.sylalin.sspostd.pojo;

/**
 * General fields of a YLC request (field names are the gateway's names).
 */
public class YLCPayRequestParam {
    public String auth_code;
    public String softdog_id;
    public String lock_serial_no;
    public String branch_no;
    public String app_ver;
    public String payc_ver;
    public String siss_pay_id;
    public String total_amount;
    public String discountable_amount;
    public String undiscountable_amount;
    public String refund_amount;
    public String OrgTradeTime;
    public String out_trade_no;
    public String trade_no;
    public String pay_way;
    public String siss_posid;
    public String siss_oper_id;
    public String goods_detail2;
    /**
     * Unlike the order fields above, these hold per-request crypto material: two random strings
     * and the AES key and IV.
     */
    public String random_str_a;
    public String random_str_b;
    public String aesKey;
    public String aesIV;
}
