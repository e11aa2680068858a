// Stand-in for escpos-coffee's BarCode: only the static members the app's printers call. They are
// built on zxing core: raster bytes for ESC/POS printers and a Bitmap for printers that take images.
package com.github.anastaciocintra.escpos.barcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class BarCode {

    /** CODE128 barcode of value as an ESC/POS "GS v 0" raster image, or null if it cannot be encoded. */
    public static byte[] getMatrixBytes(String value, int width, int height) {
        return rasterBytes(encode(value, BarcodeFormat.CODE_128, width, height));
    }

    /** Barcode of value drawn black on white; format is a name such as "CODE128" or "EAN13". Null if it cannot be encoded. */
    public static Bitmap createBarcode(String value, int width, int height, String format) {
        BitMatrix m = encode(value, BarcodeFormat.valueOf(format.replaceFirst("^([A-Z]+)(\\d+)$", "$1_$2")), width, height);
        if (m == null) {
            return null;
        }
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    static BitMatrix encode(String value, BarcodeFormat format, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            return new MultiFormatWriter().encode(value, format, width, height, hints);
        } catch (Exception e) {
            return null;
        }
    }

    /** GS v 0 m xL xH yL yH d1...dk: one bit a dot, 1 = black, leftmost dot in the high bit. */
    static byte[] rasterBytes(BitMatrix m) {
        if (m == null) {
            return null;
        }
        int rowBytes = (m.getWidth() + 7) / 8;
        int rows = m.getHeight();
        byte[] bs = new byte[8 + rowBytes * rows];
        bs[0] = 0x1D;
        bs[1] = 0x76;
        bs[2] = 0x30;
        bs[3] = 0;
        bs[4] = (byte) (rowBytes & 0xFF);
        bs[5] = (byte) (rowBytes >> 8);
        bs[6] = (byte) (rows & 0xFF);
        bs[7] = (byte) (rows >> 8);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    bs[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bs;
    }
}
