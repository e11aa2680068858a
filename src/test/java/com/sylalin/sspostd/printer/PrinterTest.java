package com.sylalin.sspostd.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.PayFlow;
import com.sylalin.sspostd.dao.SaleBill;
import com.sylalin.sspostd.dao.SaleFlow;
import com.sylalin.sspostd.database.DbBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DbBase.init(context);
    }

    /** Runs PrinterUtils.getPrinter and waits for its callback on the main looper. */
    private Object[] choosePrinter() throws InterruptedException {
        final Object[][] result = new Object[1][];
        PrinterUtils.getPrinter(context, (ok, printer, err) -> result[0] = new Object[]{ok, printer, err});
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("printer callback not called", result[0] != null);
        return result[0];
    }

    @Test
    public void receiptGoesToTheWifiPrinterChosenBySetting() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    return out.toByteArray();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            GCFunc.setPrinter(3);
            GCFunc.setWifiPrinterIP("127.0.0.1");
            GCFunc.setWifiPrinterPort(String.valueOf(server.getLocalPort()));
            DbBase.setSysParam("PrintBillNoBarcode", "1");

            Object[] r = choosePrinter();
            assertEquals(true, r[0]);
            PrintFun printer = (PrintFun) r[1];
            assertEquals(WifiPrinter.class, printer.getClass());

            SaleBill bill = new SaleBill();
            bill.billNo = "S0001";
            bill.operDate = "2024-05-06 07:08:09";
            bill.operatorCode = "1001";
            ArrayList<SaleFlow> flows = new ArrayList<>();
            flows.add(flow("苹果", 4.5, 3));
            flows.add(flow("牛奶", 7.25, 1));
            ArrayList<PayFlow> pays = new ArrayList<>();
            PayFlow pay = new PayFlow();
            pay.paymentCode = "CAS";
            pay.paymentName = "现金";
            pay.payAmt = 20.75;
            pays.add(pay);
            printer.printSaleBill(bill, flows, pays, false);
            printer.Close();

            byte[] bytes = received.get(10, TimeUnit.SECONDS);
            String text = new String(bytes, "GB2312");
            assertTrue(text, text.startsWith("\u001b@"));
            for (String s : new String[]{"单号:S0001", "时间:2024-05-06 07:08:09", "收银员:1001", "1.苹果", "2.牛奶", "13.5", "7.25", "现金", "\u001d\u0076\u0030"}) {
                assertTrue(s + " missing in " + text, text.contains(s));
            }
            assertTrue(text, text.matches("(?s).*应收 *20\\.75.*"));
            assertTrue(text, text.endsWith("\u001bi"));
        }
    }

    private static SaleFlow flow(String name, double price, double qty) {
        SaleFlow f = new SaleFlow();
        f.itemCode = name;
        f.itemName = name;
        f.price = price;
        f.originalPrice = price;
        f.qty = qty;
        f.amount = price * qty;
        return f;
    }

    @Test
    public void printerIsChosenBySettingFirstThenByDeviceBrandOrModel() throws Exception {
        ShadowBuild.setBrand("hisense");
        assertEquals(HisensePrinter.class, choosePrinter()[1].getClass());
        ShadowBuild.setBrand("SUNMI");
        assertEquals(SunK1Printer.class, choosePrinter()[1].getClass());
        ShadowBuild.setBrand("LANDI");
        PrintFun landi = (PrintFun) choosePrinter()[1];
        assertEquals(LanDiPrinter.class, landi.getClass());
        assertEquals(32, landi.bytesOfLine);
        ShadowBuild.setModel("Selfpos68");
        assertEquals(SelfPos60Printer.class, choosePrinter()[1].getClass());

        // A configured type wins over the device; WifiPrinter without an address opens nothing.
        GCFunc.setPrinter(3);
        assertEquals(WifiPrinter.class, choosePrinter()[1].getClass());

        // An unknown device without a USB printer: success with no printer.
        GCFunc.setPrinter(0);
        ShadowBuild.setBrand("generic");
        ShadowBuild.setModel("generic");
        Object[] none = choosePrinter();
        assertEquals(true, none[0]);
        assertNull(none[1]);
    }

    @Test
    public void serialPrinterWithoutItsNativeLibraryCallsBackWithFailure() throws Exception {
        GCFunc.setPrinter(2);
        Object[] r = choosePrinter();
        assertFalse((Boolean) r[0]);
        assertNull(r[1]);
        // The class is now unusable (NoClassDefFoundError); the second try fails the same way.
        assertFalse((Boolean) choosePrinter()[0]);
    }
}
