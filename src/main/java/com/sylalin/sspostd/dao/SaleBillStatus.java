/*
 * Integer codes for SaleBill.status: normal, paid, uploaded and upload failed.
 */
package com.sylalin.sspostd.dao;

public interface SaleBillStatus {
    int Normal = 0;
    int Payed = 1;
    int Upload = 10;
    int UploadFailed = 65535;
}
