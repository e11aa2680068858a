/*
 * Holds one promotion plan header with no annotations, so the field names themselves serve as
 * column names and JSON keys. Most values are text; amounts and quantities are doubles, time_stamp
 * is a long and include_promotion_item is an int.
 */
package com.sylalin.sspostd.dao;

/**
 * 促销方案主表 row of t_pub_plan_master. Field names are the column names and the JSON keys of
 * client/clientitems/androidpromotion. Text defaults to "" because DbBase binds it unchecked.
 */
public class PubPlanMaster {
    public String plan_no = "";
    public String plan_name = "";
    public String plan_memo = "";
    public String begin_date = "";
    public String end_date = "";
    public String week = "";
    public String vip_type = "";
    public String oper_date = "";
    public String oper_man = "";
    public String confirm_date = "";
    public String confirm_man = "";
    public String stop_date = "";
    public String stop_man = "";
    public String approve_flag = "";
    public String rule_no = "";
    public String range_flag = "";
    public String oper_branch = "";
    public String multiple_flag = "";
    /**
     * Plain doubles start at 0, so a missing amount reads as zero rather than as empty text.
     */
    public double amt;
    public double ex_amt;
    public String is_time = "";
    public String time_begin = "";
    public String time_end = "";
    public String card_limit = "";
    public String cross_flag = "";
    public double sale_price;
    public double ex_amt1;
    public String notacc_flag = "";
    public String gift_type = "";
    public String sect_dis = "";
    public String over_nodis = "";
    public double et_give_qty;
    public String orgi_cond = "";
    public String orgi_compute = "";
    public String pub_flag = "";
    public String other1 = "";
    public String other2 = "";
    public String other3 = "";
    public String other4 = "";
    public String other5 = "";
    /**
     * Held as a long, so stamp values beyond the int range still fit.
     */
    public long time_stamp;
    public int include_promotion_item;
    /**
     * Holds nested JSON as a single string, and nothing here parses it into objects.
     */
    public String multime_discount_json = "";

    public PubPlanMaster() {
    }
}
