package com.sylalin.sspostd.pojo;

/**
 * Decrypted rsp_aes_data of a YLC query reply.
 */
public class YLCQueryDecodeInfo {
    public String code;
    public String trade_status;
    public String out_trade_no;
    public String trade_no;
    public String trade_time;
    public String total_amount;
    public String receipt_amount;
    public String siss_pay_channel;
}
