// Stand-in for escpos-coffee's QRCode: only the static member the app's printers call, built on
// zxing core (see BarCode).
package com.github.anastaciocintra.escpos.barcode;

import com.google.zxing.BarcodeFormat;

public class QRCode {

    /** QR code of value as an ESC/POS "GS v 0" raster image, or null if it cannot be encoded. */
    public static byte[] getMatrixBytes(String value, int width, int height) {
        return BarCode.rasterBytes(BarCode.encode(value, BarcodeFormat.QR_CODE, width, height));
    }
}
