package com.sylalin.sspostd.dao;

/**
 * 促销方案扩展 row of t_pub_plan_sendext (JSON "plan_sendex"): item_flag 'F' includes and 'E'
 * excludes an item from a plan's range; other rows carry the items a plan gives. Text defaults
 * to "" because DbBase binds it unchecked.
 */
public class PubPlanSendExt {
    public int flow_id;
    public String plan_no = "";
    public int row_id;
    public String item_flag = "";
    public String item_no = "";
    public double qty;
    public double amt;
    public String valid_day_mode = "";
    public int valid_day;
    public String valid_begin_date = "";
    public String valid_end_date = "";
    public String item_name = "";
    public double sale_price;

    public PubPlanSendExt() {
    }
}
