// Stand-in for the szsicod printer SDK's PrinterAPI (vendor jar, not available here): a plain device
// that keeps what it was sent in OUTPUT, one entry a call.
package com.szsicod.print.escpos;

import android.graphics.Bitmap;

import com.szsicod.print.io.USBAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PrinterAPI {
    public static final List<String> OUTPUT = new ArrayList<>();
    private USBAPI port;

    /** 0 when connected. */
    public int connect(USBAPI port) {
        this.port = port;
        return 0;
    }

    public int disconnect() {
        port = null;
        return 0;
    }

    public int printString(String text, String charset, boolean feed) throws UnsupportedEncodingException {
        OUTPUT.add("text:" + new String(text.getBytes(charset), charset));
        return 0;
    }

    public int cutPaper(int mode, int distance) {
        OUTPUT.add("cut");
        return 0;
    }

    public int printQRCode2(String text) {
        OUTPUT.add("qr:" + text);
        return 0;
    }

    public int printRasterBitmap(Bitmap bitmap) throws IOException {
        OUTPUT.add("image:" + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight()));
        return 0;
    }
}
