/*
 * Tests how a printer is chosen and what a test print sends. PrinterUtils.getPrinter is run under
 * different printer settings and device brands or models, and the callback's ok flag and printer
 * are checked. A test print started from ManageActivity's settings screen is read from a local
 * socket that plays the WiFi printer. Callbacks arrive on the main looper, so every wait idles it
 * in a loop.
 */
package com.sylalin.sspostd.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;

import com.hisense.hs650service.aidl.HS650Api;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.ManageActivity;
import com.sylalin.sspostd.R;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.database.DbBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // DbBase must be ready before any sys param or setting below is written.
        DbBase.init(context);
    }

    /** Runs PrinterUtils.getPrinter and waits for its callback on the main looper. */
    private Object[] choosePrinter() throws InterruptedException {
        // One slot for the callback's ok flag, printer and error; null until the callback runs.
        final Object[][] result = new Object[1][];
        PrinterUtils.getPrinter(context, (ok, printer, err) -> result[0] = new Object[]{ok, printer, err});
        // At most 1000 rounds of 10 ms, about 10 seconds, idling the main looper each round.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The returned array holds ok at index 0 and the printer at index 1.
        assertTrue("printer callback not called", result[0] != null);
        return result[0];
    }

    @Test
    public void testPrintFromTheSettingsScreenReachesTheWifiPrinterChosenThere() throws Exception {
        // A backlog of one and a single accept: this test expects one connection from the printer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Thread reader = new Thread(() -> {
                try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[4096];
                    // Reads until the connection closes; the lock on out keeps the test thread
                    // from reading it mid-write.
                    for (int n; (n = in.read(buf)) > 0; ) synchronized (out) { out.write(buf, 0, n); }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            GCFunc.setWifiPrinterIP("127.0.0.1");
            GCFunc.setWifiPrinterPort(String.valueOf(server.getLocalPort()));
            DbBase.setSysParam("PrintBillNoBarcode", "1");

            ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
            // Event 7 opens the settings screen holding the printer type spinner and the test
            // print button.
            GlobalEvent.post(7, null);
            shadowOf(Looper.getMainLooper()).idle();
            ((Spinner) manage.findViewById(R.id.spPrinterType)).setSelection(3);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, GCFunc.getPrinter());
            manage.findViewById(R.id.testPrintButton).performClick();

            String text = "";
            // Decoded as GB2312 so the Chinese labels can be matched; polls until the output ends
            // with the closing sequence asserted below.
            for (int i = 0; i < 1000 && !text.endsWith("\u001bi"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (out) { text = new String(out.toByteArray(), "GB2312"); }
            }
            assertTrue(text, text.startsWith("\u001b@"));
            // The test print's fixed sample lines, its operator code and the byte sequence set
            // here must all appear somewhere in the output.
            for (String s : new String[]{"单号:888801197001021234560001", "收银员:1001", "1.测试商品一", "2.测试商品二", "人民币信用卡", "\u001d\u0076\u0030"}) {
                assertTrue(s + " missing in " + text, text.contains(s));
            }
            // (?s) lets .* cross line breaks, and the amount due may be padded with spaces before
            // 46.65.
            assertTrue(text, text.matches("(?s).*应收 *46\\.65.*"));
            assertTrue(text, text.endsWith("\u001bi"));
        }
    }

    @Test
    public void printerIsChosenBySettingFirstThenByDeviceBrandOrModel() throws Exception {
        // With no printer type configured, each brand value set here picks its own printer class.
        ShadowBuild.setBrand("hisense");
        ApplicationEx.sHs650Api = new HS650Api.Stub(); // as MainActivity's service connection sets it
        assertEquals(HisensePrinter.class, choosePrinter()[1].getClass());
        ShadowBuild.setBrand("SUNMI");
        assertEquals(SunK1Printer.class, choosePrinter()[1].getClass());
        ShadowBuild.setBrand("LANDI");
        PrintFun landi = (PrintFun) choosePrinter()[1];
        assertEquals(LanDiPrinter.class, landi.getClass());
        // That printer class prints 32 bytes to a line.
        assertEquals(32, landi.bytesOfLine);
        // The brand is still the last one set, so the model check wins over the brand.
        ShadowBuild.setModel("Selfpos68");
        assertEquals(SelfPos60Printer.class, choosePrinter()[1].getClass());

        // A configured type wins over the device; a Wi-Fi printer without an address does not
        // open, which is a failure.
        GCFunc.setPrinter(3);
        // The callback reports failure with a null printer rather than throwing.
        Object[] unopened = choosePrinter();
        assertFalse((Boolean) unopened[0]);
        assertNull(unopened[1]);

        // An unknown device without a USB printer: success with no printer.
        GCFunc.setPrinter(0);
        // A generic brand and model match no device rule.
        ShadowBuild.setBrand("generic");
        ShadowBuild.setModel("generic");
        Object[] none = choosePrinter();
        assertEquals(true, none[0]);
        assertNull(none[1]);
    }

    @Test
    public void serialPrinterWithoutItsNativeLibraryCallsBackWithFailure() throws Exception {
        // Type 2 is the serial printer.
        GCFunc.setPrinter(2);
        Object[] r = choosePrinter();
        assertFalse((Boolean) r[0]);
        assertNull(r[1]);
        // The class is now unusable (NoClassDefFoundError); the second try fails the same way.
        assertFalse((Boolean) choosePrinter()[0]);
    }
}
