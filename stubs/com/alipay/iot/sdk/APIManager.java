// Stand-in for the Alipay IoT device SDK (com.alipay.iot.sdk), written from the app's callers.
// This machine is a device without the IoT SDK environment: isIoTSDKEnvReady and getIsActivated
// are false and initialize reports failure. Calls are kept in CALLS.
package com.alipay.iot.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class APIManager {
    /** Every call: "initialize:<pid>", "deinitialize". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private static final APIManager sInstance = new APIManager();
    private final PaymentAPI paymentAPI = new PaymentAPI();

    public static APIManager getInstance() {
        return sInstance;
    }

    public boolean isIoTSDKEnvReady(Context context) {
        return false;
    }

    public boolean getIsActivated() {
        return false;
    }

    public void initialize(Context context, String pid, InitFinishCallback callback) {
        CALLS.add("initialize:" + pid);
        callback.onInitFinished(false);
    }

    public void deinitialize() {
        CALLS.add("deinitialize");
    }

    public PaymentAPI getPaymentAPI() {
        return paymentAPI;
    }
}
