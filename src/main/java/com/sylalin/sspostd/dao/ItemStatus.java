/*
 * Item status codes as int constants, taking the values 0 through 3.
 */
package com.sylalin.sspostd.dao;

public interface ItemStatus {
	/**
	 * 正常
	 */
	int NORMAL = 0x00;
	/**
	 * 停购
	 */
	int STOPPURCHASE = 0x01;
	/**
	 * 停销
	 */
	int STOPSALE = 0x02;
	/**
	 * 淘汰
	 */
	int ELIMINATED = 0x03;
}
