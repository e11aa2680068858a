/*
 * Accumulator for a shift hand-over summary. Quantity and amount totals for sales, returns and
 * member activity all start at zero, and paymentSummeries collects PaymentSummery totals by
 * payment method.
 */
package com.sylalin.sspostd.pojo;

import java.util.ArrayList;

/**
 * 交班记录(整班流水汇总)
 */
public class CashierReport {
    public double allQty = 0;

    /**
     * The first and last item times start as empty strings, not null.
     */
    public String firstItemTime = "";
    public String lastItemTime = "";

    public double totalQty = 0; //总销售数量
    public double totalAmount = 0;     //总销售金额
    public double totalSaleQty = 0;
    public double totalSaleAmount = 0;
    public double totalReturnQty = 0;
    public double totalReturnAmount = 0; //总退货金额
    //会员金额//----------------------------------------------------


    public double v_totalQty = 0;
    public double v_totalAmount = 0;//会员总消费次数、金额
    public double v_totalChargeQty = 0;
    public double v_totalChargeAmount = 0;
    //充值总金额
    public double v_totalTimeCardQty = 0;
    public double v_totalTimeCardAmount = 0;

    public double v_totalChangePurseQty = 0;
    public double v_totalChangePurseAmount = 0;
    public double handOverAmount=0; //实交金额


    //付款方式汇总
    public ArrayList<PaymentSummery> paymentSummeries = new ArrayList<>();
}
