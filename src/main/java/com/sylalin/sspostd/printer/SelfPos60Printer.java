/*
 * Drives a printer through the PrinterAPI object held in mPrinter, connected over a USBAPI built
 * from the context. Open must succeed before the text, cut, QR and barcode calls reach the device.
 * Text is sent as GBK, and barcodes are drawn locally and printed as raster images.
 */
package com.sylalin.sspostd.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.github.anastaciocintra.escpos.barcode.BarCode;
import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.USBAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SelfPos60Printer extends PrintFun {
    // === 私有属性
    /**
     * p打印机系统对象
     */
    private PrinterAPI mPrinter = new PrinterAPI();

    @Override
    protected void SendData(byte[] bs) {

    }

    /**
     * 构造函数
     *
     */
    public SelfPos60Printer(Context context){
        super(context);
    }

    // === 重载函数

    /**
     * 打开打印机
     */
    @Override
    public boolean Open(){
        // Only a connect result of 0 counts as success. Any other code, or any thrown exception,
        // returns false.
        try {
            USBAPI usbapi = new USBAPI(mContext);
            int ret=mPrinter.connect(usbapi);
            if(ret==0) {
                return true;
            } else{
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 关闭连接
     */
    @Override
    public void Close(){
        try {
            mPrinter.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送普通文本
     *
     * @param txt 文本
     * @return 是否成功
     */
    @Override
    public boolean SendLineText(String txt){

        try {
            // Text is encoded as GBK. If that encoding is unavailable, the error is only printed
            // and the method still returns true.
            mPrinter.printString(txt,"GBK",true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 切刀命令
     *
     * @return 是否成功
     */
    @Override
    public boolean PrintCut(){
        mPrinter.cutPaper(0x42,0);
        return true;
    }

    /**
     * 放大1倍
     */
    @Override
    public void setPrint1Y() {
        super.setPrint1Y();
    }

    /**
     * 放大2倍
     */
    @Override
    public void setPrint2Y() {
        super.setPrint2Y();
    }

    @Override
    protected void PrintQrCode(String value) {
        mPrinter.printQRCode2(value);
    }

    @Override
    protected void PrintBarCode(String value) {
        try {
            // The barcode is drawn here as a 360 by 70 CODE128 bitmap, so the printer receives
            // pixels rather than barcode data. An IOException skips printing.
            Bitmap bitmap = BarCode.createBarcode(value, 360, 70, "CODE128");
            mPrinter.printRasterBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
