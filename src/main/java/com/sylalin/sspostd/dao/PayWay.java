/*
 * String codes that name payment methods, each held as a plain string value; most values equal
 * their constant's name, but YHQ holds "YHJ".
 */
package com.sylalin.sspostd.dao;

/**
 * 支付方式编码
 */
public interface PayWay {
    /**
     * 现金
     */
    String CAS = "CAS";

    /**
     * 微信
     */
    String WX = "WX";

    /**
     * 支付宝
     */
    String ZFB = "ZFB";

    String SCO = "SCO";

    /**
     * 满减优惠券
     */
    String WSDYHQ = "WSDYHQ";

    /**
     * 优惠券
     */
    String YHQ = "YHJ";

    String YLP = "YLP";

    /**
     * YLP and SXP each come with _WX, _ALI and _UNIONPAY variants that append a channel suffix to
     * the base code.
     */
    String YLP_WX = "YLP_WX";

    String YLP_ALI = "YLP_ALI";

    String YLP_UNIONPAY = "YLP_UNIONPAY";

    String SXP = "SXP";

    String SAV = "SAV";


    /**
     * 收银通支付
     */
    String SYT = "SYT";

    /**
     * 钱包支付
     */
    String LQB = "LQB";

    /**
     * 挂账支付
     */
    String CRD = "CRD";

    /**
     * 零头支付
     */
    String ODD = "ODD";


    String F_ALI = "F_ALI";

    String F_WX = "F_WX";

    String OTH = "OTH";


    String SXP_WX = "SXP_WX";

    String SXP_ALI = "SXP_ALI";

    String SXP_UNIONPAY = "SXP_UNIONPAY";

    String TMC = "TMC";

    String JYP = "JYP";

    String SBC = "SBC";


}
