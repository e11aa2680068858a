/*
 * Chooses, opens and initializes the receipt printer for this device. The connection type
 * configured in GCFunc (1 USB, 2 serial, 3 network) comes first. If it is none of those, Build
 * model and brand checks run in a fixed order and the first match wins. The last resort is the
 * first attached USB device with a printer-class interface. The work runs on a background thread
 * through GCD, and every outcome is posted back to the main thread through the block.
 */
package com.sylalin.sspostd.printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.sylalin.http.AsyncCompleteBlock;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.util.ExtFunc;

import java.util.ArrayList;
import java.util.List;

public class PrinterUtils {
    /**
     * Picks a printer on a background thread and always reports on the main thread. The result is
     * success with a printer, success with null when none is found, or failure with the exception
     * message or because the printer did not open.
     */
    public static void getPrinter(final Context context,final AsyncCompleteBlock<PrintFun> block) {

        // Each path through this body posts a single callback. Open and InitPrinter also run on
        // this worker thread.
        GCD.dispatch_async_in_thread(() -> {
            try {
                PrintFun mPrint = null;
                // Model checks come before brand checks, so a Hisense-branded device whose model
                // is "B1" still gets a USB printer. equalsIgnoreCase matches whole names only:
                // "SED_RK3288" does not match "rk3288".
                if (GCFunc.getPrinter() == 1) {
                    mPrint = new USBPrinter(context,GCFunc.getUsbPrinterProductID(),GCFunc.getUsbPrinterVendorID());
                } else if (GCFunc.getPrinter() == 2) {
                    mPrint = new SerialPortPrinter(context,GCFunc.getSerialPrinterComName(), ExtFunc.parseInt(GCFunc.getSerialPrinterBaud()));
                } else if (GCFunc.getPrinter() == 3) {
                    mPrint = new WifiPrinter(context, GCFunc.getWifiPrinterIP(), GCFunc.getWifiPrinterPort());
                } else if (Build.MODEL.equalsIgnoreCase("wintec_anypos")
                        || Build.MODEL.equalsIgnoreCase("ZKYT-L1")
                        || Build.MODEL.equalsIgnoreCase("RK3288_ZKYT")
                        || Build.MODEL.equalsIgnoreCase("Selfpos68")) {
                    mPrint = new SelfPos60Printer(context.getApplicationContext());
                } else if (Build.MODEL.equalsIgnoreCase("rk3288")
                        || Build.MODEL.equalsIgnoreCase("CJ-70")
                        || Build.MODEL.equalsIgnoreCase("CCL-S1")
                        || Build.MODEL.equalsIgnoreCase("EJT-S721")
                        || Build.MODEL.equalsIgnoreCase("EJT-S727")
                        || Build.MODEL.equalsIgnoreCase("S721")
                        || Build.MODEL.equalsIgnoreCase("B1")
                        || Build.MODEL.equalsIgnoreCase("B2")
                        || Build.MODEL.equalsIgnoreCase("P8003")
                ) {
                    // The argument order is product ID, then vendor ID, as in the configured USB
                    // branch above.
                    mPrint = new USBPrinter(context,8211,1305);
                } else if (Build.MODEL.equalsIgnoreCase("SED_RK3288")
                        || Build.MODEL.startsWith("KONKA_PUBLIC_RK3288")) {
                    mPrint = new SerialPortPrinter(context,"/dev/ttyS1", 38400);
                } else if (Build.BRAND.equalsIgnoreCase("hisense")) {//海信系统
                    mPrint = new HisensePrinter(context,ApplicationEx.sHs650Api);
                } else if (Build.BRAND.contains("SUNMI")) {// 商米K1
                    mPrint = new SunK1Printer(context);
                } else if (Build.MODEL.equalsIgnoreCase("ZK-R321")
                || Build.MODEL.contains("superwin")) {
                    mPrint = new USBPrinter(context,30016, 1155);
                } else if (Build.MODEL.equalsIgnoreCase("F24A")) {
                    mPrint = new USBPrinter(context,22304, 1155);
                } else if (Build.BRAND.contains("FounPad")
                        || Build.MODEL.contains("Founpad")) {
                    mPrint = new USBPrinter(context,22304, 1155);
                    // The width is forced after construction, replacing the paper-width setting
                    // read by the constructor.
                    mPrint.bytesOfLine = 32;
                } else if (Build.BRAND.equalsIgnoreCase("LANDI")) {// 联迪
                    mPrint = new LanDiPrinter(context);
                    mPrint.bytesOfLine = 32;
                } else if (Build.MODEL.equalsIgnoreCase("TPS700P")) {
                    mPrint = new USBPrinter(context,28679, 8401);
                }

                if (mPrint == null) {
                    // This USB scan runs only when no configured or model branch matched.
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    if (usbManager != null) {//查找可用的USB打印设备
                        List<UsbDevice> deviceList = new ArrayList<>();
                        for (UsbDevice device : usbManager.getDeviceList().values()) {
                            for (int i = 0; i < device.getInterfaceCount(); i++) {
                                UsbInterface intf = device.getInterface(i);
                                // Interface class 7 is the standard USB printer class. A device
                                // with several such interfaces is added once per interface; only
                                // the first entry is used, and which device comes first follows
                                // the map's iteration order.
                                if (intf.getInterfaceClass() == 7) {//普通打印接口类
                                    deviceList.add(device);
                                }
                            }
                        }
                        //查找过滤到可用的
                        if (deviceList.size() > 0) {
                            mPrint = new USBPrinter(context,deviceList.get(0).getProductId(),deviceList.get(0).getVendorId());
                        }
                    }
                    if (mPrint == null) {
                        // Reports success with no printer. mPrint stays null, so the open block
                        // below is skipped and no second callback is sent.
                        GCD.dispatch_async_in_main_thread(() -> block.onComplete(true,null,null));
                    }
                }

                if (mPrint != null) {
                    // RK3288_ZKYT retries over USB. A printer that still fails to open is
                    // reported as a failure.
                    boolean opened = mPrint.Open();
                    if (!opened) {//打开打印失败，尝试USB打印
                        if (Build.MODEL.equalsIgnoreCase("RK3288_ZKYT")) {
                            mPrint = new USBPrinter(context,8211,1305);
                            opened = mPrint.Open();
                        }
                    }
                    if (!opened) {
                        GCD.dispatch_async_in_main_thread(() -> block.onComplete(false,null,"打印机打开失败"));
                        return;
                    }
                    if (mPrint != null) {
                        // Sends initCom; its result is not checked before the printer is handed
                        // over.
                        mPrint.InitPrinter();
                    }
                    // An effectively final copy is needed for the lambda to capture it.
                    PrintFun finalMPrint = mPrint;
                    GCD.dispatch_async_in_main_thread(() -> block.onComplete(true,finalMPrint,null));
                }
            } catch (Exception | LinkageError e) {// LinkageError: a missing native library (SerialPort)
                e.printStackTrace();
                // getLocalizedMessage can be null, in which case the failure arrives without a
                // message.
                GCD.dispatch_async_in_main_thread(() -> block.onComplete(false,null,  e.getLocalizedMessage()));
            }
        });
    }
}
