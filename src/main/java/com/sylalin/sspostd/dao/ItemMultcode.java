/*
 * Row of table t_bd_item_multcode pairing a code string with an item id, filled from the JSON keys
 * Id, ItemId and Code.
 */
package com.sylalin.sspostd.dao;

import com.google.gson.annotations.SerializedName;
import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.Table;

@Table("t_bd_item_multcode")
public class ItemMultcode {
	@SerializedName("Id")
	@Column    public int ID;
	@SerializedName("ItemId")
	@Column    public int itemId;
	@SerializedName("Code")
	@Column    public String code;
}
