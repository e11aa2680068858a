/*
 * Holds a WeChat shop coupon record with its amounts, validity window, holder, use state and the
 * item and branch scope it applies to. It has no Gson or table annotations, so JSON keys are the
 * field names exactly as written, including the capitalised Id. Every field except code starts as
 * null or zero.
 */
package com.sylalin.sspostd.dao;

public class WxShopCouponInfo {
    public long shopid;

    public String sendvoucher_saleclerkno;//发券的导购员工号
    public long voucherid;//优惠券流水号
    public String vouchername;//优惠券的名称
    public double fullmoney;//优惠券的适用最低消费金额
    public double discountmoney;//优惠券面额
    public String starttime;//优惠券的使用时间开始
    public String endtime;//优惠券的使用时间结束

    public String phoneno;//领券手机号码
    public String vipname;//会员姓名
    public String openid;//会员openid
    public String invited_openid;
    public String card_id;//微信卡券id
    public boolean isaccept;//是否已经接受 true已经接受了，false未接受
    public String operdate;//微信卡券的操作日期
    public String useflag;//优惠券是否已使用

    public String isoutdateremind;//优惠券已过期是否提醒后台
    public String useorderno;//使用优惠券的单号
    public String usedate;//使用的日期时间
    public String getorderno;//领取该优惠券的订单号
    public String fromorderno;//发送该优惠券的单号


    public String code = "";//优惠券验证码
    public String isdisable;
    public String disabletime;
    public String type;
    public String ispointvoucher;

    /**
     * Unlike the lowercase fields around it, this name is capitalised, so its JSON key is "Id".
     */
    public long Id;

    public String itemselected;
    public String itemtypes;
    public String itemsingletypes;
    public String itemtypenames;

    /**
     * effectivedays is an int, while effectiveway and the branch fields are strings kept as
     * received.
     */
    public int effectivedays;
    public String effectiveway;
    public String branchtypes;
    public String branchtypesname;
    public String branchno;

    public WxShopCouponInfo()
    {

    }
}
