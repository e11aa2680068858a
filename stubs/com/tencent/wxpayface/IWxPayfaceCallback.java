// Stand-in for the WeChat face-pay device SDK (com.tencent.wxpayface), written from the app's
// callers: the callback that receives the SDK's answer map (return_code, return_msg, ...).
package com.tencent.wxpayface;

import java.util.Map;

public abstract class IWxPayfaceCallback {
    public abstract void response(Map info) throws android.os.RemoteException;
}
