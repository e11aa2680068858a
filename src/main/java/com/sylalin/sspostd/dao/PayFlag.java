/*
 * Integer codes for the kind of a payment-flow entry: a normal payment, odd change, small change
 * or change purse.
 */
package com.sylalin.sspostd.dao;

/**
 * 支付流水类型
 */
public interface PayFlag {
    int pay = 0;
    int oddChange = 1;
    int smallChange = 2;
    int changePurse = 3;
}
