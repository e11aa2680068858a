/*
 * Stores one element of a prepackage label template: its print position x and y, its font, whether
 * its value comes from an item field or fixed text, and an optional prefix and suffix.
 */
package com.sylalin.sspostd.dao;

import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.PrimaryKey;
import com.sylalin.sspostd.annotation.Table;

@Table("t_rm_prepackage_label_format")
public class PrepackageLabelFormat {
    @Column
    @PrimaryKey(autoincrement = true)
    public int id;
    @Column
    public int x;//x
    @Column
    public int y;//y
    @Column
    public int font; //字体
    @Column
    public String type; //取值来源
    @Column
    public String field;//商品字段
    @Column
    public String text;  //固定文本
    @Column
    public String name;  //别名
    @Column
    public String templateName = "";    //模板名称
    @Column
    public String prefix = "";
    @Column
    public String suffix = "";
    /**
     * New elements start disabled.
     */
    @Column
    public boolean enable = false;

}
