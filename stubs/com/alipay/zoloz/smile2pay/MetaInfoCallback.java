// Stand-in for the Alipay face-pay device SDK (com.alipay.zoloz.smile2pay), written from the app's
// callers: answer of Zoloz.getMetaInfo.
package com.alipay.zoloz.smile2pay;

import java.util.Map;

public interface MetaInfoCallback {
    void onMetaInfo(String metaInfo, Map<String, Object> extInfo);
}
