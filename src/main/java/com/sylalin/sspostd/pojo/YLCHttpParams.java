package com.sylalin.sspostd.pojo;

/**
 * The HTTP body posted to the YLC gateway for both pay and query.
 */
public class YLCHttpParams {
    public String req_rsa_index;
    public String req_rsa_data;
    public String req_aes_data;
    public String branch_name;
    public String siss_oper_name;
    public String order_title;
    public String app_name;
}
