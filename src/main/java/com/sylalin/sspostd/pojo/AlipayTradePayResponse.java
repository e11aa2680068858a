/*
 * Plain field holder with no logic; the double amounts read 0.0 and the strings null until
 * something assigns them.
 */
package com.sylalin.sspostd.pojo;

public class AlipayTradePayResponse {
    public String code;
    public String msg;
    public String out_trade_no;
    public String trade_no;
    public String buyer_logon_id;
    public double buyer_pay_amount;
    public double total_amount;
    public String gmt_payment;
    public double invoice_amount;
    public String open_id;
    public double point_amount;
    public double receipt_amount;
    public String sub_code;
    public String sub_msg;
}
