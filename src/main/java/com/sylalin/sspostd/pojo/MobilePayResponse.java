/*
 * Turns a successful mobile payment result into a recorded pay flow and then runs the follow-up
 * task.
 */
package com.sylalin.sspostd.pojo;

import android.content.Context;

import com.sylalin.http.DispatchTask;
import com.sylalin.sspostd.dao.Payment;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.pay.VMPay;

import org.json.JSONObject;

public class MobilePayResponse {
    public boolean result;
    public String errMessage;
    public String outTradeNo;
    public String tradeNo;
    public String tradeTime;
    public double payAmount;
    public String payWay;
    public JSONObject userInfo;

    /**
     * Does nothing when result is false; otherwise it adds one pay flow to vmPay and then executes
     * dispatchTask.
     */
    public void makePayFlow(Context ctx, VMPay vmPay, DispatchTask dispatchTask) {
        if (!result) {
            return;
        }
        String msFix = "";
        // Combined SXP_ codes collapse to the payment SXP plus a reference prefix, for example
        // SXP_ALI becomes SXP with "ALI_"; payWay on this object is changed in place, and a null
        // payWay throws here.
        if (payWay.equalsIgnoreCase("SXP_UNIONPAY")) {
            payWay = "SXP";
            msFix = "UNIONPAY_";
        } else if (payWay.equalsIgnoreCase("SXP_ALI")) {
            payWay = "SXP";
            msFix = "ALI_";
        } else if (payWay.equalsIgnoreCase("SXP_WX")) {
            payWay = "SXP";
            msFix = "WX_";
        }
        Payment vmPayment = DbBase.getPayment(payWay);
        vmPay.addPayFlow(0,
                payAmount,
                0,
                msFix + (payWay.equalsIgnoreCase("ZFB") ? tradeNo : outTradeNo),
                msFix + (payWay.equalsIgnoreCase("ZFB") ? tradeNo : outTradeNo),
                "",
                vmPayment,
                tradeTime,
                0,
                userInfo);
        // Runs only after the pay flow is added, so the task sees the new flow.
        dispatchTask.execute();
    }
}
