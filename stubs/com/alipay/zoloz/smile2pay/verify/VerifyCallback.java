// Stand-in for the Alipay face-pay device SDK (com.alipay.zoloz.smile2pay.verify), written from
// the app's callers: answer of Zoloz.verify.
package com.alipay.zoloz.smile2pay.verify;

public interface VerifyCallback {
    void onResponse(Smile2PayResponse response);
}
