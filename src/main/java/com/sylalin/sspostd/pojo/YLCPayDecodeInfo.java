package com.sylalin.sspostd.pojo;

/**
 * Decrypted rsp_aes_data of a YLC pay reply. code is SUCCESS, WAIT_BUYER_PAY or a failure.
 */
public class YLCPayDecodeInfo {
    public String code;
    public String out_trade_no;
    public String trade_no;
    public String total_amount;
    public String receipt_amount;
}
