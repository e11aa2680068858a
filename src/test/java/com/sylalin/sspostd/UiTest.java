/*
 * Drives MainActivity and ManageActivity under Robolectric and checks which fragment or dialog
 * each tap, scan or GlobalEvent code brings up. Each activity built is kept in controllers and
 * taken down after the test. startMain binds the upload services first and idles the main looper;
 * click waits past the tap throttle and then idles. Some tests fake a logged-in device by storing
 * an empty ClientInfo and a UserLoginInfo. Others log in and download against the local backend
 * through BackendSupport.
 */
package com.sylalin.sspostd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalin.sspostd.common.BillNoUtil;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.sspostd.database.DbSale;
import com.sylalin.sspostd.pay.ClientCQCrdPayFragment;
import com.sylalin.sspostd.pay.MobilePayFragment;
import com.sylalin.sspostd.pay.MobilePayVerifyFragment;
import com.sylalin.sspostd.pay.PaymentFragment;
import com.sylalin.sspostd.promotion.PubPlanTest;
import com.sylalin.sspostd.sale.InputItemCodeDialogFragment;
import com.sylalin.sspostd.sale.SaleFragment;
import com.sylalin.sspostd.sale.SalesmanDialogFragment;
import com.sylalin.sspostd.sale.ShoppingBagDialogFragment;
import com.sylalin.sspostd.sale.VipDialogFragment;
import com.sylalin.sspostd.setting.CashierReportFragment;
import com.sylalin.sspostd.setting.PrinterSettingFragment;
import com.sylalin.sspostd.setting.TransactionQueryFragment;
import com.sylalin.sspostd.setting.LoginFragment;
import com.sylalin.sspostd.setting.SettingFragment;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Installs the startActivityIfNeeded shadow for every test, so intents the app starts that way
 * show up in getNextStartedActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiTest.ShadowStartIfNeeded.class)
public class UiTest {

