package com.sylalin.sspostd.pojo;

/**
 * Reply of the YLC gateway. rsp_aes_data is AES-encrypted with the request's key and IV and
 * decodes to YLCPayDecodeInfo (pay) or YLCQueryDecodeInfo (query).
 */
public class YLCPayResponse {
    public String code;
    public String msg;
    public String rsp_aes_data;
}
