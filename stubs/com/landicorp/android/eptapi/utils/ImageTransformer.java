// Stand-in for the Landi terminal SDK's ImageTransformer (vendor SDK, not available here): packs a
// bitmap into 1 bit a dot (dark = 1, leftmost dot in the high bit), row by row.
package com.landicorp.android.eptapi.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class ImageTransformer {
    public static ByteArrayOutputStream convert1BitBmp(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int w = bitmap.getWidth();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            byte[] row = new byte[(w + 7) / 8];
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 384) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            out.write(row, 0, row.length);
        }
        return out;
    }
}
