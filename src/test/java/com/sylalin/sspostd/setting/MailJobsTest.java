/*
 * Opens settings in ManageActivity and clicks the send-log and send-data rows in turn, waiting
 * each time for a final alert and checking its message. ShadowAlertDialog is reset before each
 * click, so the alert that is found belongs to that click.
 */
package com.sylalin.sspostd.setting;

import static com.sylalin.sspostd.BackendSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.sylalin.sspostd.BackendSupport;
import com.sylalin.sspostd.ManageActivity;
import com.sylalin.sspostd.R;
import com.sylalin.sspostd.common.GlobalEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Send log / send data by mail: the account is hidden (LibUtil.P2() is empty), so each job ends in its own error alert. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    private static String alertAfterClick(ManageActivity activity, int button) {
        ShadowAlertDialog.reset();
        activity.findViewById(button).performClick();
        AlertDialog[] alert = {null};
        // ProgressDialog is a subclass of AlertDialog, so it is excluded here. The wait skips the
        // in-progress dialog and ends on the error alert.
        idleUntil("error alert", () -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && !(alert[0] instanceof ProgressDialog));
        return shadowOf(alert[0]).getMessage().toString();
    }

    @Test
    public void sendLogAndSendDataEndWithTheirOwnError() {
        BackendSupport.loginAndDownload();
        ManageActivity activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
        GlobalEvent.post(3, null);
        idleUntil("settings screen", () -> activity.getTopFragment() instanceof SettingFragment);

        for (int button : new int[]{R.id.sendLogLayout, R.id.sendDataLayout}) {
            String message = alertAfterClick(activity, button);
            // The message doubles as the assertion text, so a failure shows what the alert
            // actually said.
            assertTrue(message, message.startsWith("发送失败:") && message.contains("GeneralSecurityException"));
        }
    }
}
