/*
 * Replaces KeyEvent's native key-name lookup with a reflection-based shadow. The test then types
 * key events into MainActivity and collects the codes posted as CAPTURE_SCAN_RESULT on
 * GlobalEvent. One key sequence checks three rules: a screen change discards digits read so far,
 * keys flagged as soft keyboard are ignored, and ENTER ends the code.
 */
package com.sylalin.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.sylalin.sspostd.MainActivity;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.service.BillUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/** A keyboard-wedge scan typed into MainActivity reaches its listener as one code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerTest.KeyNames.class)
public class ScannerTest {
    /** Robolectric has no native key-name table (keyCodeToString(66) gives "66"); this gives the platform's "ENTER". */
    @Implements(KeyEvent.class)
    public static class KeyNames extends ShadowKeyEvent {
        @Implementation
        protected static String nativeKeyCodeToString(int keyCode) {
            // Scans KeyEvent's public fields for an int KEYCODE_ constant with the given value and
            // returns its name without the 8-character prefix. For 66 it finds KEYCODE_ENTER and
            // returns "ENTER". When nothing matches it returns null.
            for (Field f : KeyEvent.class.getFields()) {
                try {
                    if (f.getName().startsWith("KEYCODE_") && f.getType() == int.class && f.getInt(null) == keyCode) {
                        return f.getName().substring(8);
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
            return null;
        }
    }

    private static void key(MainActivity activity, int keyCode, int flags) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Each key is sent as a down event then an up event with a keyboard source, device id
            // 7 and the caller's flags.
            activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, 7, 0, flags, InputDevice.SOURCE_KEYBOARD));
        }
    }

    @Test
    public void scanOfKeyEventsReachesMainActivityAsOneCode() {
        // the host's part: bind the upload service MainActivity asks for
        Application app = RuntimeEnvironment.getApplication();
        // BillUploadService's own binder is registered, so the service bind made by MainActivity
        // succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BillUploadService.class),
                new BillUploadService().onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> codes = new ArrayList<>();
        Disposable d = GlobalEvent.addObserve(e -> {
            if (e.code == GlobalEvent.Code.CAPTURE_SCAN_RESULT) {
                codes.add((String) e.data);
            }
        });
        // Two 9s that must never be reported, because OPEN_MAIN_VIEW is posted before any ENTER.
        key(activity, KeyEvent.KEYCODE_9, 0);
        key(activity, KeyEvent.KEYCODE_9, 0);
        // a change of screen drops the partly read code
        GlobalEvent.post(GlobalEvent.Code.OPEN_MAIN_VIEW, null);
        // Running the main looper handles the screen-change event before the next keys arrive.
        shadowOf(Looper.getMainLooper()).idle();
        for (char c : "6901234".toCharArray()) {
            // Maps each digit to its key code; '6' gives KEYCODE_0 + 6, which is KEYCODE_6.
            key(activity, KeyEvent.KEYCODE_0 + (c - '0'), 0);
            // keys of the on-screen keyboard are not scanner input
            key(activity, KeyEvent.KEYCODE_5, KeyEvent.FLAG_SOFT_KEYBOARD);
        }
        key(activity, KeyEvent.KEYCODE_ENTER, 0);
        // ENTER ends the scan. Idling the looper delivers the posted result before the observer is
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        GlobalEvent.removeObserve(d);
        // Exactly one code, 6901234: without the leading 99 and without any of the soft-keyboard
        // 5s.
        assertEquals(List.of("6901234"), codes);
    }
}
