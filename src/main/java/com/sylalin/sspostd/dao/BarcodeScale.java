/*
 * Holds one barcode scale's settings as a row of t_rm_barcode_scale, with every stored field
 * marked as a column and the id generated by auto-increment.
 */
package com.sylalin.sspostd.dao;

import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.PrimaryKey;
import com.sylalin.sspostd.annotation.Table;

/**
 * 条码秤设置. id -1 means not stored yet.
 */
@Table("t_rm_barcode_scale")
public class BarcodeScale {
    @Column
    @PrimaryKey(autoincrement = true)
    public int id = -1;

    @Column public int type;

    @Column public String ip = "";

    @Column public int port;

    @Column public String description = "";

    @Column public boolean displayFullName;

    @Column public boolean isChecked;

    @Column public int dataFormat;

    /**
     * A newly created setting starts with one barcode, while the other numbers start at 0.
     */
    @Column public int barcodeNum = 1;

    public BarcodeScale() {
    }
}
