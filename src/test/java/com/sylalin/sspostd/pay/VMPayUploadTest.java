/*
 * Runs VMPay.upload for a bill paid by stored value against a local HTTP server in place of the
 * backend. The server records each request path and answers every one with Code 0. The test then
 * checks that the commit path was called and that the listener got onSuccess. Login, client and
 * the bill's rows are written straight into the databases before the upload.
 */
package com.sylalin.sspostd.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.sale.SaleViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VMPayUploadTest {

    /** A bill paid by stored value must be committed online; the result screen waits for onSuccess. */
    @Test
    public void onlineCommitReportsSuccess() throws Exception {
        // Synchronized because the server's handler threads add to it while the test thread reads
        // it.
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, read back below to build the base address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            paths.add(ex.getRequestURI().getPath());
            // Every path gets the same reply: Code 0 and a remaining saving amount of 0.
            byte[] body = "{\"Code\":0,\"RemainSavingAmount\":0}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length must equal the body bytes written next.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Both the domain and the host name point at the local server, so any request the
            // upload builds lands here.
            GCFunc.setCurrentDomain(local);
            GCFunc.setHostName(local);
            UserLoginInfo login = new UserLoginInfo();
            login.tenantId = 1;
            login.branchCode = "01";
            login.operatorCode = "1001";
            DbBase.setUserLoginInfo(login);
            ClientInfo client = new ClientInfo();
            client.clientCode = "P01";
            DbBase.setClientInfo(client);

            SaleBill bill = new SaleBill();
            bill.billNo = "01P0120240101000001";
            bill.tenantId = 1;
            DbSale.addSaleBill(bill);
            SaleFlow flow = new SaleFlow();
            flow.billNo = bill.billNo;
            flow.rowNo = 1;
            flow.itemCode = "6901";
            flow.qty = 1;
            flow.price = 10;
            flow.amount = 10;
            DbSale.addSaleFlow(flow);
            PayFlow pay = new PayFlow();
            pay.billNo = bill.billNo;
            pay.rowNo = 1;
            // SAV is the stored-value payment whose bill needs the online commit.
            pay.paymentCode = "SAV";
            pay.payAmt = 10;
            DbSale.addPayFlow(pay);

            // Filled in by the listener callbacks; null means no answer yet, "fail:" carries the
            // failure message.
            String[] result = new String[1];
            VMPay.shareInstance().upload(RuntimeEnvironment.getApplication(), new SaleViewModel(), bill, false,
                    new VMPay.UploadListener() {
                        @Override public void onPrint() { }
                        @Override public void onSuccess(String msg) { result[0] = "ok"; }
                        @Override public void onFailure(String msg) { result[0] = "fail:" + msg; }
                    });
            // At most 500 rounds of 20 ms, about 10 seconds; each round runs the main looper's
            // queued tasks, where results may be posted, and gives the HTTP threads time.
            for (int i = 0; i < 500 && result[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Checked before the result, so a failure shows first whether the commit request was
            // made at all.
            assertTrue(paths.contains("/client/clientbill/commit"));
            assertEquals("ok", result[0]);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
