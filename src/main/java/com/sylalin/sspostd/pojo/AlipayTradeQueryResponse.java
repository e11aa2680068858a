/*
 * Plain field holder with no logic, like the pay reply, plus store and terminal fields; the
 * doubles read 0.0 and the strings null until assigned.
 */
package com.sylalin.sspostd.pojo;

public class AlipayTradeQueryResponse {
    public String code;
    public String msg;
    public String sub_code;
    public String sub_msg;
    public String buyer_logon_id;
    public double buyer_pay_amount;
    public double invoice_amount;
    public String open_id;
    public String out_trade_no;
    public double point_amount;
    public double receipt_amount;
    public String send_pay_date;
    public double total_amount;
    public String trade_no;
    public String trade_status;

    public String alipay_store_id; //支付宝存储ID
    public String store_id; //商户门店编号
    public String terminal_id;
}
