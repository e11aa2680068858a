package com.sylalin.sspostd.pojo;

/**
 * The RSA-encrypted block of a YLC request: AES key (k), AES IV (v) and random_str_a (r).
 */
public class YLCRsa {
    public String k;
    public String v;
    public String r;
}
