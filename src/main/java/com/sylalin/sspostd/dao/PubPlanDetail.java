package com.sylalin.sspostd.dao;

/**
 * 促销方案明细 row of t_pub_plan_detail (JSON "plan_detail"): the range a plan covers and its
 * values. Text defaults to "" because DbBase binds it unchecked.
 */
public class PubPlanDetail {
    public int flow_id;
    public String plan_no = "";
    public int row_id;
    public String range_flag = "";
    public String item_no = "";
    public double value;
    public double extvalue;
    public double limit_qty;
    public double member_limited;
    public String group_id = "";
    public String begin_time = "";
    public String end_time = "";
    public double num1;
    public double num2;
    public double num3;
    public String other1 = "";
    public String other2 = "";
    public String other3 = "";
    public String item_name = "";

    public PubPlanDetail() {
    }
}
