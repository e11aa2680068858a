// Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure), written from ApplicationEx's
// calls. Nothing is sent anywhere; each call is kept in CALLS.
package com.umeng.commonsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMConfigure {
    /** Every call: "preInit:<appkey>:<channel>", "init:<appkey>:<channel>:<deviceType>". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void preInit(Context context, String appkey, String channel) {
        CALLS.add("preInit:" + appkey + ":" + channel);
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        CALLS.add("init:" + appkey + ":" + channel + ":" + deviceType);
    }
}
