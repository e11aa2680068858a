// Stand-in for the Hisense HS650 printer (vendor service, not available here): a plain device that
// keeps what it was sent in OUTPUT, one entry a call.
package com.hisense.hs650service.aidl;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    public static final List<String> OUTPUT = new ArrayList<>();

    public int printerConfig(int baud, int flow, boolean check) throws RemoteException {
        return 0;
    }

    public int initPrinter(int mode) throws RemoteException {
        return 0;
    }

    public int printTextStr(String text, int size, int align) throws RemoteException {
        OUTPUT.add("text:" + text);
        return 0;
    }

    public int printImage(Bitmap bitmap, int align) throws RemoteException {
        OUTPUT.add("image:" + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight()));
        return 0;
    }

    public int printQR(String text, int align) throws RemoteException {
        OUTPUT.add("qr:" + text);
        return 0;
    }

    public void closePrinter() throws RemoteException {
    }

    public void cutPaper() throws RemoteException {
        OUTPUT.add("cut");
    }
}
