/*
 * Receives scan broadcasts and passes the decode_data_str extra, trimmed, to the listener; a
 * broadcast whose extra is missing or empty is ignored.
 */
package com.sylalin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class YiMinScanReceiver extends BroadcastReceiver {
    /**
     * May be null, in which case results are only logged.
     */
    Scanner.OnScanValueListener mListener;

    public YiMinScanReceiver(Scanner.OnScanValueListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String result = intent.getStringExtra("decode_data_str");
        if (!TextUtils.isEmpty(result)) {
            Log.debug("scan result: " + result);
            if (this.mListener != null) {
                this.mListener.onScanValue(result.trim());
            }
        }
    }
}
