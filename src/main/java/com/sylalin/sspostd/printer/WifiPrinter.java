/*
 * Prints over TCP. Open builds a SocketClient from the stored IP and port and connects it, and
 * SendData forwards raw bytes to that client. Changes from the setters take effect only on the
 * next Open. Data sent before a successful Open is dropped, because sockPrint is still null.
 */
package com.sylalin.sspostd.printer;

import android.content.Context;

import com.github.anastaciocintra.escpos.barcode.BarCode;
import com.github.anastaciocintra.escpos.barcode.QRCode;

/**
 * wifi打印机
 */
class WifiPrinter extends PrintFun {
    /**
     * 打印机ip
     */
    private String printerIp;
    /**
     * 打印机端口
     */
    private String printerPort;

    /**
     * 设置printerIp
     *
     * @param v 打印机ip
     */
    public void setPrinterIp(String v) {
        printerIp = v;
    }

    /**
     * 设置打印机端口
     *
     * @param v
     */
    public void setPrinterPort(String v) {
        printerPort = v;
    }

    /**
     * 打印机socket连接
     */
    private SocketClient sockPrint;

    /**
     * 构造函数
     *
     */
    WifiPrinter(Context context, String ip, String port) {
        super(context);
        printerIp = ip;
        // A null port becomes the text "null", which SocketClient then fails to parse as a number.
        printerPort = "" + port;
    }

    /**
     * 打开打印机
     *
     * @return 是否成功
     */
    @Override
    public boolean Open() throws Exception {
        // With a null or empty IP no socket is opened and Open returns false.
        if (printerIp != null) {
            if (!printerIp.equalsIgnoreCase("")) {

                sockPrint = new SocketClient();
                // Connection failures are thrown, not returned as false, so callers of Open must
                // handle the exception.
                return sockPrint.connect(printerIp, printerPort);
            }
        }
        return false;
    }

    /**
     * 发送数据的抽像方法
     *
     * @param bs 数据
     */
    @Override
    public void SendData(byte[] bs) {
        try {

            if (sockPrint != null) {
                // socketSend errors are only printed, so callers cannot tell whether the bytes
                // were delivered.
                sockPrint.socketSend(bs);
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    /**
     * 关闭
     */
    @Override
    public void Close() {
        if (sockPrint != null) {
            // sockPrint is kept after closing. A later SendData therefore reaches socketSend on a
            // nulled socket, and the resulting exception is printed.
            sockPrint.close();
        }
    }
}
