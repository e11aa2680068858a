package com.sylalin.sspostd;

import static com.sylalin.sspostd.BackendSupport.idleUntil;

import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.database.DbBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The daily download at the time set on the settings screen, driven through the 1 s timer's check. */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest {

    @Test
    public void timerStartsTheDownloadAtTheSetTime() {
        BackendSupport.loginAndDownload();
        DbBase.clearItemInfos();
        GCFunc.setAutoDownloadTime(String.format("%d:%d", 7, 5)); // as SettingFragment writes it
        Calendar now = Calendar.getInstance();
        now.set(2030, Calendar.MARCH, 1, 7, 5, 30);
        MainActivity.checkAutoDownload(now.getTime());
        idleUntil("scheduled download", () -> DbBase.getItemInfoCount() == 5);
    }
}
