/*
 * Drives ManageActivity and MainActivity and checks two kinds of effect: the data the Backend
 * class records (clients, operation logs, check-ins, version) and the local DbBase tables. Login
 * fills the three text fields and clicks the button. MainActivity is started only after the upload
 * binder is registered with the shadow application, so its service bind succeeds. The stored login
 * date decides what the main screen does at start. With a past date it re-logs in and downloads,
 * unless a newer backend version makes it offer an update instead.
 */
package com.sylalin.sspostd.setting;

import static com.sylalin.sspostd.BackendSupport.PASSWORD;
import static com.sylalin.sspostd.BackendSupport.TENANT;
import static com.sylalin.sspostd.BackendSupport.USER;
import static com.sylalin.sspostd.BackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.sylalin.sspostd.BackendSupport;
import com.sylalin.sspostd.MainActivity;
import com.sylalin.sspostd.ManageActivity;
import com.sylalin.sspostd.R;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.service.BillUploadService;
import com.sylalin.sspostd.service.BillUploadServiceBinder;
import com.sylalin.util.ExtFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

/** Login, registration, download, agreement links, version check and the daily re-login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendLoginJobsTest {

    /**
     * Fills tenant, user and the given password, then clicks login. The result arrives later, so
     * callers wait on the screen for it.
     */
    private static void login(ManageActivity activity, String password) {
        ((TextView) activity.findViewById(R.id.tenantCodeEditText)).setText(TENANT);
        ((TextView) activity.findViewById(R.id.userEditText)).setText(USER);
        ((TextView) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    /** Starts the app's main screen, with the upload service bound as Android would bind it. */
    private static void startMainActivity() {
        // Registers the shared BillUploadServiceBinder for the BillUploadService component, so the
        // bind made by MainActivity receives this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BillUploadService.class), BillUploadServiceBinder.shareInstance());
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void wrongPasswordIsRefusedThenLoginRegistersDownloadsAndOpensSettings() throws Exception {
        BackendSupport.pointAppAtBackend();
        // A pending operator log before login. Its upload after login shows up as growth of
        // Backend.operationLogs past the size saved here.
        DbBase.addOperatorLog("登录");
        int logs = Backend.operationLogs.size();
        ManageActivity activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.messageTextView);

        login(activity, "000000");
        idleUntil("refusal", () -> message.getText().toString().contains("密码错误"));
        Thread.sleep(700); // the login button drops taps within 600 ms

        login(activity, PASSWORD);
        idleUntil("settings screen", () -> activity.getTopFragment() instanceof SettingFragment);
        // The client registered under the device uuid is the one stored locally as client info, so
        // registration and the local record agree.
        assertEquals(Backend.clients.get(ExtFunc.uuid()).get("ClientCode").getAsString(), DbBase.getClientInfo().clientCode);
        // The download filled the item, payment and salesman tables.
        assertEquals(5, DbBase.getItemInfoCount());
        assertNotNull(DbBase.getPayment("ODD"));
        assertNotNull(DbBase.getSaleMan("S02"));
        idleUntil("operator log upload", () -> Backend.operationLogs.size() > logs);
    }

    @Test
    public void agreementLinkComesFromThePlatform() {
        String base = BackendSupport.pointAppAtBackend();
        ManageActivity activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
        activity.findViewById(R.id.businessAgreementTextView).performClick();
        Intent[] opened = {null};
        // The assignment inside the condition keeps the started Intent once one appears.
        idleUntil("browser", () -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The link is the base URL returned by pointAppAtBackend followed by the agreement path.
        assertEquals(base + "agreement/business.html", opened[0].getDataString());
    }

    @Test
    public void settingsTapsAreCountedAndTheDailyStartUploadsThem() throws Exception {
        BackendSupport.loginAndDownload();
        // Today's login date keeps the main screen off the daily re-login path that a past date
        // triggers.
        GCFunc.setLoginTime(ExtFunc.getDateStr(new Date(), "yyyy-MM-dd"));
        ManageActivity activity = Robolectric.buildActivity(ManageActivity.class).setup().get();
        // Event code 3 brings up SettingFragment, which the next line waits for.
        GlobalEvent.post(3, null);
        idleUntil("settings screen", () -> activity.getTopFragment() instanceof SettingFragment);
        View screen = activity.getTopFragment().getView();
        // Each of the seven rows is clicked once. A second click on display settings after the 600
        // ms window gives that row a count of 2.
        for (int row : new int[]{R.id.downloadButton, R.id.printerLayout, R.id.cashierReportLayout, R.id.transactionQueryLayout,
                R.id.sendLogLayout, R.id.sendDataLayout, R.id.displaySettingLayout}) {
            screen.findViewById(row).performClick();
        }
        Thread.sleep(700); // a row drops taps within 600 ms
        screen.findViewById(R.id.displaySettingLayout).performClick();

        int logs = Backend.operationLogs.size();
        startMainActivity();
        // Eight taps arrive as seven log rows, one per menu with a Qty, so repeated taps are
        // merged into a count.
        idleUntil("operator log upload", () -> Backend.operationLogs.size() == logs + 7);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject row : Backend.operationLogs.subList(logs, logs + 7)) {
            counts.put(row.get("MenuName").getAsString(), row.get("Qty").getAsInt());
        }
        // LinkedHashMap keeps upload order, so the whole result can be compared as one string.
        assertEquals("{下传数据=1, 打印机设置=1, 收银员报表=1, 交易查询=1, 发送日志=1, 发送数据=1, 显示设置=2}", counts.toString());
        idleUntil("log table cleared", () -> DbBase.getOperatorLogs().isEmpty());
    }

    @Test
    public void versionCheckLeadsToDailyReloginDownloadAndCheckIn() {
        BackendSupport.loginAndDownload();
        int checkIns = Backend.checkIns.size();
        // A past login date makes the main screen re-login. Emptying the item table lets the later
        // count of 5 prove the download ran again.
        GCFunc.setLoginTime("2000-01-01");
        DbBase.clearItemInfos();

        startMainActivity();
        idleUntil("daily re-login", () -> GCFunc.getLoginTime().equals(ExtFunc.getDateStr(new Date(), "yyyy-MM-dd")));
        idleUntil("check-in and download", () -> Backend.checkIns.size() > checkIns && DbBase.getItemInfoCount() == 5);
    }

    @Test
    public void newerVersionIsOfferedInsteadOfTheDailyRelogin() {
        BackendSupport.loginAndDownload();
        GCFunc.setLoginTime("2000-01-01");
        // Raising the backend version makes the version check offer an update. The finally block
        // restores the value because Backend.data is static and seen by later tests.
        Backend.data.getAsJsonObject("version").addProperty("Version", "9.9.9");
        try {
            startMainActivity();
            idleUntil("update dialog", () -> {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && String.valueOf(shadowOf(dialog).getTitle()).contains("9.9.9");
            });
            // The login date is unchanged, so the re-login did not run while the update was
            // offered.
            assertEquals("2000-01-01", GCFunc.getLoginTime());
        } finally {
            Backend.data.getAsJsonObject("version").addProperty("Version", "2.0.11");
        }
    }
}
