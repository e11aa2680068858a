package com.sylalin.sspostd.pay;

import static com.sylalin.sspostd.BackendSupport.idleUntil;
import static com.sylalin.sspostd.pay.GatewaySupport.checkout;
import static com.sylalin.sspostd.pay.GatewaySupport.paid;
import static com.sylalin.sspostd.pay.GatewaySupport.printed;
import static com.sylalin.sspostd.pay.GatewaySupport.scan;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.sylalin.sspostd.ManageActivity;
import com.sylalin.sspostd.R;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import backend.Backend;
import gateway.Gateway;

/** J8 e-invoice, automatic after the sale and asked for later, printed as a QR; J7 the project 2 report hook. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceReportJobsTest {
    @After
    public void tearDown() {
        GatewaySupport.stop();
    }

    /** A sale paid by WeChat; returns the bill number once the bill is stored. */
    private static String sale() {
        // This item's bill totals 6.5, which the report shows as 650 in cents.
        String billNo = checkout("6901234567908");
        // Scanning a good WX code on the payment screen pays at once, so paid() finds the stored
        // flow.
        scan(ScanPayJobsTest.WX);
        paid(billNo);
        return billNo;
    }

    @Test
    public void automaticInvoiceIsPrintedWithTheReceipt() throws Exception {
        // The printer is opened before the sale here, so the receipt printed when the sale ends,
        // QR included, reaches it; later tests open it after sale() and capture only the later
        // print.
        GatewaySupport.start(); // the shipped data invoices
        ByteArrayOutputStream out = GatewaySupport.printer();
        String billNo = sale();
        printed(out, "微信扫码开票");
        // Gateway.invoices is keyed by bill number; IsAuto true marks an invoice made with the
        // sale without being asked for.
        JsonObject invoice = Gateway.invoices.get(billNo);
        assertEquals(true, invoice.get("IsAuto").getAsBoolean());
        assertEquals(6.5, invoice.get("InvoiceAmount").getAsDouble(), 0.001);
        // The stored bill's invoicingState turns to 1 once invoiced, and the bill still reaches
        // the backend after that.
        idleUntil("invoiced", () -> DbLocal.getSaleBill(DbBase.getUserLoginInfo().tenantId, billNo).invoicingState == 1);
        idleUntil("bill at the backend", () -> Backend.bills.containsKey(billNo));
    }

    @Test
    public void invoiceAskedForFromTheTransactionQuery() throws Exception {
        // With automatic invoicing off the sale makes no invoice, so the only one is the one asked
        // for below, with IsAuto false.
        GatewaySupport.start("DOWN_AutoElectronicInvoicing", "N"); // the shipped manual invoicing only
        String billNo = sale();
        ByteArrayOutputStream out = GatewaySupport.printer();
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        // Event 9 opens the query screen; the button is polled because it shows only after the
        // screen has loaded.
        GlobalEvent.post(9, null);
        idleUntil("query screen", () -> manage.findViewById(R.id.invoicingButton) != null
                && manage.findViewById(R.id.invoicingButton).isShown());
        manage.findViewById(R.id.invoicingButton).performClick();
        // The invoice print carries "NO." followed by the bill number, then the QR caption.
        printed(out, "NO." + billNo);
        printed(out, "微信扫码开票");
        assertEquals(false, Gateway.invoices.get(billNo).get("IsAuto").getAsBoolean());
    }

    @Test
    public void receiptIsReprintedFromTheTransactionQuery() throws Exception {
        GatewaySupport.start();
        String billNo = sale();
        ByteArrayOutputStream out = GatewaySupport.printer();
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        GlobalEvent.post(9, null);
        idleUntil("query screen", () -> manage.findViewById(R.id.printButton) != null && manage.findViewById(R.id.printButton).isShown());
        manage.findViewById(R.id.printButton).performClick();
        // A reprint is marked by its heading before the bill number appears.
        printed(out, "*重打印小票*");
        printed(out, billNo);
    }

    @Test
    public void project2ReportsTheSale() {
        // The project name turns on the report hook and the parameter holds its report address;
        // each report lands in Gateway.reports.
        GatewaySupport.start("DOWN_AndroidProjectName", "项目2",
                "DOWN_AndroidProjectParamter", "http://pay.example:18911/rpt/order");
        String billNo = sale();
        idleUntil("report", () -> Gateway.reports.stream().anyMatch(r -> r.toString().contains(billNo)));
        // Only one sale runs in this test, so the first report is this sale's; its order holds an
        // order object and a product array.
        JsonObject order = Gateway.reports.get(0).getAsJsonObject("body").getAsJsonObject("order");
        assertEquals("微信", order.getAsJsonObject("order").get("pay_type_text").getAsString());
        assertEquals("650", order.getAsJsonObject("order").get("total_final_price").getAsString());
        assertEquals("面包", order.getAsJsonArray("product").get(0).getAsJsonObject().get("name").getAsString());
    }
}
