package com.sylalin.sspostd.pojo;

/**
 * Reply of the SylaLin gateway to a pay or query (VMSylaLinPay). code is SUCCESS, FAIL or
 * WAIT_BUYER_PAY; a query also carries trade_status.
 */
public class SylaLinPayResponse {
    public String code;
    public String msg;
    public String trade_status;
    public String out_trade_no;
    public String trade_no;
    public String third_trade_no;
    public String total_amount;
    public String receipt_amount;
    public String trade_time;
    public String siss_pay_channel;
}