    /** Robolectric drops startActivityIfNeeded; this hands it to startActivityForResult so the intent is recorded. */
    @Implements(Activity.class)
    public static class ShadowStartIfNeeded extends ShadowActivity {
        /**
         * RealObject gives the shadowed Activity, so the call reaches its real
         * startActivityForResult.
         */
        @RealObject
        private Activity real;

        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
            // Returning true reports the start as handled.
            real.startActivityForResult(intent, requestCode, options);
            return true;
        }
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Takes every activity built during the test through pause, stop and destroy, in the order
     * they were created.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private MainActivity startMain() {
        // Registered before setup, so the service bindings MainActivity makes while it is created
        // get the binders.
        Start.bindServices();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The idle after the tap runs whatever the tap posted to the main looper before the caller
     * checks the screen.
     */
    private static void click(View v) throws InterruptedException {
        Thread.sleep(650); // the views throttle taps to one per 600 ms
        v.performClick();
        idle();
    }

    /**
     * Stores an empty ClientInfo and a UserLoginInfo with only a tenant name; the tests that use
     * this reach the sale screen without the backend.
     */
    private static void logIn() {
        DbBase.setClientInfo(new ClientInfo());
        UserLoginInfo login = new UserLoginInfo();
        login.tenantName = "测试门店";
        DbBase.setUserLoginInfo(login);
    }

    @Test
    public void startShowsMainScreenAndTapOpensSaleOnlyWhenLoggedIn() throws Exception {
        MainActivity activity = startMain();
        Fragment top = activity.getTopFragment();
        assertTrue(top instanceof MainFragment);
        View root = top.getView();
        assertEquals("v" + BuildConfig.VERSION_NAME, ((TextView) root.findViewById(R.id.textViewVersion)).getText().toString());
        assertTrue(root.findViewById(R.id.adBanner).isShown());
        assertTrue(root.findViewById(R.id.settingImageButton).isShown());

        // Not logged in yet, so a tap on the main screen must bring up an alert with the expected
        // title and leave MainFragment on top.
        click(root);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals("设备未登录", shadowOf(alert).getTitle().toString());
        alert.dismiss();
        assertTrue(activity.getTopFragment() instanceof MainFragment);

        // After a real login and download, the same tap opens SaleFragment.
        BackendSupport.loginAndDownload();
        click(root);
        assertTrue(activity.getTopFragment() instanceof SaleFragment);
        assertTrue(activity.getTopFragment().isVisible());

        GlobalEvent.post(1, null); // a new main screen shows the downloaded ad and logo, no fallback art
        idle();
        root = activity.getTopFragment().getView();
        // The first banner page's first child is its ImageView. The wait lets the image load
        // finish on the main looper before the Glide log is scanned for failures.
        ImageView ad = (ImageView) ((ViewGroup) ((Banner<?, ?>) root.findViewById(R.id.adBanner)).getViewPager2().getChildAt(0)).getChildAt(0);
        BackendSupport.idleUntil("ad image", () -> ad.getDrawable() != null);
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Glide")) {
            assertFalse(log.msg, log.msg.startsWith("Load failed"));
        }
        assertTrue(((ImageView) root.findViewById(R.id.shopLogoImageView)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void settingsButtonAndScannedLoginCodeOpenManageWithTheBarcode() throws Exception {
        MainActivity activity = startMain();
        // A tap on the settings button and a scanned code both start ManageActivity; only the scan
        // puts text in its barcode extra.
        click(activity.getTopFragment().getView().findViewById(R.id.settingImageButton));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", intent.getStringExtra("barcode"));

        activity.onScanValue("sspostd:81000000:1001");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("sspostd:81000000:1001", intent.getStringExtra("barcode"));

        // Built from that intent, ManageActivity shows LoginFragment with the tenant and user
        // fields filled from the second and third colon-separated parts of the barcode.
        ActivityController<ManageActivity> manage = Robolectric.buildActivity(ManageActivity.class, intent).setup();
        controllers.add(manage);
        idle();
        Fragment login = manage.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(login instanceof LoginFragment);
        assertEquals("81000000", ((TextView) login.getView().findViewById(R.id.tenantCodeEditText)).getText().toString());
        assertEquals("1001", ((TextView) login.getView().findViewById(R.id.userEditText)).getText().toString());
    }

    @Test
    public void idleTimeoutDialogContinuesOrCancelsTheSale() throws Exception {
        logIn();
        MainActivity activity = startMain();
        List<Integer> codes = new ArrayList<>();
        io.reactivex.disposables.Disposable d = GlobalEvent.addObserve(e -> codes.add(e.code));
        try {
            // Code 4 with an empty string opens SaleFragment. Code 65535 then raises the timeout
            // dialog, which timeoutDialog finds among the activity's fragments.
            GlobalEvent.post(4, "");
            idle();
            assertTrue(activity.getTopFragment() instanceof SaleFragment);

            GlobalEvent.post(65535, 0L);
            idle();
            DialogFragment dialog = timeoutDialog(activity);
            Button cont = dialog.getView().findViewById(R.id.theConfirmButton);
            // The text is compared only up to the first parenthesis, which drops whatever the
            // dialog adds in parentheses.
            assertEquals("继续结账", cont.getText().toString().replaceAll("\\(.*", ""));
            cont.performClick();
            idle();
            // Continue must post code 65534 and keep the sale screen; cancel on a second timeout
            // dialog returns to MainFragment.
            assertTrue(codes.contains(65534));
            assertTrue(activity.getTopFragment() instanceof SaleFragment);

            GlobalEvent.post(65535, 0L);
            idle();
            ((Button) timeoutDialog(activity).getView().findViewById(R.id.theCancelButton)).performClick();
            idle();
            assertTrue(activity.getTopFragment() instanceof MainFragment);
        } finally {
            // Removed even when an assertion fails, so this observer does not go on collecting
            // codes in later tests.
            GlobalEvent.removeObserve(d);
        }
    }

    @Test
    public void eventCodesOpenEachScreenAndSaleButtonsOpenTheirDialogs() throws Exception {
        logIn();
        MainActivity activity = startMain();
        // Each step is an event code, its payload and the fragment class expected on top
        // afterwards. The steps run in order, so a step may rely on the screen the one before left
        // behind.
        Object[][] steps = {
                {4, "", SaleFragment.class}, {5, null, PaymentFragment.class}, {6, "SBC", MobilePayFragment.class},
                {0, null, PaymentFragment.class}, {10, 0, MobilePayVerifyFragment.class},
                {10, 1, MobilePayVerifyFragment.class}, {11, null, ClientCQCrdPayFragment.class},
                {61444, null, SaleFragment.class}, {1, null, MainFragment.class}};
        for (Object[] step : steps) {
            GlobalEvent.post((Integer) step[0], step[1], "");
            idle();
            assertEquals("code " + step[0], step[2], activity.getTopFragment().getClass());
            assertTrue(activity.getTopFragment().isVisible());
        }

        GlobalEvent.post(4, "");
        idle();
        Fragment sale = activity.getTopFragment();
        // Each sale button's dialog is looked up in the sale fragment's child manager under its
        // class's simple name, then dismissed before the next tap.
        Object[][] buttons = {{R.id.vipButton, VipDialogFragment.class}, {R.id.saleManButton, SalesmanDialogFragment.class},
                {R.id.inputBarcodeButton, InputItemCodeDialogFragment.class}, {R.id.selectItemButton, ShoppingBagDialogFragment.class}};
        for (Object[] b : buttons) {
            click(sale.getView().findViewById((Integer) b[0]));
            Fragment dialog = sale.getChildFragmentManager().findFragmentByTag(((Class<?>) b[1]).getSimpleName());
            assertNotNull(b[1].toString(), dialog);
            assertTrue(((DialogFragment) dialog).getDialog().isShowing());
            ((DialogFragment) dialog).dismiss();
            idle();
        }

        ActivityController<ManageActivity> manage = Robolectric.buildActivity(ManageActivity.class).setup();
        controllers.add(manage);
        // Steps with code 0 have no expected class and are not checked; they are posted between
        // the manage screens.
        Object[][] manageSteps = {{7, PrinterSettingFragment.class}, {0, null}, {8, CashierReportFragment.class},
                {0, null}, {9, TransactionQueryFragment.class}};
        for (Object[] step : manageSteps) {
            GlobalEvent.post((Integer) step[0], null);
            idle();
            if (step[1] != null) {
                assertEquals(step[1], manage.get().getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            }
        }
    }

    @Test
    public void minusTapBesideAPromotionGiftLeavesTheSaleScreenWithItsLinesAndTotals() throws Exception {
        backend.Backend.start(0);
        // Set before login, so the item data downloaded afterwards carries AllowGive.
        backend.Backend.data.getAsJsonArray("items").get(1).getAsJsonObject().addProperty("AllowGive", true); // the gift
        BackendSupport.loginAndDownload();
        GCFunc.setLoginTime(com.sylalin.util.ExtFunc.getDateStr(new java.util.Date(), "yyyy-MM-dd")); // no daily re-login
        GCFunc.setProductType(10); // the edition that applies the per-item plans
        PubPlanTest.store(PubPlanTest.plan("PP1", "PP", "I", 1), List.of(PubPlanTest.detail("PP1", 1, "I", "6901234567892", 2, 0)),
                List.of(PubPlanTest.sendExt("PP1", 1, "S", "6901234567908"))); // buy 2, get a gift

        MainActivity activity = startMain();
        GlobalEvent.post(4, "");
        idle();
        Fragment sale = activity.getTopFragment();
        RecyclerView lines = sale.getView().findViewById(R.id.saleFlowRecyclerView);
        // Each scan posts code 61440 with the barcode and waits until the bill quantity reaches
        // the scan count, so both items are on the bill before the plan's threshold is checked.
        for (int i = 0; i < 2; i++) {
            int count = i + 1;
            GlobalEvent.post(61440, "6901234567892");
            BackendSupport.idleUntil("scan " + count, () -> DbSale.getBillItemQty(BillNoUtil.getCurrentBillNo()) >= count);
        }
        // The wait for three rows covers the gift line added after the second scan.
        BackendSupport.idleUntil("gift line", () -> lines.getChildCount() == 3);

        lines.getChildAt(0).findViewById(R.id.theDecButton).performClick();
        TextView total = sale.getView().findViewById(R.id.totalAmtTextView);
        // A minus tap on the first row must end with a single row and a total of ￥2.00, still on
        // the sale screen; the wait allows for the update arriving through the main looper.
        BackendSupport.idleUntil("one line left", () -> lines.getChildCount() == 1 && total.getText().toString().equals("￥2.00"));
        assertTrue(activity.getTopFragment() instanceof SaleFragment);
        assertEquals("共1件商品", ((TextView) sale.getView().findViewById(R.id.totalQtyTextView)).getText().toString());
    }

    @Test
    public void voicePromptClipsAreReadableAssets() throws Exception {
        // Opens and closes each clip by the name MediaPlayerUtil.play uses, name plus ".wav" in
        // the app assets; a missing file makes openFd throw and fails the test.
        for (String clip : new String[]{"vc_howto", "vc_input_item_code", "vc_input_saleman", "vc_input_vip",
                "vc_select_goods", "vc_select_payway", "vc_pay_token", "vc_pay_failure", "vc_pay_success"}) {
            RuntimeEnvironment.getApplication().getAssets().openFd(clip + ".wav").close();
        }
    }

    @Test
    public void settingSwitchesPersistAndHideLoginHidesTheSettingsButton() throws Exception {
        ActivityController<ManageActivity> manage = Robolectric.buildActivity(ManageActivity.class).setup();
        controllers.add(manage);
        GlobalEvent.post(3, null);
        idle();
        Fragment setting = manage.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(setting instanceof SettingFragment);
        // The voice switch is compared with its earlier value, so the test passes from either
        // starting state; the hide-login switch is expected on after one tap.
        boolean voice = GCFunc.isPlayVoice();
        setting.getView().findViewById(R.id.playVoiceSwitch).performClick();
        setting.getView().findViewById(R.id.hideLoginSwitch).performClick();
        assertEquals(!voice, GCFunc.isPlayVoice());
        assertTrue(GCFunc.isHideLoginButton());

        MainActivity activity = startMain();
        // The main screen built after the switch change must have the settings button GONE.
        assertEquals(View.GONE, activity.getTopFragment().getView().findViewById(R.id.settingImageButton).getVisibility());
    }

    /**
     * Returns the first added DialogFragment among MainActivity's fragments that has a view, and
     * fails the test if there is none.
     */
    private static DialogFragment timeoutDialog(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && f.getView() != null) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no timeout dialog");
    }
}
