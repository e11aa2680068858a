// Stand-in for the Alipay IoT device SDK (com.alipay.iot.sdk), written from the app's callers:
// result of APIManager.initialize.
package com.alipay.iot.sdk;

public interface InitFinishCallback {
    void onInitFinished(boolean success);
}
