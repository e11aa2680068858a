// Stand-in for the szsicod printer SDK's USB port (vendor jar, not available here).
package com.szsicod.print.io;

import android.content.Context;

public class USBAPI {
    public final Context context;

    public USBAPI(Context context) {
        this.context = context;
    }
}
