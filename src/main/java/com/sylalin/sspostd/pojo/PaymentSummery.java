/*
 * Totals of quantity and amount for one payment method, covering sales, returns, time cards,
 * charges and overall figures.
 */
package com.sylalin.sspostd.pojo;

public class PaymentSummery {
    public String paymentCode="";
    public String paymentName="";
    /**
     * Fields without an initialiser are primitive doubles, so they also start at zero.
     */
    public double totalSaleQty; //付款方式下的总销售数量
    public double totalSaleAmount = 0;
    public double totalReturnQty;
    public double totalReturnAmount = 0;
    public double totalTimeCardQty;
    public double totalTimeCardAmount = 0;
    public double totalAmount; //某个付款方式的合计金额
    public double totalChargeQty = 0;
    public double totalChargeAmount = 0;
    public double totalQty;
}
