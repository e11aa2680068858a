/*
 * Checks ExtFunc number parsing, AES with the LibUtil keys and NumberKeyboard input, run under
 * Robolectric so that ApplicationEx and the view classes work.
 */
package com.sylalin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.sylalin.sspostd.ApplicationEx;
import com.sylalin.sspostd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void parseGivesZeroForNullEmptyAndJunk() {
        // Null, empty and non-numeric text give 0 instead of throwing, while surrounding spaces
        // are accepted, so " 12 " gives 12.
        assertEquals(0, ExtFunc.parseInt(null));
        assertEquals(0, ExtFunc.parseInt(""));
        assertEquals(0, ExtFunc.parseInt("12a"));
        assertEquals(12, ExtFunc.parseInt(" 12 "));
        assertEquals(0.0, ExtFunc.parseDouble(null), 0);
        assertEquals(0.0, ExtFunc.parseDouble("x"), 0);
        assertEquals(10.0, ExtFunc.parseDouble("10.00"), 0);
        assertEquals(0L, ExtFunc.parseLong(""));
    }

    /** As the login stores the password and the daily re-login reads it back. */
    @Test
    public void savedPasswordDecryptsWithTheDeviceKeyAndEmptyDataIsRefused() throws Exception {
        LibUtil libUtil = ApplicationEx.getLibUtil();
        // Encrypting with P() changes the text. Decrypting with P() from a second getLibUtil()
        // call restores it, so the key is the same across calls.
        String stored = AES.encrypt(libUtil.P(), "123456");
        assertNotEquals("123456", stored);
        assertEquals("123456", AES.decrypt(ApplicationEx.getLibUtil().P(), stored));
        // the mail job's account (P2 is empty) ends in its own error
        assertThrows(GeneralSecurityException.class, () -> AES.decrypt(libUtil.P(), libUtil.P2()));
    }

    @Test
    public void numberKeyboardTypesIntoTheFieldAndConfirms() {
        // A context with the app theme lets the keyboard's layout inflate as it does in the app.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SSPOSTD);
        NumberKeyboard keyboard = new NumberKeyboard(context, null);
        EditText field = new EditText(context);
        int[] calls = new int[2];
        keyboard.attachEditText(field);
        keyboard.setListener(new NumberKeyboard.Listener() {
            @Override
            public void onTextChanged() {
                calls[0]++;
            }

            @Override
            public void onEnter() {
                calls[1]++;
            }
        });
        // Presses 1, 2, 3, backspace, 0: "123" loses its last digit to become "12", then becomes
        // "120". Those five presses each count one onTextChanged, and OK counts one onEnter.
        keyboard.findViewById(R.id.btn1).performClick();
        keyboard.findViewById(R.id.btn2).performClick();
        keyboard.findViewById(R.id.btn3).performClick();
        keyboard.findViewById(R.id.btnBS).performClick();
        keyboard.findViewById(R.id.btn0).performClick();
        keyboard.findViewById(R.id.btnOK).performClick();
        assertEquals("120", field.getText().toString());
        assertEquals(5, calls[0]);
        assertEquals(1, calls[1]);
    }
}
