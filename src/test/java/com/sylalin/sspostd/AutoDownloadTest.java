/*
 * Checks the daily automatic download by calling MainActivity.checkAutoDownload with a fixed time
 * that matches the stored download time, first with the settings switch off and then on. The item
 * table is emptied after the first login download, so its row count shows whether a later download
 * ran: it must stay 0 while the switch is off and reach 5 once it is on.
 */
package com.sylalin.sspostd;

import static com.sylalin.sspostd.BackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** The daily download at the time set on the settings screen, driven through the 1 s timer's check. */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest {

    /** Opens the settings screen and returns its 自动下传数据 switch. */
    private static CompoundButton autoDownloadSwitch() {
        ActivityController<ManageActivity> manage = Robolectric.buildActivity(ManageActivity.class).setup();
        // Event code 3 switches ManageActivity to SettingFragment; the wait below covers that
        // switch landing on the main looper.
        GlobalEvent.post(3, null);
        idleUntil("settings screen", () -> manage.get().getTopFragment() instanceof SettingFragment);
        return manage.get().getTopFragment().getView().findViewById(R.id.autoDownloadSwitch);
    }

    @Test
    public void timerStartsTheDownloadAtTheSetTimeOnlyWhileTheSwitchIsOn() throws Exception {
        BackendSupport.loginAndDownload();
        DbBase.clearItemInfos();
        GCFunc.setAutoDownloadTime(String.format("%d:%d", 7, 5)); // as SettingFragment writes it
        Calendar now = Calendar.getInstance();
        // Same hour and minute as the stored time 7:5.
        now.set(2030, Calendar.MARCH, 1, 7, 5, 30);

        assertFalse(autoDownloadSwitch().isChecked());
        MainActivity.checkAutoDownload(now.getTime());
        // The sleep and idle give a download that was wrongly started time to write rows before
        // the count is checked.
        Thread.sleep(1500);
        idleUntil("idle", () -> true);
        assertEquals(0, DbBase.getItemInfoCount());

        autoDownloadSwitch().performClick();
        assertTrue(autoDownloadSwitch().isChecked()); // a reopened screen shows the stored value
        MainActivity.checkAutoDownload(now.getTime());
        idleUntil("scheduled download", () -> DbBase.getItemInfoCount() == 5);
    }
}
