package com.sylalin.sspostd.printer;

import android.content.Context;
import android.util.Log;

import com.github.anastaciocintra.escpos.barcode.BarCode;
import com.github.anastaciocintra.escpos.barcode.QRCode;
import com.sylalin.util.SerialPort;

import java.io.File;
import java.io.OutputStream;

/**
 * 串口打印机
 */
public class SerialPortPrinter extends PrintFun {

    /**
     * 串口对象
     */
    private SerialPort mSerialPort;
    /**
     * 输出流
     */
    private OutputStream mOut;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param portPath 路径
     * @param rate     波特率
     */
    public SerialPortPrinter(Context context, String portPath, int rate) {
        super(context);

        try {
            // If the port cannot be opened, the error is only logged; mOut stays null, SendData
            // then drops every write and Open reports false.
            mSerialPort = new SerialPort(new File(portPath), rate, 0);
            mOut = mSerialPort.getOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送数据
     *
     * @param bs 数据
     */
    @Override
    protected void SendData(byte[] bs) {
        try {
            if (null == mOut) return;
            mOut.write(bs);
            mOut.flush();
        } catch (Exception e) {
            Log.e("发送数据异常", e.getMessage(), e);
        }
    }

    /**
     * 打印二维码
     *
     * @param value 内容
     */
    @Override
    protected void PrintQrCode(String value) {
        // 27,97 is ESC a, the ESC/POS alignment command: 1 centres the image, and the closing
        // 27,97,0 sets left alignment again for the lines that follow.
        SendCommand("27,97,1");

        final byte[] bs = QRCode.getMatrixBytes(value, 300, 300);
        // With no image bytes only the alignment commands are sent.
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
     * 打开
     *
     * @return 是否成功
     */
    @Override
    public boolean Open() {
        // The port is opened in the constructor, so this only reports whether that succeeded.
        return mOut != null;
    }

    /**
     * 关闭
     */
    @Override
    public void Close() {
        try {
            // The stream is closed before the port it comes from.
            if (mOut != null) {
                mOut.close();
            }

            if (mSerialPort != null) {
                mSerialPort.close();
            }

        } catch (Exception e) {
            Log.d("关闭串口异常", e.getMessage());
        }
    }
}
