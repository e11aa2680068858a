/*
 * Keeps two flags for each print section, w in bit 0 and h in bit 1 of an integer system parameter
 * named by the section key.
 */
package com.sylalin.sspostd.dao;

import com.sylalin.sspostd.database.DbBase;
import com.sylalin.util.ExtFunc;

public class PrintItemFormat {

    public static final String kTitle = "PrintFormatTitle";
    public static final String kHeader = "PrintFormatHeader";
    public static final String kSaleFlow = "PrintFormatSaleFlow";
    public static final String kPayFlow = "PrintFormatPayFlow";
    public static final String kTail = "PrintFormatTail";

    public static class Format {
        public boolean w;
        public boolean h;
    }

    /**
     * A missing parameter defaults to "0", giving both flags false; a stored 3 sets both.
     */
    public static Format GET(final String name) {
        Format format = new Format();
        final int v = ExtFunc.parseInt(DbBase.getSysParam(name, "0"));

        format.w = ((v & 0x01) == 0x01);
        format.h = ((v & 0x02) == 0x02);

        return format;
    }

    public static void SETW(final String name, boolean b) {
        final int v = ExtFunc.parseInt(DbBase.getSysParam(name, "0"));

        // Setting ORs in bit 0; clearing keeps only bit 1, so a stored 3 becomes 2.
        DbBase.setSysParam(name, String.valueOf(b ? v | 0x01 : v & 0x02));
    }

    public static void SETH(final String name, boolean b) {
        final int v = ExtFunc.parseInt(DbBase.getSysParam(name, "0"));

        // Works the same way for bit 1: clearing keeps only bit 0, so a stored 3 becomes 1.
        DbBase.setSysParam(name, String.valueOf(b ? v | 0x02 : v & 0x01));
    }

}
