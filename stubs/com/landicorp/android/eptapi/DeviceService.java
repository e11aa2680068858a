// Stand-in for the Landi terminal SDK's DeviceService (vendor SDK, not available here): login/logout
// of the device service, kept as a flag a run can read.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.RequestException;

public class DeviceService {
    public static boolean loggedIn;

    public static void login(Context context) throws RequestException {
        loggedIn = true;
    }

    public static void logout() {
        loggedIn = false;
    }
}
