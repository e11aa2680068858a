/*
 * Prints to the USB device that matches the given product and vendor IDs. If permission is held,
 * Open claims interface 0 and keeps its bulk OUT endpoint for writing. Without permission, Open
 * requests it and returns false, and the receiver sets sGranted when any reply comes. SendData
 * writes with bulkTransfer and reopens the device when there is no connection, making up to three
 * attempts. QR and barcode values are sent as raster bytes.
 */
package com.sylalin.sspostd.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.github.anastaciocintra.escpos.barcode.BarCode;
import com.github.anastaciocintra.escpos.barcode.QRCode;
import com.sylalin.sspostd.common.GCFunc;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * USB打印机
 */
public class USBPrinter extends PrintFun {
    // === 私有常量
    /**
     * 打开设置请求命令
     */
    private static final String ACTION_USB_PERMISSION = "com.sylalin.sspostd.printer.USB_PERMISSION";
    /**
     * usb口集合
     */
    private final ArrayList<UsbDevice> mUsbDevices = new ArrayList<>();
    /**
     * 接收器,处理意图
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any permission broadcast sets the flag, whether access was allowed or denied. The
            // flag only stops SendData from sleeping, and the next Open checks hasPermission
            // again.
            sGranted = true;
            try {
                mContext.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    };

    // === 私有属性

    /**
     * anroid usb管理
     */
    private UsbManager mUsbManager;
    /**
     * android usb设备
     */
    private UsbDevice mDevice;
    /**
     * android usb设备
     */
    private UsbDeviceConnection mDeviceConnection;

    /**
     * 打开权限
     */
    private PendingIntent mPermissionIntent;
    /**
     * android usb接口
     */
    private UsbEndpoint mEndpoint, mReadEndpoint;
    /**
     * android usb接口
     */
    private UsbInterface mInterface;

    /**
     * Static, so all instances share it. It tells SendData whether a permission reply is still
     * awaited. It is volatile so the receiver's write is seen by the thread running SendData.
     */
    static private volatile boolean sGranted;
    /**
     * usb产品id
     */
    private final int mProductId;
    /**
     * usb供应商id
     */
    private final int mVendorId;

    /**
     * 构造函数
     *
     * @param productId 产品ID
     * @param vendorId  供应商ID
     */
    public USBPrinter(Context context, int productId, int vendorId) {
        super(context);

        mProductId = productId;
        mVendorId = vendorId;
        // Each new instance resets the shared flag, so sends wait for permission until a reply
        // comes or Open sets the flag.
        sGranted = false;
    }

    // === 重载函数

    /**
     * 打开打印机
     */
    @Override
    public boolean Open() {
        try {
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            if (mUsbManager != null) {
                mUsbDevices.clear();
                mUsbDevices.addAll(mUsbManager.getDeviceList().values());
                if (mUsbDevices.size() > 0) {
                    for (UsbDevice u : mUsbDevices) {
                        // The first device that matches both IDs is used. If none matches, mDevice
                        // keeps any earlier value.
                        if (u.getProductId() == mProductId && u.getVendorId() == mVendorId) {
                            mDevice = u;
                            break;
                        }
                    }
                }

                if (mDevice != null) {
                    if (mUsbManager.hasPermission(mDevice)) {
                        sGranted = true;

                        if (mDevice.getInterfaceCount() == 0) {
                            return false;
                        }

                        mInterface = mDevice.getInterface(0);

                        // Only interface 0 is searched. If a direction has several bulk endpoints,
                        // the last one found is kept.
                        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
                            UsbEndpoint tmpEpoint = mInterface.getEndpoint(i);

                            if (tmpEpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                                    && tmpEpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                mEndpoint = tmpEpoint;
                            } else if (tmpEpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                                    && tmpEpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                mReadEndpoint = tmpEpoint;
                            }
                        }
                        mDeviceConnection = mUsbManager.openDevice(mDevice);
                        // Passing true forces the claim, detaching a kernel driver so the app can
                        // write to the interface.
                        if (mDeviceConnection != null && mDeviceConnection.claimInterface(mInterface, true)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
                        final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                        mContext.registerReceiver(usbReceiver, filter);
                        mUsbManager.requestPermission(mDevice, mPermissionIntent);
                    }
                } else {
                    // With no matching device the flag is still set, so SendData does not sleep on
                    // each retry for a permission that cannot come.
                    sGranted = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 关闭
     */
    @Override
    public void Close() {
        super.Close();
        try {
            // The catch covers a receiver that already unregistered itself or was never
            // registered.
            mContext.unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        if (mDeviceConnection != null) {
            mDeviceConnection.releaseInterface(mInterface);
            mDeviceConnection.close();
            mDeviceConnection = null;
        }
    }

    /**
     * 发送数据的抽像方法
     *
     * @param bs 数据
     */
    @Override
    protected synchronized void SendData(byte[] bs) {
        // Each pass sleeps 3 s while no permission reply has come. It then either performs one
        // bulkTransfer with a 3000 ms timeout and stops, or calls Open again. For example, with
        // permission pending on every pass it waits 9 s and sends nothing. Any exception ends the
        // loop.
        for (int i = 0; i < 3; i++) {
            try {
                if (sGranted == false) {
                    Thread.sleep(3000);
                }
                if (mDeviceConnection != null && mEndpoint != null) {
                    mDeviceConnection.bulkTransfer(mEndpoint, bs, bs.length, 3000);
                    break;

                } else {
                    this.Open();
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 发送普通文本
     *
     * @param value 内容
     * @return 是否成功
     */
    @Override
    public boolean SendLineText(String value) {
        // For product ID 0x7009 on paper width 32, the line gets a trailing newline and 8 leading
        // spaces and is sent raw. For example, "AB" becomes an 11-byte buffer: 8 spaces, then A, B
        // and a newline. Only the start of the string is padded.
        if (GCFunc.getUsbPrinterProductID() == 0x7009 && GCFunc.getPrinterPaperWidth() == 32) { // 每行前补8个空格
            try {
                if (!value.endsWith("\n")) {
                    value = value + "\n";
                }
                final byte[] txtBs = value.getBytes(encodingType);
                final byte[] bs = new byte[txtBs.length + 8];
                Arrays.fill(bs, (byte) 0x20);
                System.arraycopy(txtBs, 0, bs, 8, txtBs.length);
                SendData(bs);
                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return super.SendLineText(value);
        }
    }

    /**
     * 打印二维码
     *
     * @param value 内容
     */
    @Override
    protected void PrintQrCode(String value) {
        SendCommand("27,97,1");
        final byte[] bs = QRCode.getMatrixBytes(value, 300, 300);
        if (bs != null) {
            SendData(bs);
        }
        SendCommand("27,97,0");
    }

    /**
     * 打印条码
     *
     * @param value 内容
     */
    @Override
    protected void PrintBarCode(String value) {
        SendCommand("27,97,1");
        final byte[] bs = BarCode.getMatrixBytes(value, 360, 70);
        if (bs != null) {
            SendData(bs);
        }
        SendCommand("27,97,0");
    }
}
