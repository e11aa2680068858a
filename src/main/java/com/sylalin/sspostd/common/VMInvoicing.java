/*
 * Requests electronic invoices for finished sales from the tenant host. A terminal-validity
 * timestamp is fetched once and cached in a static field. makeInvoice fetches it first when the
 * cache is empty, refuses to issue once the cached time has passed, and otherwise posts the bill's
 * items, payments and invoice amount. The returned QR text goes back through the caller's block.
 * reset clears the cache so the next invoice fetches the validity again.
 */
package com.sylalin.sspostd.common;

import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.http.Http;
import com.sylalin.http.HttpResultCode;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Electronic invoicing (电子发票) through the tenant host (ApplicationEx.fullUrl):
 * client/clientinvoicing/terminallifespan gives the date until which this terminal may issue
 * invoices, client/clientinvoicing/makeinvoice registers a bill and answers the QR text the
 * customer scans to fetch the invoice ("微信扫码开票"). Callbacks arrive on the main thread.
 */
public class VMInvoicing {
    // Validity of this terminal for invoicing, "yyyy-MM-dd HH:mm:ss"; null while not known.
    private static String sTerminalLifespan = null;

    /**
     * Asks the server until when this terminal may issue invoices and keeps the answer.
     */
    public static void GetTerminalLifespan(AsyncCompleteBlock<String> block) {
        // JSON building can throw, so the whole request is built inside try.
        try {
            JSONObject request = new JSONObject();
            // The shop, branch and POS identify which terminal's validity is asked for.
            request.put("ShopId", GCFunc.getBranchDutyParagraphManageShopId());
            request.put("BranchNo", GCFunc.getBranchNo());
            request.put("PosNo", GCFunc.getPosID());
            // The Http callback already runs on the main thread, so block is called directly
            // inside it.
            Http.asyncPost(ApplicationEx.fullUrl("client/clientinvoicing/terminallifespan"), request, true, (code, result, message) -> {
                if (code != HttpResultCode.SUCCESS) {
                    block.onComplete(false, null, message);
                    return;
                }
                // A missing or empty TerminalLifespan means invoicing is not enabled for this
                // terminal. The cache is then left unchanged.
                String lifespan = result.optString("TerminalLifespan", "");
                if (lifespan.isEmpty()) {
                    block.onComplete(false, null, "终端未开通电子发票");
                    return;
                }
                // Cached only on success, so makeInvoice can compare against it without asking
                // again.
                sTerminalLifespan = lifespan;
                block.onComplete(true, lifespan, null);
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // Posting the error keeps the failure on the main thread, like the success path.
            GCD.dispatch_async_in_main_thread(() -> block.onComplete(false, null, ex.getLocalizedMessage()));
        }
    }

    /**
     * Forgets the terminal validity, so the next invoice asks for it again.
     */
    public static void reset() {
        // Any later makeInvoice will call GetTerminalLifespan again.
        sTerminalLifespan = null;
    }

    /**
     * Invoice issued right after a sale (DOWN_AutoElectronicInvoicing). data = QR text.
     */
    public static void autoMakeInvoice(SaleBill saleBill, ArrayList<SaleFlow> saleFlows, ArrayList<PayFlow> payFlows, AsyncCompleteBlock<String> block) {
        // isAuto true is sent to the server as IsAuto.
        makeInvoice(saleBill, saleFlows, payFlows, true, block);
    }

    /**
     * Invoice asked for later from the transaction query. data = QR text.
     */
    public static void explicitMakeInvoice(SaleBill saleBill, ArrayList<SaleFlow> saleFlows, ArrayList<PayFlow> payFlows, AsyncCompleteBlock<String> block) {
        // isAuto false marks an invoice requested later.
        makeInvoice(saleBill, saleFlows, payFlows, false, block);
    }

    private static void makeInvoice(SaleBill saleBill, ArrayList<SaleFlow> saleFlows, ArrayList<PayFlow> payFlows, boolean isAuto, AsyncCompleteBlock<String> block) {
        // With no cached validity, it is fetched first and makeInvoice runs again. A successful
        // fetch has set sTerminalLifespan, so the second run passes this check and recurses only
        // once. A failed fetch caches nothing, so each later invoice tries again.
        if (sTerminalLifespan == null) {
            GetTerminalLifespan((success, lifespan, error) -> {
                if (!success) {
                    block.onComplete(false, null, "无法获取电子发票终端有效期：" + error);
                } else {
                    makeInvoice(saleBill, saleFlows, payFlows, isAuto, block);
                }
            });
            return;
        }
        // Both strings use the zero-padded, fixed-width "yyyy-MM-dd HH:mm:ss" layout with the
        // largest unit first, so string order matches time order. A lifespan earlier than now
        // compares below zero and is treated as expired.
        if (sTerminalLifespan.compareTo(ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss")) < 0) {
            GCD.dispatch_async_in_main_thread(() -> block.onComplete(false, null, "电子发票终端已过期：" + sTerminalLifespan));
            return;
        }

        try {
            // One item per sale line, with the line's tax rate sent as TaxRate.
            JSONArray items = new JSONArray();
            for (SaleFlow flow : saleFlows) {
                JSONObject item = new JSONObject();
                item.put("ItemCode", flow.itemCode);
                item.put("ItemName", flow.itemName);
                item.put("UnitName", flow.unitName);
                item.put("Qty", flow.qty);
                item.put("Price", flow.price);
                item.put("Amount", flow.amount);
                item.put("TaxRate", flow.saleTax);
                items.put(item);
            }
            // With DOWN_ElectronicInvoicingByPayment only payments whose invoicingType is 1
            // (是否要求开发票) count towards the invoice amount.
            boolean byPayment = GCFunc.isElectronicInvoicingByPayment();
            // Worked example with byPayment on: 30 paid by a payment whose invoicing type is 1 and
            // 20 by one whose type is 0 give InvoiceAmount 30. With byPayment off, every payment
            // counts and the total is 50.
            double invoiceAmount = 0;
            JSONArray payments = new JSONArray();
            for (PayFlow payFlow : payFlows) {
                JSONObject pay = new JSONObject();
                pay.put("PaymentCode", payFlow.paymentCode);
                pay.put("PaymentName", payFlow.paymentName);
                pay.put("PayAmt", payFlow.payAmt);
                // Every payment is listed, even one excluded from the invoice amount.
                payments.put(pay);
                // The invoicing type is looked up in the local database per payment code, only
                // when byPayment is on.
                if (!byPayment || DbBase.getPaymentInvoicingType(payFlow.paymentCode) == 1) {
                    invoiceAmount += payFlow.payAmt;
                }
            }
            JSONObject request = new JSONObject();
            request.put("ShopId", GCFunc.getBranchDutyParagraphManageShopId());
            request.put("BranchNo", GCFunc.getBranchNo());
            request.put("PosNo", GCFunc.getPosID());
            request.put("BillNo", saleBill.billNo);
            request.put("OperDate", saleBill.operDate);
            // The summed doubles go through ExtFunc.round with 2 before sending.
            request.put("InvoiceAmount", ExtFunc.round(invoiceAmount, 2));
            request.put("IsAuto", isAuto);
            // Taken from the branch settings through GCFunc.getElectronicInvoicingValidate.
            request.put("ValidDays", GCFunc.getElectronicInvoicingValidate());
            request.put("Items", items);
            request.put("Payments", payments);

            Http.asyncPost(ApplicationEx.fullUrl("client/clientinvoicing/makeinvoice"), request, true, (code, result, message) -> {
                if (code != HttpResultCode.SUCCESS) {
                    block.onComplete(false, null, message);
                    return;
                }
                String qrCode = result.optString("QrCode", "");
                // A successful HTTP reply without QrCode still counts as a failed invoice.
                if (qrCode.isEmpty()) {
                    block.onComplete(false, null, "开票失败：未返回开票二维码");
                    return;
                }
                block.onComplete(true, qrCode, null);
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // Errors while building the request are reported on the main thread and no request is
            // sent.
            GCD.dispatch_async_in_main_thread(() -> block.onComplete(false, null, ex.getLocalizedMessage()));
        }
    }
}
