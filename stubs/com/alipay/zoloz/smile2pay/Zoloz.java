// Stand-in for the Alipay face-pay device SDK (com.alipay.zoloz.smile2pay), written from the app's
// callers. There is no face camera here: every call is kept in CALLS (name + what it was sent)
// and answered at once. getMetaInfo answers the device info it was given as JSON; verify answers
// code 1000 with a face token made from the zimId, which the app then sends to its Alipay pay
// server (pay by face token); nothing else is decided here.
package com.alipay.zoloz.smile2pay;

import android.content.Context;

import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;
import com.alipay.zoloz.smile2pay.verify.VerifyCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Zoloz {
    /** Every call: {method name, what was sent}. */
    public static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<>());

    private static Zoloz sInstance;

    public static synchronized Zoloz getInstance(Context context) {
        if (sInstance == null) sInstance = new Zoloz();
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public void getMetaInfo(Map map, MetaInfoCallback callback) {
        CALLS.add(new Object[]{"getMetaInfo", new HashMap<>(map)});
        callback.onMetaInfo(new JSONObject(map).toString(), new HashMap<>());
    }

    public void verify(String zimId, Map<String, Object> extParams, VerifyCallback callback) {
        CALLS.add(new Object[]{"verify", zimId, new HashMap<>(extParams)});
        callback.onResponse(new Smile2PayResponse(1000, "fp" + zimId, "", ""));
    }
}
