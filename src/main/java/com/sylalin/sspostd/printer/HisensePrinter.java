/*
 * Drives a printer exposed by the HS650 AIDL service. Open fetches the remote Printer from the
 * service, configures it and initializes it. Text, QR codes, barcode images and cuts are then
 * forwarded straight to that object. SendData has no body, so byte commands that PrintBase routes
 * through SendCommand produce no output here. That includes initCom sent by InitPrinter. Only the
 * overridden methods print.
 */
package com.sylalin.sspostd.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.github.anastaciocintra.escpos.barcode.BarCode;
import com.hisense.hs650service.aidl.HS650Api;
import com.hisense.hs650service.aidl.Printer;

public class HisensePrinter extends PrintFun {
    private HS650Api hs650Api;
    /**
     * Set by Open; SendLineText returns false while it is null.
     */
    private Printer printer;

    public HisensePrinter(Context context, HS650Api hs650) {
        super(context);
        this.mContext = context;
        this.hs650Api = hs650;
    }

    @Override
    protected void SendData(byte[] bytes) {

    }

    @Override
    public boolean Open() {
       if (hs650Api == null) {
           return false;
       }

        try {
            printer = hs650Api.getPrinter();
            if (printer == null) {
                return false;
            }
            // Configuration comes before initPrinter. A RemoteException from any of these calls is
            // logged and makes Open return false.
            printer.printerConfig(115200,0,false);
            printer.initPrinter(1);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }

        return printer != null;
    }

    @Override
    public void Close() {
        super.Close();
        try {
            // Any exception here is only logged, including a NullPointerException when Open never
            // set printer.
            printer.closePrinter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void PrintQrCode(String codeContent) {
        try {
            printer.printQR(codeContent, 1);
        } catch (RemoteException e) {
            // Remote failures are rethrown unchecked here, whereas SendLineText only logs them.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void PrintBarCode(String codeContent) {
        try {
            // The barcode is rendered locally as a 360 by 70 CODE128 bitmap and sent as an image.
            Bitmap bitmap = BarCode.createBarcode(codeContent, 360, 70, "CODE128");
            printer.printImage(bitmap, 1);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean SendLineText(String lineText) {
        if (printer != null) {
            try {
                // A newline is appended to each line. A remote failure is only logged, and the
                // method still returns true.
                printer.printTextStr(lineText+"\n",0, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean PrintCut() {
        try {
            printer.cutPaper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always true, even when the cut fails.
        return true;
    }
}
