package com.sylalin.sspostd.pojo;

/**
 * One YLC gateway request as built by VMYLCPay.makePayRequestParam: the general fields, the RSA
 * block (AES key, IV and random string), the AES block and the HTTP body that is actually sent.
 */
public class YLCParams {
    public YLCPayRequestParam ylcGeneralParams;
    public YLCRsa ylcRsa;
    public YLCAes ylcAes;
    public YLCHttpParams httpParams;
}
