package com.sylalin.util;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.sylalin.http.GCD;

/**
 * Keyboard-wedge barcode scanner: the key events of a scan are assembled (by
 * ScannerKeyEventHelper) into one code, which is handed to the listener on the main thread when
 * Enter arrives.
 */
public class Scanner implements ScannerKeyEventHelper.ScanListener {
    public interface OnScanValueListener {
        void onScanValue(String code);
    }

    private static final Scanner sInstance = new Scanner();

    private final ScannerKeyEventHelper mHelper = new ScannerKeyEventHelper(this);
    private OnScanValueListener mListener;

    public static Scanner getInstance() {
        return sInstance;
    }

    public void setmListener(OnScanValueListener listener) {
        mListener = listener;
    }

    /** Drops the partly read code. */
    public void resetData(long nowMillis) {
        mHelper.reset();
    }

    /** Events typed on the on-screen keyboard (IME) are not scanner input. */
    public boolean isSoftKeyboardEvent(KeyEvent event) {
        return (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0
                || event.getDeviceId() == KeyCharacterMap.VIRTUAL_KEYBOARD;
    }

    /** Takes every key event, down and up. */
    public void analysisKeyEventActionDown(KeyEvent event) {
        mHelper.analysisKeyEvent(event);
    }

    @Override
    public void onScanSuccess(String barcode) {
        String code = barcode.trim();
        if (code.isEmpty()) {
            return;
        }
        GCD.dispatch_async_in_main_thread(() -> {
            OnScanValueListener listener = mListener;
            if (listener != null) {
                listener.onScanValue(code);
            }
        });
    }

    @Override
    public void onScanChar(StringBuffer result, String ch) {
    }
}
