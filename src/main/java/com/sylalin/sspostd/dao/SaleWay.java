/*
 * Integer codes for SaleBill.saleWay: sale, return, gift, saving and saving return.
 */
package com.sylalin.sspostd.dao;

public interface SaleWay {
    int Sale = 0;
    int Return = 1;
    int Gift = 2;
    int Saving = 3;
    int SavingReturn = 4;
}
