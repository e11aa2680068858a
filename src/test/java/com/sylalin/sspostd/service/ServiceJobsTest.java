/*
 * Exercises three services. PushService is fed through a local RabbitMQ broker when one answers,
 * or by calling PushServiceWorker directly when none does. BillUploadService is driven through its
 * binder and GlobalEvent code 65280. LsBillUploadService posts to a local HttpServer. Each test
 * first logs in and downloads via BackendSupport, then writes or publishes data. It then waits on
 * local database state, on progress events or on the Backend class's recorded maps before
 * asserting.
 */
package com.sylalin.sspostd.service;

import static com.sylalin.sspostd.BackendSupport.TENANT;
import static com.sylalin.sspostd.BackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpServer;
import com.sylalin.sspostd.BackendSupport;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbLocal;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import io.reactivex.disposables.Disposable;

/** Push service on the local RabbitMQ (127.0.0.1:5672, named by the backend's shakehands reply), the bill upload service and the
 * report upload of project 3. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /** Publishes to the broker; without a broker, hands the message to the worker the way PushService routes it. */
    private static void push(Channel ch, String key, String msg) throws Exception {
        // The routing key is the PushService key with TENANT appended, published on the amq.direct
        // exchange.
        if (ch != null) {
            ch.basicPublish("amq.direct", key + TENANT, null, msg.getBytes(StandardCharsets.UTF_8));
        } else if (key.equals(PushService.ITEM_KEY)) {
            PushServiceWorker.onReceiveItems(msg);
        } else if (key.equals(PushService.CATEGORY_KEY)) {
            PushServiceWorker.onReceiveItemCategories(msg);
        } else if (key.equals(PushService.ITEM_MULTCODES_KEY)) {
            PushServiceWorker.onReceiveItemMultCodes(msg);
        } else {
            PushServiceWorker.onReceivePromotionItem(msg);
        }
    }

    @Test
    public void pushedItemCategoryMultcodeAndPromotionChangeLocalData() throws Exception {
        BackendSupport.loginAndDownload();
        // The queue name is built from tenant, branch code and client code, the same name that is
        // declared below to look up the consumer count.
        String queue = String.format("AQueue_%s_%s_%s", TENANT, DbBase.getUserLoginInfo().branchCode, DbBase.getClientInfo().clientCode);
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        Connection conn = null;
        try {
            // A failed connection leaves conn null, which switches push() to the direct-call path
            // instead of failing the test.
            conn = factory.newConnection();
        } catch (Exception e) {
            System.err.println("no RabbitMQ on 127.0.0.1:5672, driving PushServiceWorker directly: " + e);
        }
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
        Channel ch = conn == null ? null : conn.createChannel();
        if (ch != null) {
            // Waits until the service has attached a consumer to the queue. Declaring the queue
            // again with the same arguments reports the existing queue's consumer count, so
            // nothing is published before the service listens.
            idleUntil("push consumer", () -> {
                try {
                    return ch.queueDeclare(queue, true, false, false, null).getConsumerCount() > 0;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
        // Published in dependency order: category 90 first, then item 90 in that category, then a
        // second code and a special-price promotion that both refer to item 90.
        push(ch, PushService.CATEGORY_KEY, "{\"Operator\":\"Add\",\"EntityList\":[{\"Id\":90,\"Code\":\"90\",\"Name\":\"推送类别\",\"ParentId\":0,\"SortNo\":9}]}");
        push(ch, PushService.ITEM_KEY, "{\"Operator\":\"Add\",\"EntityList\":[{\"Id\":90,\"ItemCode\":\"6900000000090\",\"ItemName\":\"推送商品\",\"CategoryId\":90,\"SalePrice\":3.0,\"Status\":\"1\"}]}");
        push(ch, PushService.ITEM_MULTCODES_KEY, "{\"Operator\":\"Add\",\"EntityList\":[{\"Id\":90,\"ItemId\":90,\"Code\":\"6900000000091\"}]}");
        push(ch, PushService.PROMOTION_KEY, "{\"Operator\":\"Add\",\"EntityList\":[{\"Id\":90,\"BranchId\":2001,\"ModeType\":20,"
                + "\"BeginDate\":\"2020-01-01T00:00:00\",\"EndDate\":\"2099-12-31T00:00:00\",\"Week\":127,\"ItemId\":90,"
                + "\"ItemCode\":\"6900000000090\",\"MemberCategoryId\":-1,\"SpecialPrice\":1.5}]}");
        // An Update on item 1, already downloaded, checks that changes to existing rows are
        // applied as well as additions.
        push(ch, PushService.ITEM_KEY, "{\"Operator\":\"Update\",\"EntityList\":[{\"Id\":1,\"ItemCode\":\"6901234567892\",\"ItemName\":\"矿泉水550ml\",\"SalePrice\":2.5,\"Status\":\"1\"}]}");

        idleUntil("category", () -> DbBase.getItemCategories().stream().anyMatch(c -> "90".equals(c.code)));
        idleUntil("item", () -> DbBase.getItemInfo("6900000000090") != null);
        idleUntil("multcode", () -> DbBase.getItemInfo("6900000000091") != null);
        // The extra code resolves to the main item's record, so a lookup by either code returns
        // item 6900000000090.
        assertEquals("6900000000090", DbBase.getItemInfo("6900000000091").itemCode);
        // The promotion's SpecialPrice of 1.5 is what the minimum special-price lookup for item 90
        // must return.
        idleUntil("promotion", () -> DbBase.getPromotionMinSpecPrice(90, 0) == 1.5);
        idleUntil("item update", () -> "矿泉水550ml".equals(DbBase.getItemInfo("6901234567892").itemName));
        // Destroying the service and closing the connection ends the consumer, so later tests do
        // not receive these messages.
        service.destroy();
        if (conn != null) conn.close();
    }

    /**
     * Writes a one-row bill straight into the local store. It holds item 6901234567892 at 2.0,
     * paid 2.0 with payment code CAS, under the given status. It returns the bill number, so the
     * upload services find the bill without a sale on screen.
     */
    private static String offlineBill(String billNo, int status) {
        SaleBill bill = new SaleBill();
        bill.billNo = billNo;
        bill.tenantId = DbBase.getUserLoginInfo().tenantId;
        bill.status = status;
        bill.saleMoney = 2;
        SaleFlow flow = new SaleFlow();
        flow.billNo = billNo;
        flow.rowNo = 1;
        flow.itemId = 1;
        flow.itemCode = "6901234567892";
        flow.qty = 1;
        flow.price = 2;
        flow.amount = 2;
        PayFlow pay = new PayFlow();
        pay.billNo = billNo;
        pay.rowNo = 1;
        pay.paymentCode = "CAS";
        pay.payAmt = 2;
        // singletonList is immutable, so each list is copied into an ArrayList before it is passed
        // on.
        DbLocal.commitSaleData2Local(bill, new ArrayList<>(Collections.singletonList(flow)), new ArrayList<>(Collections.singletonList(pay)));
        return billNo;
    }

    /**
     * Reads the bill's status back from the local store. These tests expect 1 once a failed bill
     * has been reset for retry, and 10 after a successful upload.
     */
    private static int status(String billNo) {
        return DbLocal.getSaleBill(DbBase.getUserLoginInfo().tenantId, billNo).status;
    }

    @Test
    public void uploadServiceRetriesFailedBillsReportsProgressAndWakesOn65280() throws Exception {
        BackendSupport.loginAndDownload();
        List<String> progress = Collections.synchronizedList(new ArrayList<>());
        // Code 65281 events carry a progress message in data and a done flag in userInfo. They are
        // recorded as "data|userInfo" strings for the containment checks below.
        Disposable observer = GlobalEvent.addObserve(e -> {
            if (e.code == 65281) progress.add(e.data + "|" + e.userInfo);
        });
        String first = offlineBill("SVC" + System.nanoTime(), 65535); // an earlier upload failed
        ServiceController<BillUploadService> service = Robolectric.buildService(BillUploadService.class).create().startCommand(0, 1);
        // Starting the command alone turns the failed bill back to status 1, before the binder has
        // started any upload.
        assertEquals(1, status(first));
        BillUploadServiceBinder binder = (BillUploadServiceBinder) service.get().onBind(new Intent());
        binder.run();
        GlobalEvent.post(65280, null); // the loop is one per process and may already be waiting
        // Waits for four things: the Backend has recorded the bill, the bill is marked 10 locally,
        // the per-bill success message arrived with done false, and the all-done message arrived
        // with done true.
        idleUntil("first upload", () -> Backend.bills.containsKey(first) && status(first) == 10
                && progress.contains("销售单" + first + "上传成功|false") && progress.contains("已全部上传完成|true"));

        Thread.sleep(300); // let the loop reach its 60 s wait
        // A new pending bill that arrives while the loop is waiting, so it is uploaded promptly
        // only if the next event wakes the loop.
        String second = offlineBill("SVC" + System.nanoTime(), 1);
        GlobalEvent.post(65280, null);
        // The "uploading" progress message for the second bill shows it passed through the woken
        // loop.
        idleUntil("upload after wake-up", () -> Backend.bills.containsKey(second) && status(second) == 10
                && progress.contains("正在上传销售单：" + second + "|false"));
        GlobalEvent.removeObserve(observer);
    }

    @Test
    public void lsUploadServicePostsTheBillToTheReportApiSigned() throws Exception {
        BackendSupport.loginAndDownload();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free loopback port. The handler records each request's raw
        // query and body and answers 200 with a JSON Code of 0.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0); // the report API
        api.createContext("/", ex -> {
            got.add(ex.getRequestURI().getRawQuery() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"Code\":0}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        api.start();
        GCFunc.setRptApi("http://127.0.0.1:" + api.getAddress().getPort() + "/notify"); // as initClientParam does for 项目3
        // The bill is stored with status 10, so only the report upload, tracked by lsStatus, is
        // left to happen.
        String billNo = offlineBill("LS" + System.nanoTime(), 10);
        LsBillUploadServiceBinder binder = (LsBillUploadServiceBinder) Robolectric.buildService(LsBillUploadService.class)
                .create().startCommand(0, 1).get().onBind(new Intent());
        binder.run();
        GlobalEvent.post(65280, null);
        // The test waits for lsStatus to become -1, the value the bill holds once the report post
        // has been made.
        idleUntil("report upload", () -> DbLocal.getSaleBill(DbBase.getUserLoginInfo().tenantId, billNo).lsStatus == -1);
        // Splits the first request's query at "&signature=". For "a=1&b=2&signature=H" this gives
        // "a=1&b=2" and "H", and H must equal sha256Hex("a=1&b=2").
        String[] query = got.get(0).split(" ", 2)[0].split("&signature=");
        assertEquals(DigestUtils.sha256Hex(query[0]), query[1]);
        // The JSON body carries the bill number as orderId and the bill's item code as
        // productNumber.
        assertTrue(got.get(0).contains("\"orderId\":\"" + billNo + "\"") && got.get(0).contains("\"productNumber\":\"6901234567892\""));
        // Stopping with delay 0 frees the port at once.
        api.stop(0);
    }
}
