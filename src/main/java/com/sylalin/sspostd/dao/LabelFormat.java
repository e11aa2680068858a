/*
 * Plain record for table t_rm_label_format, one row per entry holding a field key, a name, integer
 * x/y coordinates and x/y scales, a type and text, and two flags that start false; no JSON names
 * are given, so Gson would match by field names.
 */
package com.sylalin.sspostd.dao;

import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.PrimaryKey;
import com.sylalin.sspostd.annotation.Table;

@Table("t_rm_label_format")
public class LabelFormat {
	/**
	 * Marked as an autoincrementing primary key, and it stays 0 on a new instance until assigned.
	 */
	@Column
	@PrimaryKey(autoincrement = true)
	public int id;
	@Column
	public String field;
	@Column
	public String name;
	@Column
	public int x;
	@Column
	public int y;
	@Column
	public String type;
	@Column
	public String text;
	@Column
	public int xScale;
	@Column
	public int yScale;
	@Column
	public boolean hasPrefix = false;
	@Column
	public boolean isPrint = false;

	public LabelFormat() {
	}

	@Override
	public String toString() {
		return "LabelFormat{" +
				"id=" + id +
				", field='" + field + '\'' +
				", name='" + name + '\'' +
				", x=" + x +
				", y=" + y +
				", type='" + type + '\'' +
				", text='" + text + '\'' +
				", xScale=" + xScale +
				", yScale=" + yScale +
				", hasPrefix=" + hasPrefix +
				", isPrint=" + isPrint +
				'}';
	}
}
