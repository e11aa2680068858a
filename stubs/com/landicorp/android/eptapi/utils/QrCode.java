// Stand-in for the Landi terminal SDK's QrCode (vendor SDK, not available here): the text and error
// correction level of a QR code to print.
package com.landicorp.android.eptapi.utils;

public class QrCode {
    public final String content;
    public final int ecLevel;

    public QrCode(String content, int ecLevel) {
        this.content = content;
        this.ecLevel = ecLevel;
    }
}
