package com.sylalin.sspostd.printer;

import android.content.Context;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 虚拟打印机,把打印数据写到,调试窗口
 * 
 */
public class VirtualPrinter extends PrintFun {
	// === 私有属性

	/**
	 * m文本视图
	 */
	TextView mTextView;

	// === 公共属性

	/**
	 * 设置文本框
	 * 
	 * @param tv 文本框
	 */
	public void setTextView(TextView tv) {
		mTextView = tv;
	}

	// === 重载函数

	/**
	 * 构造函数
	 * 
	 * @param tv
	 *            文本框
	 */
	public VirtualPrinter(Context activity, TextView tv) {
		super(activity);
		mTextView = tv;
	}

	/**
	 * 发送数据
	 * 
	 * @param bs
	 *            数据
	 */
	@Override
	protected void SendData(byte[] bs) {
		// Shows print output in a TextView for debugging; cut, barcode, QR code and scaling do
		// nothing.
		if (mTextView != null) {
			// Show the byte values themselves rather than the array's type and hash code.
			mTextView.append(Arrays.toString(bs) + "\n");
		}
	}

	/**
	 * 发送普通文本
	 * 
	 * @param value
	 *            内容
	 * @return 是否成功
	 */
	@Override
	public boolean SendLineText(String value) {
		if (mTextView != null) {
			// TextView may only be changed on the main thread, so callers must be on it.
			mTextView.append(value + "\n");
		}
		return true;
	}

	@Override
	protected void PrintBarCode(String bar) {

	}

	@Override
	protected void PrintQrCode(String value) {

	}

	/**
	 * 放大 2
	 * 
	 */
	@Override
	public synchronized void enableDoubleScale(boolean x, boolean y) {
	}

	/**
	 * 放大 1
	 * 
	 */
	@Override
	public synchronized void disableDoubleScale() {
	}

	/**
	 * 切刀命令
	 * 
	 * @return 是否成功
	 */
	@Override
	public boolean PrintCut() {
		return true;
	}

	@Override
	protected boolean Open() throws Exception {
		return false;
	}

}
