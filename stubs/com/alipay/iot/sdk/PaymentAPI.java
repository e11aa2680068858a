// Stand-in for the Alipay IoT device SDK (com.alipay.iot.sdk), written from the app's callers.
// Signing a face token needs the activated device environment, which is not here: the request is
// kept in SIGN_REQUESTS and no signature is given (null).
package com.alipay.iot.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentAPI {
    public static final List<String> SIGN_REQUESTS = Collections.synchronizedList(new ArrayList<>());

    public String signWithFaceToken(String faceToken) {
        SIGN_REQUESTS.add(faceToken);
        return null;
    }
}
